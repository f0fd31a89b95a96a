package com.tencent.gallerymanager.photobackup.sdk.protocol;

import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;

import BELVELIA.MobileInfo;

/**
 * 相册后台协议的基类：把SDK的PMobileInfo转成请求里的MobileInfo。
 */
public class BaseProtocol {

    protected MobileInfo toMobileInfo(PMobileInfo pmInfo) {
        return DeviceInfoUtil.toMobileInfo(pmInfo);
    }
}
