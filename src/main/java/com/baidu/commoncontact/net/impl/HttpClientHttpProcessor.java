/*
 * Runs one NetTask as a blocking HTTP call through Apache HttpClient and turns the outcome into a
 * NetTaskResponse, reporting start, cancel, error or success to an optional listener. The task
 * supplies the URL, method, headers and body after init(), the client from HttpClientFactory sends
 * the request, and the task parses the reply, first from the stream and otherwise from a byte
 * array. Cancellation is checked before sending and, if the constructor enabled it, again after
 * execute returns.
 */
package com.baidu.commoncontact.net.impl;

import com.baidu.commoncontact.net.INetTaskListener;
import com.baidu.commoncontact.tool.BaiduLogUtil;
import com.baidu.commoncontact.tool.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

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
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;

public class HttpClientHttpProcessor implements IHttpProcessor {
    private static final String TAG = HttpClientHttpProcessor.class.getName();

    /**
     * When true, a task cancelled while its request was in flight is reported as cancelled with
     * code 39303 instead of having its reply parsed.
     */
    private boolean mCheckCancelAfterExecute = false;

    /**
     * Defaults to skipping the cancel check after execute.
     */
    public HttpClientHttpProcessor() {
        this(false);
    }

    public HttpClientHttpProcessor(boolean checkCancelAfterExecute) {
        mCheckCancelAfterExecute = checkCancelAfterExecute;
    }

    @Override
    public NetTaskResponse exectNetTask(NetTask netTask, INetTaskListener netTaskListener) {
        // Returned unchanged, with code 39305, when no client can be made; no listener callback
        // fires in that case.
        NetTaskResponse netTaskResponse = new NetTaskResponse(39305);
        
        HttpClient httpclient = HttpClientFactory.makeHttpClient();
        if(httpclient == null) {
            return netTaskResponse;
        }
        
        HttpClientParams.setCookiePolicy(httpclient.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);

        BaiduLogUtil.d(TAG, "-----netTaskListener.onStart-----");
        if(netTaskListener != null) {
            netTaskListener.onStart(netTask);
        }

        // init() is called after onStart and before the URL, headers and body are read from the
        // task.
        netTask.init();
        String url = netTask.getFullRequestURL();
        BaiduLogUtil.d(TAG, "url:" + url);

        //配置HttpRequestBase. //header. //body
        HttpRequestBase httpRequestBase = null;
        // Any HTTP type other than HTTPTypeGet is sent as a POST.
        if(netTask.getHttpType() == NetTask.HTTPType.HTTPTypeGet) {
            httpRequestBase = new HttpGet(url);
        }
        else {
            httpRequestBase = new HttpPost(url);
        }

        //header
        ArrayList<BasicHeader> headers = netTask.getHeaders();
        if(headers.size() > 0) {
            Iterator<BasicHeader> iterator = headers.iterator();
            while(iterator.hasNext()) {
                BasicHeader basicHeader = iterator.next();
                httpRequestBase.addHeader(basicHeader);
                // Headers are logged only when a listener is present, but all of them are added
                // either way.
                if(netTaskListener != null) {
                    BaiduLogUtil.d(TAG, "header-" + basicHeader.getName() + "=" + basicHeader.getValue());
                }
            }
        }

        //body
        HttpEntity httpEntity = netTask.getBodyEntity();
        if(httpEntity != null) {
            // A body given for a GET is dropped, since only HttpPost carries an entity here.
            if(httpRequestBase instanceof HttpPost) {
                ((HttpPost)httpRequestBase).setEntity(httpEntity);
                if(netTaskListener != null) {
                    BaiduLogUtil.d(TAG, "body----contentLength" + httpEntity.getContentLength());
                }
            }
        }

        HttpResponse httpResponse = null;
        String errorMsg = null;
        // Stays 39304 if execute throws and becomes 39305 once execute returns; this is the code
        // passed to onError on both failure paths below.
        int errorCode = 39304;
        try {
            // A task cancelled before sending aborts the unsent request, calls onCancel and
            // returns a new response with code 39303, skipping onError and onSuccess.
            if(!netTask.isCanceled()) {
                //go!!! 发送请求了
                httpResponse = httpclient.execute(httpRequestBase);
                errorCode = 39305;
            }
            else {
                BaiduLogUtil.d(TAG, "----isCanceled----");
                httpRequestBase.abort();//关闭了连接
                if(netTaskListener != null) {
                    netTaskListener.onCancel(netTask, "canced");
                }
                return new NetTaskResponse(39303);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            errorMsg = e.toString();
        } catch (IOException e) {
            e.printStackTrace();
            errorMsg = e.toString();
        }

        // The reply is already received here, so aborting releases the connection and the reply is
        // discarded without parsing; the shared response object is not returned.
        if(mCheckCancelAfterExecute) {
            if(netTask.isCanceled()) {
                BaiduLogUtil.d(TAG, "----isCanceled----");
                httpRequestBase.abort();//关闭了连接, 通知NetTask被抛弃了
                if(netTaskListener != null) {
                    netTaskListener.onCancel(netTask, "canced");
                }
                return new NetTaskResponse(39303);
            }
        }

        /*
         * 解析Response(如果Task有设置, 优先执行其中的parse)
         */
        if(errorMsg != null) {
            BaiduLogUtil.d(TAG, "onError---------" + errorCode + " " + errorMsg);
            netTaskResponse.setErrorCode(errorCode);
            netTaskResponse.setErrorMsg(errorMsg);
            if(netTaskListener != null) {
                netTaskListener.onError(netTask, errorCode, errorMsg);
            }
        }
        else {
            if(httpResponse != null) {
                int httpCode = httpResponse.getStatusLine().getStatusCode();
                String reasonPhrase = httpResponse.getStatusLine().getReasonPhrase();
                HttpEntity entity = null;
                try {
                    entity = httpResponse.getEntity();
                    if(entity == null) {
                        // A reply without an entity is treated as an empty body, so the parsers
                        // still receive a stream and consumeContent still runs.
                        entity = new ByteArrayEntity(new byte[0]);
                    }
                    Header zipHeader = entity.getContentEncoding();
                    InputStream inputStream = entity.getContent();

                    //得到解析结果
                    NetTaskResponse streamResponse = netTask.parseNetTask(inputStream);
                    if(streamResponse == null) {
                        //流解析不成功, 使用数组解析
                        byte[] gzipbytes = IOUtil.loadData(inputStream, -1L, null);
                        
                        netTaskResponse = netTask.parseNetTask(gzipbytes);
                        BaiduLogUtil.d(TAG, " header:" + (zipHeader != null ? zipHeader.getValue() : "no zip") + " oriSize:" + entity.getContentLength() + " gzip:" + (gzipbytes != null ? gzipbytes.length : "-1"));
                    }
                    else {
                        netTaskResponse = streamResponse;
                    }
                    // Status code and reason phrase are copied onto whichever response was parsed,
                    // and onSuccess fires for any HTTP status, not only 2xx.
                    netTaskResponse.setHttpCode(httpCode);
                    netTaskResponse.setReasonPhrase(reasonPhrase);

                    BaiduLogUtil.d(TAG, "success-------------http code-" + httpCode + " msg:" + reasonPhrase);
                    if(netTaskListener != null) {
                        netTaskListener.onSuccess(netTask, netTaskResponse);
                    }
                } catch (IOException e) {
                    // A read failure is reported through onError and carried by the response.
                    BaiduLogUtil.printException(e);
                    // At this point errorCode is already 39305, so read or parse I/O failures are
                    // reported with that code rather than 39304.
                    errorMsg = e.toString();
                    netTaskResponse.setErrorCode(errorCode);
                    netTaskResponse.setErrorMsg(errorMsg);
                    if(netTaskListener != null) {
                        netTaskListener.onError(netTask, errorCode, errorMsg);
                    }
                }
                finally {


                    if(entity != null) {
                        try {
                            entity.consumeContent();//释放httpclient中的连接, 读取出错时也需要consume
                        } catch (IOException e) {
                            BaiduLogUtil.printException(e);
                        }
                    }

                }
            }
        }

        // On success this is the parsed response; on failure it carries the error code and
        // message; for a non-cancelled task the listener has been told exactly once through
        // onError or onSuccess.
        return netTaskResponse;
    }


}
