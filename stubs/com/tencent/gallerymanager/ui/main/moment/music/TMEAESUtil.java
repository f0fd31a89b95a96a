// Stand-in for the licensed music platform's token helper (TMEAESUtil): its signing scheme is not available here, so requests carry no token.
package com.tencent.gallerymanager.ui.main.moment.music;

public final class TMEAESUtil {
    private TMEAESUtil() {
    }

    public static String getOauthTokenForRequest(String appId, String accessKey) {
        return "";
    }

    public static String getOauthTokenForReport(String appId, String accessKey) {
        return "";
    }
}
