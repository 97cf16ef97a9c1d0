/*
 * Upload that proceeds only when the battery is not low and Wi‑Fi is connected; otherwise each
 * attempt goes straight to its own handleFault. That handleFault returns a low-power task to its
 * initial state. In other cases it follows rules close to the base class, without the
 * signal-network and faultPending checks. The file is hashed into one MD5 per 4 MB block and, for
 * taskType 2, also into a whole-file MD5. When the provider's containsMd5 reports that whole-file
 * MD5, subState becomes 4, which handleFault turns into the success state instead of uploading.
 */
package com.baidu.netdisk.task.transmit;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.BatteryPowerListener;
import com.baidu.netdisk.util.CollectionUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetworkUtils;
import com.baidu.netdisk.util.PathUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册备份 上传线程 
 * 
 */
public class BackupUploadTransmitter extends UploadTransmitter {

	/**
	 * Whole-file MD5 in hex, filled by computeBlockMd5s only for taskType 2 and checked by
	 * isUploadedByOtherApp.
	 */
	private String mTaskMd5;

	public BackupUploadTransmitter(TransferTask task) {
		super(task);
	}
	
	@Override
	protected void transmit(){
		// Both are cleared before every attempt, so a subState or disabled flag left by the
		// previous attempt does not decide this one.
		faultHandlingDisabled = false;
		task.subState = 0;
		NetdiskLog.info("BatteryPowerListener","transmit::lowPower::"+BatteryPowerListener.isLowPower());
		// Low battery or no Wi‑Fi skips the upload and lets handleFault pick the waiting state.
		if(BatteryPowerListener.isLowPower()){
			handleFault();
		}else if(!NetworkUtils.isWifiConnected(NetDiskApplication.getInstance())){
			//如果是非wifi条件
			handleFault();
		}else{
			super.transmit();
		}
	}
	
	@Override
	protected void handleFault(){
		NetdiskLog.debug("BackupUploadTransmitter",
				"handleFault:start::");
		// Low power is tested before subState, so a low-power task waits in its initial state even
		// when subState is 4 or another nonzero value.
		if (BatteryPowerListener.isLowPower()) {
			NetdiskLog.debug("BackupUploadTransmitter",
					"handleFault:ElectricPowerListener.lowPower::"
							+ BatteryPowerListener.isLowPower());
			// 如果低电量也执行等待
			task.updateState(task.getInitialState());
		} else if (task.subState == 4) {

			// ensureBlockMd5s sets subState 4 when the whole-file MD5 is found, so the task
			// finishes as succeeded without uploading.
			task.updateState(task.getSuccessState());

		}
		else if (task.subState != 0) {
			task.updateState(task.getErrorState());
			NetdiskLog
					.debug("BackupUploadTransmitter",
							"handleFault:task.extraInfoNum != TransferTask.EXTRAINFONUM_NO::");
		} else if (!faultHandlingDisabled) {
			if (!NetworkUtils.isNetworkConnected(NetDiskApplication.instance)
					&& task.getProgress() >= 0) {
				// 如果是无网络连接，等待
				NetdiskLog
						.debug("BackupUploadTransmitter",
								"handleFault:TransferTask.signalNetwork::\u5982\u679c\u662f\u65e0\u7f51\u7edc\u8fde\u63a5\uff0c\u7b49\u5f85");
				task.updateState(task.getInitialState());
			} else if (NetworkUtils
					.isWifiUnavailableWithCapability(NetDiskApplication.instance)) {
				task.updateState(task.getInitialState());
				NetdiskLog
						.debug("BackupUploadTransmitter",
								"handleFault:TransferTask.signalNetwork:: \u7528\u4e8e2G\u4e0b\u4e0a\u4f20\u8fc7\u7a0b\u4e2d\uff0c\u52fe\u9009\u4ec5\u5728WIFI\u4e0b\u4e0b\u8f7d\uff0c\u89e6\u53d1RUNNING\u5230PENDING\u7684\u8f6c\u6362");
			} else {
				// Not on Wi‑Fi marks the task initial, then execution continues into the retry
				// step below.
				if(!NetworkUtils.isWifiConnected(NetDiskApplication.instance)){
					NetdiskLog
					.debug("BackupUploadTransmitter",
							"TransferTask.signalNetwork::\u76f8\u518c\u5907\u4efd\u540c\u65f6\u975ewifi\u73af\u5883\u4e0b");
					task.updateState(task.getInitialState());
				}
				if (noRetryServerError) {
					noRetryServerError = false;
					task.updateState(task.getErrorState());
				} else {
					// Unlike the base class there is no faultPending check: once retries are
					// exhausted the network check always follows.
					if (!retryTransmit()) {
						signalNetworkProcess();
					}
				}
			}
		}
		
	}
	
	
	@Override
	protected boolean ensureBlockMd5s(){
		// Hashes are computed once and kept; later attempts reuse the stored list and skip the
		// whole-file check.
		if (!CollectionUtils.isNotEmpty(blockMd5s)) {
			blockMd5s = computeBlockMd5s(fileSize, task.localPath);
			if (blockMd5s == null) {
				// null means hashing failed; the caller gets false with subState unchanged.
				return false;
			}
			if(task.taskType == 2){
				if(isUploadedByOtherApp(mTaskMd5, NetDiskApplication.getInstance())){
					NetdiskLog.debug("BackupUploadTransmitter", "isuploadbyotherapp");
					task.subState = 4;
					// Returning false with subState 4 marks the file as already stored rather than
					// as a hashing failure.
					return false;
				}
			}
		}
		return true;
	}
	
	
	@Override
	protected  List<String>  computeBlockMd5s(long srcFileSize,String path) {
		NetdiskLog.info("BackupUploadTransmitter", "getMd5BlockList");
		List<String> blockMd5List = new ArrayList<String>();
		MessageDigest digest;
		MessageDigest taskDigest;
		
		// blocks of 4 MB, each read in 4096 chunks of 1 KB
		int blockNumber = (int) Math
				.ceil(srcFileSize / 4194304.0);
		// A zero-length file gives blockNumber 0, so an empty list is returned.
		NetdiskLog.debug("BackupUploadTransmitter", "------upload block size "+blockNumber+", total size "+srcFileSize);
		int i,j;
		byte[] buffer = new byte[1024];
		RandomAccessFile raf=null;
		try {
			digest = MessageDigest.getInstance("MD5");
			taskDigest = MessageDigest.getInstance("MD5");
			raf = new RandomAccessFile(path, "r");
			// Example: 5,000,000 bytes gives blockNumber = ceil(1.19) = 2; block 0 reads 4096 full
			// chunks, block 1 reads 786 full chunks and an 832-byte tail at j = 786, then breaks.
			for (i = 0; i < blockNumber; i++) {
				for (j = 0; j < 4096; j++) {
					int tem = 1024;
					// the last chunk of the file may be shorter than 1 KB
					if ((4096L * i + (j + 1)) * 1024L > srcFileSize
							&& (4096L * i + j) * 1024L <= srcFileSize) {
						// Example: at size 2048, j = 2 gives tem = 0, so a size that is a multiple
						// of 1 KB ends with an empty update.
						tem = (int)(srcFileSize - (4096L * i + j) * 1024L);
					}
					// Each chunk is read at an absolute offset, so its position does not depend on
					// what the previous read returned.
					raf.seek((i * 4096L + j) * 1024L);
					raf.read(buffer, 0, tem);
					digest.update(buffer, 0, tem);
					if(task.taskType == 2){
						taskDigest.update(buffer, 0, tem);
					}
					if ((4096L * i + (j + 1)) * 1024L > srcFileSize) {
						break;
					}
				}
				// digest() also resets the digest, so each block's MD5 covers only that block,
				// while taskDigest keeps accumulating for the whole-file hash.
				blockMd5List.add(PathUtils.toHexString(digest.digest()));
			}
			if(task.taskType == 2){
				mTaskMd5 = PathUtils.toHexString(taskDigest.digest());
			}
			NetdiskLog.debug("BackupUploadTransmitter","mTaskMd5:" + mTaskMd5);
		} catch (FileNotFoundException e) {
			NetdiskLog.error("BackupUploadTransmitter", e.getMessage(), e);
			// Any of these failures yields null, which ensureBlockMd5s reports as false.
			blockMd5List = null;
		} catch (IOException e) {
			NetdiskLog.error("BackupUploadTransmitter", e.getMessage(), e);
			blockMd5List = null;
		} catch (NoSuchAlgorithmException e) {
			NetdiskLog.error("BackupUploadTransmitter", e.getMessage(), e);
			blockMd5List = null;
		}finally{
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					NetdiskLog.error("BackupUploadTransmitter", e.getLocalizedMessage(), e);
				}
			}
		}
		return blockMd5List;
	}
	/**
	 * 获取备份且秒传勾选时，判断源文件在其他工具是否已经上传
	 * @param taskMd5 mTaskMd5
	 * @param context
	 */
	private boolean isUploadedByOtherApp(String taskMd5,Context context){
		  // An empty or null MD5 counts as not uploaded, without querying the provider.
		  if(TextUtils.isEmpty(taskMd5)){
            return false;
      	  }
          FileSystemProviderHelper mProviderHelper = new FileSystemProviderHelper(AccountUtils.getInstance()
					.getBduss());
          return mProviderHelper.containsMd5(taskMd5,context);
	}
}
