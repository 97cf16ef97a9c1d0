/*
 * Checked exception with no state, used to abort a transfer request.
 */
package com.baidu.netdisk.task.transmit;

/**
 * 下载、或上传的过程中发生的异常
 */
class StopRequestException extends Exception {
	private static final long serialVersionUID = 3600587640602555997L;

}
