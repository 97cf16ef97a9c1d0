/*
 * Uploads one local file for a TransferTask in four stages run by transmit. First it reads the
 * local size and times and hashes the file in 4 MiB blocks. Then it sends a pre-create request
 * listing those block MD5s, uploads only the blocks whose MD5s the server returned, and sends a
 * create request. Each stage returns false on failure, after which transmit calls handleFault and
 * stops, while success moves the task to its success state. pauseByUser and onRemove set
 * faultHandlingDisabled, which every request loop checks, and abort the current HttpTransport.
 */
package com.baidu.netdisk.task.transmit;

import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountErrorCode;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.account.AccountUtils.AuthType;
import com.baidu.netdisk.io.NetdiskErrorCode;
import com.baidu.netdisk.io.PCSTransmitErrorCode;
import com.baidu.netdisk.network.HttpTransport;
import com.baidu.netdisk.network.NetworkResponse;
import com.baidu.netdisk.network.RequestFactory;
import com.baidu.netdisk.network.request.BaseRequest;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.CollectionUtils;
import com.baidu.netdisk.util.HandlerBroadcaster;
import com.baidu.netdisk.util.HexUtils;
import com.baidu.netdisk.util.MessageDispatcher;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.NetworkUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;

/**
 * 该类实现文件上传功能。
 * <p>
 * 核心流程：准备上传数据 -> 预创建文件 -》分块上传文件 ->创建文件 -》处理异常
 * 
 * @see {@link #prepare()} {@link #onRemove()} {@link #pauseByUser()}
 */
public class UploadTransmitter extends AbstractTransmitter implements
    AccountErrorCode, NetdiskErrorCode, PCSTransmitErrorCode {

  public UploadTransmitter(TransferTask task) {
    super(task);
  }

  @Override
  public void prepare() {
    // 重置上传状态，预创建文件前的准备
    NetdiskLog.debug("UploadTransmitter", "prepareTransmit begin");
    // fileSize and blockMd5s are not touched here, so a rerun reuses the earlier size and hashes.
    // Setting subState to 0 clears the value a previous failure left (1 for a missing file, 2 on
    // error -10).
    faultHandlingDisabled = false;
    mHasUploadedData = false;
    task.subState = 0;
    resetProgress();
    noRetryServerError = false;
    NetdiskLog.debug("UploadTransmitter", "prepareTransmit done");
  }

  @Override
  protected void transmit() {
    // STEP 1 预创建-》分块上传-》创建文件
    NetdiskLog.debug("UploadTransmitter", "transmit begin");

    // 准备数据
    NetdiskLog.debug("UploadTransmitter", "transmit STEP1 prepareUpload");
    // The stages feed each other through fields (blockMd5s, mNeedMD5List, mHasUploadedData), so
    // their order cannot change.
    if (!prepareUpload()) {
      handleFault();
      return;
    }

    // 预创建文件
    NetdiskLog.debug("UploadTransmitter", "transmit STEP1 preCreateFile");
    if (!preCreateFile()) {
      handleFault();
      return;
    }

    // 分块上传文件
    NetdiskLog.debug("UploadTransmitter", "transmit STEP1 pcsUploadFile");
    if (!uploadBlocks()) {
      handleFault();
      return;
    }

    // 创建文件
    NetdiskLog.debug("UploadTransmitter", "transmit STEP1 createFile");
    if (!createFile()) {
      handleFault();
      return;
    }

    // STEP 1 is done
    task.updateState(task.getSuccessState());
    NetdiskLog.debug("UploadTransmitter", "transmit done");
  }

  /**
   * Setting the flag makes the stage loops stop at their next check. The abort reaches only the
   * most recent request, since each request replaces httpClient.
   */
  @Override
  public void pauseByUser() {
    faultHandlingDisabled = true;
    if (httpClient != null) {
      httpClient.abort();
    }
  }

  /**
   * Takes the same two steps as pauseByUser.
   */
  @Override
  public void onRemove() {
    faultHandlingDisabled = true;
    if (httpClient != null) {
      httpClient.abort();
    }
  }

  /**
   * Hashes the file only when no hashes are cached, so a retry skips rereading it. Returns false
   * when the hash pass yields nothing; a zero-byte file gives zero blocks and therefore fails
   * here.
   */
  protected boolean ensureBlockMd5s() {
    if (!CollectionUtils.isNotEmpty(blockMd5s)) {
      blockMd5s = computeBlockMd5s(fileSize, task.localPath);
      if (CollectionUtils.isEmpty(blockMd5s)) {
        return false;
      }
    }
    return true;
  }

  private boolean prepareUpload() {
    // localFile is built once, so a later change to task.localPath is not picked up by this
    // object.
    if (localFile == null) {
      localFile = new File(task.localPath);
    }

    // A missing path or a directory fails here with subState 1. The static
    // TransferTask.sSuppressNotify flag also stops the upload before any hashing.
    if (!checkLocalFileExists() || TransferTask.sSuppressNotify) {
      return false;
    }

    // Both times come from lastModified, converted from milliseconds to whole seconds: 12,345,678
    // ms gives 12,345.
    localCtime = localMtime = localFile.lastModified() / 1000;
    // -1 marks an unknown size. A size set earlier is kept, which keeps it consistent with cached
    // blockMd5s.
    if (fileSize == -1) {
      fileSize = localFile.length();
    }
    return ensureBlockMd5s();
  }

  /**
   * Makes at most two pre-create attempts. Any thrown exception ends the stage at once, without
   * using the second attempt.
   */
  private boolean preCreateFile() {
    for (int i = 0; i < 2 && !faultHandlingDisabled; i++) {
      NetdiskLog.verbose("UploadTransmitter", "try " + (i + 1) + " time");
      // The list is cleared each attempt so entries from a failed attempt never mix with the
      // server's latest answer.
      mNeedMD5List.clear();
      // 准备预创建文件的request
      BaseRequest request = createPreCreateRequest(34);

      NetdiskLog.debug("UploadTransmitter", " preCreateFile mRemoteUrl " + task.remotePath);
      if (faultHandlingDisabled) {
        break;
      }

      NetworkResponse res = null;
      // A null request (no BDUSS) leaves res null, which is counted as a failure and moves on to
      // the next attempt.
      if (request != null) {
        httpClient = new HttpTransport();
        try {
          res = NetworkResponse.fromBytes(httpClient.execute(request), request);
        } catch (ConnectTimeoutException e) {
          NetdiskLog.warn("UploadTransmitter", "doInBackground, parse http responce error ConnectTimeoutException::", e);
          NetdiskStatisticsLog.logUploadNetworkError();
          return false;
        } catch (UnknownHostException e) {
          NetdiskLog.warn("UploadTransmitter", "doInBackground, parse http responce error UnknownHostException::", e);
          NetdiskStatisticsLog.logUploadNetworkError();
          return false;
        } catch (SocketTimeoutException e) {
          NetdiskLog.warn("UploadTransmitter", "doInBackground, parse http responce error TimeoutException::", e);
          NetdiskStatisticsLog.logUploadNetworkError();
          return false;
        } catch (SocketException e) {
          // Unlike the other cases, a SocketException is not counted in the network-error
          // statistics.
          NetdiskLog.warn("UploadTransmitter", "UnknownHostException =" + e.getMessage(), e);
          return false;
        } catch (Exception e) {
          NetdiskLog.warn("UploadTransmitter", "doInBackground, parse http responce error:", e);
          NetdiskStatisticsLog.logUploadNetworkError();
          return false;
        }
      }

      if (res == null) {
        NetdiskStatisticsLog.addCount("upload_failed_other");
        continue;
      }
      int resultCode = res.getErrorCode();
      // A result of 0 copies the returned items into mNeedMD5List as the blocks still to send. -6
      // and -10 are marked not retryable; -6 also sends message 502 and -10 sets subState 2. A
      // result of 10 goes straight to the next attempt. Other codes stop only if isNoRetryError
      // lists them, otherwise the loop tries again.
      if (resultCode == 0) {
        ArrayList<String> items = (ArrayList) res.getItems();
        if (items.size() > 0) {
          int size = items.size();
          for (int j = 0; j < size; j++) {
            mNeedMD5List.add(items.get(j));
          }
        }
        NetdiskLog.verbose("UploadTransmitter", "----mNeedMD5List:" + mNeedMD5List.toString());
        return true;
      } else {
        NetdiskLog.debug("UploadTransmitter", "res.getResult() failed " + res.getErrorCode() + " res.getRawContent() " + res.getRawContent());
        if (resultCode == -6) {
          MessageDispatcher.sendMessage(502, resultCode, res.getType());
          NetdiskStatisticsLog.addCount("upload_failed_precreate_error");
          noRetryServerError = true;
          return false;
        }
        // 云端空间不足
        if (resultCode == -10) {
          NetdiskStatisticsLog.addCount("upload_failed_space_full");
          task.subState = 2;
          noRetryServerError = true;
          return false;
        }
        // 重试
        if (resultCode == 10) {
          NetdiskStatisticsLog.addCount("upload_failed_precreate_error");
          continue;
        }

        NetdiskStatisticsLog.addCount("upload_failed_precreate_error");
        NetdiskLog.debug("UploadTransmitter", "preCreateFile::isNoRetryServerError");
        if (isNoRetryError(resultCode)) {
          noRetryServerError = true;
          return false;
        }
      }
    }
    // Reached after two null or retryable results, or after a pause; noRetryServerError is left
    // unchanged then.
    return false;
  }

  /**
   * Builds the form request for pre-create (type 34) and create (types 42 and 4). requestType only
   * selects the request from RequestFactory; the body is always path, size, times and block_list
   * as a JSON array of MD5s in block order. Returns null when there is no BDUSS, and adds the
   * Cookie header only under BDUSS auth.
   */
  private BaseRequest createPreCreateRequest(int requestType) {
    BaseRequest request = null;
    String bduss = AccountUtils.getInstance().getBduss();
    if (TextUtils.isEmpty(bduss)) {
      return request;
    }

    request = RequestFactory.createRequest(requestType);
    if (AuthType.BDUSS == AccountUtils.authType) {
      request.addHeader("Cookie", "BDUSS=" + bduss);
    }

    // 各块MD5组成的json串
    JSONArray blockList = new JSONArray(blockMd5s);
    NetdiskLog.verbose("UploadTransmitter", "block list " + blockList.toString());

    // 文件全路径
    request.addPostParam("path", task.remotePath);
    // 文件大小
    request.addPostParam("size", String.valueOf(fileSize));
    // 是否是目录
    request.addPostParam("isdir", "0");
    // 上传文件的创建时间，单位:s
    request.addPostParam("local_ctime", String.valueOf(localCtime));
    // 上传文件的修改时间，单位:s
    request.addPostParam("local_mtime", String.valueOf(localMtime));
    request.addPostParam("block_list", blockList.toString());
    request.addPostParam("method", "post");

    return request;
  }

  private boolean uploadBlocks() {
    if (faultHandlingDisabled) {
      return false;
    }

    // An empty need list means the pre-create answer named no blocks. Nothing is sent, and
    // createFile then uses request type 42 instead of 4.
    if (mNeedMD5List.isEmpty()) {
      NetdiskLog.info("UploadTransmitter", "needMdtlist size=" + mNeedMD5List.size());
      mHasUploadedData = true;
      return true;
    }

    PcsUploadBlockHelper pcsUploadBlockHelper;

    int uploadedBlockNumber;
    // This is the number of 4,194,304-byte blocks, rounded up: 10,000,000 bytes gives ceil(2.38) =
    // 3.
    int blockSize = (int) Math.ceil(fileSize / 4194304.0); // 块的个数

    NetdiskLog.verbose("UploadTransmitter", "------upload block size " + blockSize + ", total size " + fileSize);

    pcsUploadBlockHelper = new PcsUploadBlockHelper(this);
    // The stage fails when openFile returns false.
    if (!pcsUploadBlockHelper.openFile()) {
      return false;
    }

    // The file is rechecked before every block, so one deleted mid-upload fails with subState 1.
    // Each block is 4,194,304 bytes except the last, which gets the remainder: with 10,000,000
    // bytes, block 2 is 10,000,000 - 8,388,608 = 1,611,392.
    for (int i = 0; i < blockSize && !faultHandlingDisabled; i++) {
      // 检测本地文件是否存在
      if (!checkLocalFileExists()) {
        return false;
      }

      // 计算每个块的大小
      uploadedBlockNumber = (int) ((i + 1) * 4194304L > fileSize ? fileSize - i * 4194304L
          : 4194304L);
      // A block is sent when it has no hash at that index or its MD5 is in the need list;
      // otherwise its size only advances progress. Matching is by value, so blocks with equal
      // content are all sent if that MD5 is needed.
      if (i >= blockMd5s.size() || mNeedMD5List.contains(blockMd5s.get(i))) {
        // 上传buffer
        if (!uploadBlock(pcsUploadBlockHelper, i, uploadedBlockNumber, false)) {
          NetdiskLog.debug("UploadTransmitter", "pcsUploadBlockHelper.blockUpload() failed");
          return false;
        }
      } else {
        NetdiskLog.verbose("UploadTransmitter", "----mAlreadyUploaded");
        updateProgress(uploadedBlockNumber);
      }
    }

    // A pause disconnects the helper and fails the stage, so an interrupted run never reaches
    // createFile.
    if (faultHandlingDisabled) {
      pcsUploadBlockHelper.disconnect();
      return false;
    }

    return true;
  }

  private boolean createFile() {
    // Without block hashes there is no block_list to commit.
    if (blockMd5s.isEmpty()) {
      NetdiskLog.verbose("UploadTransmitter", "mAllMD5List size == 0");
      return false;
    }

    for (int i = 0; i < 2 && !faultHandlingDisabled; i++) {
      BaseRequest request;
      NetworkResponse res;
      // 根据服务端是否已有全部分块选择创建接口
      NetdiskLog.debug("UploadTransmitter", "isEverUploaded = " + mHasUploadedData + "task = " + task.taskName);
      // Type 42 is used when uploadBlocks found no blocks to send, type 4 otherwise. Both carry
      // the same parameters.
      if (mHasUploadedData) {
        request = createPreCreateRequest(42);
      } else {
        request = createPreCreateRequest(4);
      }
      if (faultHandlingDisabled) {
        break;
      }

      if (request != null) {
        httpClient = new HttpTransport();
        try {
          byte[] response = httpClient.execute(request);
          res = NetworkResponse.fromBytes(response, request);
          NetdiskLog.verbose("UploadTransmitter", "receive data size: " + response.length);
        } catch (ConnectTimeoutException e) {
          NetdiskLog.warn("UploadTransmitter", "doInBackground, parse http responce error ConnectTimeoutException::", e);
          NetdiskStatisticsLog.logUploadNetworkError();
          return false;
        } catch (UnknownHostException e) {
          NetdiskLog.warn("UploadTransmitter", "doInBackground, parse http responce error UnknownHostException::", e);
          NetdiskStatisticsLog.logUploadNetworkError();
          return false;
        } catch (SocketTimeoutException e) {
          NetdiskLog.warn("UploadTransmitter", "doInBackground, parse http responce error TimeoutException::", e);
          NetdiskStatisticsLog.logUploadNetworkError();
          return false;
        } catch (SocketException e) {
          NetdiskLog.warn("UploadTransmitter", "UnknownHostException =" + e.getMessage(), e);
          return false;
        } catch (Exception e) {
          NetdiskLog.warn("UploadTransmitter", "doInBackground, parse http responce error:" + e.getMessage(), e);
          NetdiskStatisticsLog.addCount("upload_failed_other");
          return false;
        }
      } else {
        res = null;
      }

      if (res != null) {
        // 0 and -8 (logged as result_exists) count as success. -6 and -10 are not retryable; -6
        // also sends message 502 and -10 sets subState 2. A result of 10 retries. Other codes stop
        // only when isNoRetryError lists them, otherwise the second attempt runs.
        if (res.getErrorCode() == 0) {
          return true; // STEP 1 is done
        } else {
          if (res.getErrorCode() == -6) {
            MessageDispatcher.sendMessage(502, res.getErrorCode(), res.getType());
            NetdiskStatisticsLog.addCount("upload_failed_create_error");

            noRetryServerError = true;
            return false;
          } else if (res.getErrorCode() == -8) {
            NetdiskLog.debug("UploadTransmitter", " res.getResult() == result_exists ");
            return true;
          } else if (res.getErrorCode() == -10) {
            NetdiskLog.debug("UploadTransmitter", " res.getResult() == result_space_full ");
            NetdiskStatisticsLog.addCount("upload_failed_space_full");
            task.subState = 2;
            noRetryServerError = true;
            return false;
          } else if (res.getErrorCode() == 10) {
            NetdiskStatisticsLog.addCount("upload_failed_create_error");
            continue;
          }
          NetdiskStatisticsLog.addCount("upload_failed_create_error");
          NetdiskLog.debug("UploadTransmitter", "createFile::isNoRetryServerError");
          if (isNoRetryError(res.getErrorCode())) {
            noRetryServerError = true;
            return false;
          }
        }
      } else {
        // A null response, from a missing BDUSS, is counted and the next attempt runs.
        NetdiskStatisticsLog.addCount("upload_failed_other");
      }
    }
    return false;
  }

  /**
   * 使用指定的hid/uid上传数据，如果出错，则使用另一种hid/uid继续上传
   */
  private boolean uploadBlock(PcsUploadBlockHelper pcsUploadBlockHelper, int i, int uploadedBlockNumber,
      boolean useOtherHid) {
    // Asks PcsHostManager for a server for this path, honoring useOtherHid, then reads its current
    // host as the hid to join. The helper is reinitialised for this block before every attempt.
    String server = PcsHostManager.getInstance().nextHost(task.remotePath,
        useOtherHid);
    String hidTojoin = PcsHostManager.getInstance().getHost();
    NetdiskLog.debug("UploadTransmitter", "blockupload:server=" + server);
    if (TextUtils.isEmpty(server)) {
      NetdiskLog.error("UploadTransmitter", "blockupload:server=null");
      return false;
    }

    pcsUploadBlockHelper.init(i, uploadedBlockNumber, server, hidTojoin);
    if (pcsUploadBlockHelper.uploadBlock()) {
      return true;
    }

    // On failure the same block is retried recursively with useOtherHid true. This repeats until
    // an attempt succeeds, the server string is empty, a pause sets faultHandlingDisabled, or the
    // Wi-Fi capability check returns true.
    if (faultHandlingDisabled || NetworkUtils.isWifiUnavailableWithCapability(NetDiskApplication.instance)) {
      return false;
    }

    // 切换另一种uid/hid上传这个失败的块
    return uploadBlock(pcsUploadBlockHelper, i, uploadedBlockNumber, true);
  }

  /**
   * 更新传输进度，并且给UI发送更新显示消息
   * 
   * @param moved
   *          每次更新的已经传输的大小
   *          {@link #uploadedBytes} 已经更新的进度
   *          {@link #lastProgress} 上次显示到UI的进度
   *          {@link #lastNotifyTime} 上次显示到UI的时间
   */
  final void updateProgress(int moved) {
    // Bytes always accumulate here, even when no notice is sent.
    uploadedBytes += moved;
    // Long arithmetic avoids overflow: with fileSize 10,000,000 and 4,194,304 bytes done,
    // 419,430,400 / 10,000,000 gives 41.
    int progress = (int) (uploadedBytes * 100 / fileSize);
    long now = SystemClock.elapsedRealtime();
    // The UI is told only when more than 1000 ms have passed since the last notice and the whole
    // percent has changed.
    if (now - lastNotifyTime > 1000L && progress != lastProgress) {
      lastProgress = progress;
      lastNotifyTime = now;
      task.setProgress(progress);

      // Message 100 is used for taskType 0 and 105 for any other type; the task itself travels as
      // the object.
      int msgType = task.taskType == 0 ? 100
          : 105;

      NetdiskLog.debug("UploadTransmitter", "notify progress progress:" + progress + "msg_type:" + msgType);
      HandlerBroadcaster.broadcastWithObject(msgType, task.taskId, progress, task);
    }
  }

  private boolean checkLocalFileExists() {
    // A directory counts as missing. Task types 2 and 3 also bump an extra counter, and every
    // failure sets subState 1.
    if (!localFile.exists() || localFile.isDirectory()) {
      if (task.taskType == 2
          || task.taskType == 3) {
        NetdiskLog.debug("UploadTransmitter", "UPLOAD_FAILED_FILE_NOT_EXIST_DCIM");
        NetdiskStatisticsLog.addCount("upload_failed_file_not_exist_dcim");
      }

      NetdiskStatisticsLog.addCount("upload_failed_file_not_exist");
      task.subState = 1;
      return false;
    } else {
      return true;
    }
  }

  private void resetProgress() {
    task.setProgress(0);
    uploadedBytes = 0;
    // -1 guarantees the first computed percent, even 0, counts as a change. A lastNotifyTime of 0
    // lets the first update pass the 1000 ms check once elapsed realtime exceeds a second.
    lastProgress = -1;
    lastNotifyTime = 0;
  }

  /**
   * 按4M分块计算文件每块的MD5，出错时返回null
   */
  protected List<String> computeBlockMd5s(long size, String path) {
    // Returns one hex MD5 per 4 MiB block in file order, or null on any I/O or digest error. The
    // size comes from the caller rather than from the file.
    List<String> md5s = new ArrayList<String>();
    int blockCount = (int) Math.ceil(size / 4194304.0);
    NetdiskLog.debug("UploadTransmitter", "------upload block size " + blockCount + ", total size " + size);
    byte[] buffer = new byte[1024];
    RandomAccessFile file = null;
    try {
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      file = new RandomAccessFile(path, "r");
      for (int block = 0; block < blockCount; block++) {
        // 每块由4096个1K分片组成，逐片读入
        for (int piece = 0; piece < 4096; piece++) {
          // Each block is hashed in 1024-byte pieces, and the piece crossing size is shortened and
          // ends the block. With size 5000, pieces 0-3 are 1024 bytes and piece 4 is 5000 - 4096 =
          // 904. When size is a multiple of 1024 inside a block, the extra piece has length 0 and
          // only stops the loop.
          long pieceEnd = (4096L * block + (piece + 1)) * 1024L;
          int length = (int) (pieceEnd > size ? size - (4096L * block + piece) * 1024L : 1024L);
          file.seek((block * 4096L + piece) * 1024L);
          file.read(buffer, 0, length);
          md5.update(buffer, 0, length);
          if (pieceEnd > size) {
            break;
          }
        }
        // digest() also resets the MessageDigest, so each hash covers only its own block.
        md5s.add(HexUtils.toHexString(md5.digest()));
      }
    } catch (FileNotFoundException e) {
      NetdiskLog.warn("UploadTransmitter", e.getMessage(), e);
      md5s = null;
    } catch (IOException e) {
      NetdiskLog.warn("UploadTransmitter", e.getMessage(), e);
      md5s = null;
    } catch (NoSuchAlgorithmException e) {
      NetdiskLog.warn("UploadTransmitter", e.getMessage(), e);
      md5s = null;
    } finally {
      // The file is closed on every path. A close error is only logged and leaves the result
      // intact.
      if (file != null) {
        try {
          file.close();
        } catch (IOException e) {
          NetdiskLog.warn("UploadTransmitter", e.getLocalizedMessage(), e);
        }
      }
    }
    return md5s;
  }

  /**
   * Listed codes end a stage and set noRetryServerError, while 10 and unlisted codes let the
   * attempt loops retry. -6 and -10 are handled before this is called, and in createFile -8
   * returns success first.
   */
  final boolean isNoRetryError(int resultCode) {
    NetdiskLog.debug("UploadTransmitter", "isNoRetryServerError :: resultCode " + resultCode);
    switch (resultCode) {
    case -29:
    case -10:
    case -9:
    case -8:
    case -7:
    case -6:
    case -5:
    case -4:
    case -3:
    case -1:
    case 104:
    case 31041:
    case 31042:
    case 31044:
    case 31045:
      return true;

    default:
      return false;
    }
  }

  /**
   * Built lazily by prepareUpload from task.localPath and kept for later runs.
   */
  private File localFile;

  /**
   * Both hold lastModified in seconds and are sent as local_ctime and local_mtime.
   */
  private long localCtime = 0;
  private long localMtime = 0;
  // 文件大小
  protected long fileSize = -1;
  /**
   * 保存上传文件每块的MD5，在预创建文件接口中使用
   */
  protected List<String> blockMd5s = new ArrayList<String>();

  // 预创建返回的需要上传的块的MD5
  private List<String> mNeedMD5List = new ArrayList<String>();

  /**
   * 当前请求使用的连接，用于中止请求
   */
  private HttpTransport httpClient = null;

  // -------------上传相关------------------//
  /**
   * 已经上传的数据值
   */
  long uploadedBytes = 0;

  /**
   * Holds the last percent sent to the UI; it is -1 before the first notice, so any real percent
   * counts as a change.
   */
  int lastProgress = -1;

  /**
   * 最后一次通知UI进度的时间
   */
  long lastNotifyTime = 0;

  /**
   * Set only when pre-create returned an empty need list; prepare clears it, and createFile picks
   * request type 42 when it is true.
   */
  private boolean mHasUploadedData = false; // 服务端是否已有全部分块
}
