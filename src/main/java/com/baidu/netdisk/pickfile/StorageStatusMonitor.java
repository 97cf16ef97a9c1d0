/*
 * Watches storage volumes being mounted and unmounted, and tells a listener whether the SD card
 * path or the internal storage path changed. The monitor registers itself with the application
 * context as soon as it is built. It is matched by file-scheme MEDIA_MOUNTED and MEDIA_UNMOUNTED
 * broadcasts. The listener interface's default methods chain a per-volume call into a check of
 * that volume's current state, which ends in onStorageMounted or onStorageUnmounted.
 */
package com.baidu.netdisk.pickfile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.storage.DeviceStorageManager;

import java.io.File;

public class StorageStatusMonitor extends BroadcastReceiver
{

    /**
     * Registration happens here, so every instance receives broadcasts until unregister is called.
     */
    public StorageStatusMonitor(StateChangeListener listener)
    {
        storageInfo = DeviceStorageManager.getInstance();
        this.listener = listener;
        register();
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        NetdiskLog.debug("UI", "intent.getAction()= " + intent.getAction());
        if (intent.getAction().equals("android.intent.action.MEDIA_MOUNTED") || intent.getAction().equals("android.intent.action.MEDIA_UNMOUNTED"))
        {
            // Only a mount refreshes the storage manager; an unmount is matched against paths from
            // the instance already held.
            if (intent.getAction().equals("android.intent.action.MEDIA_MOUNTED"))
                storageInfo = DeviceStorageManager.refreshInstance();
            // The broadcast's data path is compared with the SD card path first, then with the
            // internal path. A volume matching neither is ignored.
            if (intent.getData().getPath().equals(storageInfo.getSdcardPath()))
            {
                NetdiskLog.info("UI", "SD card state changed");
                if (listener != null)
                    listener.onSdcardStateChanged();
            } else
            if (intent.getData().getPath().equals(storageInfo.getInternalStoragePath()))
            {
                NetdiskLog.info("UI", "internal storage state changed");
                if (listener != null)
                    listener.onInternalStorageStateChanged();
            }
        }
    }

    private void register()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.MEDIA_MOUNTED");
        filter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        filter.addDataScheme("file");
        NetDiskApplication.getInstance().registerReceiver(this, filter);
    }

    /**
     * A receiver that is no longer registered makes unregisterReceiver throw
     * IllegalArgumentException, which is only logged. Clearing listener stops dispatch even if
     * broadcasts still arrive.
     */
    public void unregister()
    {
        try
        {
            NetDiskApplication.getInstance().unregisterReceiver(this);
        }
        catch (IllegalArgumentException e)
        {
            NetdiskLog.error("UI", e.toString());
        }
        listener = null;
    }

    private StateChangeListener listener;
    private DeviceStorageManager storageInfo;

    /**
     * Told when a storage volume was mounted or unmounted. The monitor calls onSdcardStateChanged
     * or onInternalStorageStateChanged; a listener overrides the pair it needs, either by volume
     * (onSdCardStateChanged, onPhoneMemoryStateChanged) or by state (onStorageMounted,
     * onStorageUnmounted, told from the volume's state after the change).
     */
    public interface StateChangeListener
    {
        /** The SD card (the primary storage) changed. */
        default void onSdcardStateChanged()
        {
            onSdCardStateChanged();
        }

        /** The phone's own memory changed. */
        default void onInternalStorageStateChanged()
        {
            onPhoneMemoryStateChanged();
        }

        default void onSdCardStateChanged()
        {
            // The path comes from DeviceStorageManager.getInstance(), not from the monitor's own
            // refreshed field.
            notifyByState(this, DeviceStorageManager.getInstance().getSdcardPath());
        }

        default void onPhoneMemoryStateChanged()
        {
            notifyByState(this, DeviceStorageManager.getInstance().getInternalStoragePath());
        }

        /** A storage volume is mounted now. */
        default void onStorageMounted()
        {
        }

        /** A storage volume is not mounted any more. */
        default void onStorageUnmounted()
        {
        }
    }

    /**
     * A null path checks the primary external storage state; otherwise the state of the volume
     * holding that path is read. Any state other than MEDIA_MOUNTED, such as removed or unmounted,
     * is reported as onStorageUnmounted.
     */
    static void notifyByState(StateChangeListener listener, String volumePath)
    {
        String state = volumePath == null ? Environment.getExternalStorageState()
                : Environment.getExternalStorageState(new File(volumePath));
        if (Environment.MEDIA_MOUNTED.equals(state))
            listener.onStorageMounted();
        else
            listener.onStorageUnmounted();
    }
}
