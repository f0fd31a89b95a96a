package com.tencent.qqpimsecure.pushcore.api.trigger;

/**
 * Receives the parameters a TriggerParamGetter fills in for one trigger.
 */
public interface TriggerParamSetter {
    void put(int paramId, String value);

    void autoFillDefaultParam(int paramId);
}
