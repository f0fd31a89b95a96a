// Stand-in for the ad SDK's APK download status listener (com.qq.e.comm.plugin.listener.ApkStatusListener).
package com.qq.e.comm.plugin.listener;

public interface ApkStatusListener {
    void onApkStatusChanged(String packageName, int status, int progress, long totalSize);
}
