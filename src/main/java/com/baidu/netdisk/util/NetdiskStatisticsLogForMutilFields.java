/*
 * Keeps per-account operation counters in memory and in a per-user text file under the app's
 * shared_prefs directory, and uploads that file to the statistics URL. updateCount and
 * recordCountByType build a key from the operation and its extra values and add one under
 * fileLock. Every 30 additions, or on each addition when no uid is present, commitToFile merges
 * the file into memory and rewrites it. Once the file reaches 10 KB an upload is attempted, which
 * needs a network connection and a signed-in user and runs on a background thread. The singleton
 * shares counts, writeCount and the file between callers, guarded by fileLock.
 */
package com.baidu.netdisk.util;

import android.text.TextUtils;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.util.config.ConfigStore2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetdiskStatisticsLogForMutilFields {
	/**
	 * Directory for the counter files; each file name is the uid followed by
	 * netdiskstatisticsmutilfields.ini, so every account keeps its own file.
	 */
	static final String sharedPrefsDir = "/data/data/"+ AppConfig.packageName+"/shared_prefs/";

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built object to
	 * other threads.
	 */
	private static volatile NetdiskStatisticsLogForMutilFields instance = null;
	private static Object instanceLock = new Object();

	/**
	 * Additions since the last commit, minus removals; commitToFile resets it to zero and addCount
	 * commits once it reaches 30.
	 */
	private int writeCount = 0;
	/**
	 * While true, addCount skips the commit on the 30-addition threshold, though it still commits
	 * when the uid is null.
	 */
	boolean uploading = false;
	/**
	 * startUploadThread launches the upload thread only when this is true.
	 */
	private boolean enabled = true;
	public String tag = "";
	/**
	 * Guards counts, writeCount and reads and writes of the counter file.
	 */
	Object fileLock = new Object();
	/**
	 * Counts not yet written to file, keyed by the account-prefixed key built in addCount;
	 * commitToFile empties it after a successful write.
	 */
	private HashMap<String, Integer> counts = new HashMap<String, Integer>();

	private final boolean initialSwitch = false;

	/**
	 * 1*60*1000 = 60000 ms, one minute.
	 */
	private final int intervalMillis = 1*60*1000;
	/**
	 * When set, triggerCheck ignores the request instead of starting another check thread.
	 */
	boolean checkingInProgress = false;

	/**
	 * Receives the outcome of postToServer and readFileContent: failure on any I/O, HTTP or JSON
	 * error, success only on errno 0.
	 */
	UploadLogStatusListener uploadListener = new UploadLogStatusAdapter(this);

	/**
	 * Only makes sure the directory and the current uid's counter file exist; errors are logged
	 * and the object is still built.
	 */
	private NetdiskStatisticsLogForMutilFields() {
		NetdiskLog.debug("NetdiskStatisticsLogForMutilFields","NetdiskStatisticsLogForMutilFields");
		// 判断统计所需文件是否存在，并在必要情况下创建之
		File file = new File(sharedPrefsDir+AccountUtils.getInstance().getUidValue()+"netdiskstatisticsmutilfields.ini");
		FileInputStream input = null;
		try {
			File dir = new File(sharedPrefsDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if (!file.exists())
				file.createNewFile();
		} catch (FileNotFoundException e) {
			NetdiskLog.error("NetdiskStatisticsLogForMutilFields", "", e);
		} catch (IOException e) {
			NetdiskLog.error("NetdiskStatisticsLogForMutilFields", "", e);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					NetdiskLog.error("NetdiskStatisticsLogForMutilFields", "", e);
				}
			}
		}
	}

	/**
	 * Lazily builds the single instance; the second null check inside the lock stops two threads
	 * that both saw null from creating two objects.
	 */
	public static NetdiskStatisticsLogForMutilFields getInstance() {
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new NetdiskStatisticsLogForMutilFields();
				}
			}
		}
		return instance;
	}

	/**
	 * Drops the shared instance so the next getInstance builds a new one, creating the file for
	 * whichever uid is current then; counts held only in this object's memory are not committed
	 * here.
	 */
	public void reset() {
		instance = null;
	}

	/**
	 * Builds the same key as updateCount but needs at least one value, then subtracts one from it.
	 * Example: recordOperation("open", "video") gives op=open@#other0=video@#count.
	 */
	public void recordOperation(String operation, String... values) {
		if (TextUtils.isEmpty(operation) || values == null || values.length == 0)
			return;

		StringBuilder countKey = new StringBuilder();
		countKey.append("op=" + operation + "@#");
		for (int i = 0; i < values.length; i++) {
			countKey.append("other" + i + "=");
			countKey.append(values[i]);
			countKey.append("@#");
		}
		countKey.append("count");
		removeCount(countKey.toString(), 1);
	}

	/**
	 * Decrements writeCount, but lowers the count only when the account-prefixed key is already in
	 * memory; a key found only in the file, or nowhere, is left as it is.
	 */
	private void removeCount(String key, int deleteCount) {
		synchronized (fileLock) {
			String date = "username=" + AccountUtils.getInstance().getUidValue() + "@#bduss="
					+ AccountUtils.getInstance().getBduss() + "@#" + key;
			writeCount--;
			if (counts.containsKey(date)) {
				Integer value = counts.get(date);
				value = value - deleteCount;
				NetdiskLog.verbose("NetdiskStatisticsLogForMutilFields", "[writeCount=" + writeCount + "][Key:" + date + "][deleteCount:"
						+ deleteCount + "][AllValue:" + value + "]");
				counts.put(date, value);
			}
		}
	}

	/**
	 * A null or empty command is logged and ignored; params may be null or empty, giving a key
	 * such as op=share@#count.
	 */
	public void updateCount(String command, String...params) {
		if (TextUtils.isEmpty(command)) {
			NetdiskLog.verbose("NetdiskStatisticsLogForMutilFields", "op is wrong.");
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("op=" + command + "@#");
		if (params != null && params.length > 0) {
			for (int i = 0; i < params.length; i++) {
				sb.append("other" + i + "=");
				sb.append(params[i]);
				sb.append("@#");
			}
		}
		sb.append("count");
		NetdiskLog.verbose("NetdiskStatisticsLogForMutilFields", "updateCount:"+sb.toString());
		addCount(sb.toString(), 1);
	}

	/**
	 * Prefixes key with username=<uid>@#bduss=<bduss>@# so counts for different accounts or
	 * sessions stay apart, then adds addValue, or starts a new entry at addValue.
	 */
	private void addCount(String key, int addValue) {
		synchronized (fileLock) {
			String date = "username=" + AccountUtils.getInstance().getUidValue() + "@#bduss="
					+ AccountUtils.getInstance().getBduss() + "@#" + key;
			writeCount++;
			if (counts.containsKey(date)) {
				Integer value = counts.get(date);
				value = value + addValue;
				NetdiskLog.verbose("NetdiskStatisticsLogForMutilFields", "[writeCount=" + writeCount + "][Key:" + date + "][addValue:" + addValue
						+ "][AllValue:" + value + "]");
				counts.put(date, value);
			} else {
				counts.put(date, addValue);
			}
		}

		// The commit runs outside fileLock because commitToFile takes the lock itself. With a null
		// uid this commits on every addition.
		if ((writeCount >= 30 && !uploading) || AccountUtils.getInstance().getUidValue() == null) {
			if (!commitToFile(sharedPrefsDir + AccountUtils.getInstance().getUidValue() + "netdiskstatisticsmutilfields.ini")) {
				NetdiskLog.debug("NetdiskStatisticsLogForMutilFields", "统计 写文件时异常");
			} else {
				NetdiskLog.debug("NetdiskStatisticsLogForMutilFields", "统计 写 文件");
				File file = new File(sharedPrefsDir + AccountUtils.getInstance().getUidValue() + "netdiskstatisticsmutilfields.ini");
				// 10 * 1024 = 10240 bytes; a smaller file waits for more commits before an upload
				// is attempted.
				if (file != null && file.length() >= 10 * 1024)
					uploadWhenNetworkAvailable();
			}
		}
	}

	/**
	 * Called once an account has signed in: if the last upload failed (NetDiskApplication then
	 * sets is_need_upload_mutil_field_statistics at start-up), the kept statistics are sent now.
	 */
	public void start() {
		if (ConfigStore2.getBoolean("is_need_upload_mutil_field_statistics", false)) {
			uploadWhenNetworkAvailable();
		}
	}

	/**
	 * Starts ForegroundCheckTask on a new thread unless checkingInProgress is already set.
	 */
	public void triggerCheck() {
		if (checkingInProgress) {
			NetdiskLog.debug("NetdiskStatisticsLogForMutilFields","检测进行中，忽略本次切换");
			return;
		}
		Thread foregroundCheckThread = new Thread(new ForegroundCheckTask(this));
		foregroundCheckThread.start();
	}

	/**
	 * Only checks connectivity, accepting any connection type; with no network the request is
	 * dropped rather than retried here.
	 */
	public void uploadWhenNetworkAvailable() {
		NetdiskLog.debug("NetdiskStatisticsLogForMutilFields", "任何网络下均可发送统计");
		if (NetworkUtils.isNetworkConnected(NetDiskApplication.instance)) {
			NetdiskLog.debug("NetdiskStatisticsLogForMutilFields", "网络可用，发送统计");
			uploadStatistics();
		} else {
			NetdiskLog.debug("NetdiskStatisticsLogForMutilFields", "网络不可用，忽略统计发送");
		}
	}

	/**
	 * Order matters: the in-memory counts are written to file before the thread reads it, and the
	 * pending-upload flag is cleared only after that write succeeds, so a failed or empty commit
	 * leaves the flag as it was.
	 */
	private void uploadStatistics() {
		if (!AccountUtils.getInstance().isLogin()) {
			NetdiskLog.debug("NetdiskStatisticsLogForMutilFields", "用户未登录，忽略上传");
			return;
		}
		if (!commitToFile(sharedPrefsDir + AccountUtils.getInstance().getUidValue() + "netdiskstatisticsmutilfields.ini")) {
			NetdiskLog.debug("NetdiskStatisticsLogForMutilFields", "统计 写文件时异常");
			return;
		}
		if (ConfigStore2.getBoolean("is_need_upload_mutil_field_statistics", false)) {
			ConfigStore2.putBoolean("is_need_upload_mutil_field_statistics", false);
			ConfigStore2.commit();
		}
		NetdiskLog.debug("NetdiskStatisticsLogForMutilFields", "统计 url=" + ApiUrls.getStatisticsUrl());
		startUploadThread();
	}

	/**
	 * Merges the file into memory and rewrites the whole file, so the file holds running totals.
	 * Example: file has K=3 and memory K=2, so the file becomes K=5 and memory is cleared. Returns
	 * true only when something was written; with both empty it returns false.
	 */
	private boolean commitToFile(String filePath) {
		FileOutputStream out = null;
		boolean flag_statistics = false;
		NetdiskLog.debug("NetdiskStatisticsLogForMutilFields", "begin Commit()");
		try {
			synchronized (fileLock) {
				// Reset before the merge so the 30-addition threshold counts from this commit.
				writeCount = 0;
				HashMap<String, Integer> statisticsCounts = readCountsFromFile(filePath);
				if (statisticsCounts != null && statisticsCounts.size() > 0)
					mergeCounts(statisticsCounts);
				if (counts == null || counts.size() == 0) {
				} else {
					byte[] buffer = serializeCounts(counts);
					if (buffer == null) {
						return flag_statistics;
					}
					// FileOutputStream truncates the file, which is why the file's entries were
					// merged in first.
					out = new FileOutputStream(filePath);
					out.write(buffer);
					counts.clear();
					flag_statistics=true;
				}
			}
		} catch (FileNotFoundException e) {
			NetdiskLog.error("NetdiskStatisticsLogForMutilFields", "统计文件不存在", e);
		} catch (IOException e) {
			NetdiskLog.error("NetdiskStatisticsLogForMutilFields", "", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e2) {
					NetdiskLog.error("NetdiskStatisticsLogForMutilFields", "", e2);
				}
			}
		}
		return flag_statistics;
	}

	/**
	 * Adds each file entry into counts, summing the values when a key is already present.
	 */
	private void mergeCounts(HashMap<String, Integer> statisticsCounts) {
		Iterator<Map.Entry<String, Integer>> iteratort = statisticsCounts.entrySet().iterator();
		while (iteratort != null && iteratort.hasNext()) {
			Map.Entry<String, Integer> entry = iteratort.next();
			if (counts.containsKey(entry.getKey())) {
				counts.put(entry.getKey(), entry.getValue() + counts.get(entry.getKey()));
			} else {
				counts.put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Parses key=value lines, splitting at the last '=' because keys themselves contain '='.
	 * Returns null when the file is missing and an empty map when it has no lines.
	 */
	private HashMap<String, Integer> readCountsFromFile(String filePath) {
		File statisticsFile = new File(filePath);
		if (statisticsFile == null || !statisticsFile.exists()) {
			return null;
		}
		HashMap<String, Integer> statisticsCounts = new HashMap<String, Integer>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(statisticsFile));
			String line = reader.readLine();
			NetdiskLog.debug("NetdiskStatisticsLogForMutilFields", "str="+line);
			while (line != null) {
				// A line with no '=' makes substring throw; the generic catch below then ends the
				// read and the entries parsed so far are returned.
				String key = line.substring(0, line.lastIndexOf("="));
				String value = line.substring(line.lastIndexOf("=") + 1, line.length());
				if (!(TextUtils.isEmpty(key) || TextUtils.isEmpty(value))) {
					statisticsCounts.put(key, Integer.parseInt(value));
				}
				line = reader.readLine();
			}
		} catch (IOException e) {
			NetdiskLog.error("NetdiskStatisticsLogForMutilFields", "", e);
		} catch (Exception ex) {
			NetdiskLog.error("NetdiskStatisticsLogForMutilFields", "", ex);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					NetdiskLog.error("NetdiskStatisticsLogForMutilFields", "", e);
				}
			}
		}
		return statisticsCounts;
	}

	/**
	 * Writes one key=value line per entry ending in \r\n, in HashMap order and the platform
	 * default charset; returns null for an empty map.
	 */
	private byte[] serializeCounts(HashMap<String, Integer> statisticCounts) {
		if (statisticCounts == null || statisticCounts.size() == 0) {
			return null;
		}
		StringBuffer strBuffer = new StringBuffer();
		Iterator<Map.Entry<String, Integer>> iteratort = statisticCounts.entrySet().iterator();
		while (iteratort != null && iteratort.hasNext()) {
			Map.Entry<String, Integer> entry = iteratort.next();
			strBuffer.append(entry.getKey());
			strBuffer.append("=");
			strBuffer.append(entry.getValue());
			strBuffer.append("\r\n");
		}
		return (strBuffer.toString()).getBytes();
	}

	private void startUploadThread() {
		if (enabled) {
			Thread UploadLogFileThread = new Thread(new LogFileCleanupTask(this));
			UploadLogFileThread.start();
		}
	}

	/**
	 * Reads the file, passes its text through Rc4Cipher.encrypt and then ZipUtils.gzipCompress,
	 * and posts the result under fileName; the outcome reaches uploadListener, not the caller.
	 */
	void uploadLogFile(String mutilStatisticsFile, String fileName) {
		NetdiskLog.debug("NetdiskStatisticsLogForMutilFields", "mutilStatisticsFile=" + mutilStatisticsFile);
		String body = readFileContent(mutilStatisticsFile);
		if (body != null) {
			NetdiskLog.debug("NetdiskStatisticsLogForMutilFields", "body=" + body);
			byte[] data = Rc4Cipher.encrypt(body);
			postToServer(fileName, ZipUtils.gzipCompress(data));
		}
	}

	/**
	 * Holds fileLock so a commit cannot rewrite the file mid-read; lines are rejoined with \r\n.
	 * On an IOException the failure listener is called and whatever was read so far is returned.
	 */
	private String readFileContent(String mutilStatisticsFile) {
		StringBuilder sb = new StringBuilder();
		try {
			synchronized (fileLock) {
				File file = new File(mutilStatisticsFile);
				if (file == null || !file.exists())
					return null;
				BufferedReader reader = new BufferedReader(new FileReader(file));
				String line = reader.readLine();
				while (line != null) {
					sb.append(line + "\r\n");
					line = reader.readLine();
				}
				reader.close();
				NetdiskLog.debug("NetdiskStatisticsLogForMutilFields", "string=" + sb.toString());
			}
		} catch (IOException e) {
			NetdiskLog.error("NetdiskStatisticsLogForMutilFields", "IOException", e);
			uploadListener.onUploadFailure();
		}
		return sb.toString();
	}

	/**
	 * Sends one multipart/form-data part named userfile with boundary *****: header, payload, then
	 * the closing --*****-- line. Returns true for any HTTP 200, even when errno is not 0; the
	 * listener hears success only for errno 0.
	 */
	private boolean postToServer(String fileName, byte[] buffer ) {
		HttpURLConnection conn = null;
		OutputStream os = null;
		boolean flag = false;
		String newLine = "\r\n";
		String twoHyphens = "--";
		String end = "\r\n";
		String boundaryStr = "*****";
		try {
			URL url = new URL(ApiUrls.getStatisticsUrl());
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// 30 s to connect and 60 s to read.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(1000 * 60);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("User-Agent", NetDiskUtils.getUserAgent());
			conn.setRequestProperty("Content-Encoding", "gzip");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundaryStr);
			conn.setAllowUserInteraction(false);
			String begin = twoHyphens + boundaryStr + newLine + "Content-Disposition: form-data; "
					+ "name=\"userfile\"; filename=\"" + fileName + "\"" + newLine
					+ "Content-Type: application/octet-stream" + newLine + newLine;
			final byte[] m_head = begin.getBytes();
			final byte[] m_end = (end + twoHyphens + boundaryStr + twoHyphens + newLine).getBytes();
			os = conn.getOutputStream();
			if (os != null) {
				os.write(m_head);
				os.write(buffer);
				os.write(m_end);
				os.close();
				int statusCode = conn.getResponseCode();
				if (HttpURLConnection.HTTP_OK == statusCode) {
					InputStreamReader in = new InputStreamReader(conn.getInputStream(), "utf-8");
					StringBuilder response = new StringBuilder();
					int count;
					char[] bs = new char[1024];
					while ((count = in.read(bs)) != -1) {
						response.append(bs, 0, count);
					}
					in.close();
					NetdiskLog.debug("NetdiskStatisticsLogForMutilFields", "response=" + response.toString());
					try {
						JSONObject jsonObject = new JSONObject(response.toString());
						int error = jsonObject.getInt("errno");
						if (error == 0) {
							uploadListener.onUploadSuccess(statusCode);
						} else {
							NetdiskLog.warn("NetdiskStatisticsLogForMutilFields", "server return errno != 0[" + error + "]");
							uploadListener.onUploadFailure();
						}
					} catch (JSONException e) {
						NetdiskLog.error("NetdiskStatisticsLogForMutilFields", "", e);
						uploadListener.onUploadFailure();
					}
					flag = true;
				} else {
					NetdiskLog.warn("NetdiskStatisticsLogForMutilFields", "统计上传失败 HttpStatusCode:["
							+ statusCode + "]" + conn.getResponseMessage());
					uploadListener.onUploadFailure();
				}
			}
		} catch (MalformedURLException e) {
			NetdiskLog.error("NetdiskStatisticsLogForMutilFields", "MalformedURLException", e);
			uploadListener.onUploadFailure();
		} catch (IOException e) {
			NetdiskLog.error("NetdiskStatisticsLogForMutilFields", "IOException", e);
			uploadListener.onUploadFailure();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					NetdiskLog.error("NetdiskStatisticsLogForMutilFields", "", e);
					uploadListener.onUploadFailure();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return flag;
	}
	public interface StatisticsKeys {
	}

	public interface UploadLogStatusListener {
		public void onUploadSuccess(int statusCode);

		public void onUploadFailure();

		public void onUploadStart();
	}

	/**
	 * Maps types 1 to 6 onto video, audio, image, doc, app and other as the first extra value; any
	 * other type records nothing.
	 */
	public void recordCountByType(int type, String op){
		switch (type){
			case 1 :
				updateCount(op,"video");
				break;
			case 2 :
				updateCount(op,"audio");
				break;
			case 3 :
				updateCount(op,"image");
				break;
			case 4 :
				updateCount(op,"doc");
				break;
			case 5 :
				updateCount(op,"app");
				break;
			case 6 :
				updateCount(op,"other");
				break;
		}
	}
}
