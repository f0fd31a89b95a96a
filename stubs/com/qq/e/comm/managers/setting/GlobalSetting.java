// Stand-in for the ad SDK's global settings: keeps the device info the app hands in.
package com.qq.e.comm.managers.setting;

import com.qq.e.comm.managers.status.DeviceInfoSetting;
import com.qq.e.comm.managers.status.TGDeviceInfo;

public class GlobalSetting {
    private static TGDeviceInfo tgDeviceInfo;
    private static DeviceInfoSetting deviceInfoSetting;

    public static TGDeviceInfo getTGDeviceInfo() {
        return tgDeviceInfo;
    }

    public static void setTGDeviceInfo(TGDeviceInfo info) {
        tgDeviceInfo = info;
    }

    public static void setDeviceInfoSetting(DeviceInfoSetting setting) {
        deviceInfoSetting = setting;
    }
}
