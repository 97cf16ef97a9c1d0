package com.baidu.netdisk.account;

import android.net.Uri;

/**
 * Contract of {@link AccountProvider}: its authority, the uri of the accounts (table info of
 * {@link AccountDbHelper}) and the projection AccountUtils reads by position.
 */
final class AccountContract {

    /** Authority of the account provider; also the one applyBatch is called with. */
    static final String authority = "com.baidu.netdisk_ss.account";

    /** content://authority/accounts, the collection of all accounts. */
    static final Uri contentUri = Uri.parse("content://" + authority + "/accounts");

    /** Table of the accounts in account.db. */
    static final String TABLE = "info";

    private AccountContract() {
    }

    /**
     * The projection of an account as AccountUtils reads it, by position: 0 _id, 1 uid, 2 name,
     * 3 phone, 4 email, 5 bduss, 6 auth, 7 ptoken, 8 stoken, 9 weakpass, 10 os_is_binded,
     * 11 os_type, 12 os_sex, 13 os_headurl, 14 os_username, 15 account_type, 16 is_first_login,
     * 17 lock_password, 18 is_current_login, 19 is_lock_password_enabled.
     */
    interface Query {
        String[] projection = {
                "_id",
                "account_uid",
                "account_name",
                "account_phone",
                "account_email",
                "account_bduss",
                "account_auth",
                "account_ptoken",
                "account_stoken",
                "account_weakpass",
                "account_os_is_binded",
                "account_os_type",
                "account_os_sex",
                "account_os_headurl",
                "account_os_username",
                "account_type",
                "is_first_login",
                "lock_password",
                "is_current_login",
                "is_lock_password_enabled"
        };
    }
}
