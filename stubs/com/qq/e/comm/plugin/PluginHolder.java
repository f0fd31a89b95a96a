// Stand-in for the ad SDK's plug-in holder (ad SDK, plain): the host hands over no device info.
package com.qq.e.comm.plugin;

import org.json.JSONObject;

public class PluginHolder {
    private static final PluginHolder INSTANCE = new PluginHolder();

    public static PluginHolder getInstance() {
        return INSTANCE;
    }

    /** Device info the host supplies; empty here. */
    public JSONObject getDeviceInfo() {
        return new JSONObject();
    }
}
