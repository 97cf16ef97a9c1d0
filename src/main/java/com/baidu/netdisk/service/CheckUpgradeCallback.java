/*
 * Turns the update client's query outcome into a result code for the ResultReceiver. Exceptions,
 * errors, a null update info and any status other than 1 all send code 1. A status that parses to
 * 1 sends code 0 with the ClientUpdateInfo attached. onFetched does nothing, so only onException,
 * onError and onCompleted ever reach the receiver. Failures from onException and onError carry a
 * message under key "0", while failures from onCompleted send Bundle.EMPTY.
 */
package com.baidu.netdisk.service;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.baidu.clientupdate.IClientUpdaterCallback;
import com.baidu.clientupdate.appinfo.AppSearchInfo;
import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RecommandAppInfo;
import com.baidu.clientupdate.appinfo.RuleInfo;
import com.baidu.netdisk.util.NetdiskLog;

import org.json.JSONObject;

/**
 * 升级信息查询结果callback
 *
 */
class CheckUpgradeCallback implements IClientUpdaterCallback {
    final FileSystemService service;
    /**
     * Must be non-null, because every callback except onFetched calls send on it.
     */
    final ResultReceiver receiver;

    CheckUpgradeCallback(FileSystemService fileSystemService, ResultReceiver receiver)
    {
        service = fileSystemService;
        this.receiver = receiver;
    }

    @Override
    public void onFetched(JSONObject JSONobject)
    {
    }

    @Override
    public void onException(JSONObject result)
    {
        // 查询失败
        if(result != null){
            NetdiskLog.verbose("FileSystemService", result.toString());
        }
        Bundle bdl = new Bundle();
        NetdiskLog.verbose("FileSystemService", "onException check upgrade onException");
        // Key "0" holds a readable failure text, and result code 1 tells the receiver the query
        // failed.
        bdl.putString("0", "请求异常");
        receiver.send(1, bdl);
    }

    @Override
    public void onError(JSONObject errResult)
    {
        if(errResult != null){
            NetdiskLog.verbose("FileSystemService", errResult.toString());
        }
        Bundle bdl = new Bundle();
        NetdiskLog.verbose("FileSystemService", "onError check upgrade onError");

        bdl.putString("0", "请求出错");
        receiver.send(1, bdl);
    }

    @Override
    public void onCompleted(ClientUpdateInfo clientUpdateInfo,
                            RecommandAppInfo recommandAppInfo, AppSearchInfo appSearchInfo,
                            RuleInfo ruleInfo)
    {
        if(clientUpdateInfo == null)
        {
        	NetdiskLog.verbose("FileSystemService", "onCompleted check upgrade failed");
            receiver.send(1, Bundle.EMPTY);
        } else if(TextUtils.isEmpty(clientUpdateInfo.mStatus) || !(Integer.valueOf(clientUpdateInfo.mStatus)).equals(Integer.valueOf(1)))
        {
            // Reached when mStatus is empty or parses to a number other than 1. A non-numeric
            // mStatus makes Integer.valueOf throw NumberFormatException before this point, so no
            // result is sent in that case.
            NetdiskLog.verbose("FileSystemService", "onCompleted check upgrade failed");
            receiver.send(1, Bundle.EMPTY);
        } else
        {
            Bundle bdl = new Bundle();
            NetdiskLog.verbose("FileSystemService", "onCompleted check upgrade succ");
            // The whole ClientUpdateInfo goes in as a Serializable, so the receiver reads it back
            // with getSerializable("CLIENT_UPDATE_INFO").
            bdl.putSerializable("CLIENT_UPDATE_INFO", clientUpdateInfo);
            receiver.send(0, bdl);
        }
    }
    
  }
