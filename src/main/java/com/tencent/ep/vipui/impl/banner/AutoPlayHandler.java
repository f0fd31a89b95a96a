package com.tencent.ep.vipui.impl.banner;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the banner's auto-play steps on the main thread.
 */
class AutoPlayHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());

    void postTask(Runnable task) {
        handler.post(task);
    }

    void postTaskDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    void removeTask(Runnable task) {
        handler.removeCallbacks(task);
    }
}
