package com.tencent.qqpimsecure.pushcore.api.trigger;

import android.content.Intent;

/**
 * Fills the request parameters of a trigger.
 */
public interface TriggerParamGetter {
    void onParamGet(int triggerId, TriggerParamSetter setter, Intent intent);
}
