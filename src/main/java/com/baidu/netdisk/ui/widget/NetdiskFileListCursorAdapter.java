package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netdisk.provider.FileSystemContract;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.PathUtils;
import com.baidu.netdisk_ss.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The rows of the cloud file picker ({@link FileListFragment}): icon, name, and for a file its size
 * and modification time. The cursor has the columns of {@link FileSystemContract.Query}; a row's
 * checked state in the single-choice list shows through its checkable row layout.
 */
public class NetdiskFileListCursorAdapter extends CursorAdapter {

    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");

    private final LayoutInflater mInflater;

    public NetdiskFileListCursorAdapter(Context context) {
        super(context, null, false);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.filelist_item, parent, false);
        // The picker has no per-row menu.
        View more = view.findViewById(android.R.id.button1);
        if (more != null) {
            more.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView fileName = (TextView) view.findViewById(R.id.text1);
        TextView fileSize = (TextView) view.findViewById(R.id.filesize);
        TextView serverMtime = (TextView) view.findViewById(R.id.server_mtime);
        ImageView fileType = (ImageView) view.findViewById(R.id.image1);

        boolean isDir = PathUtils.isDirectory(cursor.getInt(FileSystemContract.Query.ISDIR));
        String name = cursor.getString(FileSystemContract.Query.FILE_NAME);
        String path = PathUtils.buildFullPath(cursor.getString(FileSystemContract.Query.SERVER_PATH), name);
        String displayName = PathUtils.getFileName(path, name);

        if (fileName != null) {
            fileName.setText(displayName);
        }
        view.setContentDescription(displayName);
        if (fileSize != null) {
            fileSize.setText(isDir ? "" : NetDiskUtils.formatFileSize(cursor.getLong(FileSystemContract.Query.FILE_SIZE)));
        }
        if (serverMtime != null) {
            // The server time is in seconds.
            long seconds = cursor.getLong(FileSystemContract.Query.SERVER_MTIME);
            serverMtime.setText(mDateFormat.format(new Date(seconds * 1000L)));
        }
        if (fileType != null) {
            fileType.setImageResource(PathUtils.getIconResId(displayName, isDir, path, 0));
        }
    }
}
