/*
 * Receives the user-configuration fetch result on the Handler of the constructing thread and only
 * logs when the result code is 1; every other code is ignored.
 */
package com.baidu.netdisk.ui.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.netdisk.util.NetdiskLog;

/**
 * @description 获取用户配置信息返回
 * 
 */
public class GetUserConfReceiver extends ResultReceiver {

    public GetUserConfReceiver() {
        super(new Handler());
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        switch (resultCode) {
            case 1:
                NetdiskLog.verbose("MyNetdiskActivity", "getUserConf back");
                break;
        }
    }
}
