/* Stand-in for the Baidu passport SDK (com.baidu.sapi2), which can't be had here: the callback
 * form that is also told when its request starts. */
package com.baidu.sapi2;

/**
 * A passport callback told when its request starts and when its answer arrives. The answer
 * (result code and payload) goes to onResponseExecute.
 */
public interface SapiRequestCallback extends SapiCallBack {

    void onStartExecute();

    void onResponseExecute(int code, Object obj);

    @Override
    default void onEvent(int event, Object data) {
        onResponseExecute(event, data);
    }
}
