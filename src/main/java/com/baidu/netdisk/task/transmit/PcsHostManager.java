/*
 * Holds a single shared list of host authorities and records how often each caller's previous host
 * has been retried, and uses that record to pick the next host to try. The list starts with the
 * authority of the upload host URL. Once expireTime has passed, each nextHost call asks
 * FileSystemServiceHelper for locate-upload data through a LocateUploadHelper bound to the main
 * looper. setValidSeconds moves that expiry forward.
 */
package com.baidu.netdisk.task.transmit;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.util.ApiUrls;
import com.baidu.netdisk.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * PCS 域名管理
 * 
 */
public class PcsHostManager {

    /**
     * Milliseconds since the epoch. It starts at 0, so the first nextHost call always asks for a
     * refresh.
     */
    private long expireTime;
    List<String> hosts;

    /**
     * Keyed by the previous host; first is the index into hosts, second is the number of tries
     * made at that index.
     */
    HashMap<String, Pair<Integer, Integer>> hostAttempts = new HashMap<String, Pair<Integer, Integer>>(); // 域名尝试的记录
    private static PcsHostManager instance;

    // 当前域名
    String host;

    private PcsHostManager() {
        initHosts();
    }

    private void initHosts() {
        hosts = new ArrayList<String>();
        // getEncodedAuthority keeps the host together with any port.
        hosts.add(Uri.parse(ApiUrls.getPcsUploadHost()).getEncodedAuthority());
    }

    public synchronized static PcsHostManager getInstance() {
        if (instance == null) {
            instance = new PcsHostManager();
        }
        return instance;
    }

    /**
     * 刷新Locate-Upload 信息
     */
    private void refreshLocation() {
        if (!isValid()) {
            FileSystemServiceHelper.getLocateUpload2(NetDiskApplication.instance,
                    new LocateUploadHelper(this, new Handler(Looper.getMainLooper())));
        }
    }

    private boolean isValid() {
        return expireTime >= System.currentTimeMillis();
    }

    final void setValidSeconds(int seconds) {
        // Sets the expiry that many seconds after now; for example, 60 gives now + 60000 ms.
        expireTime = System.currentTimeMillis() + seconds * 1000;
    }

    /**
     * 下一个不同的服务器地址，返回 null 则表示没有可用服务器
     * 
     * 
     * @param preHost 之前用过的 host 地址
     * @param trySame true-记录一次重试，同一地址重试满 3 次后换下一个地址; false-不改变已有的记录
     * @return 服务器地址
     */
    public String nextHost(String preHost, boolean trySame) {

        refreshLocation();

        if (CollectionUtils.isEmpty(hosts)) {
            initHosts();
        }

        // The first call for a host records index 0 with one try, whatever trySame says.
        if (!hostAttempts.containsKey(preHost)) {
            hostAttempts.put(preHost, new Pair<Integer, Integer>(0, 1));
        } else {
            if (trySame) {

                Pair<Integer, Integer> value = hostAttempts.get(preHost);

                // With trySame the record goes (0,1), (0,2), (0,3), then (1,1), so each index gets
                // three tries before the next one is used.
                if (value.second >= 3) {

                    hostAttempts.put(preHost, new Pair<Integer, Integer>(value.first + 1, 1));
                } else {
                    hostAttempts.put(preHost, new Pair<Integer, Integer>(value.first, value.second + 1));
                }
            }
        }
        Integer currentIndex = hostAttempts.get(preHost).first;

        String result = null;

        // When the index passes the end of the list, the record is removed and null is returned.
        // With one host this happens at (1,1), and the next call starts again at index 0.
        if (currentIndex >= hosts.size()) {
            hostAttempts.remove(preHost);
        } else {
            result = hosts.get(currentIndex);
        }
        return result;
    }

    public String getHost() {
        return host;
    }
}
