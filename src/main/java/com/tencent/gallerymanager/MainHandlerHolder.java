package com.tencent.gallerymanager;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main looper, shared for posting UI work from anywhere.
 */
public class MainHandlerHolder {
    private static volatile MainHandlerHolder instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MainHandlerHolder getInstance() {
        if (instance == null) {
            synchronized (MainHandlerHolder.class) {
                if (instance == null) {
                    instance = new MainHandlerHolder();
                }
            }
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }
}
