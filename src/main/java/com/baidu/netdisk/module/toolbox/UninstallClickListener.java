/*
 * Handles the uninstall button in local app rows. It reads the package name from the clicked
 * button's tag, set by LocalAppListAdapter.bindView, shows a confirm dialog on the list activity
 * with remove and cancel buttons, and attaches an UninstallDialogListener that carries the
 * package.
 */
package com.baidu.netdisk.module.toolbox;

import android.view.View;

import com.baidu.netdisk.ui.manager.DialogBuilder;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk_ss.R;

class UninstallClickListener implements View.OnClickListener {
    final LocalAppListAdapter adapter;

    UninstallClickListener(LocalAppListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        String packageName = (String)v.getTag();
        NetdiskLog.debug("StrengthenAppList", "卸载 = " + packageName);
        DialogBuilder builder = new DialogBuilder();
        builder.showDialogFromResources(this.adapter.list,
                R.string.strengthen_list_dialog_uninstall_title
                , R.string.strengthen_list_dialog_uninstall_info, R.string.remove,
                R.string.cancel);
        builder.setListener(new UninstallDialogListener(this, packageName));
    }
}
