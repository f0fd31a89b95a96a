package com.tencent.gallerymanager.ui.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportListener;
import com.tencent.gallerymanager.ui.GifGuideActivity;

import com.tencent.gallerymanager.ActivityStack;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The tint-bar base's source counting, through one of its screens (the GIF entry). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseFragmentTintBarActivityTest {
    private final List<Integer> items = new ArrayList<>();

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init(); // as the app does at start
        ReportFacade.setDelegate(new ReportListener() {
            public void onState(int state) { items.add(state); }
            public void onProgress(int progress, int total, String msg) { }
            public void onCount(int count, int total) { }
            public void onError(int errCode, String errMsg) { }
            public void onFinish() { }
            public void onReset() { }
        });
    }

    @After
    public void tearDown() {
        ReportFacade.setDelegate(null);
    }

    private static Intent from(String source) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GifGuideActivity.class);
        if (source != null) {
            intent.putExtra("extra_from", source);
        }
        return intent;
    }

    @Test
    public void knownSourcesCountTwoItemsAndEveryNonEmptySourceCounts80079() {
        GifGuideActivity activity = Robolectric.buildActivity(GifGuideActivity.class, from("story_from_desktop")).setup().get();
        assertNotNull(activity.getTintManager());
        assertTrue(items.contains(80963) && items.contains(80955) && items.contains(80079));

        items.clear();
        Robolectric.buildActivity(GifGuideActivity.class, from("somewhere_else")).setup();
        assertTrue(items.contains(80079));
        assertFalse(items.contains(80955) || items.contains(80953));

        items.clear();
        Robolectric.buildActivity(GifGuideActivity.class, from(null)).setup();
        assertFalse(items.contains(80079));
    }

    @Test
    public void aNewIntentIsCountedToo() {
        ActivityController<GifGuideActivity> controller = Robolectric.buildActivity(GifGuideActivity.class, from(null)).setup();
        items.clear();
        controller.newIntent(from("back_up_from_notification"));
        assertTrue(items.contains(80957) && items.contains(80953) && items.contains(80079));
    }
}
