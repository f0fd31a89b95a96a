/*
 * Runs submitted Runnables one at a time, in submission order, on a dedicated HandlerThread.
 * enqueue appends to a queue and, when no drain is in progress, posts a DrainTask. The DrainTask
 * empties the queue; then, under the instance lock, it either clears the running flag or, if new
 * work arrived meanwhile, posts another DrainTask. Because running is only changed under that
 * lock, at most one DrainTask is posted or running at a time.
 */
package com.tencent.gallerymanager.util.cache;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 串行任务执行器。
 *
 * <p>提交的任务在独立 HandlerThread 上按提交顺序依次执行，
 * 队列排空后通过 {@link #notifyIdle()} 通知空闲。
 */
public class SerialTaskRunner {
    private static final String TAG = "r";

    private final HandlerThread workThread = ThreadPoolManager.getInstance()
            .newHandlerThread("upload-workthread");
    private final Handler handler;

    /** 串行阻塞队列，FIFO。每个元素是一组任务。 */
    private Queue<List<Runnable>> taskQueue;

    /** 当前是否有 DrainTask 在处理中。 */
    private boolean running = false;

    /** 等待执行的操作计数，notifyIdle 据此判断是否空闲。 */
    private int pendingCount = 0;

    /** 处理完一组任务并转空闲后回调。 */
    private IdleCallback idleCallback;

    public SerialTaskRunner() {
        // The thread must be started before the Handler is built, because getLooper returns null
        // for a thread that has not started.
        workThread.start();
        handler = new Handler(workThread.getLooper());
    }

    private void postToHandler(Runnable runnable, String method) {
        handler.post(runnable);
    }

    /**
     * 加入串行任务队列。
     */
    public synchronized boolean enqueue(Runnable runnable, String method) {
        // The queue is created lazily under the lock. A DrainTask is only posted after this point,
        // so it never sees a null queue.
        if (taskQueue == null) {
            taskQueue = new LinkedBlockingQueue<>();
        }

        // Each queue element is a list, and this path always puts exactly one runnable in it.
        List<Runnable> entry = new ArrayList<>();
        entry.add(runnable);
        taskQueue.add(entry);

        // Only the call that flips running from false posts a drain. Later calls only append, and
        // the active drain picks their work up.
        if (!running) {
            running = true;
            postToHandler(new DrainTask(), method);
        }
        return true;
    }

    /**
     * 通知队列已排空（空闲）。在 DrainTask 处理完所有操作后调用。
     *
     * @return true 如果当前空闲（没有 DrainTask 在运行且 pendingCount=0）；否则 false
     */
    public boolean notifyIdle() {
        if (!running && pendingCount == 0) {
            if (idleCallback != null) {
                idleCallback.onIdle();
            }
            return true;
        }
        // 还有活要干，不空闲
        return false;
    }

    /**
     * 实际执行队列任务的 Run 实现。
     */
    private class DrainTask implements Runnable {
        @Override
        public void run() {
            long start = System.currentTimeMillis();
            try {
                // Null entries and null runnables are skipped. An exception from a runnable ends
                // this loop, but the finally block still reschedules if work remains.
                while (taskQueue.peek() != null) {
                    List<Runnable> runnables = taskQueue.poll();
                    if (runnables == null) continue;
                    for (Runnable runnable : runnables) {
                        if (runnable == null) continue;
                        runnable.run();
                    }
                }
            } finally {
                synchronized (SerialTaskRunner.this) {
                    running = false;
                    // Rechecking under the lock covers an enqueue that saw running as true after
                    // the loop had already ended; without this check that task would stay in the
                    // queue unprocessed.
                    if (taskQueue.peek() != null) {
                        running = true;
                        postToHandler(new DrainTask(), null);
                    }
                }
            }
            // Runs after the lock is released; it fires the idle callback only if no new drain was
            // just scheduled.
            notifyIdle();
            final StringBuilder buffer = new StringBuilder("TaskManager run time = ")
                    .append(System.currentTimeMillis() - start);
        }
    }

    /** 空闲回调接口。 */
    public interface IdleCallback {
        void onIdle();
    }
}
