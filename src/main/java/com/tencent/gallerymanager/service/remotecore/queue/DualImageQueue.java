/*
 * Holds images in two deduplicated queues, both ordered by
 * ImageManager.AbsImageInfoDateComparator. The backlog takes ordinary work, and the priority queue
 * takes images moved there by promote. next drains priority before touching backlog, and size
 * counts both queues.
 */
package com.tencent.gallerymanager.service.remotecore.queue;

import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.ImageInfo;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.List;

public class DualImageQueue {
  private final DedupPriorityQueue<ImageInfo> backlog = new DedupPriorityQueue<ImageInfo>(new ImageManager.AbsImageInfoDateComparator());
  private final DedupPriorityQueue<ImageInfo> priority = new DedupPriorityQueue<ImageInfo>(new ImageManager.AbsImageInfoDateComparator());

  public final void enqueue(List<? extends ImageInfo> images) {
    Intrinsics.checkNotNullParameter(images, "images");
    // With nothing promoted, no image can be in priority, so the whole list goes to backlog in one
    // locked call.
    if (priority.size() == 0) {
      backlog.addAll((List<ImageInfo>) images);
      return;
    }

    Iterator<? extends ImageInfo> it = images.iterator();
    while (it.hasNext()) {
      ImageInfo info = it.next();
      // Skips images that are already promoted, so one image is never held in both queues.
      if (!priority.contains(info)) {
        backlog.add(info);
      }
    }
  }

  public final void promote(ImageInfo info) {
    Intrinsics.checkNotNullParameter(info, "images");
    if (priority.contains(info)) {
      return;
    }

    // Only an image still waiting in backlog is moved; unknown images are ignored.
    if (!backlog.contains(info)) {
      return;
    }

    backlog.remove(info);
    priority.add(info);
  }

  public final ImageInfo next() {
    if (priority.size() > 0) {
      return priority.poll();
    }
    return backlog.poll();
  }

  public final int size() {
    return backlog.size() + priority.size();
  }
}
