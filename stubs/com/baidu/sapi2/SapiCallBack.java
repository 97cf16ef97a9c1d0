/* Stand-in for the Baidu passport SDK (com.baidu.sapi2), which can't be had here: the callback
 * type through which a passport request reports its result code and payload. */
package com.baidu.sapi2;

/**
 * Receives the result of one passport request. The passport calls onEvent with the result code
 * (0 is success) and the payload of that request. Callers written against the success/failure
 * form get the call split: code 0 or any payload goes to onSuccess, a bare error code to
 * onFailure.
 */
public interface SapiCallBack {

    default void onEvent(int event, Object data) {
        if (event == 0 || data != null) {
            onSuccess(event, data);
        } else {
            onFailure(event);
        }
    }

    default void onSuccess(int resultCode, Object data) {
    }

    default void onFailure(int errorCode) {
    }
}
