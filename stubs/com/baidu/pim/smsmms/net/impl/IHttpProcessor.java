/* Stand-in for the Baidu SMS cloud SDK's network layer (com.baidu.pim.smsmms.net.impl),
 * which can't be had here: the interface the project's HttpClientHttpProcessor implements. */
package com.baidu.pim.smsmms.net.impl;

import com.baidu.pim.smsmms.net.INetTaskListener;

/**
 * Runs one NetTask synchronously and returns its response.
 */
public interface IHttpProcessor {

    NetTaskResponse exectNetTask(NetTask netTask, INetTaskListener netTaskListener);
}
