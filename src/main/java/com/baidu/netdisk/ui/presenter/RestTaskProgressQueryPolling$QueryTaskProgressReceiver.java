package com.baidu.netdisk.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.io.model.filesystem.QueryRestTaskProgressResponse;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

class RestTaskProgressQueryPolling$QueryTaskProgressReceiver extends ResultReceiver
{
    private RestTaskProgressQueryPolling owner;

    public RestTaskProgressQueryPolling$QueryTaskProgressReceiver(Handler handler, RestTaskProgressQueryPolling owner)
    {
        super(handler);
        this.owner = owner;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData)
    {
        super.onReceiveResult(resultCode, resultData);
        if (owner == null)
            return;

        switch (resultCode)
        {

            // Only code 1 is success and resets the failure streak; any other code adds one.
            case 1:
            {
                owner.failCount = 0;
                NetdiskLog.log("PollingUtil", "query rest task progress success");
                QueryRestTaskProgressResponse response = resultData.getParcelable("com.baidu.netdisk.EXTRA_RESULT");
                // A null response still counts as success, but nothing is shown, broadcast or
                // refreshed.
                if (response != null)
                {
                    NetdiskLog.log("PollingUtil", "has finish task");
                    Context context = NetDiskApplication.getInstance();
                    // Only the toast is skipped in quick polling; the broadcast and list refresh
                    // still follow.
                    if (!owner.quickPolling)
                    {
                        ToastUtils.showToast(context, context.getString(R.string.complete_offline_task));
                    }

                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.baidu.netdisk.ACTION_NEW_FINISH_OFFLINE_TASK"));
                    // 刷新文件列表
                    FileSystemServiceHelper.startDiff(context, null);
                }
                break;
            }
            default:
                owner.failCount++;
                NetdiskLog.log("PollingUtil", "query rest task progress failed");
                break;
        }

        synchronized (RestTaskProgressQueryPolling.class)
        {
            // Rescheduling stops once failCount reaches 5. Only a success resets it, so a later
            // startPolling runs one query and stops again if that fails.
            if (owner.failCount < 5)
            { // 查询失败连续5次后停止查询
                owner.pollHandler.sendEmptyMessageDelayed(100, owner.getPollInterval());
            }
            // Cleared even when nothing is rescheduled, so startPolling can begin again.
            owner.polling = false;
        }
    }
}
