// Stand-in for the ad SDK's download-task switch (no cloud setting here: off).
package com.qq.e.comm.plugin.apkdownloader.core.task.config;

public class DownloadTaskConfig {
    public static boolean isEnabled() {
        return false;
    }
}
