/*
 * A PriorityBlockingQueue whose offer, size and take print any exception and return false, 0 or
 * null instead of throwing. ThreadPoolManager's executor uses it as its work queue. An offer that
 * fails, for example when tasks cannot be compared, therefore takes the executor's full-queue path
 * instead of reaching the caller.
 */
package com.tencent.gallerymanager.util.cache;

import java.util.concurrent.PriorityBlockingQueue;

public class SafePriorityBlockingQueue<E> extends PriorityBlockingQueue<E> {
    private static final String TAG = "CustomPriorityBlockingQueue";

    public SafePriorityBlockingQueue(int i) {
        super(i);
    }

    @Override
    public boolean offer(E e) {
        try {
            return super.offer(e);
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    @Override
    public int size() {
        try {
            return super.size();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public E take() {
        try {
            return super.take();
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }
}
