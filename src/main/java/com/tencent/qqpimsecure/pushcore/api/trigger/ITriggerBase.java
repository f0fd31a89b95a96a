package com.tencent.qqpimsecure.pushcore.api.trigger;

import android.content.Intent;

import com.tencent.qqpimsecure.pushcore.api.IPushService;
import com.tencent.qqpimsecure.pushcore.api.data.IFetchCallback;

/**
 * Trigger calls shared by the core service and its proxy in other processes (service id 10001).
 */
public interface ITriggerBase extends IPushService {
    String genSessionId();

    void addParam(int key, String value);

    void addParamGetter(TriggerParamGetter getter);

    void removeParamGetter(TriggerParamGetter getter);

    void addCustomParamGetter(int paramId, TriggerParamGetter getter);

    void removeCustomParamGetter(int paramId);

    void trigger(int triggerId);

    void trigger(int triggerId, Intent intent);

    void trigger(int triggerId, Intent intent, IFetchCallback callback);
}
