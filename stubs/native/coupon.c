/* Stand-in for the coupon SDK's native library coupon (Baidu's device registration service),
 * which can't be had here: the native of com.baidu.coupon.Coupon that the project calls. It
 * registers the account of a live passport session, as the passport stand-in
 * com.baidu.sapi2.LocalPassport knows it, once per account and process, and answers as JSON. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

/* Accounts registered so far, as "|uid|uid|...|". */
static char registered[8192] = "|";

/* RegisterRunnable passes the session's bduss, then the app id and the serial number. */
JNIEXPORT jstring JNICALL Java_com_baidu_coupon_Coupon_enhanceRegisterForBduss(JNIEnv *env, jobject thiz,
        jobject context, jstring bduss, jstring appId, jstring sn)
{
    jclass cls = (*env)->FindClass(env, "com/baidu/sapi2/LocalPassport");
    jobject passport = (*env)->CallStaticObjectMethod(env, cls,
            (*env)->GetStaticMethodID(env, cls, "getInstance", "()Lcom/baidu/sapi2/LocalPassport;"));
    jstring owner = (*env)->CallObjectMethod(env, passport,
            (*env)->GetMethodID(env, cls, "bdussOwner", "(Ljava/lang/String;)Ljava/lang/String;"), bduss);
    char answer[256];
    if (owner == NULL) {
        snprintf(answer, sizeof answer, "{\"error_code\":1,\"error_msg\":\"bduss is not a live session\"}");
    } else {
        const char *uid = (*env)->GetStringUTFChars(env, owner, NULL);
        char key[128];
        snprintf(key, sizeof key, "|%s|", uid);
        int before = strstr(registered, key) != NULL;
        if (!before && strlen(registered) + strlen(key) < sizeof registered) {
            strcat(registered, key + 1);
        }
        snprintf(answer, sizeof answer, "{\"realsucceed\":%d,\"uid\":\"%s\"}", before ? 0 : 1, uid);
        (*env)->ReleaseStringUTFChars(env, owner, uid);
    }
    return (*env)->NewStringUTF(env, answer);
}
