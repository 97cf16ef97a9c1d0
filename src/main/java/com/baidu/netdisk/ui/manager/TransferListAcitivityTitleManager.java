/*
 * Drives the transfer list screen's title bar, which has two layouts. The normal layout holds
 * upload and download tabs; the edit layout holds a back button, a select-all toggle and a
 * selected-count label. The constructor finds these views in the activity, registers itself as
 * their click handler and starts in normal mode. Tab clicks are counted, and all clicks are
 * forwarded to one optional listener. The bar changes on screen only through calls to changeMode,
 * setSelectBtnShowMode, setEditModeSelectedNum and setUploadButtonSelected.
 */
package com.baidu.netdisk.ui.manager;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk.util.NetdiskStatisticsLogForMutilFields;
import com.baidu.netdisk_ss.R;
import com.baidu.xcloud.netdisk.dialog.DialogHelper;

/**
 * 监听TransferListActivity标题栏的按钮状态
 */
public class TransferListAcitivityTitleManager implements View.OnClickListener
{

    /**
     * 普通模式
     */
    public static final int NORMAL_MODE = 10001;

    /**
     * 编辑模式
     */
    public static final int EDIT_MODE = 10002;

    /**
     * 根节点
     */
    private LinearLayout normalModeRootView;

    /**
     * 根节点
     */
    private RelativeLayout editModeRootView;

    /**
     * 返回普通模式的按钮
     */
    private LinearLayout editModeBackBtn;

    /**
     * 编辑模式下的选择按钮
     */
    private TextView editModeSelectBtn;

    /**
     * 编辑模式下显示选择数目的文本控件
     */
    private TextView editModeSelectedNumText;

    /**
     * 选择按下的按钮背景色是否是全选模式（true:全选；false:取消）
     */
    private boolean isSelectBtnAllSelectedMode = true;

    /**
     * 上传按钮
     */
    private Button mUploadTabButton;

    /**
     * 下载按钮
     */
    private Button mDownloadTabButton;

    /**
     * Activity
     */
    private Activity mActivity;

    /**
     * Application Context
     */
    private Context mContext;

    /**
     * 是否为普通模式
     */
    private boolean isNormalMode = true;

    /**
     * Optional; each click path null-checks it. Without a listener, the tabs still log their
     * counts and the select button still makes its accessibility announcement.
     */
    private OnTransferListAcitivityTitleManagerListener managerListener;

    public TransferListAcitivityTitleManager(Activity activity)
    {
        this.mActivity = activity;
        // The application context is kept for string lookups and announcements; tab text styles
        // still use the activity.
        mContext = activity.getApplicationContext();
        // bindView must run first because changeMode reads the two root views it assigns. The
        // activity must already show a layout containing every id that is looked up, or the
        // missing view leaves a null field that throws on first use.
        bindView();
        changeMode(NORMAL_MODE);
    }

    public void changeMode(int newMode)
    {
        // Only the two mode constants act; any other value leaves visibility and isNormalMode
        // unchanged.
        if (newMode == NORMAL_MODE)
        {
            isNormalMode = true;
            normalModeRootView.setVisibility(View.VISIBLE);
            editModeRootView.setVisibility(View.GONE);
        }
        else if (newMode == EDIT_MODE)
        {
            isNormalMode = false;
            normalModeRootView.setVisibility(View.GONE);
            editModeRootView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isNormalMode()
    {
        return isNormalMode;
    }

    public void setOnTransferListAcitivityTitleManagerListener(
        OnTransferListAcitivityTitleManagerListener l)
    {
        managerListener = l;
    }

    /**
     * 设置编辑模式下选择的项目数
     *
     * @param selectedNum 选择的项目数
     */
    public void setEditModeSelectedNum(int selectedNum)
    {
        // The count fills the format argument of selected_file_to_edit; for example, 3 gives that
        // string with 3 inserted.
        String selectNumStr =
            mContext.getResources().getString(R.string.selected_file_to_edit, selectedNum);
        editModeSelectedNumText.setText(selectNumStr);
    }

    /**
     * 设置全选按钮显示状态
     *
     * @param isSelectBtnAllSelectedMode=true全选;isSelectBtnAllSelectedMode=false取消全选
     */
    public void setSelectBtnShowMode(boolean isSelectBtnAllSelectedMode)
    {
        // The flag is stored as well as the text because the select-button click passes it to the
        // listener and chooses the announcement from it.
        this.isSelectBtnAllSelectedMode = isSelectBtnAllSelectedMode;
        int tmpStringRes =
            isSelectBtnAllSelectedMode ? R.string.select_all : R.string.deselect_all;
        editModeSelectBtn.setText(tmpStringRes);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // 上传
            case R.id.transfer_upload_tab:
                NetdiskStatisticsLogForMutilFields.getInstance()
                    .updateCount("NetDisk_Transfer_Upload_List_Click");
                if (managerListener != null)
                {
                    managerListener.onUploadButtonClicked();
                }
                break;
            // 下载
            case R.id.transfer_download_tab:
                NetdiskStatisticsLogForMutilFields.getInstance()
                    .updateCount("NetDisk_Transfer_Download_List_Click");
                if (managerListener != null)
                {
                    managerListener.onDownloadButtonClicked();
                }
                break;
            // 编辑模式回到普通模式
            case R.id.edit_mode_back_btn:
                if (managerListener != null)
                {
                    // The back button only notifies. It doesn't switch modes itself, so the edit
                    // layout stays until changeMode(NORMAL_MODE) is called.
                    managerListener.onBack2NormalMode();
                }
                break;
            // 编辑模式右上角按钮
            case R.id.edit_mode_right_btn:
                if (managerListener != null)
                {
                    // The flag passed is the one in effect at the click: true means the button was
                    // offering to select all.
                    managerListener.onEditModeSelectBtnClick(isSelectBtnAllSelectedMode);
                }
                // The flag is read again after the listener returns. If the listener calls
                // setSelectBtnShowMode(false) after selecting everything, the all-selected text is
                // announced; if the flag is still true, the deselected text is announced.
                if(!isSelectBtnAllSelectedMode) {
                    DialogHelper.announceAccessibilityText(mContext, editModeSelectBtn, "已全选");
                }else {
                    DialogHelper.announceAccessibilityText(mContext, editModeSelectBtn, "已取消全选");
                }
                break;
        }
    }

    /**
     * 根据ID绑定view
     */
    private void bindView()
    {
        normalModeRootView = (LinearLayout) findViewById(R.id.normal_mode_root);
        editModeRootView = (RelativeLayout) findViewById(R.id.edit_mode_root);

        // ----------------编辑模式控件的监听------------------------
        editModeBackBtn = (LinearLayout) findViewById(R.id.edit_mode_back_btn);
        editModeBackBtn.setOnClickListener(this);

        editModeSelectBtn = (TextView) findViewById(R.id.edit_mode_right_btn);
        editModeSelectBtn.setOnClickListener(this);

        editModeSelectedNumText = (TextView) findViewById(R.id.edit_mode_checked_num_text);

        mUploadTabButton = (Button) findViewById(R.id.transfer_upload_tab);
        mDownloadTabButton = (Button) findViewById(R.id.transfer_download_tab);
        mUploadTabButton.setOnClickListener(this);
        mDownloadTabButton.setOnClickListener(this);
    }

    /**
     * Resolves ids against the activity's current content view, so lookups reflect whatever layout
     * is set when bindView runs.
     */
    private View findViewById(int id)
    {
        return mActivity.findViewById(id);
    }

    /**
     * 设置上传按钮展开，则下载按钮收起
     *
     * @param uploadSelected true 让上传按钮展开,false 则让下载按钮展开
     */
    public void setUploadButtonSelected(boolean uploadSelected)
    {
        // The two tabs always end in opposite states. The selected tab gets its pressed background
        // and the TitleBlack text style; the other gets its normal background and the
        // TitleBarWhite style.
        if (uploadSelected)
        {
            mUploadTabButton.setBackgroundResource(R.drawable.transfer_titlebar_upload_tab_pressed);
            mUploadTabButton.setTextAppearance(
                mActivity, R.style.NetDisk_TextAppearance_Large_TitleBlack);

            mDownloadTabButton.setBackgroundResource(
                R.drawable.transfer_titlebar_download_tab_normal);
            mDownloadTabButton.setTextAppearance(
                mActivity, R.style.NetDisk_TextAppearance_Large_TitleBarWhite);
        }
        else
        {
            mUploadTabButton.setBackgroundResource(R.drawable.transfer_titlebar_upload_tab_normal);
            mUploadTabButton.setTextAppearance(
                mActivity, R.style.NetDisk_TextAppearance_Large_TitleBarWhite);

            mDownloadTabButton.setBackgroundResource(
                R.drawable.transfer_titlebar_download_tab_pressed);
            mDownloadTabButton.setTextAppearance(
                mActivity, R.style.NetDisk_TextAppearance_Large_TitleBlack);
        }
    }
}
