package com.tencent.tab.sdk.core.impl;

import androidx.annotation.NonNull;

/**
 * Holds the listeners of one event type and hands each of them to a notify callback.
 *
 * @param <EventListener> Event listeners of interface type
 */
interface ITabEventNotifier<EventListener> {
    boolean isEmpty();

    void notifyEventListeners(@NonNull ITabEventNotifyCallback<EventListener> notifyCallback);
}
