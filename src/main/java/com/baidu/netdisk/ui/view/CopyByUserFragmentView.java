/*
 * Saves a set of server paths from a share into a folder the user picks, and leaves the work to
 * CopyByUserPresenter. newInstance packs the paths, user key, share id and operation type into
 * arguments, onCreate hands them to the presenter, and onCreateView builds the folder button, the
 * save button and the loading box. The buttons call the presenter. The presenter reports back
 * through showLoading, showError, showSuccess and showCurrentTargetPath, which switch the screen
 * between the selection area, the loading box and the done-path text. Activity results are passed
 * on to the presenter.
 */
package com.baidu.netdisk.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netdisk.ui.manager.DialogBuilder;
import com.baidu.netdisk.ui.presenter.CopyByUserPresenter;
import com.baidu.netdisk.ui.widget.BaseFragment;
import com.baidu.netdisk.ui.widget.RotateImageView;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.VideoPlayerPluginManager;
import com.baidu.netdisk_ss.R;

import java.util.ArrayList;

public class CopyByUserFragmentView extends BaseFragment implements View.OnClickListener, ICopyByUserView, Wap2NetdiskConstant {
    public static final String TAG = "CopyByUserFragmentView";

    /**
     * 自定义布局
     */
    private LinearLayout mSelectLayout;

    private TextView mDonePathLayout;

    /**
     * 上传路径
     */
    private Button mPathSelectBtn;

    /**
     * 拷贝按钮
     */
    private Button mCopyBtn;

    /**
     * 运行中提示布局
     */
    private LinearLayout mLoadingBox;

    /**
     * 运行中提示图标
     */
    private RotateImageView mLoadingIcon;

    /**
     * 运行中提示文字
     */
    private TextView mLoadingText;

    private CopyByUserPresenter mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NetdiskLog.verbose(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // 获取操作类型
        mPresenter = new CopyByUserPresenter(this, getArguments().getInt(
                "operateType"), getArguments().getStringArrayList(
                "serverPaths"), getArguments().getString("userKey"),
                getArguments().getString("shareId"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NetdiskLog.verbose(TAG, "onCreateView()");
        // 加载布局
        mLayoutView = inflater.inflate(R.layout.copy_by_user_fragment_view,
                null, false);

        // path选择区域
        mSelectLayout = (LinearLayout) findViewById(R.id.layout_select);
        mSelectLayout.setBackgroundDrawable(null);

        mDonePathLayout = (TextView) findViewById(R.id.save_done_path_show);
        // The done-path text stays hidden until showSuccess shows it.
        mDonePathLayout.setVisibility(View.GONE);

        // path选择按钮
        mPathSelectBtn = (Button) findViewById(R.id.upload_path);
        mPathSelectBtn.setOnClickListener(this);

        // 拷贝按钮
        mCopyBtn = (Button) findViewById(R.id.button_select_ok);
        // The shared select button is relabelled as save and enabled from the start, before any
        // folder is chosen.
        mCopyBtn.setText(R.string.save);
        mCopyBtn.setEnabled(true);
        mCopyBtn.setOnClickListener(this);

        // 初始化进度
        mLoadingBox = (LinearLayout) findViewById(R.id.loading_box);
        mLoadingBox.setVisibility(View.GONE);

        mLoadingIcon = (RotateImageView) findViewById(R.id.loading_icon);
        mLoadingText = (TextView) findViewById(R.id.loading_text);
        mLoadingText.setText(R.string.saving);

        ((TextView) findViewById(R.id.upload_to_count)).setText(R.string.copy_by_user);

        // Starts at the root, which showCurrentTargetPath turns into a display name rather than
        // showing "/".
        this.showCurrentTargetPath("/");
        return mLayoutView;
    }

    /**
     * The lifecycle overrides from here to onViewCreated only log and call super.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        NetdiskLog.verbose(TAG, "onActivityCreated()");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        NetdiskLog.verbose(TAG, "onAttach()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetdiskLog.verbose(TAG, "onDestroy()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NetdiskLog.verbose(TAG, "onDestroyView()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        NetdiskLog.verbose(TAG, "onDetach()");
    }

    @Override
    public void onPause() {
        super.onPause();
        NetdiskLog.verbose(TAG, "onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        NetdiskLog.verbose(TAG, "onResume()");
    }

    @Override
    public void onStart() {
        super.onStart();
        NetdiskLog.verbose(TAG, "onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();
        NetdiskLog.verbose(TAG, "onStop()");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NetdiskLog.verbose(TAG, "onViewCreated()");
    }

    // 返回结果处理
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the presenter unfiltered, after super has run.
        mPresenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showError(String message) {
        // 提示消息
        ToastUtils.showToastOnUiThread(getContext(), message);

        // 进度提示
        mLoadingIcon.stopRotate();
        // Stops the spinner and brings back the selection area, keeping the done text hidden, so
        // the user can pick again.
        mLoadingBox.setVisibility(View.GONE);
        mSelectLayout.setVisibility(View.VISIBLE);
        mDonePathLayout.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // path选择按钮
            case R.id.upload_path:
                // Folder choice and the copy itself both belong to the presenter; this method only
                // routes the two button ids.
                mPresenter.selectTargetFolder();
                break;
            case R.id.button_select_ok:
                mPresenter.startCopy();
                break;
            default:
                break;
        }
    }

    @Override
    public void showLoading() {
        // 进度提示
        mLoadingBox.setVisibility(View.VISIBLE);
        // The selection area and the done text are hidden while the spinner turns.
        mLoadingIcon.startRotate();
        mSelectLayout.setVisibility(View.GONE);
        mDonePathLayout.setVisibility(View.GONE);
    }

    @Override
    public void showSuccess(ArrayList<String> localPaths, boolean isCallback) {
        // 进度提示
        mLoadingIcon.stopRotate();
        mLoadingBox.setVisibility(View.GONE);
        mSelectLayout.setVisibility(View.GONE);
        mDonePathLayout.setVisibility(View.VISIBLE);

        // 提示消息
        String succeedStr = getResources().getString(R.string.saved_at,
                localPaths.get(0));
        mDonePathLayout.setText(succeedStr);

        // If the player plugin is missing or the second APK version has changed, the presenter is
        // told to run in the background and an install prompt opens. Otherwise a play prompt
        // opens.
        if (!VideoPlayerPluginManager.getInstance().isInstalled(getContext()) ||
                NetDiskUtils.hasSecondApkVersionChanged()) {
            mPresenter.runInBackground();

            showInstallPlayDialog(localPaths, isCallback);
        } else {
            showVideoPlayDialog(localPaths, isCallback);
        }
    }

    // 显示安装播放器提示框
    private void showInstallPlayDialog(final ArrayList<String> localPaths, final boolean isCallback) {
        DialogBuilder builder = new DialogBuilder();
        builder.showDialogFromResources(getActivity(), R.string.video_play, R.string.install_play_dialog_content,
                R.string.install_play, R.string.cancel);

        // The listener receives this fragment, the saved paths and isCallback, so it can act on
        // the user's answer.
        builder.setListener(new InstallPluginListener(CopyByUserFragmentView.this, localPaths, isCallback));
    }

    // 显示播放提示框
    private void showVideoPlayDialog(final ArrayList<String> localPaths, final boolean isCallback) {
        DialogBuilder builder = new DialogBuilder();
        builder.showDialogFromResources(getActivity(), R.string.video_play, R.string.play_dialog_content,
                R.string.play, R.string.cancel);
        builder.setListener(new VideoPlayerListener(CopyByUserFragmentView.this, localPaths, isCallback));
    }

    @Override
    public void showCurrentTargetPath(String targetPath) {
        // Maps the root and /apps to display names, and shows only the last segment of any other
        // path. For example, "/apps/music/" loses its trailing slash, lastIndexOf finds "/" at
        // index 5, and "music" is shown. targetPath must not be null.
        if (targetPath.equalsIgnoreCase("/")) {
            targetPath = getString(R.string.category_netdisk);
        } else if (targetPath.equals("/apps")) {
            targetPath = getString(R.string.my_app_data);
        } else {
            if (targetPath.endsWith("/")) {
                targetPath = targetPath.substring(0,
                        targetPath.length() - 1);
            }
            final int pos = targetPath.lastIndexOf("/");
            if (pos != -1) {
                targetPath = targetPath.substring(pos + 1);
            }
        }
        mPathSelectBtn.setText(targetPath);
    }

    /**
     * 获取实例
     */
    public static CopyByUserFragmentView newInstance(
            ArrayList<String> paths, String userKey, String shareId) {
        CopyByUserFragmentView instance = new CopyByUserFragmentView();

        Bundle args = new Bundle();
        args.putStringArrayList("serverPaths", paths);
        args.putString("userKey", userKey);
        args.putString("shareId", shareId);
        // operateType is fixed at 1 for every instance made here. These keys must match the ones
        // onCreate reads.
        args.putInt("operateType", 1);
        instance.setArguments(args);

        return instance;
    }
}
