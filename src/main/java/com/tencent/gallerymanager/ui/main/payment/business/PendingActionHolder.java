/*
 * Keeps one deferred action and runs it when a payment succeeds. The singleton registers itself on
 * EventBus when first created. onEvent, on the main thread, runs the stored runnable for codes 4
 * and 5, which payAndNotify posts, and drops it for code 6.
 */
package com.tencent.gallerymanager.ui.main.payment.business;

import com.tencent.gallerymanager.event2.TitledCodeEvent;

import java.lang.ref.SoftReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 推迟操作
 * 等支付响应和个人信息更新再继续执行操作
 */
public class PendingActionHolder {
    private static PendingActionHolder instance = null;

    /**
     * Held softly, so the runnable may be collected under memory pressure and then never runs. It
     * is not cleared after running, so a later 4 or 5 runs it again.
     */
    private SoftReference<Runnable> pendingRunnable;

    private PendingActionHolder() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Creation, and with it EventBus registration, happens once under the class lock.
     */
    public static PendingActionHolder getInstance() {
        synchronized (PendingActionHolder.class) {
            if (instance == null) {
                instance = new PendingActionHolder();
            }
            return instance;
        }
    }

    public void clearRunnable() {
        if (pendingRunnable != null) {
            pendingRunnable.clear();
            pendingRunnable = null;
        }
    }

    /**
     * A null argument leaves any earlier runnable in place; a non-null one replaces it.
     */
    public void setRunnable(Runnable runnable) {
        if (runnable != null) {
            pendingRunnable = new SoftReference<>(runnable);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TitledCodeEvent event) {
        if (event == null) {
            return;
        }

        String message = "onEvent event = " + event.code;

        switch (event.code) {
            case 5:
            case 4://支付成功
                if (pendingRunnable != null) {
                    Runnable run = pendingRunnable.get();
                    if (run != null) {
                        run.run();
                    }
                }
                break;
            case 6:
                clearRunnable();
                break;
            default:
                break;
        }
    }

}
