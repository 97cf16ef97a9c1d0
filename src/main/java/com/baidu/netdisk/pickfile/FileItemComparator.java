/*
 * Orders file items by name for display. The default download folder comes first, and the rest are
 * sorted by a Chinese-locale collator on lower-cased names.
 */
package com.baidu.netdisk.pickfile;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk_ss.R;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class FileItemComparator implements Comparator {
	public Collator collator;

	public FileItemComparator() {
		collator = Collator.getInstance(Locale.CHINA);
	}

	@Override
	public int compare(Object first, Object second) {
		return compareItems((FileItem) first, (FileItem) second);
	}

	public int compareItems(FileItem item1, FileItem item2) {
		// The folder name is looked up again on every comparison. When both items match it, or
		// neither does, the collator decides. Names are trimmed for this match but not for the
		// collator.
		String sdcardName = NetDiskApplication.getInstance().getResources().getString(R.string.default_download_folder_name);

		// 始终让默认下载目录排最前面
		if ((item1.getName().trim().equals(sdcardName))
				&& (!item2.getName().trim().equals(sdcardName)))
			return -1;

		if ((!item1.getName().trim().equals(sdcardName))
				&& (item2.getName().trim().equals(sdcardName)))
			return 1;

		// 排序时忽略大小写
		return collator.compare(item1.getName().toLowerCase(),
				item2.getName().toLowerCase());
	}
}
