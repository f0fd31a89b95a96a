/*
 * An activity that lives only long enough to turn the extras of its launching intent into a
 * TMFPushMessage and deliver it as a notification event. onCreate collects the extras into a JSON
 * object, keeps the tmf_kv entry apart for the message's own field, and stamps fixed jump type and
 * source values. It then passes the result to the push client, which is fetched from
 * ManufacturePushManager when mClient is still null.
 */
package com.tencent.ep.pushmanu.impl.vendor.vivo;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tmf.push.api.TMFPushMessage;
import com.tencent.ep.pushmanu.impl.ManufacturePushManager;
import com.tencent.ep.pushmanu.impl.vendor.ManufacturePushClient;

import java.util.Set;

import org.json.JSONObject;

/**
 * vivo中转页面
 */
public class VIVOTransferActivity extends Activity {
    private static final String TAG = "PushManu_Vivo";
    /**
     * Because it is protected, a subclass may set it before onCreate, and the manager lookup is
     * then skipped.
     */
    protected ManufacturePushClient mClient;

    /**
     * Packs every intent extra into a push message, hands it to the current push client and
     * closes. Errors are caught so a malformed intent never crashes the activity, and it closes
     * then too.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            JSONObject extraObj = new JSONObject();
            String tmfKv = "";

            // A failure while reading extras is caught here rather than by the outer handler, so a
            // message is still sent with whatever keys were collected before the failure.
            try {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    String bundleStr = "bundle:" + bundle.toString();
                    Set<String> keySet = bundle.keySet();
                    if (keySet != null) {
                        for (String key : keySet) {
                            String vStr = "extra key=" + key + ",value=" + bundle.getString(key);
                            if (key.equals("tmf_kv")) {
                                tmfKv = bundle.getString(key);
                            } else {
                                extraObj.put(key, bundle.getString(key));
                            }
                        }
                    }
                }

            } catch (Throwable e) {
                String errStr = "OppoTransferActivity onCreate getExtras:" + e.getMessage();
                e.printStackTrace();
            }

            TMFPushMessage tmfPushMessage = new TMFPushMessage();
            tmfPushMessage.setJumpType(4);

            tmfPushMessage.setJsonExtra(extraObj.toString());
            tmfPushMessage.setTmfKv(tmfKv);

            tmfPushMessage.setSource(4);
            if (mClient == null) {
                mClient = ManufacturePushManager.getInstance().getManufacturePushClient();
            }
            if (mClient != null) {
                // Event code 3 matches the code the Xiaomi receiver uses for a clicked
                // notification.
                mClient.onNotificationMsgEvent(this, tmfPushMessage, 3);
            }
            finish();

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            finish();
        }
    }
}
