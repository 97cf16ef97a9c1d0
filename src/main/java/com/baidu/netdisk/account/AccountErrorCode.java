package com.baidu.netdisk.account;

/**
 * Error codes of the account and session layer, as the server returns them in errno/error_code
 * or as the network layer sets them on a response. Classes that handle these codes implement this
 * interface to use the names.
 */
public interface AccountErrorCode {

    /** The request went through without an error field being read yet. */
    int ERROR_NONE = 1000;

    /** The BDUSS (or access token) is invalid or expired: the user must sign in again. */
    int ERROR_BDUSS_INVALID = -6;

    /** The account is blocked from this service. */
    int ERROR_ACCOUNT_FORBIDDEN = -10;

    /** The account is not a test user of this build. */
    int ERROR_NOT_TEST_USER = -25;

    /** The request could not be sent or answered (no token, network failure). */
    int ERROR_REQUEST_FAILED = 10000;

    /** The answer could not be parsed. */
    int ERROR_RESPONSE_PARSE = 10001;
}
