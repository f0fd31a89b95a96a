/*
 * On any broadcast, reports a process state change with code 10 to ServiceStateHelper. It then
 * creates a WeChat SDK API object for the app id from WechatManager and registers the app with it.
 */
package com.tencent.gallerymanager.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.gallerymanager.service.ServiceStateHelper;
import com.tencent.gallerymanager.wechat.WechatManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatStartReceiver extends BroadcastReceiver {
    public WeChatStartReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ServiceStateHelper.onProcessStateChanged(10);
        try {
            IWXAPI api = WXAPIFactory.createWXAPI(context, WechatManager.getAppId(), true);
            api.registerApp(WechatManager.getAppId());
        } catch (Throwable t) {
            // Any Throwable from creating or registering the API is caught and dropped, so a
            // failed registration does not escape onReceive.
            t.toString();
        }
    }
}
