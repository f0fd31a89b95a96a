/*
 * Keeps tab red-dot items in a FIFO queue and shows at most one of them at a time. addRedDot
 * enqueues an item and then calls showNext, which makes the queue head current and calls its
 * onShow. The current item stays in the queue (peek, not poll) until removeRedDot takes it out and
 * shows the next one. updateAll and refreshCurrent forward events to the queued items or to the
 * current one, and clearAll drops everything without notifying any item.
 */
package com.tencent.gallerymanager.prefs;

import com.tencent.gallerymanager.ui.main.tab.TabItem;
import com.tencent.gallerymanager.ui.main.tab.TabKind;

import java.util.concurrent.LinkedBlockingQueue;

public class RedDotQueue {
    private static volatile RedDotQueue instance;
    private final LinkedBlockingQueue<TabItem> queue = new LinkedBlockingQueue<>();
    /**
     * Item being shown; set by showNext and cleared only by removing it or by clearAll.
     */
    private TabItem current;

    private RedDotQueue() {
    }

    public static RedDotQueue getInstance() {
        if (instance == null) {
            synchronized (RedDotQueue.class) {
                if (instance == null) {
                    instance = new RedDotQueue();
                }
            }
        }
        return instance;
    }

    public synchronized void addRedDot(final TabItem baseTabRedDot) {
        // Rejects null, items whose shouldShowRedDot is false, and items already queued, where
        // contains compares with equals.
        if (baseTabRedDot != null && baseTabRedDot.shouldShowRedDot() && !queue.contains(baseTabRedDot)) {
            try {
                queue.put(baseTabRedDot);
                // 正在显示时刻页红点时加入分类页红点：标记当前红点并重新入队
                if (current != null && current.kind == TabKind.Moment && baseTabRedDot.kind == TabKind.Classify) {
                    // The current item now sits in the queue twice, at the head and at the tail,
                    // and stays current; returning early skips showNext, which would do nothing
                    // while current is set anyway.
                    current.pinned = true;
                    current.unregister();
                    queue.put(current);
                    return;
                }
            } catch (InterruptedException e) {
                // put on this unbounded queue does not wait for space; an interruption is only
                // logged, and the method still goes on to showNext.
                e.printStackTrace();
            }
        }

        showNext();
    }

    public void removeRedDot(final TabItem baseTabRedDot) {
        boolean removed = false;
        // Null or the current item means "dismiss what is shown"; queue.remove drops only the
        // first matching entry, so a copy re-queued by addRedDot stays behind.
        if (baseTabRedDot == null || baseTabRedDot == current) {
            if (current != null && !queue.isEmpty()) {
                removed = queue.remove(current);
                if (removed) {
                    current = null;
                    showNext();
                }
            }
        } else {
            // Removing a waiting item needs no showNext, because what is shown does not change.
            if (queue.contains(baseTabRedDot)) {
                queue.remove(baseTabRedDot);
            }
        }

    }

    public void refreshCurrent() {
        if (current != null) {
            current.onEnterEditMode();
        }
    }

    public void clearAll() {
        if (current != null) {
            current = null;
        }
        queue.clear();
    }

    public void updateAll(int tabEvent) {
        if (queue.isEmpty()) {
            return;
        }
        for (TabItem tabRedDot : queue) {
            tabRedDot.onTabEvent(tabEvent);
        }
    }

    public void showNext() {
        if (queue.isEmpty()) {
            return;
        }
        if (current != null) {
            return;
        }
        current = queue.peek();
        if (current != null) {
            current.onShow();
        }
    }
}
