/*
 * Base for both ends: keeps a queue of requests that could not be sent yet and replays them
 * through the subclass's sendRequest. Subclasses add a task when a send fails and call
 * processPendingTasks once the link is up.
 */
package com.tencent.qqpimsecure.pushcore.connect;

import android.os.Bundle;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public abstract class IAsyncConnection implements IConnectionSender {

    /**
     * Task ids start at 1000 and are shared across every connection instance.
     */
    private static final AtomicInteger sKeyGen = new AtomicInteger(1000);

    protected static class PendingTask {
        protected int mTaskId;
        protected int mFunctionId;
        protected int[] mSimpleData;
        protected IPCCallBack mCallBack;
        protected Bundle mInput;
        protected long mCreateTime;

        protected PendingTask() {
            mTaskId = -1;
            mFunctionId = -1;
            mSimpleData = null;
            mInput = null;
            mCallBack = null;
            mCreateTime = -1;
        }

        public static PendingTask create(int funcId, int[] simpleData, Bundle input,
                IPCCallBack callBack) {
            PendingTask task = new PendingTask();
            task.mTaskId = sKeyGen.getAndIncrement();
            task.mFunctionId = funcId;
            task.mSimpleData = simpleData;
            task.mCallBack = callBack;
            task.mInput = input;
            // The creation time drives the 60-second expiry in processPendingTasks.
            task.mCreateTime = System.currentTimeMillis();
            return task;
        }
    }

    private final ConcurrentLinkedQueue<PendingTask> mPendingTasks = new ConcurrentLinkedQueue<PendingTask>();

    private final ReentrantLock mLock = new ReentrantLock();

    protected void addPendingTask(PendingTask task) {
        if (task == null) {
            return;
        }
        mLock.lock();
        mPendingTasks.add(task);
        mLock.unlock();
    }

    protected PendingTask pollPendingTasks() {
        PendingTask task = null;
        mLock.lock();
        task = mPendingTasks.poll();
        mLock.unlock();
        return task;
    }

    /**
     * Drains the queue until it is empty, with one attempt per task. A task 60 s old or more is
     * dropped with no callback. Each other task is sent, and its callback gets true or false. A
     * failed task is not requeued.
     */
    protected void processPendingTasks() {
        while (true) {
            PendingTask task = pollPendingTasks();
            if (task == null) {
                break;
            }
            long now = System.currentTimeMillis();
            if (now - task.mCreateTime < 60000) {
                Bundle output = null;
                if (task.mCallBack != null) {
                    output = new Bundle();
                }
                boolean result = sendRequest(task.mFunctionId, task.mSimpleData, task.mInput,
                        output);
                if (task.mCallBack != null) {
                    if (result) {
                        task.mCallBack.onCallBack(true, output);
                    } else {
                        task.mCallBack.onCallBack(false, output);
                    }
                }
            }
        }
    }

    /**
     * Sends synchronously, fills output when it is non-null, and returns whether the request went
     * out.
     */
    protected abstract boolean sendRequest(int funcId, int[] simpleData, Bundle input, Bundle output);
}
