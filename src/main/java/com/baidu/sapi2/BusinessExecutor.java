/*
 * Bridges account operations to a native library. Each operation method forwards its arguments,
 * including a SapiCallBack, to a matching native method and returns that method's boolean. Results
 * arrive at onNativeCallBack as an api id, a result code and a raw result. onNativeCallBack routes
 * each id to a handler that turns JSON text (or image bytes) into a value for
 * SapiCallBack.onEvent. setCryptType and setTimeout only take effect after initial has succeeded,
 * and destroy clears that state so the next initial runs nativeInit again.
 */
package com.baidu.sapi2;

import android.content.Context;

import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.sapi2.model.FillUnameResponse;
import com.baidu.sapi2.model.LoginResponse;
import com.baidu.sapi2.model.LogoutResponse;
import com.baidu.sapi2.model.PhoneRegResponse;
import com.baidu.sapi2.model.SuggestNameResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessExecutor
{
    /**
     * Log tag used by the debug line in handlePhoneReg.
     */
    private static final String TAG = "BusinessExecutor";

    private Context mContext = null;
    /**
     * True only after nativeInit has succeeded. It gates setCryptType and setTimeout, keeps
     * initial from calling nativeInit twice, and is reset by destroy.
     */
    private boolean mInit = false;

    /**
     * Holds only 0, 1 or 2, because initial maps any other value to 0.
     */
    private int mEnvType = 0;
    private String mTpl = null;
    private String mAppId = null;
    private String mSignKey = null;
    /**
     * Device id with spaces removed, or the fixed placeholder set in initial when no valid id is
     * returned.
     */
    private String mImei = null;
    /**
     * Holds only 1 or 3, because setCryptType maps every other value to 1.
     */
    private int mCryptType = 1;
    /**
     * Last positive value sent through nativeSetTimeout; stays 15000 until setTimeout succeeds
     * after initialization.
     */
    private int mTimeout = 15000;
    /**
     * Absolute path of the app's private files directory with a trailing slash, passed to
     * nativeInit.
     */
    private String mCertFile = null;

    BusinessExecutor()
    {
        // A null callback makes this a no-op; the call keeps the native entry point in use
        onNativeCallBack(0, -1, null, null);
    }

    /**
     * Returns false without touching any state if ctx is null or tpl, appId or signKey fails
     * Utils.isValid. Otherwise it stores the configuration, but nativeInit runs only while mInit
     * is false. Later calls overwrite the Java fields without passing them to the native side
     * again.
     */
    synchronized boolean initial(Context ctx, int envType, String tpl, String appId, String signKey)
    {
        if (ctx == null || !Utils.isValid(tpl) || !Utils.isValid(appId) || !Utils.isValid(signKey))
        {
            return false;
        }

        // Example: envType 5 stores 0, while envType 2 stores 2.
        if (envType != 0 && envType != 2 && envType != 1)
        {
            mEnvType = 0;
        }
        else
        {
            mEnvType = envType;
        }

        mContext = ctx;
        mTpl = tpl;
        mAppId = appId;
        mSignKey = signKey;

        // A missing or invalid id is replaced by the placeholder, so nativeInit still receives a
        // non-empty value.
        String imei = Utils.getIMEI(mContext);
        if (Utils.isValid(imei))
        {
            mImei = imei.replace(" ", "");
        }
        else
        {
            mImei = "000000";
        }

        mCertFile = mContext.getFilesDir().getAbsolutePath() + "/";

        // If nativeInit returned false, mInit stays false and the next call to initial tries
        // again.
        if (!mInit)
        {
            mInit = nativeInit(mEnvType, mImei, mTpl, mAppId, mSignKey, mCertFile);
        }

        return mInit;
    }

    /**
     * Releases the native side before clearing the fields, so setCryptType and setTimeout become
     * no-ops until initial succeeds again. mContext, mImei, mEnvType, mCryptType and mTimeout keep
     * their values.
     */
    synchronized void destroy()
    {
        nativeDestroy();

        mTpl = null;
        mAppId = null;
        mSignKey = null;
        mCertFile = null;

        mInit = false;
    }

    /**
     * Unlike the setters, this method is not synchronized and does not check mInit; it returns
     * whatever nativeCancelRequest reports.
     */
    boolean cancelRequest()
    {
        return nativeCancelRequest();
    }

    /**
     * Does nothing before initialization. Example: cryptType 2 stores and sends 1, and cryptType 3
     * stores and sends 3.
     */
    void setCryptType(int cryptType)
    {
        if (mInit)
        {
            if (cryptType == 3)
            {
                mCryptType = 3;
            }
            else
            {
                mCryptType = 1;
            }

            nativeSetCryptType(mCryptType);
        }
    }

    /**
     * Example: setTimeout(0) leaves mTimeout at 15000 and makes no native call.
     */
    void setTimeout(int timeout)
    {
        if (mInit && timeout > 0)
        {
            mTimeout = timeout;
            nativeSetTimeout(mTimeout);
        }
    }

    /**
     * This and the operation methods below do not check mInit. The boolean comes straight from the
     * native call, and the outcome is delivered later through sapiCallBack.
     */
    boolean phoneReg(SapiCallBack sapiCallBack, String phone, String vcode, String vcodeStr, String smsCode)
    {
        return nativePhoneReg(sapiCallBack, phone, vcode, vcodeStr, smsCode);
    }

    boolean login(SapiCallBack sapiCallBack, boolean isPhone, String username, String password, String vcode, String vcodeStr)
    {
        // vcodeStr is forwarded only when vcode passes Utils.isValid; otherwise null is sent, so a
        // vcodeStr without a code is dropped.
        return nativeLogin(sapiCallBack, isPhone, username, password, vcode, Utils.isValid(vcode) ? vcodeStr : null);
    }

    boolean getSmsCode(SapiCallBack sapiCallBack, String phone, String vcode, String vcodeStr)
    {
        // Uses the same vcodeStr rule as login. nativeGetSmsCode receives vcode third and the
        // filtered vcodeStr fourth, whatever its parameter names say.
        return nativeGetSmsCode(sapiCallBack, phone, vcode, Utils.isValid(vcode) ? vcodeStr : null);
    }

    boolean regDataCheck(SapiCallBack sapiCallBack, String val, String type, String sms)
    {
        return nativeRegDataCheck(sapiCallBack, val, type, sms);
    }

    boolean getVerifyImg(SapiCallBack sapiCallBack, String vcodeStr)
    {
        return nativeGetVerifyImg(sapiCallBack, vcodeStr);
    }

    boolean getSuggestName(SapiCallBack sapiCallBack, String username)
    {
        return nativeGetSuggestName(sapiCallBack, username);
    }

    boolean logout(SapiCallBack sapiCallBack, String uid, String bduss, String username)
    {
        return nativeLogout(sapiCallBack, uid, bduss, username);
    }

    boolean fillUname(SapiCallBack sapiCallBack, String uname, String ptoken, String stoken)
    {
        return nativeFillUname(sapiCallBack, uname, ptoken, stoken);
    }

    boolean loga(SapiCallBack sapiCallBack, String uid, String stoken, boolean needAutoMerge, int selectMerge)
    {
        // Adds the tpl stored by initial; after destroy this is null.
        return nativeLoga(sapiCallBack, uid, stoken, mTpl, needAutoMerge, selectMerge);
    }

    private native boolean nativeInit(int envType, String imei, String tpl, String appId, String signKey, String certFile);
    private native void nativeDestroy();
    private native boolean nativeCancelRequest();
    private native void nativeSetCryptType(int cryptType);
    private native void nativeSetTimeout(int timeout);
    private native boolean nativePhoneReg(SapiCallBack sapiCallBack, String phone, String vcode, String vcodeStr, String smsCode);
    private native boolean nativeLogin(SapiCallBack sapiCallBack, boolean isPhone, String username, String password, String vcode, String vcodeStr);
    private native boolean nativeGetSmsCode(SapiCallBack sapiCallBack, String phone, String username, String vcode);
    private native boolean nativeRegDataCheck(SapiCallBack sapiCallBack, String val, String type, String sms);
    private native boolean nativeGetVerifyImg(SapiCallBack sapiCallBack, String vcodeStr);
    private native boolean nativeGetSuggestName(SapiCallBack sapiCallBack, String username);
    private native boolean nativeLogout(SapiCallBack sapiCallBack, String uid, String bduss, String username);
    private native boolean nativeFillUname(SapiCallBack sapiCallBack, String uname, String ptoken, String stoken);
    private native boolean nativeLoga(SapiCallBack sapiCallBack, String uid, String stoken, String tpl, boolean needAutoMerge, int selectMerge);

    /**
     * Maps apiId to a handler: 0 login, 1 SMS code, 2 phone registration, 3 registration data
     * check, 4 verify image, 5 suggested names, 6 logout, 7 fill uname, 8 loga. Every id except 4
     * converts resultObj with toString and keeps null as null. A null callback or an unknown id
     * drops the result.
     */
    private void onNativeCallBack(int apiId, int resultCode, SapiCallBack sapiCallBack, Object resultObj)
    {
        if (null == sapiCallBack)
        {
            return;
        }

        switch (apiId)
        {
            case 3:
                handleRegDataCheckCallBack(resultCode, sapiCallBack, (null != resultObj) ? resultObj.toString() : null);
                break;

            case 2:
                handlePhoneReg(resultCode, sapiCallBack, (null != resultObj) ? resultObj.toString() : null);
                break;

            case 4:
                // resultObj must be null or a byte[]; any other type throws ClassCastException out
                // of this method.
                handleVerifyCodeImgCallBack(resultCode, sapiCallBack, (byte[])resultObj);
                break;

            case 0:
                handleLogin(resultCode, sapiCallBack, (null != resultObj) ? resultObj.toString() : null);
                break;

            case 1:
                handleSmsCode(resultCode, sapiCallBack, (null != resultObj) ? resultObj.toString() : null);
                break;

            case 5:
                handleSuggestName(resultCode, sapiCallBack, (null != resultObj) ? resultObj.toString() : null);
                break;

            case 6:
                handleLogout(resultCode, sapiCallBack, (null != resultObj) ? resultObj.toString() : null);
                break;

            case 7:
                handleFillUname(resultCode, sapiCallBack, (null != resultObj) ? resultObj.toString() : null);
                break;

            case 8:
                handleLoga(resultCode, sapiCallBack, (null != resultObj) ? resultObj.toString() : null);
                break;

            default:
                break;
        }
    }

    /**
     * Non-null text produces a FillUnameResponse sent with resultcode; optString gives an empty
     * string for a missing key. Unparsable text sends -100 with null, and null text sends
     * resultcode with null. Because onEvent runs inside the try, an exception thrown by the
     * callback itself also leads to a second call, onEvent(-100, null).
     */
    private void handleFillUname(int resultcode, SapiCallBack sapiCallBack, String jsonCallback)
    {
        if (jsonCallback != null)
        {
            FillUnameResponse response = new FillUnameResponse();
            try
            {
                JSONObject json = new JSONObject(jsonCallback);

                response.mBduss = json.optString("bduss");
                response.mPtoken = json.optString("ptoken");
                response.mStoken = json.optString("stoken");

                sapiCallBack.onEvent(resultcode, response);
            }
            catch (Exception e)
            {
                // JSON异常
                sapiCallBack.onEvent(-100, null);
            }
        }
        else
        {
            sapiCallBack.onEvent(resultcode, null);
        }
    }

    /**
     * Follows the same pattern as handleFillUname and adds uid, which also goes to the debug log.
     */
    private void handlePhoneReg(int resultcode, SapiCallBack sapiCallBack, String jsonCallback)
    {
        if (jsonCallback != null)
        {
            PhoneRegResponse response = new PhoneRegResponse();
            try
            {
                JSONObject json = new JSONObject(jsonCallback);

                response.mBduss = json.optString("bduss");
                response.mPtoken = json.optString("ptoken");
                response.mStoken = json.optString("stoken");
                response.mUid = json.optString("uid");
                NetdiskLog.debug(TAG, "mUid=" + response.mUid);
                sapiCallBack.onEvent(resultcode, response);
            }
            catch (Exception e)
            {
                // JSON异常
                sapiCallBack.onEvent(-100, null);
            }
        }
        else
        {
            sapiCallBack.onEvent(resultcode, null);
        }
    }


    /**
     * Parses the JSON into a LoginResponse. weakpass uses optInt, so a missing or non-numeric
     * value gives 0.
     */
    private void handleLogin(int resultCode, SapiCallBack sapiCallBack, String jsonCallback)
    {
        if (jsonCallback != null)
        {
            LoginResponse response = new LoginResponse();
            try
            {
                JSONObject resultJson = new JSONObject(jsonCallback);

                // Example: needvcode 1 gives true, while 0, 2 or a missing key gives false. In
                // those cases mVcodeStr keeps its LoginResponse default.
                response.mNeedVerifyCode = (resultJson.optInt("needvcode") == 1) ? true : false;
                if (response.mNeedVerifyCode)
                {
                    response.mVcodeStr = resultJson.optString("vcodestr");
                }

                response.mUsername = resultJson.optString("uname");
                response.mUid = resultJson.optString("uid");
                response.mEmail = resultJson.optString("email");
                response.mWeakPass = resultJson.optInt("weakpass");
                response.mBduss = resultJson.optString("bduss");
                response.mPtoken = resultJson.optString("ptoken");
                response.mStoken = resultJson.optString("stoken");
                response.mAuth = resultJson.optString("auth");

                if (null != sapiCallBack)
                {
                    sapiCallBack.onEvent(resultCode, response);
                }
            }
            catch (Exception e)
            {
                NetdiskLog.error("test", "exception = " + e.toString());
                if (null != sapiCallBack)
                {
                    // JSONException
                    sapiCallBack.onEvent(-100, null);
                }
            }
        }
        else
        {
            if (null != sapiCallBack)
            {
                sapiCallBack.onEvent(resultCode, null);
            }
        }
    }

    /**
     * Code 0 with bytes delivers the bytes, and code 0 without bytes is reported as -200 with
     * null. Any other code is passed through with null, discarding any bytes.
     */
    private void handleVerifyCodeImgCallBack(int resultCode, SapiCallBack sapiCallBack, byte[] buff)
    {
        if (resultCode == 0)
        {
            if (buff != null)
            {
                sapiCallBack.onEvent(resultCode, buff);
            }
            else
            {
                sapiCallBack.onEvent(-200, null);
            }
        }
        else
        {
            sapiCallBack.onEvent(resultCode, null);
        }
    }

    /**
     * Only codes 257 and 110031 are parsed, and for them the callback gets the vcodestr string
     * instead of JSON. Every other code, 0 included, gets the raw text unchanged, possibly null.
     */
    private void handleSmsCode(int resultCode, SapiCallBack sapiCallBack, String jsonCallback)
    {
        if (resultCode == 257 || resultCode == 110031)
        {
            try
            {
                JSONObject json = new JSONObject(jsonCallback);
                String vcodeStr = json.optString("vcodestr");

                // 需要验证码
                sapiCallBack.onEvent(resultCode, vcodeStr);
            }
            catch (Exception e)
            {
                // 解析异常
                sapiCallBack.onEvent(-100, null);
            }
        }
        else
        {
            sapiCallBack.onEvent(resultCode, jsonCallback);
        }
    }

    /**
     * Sends the raw text without parsing, so null stays null.
     */
    private void handleRegDataCheckCallBack(int resultCode, SapiCallBack sapiCallBack, String jsonCallback)
    {
        sapiCallBack.onEvent(resultCode, jsonCallback);
    }

    /**
     * mIsExists is true only when userexsit is 1; a missing key gives false.
     */
    private void handleSuggestName(int resultCode, SapiCallBack sapiCallBack, String jsonCallback)
    {
        if (jsonCallback != null)
        {
            SuggestNameResponse response = new SuggestNameResponse();
            try
            {
                JSONObject resultJson = new JSONObject(jsonCallback);

                // 用户名是否已存在
                response.mIsExists = (resultJson.optInt("userexsit") == 1) ? true : false;

                // 推荐的用户名列表
                if (resultJson.has("suggnames"))
                {
                    // getJSONArray throws when suggnames holds a non-array value, which sends -100
                    // instead of a partial response.
                    JSONArray jsonArray = resultJson.getJSONArray("suggnames");
                    if (jsonArray != null && jsonArray.length() > 0)
                    {
                        for (int i = 0; i < jsonArray.length(); ++i)
                        {
                            // Each element is converted with toString, so a numeric entry such as
                            // 42 is added as "42".
                            response.mSuggestList.add(jsonArray.get(i).toString());
                        }
                    }
                }

                sapiCallBack.onEvent(resultCode, response);
            }
            catch (Exception e)
            {
                // JSON异常
                sapiCallBack.onEvent(-100, null);
            }
        }
        else
        {
            sapiCallBack.onEvent(resultCode, null);
        }
    }

    /**
     * Copies uid, bduss and username into a LogoutResponse, with the same null-text and
     * parse-failure handling as the other handlers.
     */
    private void handleLogout(int resultCode, SapiCallBack sapiCallBack, String jsonCallback)
    {
        if (jsonCallback != null)
        {
            LogoutResponse response = new LogoutResponse();
            try
            {
                JSONObject resultJson = new JSONObject(jsonCallback);
                response.mUid = resultJson.optString("uid");
                response.mBduss = resultJson.optString("bduss");
                response.mUsername = resultJson.optString("username");

                sapiCallBack.onEvent(resultCode, response);
            }
            catch (Exception e)
            {
                // JSON异常
                sapiCallBack.onEvent(-100, null);
            }
        }
        else
        {
            sapiCallBack.onEvent(resultCode, null);
        }
    }

    /**
     * Delivers only the auth string rather than a response object; a missing auth key gives an
     * empty string.
     */
    private void handleLoga(int resultCode, SapiCallBack sapiCallBack, String jsonCallback)
    {
        if (jsonCallback != null)
        {
            try
            {
                JSONObject resultJson = new JSONObject(jsonCallback);
                String auth = resultJson.optString("auth");

                sapiCallBack.onEvent(resultCode, auth);
            }
            catch (Exception e)
            {
                // JSON异常
                sapiCallBack.onEvent(-100, null);
            }
        }
        else
        {
            sapiCallBack.onEvent(resultCode, null);
        }
    }

}
