/*
 * Hands out one shared host Looper on a thread that ignores quit and interrupt calls, recreating
 * that thread if it has died. It also builds unstarted ManagedHandlerThread objects for callers to
 * start themselves.
 */
package com.tencent.gallerymanager.util.cache;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class LooperHolder {
    private static HandlerThread hostThread = null;
    private static ConcurrentHashMap<String, ManagedHandlerThread> namedThreads;

    static {
        new HashMap();
        namedThreads = new ConcurrentHashMap();
    }

    public static synchronized Looper getHostLooper() {
        if (hostThread != null) {
            // A dead host thread is replaced rather than restarted, since a Thread cannot be
            // started twice; the static lock keeps two callers from creating two.
            if (!hostThread.isAlive()) {
                hostThread = new ManagedHandlerThread("hostHandlerThread", 5, true);
                hostThread.start();
            }
        } else {
            hostThread = new ManagedHandlerThread("hostHandlerThread", 5, true);
            hostThread.start();
        }
        // getLooper blocks until the new thread has prepared its Looper.
        return hostThread.getLooper();
    }

    public static synchronized HandlerThread createHandlerThread(String name, int priority) {
        return new ManagedHandlerThread(name, priority);
    }
}
