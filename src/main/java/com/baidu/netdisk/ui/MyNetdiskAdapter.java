/*
 * Shows file-system rows from a cursor either as image grid cells or as list rows, and picks one
 * layout for every row by checking whether the ViewModeSwitcher's scroll position equals the image
 * filter's ordinal. newView builds a view for that type, while bindView dispatches on the view's
 * actual class, so a view created under the other mode is still bound by the matching method. Both
 * bind methods read the name, server path, directory flag and state columns, mark rows in deleting
 * state and load thumbnails through NetDiskUtils. Choice mode and checked state come from the
 * shared switcher, and the adapter starts with no cursor until one is supplied later.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netdisk.pickfile.FileBrowser;
import com.baidu.netdisk.provider.FileSystemContract.Query;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.ui.widget.CheckableItemLayout;
import com.baidu.netdisk.ui.widget.GridCheckableLayout;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.PathUtils;
import com.baidu.netdisk.util.imageloader.ThumbnailSizeType;
import com.baidu.netdisk_ss.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件系统页面GridView的adapter
 */
public class MyNetdiskAdapter extends CursorAdapter{
    
    private static final String TAG="GridViewAdapter";
    
    /**
     * One formatter is shared by all instances, and its pattern has two spaces between the date
     * and the time; SimpleDateFormat is not thread-safe, so it must only be used from one thread.
     */
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");

    /** Type:图片Item */
    private static final int TYPE_GRIDVIEW_IMAGE = 0;
    
    /** Type:ListView Item */
    private static final int TYPE_LISTVIEW = 2;
    
    private final LayoutInflater mInflater;

    /**
     * Supplies the current filter position, choice mode, checked positions and view mode, so every
     * decision about how to bind comes from here.
     */
    private final ViewModeSwitcher mViewModeSwitcher;
    private final FileSystemProviderHelper mFileSystemProviderHelper;

    public MyNetdiskAdapter(ViewModeSwitcher viewModeSwitcher, Context context, 
            final FileSystemProviderHelper fileSystemProviderHelper) {
        // No initial cursor, and autoRequery is false, so the adapter shows nothing until a cursor
        // is set later.
        super(context, null, false);
        mViewModeSwitcher = viewModeSwitcher;
        mFileSystemProviderHelper = fileSystemProviderHelper;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public int getViewTypeCount() {
        // Type values must be smaller than the count, so the count is 3 to cover TYPE_LISTVIEW =
        // 2, even though type 1 is never returned.
        return 3;
    }
    
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getItemViewType(int cursorPosition) {
        // The type depends only on switcher state and not on the row, so all rows share one type
        // at a time and that type changes when the filter changes.
        return mViewModeSwitcher.getScrollPosition() 
                == FileBrowser.FilterType.EImage.ordinal() ? TYPE_GRIDVIEW_IMAGE : TYPE_LISTVIEW;
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // For example, in image mode the type is 0, but a CheckableItemLayout created while the
        // list mode was on is still sent to bindListView instead of being cast to a grid cell.
        if (TYPE_LISTVIEW == getItemViewType(cursor.getPosition())) {
            if (view instanceof CheckableItemLayout) {
                bindListView(view, cursor);
            } else {
                bindGridView(view, cursor);
            }
        } else {
            if (view instanceof GridCheckableLayout) {
                bindGridView(view, cursor);
            } else {
                bindListView(view, cursor);
            }
        }
    }
    
    private void bindGridView(View view, Cursor cursor) {
        GridCheckableLayout gridCheckableLayout = (GridCheckableLayout)view;
        ImageView thumb = gridCheckableLayout.mThumbnail;
        ImageView deletingView = gridCheckableLayout.mDeletingView;
        // In multiple-choice mode the checked state comes from the switcher by cursor position;
        // otherwise the cell's choice mode is reset to none.
        if (mViewModeSwitcher.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
            gridCheckableLayout.setChecked(mViewModeSwitcher.hasCheckedId(cursor.getPosition()));
        } else {
            gridCheckableLayout.setChoiceMode(ListView.CHOICE_MODE_NONE);
        }
        final String name = cursor.getString(Query.FILE_NAME);
        final String path = PathUtils.resolvePath(cursor.getString(Query.SERVER_PATH), name);
        PathUtils.isDirectory(cursor.getInt(Query.ISDIR));
        final int state = cursor.getInt(Query.STATE);
        if (mFileSystemProviderHelper.isDeleting(state)) {
            // The overlay background is dimmed to alpha 50 out of 255 while the file is being
            // deleted.
            deletingView.getBackground().setAlpha(50);
            deletingView.setVisibility(View.VISIBLE);
            NetdiskLog.d(TAG, "item.isDeleting");
        } else {
            deletingView.setVisibility(View.GONE);
        }
        mViewModeSwitcher.getViewMode();
        // The thumbnail is loaded at grid size, with the large image icon as the fallback.
        NetDiskUtils.loadThumbnail(name, path, ThumbnailSizeType.GRID_THUMBNAIL_SIZE, 
                thumb, R.drawable.icon_list_large_image_no_shadow);
    }
    
    private void bindListView(View view, Cursor cursor) {
        int choiceMode = mViewModeSwitcher.getChoiceMode();
        ((CheckableItemLayout)view).setChoiceMode(choiceMode);
        CheckableItemLayout layout = (CheckableItemLayout) view.findViewById(R.id.checkable_layout);
        TextView fileName = (TextView)view.findViewById(R.id.text1);
        TextView fileSize = (TextView)view.findViewById(R.id.filesize);
        TextView serverMtime = (TextView)view.findViewById(R.id.server_mtime);

        ImageView fileType = (ImageView)view.findViewById(R.id.image1);
        ImageButton btn_more_options = (ImageButton)view.findViewById(android.R.id.button1);
        
        // The per-row options button is hidden while items are being multi-selected.
        if(ListView.CHOICE_MODE_MULTIPLE == choiceMode) {
            btn_more_options.setVisibility(View.GONE);
        } else {
            btn_more_options.setVisibility(View.VISIBLE);
        }
        
        // The button carries the row's cursor position, so code reading the tag can map a click
        // back to the row.
        btn_more_options.setTag(cursor.getPosition());
        final int state = cursor.getInt(Query.STATE);
        final boolean isDir = PathUtils.isDirectory(cursor.getInt(Query.ISDIR));
        if (mFileSystemProviderHelper.isDeleting(state)) {
            layout.setBackgroundResource(R.color.is_list_deleting_bg);
            // A deleting row shows no size and shows the deleting label in place of the
            // modification time.
            fileSize.setText("");
            serverMtime.setText(R.string.is_deleting);
        } else {
            layout.setBackgroundResource(R.drawable.list_item_gray_background);
            // Directories get an empty size string; files are formatted by getFormatString.
            fileSize.setText(isDir ? ""  : getFormatString(cursor.getLong(Query.FILE_SIZE)));
            long serverMtimeSeconds = cursor.getLong(Query.SERVER_MTIME);
            // The column holds seconds and Date needs milliseconds; the product is computed as a
            // long, so 1500000000 becomes 1500000000000 without overflow.
            serverMtime.setText(sDateFormat.format(new Date(serverMtimeSeconds*1000)));
        }
        
        final String name = cursor.getString(Query.FILE_NAME);
        final String path = PathUtils.resolvePath(cursor.getString(Query.SERVER_PATH), name);
        fileName.setText(getName(path, name));
        layout.setContentDescription(getName(path, name));
        // The fallback icon depends on the name, the directory flag, the path and the current view
        // mode.
        int defaultRes = PathUtils.getDefaultIconRes(name, isDir, path, mViewModeSwitcher.getViewMode());
        NetDiskUtils.loadThumbnail(name, path, ThumbnailSizeType.LIST_THUMBNAIL_SIZE, fileType, defaultRes);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View itemView;
        // The default branch cannot be reached while getItemViewType returns only 0 or 2.
        switch (getItemViewType(cursor.getPosition())) {
        case TYPE_LISTVIEW:
            // Inflating with attachToRoot false lets the list view attach the row itself.
            itemView =  mInflater.inflate(R.layout.filelist_item, parent, false);
            break;
        case TYPE_GRIDVIEW_IMAGE:
            itemView = new GridCheckableLayout(mContext);
            break;
        default:
            throw new IllegalArgumentException("不支持的视图类型");
        }
        return itemView;
    }
    
    private String getFormatString(long size) {
        String formatString;
        // Sizes strictly above 1 MiB print in M, everything else in K: 1572864 gives "1.50M",
        // 1048576 gives "1024.00K" and 512 gives "0.50K"; String.format uses the default locale's
        // decimal separator.
        if (size > (1024 * 1024)) {
            formatString = String.format("%.2fM", size / (1024.0f * 1024));
        } else {
            formatString = String.format("%.2fK", size / 1024.0f);
        }
        
        return formatString;
    }

    /**
     * 获取文件名
     */
    private String getName(String path, String fileName) {
        // Callers pass a path that was already resolved from the server path and fileName, and it
        // is resolved against fileName once more here before being localized.
        String name = PathUtils.resolvePath(path, fileName);
        
        String localName = PathUtils.getLocalizedName(name, fileName);
        return NetDiskUtils.localizeFolderName(mContext, name, localName);
    }
}
