/*
 * Starts multi-select edit mode when an upload row is long-pressed. The pressed row is checked in
 * the upload adapter and the adapter enters check mode. The shared title bar then switches to
 * EDIT_MODE and the edit tool box is shown.
 */
package com.baidu.netdisk.ui;

import android.view.View;
import android.widget.AdapterView;

import com.baidu.netdisk.ui.manager.TransferListAcitivityTitleManager;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk_ss.R;

class UploadItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final TransferListActivity activity;

    UploadItemLongClickListener(TransferListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view,
            final int position, long id) {
	NetdiskLog.verbose("TransferListActivity",
                "longclick");
        // Already in check mode, the long press is left unconsumed and nothing changes.
        if (activity.mUploadTaskAdapter.getCheckMode()) {
            return false;
        }
		// Group and child positions come from tags on the row view; a view missing either tag is
		// ignored.
		if (view.getTag(R.id.TAG_GROUPPOS) == null
				|| view.getTag(R.id.TAG_CHILDPOS) == null) {
            return false;
        }
        int groupPosition = (Integer) view.getTag(R.id.TAG_GROUPPOS);
        int childPosition = (Integer) view.getTag(R.id.TAG_CHILDPOS);
        activity.mUploadTaskAdapter.insertCheckedItem(groupPosition, childPosition);
        activity.mUploadTaskAdapter.setCheckMode(true);
        activity.mTitleManager.changeMode(TransferListAcitivityTitleManager.EDIT_MODE);
        activity.showEditToolsBox();

        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
