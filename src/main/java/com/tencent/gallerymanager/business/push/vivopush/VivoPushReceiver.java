/*
 * Handles vivo push callbacks. A notification click is only logged, and a newly received
 * registration id is logged and handed to the VivoPushManager singleton.
 */
package com.tencent.gallerymanager.business.push.vivopush;

import android.content.Context;

import com.tencent.wscl.base.log.Logger;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushReceiver extends OpenClientPushMessageReceiver {

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
        // A null skip content is logged as "null" by string concatenation.
        String customContentString = message.getSkipContent();
        Logger.info("PushConst", "通知点击 msgId " + message.getMsgId() + " ;customContent=" + customContentString);
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        Logger.info("PushConst", "onReceiveRegId regId = " + regId);
        VivoPushManager.getInstance().handleRegId(0, regId);
    }
}
