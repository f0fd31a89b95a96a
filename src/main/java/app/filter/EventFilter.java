/*
 * Declares one predicate deciding whether an EventInfo of a given event type should be handled.
 */
package app.filter;

import Protocol.AuroraClient.EventInfo;

/**
 * 事件过滤器接口
 *
 */
public interface EventFilter {
    boolean shouldHandleEvent(EventInfo eventInfo, int eventType);
}
