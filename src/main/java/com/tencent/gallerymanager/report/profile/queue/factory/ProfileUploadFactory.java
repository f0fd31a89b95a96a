package com.tencent.gallerymanager.report.profile.queue.factory;

import com.tencent.gallerymanager.util.AppVersionUtil;

/**
 * 应用画像上报项：当前版本号。
 */
public class ProfileUploadFactory {
    public static String create() {
        return "version=" + AppVersionUtil.getFullVersionName();
    }
}
