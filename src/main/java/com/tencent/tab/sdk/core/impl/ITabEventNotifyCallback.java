package com.tencent.tab.sdk.core.impl;

/**
 * What to do with each listener when an event is notified.
 *
 * @param <EventListener> Event listeners of interface type
 */
interface ITabEventNotifyCallback<EventListener> {
    void onNotifyItem(EventListener eventListener);
}
