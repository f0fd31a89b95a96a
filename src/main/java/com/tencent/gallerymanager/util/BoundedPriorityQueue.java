/*
 * Keeps at most capacity elements in a PriorityQueue ordered by the given comparator. Below
 * capacity, offer always adds the item. At capacity, an item gets in only if the comparator puts
 * it before the current head; the head is then polled out and reported to the optional listener.
 */
package com.tencent.gallerymanager.util;

import java.util.Comparator;
import java.util.PriorityQueue;

public class BoundedPriorityQueue<E> {
    private PriorityQueue<E> queue;
    private int capacity;
    private EvictionListener<E> listener;

    public interface EvictionListener<E> {
        void onEvicted(E evictorItem, E evictedItem);
    }

    public BoundedPriorityQueue(int capacity, Comparator<? super E> comparator, EvictionListener<E> listener) {
        if (capacity <= 0) {
            throw new IllegalArgumentException();
        }
        this.capacity = capacity;
        this.queue = new PriorityQueue<E>(capacity, comparator);
        this.listener = listener;
    }

    public boolean offer(E item) {
        if (this.queue.size() < this.capacity) {
            this.queue.add(item);
            return true;
        } else {
            E top = this.queue.peek();
            // For example, with natural order and capacity 2, a queue holding {3, 5} evicts 3 when
            // offered 1 and calls onEvicted(1, 3), but returns false when offered 4.
            if (this.queue.comparator().compare(item, top) < 0) {
                E evicted = this.queue.poll();
                this.queue.add(item);

                if (this.listener != null) {
                    this.listener.onEvicted(item, evicted);
                }
                return true;
            } else {
                return false;
            }
        }
    }
}
