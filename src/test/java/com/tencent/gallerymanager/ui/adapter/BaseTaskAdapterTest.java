package com.tencent.gallerymanager.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.SortableImageItem;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseTaskAdapterTest {

    /** A task enqueued after cancelAll stopped the running one still runs: the GIF grid shows its camera entry. */
    @Test
    public void taskAfterCancelAllStillRuns() throws Exception {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GifShootAdapter adapter = new GifShootAdapter(activity, new GlideImageLoader<SortableImageItem>(activity));
        final CountDownLatch running = new CountDownLatch(1);
        adapter.setCallbacks(new BaseTaskAdapter.TaskCallbacks() {
            @Override
            public void onTaskStart(String op) {
            }

            @Override
            public void onTaskRunning(String op) {
                running.countDown();
            }

            @Override
            public void onTaskComplete(String op) {
            }
        });
        adapter.enqueue(initTask());
        // cancelAll comes once the first task runs. Cancelled in the instant before AsyncTask marks
        // it invoked, a task posts its end twice, and the second clears processing for the next.
        assertTrue(running.await(10, TimeUnit.SECONDS));
        adapter.cancelAll();
        adapter.enqueue(initTask());
        for (int i = 0; i < 100 && adapter.isProcessing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, adapter.getItemCount());
    }

    private static ItemTag initTask() {
        ItemTag tag = new ItemTag("init");
        tag.tag = new ArrayList<ImageInfo>();
        return tag;
    }
}
