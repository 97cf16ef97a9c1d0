/*
 * Installs or updates the video player plugin and shows its progress. newInstance stores the
 * operate type, server paths and existence flag, and onCreate turns them into an
 * InstallVideoPluginPresenter. onCreateView registers the presenter's receiver, reads whether the
 * plugin is already installed, and either starts installing at once on Wi-Fi or waits for a button
 * tap. The presenter reports back through onUpdateDownloadProgress, onStartInstall,
 * onInstallSuccess and onInstallFailed. The installed flag is read once when the view is created,
 * and it picks update or install wording for every message.
 */
package com.baidu.netdisk.ui.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netdisk.ui.presenter.InstallVideoPluginPresenter;
import com.baidu.netdisk.ui.widget.BaseFragment;
import com.baidu.netdisk.ui.widget.RotateImageView;
import com.baidu.netdisk.util.NetworkUtils;
import com.baidu.netdisk.util.VideoPlayerPluginManager;
import com.baidu.netdisk_ss.R;

import java.util.ArrayList;

/**
 * 安装、更新播放器界面<br/>
 * 通过{@link InstallVideoPluginFragmentView#newInstance(int, ArrayList, boolean)}方法新建一个对象
 */
public class InstallVideoPluginFragmentView extends BaseFragment
        implements View.OnClickListener, IInstallVideoPluginView {

    /**
     * 操作类型
     */
    private static final String EXTRA_TYPE = "operateType";

    /**
     * 文件路径集合
     */
    private static final String KEY_SERVER_PATHS = "serverPaths";

    /**
     * 文件是否存在
     */
    private static final String KEY_IS_EXIST = "isExist";

    /**
     *  安装点击按钮
     */
    private Button mInstallButton;

    /**
     *  正在下载中布局
     */
    private LinearLayout mDownloadingView;

    /**
     * 欢迎布局
     */
    private LinearLayout mWelcomeView;

    /**
     * 加载图标
     */
    private RotateImageView mLoadingView;

    /**
     * 安装信息
     */
    private TextView mInfoView;

    /**
     * 加载进度
     */
    private TextView mProgressView;

    /**
     * 安装、更新播放器presenter
     */
    private InstallVideoPluginPresenter mInstallVideoPlayerPresenter;

    /**
     * 播放器是否已安装
     */
    private boolean mIsInstalled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_download_plugin, null, false);
        mWelcomeView = (LinearLayout) content.findViewById(R.id.ll_welcome);
        mDownloadingView = (LinearLayout) content.findViewById(R.id.loading_box);
        mInstallButton = (Button) content.findViewById(R.id.btn_install);
        mInstallButton.setOnClickListener(this);
        mInfoView = (TextView) content.findViewById(R.id.tv_info);
        mProgressView = (TextView) content.findViewById(R.id.loading_text);
        mLoadingView = (RotateImageView) content.findViewById(R.id.loading_icon);
        // Uses the presenter built in onCreate. If the fragment had no arguments, the presenter is
        // null and this call fails. onDestroyView unregisters it again.
        mInstallVideoPlayerPresenter.registerReceiver2();
        // Read only once. It decides update versus install wording here and in every later
        // callback, even after a successful install.
        mIsInstalled = VideoPlayerPluginManager.getInstance().isInstalled(
            getActivity().getApplicationContext());
        initView();
        return content;
    }

    /**
     * 判断网络，自动安装或者显示安装、更新界面
     */
    private void initView() {
        // On Wi-Fi the download starts without asking. On other networks the welcome panel and its
        // button wait for the user.
        if (NetworkUtils.isWifiConnected(getActivity().getApplicationContext())) {
            install();
        } else {
            if (mIsInstalled) {
                mInstallButton.setText(R.string.button_update);
                mInfoView.setText(R.string.info_update);
            } else {
                mInstallButton.setText(R.string.button_install);
                mInfoView.setText(R.string.info_install);
            }
            mWelcomeView.setVisibility(View.VISIBLE);
            mDownloadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onCreateView, and done before the base class tears the
        // view down.
        mInstallVideoPlayerPresenter.unregisterReceiver2();
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments no presenter is created, and the calls to it in onCreateView would
        // then fail.
        if (null != bundle) {
            int operateType = bundle.getInt(EXTRA_TYPE);
            ArrayList<String> serverPaths = bundle.getStringArrayList(KEY_SERVER_PATHS);
            boolean isExist = bundle.getBoolean(KEY_IS_EXIST);
            mInstallVideoPlayerPresenter = new InstallVideoPluginPresenter(this,
                    serverPaths, isExist, operateType);
        }
    }

    /**
     * 安装或者更新插件
     */
    private void install() {
        // Switches to the downloading panel before the presenter starts, so progress callbacks
        // update a visible view.
        initDownloadingView();
        mInstallVideoPlayerPresenter.installPlugin();
    }

    /**
     * 正在下载中界面
     */
    private void initDownloadingView() {
        mWelcomeView.setVisibility(View.GONE);
        mDownloadingView.setVisibility(View.VISIBLE);
        mLoadingView.startRotate();
        if (mIsInstalled) {
            // Starts the progress text at 0 percent. onUpdateDownloadProgress replaces it as the
            // percent changes.
            mProgressView.setText(getString(R.string.update_downloading, 0));
        } else {
            mProgressView.setText(getString(R.string.install_downloading, 0));
        }
    }

    /**
     * 初始化插件安装界面
     */
    public static InstallVideoPluginFragmentView newInstance(int operateType,
            ArrayList<String> serverPaths, boolean isExist) {
        // The keys written here are the same ones onCreate reads back.
        InstallVideoPluginFragmentView fragment = new InstallVideoPluginFragmentView();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_TYPE, operateType);
        bundle.putStringArrayList(KEY_SERVER_PATHS, serverPaths);
        bundle.putBoolean(KEY_IS_EXIST, isExist);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onUpdateDownloadProgress(int percent) {
        if (mIsInstalled) {
            mProgressView.setText(getString(R.string.update_downloading, percent));
        } else {
            mProgressView.setText(getString(R.string.install_downloading, percent));
        }
    }

    @Override
    public void onStartInstall() {
        mProgressView.setText(R.string.video_plugin_installing_tip);
    }

    @Override
    public void onInstallSuccess() {
        mLoadingView.stopRotate();
        mDownloadingView.setVisibility(View.GONE);
        mWelcomeView.setVisibility(View.VISIBLE);
        // The button is hidden on success. onInstallFailed shows it again with retry text.
        mInstallButton.setVisibility(View.GONE);
        if (mIsInstalled) {
            mInfoView.setText(R.string.update_success);
        } else {
            mInfoView.setText(R.string.install_success);
        }
    }

    @Override
    public void onInstallFailed(int error) {
        mLoadingView.stopRotate();
        mDownloadingView.setVisibility(View.GONE);
        mWelcomeView.setVisibility(View.VISIBLE);
        int id = R.string.video_plugin_install_failed_notification;
        // Codes 300, 301 and 302 pick the network, storage and SD card messages, each in update or
        // install form. For example, error 301 with the plugin already installed shows
        // video_plugin_get_failed_no_space_update. Any other code keeps the generic failure
        // notification.
        switch (error) {
            // 获取播放器失败，网络问题
            case 300:
                id = mIsInstalled
                        ? R.string.video_plugin_get_failed_network_update
                            : R.string.video_plugin_get_failed_network_install;
                break;
            // 获取播放器失败，空间不足
            case 301:
                id = mIsInstalled
                        ? R.string.video_plugin_get_failed_no_space_update
                            : R.string.video_plugin_get_failed_no_space_install;
                break;
            // 获取播放器失败，没有SD卡
            case 302:
                id = mIsInstalled
                        ? R.string.video_plugin_get_failed_no_sdcard_update
                            : R.string.video_plugin_get_failed_no_sdcard_install;
                break;

            default:
                break;
        }
        mInfoView.setText(id);
        // The same button now acts as retry, because onClick always calls install again.
        mInstallButton.setText(R.string.retry);
        mInstallButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Handles both the first install or update tap and every retry after a failure.
        install();
    }
}
