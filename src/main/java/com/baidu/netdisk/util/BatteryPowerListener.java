package com.baidu.netdisk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.baidu.netdisk.listener.PowerChangedListener;
import com.baidu.netdisk.listener.PowerListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives the battery broadcasts (ACTION_BATTERY_CHANGED, BATTERY_LOW/OKAY, POWER_CONNECTED/
 * DISCONNECTED) and keeps the battery state for the whole app. The battery is "low" when its
 * charge is below {@link #LOW_POWER_PERCENT} percent and it is not charging; album backup does
 * not run then. Registered {@link PowerListener}s hear when it turns low or adequate, and the
 * bound {@link PowerChangedListener} (the video player) hears the charge as a level of 1 to 4.
 */
public class BatteryPowerListener extends BroadcastReceiver {

    private static final String TAG = "BatteryPowerListener";

    /** Below this charge, in percent, a battery that is not charging counts as low. */
    public static final int LOW_POWER_PERCENT = 15;

    private static volatile int sPercent = 100;

    private static volatile boolean sCharging = false;

    private static volatile boolean sLowPower = false;

    private static final Map<String, PowerListener> LISTENERS = new HashMap<String, PowerListener>();

    private static WeakReference<PowerChangedListener> sBoundListener;

    /** The context this receiver was registered on, learnt from its broadcasts. */
    private Context mRegisteredContext;

    public BatteryPowerListener() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        mRegisteredContext = context;
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            if (level >= 0 && scale > 0) {
                sPercent = level * 100 / scale;
            }
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            sCharging = plugged != 0 || status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
        } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            sCharging = true;
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            sCharging = false;
        } else if (Intent.ACTION_BATTERY_LOW.equals(action)) {
            if (sPercent >= LOW_POWER_PERCENT) {
                sPercent = LOW_POWER_PERCENT - 1;
            }
        } else if (Intent.ACTION_BATTERY_OKAY.equals(action)) {
            if (sPercent < LOW_POWER_PERCENT) {
                sPercent = LOW_POWER_PERCENT;
            }
        } else {
            return;
        }
        NetdiskLog.v(TAG, "battery " + sPercent + "% charging=" + sCharging);
        updateLowPower();
        PowerChangedListener bound = sBoundListener == null ? null : sBoundListener.get();
        if (bound != null) {
            bound.onPowerLevelChanged(getPowerLevel());
        }
    }

    private static void updateLowPower() {
        boolean low = sPercent < LOW_POWER_PERCENT && !sCharging;
        if (low == sLowPower) {
            return;
        }
        sLowPower = low;
        List<PowerListener> listeners;
        synchronized (LISTENERS) {
            listeners = new ArrayList<PowerListener>(LISTENERS.values());
        }
        for (PowerListener listener : listeners) {
            if (low) {
                listener.powerLacked();
            } else {
                listener.powerAdequated();
            }
        }
    }

    // ------------------------------------------------------------------ state

    /** @return whether the battery is low and not charging */
    public static boolean isLowPower() {
        return sLowPower;
    }

    /** Same as isLowPower. */
    public static boolean isLowBattery() {
        return sLowPower;
    }

    /** Same as isLowPower. */
    public static boolean isPowerLow() {
        return sLowPower;
    }

    /** @return the charge in percent */
    public static int getPowerPercent() {
        return sPercent;
    }

    /**
     * @return the charge as a level of 1 (0-25%) to 4 (76-100%), as the battery icon shows it
     */
    public static int getPowerLevel() {
        int percent = sPercent;
        if (percent <= 25) {
            return 1;
        } else if (percent <= 50) {
            return 2;
        } else if (percent <= 75) {
            return 3;
        }
        return 4;
    }

    // ------------------------------------------------------------------ listeners

    /** Adds (or replaces) the listener under the key. */
    public static void registerListener(String key, PowerListener listener) {
        synchronized (LISTENERS) {
            LISTENERS.put(key, listener);
        }
    }

    public static void unregisterListener(String key) {
        synchronized (LISTENERS) {
            LISTENERS.remove(key);
        }
    }

    /** The listener hears each battery change as a level of 1 to 4; one is bound at a time. */
    public static void bindActivity(PowerChangedListener listener) {
        sBoundListener = listener == null ? null : new WeakReference<PowerChangedListener>(listener);
    }

    // ------------------------------------------------------------------ this receiver

    /**
     * Unregisters this receiver from the context it was registered on (known once a broadcast
     * arrived; the sticky battery broadcast arrives at once) and unbinds the bound listener if it
     * is that context.
     */
    public void unregister() {
        Context context = mRegisteredContext;
        mRegisteredContext = null;
        if (context != null) {
            try {
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                NetdiskLog.w(TAG, "not registered: " + e.getMessage());
            }
            PowerChangedListener bound = sBoundListener == null ? null : sBoundListener.get();
            if (bound == context) {
                sBoundListener = null;
            }
        }
    }

    /** Same as unregister; called when the service that registered it ends. */
    public void release() {
        unregister();
    }
}
