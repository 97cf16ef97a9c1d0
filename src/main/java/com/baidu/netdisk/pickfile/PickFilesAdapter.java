package com.baidu.netdisk.pickfile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the file picker in file mode: folders (a tap opens them) and files (a tap checks them).
 * Only files can be picked.
 */
public class PickFilesAdapter extends AbstractFileListAdapter {

    /**
     * An empty adapter, shown until the first folder is listed.
     */
    public PickFilesAdapter(ListView listView) {
        super(null, listView);
    }

    public PickFilesAdapter(List<FileItem> files, ListView listView) {
        super(files, listView);
    }

    @Override
    protected boolean isPickable(FileItem item) {
        return item.getType() != FileItem.FileType.EDirectory;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckableDirectoryItemView view;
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
        // The check mark is only shown on files; folders are opened, not picked.
        final ImageView indicator = view.getIndicator();
        if (indicator != null) {
            indicator.setVisibility(isPickable(item) ? View.VISIBLE : View.GONE);
        }
        final ImageView cover = view.getCoverClickArea();
        if (cover != null) {
            cover.setVisibility(View.GONE);
        }
        view.setContentDescription(item.getName());
        bindCheckedState(view, position);
        return view;
    }
}
