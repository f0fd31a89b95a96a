// Stand-in for the tab SDK's weak task (com.tencent.tab.sdk.core.impl.TabWeakTask): a task holding its target weakly.
package com.tencent.tab.sdk.core.impl;

import java.lang.ref.WeakReference;

abstract class TabWeakTask<T> implements Runnable {
    private final WeakReference<T> ref;

    protected TabWeakTask(T ref) {
        this.ref = new WeakReference<>(ref);
    }

    protected T getRef() {
        return ref.get();
    }
}
