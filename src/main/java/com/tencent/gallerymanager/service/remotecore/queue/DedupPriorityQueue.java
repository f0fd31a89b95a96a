/*
 * Wraps a PriorityQueue with a HashSet holding the same elements. An element already present is
 * not queued again, and contains reads the set instead of scanning the heap. Every public method
 * runs under one fair ReentrantLock, and each change updates the heap and the set together so the
 * two stay in step.
 */
package com.tencent.gallerymanager.service.remotecore.queue;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.locks.ReentrantLock;

public class DedupPriorityQueue<E> {
  private PriorityQueue<E> queue;
  /**
   * Mirror of the heap's contents; duplicates are judged by the element's equals and hashCode.
   */
  private HashSet<E> members;
  private ReentrantLock lock;

  public DedupPriorityQueue(Comparator<? super E> comparator) {
    members = new HashSet<E>();
    queue = new PriorityQueue<E>(11, comparator);

    // Fair lock: waiting threads acquire it in arrival order.
    lock = new ReentrantLock(true);
  }

  public void add(E e) {
    try {
      lock.lock();
      if (!members.contains(e)) {
        members.add(e);
        queue.add(e);
      }
    } finally {
      lock.unlock();
    }
  }

  public void addAll(List<E> list) {
    try {
      lock.lock();
      for (E e :
      list) {
        // Calls add while already holding the lock, which a ReentrantLock allows, so the whole
        // list goes in as one locked step.
        add(e);
      }

    } finally {
      lock.unlock();
    }
  }

  public boolean contains(E e) {
    try {
      lock.lock();
      return members.contains(e);
    } finally {
      lock.unlock();
    }
  }

  public E poll() {
    E object = null;
    try {
      lock.lock();
      object = queue.poll();
      members.remove(object);
    } finally {
      lock.unlock();
    }
    return object;
  }

  public boolean remove(E e) {
    boolean result = false;
    try {
      lock.lock();
      if (members.contains(e)) {
        members.remove(e);
        queue.remove(e);
        result = true;
      }
    } finally {
      lock.unlock();
    }

    return result;
  }

  public int size() {
    try {
      lock.lock();
      return queue.size();
    } finally {
      lock.unlock();
    }
  }
}
