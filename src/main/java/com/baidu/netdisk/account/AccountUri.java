package com.baidu.netdisk.account;

import android.net.Uri;

/**
 * Uris of {@link AccountProvider}.
 */
final class AccountUri {

    private AccountUri() {
    }

    /**
     * All accounts. A query of it gives only the account signed in now (is_current_login 1);
     * updates and deletes apply to every account.
     */
    static Uri accounts() {
        return AccountContract.contentUri;
    }

    /**
     * The account with this uid. A null or empty uid names no account, so queries of it give no
     * row and updates change nothing.
     */
    static Uri account(String uid) {
        return AccountContract.contentUri.buildUpon()
                .appendPath("uid")
                .appendPath(uid == null ? "" : uid)
                .build();
    }
}
