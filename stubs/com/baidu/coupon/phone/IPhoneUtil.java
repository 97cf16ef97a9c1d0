/* Stand-in for the Baidu coupon SDK's phone interface (com.baidu.coupon.phone.IPhoneUtil), which
 * can't be had here: what the project's MTKZXPhoneUtil implements for dual-SIM phones. */
package com.baidu.coupon.phone;

import android.app.PendingIntent;

/**
 * Per-SIM-slot phone access on phones with more than one SIM slot; slot is 0 or 1.
 */
public interface IPhoneUtil {

    String getIMEI(int slot);

    String getPhoneNumber(int slot);

    String getIMSI(int slot);

    boolean sendMessage(String destinationAddress, String smsc, String msgbody,
            PendingIntent sendIntent, PendingIntent deliveryIntent, int slot);

    String getOperatior(int slot);

    /**
     * Whether this implementation works on the phone it runs on.
     */
    boolean isCompatable();

    boolean isSlotEnabled(int slot);
}
