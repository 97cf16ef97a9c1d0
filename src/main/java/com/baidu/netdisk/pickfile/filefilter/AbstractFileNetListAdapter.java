package com.baidu.netdisk.pickfile.filefilter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netdisk.pickfile.CheckableDirectoryItemView;
import com.baidu.netdisk.provider.FileSystemContract;
import com.baidu.netdisk_ss.R;

/**
 * Rows of a cloud folder list (choosing where to upload, move or copy to): one row per entry of
 * the cached file list, read with {@link Query#PROJECTION}. A tap on a row is handled by the
 * list's own item listener.
 */
public class AbstractFileNetListAdapter extends CursorAdapter {

    /**
     * The columns the rows are read with, by position: 2 is the parent folder and 3 the name, so
     * parent + name is the entry's path.
     */
    public interface Query {
        String[] PROJECTION = {
                FileSystemContract.Files._ID,
                FileSystemContract.Files.ISDIR,
                FileSystemContract.Files.PARENT_PATH,
                FileSystemContract.Files.FILE_NAME,
                FileSystemContract.Files.SERVER_PATH
        };

        int _ID = 0;
        int ISDIR = 1;
        int PARENT_PATH = 2;
        int FILE_NAME = 3;
        int SERVER_PATH = 4;
    }

    public AbstractFileNetListAdapter(Context context) {
        super(context, null, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return new CheckableDirectoryItemView(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final CheckableDirectoryItemView itemView = (CheckableDirectoryItemView) view;
        final boolean isDir = cursor.getInt(Query.ISDIR) == 1;
        final String name = cursor.getString(Query.FILE_NAME);
        final ImageView icon = itemView.getIcon();
        if (icon != null) {
            icon.setImageResource(isDir ? R.drawable.icon_list_folder : 0);
        }
        final TextView nameView = itemView.getTextViewFileName();
        if (nameView != null) {
            nameView.setText(name);
        }
        final ImageView indicator = itemView.getIndicator();
        if (indicator != null) {
            indicator.setVisibility(View.GONE);
        }
        final ImageView cover = itemView.getCoverClickArea();
        if (cover != null) {
            cover.setVisibility(View.GONE);
        }
        itemView.setContentDescription(name);
    }
}
