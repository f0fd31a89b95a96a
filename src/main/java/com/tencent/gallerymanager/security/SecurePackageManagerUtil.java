package com.tencent.gallerymanager.security;

import android.content.Context;

import com.tencent.gallerymanager.appinfo.AppInfoProvider;

/**
 * 给 SDK 初始化用的 Context：取 Application 级别的 Context（同 AppInfoProvider）。
 */
public class SecurePackageManagerUtil {
    public static Context getInterceptContext(Context context) {
        return AppInfoProvider.getAppContext(context);
    }
}
