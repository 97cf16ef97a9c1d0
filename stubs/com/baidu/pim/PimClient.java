/* Stand-in for the Baidu SMS cloud SDK's client (com.baidu.pim.PimClient), which can't be had
 * here: backs up the phone's SMS, read through the content resolver (content://sms), to the
 * cloud by JSON HTTP POST (see SmsCloud), lists the devices that have backups and their counts,
 * and restores messages to the phone through the content resolver. MMS are not carried. */
package com.baidu.pim;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.common.ModuleManager;
import com.baidu.pim.smsmms.business.IMessage;
import com.baidu.pim.smsmms.business.impl.MessageImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Message backup and restore for one account. Backup and restore run on a worker thread of their
 * own and report to the listener there; the device list and the count are fetched on the
 * caller's thread, which must not be the main thread.
 */
public class PimClient {

    private static final String PREFS = "pim_sms_client";

    /**
     * Messages per request.
     */
    private static final int BATCH = 100;

    private final Context context;

    private final String uid;

    private final SmsCloud cloud;

    private volatile boolean canceled;

    /**
     * appId and versionCode identify the calling app; the stand-in's server does not need them.
     */
    public PimClient(String bduss, String appId, String versionCode, String uid, Context context) {
        this(bduss, uid, context);
    }

    public PimClient(String bduss, String uid, Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.uid = uid;
        this.cloud = new SmsCloud(bduss, uid);
        ModuleManager.getInstance().setContext(this.context);
    }

    /**
     * Sends the phone's SMS not sent before (the Increment mode) in batches, on a worker thread.
     */
    public void startMsgBackup(final IPimTaskListener listener, final PimConfig config) {
        if (listener == null) {
            return;
        }
        if (config == null || config.messageType == null) {
            listener.onError(SmsCloud.ERROR_BAD_REPLY, "no backup config");
            return;
        }
        canceled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                runBackup(listener, config);
            }
        }, "PimSmsBackup").start();
    }

    private void runBackup(IPimTaskListener listener, PimConfig config) {
        listener.onStart();
        PimMsgResultBean result = new PimMsgResultBean();
        int status = 0;
        String statusMessage = "ok";
        List<ContentValues> messages = new ArrayList<ContentValues>();
        if (config.messageType != PimConfig.MessageType.MessageType_MMS) {
            messages = messageStore().getMessages(IMessage.MsgType.TypeSMS, lastBackupDate(), -1L);
        }
        int total = messages.size();
        int done = 0;
        while (done < total) {
            if (canceled) {
                listener.onCancel("canceled");
                break;
            }
            List<ContentValues> batch = messages.subList(done, Math.min(total, done + BATCH));
            SmsCloud.Reply reply;
            try {
                JSONObject body = new JSONObject();
                body.put("device", deviceId());
                body.put("device_alias", deviceAlias());
                body.put("messages", SmsCloud.toJson(batch));
                reply = cloud.post("backup", body);
            } catch (JSONException e) {
                reply = new SmsCloud.Reply();
                reply.errorCode = SmsCloud.ERROR_BAD_REPLY;
                reply.errorMsg = e.toString();
            }
            if (reply.errorCode == SmsCloud.CANCELED) {
                listener.onCancel("canceled");
                break;
            }
            if (reply.errorCode != 0) {
                status = reply.errorCode;
                statusMessage = reply.errorMsg;
                result.smsFail += total - done;
                break;
            }
            result.smsSuc += batch.size();
            done += batch.size();
            setLastBackupDate(batch.get(batch.size() - 1).getAsLong("date"));
            listener.onProgress(new PimProgressBean(done * 100 / total));
        }
        if (total == 0) {
            listener.onProgress(new PimProgressBean(100));
        }
        listener.onEnd(new PimMessageEndBean(status, statusMessage, result));
    }

    public void cancelMsgBackup() {
        canceled = true;
        cloud.cancel();
    }

    /**
     * Restores, on a worker thread, the cloud's SMS of all devices (Increment) or of the config's
     * device (Device) that the phone does not have yet.
     */
    public void startMsgRestore(final IPimTaskListener listener, final PimConfig config) {
        if (listener == null) {
            return;
        }
        if (config == null || config.restoreMode == null) {
            listener.onError(SmsCloud.ERROR_BAD_REPLY, "no restore config");
            return;
        }
        canceled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                runRestore(listener, config);
            }
        }, "PimSmsRestore").start();
    }

    private void runRestore(IPimTaskListener listener, PimConfig config) {
        listener.onStart();
        PimMsgResultBean result = new PimMsgResultBean();
        int status = 0;
        String statusMessage = "ok";
        IMessage store = messageStore();
        String device = config.restoreMode == PimConfig.MessageRestoreMode.MessageRestoreMode_Device
                ? config.deviceId : null;
        int start = 0;
        int total = -1;
        boolean stop = config.messageType == PimConfig.MessageType.MessageType_MMS;
        while (!stop) {
            if (canceled) {
                listener.onCancel("canceled");
                break;
            }
            SmsCloud.Reply reply;
            try {
                JSONObject body = new JSONObject();
                if (!TextUtils.isEmpty(device)) {
                    body.put("device", device);
                }
                body.put("start", start);
                body.put("limit", BATCH);
                reply = cloud.post("list", body);
            } catch (JSONException e) {
                reply = new SmsCloud.Reply();
                reply.errorCode = SmsCloud.ERROR_BAD_REPLY;
                reply.errorMsg = e.toString();
            }
            if (reply.errorCode == SmsCloud.CANCELED) {
                listener.onCancel("canceled");
                break;
            }
            if (reply.errorCode != 0) {
                status = reply.errorCode;
                statusMessage = reply.errorMsg;
                break;
            }
            if (total < 0) {
                total = reply.json.optInt("total", 0);
            }
            JSONArray page = reply.json.optJSONArray("messages");
            int count = page == null ? 0 : page.length();
            for (int i = 0; i < count && !canceled; i++) {
                JSONObject json = page.optJSONObject(i);
                if (json == null) {
                    continue;
                }
                ContentValues message = SmsCloud.fromJson(json);
                if (!store.hasMessage(message)) {
                    if (store.addMessage(message)) {
                        result.smsSuc++;
                    } else {
                        result.smsFail++;
                    }
                }
            }
            start += count;
            if (total > 0) {
                listener.onProgress(new PimProgressBean(Math.min(100, start * 100 / total)));
            }
            stop = count == 0 || start >= total;
        }
        if (canceled && stop) {
            // cancelled while the last page was written
            listener.onCancel("canceled");
        }
        listener.onEnd(new PimMessageEndBean(status, statusMessage, result));
    }

    public void cancelMsgRestore() {
        canceled = true;
        cloud.cancel();
    }

    /**
     * The devices that have SMS in the cloud; on failure the error code with an empty list.
     */
    public PimDeviceListBean getCloudDeviceList() {
        SmsCloud.Reply reply = cloud.post("devices", new JSONObject());
        if (reply.errorCode != 0) {
            return new PimDeviceListBean(reply.errorCode, null);
        }
        ArrayList<PimDeviceBean> devices = new ArrayList<PimDeviceBean>();
        JSONArray array = reply.json.optJSONArray("devices");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                devices.add(new PimDeviceBean(json.optString("device"), json.optString("device_alias"),
                        json.optInt("sms_total")));
            }
        }
        return new PimDeviceListBean(0, devices);
    }

    /**
     * The count of SMS in the cloud over all devices.
     */
    public PimMsgCountBean getCloudMsgCount() {
        PimDeviceListBean devices = getCloudDeviceList();
        if (devices.getErrorCode() != 0) {
            return new PimMsgCountBean(devices.getErrorCode(), 0L);
        }
        long count = 0;
        for (PimDeviceBean device : devices.getDeviceList()) {
            count += device.getSmsTotal();
        }
        return new PimMsgCountBean(0, count);
    }

    private IMessage messageStore() {
        IMessage store = ModuleManager.getInstance().newModule(IMessage.class);
        return store != null ? store : new MessageImpl(context);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Date of the newest SMS this account has backed up from this phone, or -1 for none.
     */
    private long lastBackupDate() {
        return prefs().getLong("backup_date_" + uid, -1L);
    }

    private void setLastBackupDate(Long date) {
        if (date != null) {
            prefs().edit().putLong("backup_date_" + uid, date).commit();
        }
    }

    /**
     * This phone's id in the cloud: its Android id, or a random id kept for it.
     */
    private String deviceId() {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException e) {
            id = null;
        }
        if (TextUtils.isEmpty(id)) {
            id = prefs().getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs().edit().putString("device_id", id).commit();
            }
        }
        return id;
    }

    /**
     * The model name, "_" and the start of the device id; the screens show the part before the
     * last "_".
     */
    private String deviceAlias() {
        String id = deviceId();
        return Build.MODEL + "_" + id.substring(0, Math.min(6, id.length()));
    }
}
