/*
 * Runs one NetTask over Apache HttpClient and returns a NetTaskResponse, notifying an optional
 * listener along the way. It builds a GET or POST from the task's URL, headers and body, checks
 * cancellation before executing and optionally again afterwards. Then it either reports the
 * transport error or lets the task parse the response stream, falling back to parsing the fully
 * loaded bytes. Cancellation yields code 39303, a failed execute reports 39304, and 39305 is the
 * default result code.
 */
package com.baidu.pim.smsmms.net.impl;

import com.baidu.common.tool.BaiduLogUtil;
import com.baidu.common.tool.IOUtil;
import com.baidu.pim.smsmms.net.INetTaskListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.message.BasicHeader;

public class HttpClientHttpProcessor implements IHttpProcessor {

	private static final String TAG = HttpClientHttpProcessor.class.getName();
	/*
	 * whether to check the cancel status again after execute
	 */
	private boolean mCheckCancelAfterExecute = false;

	public HttpClientHttpProcessor() {
		this(false);
	}

	/**
	 * With the flag true, a task canceled while execute was running ends as a 39303 response even
	 * if a reply arrived.
	 */
	public HttpClientHttpProcessor(boolean checkCancelAfterExecute) {
		this.mCheckCancelAfterExecute = checkCancelAfterExecute;

	}

	@Override
	public NetTaskResponse exectNetTask(NetTask task, INetTaskListener netTaskListener) {
		HttpResponse response = null;
		// error code reported when execute fails
		int errorCode = 39304;
		String errorMsg = null;

		HttpClient httpClient = HttpClientFactory.makeHttpClient();
		// Default result, returned unchanged when the factory gives no client.
		NetTaskResponse result = new NetTaskResponse(39305);
		if (httpClient != null) {
			HttpClientParams.setCookiePolicy(httpClient.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);
			BaiduLogUtil.d(TAG, "-----netTaskListener.onStart-----");
			if (netTaskListener != null) {
				netTaskListener.onStart(task);
			}
			// init is called before the URL, headers and body are read from the task.
			task.init();
			String url = task.getFullRequestURL();
			BaiduLogUtil.d(TAG, "url:" + url);
			HttpRequestBase httpRequest;
			if (task.getHttpType() == NetTask.HTTPType.HTTPTypeGet) {
				httpRequest = new HttpGet(url);
			} else {
				// Any type other than HTTPTypeGet is sent as POST.
				httpRequest = new HttpPost(url);
			}
			// add headers
			ArrayList<BasicHeader> headers = task.getHeaders();
			// getHeaders must not return null, since size() is called on it directly.
			if (headers.size() > 0) {
				for (BasicHeader header : headers) {
					httpRequest.addHeader(header);
					if (netTaskListener != null) {
						BaiduLogUtil.d(TAG, "header-" + header.getName() + "=" + header.getValue());
					}
				}
			}
			// post body
			HttpEntity bodyEntity = task.getBodyEntity();
			// A body on a GET request is dropped.
			if (bodyEntity != null && httpRequest instanceof HttpPost) {
				((HttpPost) httpRequest).setEntity(bodyEntity);
				if (netTaskListener != null) {
					BaiduLogUtil.d(TAG, "body----contentLength" + bodyEntity.getContentLength());
				}

			}
			try {
				if (!task.isCanceled()) {
					response = httpClient.execute(httpRequest);
					// After execute succeeds, errorCode becomes 39305, which is the code a later
					// read failure reports; a failed execute keeps 39304.
					errorCode = 39305;
				} else {
					BaiduLogUtil.d(TAG, "----isCanceled----");
					httpRequest.abort();
					if (netTaskListener != null) {
						netTaskListener.onCancel(task, "canced");
					}
					// Early return skips all post-execute handling, so the listener gets onCancel
					// and never onError or onSuccess.
					return new NetTaskResponse(39303);
				}


			} catch (ClientProtocolException e) {
				BaiduLogUtil.printException(e);
				errorMsg = e.toString();
			} catch (IOException e) {
				BaiduLogUtil.printException(e);
				errorMsg = e.toString();
			}
			// This second check takes precedence over both an execute error and a response, so
			// with the flag on a canceled task reports only onCancel.
			if (mCheckCancelAfterExecute && task.isCanceled()) {
				BaiduLogUtil.d(TAG, "----isCanceled----");
				httpRequest.abort();
				if (netTaskListener != null) {
					netTaskListener.onCancel(task, "canced");
				}
				result = new NetTaskResponse(39303);
			} else {
				if (errorMsg != null) {
					BaiduLogUtil.d(TAG, "onError---------" + errorCode + " " + errorMsg);
					result.setErrorCode(errorCode);
					result.setErrorMsg(errorMsg);
					if (netTaskListener != null) {
						netTaskListener.onError(task, errorCode, errorMsg);
					}
				} else if (response != null) {
					int httpStatusCode = response.getStatusLine().getStatusCode();
					String retMsg = response.getStatusLine().getReasonPhrase();
					HttpEntity entity = null;
					try {
						entity = response.getEntity();
						Header header = entity == null ? null : entity.getContentEncoding();
						InputStream in = entity == null ? null : entity.getContent();
						// The stream parser is tried first; if it returns null, the same stream
						// goes to loadData and the byte-array parser.
						NetTaskResponse parsed = in == null ? null : task.parseNetTask(in);
						if (parsed != null) {
							result = parsed;
						} else if (in != null) {
							byte[] data = IOUtil.loadData(in, -1, null);
							result = task.parseNetTask(data);
							StringBuilder s = new StringBuilder();
							s.append(" header:");
							s.append(header == null ? "no zip" : header.getValue());
							s.append(" oriSize:");
							s.append(entity.getContentLength());
							s.append(" gzip:");
							s.append(data == null ? "-1" : data.length);
							BaiduLogUtil.d(TAG, s.toString());
						}
						// If the entity or its content was null, result is still the default 39305
						// response, and it still gets the HTTP code and is reported through
						// onSuccess.
						result.setHttpCode(httpStatusCode);
						result.setReasonPhrase(retMsg);
						BaiduLogUtil.d(TAG, "success-------------http code-" + httpStatusCode
								+ " msg:" + retMsg);
						if (netTaskListener != null) {
							netTaskListener.onSuccess(task, result);
						}
					} catch (IOException e) {
						BaiduLogUtil.printException(e);
						errorMsg = e.toString();
						// errorCode is 39305 here, because execute had succeeded.
						result.setErrorCode(errorCode);
						result.setErrorMsg(errorMsg);
						if (netTaskListener != null) {
							netTaskListener.onError(task, errorCode, errorMsg);
						}
					} finally {
						if (entity != null) {
							try {
								// Runs even when parsing threw, so the entity is consumed on both
								// paths.
								entity.consumeContent();
							} catch (IOException e) {
								BaiduLogUtil.printException(e);
							}
						}
					}

				}
			}
		}
		return result;
	}
}
