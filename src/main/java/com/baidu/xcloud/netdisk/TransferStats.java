/*
 * Holds process-wide static counters of upload and download successes and failures, each starting
 * at zero.
 */
package com.baidu.xcloud.netdisk;

public class TransferStats {
	public static int uploadSuccessCount;
	public static int uploadFailCount;
	public static int downloadSuccessCount;
	public static int downloadFailCount;

	static {
		uploadSuccessCount = 0;
		uploadFailCount = 0;
		downloadSuccessCount = 0;
		downloadFailCount = 0;
	}
}
