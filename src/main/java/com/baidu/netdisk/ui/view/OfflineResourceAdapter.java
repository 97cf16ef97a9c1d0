/*
 * Cursor adapter for the offline task list. newView inflates a row and stores an
 * OfflineResourceViewHolder as its tag, and bindView fills that holder from the current cursor
 * row. bindView chooses the icon, a status badge and a progress or status text, and wires the
 * delete button. The delete button's tag carries the row's task id. DeleteClickListener reads that
 * id, and bindView compares it on the next bind of a recycled row to keep the progress text
 * steady.
 */
package com.baidu.netdisk.ui.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netdisk.model.resources.OfflineResourceEnum;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.PathUtils;
import com.baidu.netdisk_ss.R;

class OfflineResourceAdapter extends CursorAdapter {
    final OfflineResourcesActivity activity;
    private final LayoutInflater inflater;

    OfflineResourceAdapter(OfflineResourcesActivity offlineResourcesActivity, Context context) {
        // Starts with no cursor and with auto-requery off, so a cursor must be supplied later
        // before any rows appear.
        super(context, null, false);
        this.activity = offlineResourcesActivity;
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    @Override // android.support.v4.widget.CursorAdapter
    public void bindView(View view, Context context, Cursor cursor) {
        // newView always sets the holder as the tag, so every recycled row already has one.
        OfflineResourceViewHolder viewHolder = (OfflineResourceViewHolder) view.getTag();
        String name = cursor.getString(cursor.getColumnIndex("task_name"));
        viewHolder.titleView.setText(name);
        // The icon is chosen from the file name, and image names then override it with the
        // image-file icon.
        int resId = PathUtils.getFileIconRes(name, false, null, 0);
        if (NetDiskUtils.isImageFile(name)) {
            resId = R.drawable.icon_list_imagefile;
        }
        viewHolder.iconView.setBackgroundResource(resId);
        int status = cursor.getInt(cursor.getColumnIndex("status"));
        // Finished tasks get the downloaded badge and no delete button. Every other status gets
        // the downloading badge and a visible delete button.
        if (OfflineResourceEnum.DOWNLOAD_COMPLETE.getValue() == status) {
            viewHolder.iconTagView.setBackgroundResource(R.drawable.offline_downloaded);
            viewHolder.deleteButton.setVisibility(View.GONE);
        } else {
            viewHolder.iconTagView.setBackgroundResource(R.drawable.offline_downloading);
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
        }
        if (OfflineResourceEnum.DOWNLOADING.getValue() == status) {
            long fileSize = cursor.getLong(cursor.getColumnIndex("file_size"));
            // A zero file size would divide by zero, so a percentage is computed only when the
            // size is known.
            if (fileSize != 0) {
                long finishSize = cursor.getLong(cursor.getColumnIndex("finish_size"));
                // Integer division truncates: 250 of 1000 bytes gives 25, and 999 of 1000 gives
                // 99, never rounding up to 100 early.
                long percent = (100 * finishSize) / fileSize;
                String percentText = context.getResources().getString(R.string.offline_download_percent, percent);
                viewHolder.descView.setText(percentText);
                // The text is also cached in the desc view's tag so that a later bind with no
                // known size can show it again.
                viewHolder.descView.setTag(percentText);
            } else {
                // no size known yet: keep the last shown progress text of this same task
                String progressText = null;
                // The delete button's tag still holds the task id from this view's previous bind.
                // Equality means the recycled row shows the same task and its cached text is still
                // valid; otherwise the cache is cleared.
                if (TextUtils.equals(cursor.getString(cursor.getColumnIndex("task_id")), (String) viewHolder.deleteButton.getTag())) {
                    progressText = (String) viewHolder.descView.getTag();
                } else {
                    viewHolder.descView.setTag(null);
                }
                // With no cached text, or when the row now shows a different task, the refreshing
                // text is shown instead.
                if (TextUtils.isEmpty(progressText)) {
                    progressText = context.getResources().getString(R.string.refreshing);
                }
                viewHolder.descView.setText(progressText);
            }
        } else {
            viewHolder.descView.setText(getStatusTextRes(status));
        }
        String taskId = cursor.getString(cursor.getColumnIndex("task_id"));
        // The tag is set only after the comparison above, so that check sees the previous task id.
        viewHolder.deleteButton.setTag(taskId);
        // A new listener is created on every bind so that it carries this row's current status.
        viewHolder.deleteButton.setOnClickListener(new DeleteClickListener(this, status));
    }

    /**
     * Maps a status to a string resource. Complete and task-exists give the saved text, and
     * downloading gives the saving text. System error, timeout and download failure give the
     * transfer error, and a missing resource gives not found. No remote space gives its own text,
     * and any other value falls back to the transfer error.
     */
    private int getStatusTextRes(int status) {
        int statusRes = R.string.resource_saved;
        if (OfflineResourceEnum.DOWNLOAD_COMPLETE.getValue() != status) {
            if (OfflineResourceEnum.DOWNLOADING.getValue() == status) {
                statusRes = R.string.resource_saving;
            } else if (OfflineResourceEnum.SYSTEM_ERROR.getValue() == status || OfflineResourceEnum.DOWNLOAD_TIMEOUT.getValue() == status || OfflineResourceEnum.DOWNLOAD_FAILED.getValue() == status) {
                statusRes = R.string.transfer_error;
            } else if (OfflineResourceEnum.RESOURCE_NO_EXISTS.getValue() == status) {
                statusRes = R.string.resource_not_found;
            } else if (OfflineResourceEnum.TASK_EXISTS.getValue() != status) {
                // an already existing task keeps the saved text
                statusRes = OfflineResourceEnum.NO_REMOTE_SPACE.getValue() == status ? R.string.baidu_yun_no_storage : R.string.transfer_error;
            }
        }
        return statusRes;
    }

    @Override // android.support.v4.widget.CursorAdapter
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with attachToRoot set to false, because the list view adds the row itself.
        View view = this.inflater.inflate(R.layout.item_offline_resource, parent, false);
        OfflineResourceViewHolder viewHolder = new OfflineResourceViewHolder(this);
        viewHolder.iconView = (ImageView) view.findViewById(R.id.icon);
        viewHolder.iconTagView = (ImageView) view.findViewById(R.id.icon_tag);
        viewHolder.deleteButton = (ImageView) view.findViewById(R.id.del_btn);
        viewHolder.titleView = (TextView) view.findViewById(R.id.title);
        viewHolder.descView = (TextView) view.findViewById(R.id.desc);
        // bindView depends on this tag to find the holder.
        view.setTag(viewHolder);
        return view;
    }
}
