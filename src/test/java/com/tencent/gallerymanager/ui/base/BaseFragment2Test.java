package com.tencent.gallerymanager.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The fragment base's shared rules: its page-time arguments and its one loading dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseFragment2Test {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init(); // as the app does at start
    }

    private static BaseFragment2 addTo(BaseFragmentActivity activity, Bundle args) {
        BaseFragment2 fragment = new BaseFragment2();
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "page").commitNow();
        return fragment;
    }

    @Test
    public void readsPageTimeArgumentsWithTheirDefaults() {
        BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("key_staytime_tagid", 4);
        BaseFragment2 withArgs = addTo(activity, args);
        assertEquals("", withArgs.stayTimeName);
        assertEquals(4, withArgs.stayTimeTagId);

        BaseFragment2 without = addTo(activity, null);
        assertNull(without.stayTimeName);
        assertEquals(-1, without.stayTimeTagId);
    }

    @Test
    public void loadingDialogIsReusedAndNotShownOnceTheScreenFinishes() {
        BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        BaseFragment2 fragment = addTo(activity, null);
        fragment.showLoading("Loading");
        LoadingDialog first = fragment.loadingDialog;
        assertNotNull(first);
        assertTrue(first.isShowing());
        fragment.showLoading("Still loading");
        assertSame(first, fragment.loadingDialog);
        fragment.dismissLoading();
        assertFalse(first.isShowing());
        assertNull(fragment.loadingDialog);

        activity.finish();
        ShadowLooper.idleMainLooper();
        fragment.showLoading("Too late");
        assertNull(fragment.loadingDialog);
    }

    @Test
    public void aShowingLoadingDialogClosesWhenTheFragmentIsDestroyed() {
        BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        BaseFragment2 fragment = addTo(activity, null);
        fragment.showLoading("Loading");
        LoadingDialog dialog = fragment.loadingDialog;

        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertFalse(dialog.isShowing());
    }
}
