/*
 * Routes load messages to a FilePickActivity that is held weakly. 0 shows the listed items, runs
 * the activity's animation and, in pick type 400, may re-enable the select buttons. 1 reports an
 * error, and 3 shows the invalid-storage toast.
 */
package com.baidu.netdisk.pickfile;

import android.os.Handler;
import android.os.Message;

import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

import java.lang.ref.WeakReference;
import java.util.List;

class FilePickHandler extends Handler {
	private WeakReference<FilePickActivity> activityRef;

	public FilePickHandler(FilePickActivity activity) {
		activityRef = new WeakReference<FilePickActivity>(activity);
	}

	@Override
	public void handleMessage(Message message) {
		FilePickActivity activity = activityRef.get();
		if (activity == null) {
			return;
		}
		switch (message.what) {
		case 0:
			activity.onBrowseFinish((List) message.obj);
			activity.startAnimantion();
			// setSelectedItemList runs first and its result decides whether the buttons are
			// enabled; for other pick types it is not called at all.
			if (activity.mPickType == 400
					&& activity.setSelectedItemList(
							activity.mCurrentDirectory, true))
				activity.setSelectAndRighButtonEnabled();
			break;
		case 1:
			activity.onBrowseError();
			break;
		case 3:
			ToastUtils.showToast(activity, R.string.sd_inval);
			break;
		default:
			break;
		}
	}
}
