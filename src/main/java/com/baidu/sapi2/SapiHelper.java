/*
 * Gives the process one shared access point to the account operations backed by BusinessExecutor.
 * The static initializer loads the native library before any instance, and therefore any executor,
 * can exist. getInstance lazily creates the single instance, which owns one executor. Every public
 * method delegates to that executor, so initial must succeed first for the setters to work, and
 * results come back through the SapiCallBack each caller passes.
 */
package com.baidu.sapi2;

import android.content.Context;

public class SapiHelper
{
    static
    {
        // If loading fails, UnsatisfiedLinkError is thrown during class initialization and the
        // class cannot be used afterwards.
        System.loadLibrary("sapi_v4");
    }

    private static SapiHelper mInstance = null;

    /**
     * Assigned once in the constructor and not reassigned anywhere in this class.
     */
    private BusinessExecutor mBusinessExecutor = null;

    private SapiHelper()
    {
        mBusinessExecutor = new BusinessExecutor();
    }

    /**
     * Synchronizing on the class ensures that concurrent first calls create only one instance.
     */
    public synchronized static SapiHelper getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new SapiHelper();
        }

        return mInstance;
    }

    public boolean initial(Context ctx, int envType, String tpl, String appId, String signKey)
    {
        return mBusinessExecutor.initial(ctx, envType, tpl, appId, signKey);
    }

    /**
     * Tears down the native session but keeps this instance and its executor, so initial can be
     * called again on the same object.
     */
    public void destroy()
    {
        if (mBusinessExecutor != null)
        {
            mBusinessExecutor.destroy();
        }
    }

    public boolean cancelRequest()
    {
        if (mBusinessExecutor != null)
        {
            return mBusinessExecutor.cancelRequest();
        }

        return false;
    }

    public void setCryptType(int cryptType)
    {
        if (mBusinessExecutor != null)
        {
            mBusinessExecutor.setCryptType(cryptType);
        }
    }

    public void setTimeout(int timeout)
    {
        mBusinessExecutor.setTimeout(timeout);
    }

    public boolean phoneReg(SapiCallBack callBack, String phone, String vcode, String vcodeStr, String smsCode)
    {
        return mBusinessExecutor.phoneReg(callBack, phone, vcode, vcodeStr, smsCode);
    }

    public boolean login(SapiCallBack callBack, boolean isPhone, String username, String password, String vcode, String vcodeStr)
    {
        return mBusinessExecutor.login(callBack, isPhone, username, password, vcode, vcodeStr);
    }

    /**
     * Overload without a code; the executor sends null for both vcode and vcodeStr.
     */
    public boolean login(SapiCallBack callBack, boolean isPhone, String username, String password)
    {
        return mBusinessExecutor.login(callBack, isPhone, username, password, null, null);
    }

    public boolean getSmsCode(SapiCallBack sapiCallBack, String phone, String vcode, String vcodeStr)
    {
        return mBusinessExecutor.getSmsCode(sapiCallBack, phone, vcode, vcodeStr);
    }

    /**
     * Overload without a code; nativeGetSmsCode receives null for both trailing arguments.
     */
    public boolean getSmsCode(SapiCallBack sapiCallBack, String phone)
    {
        return mBusinessExecutor.getSmsCode(sapiCallBack, phone, null, null);
    }

    public boolean regDataCheck(SapiCallBack sapiCallBack, String val, String type, String sms)
    {
        return mBusinessExecutor.regDataCheck(sapiCallBack, val, type, sms);
    }

    public boolean getVerifyImg(SapiCallBack sapiCallBack, String vcodeStr)
    {
        return mBusinessExecutor.getVerifyImg(sapiCallBack, vcodeStr);
    }

    public boolean getSuggestName(SapiCallBack sapiCallBack, String username)
    {
        return mBusinessExecutor.getSuggestName(sapiCallBack, username);
    }

    public boolean logout(SapiCallBack sapiCallBack, String uid, String bduss, String username)
    {
        return mBusinessExecutor.logout(sapiCallBack, uid, bduss, username);
    }

    public boolean fillUname(SapiCallBack sapiCallBack, String username, String ptoken, String stoken)
    {
        return mBusinessExecutor.fillUname(sapiCallBack, username, ptoken, stoken);
    }

    /**
     * Defaults needAutoMerge to true and selectMerge to 2.
     */
    public boolean loga(SapiCallBack sapiCallBack, String uid, String stoken)
    {
        return mBusinessExecutor.loga(sapiCallBack, uid, stoken, true, 2);
    }

    public boolean loga(SapiCallBack sapiCallBack, String uid, String stoken, boolean needAutoMerge, int selectMerge)
    {
        return mBusinessExecutor.loga(sapiCallBack, uid, stoken, needAutoMerge, selectMerge);
    }
}
