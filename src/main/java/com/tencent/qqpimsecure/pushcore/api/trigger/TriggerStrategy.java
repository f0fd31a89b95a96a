package com.tencent.qqpimsecure.pushcore.api.trigger;

/**
 * Decides the data resource type to fetch for a trigger; a negative result means no fetch.
 */
public interface TriggerStrategy {
    int onTrigger(int triggerId, int lastTriggerId, long lastTriggerTime);
}
