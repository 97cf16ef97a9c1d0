/*
 * Runs a HEAD request on its own thread to the third-party icon URL and treats the network as
 * usable only if the reply's content type contains image. The result goes into a
 * NetWorkVerifierResponse whose errno is 200 or 0 and whose action is the request code, which is
 * -1 when none was given. TransferTask.sSuppressNotify is set to false on success and true
 * otherwise, and then the response goes to the listener, if there is one.
 */
package com.baidu.netdisk.util;

import com.baidu.netdisk.io.model.filesystem.Response;
import com.baidu.netdisk.listener.BaseHttpObserverListener;
import com.baidu.netdisk.task.TransferTask;

import java.net.HttpURLConnection;
import java.net.URL;

public class NetWorkVerifier extends Thread {
	private int requestCode = -1;
	NetWorkVerifier self = this;
	private BaseHttpObserverListener listener;
	private int checkUrl(String baseUrl) {
		int errno = 0;
		NetdiskLog.v("NetWorkVerifier", "checkNetWork url::" + baseUrl);
		HttpURLConnection connection = null;
		try {
			URL url = new URL(baseUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(10000);
			connection.setRequestMethod("HEAD");
			connection.setDoInput(true);
			connection.connect();
			String contentType = connection.getContentType();
			// The 200 here comes from the content type, not from the HTTP status. A reply with no
			// content type or a different one gives 0, even though the connection succeeded.
			if(contentType!=null && contentType.contains("image")){
				errno = 200;
			}
		} catch (Exception ex) {
			NetdiskLog.e("NetWorkVerifier", "checkNetWorkException::" + ex.getMessage(), ex);
			errno = 0;
		}finally {
			connection.disconnect();
		}
		return errno;
	}
	public NetWorkVerifier(BaseHttpObserverListener listener){
		this.listener = listener;
	}
	public NetWorkVerifier(BaseHttpObserverListener listener, int requesCode){
		this.listener = listener;
		this.requestCode = requesCode;
	}
	@Override
	public void run() {
		super.run();
		Response response = new NetWorkVerifierResponse(this);
		response.errno = checkUrl(ApiUrls.getThirdPartyIconUrl());
		response.action = requestCode;
		NetdiskLog.v("NetWorkVerifier", "run:checkNetWork::result.errno:"+response.errno);
		if(response.errno == 200){
			TransferTask.sSuppressNotify = false;
		}else{
			TransferTask.sSuppressNotify = true;
		}
		if(listener!=null) listener.onResponse(response);
	}

}
