/*
 * Base for the handlers chosen when an item is loaded; set the optional listener before process()
 * to receive onTaskReady.
 */
package com.baidu.netdisk.task.loadProcess;

import com.baidu.netdisk.task.loadProcess.listener.OnProcessLoadFileListener;

public abstract class DownloadFileProcesser {

	public void setListener(OnProcessLoadFileListener listener){
		this.listener = listener;
	}
	
	protected OnProcessLoadFileListener listener ;
	
	public abstract void process();
}
