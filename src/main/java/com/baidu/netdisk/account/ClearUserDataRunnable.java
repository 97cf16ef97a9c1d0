/*
 * Clears the stored sid for one account in two content providers, first the resources provider and
 * then the file system provider. Each helper is built for the account name, and the context is
 * passed to each clearSid call.
 */
package com.baidu.netdisk.account;

import android.content.Context;

import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.provider.resources.ResourcesProviderHelper;

class ClearUserDataRunnable implements Runnable {
    final AccountUtils accountUtils;
    final String accountName;
    final Context context;

    ClearUserDataRunnable(AccountUtils accountUtils, String accountName, Context context) {
        this.accountUtils = accountUtils;
        this.accountName = accountName;
        this.context = context;
    }

    @Override
    public void run() {
        // Each helper is scoped to the account name given to the constructor, so only that
        // account's sid is cleared.
        ResourcesProviderHelper resourcesProviderHelper = new ResourcesProviderHelper(accountName);
        resourcesProviderHelper.clearSid(context);

        FileSystemProviderHelper fileSystemProviderHelper = new FileSystemProviderHelper(accountName);
        fileSystemProviderHelper.clearSid(context);
    }
}
