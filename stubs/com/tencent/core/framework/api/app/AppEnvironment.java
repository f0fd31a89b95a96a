// Stand-in for the EP framework's app environment (com.tencent.core.framework.api.app.AppEnvironment): the application,
// its build info and the services bound in the app's ComponentManager.
package com.tencent.core.framework.api.app;

import android.app.Application;
import android.content.pm.PackageInfo;

import app.config.ComponentManager;

public class AppEnvironment {
    public static class BuildInfo {
        public String buildNo = "0";
        public int versionCode;
    }

    public static Application getApplication() {
        return ComponentManager.getApplication();
    }

    public static BuildInfo getBuildInfo() {
        BuildInfo info = new BuildInfo();
        Application app = getApplication();
        if (app != null) {
            try {
                PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                info.versionCode = pi.versionCode;
            } catch (Exception ignored) {
            }
        }
        return info;
    }

    public static <T> T getService(Class<T> serviceClass) {
        return ComponentManager.getService(serviceClass);
    }
}
