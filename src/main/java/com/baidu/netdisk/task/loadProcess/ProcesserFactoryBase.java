/*
 * Empty common base type; DownloadFileProcesserFactory extends it.
 */
package com.baidu.netdisk.task.loadProcess;

public abstract class ProcesserFactoryBase {
	
}
