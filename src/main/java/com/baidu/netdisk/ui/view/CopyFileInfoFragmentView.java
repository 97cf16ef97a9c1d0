/*
 * Shows a shared file's name and size, and holds a thumbnail view. newInstance packs the server
 * paths, user key and share id into the arguments, and onCreate hands them to a
 * CopyFileInfoPresenter. onCreateView binds the three views. onActivityCreated then asks the
 * presenter to load the file info, which it sends back through showFileName and showFileSize.
 */
package com.baidu.netdisk.ui.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netdisk.ui.presenter.CopyFileInfoPresenter;
import com.baidu.netdisk.ui.widget.BaseFragment;
import com.baidu.netdisk_ss.R;

import java.util.ArrayList;

/**
 * 简易文件信息页面
 */
public class CopyFileInfoFragmentView extends BaseFragment
        implements ICopyFileInfoView, Wap2NetdiskConstant {
    public static final String TAG = "CopyFileInfoFragmentView";

    private ImageView mThumbnailIV;

    private TextView mFileNameTV;

    private TextView mFileSizeTV;

    private CopyFileInfoPresenter mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless the fragment was built by newInstance, so creating it any
        // other way fails here.
        mPresenter = new CopyFileInfoPresenter(this,
                getArguments().getStringArrayList("serverPaths"), getArguments().getString("userKey"),
                getArguments().getString("shareId"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutView = inflater.inflate(R.layout.copy_file_info_layout, container, false);
        mThumbnailIV = (ImageView) findViewById(R.id.thumbnail);
        mFileNameTV = (TextView) findViewById(R.id.fileName);
        mFileSizeTV = (TextView) findViewById(R.id.fileSize);
        return mLayoutView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts only after onCreateView has bound the views, so the presenter's callbacks
        // find them set.
        mPresenter.loadFileInfo();
    }

    @Override
    public void showFileName(String fileName) {
        if (mFileNameTV != null) {
            mFileNameTV.setText(fileName);
        }
    }

    @Override
    public void showFileSize(String fileSize) {
        // Puts the raw size text into the file_size format string. Unlike showFileName there is no
        // null check, so this must run after onCreateView.
        String fileSizeStr = getResources().getString(R.string.file_size, fileSize);
        mFileSizeTV.setText(fileSizeStr);
    }

    @Override
    public void showError(String msg) {

    }


    /**
     * Gives other code the thumbnail view to fill. It returns null before onCreateView has run.
     */
    public ImageView getThumbnailImageView() {
        return mThumbnailIV;
    }

    public static CopyFileInfoFragmentView newInstance(ArrayList<String> serverPaths,
            String userKey, String shareId) {
        CopyFileInfoFragmentView fragment = new CopyFileInfoFragmentView();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("serverPaths", serverPaths);
        bundle.putString("userKey", userKey);
        bundle.putString("shareId", shareId);
        fragment.setArguments(bundle);
        return fragment;
    }

}
