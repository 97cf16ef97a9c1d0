/*
 * Feeds an expandable list of upload or download transfer tasks, grouped into failed, in-progress
 * and done sections. A TaskDataLoader is started in the constructor and again on every refreshAll.
 * It calls back into initData, which snapshots TaskManager's task list and sorts it by state into
 * a TaskListData. onLoadComplete then swaps that snapshot into the adapter's fields and redraws,
 * and the group and child views read only those fields. In check mode, selected task ids are kept
 * in checkedList and count changes go to a listener; row button clicks are debounced and forwarded
 * to TaskManager.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.support.v4.content.Loader;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.task.TaskState;
import com.baidu.netdisk.task.TaskStateCancelled;
import com.baidu.netdisk.task.TaskStateError;
import com.baidu.netdisk.task.TaskStatePaused;
import com.baidu.netdisk.task.TaskStateRunning;
import com.baidu.netdisk.task.TaskStateStopped;
import com.baidu.netdisk.util.FileTypeMapper;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetworkUtils;
import com.baidu.netdisk.util.imageloader.ImageLoaderManager;
import com.baidu.netdisk.util.imageloader.ThumbnailSizeType;
import com.baidu.netdisk_ss.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

/**
 * The adapter is its own loader callback, so every load registered in the constructor is delivered
 * straight to onLoadComplete.
 */
public class ExpandableTaskAdapter extends BaseExpandableListAdapter implements
        Loader.OnLoadCompleteListener<TaskListData> {

    private static final String TAG = "ExpandableTaskAdapter";

    /**
     * Fixed at construction; it picks both the TaskManager list that initData reads and the title
     * string array that getGroup uses.
     */
    private boolean isUpload = true;

    /**
     * When true, child rows show a checkbox in place of the action button and the bulk reload bar.
     */
    private boolean isCheckMode = false;

    /**所有任务列表*/
    private List<TransferTask> mAllTasks = new ArrayList<TransferTask>();

    private static final int ACTION_START = 1;

    private static final int ACTION_PAUSE = 2;

    private static final int ACTION_RESUME = 3;

    private static final int ACTION_RETRY = 4;

    private static final int ACTION_CANCEL = 5;

    /**
     * These three values are keys into mGroupMap and entries of mGroupList, not positions;
     * getGroup maps them to indexes 0, 1 and 2 of the title arrays.
     */
    private static final int FAILED_TASKS = 1000;

    private static final int LOADING_TASKS = 1001;

    private static final int DONE_TASKS = 1002;

    /**
     * Passed to setUpdateThrottle, so loads are spaced at least this many milliseconds apart.
     */
    private static final long REFRESH_DELAY = 1000;

    /**
     * handleBtnClick ignores any click that comes sooner than this after the last accepted one.
     */
    private static final long MIN_CLICK_INTERVAL = 800;

    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");

    /**
     * Both this map and mGroupList are replaced wholesale in onLoadComplete; the order of
     * mGroupList is the order in which groups are displayed.
     */
    private SparseArray<List<TransferTask>> mGroupMap = new SparseArray<List<TransferTask>>();

    private List<Integer> mGroupList = new ArrayList<Integer>();

    private List<TransferTask> mDoneTasks = new ArrayList<TransferTask>();

    /**
     * The entry order matches getGroup's index mapping, and each string takes the group's child
     * count as its format argument.
     */
    private final int[] uploadGroup = {R.string.upload_failed, R.string.uploading,
            R.string.upload_complete};

    private final int[] downloadGroup = {R.string.download_failed, R.string.downloading,
            R.string.download_complete};

    /**
     * 第一个排队任务的id，该项显示等待网络、等待WiFi或等待状态
     * */
    private int firstPendingItemId = -100;

    /**
     * Holds task ids rather than positions, so a selection stays with its task when a reload
     * regroups the rows.
     */
    private ArrayList<Integer> checkedList = new ArrayList<Integer>();

    /**Listener of all-reload button clicked*/
    OnReloadBtnClickListener reloadBtnClickListener;

    OnAllStartPauseClickListener onAllStartPauseClickListener;

    /**Listener of the num of selected items changed*/
    private OnEditModeSelectedCountChangeListener selectedCountChangeListener;

    private OnListDataLoadCompleteListener onListDataLoadCompleteListener;

    private long lastClickTime = 0;

    private final LayoutInflater mInflater;

   private TaskDataLoader refreshListLoader;


    final Context context;

    public ExpandableTaskAdapter(Context context, boolean isUpload) {
        this.context = context;
        this.isUpload = isUpload;
        this.mInflater = LayoutInflater.from(context);
        TaskManager.getInstance();
        // The listener must be registered before forceLoad so that the first result reaches
        // onLoadComplete.
        refreshListLoader = new TaskDataLoader(this);
        refreshListLoader.setUpdateThrottle(REFRESH_DELAY);
        refreshListLoader.registerListener(0, this);
        refreshListLoader.forceLoad();
    }

    public void setOnEditModeSelectedCountChangeListener(
            OnEditModeSelectedCountChangeListener listener) {
        this.selectedCountChangeListener = listener;
    }

    public void setOnReloadBtnClickListener(OnReloadBtnClickListener reloadBtnClickListener) {
        this.reloadBtnClickListener = reloadBtnClickListener;
    }

    public void setOnListDataLoadCompleteListener(
            OnListDataLoadCompleteListener onListDataLoadCompleteListener) {
        this.onListDataLoadCompleteListener = onListDataLoadCompleteListener;
    }

    final TaskListData initData() {
        NetdiskLog.debug(TAG, "initData1");

        TaskListData taskListData = new TaskListData();
        taskListData.initLists();

        // The list is copied into a new ArrayList, so the loop below and the adapter work on a
        // list of their own.
        if (isUpload) {
            taskListData.allTasks=(new ArrayList<TransferTask>(TaskManager.getInstance().getUploadTasks()));
            NetdiskLog.debug(TAG, "initData2");
        } else {
        	taskListData.allTasks=(new ArrayList<TransferTask>(TaskManager.getInstance().getDownloadTasks()));
        }
        // Despite its name, this flag only records that firstPendingItemId has been set, so only
        // the first task with code 100 in list order gets that id.
        boolean isPendingListEmpty = false;

        /**
         * allTasks are classed into 3 Lists<br>
         * Pending include failed
         */
        final ListIterator<TransferTask> it = taskListData.allTasks.listIterator();
        while (it.hasNext()) {
            final TransferTask task = it.next();
            final TaskState state = task.getCurrentState();
            // Tasks whose state code is 100, 104 or 105 go to the running group and keep
            // TaskManager's order; only code 100 can become firstPendingItemId.
            if (state.getState() == 100
                    || state.getState() == 104
                    || state.getState() == 105) {
                if (state.getState() == 100 && !isPendingListEmpty) {
                	taskListData.firstPendingItemId=task.taskId;
                    isPendingListEmpty = true;
                }
                taskListData.runningTasks.add(task);
            } else if (state instanceof TaskStateError) {
                // Inserting at index 0 reverses the order: error tasks A then B end up as [B, A].
                // Tasks that match no branch stay in allTasks but belong to no group.
                taskListData.pendingTasks.add(0, task);
            } else if (state instanceof TaskStatePaused) {
                taskListData.finishedTasks.add(0, task);
            }
        }

        // A group is added only when it has tasks, and always in the order failed, loading, done.
        // For example, with no failures itemIds is [1001, 1002], so group position 0 is the
        // loading group.
        if (taskListData.pendingTasks.size() != 0) {
        	taskListData.tasksByGroup.put(FAILED_TASKS, taskListData.pendingTasks);
        	taskListData.itemIds.add(FAILED_TASKS);
        }
        if (taskListData.runningTasks.size() != 0) {
        	taskListData.tasksByGroup.put(LOADING_TASKS, taskListData.runningTasks);
        	taskListData.itemIds.add(LOADING_TASKS);
        }
        if (taskListData.finishedTasks.size() != 0) {
        	taskListData.tasksByGroup.put(DONE_TASKS, taskListData.finishedTasks);
        	taskListData.itemIds.add(DONE_TASKS);
        }

        taskListData.logFirstPendingItem();
        NetdiskLog.debug(TAG, "initData3");
        return taskListData;
    }

    public List<TransferTask> getFinishedTaskList() {
        return mDoneTasks;
    }

    @Override
    public int getGroupCount() {
        return mGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // This relies on every key in mGroupList having a list in mGroupMap, which initData
        // ensures by adding both together.
        int key = mGroupList.get(groupPosition);
        return mGroupMap.get(key).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        int arrayIndex = 0;
        int[] currentGroup = isUpload ? uploadGroup : downloadGroup;
        switch (mGroupList.get(groupPosition)) {
            case FAILED_TASKS:
                arrayIndex = 0;
                break;
            case LOADING_TASKS:
                arrayIndex = 1;
                break;
            case DONE_TASKS:
                arrayIndex = 2;
                break;
            // An unknown key keeps index 0, the failed title.
            default:
                break;
        }
        // The child count fills the title's format argument, so a group with 3 tasks shows 3 in
        // its title.
        return context.getResources().getString(currentGroup[arrayIndex], getChildrenCount(groupPosition));
    }

    @Override
    public TransferTask getChild(int groupPosition, int childPosition) {
        int key = mGroupList.get(groupPosition);
        return mGroupMap.get(key).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_groupbar, null);
            // Only freshly inflated headers are disabled; recycled ones keep that setting.
            convertView.setEnabled(false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.left_text);
        final String group = getGroup(groupPosition).toString();
        tv.setText(getGroup(groupPosition).toString());
        Button btn = (Button) convertView.findViewById(R.id.right_button);
        // Only groups whose title contains this literal substring get the bulk start/pause button.
        if (group.contains("正在")) {
            // Queue emptiness is read when the view is bound and captured by the listener. A click
            // reports true (pause all) if the queue was not empty at the last bind.
            // onAllStartPauseClickListener must be set before any click.
            final boolean isQueueEmpty = TaskManager.getInstance().isQueueEmpty(isUpload);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isQueueEmpty) {
                        onAllStartPauseClickListener.onAllStartPauseClicked(true);
                    } else {
                        onAllStartPauseClickListener.onAllStartPauseClicked(false);
                    }
                }
            });
            if (!isQueueEmpty) {
                btn.setText(R.string.all_pause_upload);
            } else {
                btn.setText(R.string.all_start_pause_upload);
            }
        } else {
            // INVISIBLE rather than GONE keeps the button's layout space, so header heights stay
            // the same.
            btn.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ExpandableTaskViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.task_item, parent, false);
            viewHolder = createViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ExpandableTaskViewHolder) convertView.getTag();
        }
        // This reset must run before the state-specific binders, because recycled rows carry
        // visibility and text color from their previous task; each binder only turns on what it
        // needs.
        initViewHolder(viewHolder, groupPosition, childPosition);

        //set groupPos and childPos on the item view
        convertView.setTag(R.id.TAG_GROUPPOS, groupPosition);
        convertView.setTag(R.id.TAG_CHILDPOS, childPosition);

        TransferTask task = getChild(groupPosition, childPosition);
        // tag_first holds the task id, and tag_second, set by the process methods, holds one of
        // the ACTION_ codes.
        viewHolder.f.setTag(R.id.tag_first, task.taskId);
        initNameAndThumbnail(viewHolder, task);
        TaskState state = task.getCurrentState();
        // Each state class has its own binder. A state that matches none leaves the reset row as
        // it is and is only logged.
        if (state instanceof TaskStateRunning) {
            processPending(task, viewHolder);
        } else if (state instanceof TaskStateCancelled) {
            processRunning(task, viewHolder);
        } else if (state instanceof TaskStateStopped) {
            processPause(task, viewHolder);
        } else if (state instanceof TaskStateError) {
            processFailed(task, viewHolder);
        } else if (state instanceof TaskStatePaused) {
            processFinished(task, viewHolder);
        } else {
            NetdiskLog.debug(TAG, "state error");
        }

        // Check mode is applied after the binders, so it overrides whatever button they showed;
        // the checkbox carries the task id as its tag.
        if (isCheckMode) {
            viewHolder.i.setVisibility(View.GONE);
            viewHolder.f.setVisibility(View.INVISIBLE);
            viewHolder.h.setVisibility(View.VISIBLE);
            viewHolder.h.setTag(task.taskId);
            if (checkedList.contains(task.taskId)) {
                viewHolder.h.setChecked(true);
            } else {
                viewHolder.h.setChecked(false);
            }
        }

        // New listeners are built on each bind, so a recycled row's button always acts on the task
        // currently bound to it.
        viewHolder.j.setOnClickListener(new ReloadClickListener(this));
        viewHolder.f.setOnClickListener(new TaskButtonClickListener(this, task));

        return convertView;
    }

    private void initViewHolder(ExpandableTaskViewHolder viewHolder, int groupPosition,
                                int childPosition) {

        viewHolder.i.setVisibility(View.GONE);
        viewHolder.f.setVisibility(View.INVISIBLE);
        viewHolder.c.setVisibility(View.GONE);
        viewHolder.d.setVisibility(View.GONE);
        viewHolder.e.setVisibility(View.GONE);
        // processFailed paints this text red, so the default color list must be restored for each
        // recycled row.
        viewHolder.e.setTextColor(context.getResources().getColorStateList(R.drawable.gray_white_reverse_drawable));
        viewHolder.h.setVisibility(View.GONE);

        // Only the first child of the failed group shows the bulk reload bar, so it appears once,
        // at the top of that group.
        if (mGroupList.get(groupPosition) == FAILED_TASKS && childPosition == 0) {
            viewHolder.i.setVisibility(View.VISIBLE);
            if (isUpload) {
                viewHolder.j.setText(R.string.all_reupload);
            } else {
                viewHolder.j.setText(R.string.all_redownload);
            }
        }
    }

    private ExpandableTaskViewHolder createViewHolder(View convertView) {
        ExpandableTaskViewHolder newHolder = new ExpandableTaskViewHolder(this);
        newHolder.a = (ImageView) convertView.findViewById(R.id.icon);
        newHolder.b = (TextView) convertView.findViewById(R.id.title);
        newHolder.e = (TextView) convertView.findViewById(R.id.task_status);
        newHolder.c = (ProgressBar) convertView.findViewById(R.id.progressbar);
        newHolder.d = (TextView) convertView.findViewById(R.id.progress_status);
        newHolder.f = (RelativeLayout) convertView.findViewById(R.id.btn_box);
        newHolder.g = (ImageView) convertView.findViewById(R.id.btn_src);
        newHolder.h = (CheckBox) convertView.findViewById(R.id.checkbox);
        newHolder.i = (RelativeLayout) convertView.findViewById(R.id.all_reload_btn_box);
        newHolder.j = (Button) convertView.findViewById(R.id.all_reload_btn);
        return newHolder;
    }

    private void processPending(TransferTask task, ExpandableTaskViewHolder viewHolder) {
        // Only the first queued task shows a waiting reason. The static sSuppressNotify flag takes
        // priority; otherwise no connection shows waiting-for-net, a Wi-Fi-unavailable check shows
        // waiting-for-wifi, and anything else shows plain waiting.
        if (task.taskId == firstPendingItemId) {
        	viewHolder.f.setVisibility(View.VISIBLE);
        	viewHolder.g.setImageResource(R.drawable.transport_list_item_btn_src_pause_selector);
        	viewHolder.f.setTag(R.id.tag_second, ACTION_PAUSE);
        	viewHolder.f.setContentDescription(NetDiskApplication.getInstance().getString(R.string.accessibility_pause_download));
            if (TransferTask.sSuppressNotify) {
            	viewHolder.e.setText(context.getString(R.string.waiting_for_net));
            } else {
                if (!NetworkUtils.isNetworkConnected(NetDiskApplication.instance)) {
                	viewHolder.e.setText(context.getString(R.string.waiting_for_net));
                } else {
                    // 检查是否是移动网络
                    if (NetworkUtils.isWifiUnavailableWithCapability(context)) {
                    	viewHolder.e.setText(context.getString(R.string.waiting_for_wifi));
                    } else {
                    	viewHolder.e.setText(context.getString(R.string.waiting));
					}
                }
            }
            viewHolder.e.setVisibility(View.VISIBLE);
        } else if (task.getProgress() > 0 && task.getProgress() < 100) {
            viewHolder.c.setVisibility(View.VISIBLE);
            viewHolder.d.setVisibility(View.VISIBLE);
            viewHolder.c.setProgress(task.getProgress());
            viewHolder.d.setText(String.format("%1$d%%", task.progress));
            viewHolder.f.setVisibility(View.VISIBLE);
            viewHolder.g.setImageResource(R.drawable.transport_list_item_btn_src_pause_selector);
            viewHolder.f.setTag(R.id.tag_second, ACTION_PAUSE);
            viewHolder.f.setContentDescription(NetDiskApplication.getInstance().getString(R.string.accessibility_pause_download));
        } else {
            viewHolder.f.setVisibility(View.VISIBLE);
            viewHolder.g.setImageResource(R.drawable.transport_list_item_btn_src_pause_selector);
            viewHolder.f.setTag(R.id.tag_second, ACTION_PAUSE);
            viewHolder.f.setContentDescription(NetDiskApplication.getInstance().getString(R.string.accessibility_pause_download));
            viewHolder.e.setText(context.getString(R.string.waiting));
            viewHolder.e.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike processPending, this binder shows the bar and percent whatever the progress value,
     * with a pause action.
     */
    private void processRunning(TransferTask task, ExpandableTaskViewHolder viewHolder) {
        viewHolder.f.setVisibility(View.VISIBLE);
        viewHolder.g.setImageResource(R.drawable.transport_list_item_btn_src_pause_selector);
        viewHolder.f.setTag(R.id.tag_second, ACTION_PAUSE);
        viewHolder.f.setContentDescription(NetDiskApplication.getInstance().
        		                           getString(R.string.accessibility_pause_download));
        viewHolder.c.setVisibility(View.VISIBLE);
        viewHolder.d.setVisibility(View.VISIBLE);
        viewHolder.c.setProgress(task.getProgress());
        NetdiskLog.debug(TAG, "*************************" + task.progress);
        viewHolder.d.setText(String.format("%1$d%%", task.progress));
    }

    private void processPause(TransferTask task, ExpandableTaskViewHolder viewHolder) {
        viewHolder.f.setVisibility(View.VISIBLE);
        // Paused rows always get the resume action; only the icon and the accessibility text
        // depend on taskType, with 1 taking the download variants.
        viewHolder.f.setTag(R.id.tag_second, ACTION_RESUME);
        if(task.taskType == 1){
        	viewHolder.g.setImageResource(R.drawable.transport_list_item_btn_src_redownload_selector);
        	viewHolder.f.setContentDescription(NetDiskApplication.getInstance().
        		                               getString(R.string.accessibility_resume_download));
        }else {
            viewHolder.g.setImageResource(R.drawable.transport_list_item_btn_src_reupload_selector);
            viewHolder.f.setContentDescription(NetDiskApplication.getInstance().
            		                           getString(R.string.accessibility_reupload));
        }
        // The same 1 to 99 range as processPending. Outside it, status text is set only for
        // taskType 0 or 1.
        if (task.getProgress() > 0 && task.getProgress() < 100) {
            viewHolder.c.setVisibility(View.VISIBLE);
            viewHolder.c.setProgress(task.getProgress());
            viewHolder.d.setText(R.string.pause);
            viewHolder.d.setVisibility(View.VISIBLE);
        } else {
            viewHolder.e.setVisibility(View.VISIBLE);
            if(task.taskType == 0){
            	viewHolder.e.setText(context.getString(R.string.upload_pause));
            }else if(task.taskType == 1){
            	viewHolder.e.setText(context.getString(R.string.download_pause));
            }
            viewHolder.e.setVisibility(View.VISIBLE);
        }
    }

    private void processFailed(TransferTask task, ExpandableTaskViewHolder viewHolder) {

        viewHolder.e.setVisibility(View.VISIBLE);
        viewHolder.e.setTextColor(context.getResources().getColor(R.color.red));


        // Types 0 and 2 share the upload messages, keyed by subState 1 and 2; type 1 uses the
        // download messages, keyed by subState 1 and 3. Case 1 runs on into default, which does
        // nothing.
        switch (task.taskType) {
            case 0:
            case 2:
                if(task.getSubState() == 1) {
                    viewHolder.e.setText(context.getString(R.string.source_file_not_found));
                }else if(task.getSubState() == 2){
                	viewHolder.e.setText(context.getString(R.string.upload_failed_no_storage_space));
                }else {
                    viewHolder.e.setText(context.getString(R.string.upload_failed_normal));
                }
                viewHolder.g.setImageResource(R.drawable.transport_list_item_btn_src_reupload_selector);
                viewHolder.f.setContentDescription(NetDiskApplication.getInstance().
                		                           getString(R.string.accessibility_reupload));
                break;
            case 1:
                if(task.getSubState() == 1) {
                    viewHolder.e.setText(context.getString(R.string.remote_file_not_found));
                }else if(task.getSubState() == 3){
                	viewHolder.e.setText(context.getString(R.string.download_failed_no_sdcard_space));
                }else {
                    viewHolder.e.setText(context.getString(R.string.download_failed_normal));
                }
                viewHolder.g.setImageResource(R.drawable.transport_list_item_btn_src_redownload_selector);
                viewHolder.f.setContentDescription(NetDiskApplication.getInstance().
                		                            getString(R.string.accessibility_redownload));
            default:
                break;
        }


        // Every failed row gets the retry action, whatever its type.
        viewHolder.f.setVisibility(View.VISIBLE);
        viewHolder.f.setTag(R.id.tag_second, ACTION_RETRY);

    }

    private void processFinished(TransferTask task, ExpandableTaskViewHolder viewHolder) {
        viewHolder.e.setVisibility(View.VISIBLE);
        // localFilePath is parsed as epoch milliseconds and shown in the device's time zone, with
        // two spaces between date and time. A non-numeric value throws NumberFormatException while
        // the row is bound.
        viewHolder.e.setText(mDateFormat.format(new Date(Long.parseLong(task.localFilePath))));
    }

    private void initNameAndThumbnail(ExpandableTaskViewHolder viewHolder, TransferTask task) {
        String fileName = task.getTaskName();
        viewHolder.b.setText(fileName);

        int fileIconResId = FileTypeMapper.getIconResId(fileName);
        // A file counts as an image only when the type mapper returns the image icon for its name.
        boolean isImage = R.drawable.icon_list_image == fileIconResId;

        // The condition reduces to uploads, or downloads whose state is TaskStatePaused; only
        // these load a thumbnail from the local path.
        if (isImage && (isUpload || (!isUpload && task.getCurrentState() instanceof TaskStatePaused))) {
            ImageLoaderManager.getInstance().displayThumbnail(
                    task.getLocalFilePath(), 
                    true, 
                    ThumbnailSizeType.LIST_THUMBNAIL_SIZE,
                    viewHolder.a, 
                    R.drawable.icon_list_image, 
                    null);
        } else {
            // Other files pass no path and use the file-type icon as the fallback resource.
            ImageLoaderManager.getInstance().displayThumbnail(
                    null, 
                    true, 
                    ThumbnailSizeType.LIST_THUMBNAIL_SIZE,
                    viewHolder.a, 
                    fileIconResId, 
                    null);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public static interface OnEditModeSelectedCountChangeListener {
        void onSelectCountChange(int count);
    }

    public static interface OnAllStartPauseClickListener {
        void onAllStartPauseClicked(boolean isPause);
    }

    public static interface OnReloadBtnClickListener {
        void onReloadBtnClick();
    }

    public static interface OnListDataLoadCompleteListener {
        void onListDataLoadComplete(boolean isUpload);
    }

    /**
     * The result arrives later through onLoadComplete and is subject to the loader's throttle.
     */
    public void refreshAll() {
        refreshListLoader.forceLoad();
    }

    /**
     * After this, loads no longer reach this adapter.
     */
    public void unregisterLoaderListener() {
        refreshListLoader.unregisterListener(this);
    }

    public int getCheckedListSize(){
        return checkedList.size();
    }

    public void clearCheckedList(){
        checkedList.clear();
    }

    /**
     * Returns the live list, so changes made by the caller change the adapter's selection.
     */
    public ArrayList<Integer> getCheckedList(){
        return checkedList;
    }

    /**
     * Leaving check mode clears the selection. Either way a reload is forced, and rows are redrawn
     * in the new mode once it completes.
     */
    public void setCheckMode(boolean isCheckMode) {
        this.isCheckMode = isCheckMode;
        if(!isCheckMode){
            clearCheckedList();
        }
        refreshAll();
    }

    public boolean getCheckMode() {
        return isCheckMode;
    }

    /**
     * 选择所有任务
     */
    public void setAllItemChecked() {
    	checkedList.clear();
        // Selects every task in the last snapshot, including any that belong to no group.
        // selectedCountChangeListener must be set before this is called.
        for(TransferTask task : mAllTasks){
        	checkedList.add(task.taskId);
        }
        this.notifyDataSetChanged();
        selectedCountChangeListener.onSelectCountChange(getCheckedListSize());
    }

    /**
     * 取消选择所有任务
     */
    public void setAllItemUnchecked() {
    	checkedList.clear();
        this.notifyDataSetChanged();
        selectedCountChangeListener.onSelectCountChange(getCheckedListSize());
    }

    public void insertCheckedItem(int groupPosition, int childPosition) {
        TransferTask task = getChild(groupPosition, childPosition);
        // There is no duplicate check, so calling this twice for one child adds the id twice and
        // counts it twice. It also does not redraw.
        if(task != null) {
        	checkedList.add(task.taskId);
		    selectedCountChangeListener.onSelectCountChange(getCheckedListSize());
		}
    }

    public void performCheckedItemClick(int groupPosition, int childPosition) {
		TransferTask task = getChild(groupPosition, childPosition);
		if (task != null) {
			// Boxing matters here: remove(Integer) removes the value, while remove(int) would
			// remove by index. With ids [7, 3], removing 3 as an Integer leaves [7], but remove(3)
			// as an int would throw.
			Integer taskId = task.taskId;
			boolean isChecked = checkedList.contains(taskId);
			if (isChecked) {
				checkedList.remove(taskId);
			} else {
				checkedList.add(taskId);
			}
			selectedCountChangeListener.onSelectCountChange(getCheckedListSize());
			this.notifyDataSetChanged();
		}
	}

    /** 是否所有子项都已选中 */
    public boolean isAllChecked() {
        // Uses >= rather than ==, since duplicates from insertCheckedItem can push the count past
        // the task total.
        return getCheckedListSize() >= mAllTasks.size();
    }

    /** 判断该item是否选中 */
    public boolean isChildSelected(int groupPosition, int childPosition) {
		TransferTask task = getChild(groupPosition, childPosition);
		if (task == null) {
			return false;
		} else {
			Integer taskId = task.taskId;
			return checkedList.contains(taskId);
		}
	}

    final void handleBtnClick(final int tag, TransferTask task) {
        final long currentClickTime = System.currentTimeMillis();
        // Example: an accepted click at t=1000 makes one at 1500 ignored (500 < 800). Ignored
        // clicks do not move lastClickTime, so a click at 1900 is accepted. An unknown tag still
        // updates lastClickTime.
        if (currentClickTime - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = currentClickTime;
        switch (tag) {
            case ACTION_START:
            case ACTION_RESUME:
            case ACTION_RETRY:
                NetdiskLog.info(TAG, "start task");
                // Start, resume and retry all call cancelTaskById with the task's id; every action
                // is followed by a reload.
                TaskManager.getInstance().cancelTaskById(task.taskId);
                refreshAll();
                break;
            case ACTION_PAUSE:
                TaskManager.getInstance().pauseTaskById(task.taskId);
                refreshAll();
                break;
            case ACTION_CANCEL:
                TaskManager.getInstance().removeTask(task.taskId);
                refreshAll();
                break;
        }
    }

    @Override
    public void onLoadComplete(Loader<TaskListData> loader, TaskListData taskListData ) {
        NetdiskLog.debug(TAG, "onLoadComplete listData = " + taskListData);
        
        // A null result is only logged, and the previous data stays on screen.
        if (taskListData == null) {
            NetdiskLog.debug(TAG, "onLoadComplete listData = " + taskListData);
        } else {

            // All fields point at the new snapshot's lists; initData builds fresh lists on each
            // load, so the displayed lists are not the ones being filled.
            mAllTasks=taskListData.allTasks;
            firstPendingItemId=taskListData.firstPendingItemId;
            mDoneTasks=taskListData.finishedTasks;
            mGroupMap=taskListData.tasksByGroup;
            mGroupList=taskListData.itemIds;

            // Redraws before notifying the listener, so the listener sees the new group and child
            // counts.
            notifyDataSetChanged();

            if (onListDataLoadCompleteListener != null) {
                onListDataLoadCompleteListener.onListDataLoadComplete(isUpload);
            }
        }
    }

    /**
     * 设置全部开始/暂停按钮的点击监听。
     * */
    public void setOnAllStartPauseClickListener(
            OnAllStartPauseClickListener onAllStartPauseClickListener) {
        this.onAllStartPauseClickListener = onAllStartPauseClickListener;
    }

}
