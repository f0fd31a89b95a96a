package com.tencent.gallerymanager.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.MediaItem;
import com.tencent.gallerymanager.model.TaggedValue;
import com.tencent.gallerymanager.service.classification.obj.ClassifyGroup;
import com.tencent.gallerymanager.service.classification.obj.ClassifySummary;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClassifyLocationAdapterTest {

    /** A refresh keeps the places already shown. */
    @Test
    public void refreshKeepsThePlacesShown() throws Exception {
        ClassifyLocationAdapter adapter = newAdapter();
        adapter.addTask(new TaggedValue<>(places(), "init"));
        waitForLoad(adapter);
        assertEquals(2, adapter.getItemCount());

        adapter.addTask(new TaggedValue<ArrayList<ClassifyGroup>>(null, "refresh"));
        waitForLoad(adapter);
        assertEquals(2, adapter.getItemCount());
    }

    /** A load added after the running one was cancelled still runs and shows the places. */
    @Test
    public void loadAfterCancellingOneStillRuns() throws Exception {
        ClassifyLocationAdapter adapter = newAdapter();
        adapter.addTask(new TaggedValue<>(places(), "init"));
        adapter.cancelTasks();
        adapter.addTask(new TaggedValue<>(places(), "init"));
        waitForLoad(adapter);
        assertEquals(2, adapter.getItemCount());
    }

    private static ClassifyLocationAdapter newAdapter() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new ClassifyLocationAdapter(activity, new GlideImageLoader<MediaItem>(activity));
    }

    private static ArrayList<ClassifyGroup> places() {
        ClassifyGroup group = new ClassifyGroup();
        group.groupId = 1;
        group.summaries = new ArrayList<>();
        group.summaries.add(new ClassifySummary(1, "Hangzhou"));
        group.summaries.add(new ClassifySummary(2, "Suzhou"));
        ArrayList<ClassifyGroup> groups = new ArrayList<>();
        groups.add(group);
        return groups;
    }

    private static void waitForLoad(ClassifyLocationAdapter adapter) throws InterruptedException {
        for (int i = 0; i < 100 && adapter.isLoading(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
