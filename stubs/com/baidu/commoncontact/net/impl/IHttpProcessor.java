/* Stand-in for the Baidu contact cloud SDK's network layer (com.baidu.commoncontact.net.impl),
 * which can't be had here: the interface the project's HttpClientHttpProcessor implements. */
package com.baidu.commoncontact.net.impl;

import com.baidu.commoncontact.net.INetTaskListener;

/**
 * Runs one NetTask synchronously and returns its response.
 */
public interface IHttpProcessor {

    NetTaskResponse exectNetTask(NetTask netTask, INetTaskListener netTaskListener);
}
