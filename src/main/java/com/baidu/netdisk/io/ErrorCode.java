/*
 * Integer constants naming outcomes of requests. Zero means success. Negative values are named
 * after exceptions, user cancel, file and task conditions and transfer failures. Positive values
 * fall in the 36xxx and 31xxx groups, plus 3129. Every value in the class is distinct, so each
 * number identifies exactly one case.
 */
package com.baidu.netdisk.io;

/**
 * 定义交互时的错误码
 */
public class ErrorCode {

    /**
     * The 36xxx group is not in numeric order (36016 precedes 36013), so check the whole group
     * before reusing a number.
     */
    public static final int ERROR_INTERNAL_SERVER_ERROR = 36000;

    public static final int ERROR_STORAGE_EXCEED_LIMIT = 36009;

    public static final int ERROR_OBJECT_NOT_EXIST = 36010;

    public static final int ERROR_TASK_NOT_FOUND = 36016;

    public static final int ERROR_TOO_MANY_TASK = 36013;

    public static final int ERROR_INVALID_TORRENT = 36018;

    public static final int ERROR_INVALID_URL = 36020;

    /**
     * Non-VIP and VIP users get separate codes for exceeding concurrency (36021/36022) and quota
     * (36023/36024), so all four combinations can be told apart.
     */
    public static final int ERROR_USER_NOT_VIP_AND_EXCEED_CONCURRENCY = 36021;

    public static final int ERROR_USER_IS_VIP_AND_EXCEED_CONCURRENCY = 36022;

    public static final int ERROR_USER_NOT_VIP_AND_EXCEED_QUOTA = 36023;

    public static final int ERROR_USER_IS_VIP_AND_EXCEED_QUOTA = 36024;

    // 成功
    public static final int ERROR_CODE_SUCCESS = 0;

    // ioexception
    public static final int ERROR_CODE_IOEXCEPTION = -1;

    // JSONException
    public static final int ERROR_CODE_JSON_EXCEPTION = -2;

    // UnsupportedEncodingException
    public static final int ERROR_CODE_UNSUPPORTED_ENCODING_EXCEPTION = -3;

    // 超过上限
    public static final int ERROR_CODE_OUT_OF_MAX = -4;

    // HttpsException
    public static final int ERROR_CODE_HTTPS_EXCEPTION = -5;

    // USER CANCEL
    public static final int ERROR_CODE_USER_CANCEL = -6;

    // 未知异常
    public static final int ERROR_CODE_UNKNOWN_EXCEPTION = -100;

    // 文件已经存在
    public static final int ERROR_CODE_FILE_EXIST = -8;

    // 文件不存在
    public static final int ERROR_CODE_FILE_NOT_EXIST = -9;

    // 父层目录不存在
    public static final int ERROR_CODE_PARENT_FILE_NOT_EXIST = -11;

    public static final int ERROR_CODE_PIM_PEMISSION_DENY = 3129;

    // 群组不存在
    public static final int ERROR_CODE_GROUP_INEXIST = 31681;

    // 联系组不存在
    public static final int ERROR_CODE_CONTACT_INEXIST = 31661;

    // 联系人不存在
    public static final int ERROR_CODE_CONTACTMEMBER_INEXIST = 31701;

    /**
     * The negative codes skip -7 and -10 and are not sequential (-29, -36, then -30 to -33), so
     * choose new values by checking the full list rather than counting.
     */
    public static final int ERROR_CODE_CREATE_TASK_QUOTA_MAX = -29;

    // 该解压任务已存在
    public static final int ERROR_CODE_CREATE_TASK_DONE = -36;

    // 被转移的文件已经存在于目标路径
    public static final int ERROR_TRANSFER_FILE_AREADY_EXIST = -30;

    // 文件复制到目标路径时失败
    public static final int ERROR_TRANSFER_FILE_COPY_FAILD = -31;

    // 用户空间不足
    public static final int ERROR_TRANSFER_NO_MORE_STORAGE = -32;

    // 批量操作文件数量大于最大
    public static final int ERROR_TRANSFER_TOO_MUCH_FILE = -33;

}
