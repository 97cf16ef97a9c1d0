/* Stand-in for the Baidu client-update SDK (com.baidu.clientupdate), which can't be had here: the
 * update description that the SDK's check fills in and the app passes around in a Bundle. */
package com.baidu.clientupdate.appinfo;

import java.io.Serializable;

/**
 * One answer of the update check: whether an update exists and where to get it. The fields are
 * strings as the update server sends them.
 */
public class ClientUpdateInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** "1" when a newer version is offered. */
    public String mStatus;

    /** Download address of the new package. */
    public String mDownurl;

    /** "1" when the update must be installed before the app can be used. */
    public String mIsForceUpdate;

    /** Version name of the new package. */
    public String mVername;

    @Override
    public String toString() {
        return "ClientUpdateInfo [mStatus=" + mStatus + ", mVername=" + mVername + ", mIsForceUpdate="
                + mIsForceUpdate + ", mDownurl=" + mDownurl + "]";
    }
}
