// Stand-in for the carrier dual-SIM SDK's manager (pelmelix.common.TMDUALSDKManager): the SDK is not here, so it never finishes initialising and has no carrier-card implementation.
package pelmelix.common;

import dualsim.common.IKingCardInterface;

public class TMDUALSDKManager {
    public static volatile boolean mHasManagerInit = false;

    private static final TMDUALSDKManager sInstance = new TMDUALSDKManager();

    public static TMDUALSDKManager getInstance() {
        return sInstance;
    }

    /** 0: the SDK's own carrier-card mode. */
    public int getMode() {
        return 0;
    }

    public IKingCardInterface getKingCardInterface() {
        return null;
    }
}
