/*
 * Vendor client that registers with HeytapPushManager in onManufactureInit, using an app key and
 * secret read from decrypted manifest meta-data, and reports the init outcome. Registration
 * results arrive later through the OppoPushCallback it creates.
 */
package com.tencent.ep.pushmanu.impl.vendor.oppo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.tencent.ep.pushmanu.impl.report.EventReportHelper;
import com.tencent.tmf.push.util.MetaDataUtil;
import com.tencent.ep.pushmanu.impl.vendor.ManufacturePushClient;

/**
 * oppo push
 */
public class OppoPushClient extends ManufacturePushClient {
    private static final String TAG = "PushManu_Oppo";
    private OppoPushCallback sOppoPushCallback;

    @Override
    public void onManufactureInit(Context context) {
        // Each failure path calls onRegisterFailed with code 24 and reports init as failed, so the
        // receiver stored by manufactureInit hears of a failed start. The failure paths are an
        // unsupported device, a missing key or secret, and a thrown error.
        try {
            boolean isSupportPush = HeytapPushManager.isSupportPush(context);
            if (isSupportPush) {
                String OPushAppKey = MetaDataUtil.getDecrypedMetaData(context, "com.oppo.push.appkey", 0);
                String OPushAppSecret = MetaDataUtil.getDecrypedMetaData(context, "com.oppo.push.appsecret", 0);

                String logInfo = "OPushAppKey:" + OPushAppKey + " and OPushAppSecret:" + OPushAppSecret;

                if (!TextUtils.isEmpty(OPushAppKey) && !TextUtils.isEmpty(OPushAppSecret)) {

                    sOppoPushCallback = new OppoPushCallback();
                    HeytapPushManager.register(context, OPushAppKey, OPushAppSecret, sOppoPushCallback);
                    // Success is reported as soon as register returns, before the callback
                    // delivers a token.
                    EventReportHelper.getInstance().reportInitState(true, "");
                } else {
                    onRegisterFailed(24L, "oppo push appkey or appsecret missing");
                    EventReportHelper.getInstance().reportInitState(false, "oppo appkey or appsecret missing");
                }
            } else {
                onRegisterFailed(24L, "Not support oppo push");
                EventReportHelper.getInstance().reportInitState(false, "oppo not support");
            }
        } catch (Throwable e) {
            String logInfo = "crash when register oppo push:" + e.getMessage();

            EventReportHelper.getInstance().reportInitState(false, e.getMessage());
            onRegisterFailed(24L, logInfo);

            HeytapPushManager.getRegister();
        }
    }

    @Override
    public void onActivityChanged(Activity activity) {
        if (sOppoPushCallback != null) {
            sOppoPushCallback.sFirstActivity = activity;
        }
    }

    private void createNotification(Context context) {
    }
}
