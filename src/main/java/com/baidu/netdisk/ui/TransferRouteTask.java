/*
 * Decides which screen Navigate opens. The constructor takes the intent's data URI. With none, the
 * background step reads the "transfer" asset as text, logs it and marks the transfer as opened.
 * The UI step opens the wap view for the URI or the asset text, or the main screen when the text
 * is empty. Subclasses change the destination by overriding routeToTarget.
 */
package com.baidu.netdisk.ui;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.baidu.netdisk.ui.view.Wap2NetdiskActivityView;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.config.ConfigStore;
import com.baidu.netdisk_ss.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * 根据 Intent 数据或 transfer 配置路由界面
 */
class TransferRouteTask extends AsyncTask<Void, Object, String> {

    protected WeakReference<Navigate> navigateRef;
    /**
     * Read once in the constructor; when set, the asset is not read and this URI decides the
     * route.
     */
    protected Uri dataUri;

    protected TransferRouteTask(Navigate navigate) {
        navigateRef = new WeakReference<Navigate>(navigate);
        dataUri = navigate.getIntent().getData();
    }

    @Override
    protected String doInBackground(Void... params) {
        InputStream is = null;
        String transfer = null;
        Navigate navigate = navigateRef.get();
        if (navigate == null) {
            return null;
        }
        // With an intent URI the method returns before the try, so the asset is skipped and the
        // flag in finally is not written either.
        if (null != dataUri) {
            return null;
        }
        try {
            is = navigate.getAssets().open("transfer");
            // available() is taken as the full asset size and a single read fills the buffer; the
            // bytes decode with the platform default charset.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            transfer = new String(buffer);
            NetdiskStatisticsLog.logTransfer(transfer);
        } catch (IOException e) {
            NetdiskLog.warn("Navigate", "", e);
        } finally {
            // The flag is written even when opening or reading fails, since it sits in finally.
            ConfigStore.put("HAS_OPENED_TRANSFER_VERSION", true);
            ConfigStore.commit();
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    NetdiskLog.warn("Navigate", "", e);
                }
            }
        }
        return transfer;
    }

    @Override
    protected void onPostExecute(String result) {
        // Routing is split out so LoginRouteTask can send the same inputs to the login screen.
        routeToTarget(result);
    }

    protected void routeToTarget(String result) {
        super.onPostExecute(result);
        Navigate navigate = navigateRef.get();
        if (navigate == null) {
            return;
        }
        if (null != dataUri) {
            // Each branch that opens the wap view slides it in from the left and finishes
            // Navigate; the main-screen branch does not finish it here.
            Wap2NetdiskActivityView
                    .startWap2NetdiskAcitivity(navigate, dataUri);
            navigate.overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
            navigate.finish();
        } else {
            if (TextUtils.isEmpty(result)) {
                navigate.showMainActivity();
            } else {
                NetdiskLog.debug("Navigate", "parse:" + result);
                Uri uri = Uri.parse(result);
                Wap2NetdiskActivityView.startWap2NetdiskAcitivity(navigate,
                        uri);
                navigate.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                navigate.finish();
            }
        }
    }
}
