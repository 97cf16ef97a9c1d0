/*
 * Feeds a GridViewEx with folders. Each PathInfo becomes a BucketExploreItemView showing up to
 * four thumbnails, the folder path, a file count and a check state taken from the grid. The list
 * is shared by reference: appendListData and clear change it in place and refresh the grid, while
 * setListData only swaps the reference. Thumbnail loading stays off until enableLoadThumbnail is
 * called, so cells can be filled with text while data is still arriving. lastPosition remembers
 * the last fill, so a repeated request for position 0 can return the cell without refilling it.
 */
package com.baidu.netdisk.pickfile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.baidu.netdisk.ui.widget.BucketExploreItemView;
import com.baidu.netdisk.ui.widget.GridViewEx;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.imageloader.ImageLoaderManager;
import com.baidu.netdisk.util.imageloader.ThumbnailSizeType;
import com.baidu.netdisk_ss.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示文件夹列表的GridView列表适配器
 */
public class BucketAdapter extends BaseAdapter {
    private static final String TAG = "BucketAdapter";
    /**
     * Counts above this value are shown as the max_photo_num string instead of the number; 999
     * prints as "999", 1000 does not.
     */
    private static final int MAX_DISPLAY_NUM = 999;
    private Context context;
    private GridViewEx mGridView;
    private List<PathInfo> bucketItems = new ArrayList<PathInfo>();
    private LayoutInflater inflater = null;
    private boolean enableLoadThumbnail = false;
    /**
     * Holds 0 until a later cell is filled; it is set to -1 when a cell above the first visible
     * one is filled.
     */
    private int lastPosition = 0;
    public BucketAdapter(Context context, GridViewEx gridView) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.mGridView = gridView;
    }

    /**
     * 设置 data 的值
     * 
     * @param list
     */
    public void setListData(List<PathInfo> list) {
        // Only the reference is replaced and the grid is not notified, so the caller must call
        // notifyDataSetChanged. Later appends and clears change the caller's list.
        this.bucketItems = list;
    }

    /**
     * 增加 data 的值
     * 
     * @param list
     */
    public void appendListData(List<PathInfo> list) {
        // Adds to whatever list is current, which may be the one passed to setListData, and then
        // redraws.
        this.bucketItems.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * 获取 data 的值
     */
    public List<PathInfo> getList() {
        return bucketItems;
    }
    
    public void enableLoadThumbnail(){
        this.enableLoadThumbnail = true;
    }
    
    public void disableLoadThumbnail(){
        this.enableLoadThumbnail = false;
    }

    public void clear() {
        this.bucketItems.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.bucketItems.size();
    }

    @Override
    public PathInfo getItem(int position) {
        return this.bucketItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions past the end return the recycled view as it is, which may be null.
        if (position >= this.getCount()) {
            return convertView;
        }

        PathInfo item = getItem(position);
        if (item == null) {
            NetdiskLog.debug(TAG, "getItemView-----");
            return null;
        }

        View view = convertView;
        if (convertView == null) {
            // The choice mode is copied only when a cell is created; a recycled cell keeps the
            // mode it was built with.
            view = new BucketExploreItemView(context);
            ((BucketExploreItemView) view).setChoiceMode(mGridView.getChoiceMode());
        }

        // GridView重复调用第0项的getView时跳过本次填充，避免重复加载缩略图
        if (position == 0 && parent.getChildCount() != position && this.lastPosition == 0) {
            NetdiskLog.info(TAG, "parent.getChildCount() = " + parent.getChildCount() + " first position = " + mGridView.getFirstVisiblePosition());
            return view;
        } else {
            // A position above the first visible one sets -1, so that lastPosition stops matching
            // the skip test above.
            if (mGridView.getFirstVisiblePosition() > position) {
                this.lastPosition = -1;
            } else {
                this.lastPosition = position;
            }
        }

        List<String> paths = item.getPathSegments();
        // A null segment list is treated as empty, so every thumbnail slot gets a null path.
        int pathSize = (null == paths) ? 0 : paths.size();

        NetdiskLog.info(TAG, "getView getViews position = " + position);
        
        ((BucketExploreItemView) view).setChecked(mGridView.hasCheckId(position));
        
        // The four slots take the first four path segments in order: left-top, right-top,
        // left-bottom, right-bottom. A slot with no segment is passed null.
        if(enableLoadThumbnail){
          //加载缩略图
            loadImageView(pathSize > 0 ? paths.get(0) : null, ((BucketExploreItemView) view).getThumbnailLeftTop(), position);
            loadImageView(pathSize > 1 ? paths.get(1) : null, ((BucketExploreItemView) view).getThumbnailRighTop(), position);
            loadImageView(pathSize > 2 ? paths.get(2) : null, ((BucketExploreItemView) view).getThumbnailLeftBottom(), position);
            loadImageView(pathSize > 3 ? paths.get(3) : null, ((BucketExploreItemView) view).getThumbnailRighBottom(), position);
        }

        // 文件夹名
        ((BucketExploreItemView) view).getTitle().setText(item.getPath());

        // 文件夹下文件数目
        final int num = item.getType();
        if (num <= MAX_DISPLAY_NUM) {
            ((BucketExploreItemView) view).getNum().setText(num + "");
        } else {
            ((BucketExploreItemView) view).getNum().setText(R.string.max_photo_num);
        }

        if (context != null) {
            boolean selected = mGridView.hasCheckId(position);
            // The spoken description is the folder path followed by its check state, so
            // accessibility reflects the grid's checked positions.
            String checkState = selected ? context.getResources().getString(R.string.accessibility_selected) : context.getResources().getString(R.string.accessibility_not_selected);
            BucketExploreItemView itemView = (BucketExploreItemView) view;

            itemView.setContentDescription(item.getPath() + checkState);
        }

        return view;
    }

    private void loadImageView(String path, final ImageView imageView, int position) {
        NetdiskLog.info(TAG, "getView position = " + position + " path = " + path);
        // Each request goes to the shared ImageLoaderManager at list-thumbnail size. The position
        // is used only for logging.
        ImageLoaderManager.getInstance().displayImage(path, true, ThumbnailSizeType.LIST_THUMBNAIL_SIZE, imageView, null);
    }

}
