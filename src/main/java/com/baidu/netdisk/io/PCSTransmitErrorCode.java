package com.baidu.netdisk.io;

/**
 * Error numbers ("error_code" in the JSON body of a failed answer) of the PCS file transfer
 * service, as read by the upload and download transmitters.
 */
public interface PCSTransmitErrorCode {

    /** The user's login is no longer valid (31041 to 31045 are all account errors). */
    int PCS_ERROR_USER_NOT_LOGIN = 31041;

    int PCS_ERROR_USER_NOT_EXIST = 31042;

    int PCS_ERROR_TOKEN_INVALID = 31044;

    int PCS_ERROR_USER_NOT_AUTHORIZED = 31045;

    /** The file to create already exists. */
    int PCS_ERROR_FILE_ALREADY_EXISTS = 31061;

    /** The file name is not allowed. */
    int PCS_ERROR_FILE_NAME_INVALID = 31062;

    /** The parent directory does not exist. */
    int PCS_ERROR_PARENT_DIR_NOT_EXIST = 31063;

    /** A parameter is wrong, or a download link has expired ("expire time" in the message). */
    int PCS_ERROR_PARAM_WRONG = 31064;

    /** The file does not exist on the server. */
    int PCS_ERROR_FILE_NOT_EXIST = 31066;

    /** The space quota is used up. */
    int PCS_ERROR_QUOTA_EXCEEDED = 31112;

    /** The requested file was not found. */
    int PCS_ERROR_FILE_NOT_FOUND = 31202;

    /** The content md5 does not match ("digest not match" in the message). */
    int PCS_ERROR_DIGEST_NOT_MATCH = 31327;

    /** First and last number of the range of service-side errors. */
    int PCS_ERROR_FIRST = 31001;

    int PCS_ERROR_LAST = 31299;
}
