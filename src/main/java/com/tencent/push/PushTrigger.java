/*
 * Forwards a trigger-time code to the trigger service under id 10001, the one PushManager
 * configures.
 */
package com.tencent.push;

import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter;
import com.tencent.qqpimsecure.pushcore.api.trigger.ITriggerService;

public final class PushTrigger {
    public static final void trigger(int triggerWhen) {
        ((ITriggerService) PushServiceCenter.getInstance().getService(10001)).trigger(triggerWhen);
    }
}
