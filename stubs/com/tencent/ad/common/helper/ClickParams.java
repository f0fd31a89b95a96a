// Stand-in for the ad SDK's com.tencent.ad.common.helper.ClickParams: package name and deep link read from an ad's click extra (JSON).
package com.tencent.ad.common.helper;

import org.json.JSONObject;

public class ClickParams {
    public String packageName;
    public String deepLink;

    public ClickParams(String clickExtra) {
        if (clickExtra == null || clickExtra.isEmpty()) return;
        try {
            JSONObject json = new JSONObject(clickExtra);
            packageName = json.optString("packageName", null);
            deepLink = json.optString("deepLink", null);
        } catch (Exception ignored) {
        }
    }
}
