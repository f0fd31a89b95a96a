/*
 * Handles Huawei push callbacks: hands a new token to PushManager, logs the channel connection
 * state, and on a notification open or button click cancels that notification and logs its
 * message.
 */
package com.tencent.gallerymanager.business.push.huaweipush;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;
import com.tencent.wscl.common.log.Logger;

/**
 * 接收华为PUSH消息
 */
public class HuaweiPushMessageReceiver extends PushReceiver {
    @Override
    public void onToken(Context paramContext, String paramString) {
        //用于获取token
        PushManager.getInstance().reportToken(0, paramString);
    }

    @Override
    public void onPushState(Context paramContext, boolean isPushConnect) {
        //用于判断Push通道是否连接上
        Logger.info("PushConst", "Push连接状态为:" + isPushConnect);
    }

    /**
     * The framework callback always logs the message text; the four-argument overload lets a
     * caller suppress it.
     */
    @Override
    public void onEvent(Context paramContext, Event paramEvent, Bundle paramBundle) {
        onEvent(paramContext, paramEvent, paramBundle, false);
    }

    /**
     * With hideContent true the message text is never read, so the log shows null content.
     */
    public void onEvent(Context paramContext, Event paramEvent, Bundle paramBundle, boolean hideContent) {
        String content = null;
        String ext = null;
        // 判断event事件是否为通知栏消息点击事件
        if (Event.NOTIFICATION_OPENED.equals(paramEvent) || Event.NOTIFICATION_CLICK_BTN.equals(paramEvent)) {
            int notifyId = paramBundle.getInt("pushNotifyId", 0);
            Logger.info("PushConst", "收到通知栏消息点击事件,notifyId:" + notifyId);
            // getInt falls back to 0 when the bundle has no pushNotifyId, so no cancel is
            // attempted then.
            if (notifyId != 0) {
                NotificationManager manager = (NotificationManager) paramContext.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            if (!hideContent) {
                content = paramBundle.getString("pushMsg");
            }

            Logger.info("PushConst", "onEvent, message = " + content + ", taskId = " + ext);
        }
    }

}
