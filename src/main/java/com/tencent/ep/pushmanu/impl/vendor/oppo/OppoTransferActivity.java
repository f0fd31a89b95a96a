/*
 * Activity opened from a notification tap. It collects the intent extras into a TMFPushMessage
 * with source 3, sends it to the push client as a click (type 3), and then finishes. tmf_kv
 * becomes the payload and tmf_uri the jump target, while every other extra goes into a JSON object
 * used as the json extra. An error still ends in finish.
 */
package com.tencent.ep.pushmanu.impl.vendor.oppo;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.tencent.tmf.push.api.TMFPushMessage;
import com.tencent.ep.pushmanu.impl.ManufacturePushManager;
import com.tencent.ep.pushmanu.impl.PushJumpProcessor;
import com.tencent.ep.pushmanu.impl.vendor.ManufacturePushClient;

import java.util.Set;

import org.json.JSONObject;

public class OppoTransferActivity extends Activity {
    private static final String TAG = "PushManu_Oppo";

    private ManufacturePushClient mClient;

    /**
     * 判断字符串是否为网络地址
     */
    public static boolean isHttpUrl(String text) {
        // Empty or null text is never a URL; otherwise a match on the platform web-URL pattern or
        // on URLUtil's check is enough.
        boolean bIsHttpUrl = false;
        if (TextUtils.isEmpty(text)) {

        } else {
            bIsHttpUrl = Patterns.WEB_URL.matcher(text).matches() || URLUtil.isValidUrl(text);
        }

        return bIsHttpUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            String jumpParam = "";
            String tmf_kv = "";

            JSONObject jsonExtra = new JSONObject();
            Bundle extras = null;
            // Errors while reading extras are caught here, so the message is still built from
            // whatever was collected before the failure.
            try {
                extras = this.getIntent().getExtras();
                if(extras != null) {
                    String logInfo = "bundle:" + extras.toString();

                    logInfo = "tmfKv:" + extras.getString("tmf_kv");
                    logInfo = "tmfUri:" + extras.getString("tmf_uri");

                    Set<String> keySet = extras.keySet();
                    if(keySet != null) {
                        // For example, extras tmf_kv=k, tmf_uri=LAUNCHER and a=b give payload k,
                        // jump target LAUNCHER and json extra {"a":"b"}.
                        for(String key : keySet) {
                            logInfo = "extra key=" + key + ",value=" + extras.getString(key);

                            if(key.equals("tmf_kv")) {
                                tmf_kv = extras.getString(key);
                            }else if(key.equals("tmf_uri")) {
                                jumpParam = extras.getString(key);
                            }else {
                                jsonExtra.put(key, extras.getString(key));
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                String logInfo = "OppoTransferActivity onCreate getExtras:" + e.getMessage();
                e.printStackTrace();
            }

            // The types are tried in order: LAUNCHER gives 1, an intent prefix gives 3, and a web
            // URL gives 2. A non-empty target that matches none of these keeps 4, as does an empty
            // one.
            int jumpType = 4;

            if(!TextUtils.isEmpty(jumpParam)) {
                if ("LAUNCHER".equals(jumpParam)) {
                    jumpType = 1;
                }else if(jumpParam.startsWith("intent")) {
                    jumpType = 3;
                }else if(isHttpUrl(jumpParam)) {
                    jumpType = 2;
                }

                // A rejected target ends the activity before anything is sent; an empty target
                // skips this check.
                if (!PushJumpProcessor.isParamValid(jumpParam)) {
                    finish();
                    return;
                }
            }

            TMFPushMessage tmfPushMessage = new TMFPushMessage();

            tmfPushMessage.setJumpType(jumpType);
            tmfPushMessage.setJumpParam(jumpParam);
            tmfPushMessage.setJsonExtra(jsonExtra.toString());
            tmfPushMessage.setTmfKv(tmf_kv);
            tmfPushMessage.setSource(3);

            // The client is fetched lazily; with no client, the tap is dropped.
            if (mClient == null) {
                mClient = ManufacturePushManager.getInstance().getManufacturePushClient();
            }

            if (mClient != null) {
                mClient.onNotificationMsgEvent(this, tmfPushMessage, 3);
            }

            finish();
        } catch (Throwable e) {
            e.printStackTrace();
            finish();
        }
    }
}
