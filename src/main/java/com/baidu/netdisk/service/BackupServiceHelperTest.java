package com.baidu.netdisk.service;

import android.test.ActivityInstrumentationTestCase2;

import com.baidu.netdisk.ui.AboutActivity;

@SuppressWarnings("deprecation")
public class BackupServiceHelperTest extends ActivityInstrumentationTestCase2<AboutActivity> {

    private BackupServiceHelper helper;

    protected BackupServiceHelperTest() {
        super(AboutActivity.class);
    }

    @Override
    public void setUp() {
        // BackupServiceHelper has no instance fields, so each test's fresh instance carries no
        // state.
        helper = new BackupServiceHelper();
    }

    @Override
    public void tearDown() throws Exception {
        // 关闭Activity
        getActivity().finish();
        super.tearDown();
    }
}
