/*
 * Short-lived activity opened from a notification tap. It reads the jump target and payload from
 * the intent's data Uri, builds a TMFPushMessage with source 1, hands it to the push client as a
 * click (type 3), and then finishes. Without a data Uri it only finishes, and any exception is
 * caught before it finishes.
 */
package com.tencent.ep.pushmanu.impl.vendor.huawei;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tmf.push.api.TMFPushMessage;
import com.tencent.ep.pushmanu.impl.ManufacturePushManager;
import com.tencent.ep.pushmanu.impl.PushJumpProcessor;
import com.tencent.ep.pushmanu.impl.vendor.ManufacturePushClient;

public class HWTransferActivity extends Activity {
    private static final String TAG = "PushManu_Huawei";
    protected ManufacturePushClient mClient;

    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            int jumpType = 4;
            String jumpParam = "";
            String tmfKv = "";
            String jsonExtra = "";

            Intent intent = getIntent();


            Uri uri = intent.getData();
            // intentUri wins over webUri: LAUNCHER gives jump type 1, any other intentUri gives 3,
            // and a webUri gives 2. With neither, the type stays 4 and the param becomes empty.
            if (uri != null) {
                jumpParam = uri.getQueryParameter("intentUri");
                if (!TextUtils.isEmpty(jumpParam)) {
                    jumpType = "LAUNCHER".equals(jumpParam) ? 1 : 3;
                } else {
                    jumpParam = uri.getQueryParameter("webUri");
                    if (!TextUtils.isEmpty(jumpParam)) {
                        jumpType = 2;
                    } else {
                        jumpParam = "";
                    }
                }

                // A missing tmf_kv or custom_kv is stored as whatever getQueryParameter returns
                // for it, which can be null.
                tmfKv = uri.getQueryParameter("tmf_kv");
                if (TextUtils.isEmpty(tmfKv)) {

                } else {

                }

                jsonExtra = uri.getQueryParameter("custom_kv");
                if (TextUtils.isEmpty(jsonExtra)) {

                } else {

                }

                // A non-empty target that PushJumpProcessor rejects ends the activity before any
                // message is sent; an empty target skips this check.
                if (!TextUtils.isEmpty(jumpParam)) {
                    if (!PushJumpProcessor.isParamValid(jumpParam)) {
                        finish();
                        return;
                    }
                }

                TMFPushMessage tmfPushMessage = new TMFPushMessage();
                tmfPushMessage.setJumpType(jumpType);
                tmfPushMessage.setJumpParam(jumpParam);
                tmfPushMessage.setTmfKv(tmfKv);
                tmfPushMessage.setJsonExtra(jsonExtra);
                tmfPushMessage.setSource(1);

                // The client is fetched lazily from ManufacturePushManager; if there is none, the
                // tap is dropped.
                if (mClient == null) {
                    mClient = ManufacturePushManager.getInstance().getManufacturePushClient();
                }
                if (mClient != null) {
                    mClient.onNotificationMsgEvent(this, tmfPushMessage, 3);
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        finish();
    }
}
