/*
 * Binds each folder to a reusable CheckableDirectoryItemView row, taking its icon and name from
 * the FileItem. The check indicator and the cover area are always made visible, and the checked
 * state is applied through bindCheckedState from the base class. Taps on the cover go to the
 * activity through one shared listener, and only directory items count as pickable.
 */
package com.baidu.netdisk.pickfile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the file picker in folder mode (choosing the download folder): a tap on a row checks the
 * folder, a tap on its arrow opens it.
 */
public class PickDirectoryAdapter extends AbstractFileListAdapter {

    private final FilePickActivity mActivity;

    /**
     * One listener instance serves every row's cover; it hands the tapped cover view itself, not a
     * position, to the activity.
     */
    private final View.OnClickListener mOpenListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mActivity.onPickDirectoryRelativeLayoutClicked(v);
        }
    };

    public PickDirectoryAdapter(FilePickActivity activity, List<FileItem> folders,
            ListView listView) {
        super(folders, listView);
        mActivity = activity;
    }

    @Override
    protected boolean isPickable(FileItem item) {
        // Only directory items are pickable; every other type returns false.
        return item.getType() == FileItem.FileType.EDirectory;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckableDirectoryItemView view;
        // A recycled view is reused only when it is already this row type; anything else is
        // replaced by a new row.
        if (convertView instanceof CheckableDirectoryItemView) {
            view = (CheckableDirectoryItemView) convertView;
        } else {
            view = new CheckableDirectoryItemView(parent.getContext());
        }
        final FileItem item = mData.get(position);
        final ImageView icon = view.getIcon();
        if (icon != null) {
            icon.setImageResource(item.getIconResId());
        }
        final TextView name = view.getTextViewFileName();
        if (name != null) {
            name.setText(item.getName());
        }
        final ImageView indicator = view.getIndicator();
        if (indicator != null) {
            indicator.setVisibility(View.VISIBLE);
        }
        final ImageView cover = view.getCoverClickArea();
        if (cover != null) {
            cover.setVisibility(View.VISIBLE);
            // Visibility and listener are set on every bind, so a recycled row always ends up with
            // an open-able cover.
            cover.setOnClickListener(mOpenListener);
        }
        view.setContentDescription(item.getName());
        bindCheckedState(view, position);
        return view;
    }
}
