/*
 * Runs when opened with a bundle of extras, turns them into a TMFPushMessage with source 3, hands
 * it to ManuPushManager as a notification event, and closes itself. Two keys are pulled out as the
 * jump target and the key-value data; every other extra is copied into a JSON object.
 */
package com.tencent.tmf.push.impl.oppo;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.tencent.tmf.push.api.TMFPushMessage;
import com.tencent.tmf.push.impl.ManuPushManager;

import java.util.Set;

import org.json.JSONObject;

/**
 * Opened from an OPPO notification click; forwards the intent extras as a push message.
 */

public class OppoTransferActivity extends Activity {
    /**
     * True when either the Android web URL pattern or URLUtil accepts the string; null or empty
     * input is never a URL.
     */
    public static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url))
            return false;

        return Patterns.WEB_URL.matcher(url).matches() || URLUtil.isValidUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uri   = "";
        String tmfKv = "";

        JSONObject jsonExtra = new JSONObject();
        // An exception while reading extras is swallowed, so whatever was gathered before it is
        // still sent.
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.keySet() != null) {
                Set<String> keySet = bundle.keySet();
                for (String key : keySet) {
                    if ("tmf_kv".equals(key)) {
                        tmfKv = bundle.getString(key);
                    } else if ("tmf_uri".equals(key)) {
                        uri = bundle.getString(key);
                    } else {
                        jsonExtra.put(key, bundle.getString(key));
                    }
                }
            }

        } catch (Throwable ignored) {

        }

        // Defaults to 4 when uri is empty or matches no case. The checks run in order, so
        // "LAUNCHER" gives 1, then any string starting with "intent" gives 3 even if it also looks
        // like a URL, and only then does a web URL give 2.
        int jumpType = 4;
        if (!TextUtils.isEmpty(uri)) {
            if ("LAUNCHER".equals(uri)) {
                jumpType = 1;
            } else if (uri.startsWith("intent")) {
                jumpType = 3;
            } else if (isWebUrl(uri)) {
                jumpType = 2;
            }
        }

        TMFPushMessage tmfPushMessage = new TMFPushMessage();
        tmfPushMessage.setJumpType(jumpType);
        tmfPushMessage.setJumpParam(uri);
        tmfPushMessage.setJsonExtra(jsonExtra.toString());
        tmfPushMessage.setTmfKv(tmfKv);
        tmfPushMessage.setSource(3);

        ManuPushManager.getInstance()
                .onNotificationMsgEvent(this, tmfPushMessage, 3);
        // No content view is set, so the activity closes right after dispatching.
        finish();
    }
}
