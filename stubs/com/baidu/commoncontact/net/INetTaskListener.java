/* Stand-in for the Baidu contact cloud SDK's network layer (com.baidu.commoncontact.net), which
 * can't be had here: the callbacks HttpClientHttpProcessor gives while it runs a NetTask. */
package com.baidu.commoncontact.net;

import com.baidu.commoncontact.net.impl.NetTask;
import com.baidu.commoncontact.net.impl.NetTaskResponse;

/**
 * Told of the stages of one request: start, then cancel, error or success.
 */
public interface INetTaskListener {

    void onStart(NetTask task);

    void onCancel(NetTask task, String msg);

    void onError(NetTask task, int errorCode, String msg);

    void onSuccess(NetTask task, NetTaskResponse response);
}
