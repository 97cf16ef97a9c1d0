/*
 * Confirm callback that replaces the hosting fragment with an InstallVideoPluginFragmentView built
 * from the stored list and play flag. Cancelling leaves the screen unchanged.
 */
package com.baidu.netdisk.ui.view;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.baidu.netdisk.ui.manager.DialogCtrListener;

import java.util.ArrayList;

class InstallPluginListener implements DialogCtrListener {
    final ArrayList list;
    final boolean playFlag;
    final CopyByUserFragmentView view;

    InstallPluginListener(CopyByUserFragmentView view, ArrayList list, boolean playFlag) {
        this.view = view;
        this.list = list;
        this.playFlag = playFlag;
    }

    @Override // com.baidu.netdisk.ui.manager.DialogCtrListener
    public void onConfirm() {
        // The list and the play flag pass through to the factory unchanged, together with the
        // constant first argument.
        InstallVideoPluginFragmentView pluginFragmentView = InstallVideoPluginFragmentView.newInstance(1, this.list, this.playFlag);
        FragmentManager fm = this.view.getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // Replacing into the container whose id matches this fragment view's id puts the new
        // fragment in its place. As with any fragment transaction, the swap happens when the
        // fragment manager runs it after commit.
        fragmentTransaction.replace(this.view.getId(), pluginFragmentView);
        fragmentTransaction.commit();
    }

    @Override // com.baidu.netdisk.ui.manager.DialogCtrListener
    public void onCancel() {
    }
}
