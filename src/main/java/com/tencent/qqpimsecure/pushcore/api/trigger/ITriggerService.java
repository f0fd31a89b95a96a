package com.tencent.qqpimsecure.pushcore.api.trigger;

import android.content.Intent;

/**
 * The trigger service of the core process.
 */
public interface ITriggerService extends ITriggerBase {
    TriggerParamGetter getCustomParamGetter(int paramId);

    void setTriggerStrategy(TriggerStrategy strategy);

    void trigger(int triggerId, Intent intent, long uid);
}
