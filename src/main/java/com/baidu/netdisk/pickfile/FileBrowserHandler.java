/*
 * Delivers load results to a FileBrowser on the handler's thread. It maps message codes 0 to 4
 * onto the finish, cancel, error, storage-unavailable and item-update calls, and ignores other
 * codes.
 */
package com.baidu.netdisk.pickfile;

import android.os.Handler;
import android.os.Message;

import com.baidu.netdisk.util.NetdiskLog;

import java.lang.ref.WeakReference;
import java.util.List;

class FileBrowserHandler extends Handler {
	/**
	 * Held weakly so a pending message does not keep the browser alive; once the browser is
	 * collected, messages are dropped silently.
	 */
	private WeakReference<FileBrowser> browserRef;

	public FileBrowserHandler(FileBrowser browser) {
		browserRef = new WeakReference(browser);
	}

	@Override
	public void handleMessage(Message message) {
		FileBrowser browser = browserRef.get();
		if (browser != null) {
			NetdiskLog.verbose("Logic", "====> FileBrowser::handleMessage()");
			NetdiskLog.verbose("Logic", "msg.what = " + message.what);
			switch (message.what) {
			case 0:
				browser.onBrowseFinish((List) message.obj);
				break;
			
			case 1:
				browser.onBrowseCancelled();
				break;
			case 2:
				browser.onBrowseError();
				break;
			case 3:
				browser.onStorageUnavailable();
				break;
			case 4:
				browser.updateItems(message.obj);
				break;
			
			default:
				break;
			}
			NetdiskLog.verbose("Logic", "<==== FileBrowser::handleMessage()");
		}
	}
}
