/*
 * Starts Xiaomi push with the app id and app key read from manifest metadata through
 * MetaDataUtil.getDecrypedMetaData. Only when both are non-empty is p.d called and success
 * reported. Otherwise registration fails with code 101 and an init failure is reported.
 */
package com.tencent.ep.pushmanu.impl.vendor.xiaomi;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.ep.pushmanu.impl.report.EventReportHelper;
import com.tencent.tmf.push.util.MetaDataUtil;
import com.tencent.ep.pushmanu.impl.vendor.ManufacturePushClient;
import com.xiaomi.mipush.sdk.p;

/**
 * Xiaomi 推送客户端.
 *
 */
public class XiaomiPushClient extends ManufacturePushClient {

    private static final String TAG = "PushManu_XiaomiClient";

    @Override
    public void onManufactureInit(Context context) {
        String appId = MetaDataUtil.getDecrypedMetaData(context, "com.xiaomi.push.appid", 6);
        String appKey = MetaDataUtil.getDecrypedMetaData(context, "com.xiaomi.push.appkey", 7);
        String msg = "XiaomiPushClient onManufactureInit AppId: " + appId + ", AppKey: " + appKey;
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
            p.d(context, appId, appKey);
            // Success is reported once the call returns; a later token failure is reported
            // separately by the receiver's register-result handler.
            EventReportHelper.getInstance().reportInitState(true, "");
        } else {
            onRegisterFailed(101L, "AppId or AppKey is empty");
            EventReportHelper.getInstance().reportInitState(false, "AppId or AppKey is empty");
        }
    }
}
