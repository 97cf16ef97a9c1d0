/* Stand-in for the passport SDK's native library sapi_v4 (the core of the Baidu sign-in service),
 * which can't be had here: the natives of com.baidu.sapi2.BusinessExecutor. Each request is
 * answered from its input by the passport stand-in com.baidu.sapi2.LocalPassport (its rule
 * methods, which JNI may call though they are private) and handed to the request's SapiCallBack
 * through BusinessExecutor.onNativeCallBack, as JSON text (a BMP picture for the verify image)
 * before the call returns, so there is never a request left to cancel. Arguments are read in the
 * order the project's callers pass them. */
#include <jni.h>
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>

#define SIG_STR "Ljava/lang/String;"

static jint timeoutMillis = 15000;
static jint cryptType = 1;

static jclass passportClass(JNIEnv *env)
{
    return (*env)->FindClass(env, "com/baidu/sapi2/LocalPassport");
}

static jobject passportInstance(JNIEnv *env, jclass cls)
{
    return (*env)->CallStaticObjectMethod(env, cls,
            (*env)->GetStaticMethodID(env, cls, "getInstance", "()Lcom/baidu/sapi2/LocalPassport;"));
}

/* Calls a method of the LocalPassport instance that gives an object; sig is its JNI signature. */
static jobject passport(JNIEnv *env, const char *name, const char *sig, ...)
{
    jclass cls = passportClass(env);
    va_list args;
    va_start(args, sig);
    jobject result = (*env)->CallObjectMethodV(env, passportInstance(env, cls), (*env)->GetMethodID(env, cls, name, sig), args);
    va_end(args);
    return result;
}

/* The same for a method that gives an int. */
static jint passportInt(JNIEnv *env, const char *name, const char *sig, ...)
{
    jclass cls = passportClass(env);
    va_list args;
    va_start(args, sig);
    jint result = (*env)->CallIntMethodV(env, passportInstance(env, cls), (*env)->GetMethodID(env, cls, name, sig), args);
    va_end(args);
    return result;
}

/* Hands a result to BusinessExecutor, which turns it into the callback's answer. */
static jboolean answer(JNIEnv *env, jobject executor, jint apiId, jint code, jobject callBack, jobject payload)
{
    if (callBack == NULL) {
        return JNI_FALSE;
    }
    jmethodID onNative = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, executor), "onNativeCallBack",
            "(IILcom/baidu/sapi2/SapiCallBack;Ljava/lang/Object;)V");
    (*env)->CallVoidMethod(env, executor, onNative, apiId, code, callBack, payload);
    return JNI_TRUE;
}

static jint resultCode(JNIEnv *env, jobjectArray result)
{
    jobject code = (*env)->GetObjectArrayElement(env, result, 0);
    return (*env)->CallIntMethod(env, code, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, code), "intValue", "()I"));
}

static jobject newJson(JNIEnv *env)
{
    jclass cls = (*env)->FindClass(env, "org/json/JSONObject");
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

static void put(JNIEnv *env, jobject json, const char *key, jobject value)
{
    jmethodID put = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, json), "put",
            "(" SIG_STR "Ljava/lang/Object;)Lorg/json/JSONObject;");
    (*env)->CallObjectMethod(env, json, put, (*env)->NewStringUTF(env, key), value);
}

static void putInt(JNIEnv *env, jobject json, const char *key, jint value)
{
    jmethodID put = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, json), "put",
            "(" SIG_STR "I)Lorg/json/JSONObject;");
    (*env)->CallObjectMethod(env, json, put, (*env)->NewStringUTF(env, key), value);
}

/* Puts the String fields of obj under their keys: pairs of key and field name, NULL-ended. */
static void putFields(JNIEnv *env, jobject json, jobject obj, const char **pairs)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    for (; pairs[0] != NULL; pairs += 2) {
        put(env, json, pairs[0], (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, cls, pairs[1], SIG_STR)));
    }
}

static jstring text(JNIEnv *env, jobject json)
{
    return json == NULL ? NULL : (*env)->CallObjectMethod(env, json,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, json), "toString", "()" SIG_STR));
}

/* Answers a {code, response} result with the named String fields of the response as JSON. */
static jboolean answerFields(JNIEnv *env, jobject executor, jint apiId, jobject callBack, jobjectArray result,
        const char **pairs)
{
    jobject response = (*env)->GetObjectArrayElement(env, result, 1);
    jobject json = NULL;
    if (response != NULL) {
        json = newJson(env);
        putFields(env, json, response, pairs);
    }
    return answer(env, executor, apiId, resultCode(env, result), callBack, text(env, json));
}

JNIEXPORT jboolean JNICALL Java_com_baidu_sapi2_BusinessExecutor_nativeInit(JNIEnv *env, jobject thiz,
        jint envType, jstring imei, jstring tpl, jstring appId, jstring signKey, jstring certFile)
{
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_baidu_sapi2_BusinessExecutor_nativeDestroy(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jboolean JNICALL Java_com_baidu_sapi2_BusinessExecutor_nativeCancelRequest(JNIEnv *env, jobject thiz)
{
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_baidu_sapi2_BusinessExecutor_nativeSetCryptType(JNIEnv *env, jobject thiz, jint type)
{
    cryptType = type;
}

JNIEXPORT void JNICALL Java_com_baidu_sapi2_BusinessExecutor_nativeSetTimeout(JNIEnv *env, jobject thiz, jint timeout)
{
    timeoutMillis = timeout;
}

/* LoginActivity passes the verify string the passport gave, then the code typed from its picture. */
JNIEXPORT jboolean JNICALL Java_com_baidu_sapi2_BusinessExecutor_nativeLogin(JNIEnv *env, jobject thiz,
        jobject callBack, jboolean isPhone, jstring username, jstring password, jstring vcodeStr, jstring vcode)
{
    static const char *fields[] = {"vcodestr", "mVcodeStr", "uname", "mUsername", "uid", "mUid", "email", "mEmail",
            "bduss", "mBduss", "ptoken", "mPtoken", "stoken", "mStoken", "auth", "mAuth", NULL};
    jobjectArray result = passport(env, "signIn", "(Z" SIG_STR SIG_STR SIG_STR SIG_STR ")[Ljava/lang/Object;",
            isPhone, username, password, vcodeStr, vcode);
    jobject response = (*env)->GetObjectArrayElement(env, result, 1);
    jobject json = NULL;
    if (response != NULL) {
        jclass cls = (*env)->GetObjectClass(env, response);
        json = newJson(env);
        putFields(env, json, response, fields);
        putInt(env, json, "needvcode", (*env)->GetBooleanField(env, response,
                (*env)->GetFieldID(env, cls, "mNeedVerifyCode", "Z")) ? 1 : 0);
        putInt(env, json, "weakpass", (*env)->GetIntField(env, response, (*env)->GetFieldID(env, cls, "mWeakPass", "I")));
    }
    return answer(env, thiz, 0, resultCode(env, result), callBack, text(env, json));
}

JNIEXPORT jboolean JNICALL Java_com_baidu_sapi2_BusinessExecutor_nativeGetSmsCode(JNIEnv *env, jobject thiz,
        jobject callBack, jstring phone, jstring vcodeStr, jstring vcode)
{
    jint code = passportInt(env, "issueSmsCode", "(" SIG_STR ")I", phone);
    return answer(env, thiz, 1, code, callBack, NULL);
}

JNIEXPORT jboolean JNICALL Java_com_baidu_sapi2_BusinessExecutor_nativePhoneReg(JNIEnv *env, jobject thiz,
        jobject callBack, jstring phone, jstring vcode, jstring vcodeStr, jstring smsCode)
{
    static const char *fields[] = {"bduss", "mBduss", "ptoken", "mPtoken", "stoken", "mStoken", "uid", "mUid", NULL};
    jobjectArray result = passport(env, "registerPhone", "(" SIG_STR SIG_STR ")[Ljava/lang/Object;", phone, smsCode);
    return answerFields(env, thiz, 2, callBack, result, fields);
}

JNIEXPORT jboolean JNICALL Java_com_baidu_sapi2_BusinessExecutor_nativeRegDataCheck(JNIEnv *env, jobject thiz,
        jobject callBack, jstring val, jstring type, jstring sms)
{
    jint code = passportInt(env, "checkRegData", "(" SIG_STR SIG_STR ")I", val, type);
    return answer(env, thiz, 3, code, callBack, NULL);
}

/* Digits 0-9 in a 3x5 grid, one bit a cell, top row first. */
static const unsigned short DIGITS[10] = {
    075557, 026227, 071747, 071717, 055711, 074717, 074757, 071111, 075757, 075717
};
#define SCALE 6
#define BMP_HEADER 54

static void putLe(unsigned char *p, unsigned int value, int bytes)
{
    for (int i = 0; i < bytes; i++) {
        p[i] = (unsigned char) (value >> (8 * i));
    }
}

/* The verify image: the code's digits drawn dark blue on light grey, as a 24-bit BMP. */
static jbyteArray picture(JNIEnv *env, const char *code)
{
    int digits = (int) strlen(code);
    int width = (digits * 4 + 1) * SCALE, height = 7 * SCALE;
    int stride = (width * 3 + 3) & ~3;
    int size = BMP_HEADER + stride * height;
    unsigned char *bmp = calloc(1, size);
    bmp[0] = 'B';
    bmp[1] = 'M';
    putLe(bmp + 2, size, 4);
    putLe(bmp + 10, BMP_HEADER, 4);
    putLe(bmp + 14, 40, 4);
    putLe(bmp + 18, width, 4);
    putLe(bmp + 22, height, 4);
    putLe(bmp + 26, 1, 2);
    putLe(bmp + 28, 24, 2);
    putLe(bmp + 34, stride * height, 4);
    for (int y = 0; y < height; y++) {
        /* rows are stored bottom-up; cell (row, col) of the grid, with a one-cell margin */
        int row = (height - 1 - y) / SCALE - 1;
        for (int x = 0; x < width; x++) {
            int cell = x / SCALE - 1, digit = cell / 4, col = cell % 4;
            int on = cell >= 0 && digit < digits && col < 3 && row >= 0 && row < 5
                    && (DIGITS[code[digit] - '0'] >> ((4 - row) * 3 + 2 - col) & 1);
            unsigned char *px = bmp + BMP_HEADER + y * stride + x * 3;
            px[0] = on ? 0x80 : 0xE8; /* blue, green, red */
            px[1] = on ? 0x20 : 0xE8;
            px[2] = on ? 0x10 : 0xE8;
        }
    }
    jbyteArray bytes = (*env)->NewByteArray(env, size);
    (*env)->SetByteArrayRegion(env, bytes, 0, size, (const jbyte *) bmp);
    free(bmp);
    return bytes;
}

JNIEXPORT jboolean JNICALL Java_com_baidu_sapi2_BusinessExecutor_nativeGetVerifyImg(JNIEnv *env, jobject thiz,
        jobject callBack, jstring vcodeStr)
{
    jstring code = passport(env, "verifyImageCode", "(" SIG_STR ")" SIG_STR, vcodeStr);
    if (code == NULL) {
        jclass cls = passportClass(env);
        jint noImage = (*env)->GetStaticIntField(env, cls, (*env)->GetStaticFieldID(env, cls, "ERROR_NO_IMAGE", "I"));
        return answer(env, thiz, 4, noImage, callBack, NULL);
    }
    const char *digits = (*env)->GetStringUTFChars(env, code, NULL);
    jbyteArray image = picture(env, digits);
    (*env)->ReleaseStringUTFChars(env, code, digits);
    return answer(env, thiz, 4, 0, callBack, image);
}

JNIEXPORT jboolean JNICALL Java_com_baidu_sapi2_BusinessExecutor_nativeGetSuggestName(JNIEnv *env, jobject thiz,
        jobject callBack, jstring username)
{
    jobjectArray result = passport(env, "suggestNames", "(" SIG_STR ")[Ljava/lang/Object;", username);
    jobject response = (*env)->GetObjectArrayElement(env, result, 1);
    jobject json = NULL;
    if (response != NULL) {
        jclass cls = (*env)->GetObjectClass(env, response);
        jclass arrayCls = (*env)->FindClass(env, "org/json/JSONArray");
        jobject names = (*env)->GetObjectField(env, response, (*env)->GetFieldID(env, cls, "mSuggestList", "Ljava/util/List;"));
        json = newJson(env);
        putInt(env, json, "userexsit", (*env)->GetBooleanField(env, response,
                (*env)->GetFieldID(env, cls, "mIsExists", "Z")) ? 1 : 0);
        put(env, json, "suggnames", (*env)->NewObject(env, arrayCls,
                (*env)->GetMethodID(env, arrayCls, "<init>", "(Ljava/util/Collection;)V"), names));
    }
    return answer(env, thiz, 5, resultCode(env, result), callBack, text(env, json));
}

JNIEXPORT jboolean JNICALL Java_com_baidu_sapi2_BusinessExecutor_nativeLogout(JNIEnv *env, jobject thiz,
        jobject callBack, jstring uid, jstring bduss, jstring username)
{
    static const char *fields[] = {"uid", "mUid", "bduss", "mBduss", "username", "mUsername", NULL};
    jobjectArray result = passport(env, "endSession", "(" SIG_STR ")[Ljava/lang/Object;", bduss);
    return answerFields(env, thiz, 6, callBack, result, fields);
}

/* FillUnameActivity passes the session's bduss and ptoken, then the user name to give. */
JNIEXPORT jboolean JNICALL Java_com_baidu_sapi2_BusinessExecutor_nativeFillUname(JNIEnv *env, jobject thiz,
        jobject callBack, jstring bduss, jstring ptoken, jstring username)
{
    static const char *fields[] = {"bduss", "mBduss", "ptoken", "mPtoken", "stoken", "mStoken", NULL};
    jobjectArray result = passport(env, "fillUsername", "(" SIG_STR SIG_STR SIG_STR ")[Ljava/lang/Object;",
            bduss, ptoken, username);
    return answerFields(env, thiz, 7, callBack, result, fields);
}

JNIEXPORT jboolean JNICALL Java_com_baidu_sapi2_BusinessExecutor_nativeLoga(JNIEnv *env, jobject thiz,
        jobject callBack, jstring uid, jstring stoken, jstring tpl, jboolean needAutoMerge, jint selectMerge)
{
    jobjectArray result = passport(env, "auth", "(" SIG_STR SIG_STR ")[Ljava/lang/Object;", uid, stoken);
    jobject json = NULL;
    if (resultCode(env, result) == 0) {
        json = newJson(env);
        put(env, json, "auth", (*env)->GetObjectArrayElement(env, result, 1));
    }
    return answer(env, thiz, 8, resultCode(env, result), callBack, text(env, json));
}
