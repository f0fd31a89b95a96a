/*
 * A HandlerThread that can be made immune to stop requests. With ignoreStop set, quit returns
 * false, interrupt does nothing and destroy returns quietly; quitSafely does not check the flag.
 * Both quit methods tell an optional QuitListener the thread's name and priority before quitting.
 */
package com.tencent.gallerymanager.util.cache;

import android.os.HandlerThread;

public class ManagedHandlerThread extends HandlerThread {
    private QuitListener quitListener;
    private boolean ignoreStop = false;

    public ManagedHandlerThread(String name, int priority) {
        super(name, priority);
    }

    public void destroy() {
        if (!this.ignoreStop) {
            // Thread.destroy was never implemented; the platform threw this.
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public void interrupt() {
        if (!this.ignoreStop) {
            super.interrupt();
        }
    }

    @Override
    public boolean quit() {
        if (this.ignoreStop) {
            // Returns false without quitting, so the thread keeps serving its message queue.
            return false;
        }
        if (this.quitListener != null) {
            this.quitListener.onQuit(getName(), getPriority());
        }
        return super.quit();
    }

    @Override
    public boolean quitSafely() {
        if (this.quitListener != null) {
            this.quitListener.onQuit(getName(), getPriority());
        }
        return super.quitSafely();
    }

    @Override
    public void run() {
        super.run();
    }

    @Override
    public synchronized void start() {
        // A second start on a live thread becomes a no-op instead of an
        // IllegalThreadStateException; synchronized keeps the check and the start together.
        if (!isAlive()) {
            super.start();
        }
    }

    public ManagedHandlerThread(String name, int priority, boolean ignoreStopCalls) {
        super(name, priority);
        this.ignoreStop = ignoreStopCalls;
    }
}
