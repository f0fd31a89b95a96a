package com.tencent.gallerymanager.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.ui.UserProtocolActivity;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The base screen's shared rules: launch extras, the activity stack and the one loading dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseFragmentActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init(); // as the app does at start
    }

    @Test
    public void readsLaunchExtrasAndKeepsTheScreenOnTheStackUntilDestroyed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProtocolActivity.class)
                .putExtra("key_from", 7).putExtra("key_staytime", "protocol");
        ActivityController<UserProtocolActivity> controller = Robolectric.buildActivity(UserProtocolActivity.class, intent).setup();
        UserProtocolActivity activity = controller.get();
        assertEquals(7, activity.from);
        assertEquals("protocol", activity.stayTime);
        assertEquals(-1, activity.stayTimeTagId);
        assertTrue(activity.isStarted());
        assertTrue(ActivityStack.getInstance().hasActivity(UserProtocolActivity.class));
        assertSame(activity, ActivityStack.getInstance().getCurrentActivity());

        controller.pause().stop().destroy();
        assertFalse(activity.isStarted());
        assertFalse(ActivityStack.getInstance().hasActivity(UserProtocolActivity.class));
    }

    @Test
    public void theCurrentScreenCanBeClearedWithNull() {
        BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        assertSame(activity, ActivityStack.getInstance().getCurrentActivity());

        ActivityStack.getInstance().setCurrentActivity(null);
        assertNull(ActivityStack.getInstance().getCurrentActivity());
    }

    @Test
    public void aShowingLoadingDialogIsReusedAndNoneShowsOnAFinishingScreen() {
        BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        activity.showLoading("Saving");
        LoadingDialog first = activity.getLoadingDialog();
        assertTrue(activity.isLoadingShowing());
        activity.showLoading("Still saving");
        assertSame(first, activity.getLoadingDialog());

        activity.dismissLoadingDialog();
        assertFalse(first.isShowing());
        assertNull(activity.getLoadingDialog());

        activity.finish();
        activity.showLoading("Too late");
        assertNull(activity.getLoadingDialog());
    }

    @Test
    public void aTimedLoadingClosedEarlyLeavesTheNextDialogOpen() {
        BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        activity.showLoadingWithTimeout("Deleting", false, true);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        activity.dismissLoadingDialog();

        activity.showLoading("Loading");
        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
        assertTrue(activity.isLoadingShowing());
    }
}
