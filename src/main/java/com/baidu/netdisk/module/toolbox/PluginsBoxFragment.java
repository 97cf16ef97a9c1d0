/*
 * Tool box screen with two plugin items, album backup and video, each opening its own activity
 * when tapped. A PluginsBoxPresenter created in onCreate, with this fragment as its view, supplies
 * each item's active state on resume. The presenter can call the IPluginsBoxView methods, and the
 * album ones post the visual change onto the item view. Listeners are registered in onCreate and
 * unregistered in onDestroy. The personal-info and SMS callbacks do nothing here.
 */
package com.baidu.netdisk.module.toolbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.netdisk.ui.AlbumBackUpActivity;
import com.baidu.netdisk.ui.view.VideoWidgetActivity;
import com.baidu.netdisk.ui.widget.BaseFragment;
import com.baidu.netdisk.ui.widget.PluginsItemView;
import com.baidu.netdisk_ss.R;

/**
 * 插件工具Fragment
 */
public class PluginsBoxFragment extends BaseFragment implements IPluginsBoxView, View.OnClickListener{

    private final static String TAG = "PluginsBoxFragment";

    private PluginsBoxPresenter mPresenter;

    private PluginsItemView mAlbumBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onResume and onDestroy both use it.
        mPresenter = new PluginsBoxPresenter(this);
        mPresenter.registerListeners();
    }

    @Override
    public void onDestroy() {
        mPresenter.unregisterListeners();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mLayoutView = inflater.inflate(R.layout.fragment_toolbox_plugins, null,
                false);
        mAlbumBack = (PluginsItemView) mLayoutView
                .findViewById(R.id.plugins_album_back);
        // mVideoSetting is declared further down. Both item fields are set only here, so every
        // state method below needs the view to have been created.
        mVideoSetting = (PluginsItemView) mLayoutView
                .findViewById(R.id.plugins_video);
        mAlbumBack.setOnClickListener(this);
        mVideoSetting.setOnClickListener(this);
        return mLayoutView;
    }

    @Override
    public void onClick(View v) {
        // Each plugin item opens its own screen.
        if (v == mAlbumBack) {
            startActivity(new Intent(getActivity(), AlbumBackUpActivity.class));
        } else if (v == mVideoSetting) {
            startActivity(new Intent(getActivity(), VideoWidgetActivity.class));
        }
    }

    @Override
    public void onResume() {
        // Item states are read again from the presenter on every resume, not only when the view is
        // created.
        setPluginsStatus();
        mPresenter.updateAlbumBackupState();
        mPresenter.registerVideoReceiver(this);
        super.onResume();
    }

    private PluginsItemView mVideoSetting;

    private void setPluginsStatus() {
        // The album item is active when auto backup is on. The video item is active when the
        // presenter reports that backup is allowed.
        mAlbumBack.setActive(mPresenter.isAutoBackupEnabled());
        mVideoSetting.setActive(mPresenter.isBackupAllowed());
    }

    public void setVideoIsNotNew() {
        // Sets the video item active directly, without asking the presenter.
        mVideoSetting.setActive(true);
    }

    @Override
    public void setPimIsRunning() {
    }

    @Override
    public void setPimRunningEnd() {
    }

    @Override
    public void setSMSIsRunning() {
    }

    @Override
    public void setSMSRunningEnd() {
    }

    @Override
    public void setAlbumBackIsRunning() {
        setRunning(mAlbumBack);
    }

    public void setAlbumBackRunningError() {
        setRunningError(mAlbumBack);
    }

    @Override
    public void setAlbumBackRunningEnd() {
        setRunningEnd(mAlbumBack);
    }

    private void setRunning(PluginsItemView pluginsAlbumBack) {
        // View.post runs the change on the UI thread, so these callbacks can be made from any
        // thread.
        pluginsAlbumBack.post(new StartRunningRunnable(this,pluginsAlbumBack));
    }

    private void setRunningEnd(PluginsItemView pluginsAlbumBack) {
        pluginsAlbumBack.post(new StopRunningRunnable(this,pluginsAlbumBack));
    }

    private void setRunningError(PluginsItemView pluginsAlbumBack) {
        pluginsAlbumBack.post(new SetRunningErrorRunnable(this,pluginsAlbumBack));
    }

    public static PluginsBoxFragment newInstance() {
        return new PluginsBoxFragment();
    }

}
