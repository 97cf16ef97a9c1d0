package com.baidu.netdisk.io;

/**
 * The errno values of the netdisk API (the "errno" field of an answer, also carried by
 * RemoteException). Classes that handle answers implement this interface to name them.
 * Codes of the sign-in (BDUSS invalid -6, not a test user -25, ...) are in AccountErrorCode.
 */
public interface NetdiskErrorCode {

    /** The request succeeded. */
    int ERRNO_SUCCESS = 0;

    /** The file or directory already exists at the target path. */
    int ERRNO_FILE_EXIST = -8;

    /** The file or directory does not exist. */
    int ERRNO_FILE_NOT_EXIST = -9;

    /** The user's space is used up. */
    int ERRNO_SPACE_FULL = -10;

    /** A file or directory with the same name already exists (create, rename). */
    int ERRNO_SAME_NAME_EXIST = -30;

    /** The file was not found on the storage server. */
    int ERRNO_PCS_FILE_NOT_EXIST = 31066;

    /** First of the storage server's codes for a credential it does not accept (up to 31045). */
    int ERRNO_PCS_TOKEN_INVALID_FIRST = 31041;

    /** Last of the storage server's codes for a credential it does not accept. */
    int ERRNO_PCS_TOKEN_INVALID_LAST = 31045;
}
