// Stand-in for the ad SDK's device-id reader base (ad SDK, plain): reads the id locally once and keeps it.
package com.qq.e.comm.plugin.device;

import android.content.Context;

public abstract class DeviceInfoReader {
    private String rawId;
    private boolean loaded;

    public abstract String getEncodedId(Context context);

    protected abstract String loadRawId(Context context);

    /** The raw id, loaded on first use. */
    protected synchronized String readRawId(Context context) {
        if (!loaded) {
            rawId = loadRawId(context);
            loaded = true;
        }
        return rawId;
    }

    /** Whether to take ids from the host's device info instead of reading them: never here. */
    protected boolean useRemoteData() {
        return false;
    }
}
