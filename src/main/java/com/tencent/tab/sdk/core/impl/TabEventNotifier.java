package com.tencent.tab.sdk.core.impl;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Event notifier<p>
 * <p>
 * 事件通知器
 *
 * @param <EventListener> Event listeners of interface type
 */
abstract class TabEventNotifier<EventListener>
        implements ITabEventNotifier<EventListener> {

    // Count the number of event listen
    private volatile int mEventListenerCount;

    // Store the collection of event listener, note the use of WeakHashMap
    @NonNull
    private final Set<EventListener> mEventListenerSet;

    /**
     * Construction method of TabEventNotifier<p>
     * <p>
     * TabEventNotifier实例对象的构造方法
     */
    protected TabEventNotifier() {
        // Weak keys mean a listener referenced only from this set can be collected and drop out
        // without removeEventListener; callers must keep their own strong reference.
        mEventListenerSet = Collections.newSetFromMap(new WeakHashMap<EventListener, Boolean>());
    }

    // 在锁里调用
    private void updateEventListenerCount() {
        // Must be called while holding the set's lock. The volatile copy lets isEmpty read the
        // size without locking.
        mEventListenerCount = mEventListenerSet.size();
    }

    /**
     * Add the event listening items you need<p>
     * <p>
     * 添加需要的事件侦听项目
     *
     * @param eventListener Item event to be added
     */
    void addEventListener(EventListener eventListener) {
        if (eventListener == null) {
            return;
        }
        synchronized (mEventListenerSet) {
            mEventListenerSet.add(eventListener);
            updateEventListenerCount();
        }
    }

    /**
     * Whether the event of the collection is empty<p>
     * <p>
     * 事件集合是否为空
     *
     * @return Whether the collection is empty（true->empty false->non empty）
     */
    @Override
    public boolean isEmpty() {
        // Lock-free read of the last recorded size; it is only refreshed on add and remove, so
        // listeners collected since then still count.
        return mEventListenerCount <= 0;
    }

    /**
     * Notify event item<p>
     * <p>
     * 通知事件项
     *
     * @param notifyCallback Customize the notification operation（can't be null）
     */
    @Override
    public void notifyEventListeners(@NonNull ITabEventNotifyCallback<EventListener> notifyCallback) {
        // Callbacks run while holding the set's lock. A callback must not add or remove listeners
        // on this notifier, as changing the set during iteration breaks the iterator.
        synchronized (mEventListenerSet) {
            Iterator<EventListener> iterator = mEventListenerSet.iterator();
            while (iterator.hasNext()) {
                EventListener eventListener = iterator.next();
                if (eventListener == null) {
                    iterator.remove();
                    continue;
                }
                try {
                    // An exception from one listener is swallowed so the remaining listeners are
                    // still notified.
                    notifyCallback.onNotifyItem(eventListener);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Remove the event listening items you need<p>
     * <p>
     * 移除需要的事件侦听项目
     *
     * @param eventListener Item event to be removed
     */
    void removeEventListener(EventListener eventListener) {
        if (eventListener == null) {
            return;
        }
        synchronized (mEventListenerSet) {
            mEventListenerSet.remove(eventListener);
            updateEventListenerCount();
        }
    }
}
