/*
 * Startup work for the file list screen: it shows the guidance screen when the stored flag asks
 * for it and quick settings is not running, checks the video player plugin, starts cache clearing
 * asynchronously, and resets the album backup dialog flag.
 */
package com.baidu.netdisk.ui;

import com.baidu.netdisk.util.CacheCleaner;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.config.ConfigStore2;

class MyNetdiskStartupRunnable implements Runnable{

    final MyNetdiskActivity activity;

    MyNetdiskStartupRunnable(MyNetdiskActivity activity){
        this.activity = activity;
    }

	@Override
	public void run() {
		if (ConfigStore2.getBoolean("need_to_show") && !QuickSettingsActivity.isRunning) {
			NetdiskLog.debug("MyNetdiskActivity", "startGuidanceActivity");
			GuidanceActivity.startGuidanceActivity(activity);
		}
		com.baidu.netdisk.util.VideoPlayerPluginManager.getInstance().checkPlugin(activity, true);
		CacheCleaner cacheCleaner = new CacheCleaner();
		cacheCleaner.clearCacheAsync(activity);
		
		ConfigStore2.put("album_backup_dialog", false);
		ConfigStore2.commit();
	}
}
