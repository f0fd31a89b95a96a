// Stand-in for the ad SDK's download-service name lookup: the SDK's download service class.
package com.qq.e.comm.plugin.util;

public class DownloadServiceNames {
    public static String getServiceName() {
        return "com.qq.e.comm.DownloadService";
    }
}
