/*
 * Starts OPPO push registration using app metadata and keeps the callback that receives the SDK's
 * answers. The callback exists only after a successful key and secret lookup in manuInit, so
 * manuInit must run before initFirstActivity for the activity to reach it.
 */
package com.tencent.tmf.push.impl.oppo;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.mcssdk.a_2;
import com.tencent.tmf.push.impl.IManuPushClient;
import com.tencent.tmf.push.impl.ManuPushManager;
import com.tencent.tmf.push.util.MetaDataUtil;

/**
 * OPPO push client.
 */

public class OppoPushClient implements IManuPushClient {
    private OppoPushCallback callback;

    /**
     * Does nothing below Android O or when "tmf_push_channel" already exists, so repeated init
     * calls never create the channel twice.
     */
    private void createChannel(Context context) {
        if (context == null)
            return;
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from Android O on; create ours once
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationManager != null) {
            if (mNotificationManager.getNotificationChannel("tmf_push_channel") != null) {
                return;
            }
            NotificationChannel channel = new NotificationChannel("tmf_push_channel",
                    "\u6d88\u606f\u63a8\u9001", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Ignored when manuInit has not created the callback, for example when the key or secret
     * metadata is missing.
     */
    @Override
    public void initFirstActivity(Activity activity) {
        if (callback != null) {
            callback.activity = activity;
        }
    }

    @Override
    public void manuInit(Application application) {
        Context appContext = application.getApplicationContext();
        try {
            // When a_2.d returns false, no registration is attempted; a register result with a
            // fixed code and message is reported instead.
            if (a_2.d(appContext)) {
                String oppoAppKey = MetaDataUtil.getMetaData(appContext, "com.oppo.push.appkey", 0);
                String oppoAppSecret = MetaDataUtil.getMetaData(appContext, "com.oppo.push.appsecret", 0);
                // A missing key or secret returns silently: no callback, no channel and no
                // register result.
                if (TextUtils.isEmpty(oppoAppKey) || TextUtils.isEmpty(oppoAppSecret)) {
                    return;
                }
                callback = new OppoPushCallback();
                createChannel(appContext);
                a_2.a().a(appContext, oppoAppKey, oppoAppSecret, callback);
            } else {
                ManuPushManager.getInstance().onRegisterResult(2147483647L,
                        "Not support oppo push");
            }
        } catch (Throwable e) {
            // Any Throwable, including one thrown by the register call, ends here. No register
            // result is reported on this path.
            a_2.a().h();
        }
    }
}
