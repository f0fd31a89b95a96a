/*
 * Converts a vivo notification message into a TMFPushMessage. toTMFPushMessage copies title and
 * content, and splits the params into the tmf_kv value and a JSON object of all other entries. It
 * then derives a jump type from the skip content, with isHttpUrl recognising URLs.
 */
package com.tencent.ep.pushmanu.impl.vendor.vivo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.tencent.tmf.push.api.TMFPushMessage;
import com.tencent.ep.pushmanu.impl.vendor.ManufacturePushClient;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * vivo receiver
 */
public class VPushMessageReceiver extends OpenClientPushMessageReceiver {

    private static final String TAG = "PushManu_Vivo";

    private ManufacturePushClient mClient = null;

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
    }

    private TMFPushMessage toTMFPushMessage(UPSNotificationMessage msg) {
        TMFPushMessage tmfMsg = new TMFPushMessage();
        tmfMsg.setTitle(msg.getTitle());
        tmfMsg.setContent(msg.getContent());

        String tmfKv = "";
        JSONObject extraObj = new JSONObject();
        try {
            // A JSONException from put ends the loop early; the message keeps the entries added
            // before it and any tmf_kv already seen.
            for (Map.Entry<String, String> param : msg.getParams().entrySet()) {
                String paramStr = "param.getKey=" + param.getKey() + ",param.getValue=" + param.getValue();
                if (param.getKey().equals("tmf_kv")) {
                    tmfKv = param.getValue();
                } else {
                    extraObj.put(param.getKey(), param.getValue());
                }
            }
        } catch (JSONException e) {
            String errStr = "vpush param error:" + e.getMessage();
            e.printStackTrace();
        }

        // Checks run in order. A skip content equal to LAUNCHER gives 1, and one starting with
        // intent gives 3 even if it would also pass isHttpUrl. A URL gives 2, and an empty value
        // or anything else keeps 4.
        int jumpType = 4;
        String skipContent = msg.getSkipContent();
        if (!TextUtils.isEmpty(skipContent)) {
            if ("LAUNCHER".equals(skipContent)) {
                jumpType = 1;
            } else if (skipContent.startsWith("intent")) {
                jumpType = 3;
            } else if (isHttpUrl(skipContent)) {
                jumpType = 2;
            } else {
                jumpType = 4;
            }
        }
        String jumpStr = "jumpType: " + jumpType;
        String kvStr = "tmf_kv: " + tmfKv;
        tmfMsg.setJumpType(jumpType);
        // The raw skip content is set as the jump parameter for every jump type, including when it
        // is null or empty.
        tmfMsg.setJumpParam(skipContent);
        tmfMsg.setJsonExtra(extraObj.toString());
        tmfMsg.setTmfKv(tmfKv);

        tmfMsg.setSource(4);
        String toStr = "vivo UPSNotificationMessage to: " + tmfMsg.toString();
        return tmfMsg;
    }

    /**
     * Null and empty return false before either check. URLUtil.isValidUrl also accepts non-web
     * schemes such as file or content, so the test is wider than http links.
     */
    public static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        boolean isUrl = Patterns.WEB_URL.matcher(url).matches() || URLUtil.isValidUrl(url);
        return isUrl;
    }

    @Override
    public void onReceiveRegId(Context context, String s) {
    }
}
