/*
 * A Thread that applies a stored Android thread priority to itself when it runs. It calls an
 * optional ThreadListener on start, before run and after run, passing the runnable it was built
 * with.
 */
package com.tencent.gallerymanager.util.cache;

import android.os.Process;

public class PriorityThread extends Thread {
    private ThreadListener listener;
    private int priority;
    private Runnable target;

    public PriorityThread(ThreadGroup threadGroup, Runnable runnable, String name, int threadPriority) {
        super(threadGroup, runnable, name);
        this.target = runnable;
        this.priority = threadPriority;
    }

    @Override
    public void run() {
        // Clamps to 0..19 before Process.setThreadPriority, so 25 becomes 19 and -4 becomes 0; the
        // call affects the calling thread, which here is this thread itself.
        if (this.priority > 19) {
            this.priority = 19;
        } else if (this.priority < 0) {
            this.priority = 0;
        }
        Process.setThreadPriority(this.priority);
        if (this.listener != null) {
            this.listener.onBeforeRun(this, this.target);
        }
        super.run();
        if (this.listener != null) {
            this.listener.onAfterRun(this, this.target);
        }
    }

    @Override
    public synchronized void start() {
        if (this.listener != null) {
            this.listener.onStart(this, this.target);
        }
        super.start();
    }

    public interface ThreadListener {
        void onAfterRun(Thread thread, Runnable runnable);

        void onBeforeRun(Thread thread, Runnable runnable);

        void onStart(Thread thread, Runnable runnable);
    }
}
