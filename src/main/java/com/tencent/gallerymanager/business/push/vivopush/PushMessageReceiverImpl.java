/*
 * Handles vivo push callbacks. A notification click is only logged with its message id and skip
 * content, while a newly received registration id is logged and then passed to PushRegistrar.
 */
package com.tencent.gallerymanager.business.push.vivopush;

import android.content.Context;

import com.tencent.gallerymanager.business.push.PushRegistrar;
import com.tencent.wscl.base.log.Logger;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
        // A null skip content is logged as "null" by string concatenation rather than failing.
        String customContentString = message.getSkipContent();
        Logger.info("PushConst", "通知点击 msgId " + message.getMsgId() + " ;customContent=" + customContentString);
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        Logger.info("PushConst", "onReceiveRegId regId = " + regId);
        PushRegistrar.updateRegId(regId, 4);
    }
}
