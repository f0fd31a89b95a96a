/*
 * Receives messages from the push SDK's PushService. Each of the three overloads of a first passes
 * the message to the superclass, then logs values read from it under the PushConst tag.
 */
package com.tencent.gallerymanager.business.push.oppopush;

import android.content.Context;

import com.coloros.mcssdk.PushService;
import com.coloros.mcssdk.e.b_2;
import com.coloros.mcssdk.e.d_2;
import com.tencent.wscl.base.log.Logger;

public class OppoPushMessageService extends PushService {

    @Override
    public void a(Context context, b_2 cPushMessage) {
        super.a(context, cPushMessage);
        Logger.info("PushConst", "Receive CommandMessage , cid = " + cPushMessage.a() + ", rCode = " + cPushMessage.d() + ", content = " + cPushMessage.c());
    }

    @Override
    public void a(Context context, com.coloros.mcssdk.e.a_2 messageStatus) {
        super.a(context, messageStatus);
        Logger.info("PushConst", "Receive AppMessage:" + messageStatus.a());
    }

    @Override
    public void a(Context context, d_2 sptMessage) {
        // Unlike the other two overloads, this one gives the superclass the application context
        // rather than the context passed in.
        super.a(context.getApplicationContext(), sptMessage);
        Logger.info("PushConst", "Receive SptDataMessage:" + sptMessage.a());
    }

}
