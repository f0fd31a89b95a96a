package com.tencent.gallerymanager.report.profile.queue.info;

import android.os.Build;

import com.tencent.gallerymanager.util.DeviceInfo2;

/**
 * 设备画像：机型、品牌、系统版本。
 */
public class ProfileInfo {
    public String model;
    public String brand;
    public int sdkInt;

    public static ProfileInfo create() {
        ProfileInfo info = new ProfileInfo();
        info.model = DeviceInfo2.getModel();
        info.brand = DeviceInfo2.getBrand();
        info.sdkInt = Build.VERSION.SDK_INT;
        return info;
    }
}
