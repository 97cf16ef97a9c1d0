/*
 * Copies shared files through a CopyByUserPresenter, then plays them or falls back to plugin
 * installation. newInstance stores the paths, user key, share id and a fixed operate type of 2,
 * and onCreate builds the presenter from them. onCreateView shows a spinning loading box, and
 * onActivityCreated starts the copy. The presenter ends with either showSuccess, which opens the
 * player or swaps in the install screen, or showError, which replaces the spinner with the
 * message.
 */
package com.baidu.netdisk.ui.view;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netdisk.plugin.videoplayer.VideoPlayerActivity;
import com.baidu.netdisk.ui.presenter.CopyByUserPresenter;
import com.baidu.netdisk.ui.widget.BaseFragment;
import com.baidu.netdisk.ui.widget.RotateImageView;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.VideoPlayerPluginManager;
import com.baidu.netdisk_ss.R;

import java.util.ArrayList;

/**
 * 根据用户类型复制文件普通用户版本
 */
public class SimpleCopyByUserFragmentView extends  BaseFragment
        implements ICopyByUserView, Wap2NetdiskConstant {
    public static final String TAG = "SimpleCopyByUserFragmentView";

    private TextView mErrorTV;

    /**
     * 加载图标
     */
    private RotateImageView mLoadingIcon;

    /**
     * 加载标题
     */
    private TextView mLoadingText;

    /**
     * 加载框
     */
    private LinearLayout mLoadingBox;

    private CopyByUserPresenter mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must come from newInstance. Otherwise getArguments() is null and this fails.
        mPresenter = new CopyByUserPresenter(this,
                getArguments().getInt("operateType"), getArguments().getStringArrayList("serverPaths"),
                getArguments().getString("userKey"), getArguments().getString("shareId"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutView = inflater.inflate(R.layout.simple_copy_by_user_fragment_view, null, false);
        mErrorTV = (TextView)findViewById(R.id.errorText);
        // The error text stays hidden and the loading box stays visible until the presenter
        // reports a result.
        mErrorTV.setVisibility(View.GONE);
        mLoadingBox = (LinearLayout) findViewById(R.id.loading_box);
        mLoadingBox.setVisibility(View.VISIBLE);
        mLoadingIcon = (RotateImageView) findViewById(R.id.loading_icon);
        mLoadingIcon.startRotate();
        mLoadingText = (TextView) findViewById(R.id.loading_text);
        mLoadingText.setText(R.string.loading_video);
        return mLayoutView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPresenter.startCopy();
    }
    @Override
    public void showSuccess(ArrayList<String> serverPaths, boolean isExist) {
        mLoadingIcon.stopRotate();
        // The player is used only when the plugin is installed and hasSecondApkVersionChanged()
        // returns false. If either condition fails, the install screen is shown instead.
        if (VideoPlayerPluginManager.getInstance().isInstalled(getContext())
                && !NetDiskUtils.hasSecondApkVersionChanged()) {
            VideoPlayerActivity.startVideoPlayerActivity(getActivity(),
                    serverPaths, null, isExist, 2);
            // Finishes the host activity once the player has been started, so this loading screen
            // is removed from the back stack.
            getActivity().finish();
        } else {
            // 播放器不可用，切换到插件安装界面
            mPresenter.runInBackground();
            // Passes on the same operate type 2, paths and existence flag to the install screen.
            InstallVideoPluginFragmentView fragmentView =
                    InstallVideoPluginFragmentView.newInstance(2,
                    serverPaths, isExist);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // getId() is the container this fragment was added to, so the install screen takes its
            // place there.
            transaction.replace(getId(), fragmentView);
            transaction.commit();
        }
    }

    @Override
    public void showCurrentTargetPath(String targetPath) {

    }

    @Override
    public void showError(String msg) {
        mLoadingIcon.stopRotate();
        mErrorTV.setVisibility(View.VISIBLE);
        mErrorTV.setText(msg);
        // Hides the loading box so only the error message remains.
        mLoadingBox.setVisibility(View.GONE);
    }

    public static SimpleCopyByUserFragmentView newInstance(ArrayList<String> serverPaths,
            String userKey, String shareId) {
        SimpleCopyByUserFragmentView fragment = new SimpleCopyByUserFragmentView();
        Bundle args = new Bundle();
        args.putStringArrayList("serverPaths", serverPaths);
        args.putString("userKey", userKey);
        args.putString("shareId", shareId);
        // The operate type is always 2 for fragments built here.
        args.putInt("operateType", 2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showLoading() {

    }
}
