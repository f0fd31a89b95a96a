/*
 * Keeps a small, lock-guarded stack of LoadRequest objects for reuse. offer appends a request and
 * marks it live, and once 20 are held it evicts from the front. pop takes back the most recently
 * offered request.
 */
package com.tencent.gallerymanager.cache;

import com.tencent.gallerymanager.request.LoadRequest;

import java.util.LinkedList;
import java.util.List;

public class ObjectPool<T> {

    private final Object lock = new Object();
    private final List<LoadRequest> entries = new LinkedList();

    public ObjectPool() {
    }

    /**
     * Returns false only for a null request. At the limit, each evicted request is flagged
     * recycled before it leaves the pool, so anything still holding it can tell it is stale.
     */
    public boolean offer(LoadRequest request) {
        synchronized (this.lock) {
            if (request != null && this.entries != null) {

                // keep at most 20 pooled entries, dropping the oldest ones
                while (this.entries.size() >= 20) {
                    LoadRequest temp = this.entries.remove(0);
                    if (temp != null) {
                        temp.setRecycled(true);
                    }
                }

                request.setRecycled(false);
                return this.entries.add(request);
            } else {
                return false;
            }
        }
    }

    /**
     * Works last in, first out: it removes and returns the newest entry, or null when the pool is
     * empty. The recycled flag stays false, as offer left it.
     */
    public LoadRequest<T> pop() {
        synchronized (this.lock) {
            if (this.entries != null && this.entries.size() > 0) {
                int lastIndex = this.entries.size() - 1;
                LoadRequest last = this.entries.get(lastIndex);
                this.entries.remove(lastIndex);
                return last;
            } else {
                return null;
            }
        }
    }
}
