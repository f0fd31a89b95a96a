/*
 * Adds one-ahead preloading to DualImageQueue: takeNext returns the result for one image while the
 * next image loads on the common thread pool. Results pass through the volatile pending pair, and
 * the loading flag marks a background load in progress. takeNext starts a new load only after any
 * earlier result has been taken.
 */
package com.tencent.gallerymanager.service.remotecore.queue;

import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import kotlin.Pair;

import java.util.concurrent.atomic.AtomicBoolean;

public final class LoadingSlot<T> extends DualImageQueue {
  private final ImageLoader<T> loader;
  private volatile Pair<? extends ImageInfo, ? extends T> pending;
  private AtomicBoolean loading = new AtomicBoolean(false);

  public LoadingSlot(ImageLoader<T> loader) {
    this.loader = loader;
  }

  private Pair<ImageInfo, T> takePending() {
    try {
      boolean busy = loading.get();
      // Idle with a result waiting: it is handed over and cleared, so each result is returned
      // once.
      if (!busy && pending != null) {
        Pair<ImageInfo, T> currentRing = (Pair<ImageInfo, T>) pending;
        pending = null;
        return currentRing;
      } else if (busy) {
        // wait until the background load has stored its result
        Pair<ImageInfo, T> tempRing;
        do {
          Thread.sleep(50);
          tempRing = (Pair<ImageInfo, T>) this.pending;
        } while (loading.get() || tempRing == null);

        pending = null;
        return tempRing;
      }
      return null;
    } catch (InterruptedException e) {
      throw sneakyThrow(e);
    }
  }

  private void startLoad(ImageInfo info) {
    if (!info.isFileExisting()) {
      // A missing file yields a null result at once, with no background work.
      pending = new Pair<>(info, null);
      return;
    }

    loading.set(true);
    ThreadPoolManager.getInstance().submitCommon(new Runnable() {
      @Override
      public void run() {
        T t = null;
        try {
          t = loader != null ? loader.load(info) : null;
        } finally {
          pending = new Pair<>(info, t);
          loading.set(false);
        }
      }
    }, "loadData");
  }

  public final Pair<ImageInfo, T> takeNext() {
    if (loader == null) {
      return null;
    }

    ImageInfo next = next();
    Pair<ImageInfo, T> ring;
    // Queue is empty: return the result of the last started load, if there is one.
    if (next == null) {
      return takePending();
    }

    if (pending == null && !loading.get()) {
      // Nothing in flight: start this image and recurse. The recursive call takes the following
      // image, waits for this one and starts the next. With A and B queued, the first call returns
      // A's result with B loading, and the second call returns B's.
      startLoad(next);
      return takeNext();
    }

    ring = takePending();
    startLoad(next);
    return ring;
  }

  // rethrows the exception without declaring it
  @SuppressWarnings("unchecked")
  private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
    throw (E) thrown;
  }
}
