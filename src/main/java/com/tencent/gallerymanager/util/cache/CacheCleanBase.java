/*
 * Holds the result callback and a main-looper Handler; subclasses implement execute() and use
 * postToMain to deliver their result on the UI thread.
 */
package com.tencent.gallerymanager.util.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class CacheCleanBase {

    protected ResultCallback callback;
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract void execute();

    public CacheCleanBase(Context context, ResultCallback callback) {

        if (context != null) {
            context = context.getApplicationContext();
        }

        this.callback = callback;
    }

    public void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public interface ResultCallback {
        /**
         * CacheCleanTask passes true only once the scanned total reaches 20 MiB.
         */
        void onResult(boolean shortcut);
    }
}
