/*
 * Checked exception that carries a numeric error code next to its message; callers read the code
 * back through getErrorCode.
 */
package com.baidu.netdisk.io.exception;

public class RemoteException extends Exception {
    private static final long serialVersionUID = -1460894893738016580L;

    private int mErrorCode;

    public RemoteException(int errorCode, String msg) {
        super(msg);
        this.mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
