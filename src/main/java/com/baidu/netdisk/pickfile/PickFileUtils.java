/*
 * Static helpers for the file picker: turning an existing path into a file Uri, splitting off an
 * extension, formatting a byte count with a unit, and checking whether any activity can handle an
 * intent.
 */
package com.baidu.netdisk.pickfile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk_ss.R;

import java.io.File;

/**
 * 文件挑选库辅助函数
 *
 */
public class PickFileUtils {
	public static Uri toUri(final String filePath) {
		// A Uri is returned only when the path passes NetDiskUtils.isNullOrEmpty and the file
		// exists; otherwise the result is null.
		if (!NetDiskUtils.isNullOrEmpty(filePath)) {
			final File file = new File(filePath);
			if (file != null && file.exists()) {
				return Uri.fromFile(file);
			}
		}
		
		return null;
	}
	
	public static String getFileExtension(final String fileName) {
		if (fileName == null){ 
			return null; 
		} else {
			// The extension keeps its dot: "a.tar.gz" gives ".gz", a name without a dot gives "",
			// and null gives null.
			final int index = fileName.lastIndexOf(".");
			return index >= 0 ? fileName.substring(index) : ""; 
		}
	}

	public static String formatFileSize(final long size, final boolean shortName) {
		final Context context = NetDiskApplication.getInstance();
		if (context == null) {
			return "";
		}

		int stringResId = R.string.byteShort;
		float result = size;

		// Each step divides by 1024 only when the value is above 900, so the unit changes before
		// the number reaches 1000. For example, 950 bytes becomes 0.93 of a kilobyte, while 900
		// bytes stays in bytes.
		if (result > 900) {
			stringResId = R.string.kilobyteShort;
			result = result / 1024;
		}
		if (result > 900) {
			stringResId = R.string.megabyteShort;
			result = result / 1024;
		}
		if (result > 900) {
			stringResId = R.string.gigabyteShort;
			result = result / 1024;
		}
		if (result > 900) {
			stringResId = R.string.terabyteShort;
			result = result / 1024;
		}
		if (result > 900) {
			stringResId = R.string.petabyteShort;
			result = result / 1024;
		}

		String value;
		// Every branch formats with two decimals in the default locale, so shortName does not
		// change the output; 1536 bytes gives "1.50" with the kilobyte unit.
		if (result < 1) {
			value = String.format("%.2f", result);
		} else if (result < 10) {
			if (shortName) {
				value = String.format("%.2f", result);
			} else {
				value = String.format("%.2f", result);
			}
		} else if (result < 100) {
			if (shortName) {
				value = String.format("%.2f", result);
			} else {
				value = String.format("%.2f", result);
			}
		} else {
			value = String.format("%.2f", result);
		}

		// fileSizeSuffix receives the formatted number and the unit string as its two format
		// arguments.
		return context.getResources().getString(R.string.fileSizeSuffix, value, context.getString(stringResId));
	}

	// 是否有可处理该Intent的Activity
	public static boolean isIntentResolvable(final Intent intent) {
		// MATCH_DEFAULT_ONLY limits the check to activities that accept the default category, as
		// an implicit startActivity would require.
		return NetDiskApplication.getInstance().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}
}
