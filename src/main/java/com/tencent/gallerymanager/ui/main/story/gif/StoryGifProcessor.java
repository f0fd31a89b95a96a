/*
 * Starts the similar-photo check in the background whenever certain image-list or classification
 * events arrive. Constructing an instance registers it on the default EventBus. Both handlers are
 * delivered on the main thread, and each passes the actual check to a small shared pool so the
 * main thread does not block.
 */
package com.tencent.gallerymanager.ui.main.story.gif;

import android.content.Context;

import com.tencent.gallerymanager.event2.ClassifyEvent;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.service.similar.SimilarPhotoCheckEngine;
import com.tencent.gallerymanager.util.cache.ThreadFactories;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoryGifProcessor {
    /**
     * The pool is static, so every instance shares the same two named worker threads. Checks
     * queued beyond two wait in the pool's queue.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(2, ThreadFactories.newNamedFactory("StoryGifProcessor", 19));

    public StoryGifProcessor(Context context) {
        // The guard stops a second register call on the same object, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageListEvent event) {
        // This handler acts only on events with id 2. Null events and all other ids are ignored.
        if (event != null && event.getEventId() == 2) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    SimilarPhotoCheckEngine.startSimilarCheck();
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClassifyEvent classifyEvent) {
        // This handler acts only on classification events with id 11. The work done is the same as
        // for the image-list event.
        if (classifyEvent != null && classifyEvent.eventId == 11) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    SimilarPhotoCheckEngine.startSimilarCheck();
                }
            });
        }
    }
}
