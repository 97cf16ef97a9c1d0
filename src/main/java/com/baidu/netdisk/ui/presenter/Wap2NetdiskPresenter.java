/*
 * Parses an incoming Intent whose scheme is video into a Wap2NetdiskInfo and passes it to the
 * view. A null intent, or one with any other scheme or no scheme, closes the view instead.
 */
package com.baidu.netdisk.ui.presenter;

import android.content.Intent;
import android.net.Uri;

import com.baidu.netdisk.ui.view.IWap2NetdiskView;
import com.baidu.netdisk.ui.view.Wap2NetdiskConstant;
import com.baidu.netdisk.util.NetdiskLog;

import java.util.ArrayList;

public class Wap2NetdiskPresenter implements Wap2NetdiskConstant {
    private IWap2NetdiskView view;

    private Wap2NetdiskInfo shareInfo;

    public Wap2NetdiskPresenter(IWap2NetdiskView view) {
        this.view = view;
    }

    public void parseIntent(Intent intent) {
        if(null == intent) {
            view.closeView();
            return;
        }

        String scheme = intent.getScheme();
        // Only the exact scheme "video" is accepted; the null and empty checks only guard the
        // equals call.
        if (null != scheme && !scheme.equals("") && scheme.equals("video")) {
            // getData() must be non-null for this scheme, and an absent query parameter comes back
            // as a null field.
            Uri uri = intent.getData();

            String action = uri.getQueryParameter("action");
            String shareId = uri.getQueryParameter("shareid");
            String uk = uri.getQueryParameter("uk");
            String mpath = uri.getQueryParameter("path");

            shareInfo = new Wap2NetdiskInfo();
            // An action of "save" gives type 1, and any other value, including none, gives type 2.
            if("save".equals(action)) {
                shareInfo.type = 1;
            } else {
                shareInfo.type = 2;
            }
            shareInfo.shareId = shareId;
            shareInfo.uk = uk;
            // Exactly one path is stored, even when it is null, so toString always finds an entry.
            shareInfo.paths = new ArrayList<String>(1);
            shareInfo.paths.add(mpath);
            NetdiskLog.debug("Wap2NetdiskViewPresenter",shareInfo.toString());

            view.showData(shareInfo);
        } else {
            view.closeView();
        }
    }
}
