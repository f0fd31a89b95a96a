/*
 * Keeps SliceBuffer objects in a queue for reuse so their large arrays are not reallocated for
 * each slice. obtain takes a pooled buffer or builds a new one, and recycle puts one back; the
 * queue has no size limit.
 */
package com.tencent.gallerymanager.transmitcore.slice;

import java.util.concurrent.LinkedBlockingQueue;

public class SliceBufferPool {

    private LinkedBlockingQueue<SliceBuffer> pool;

    private SliceBufferPool() {
        pool = new LinkedBlockingQueue<>();
    }

    private static volatile SliceBufferPool instance;

    /**
     * Drops all pooled buffers and the instance; a later getInstance builds a new, empty pool.
     */
    public static void releaseInstance() {
        if (instance != null) {
            synchronized (SliceBufferPool.class) {
                if (instance != null) {
                    instance.clearPool();
                    instance = null;
                }
            }
        }
    }

    public static SliceBufferPool getInstance() {
        if (instance == null) {
            synchronized (SliceBufferPool.class) {
                if (instance == null) {
                    instance = new SliceBufferPool();
                }
            }
        }
        return instance;
    }

    private void clearPool() {
        if (pool != null) {
            pool.clear();
        }
    }


    public synchronized SliceBuffer obtain() {
        SliceBuffer buffer = pool.poll();
        if (buffer == null) {
            // 池为空时新建
            buffer = new SliceBuffer();
        } else {
            // Only name is reset on reuse; index, byte contents and the other fields keep the
            // values of the previous user.
            buffer.name = "";
        }
        return buffer;
    }

    public synchronized void recycle(SliceBuffer buffer) {
        try {
            pool.put(buffer);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
