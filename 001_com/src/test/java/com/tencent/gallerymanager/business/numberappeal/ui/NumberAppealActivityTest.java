package com.tencent.gallerymanager.business.numberappeal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.tmf.shark.server.CloudServer;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The number appeal screen, opened from the secure-phone screen's "appeal" row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NumberAppealActivityTest {
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        ActivityStack.getInstance().init(); // as the app does at start
        server = CloudServer.start(0, 64 * 1024);
        System.setProperty("gallery.server", server.url());
        SharkNetworkManager.getInstance().init(app, false);
    }

    @After
    public void tearDown() {
        System.clearProperty("gallery.server");
        server.stop();
    }

    @Test
    public void statusCheckTheServerCannotAnswerEndsInAnErrorToast() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        NumberAppealActivity.start(caller); // as SecurePhoneActivity does
        Intent intent = shadowOf(caller).getNextStartedActivity();
        NumberAppealActivity activity = Robolectric.buildActivity(NumberAppealActivity.class, intent).setup().get();

        // The server has no appeal-status command, so the check fails.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.number_appeal_check_error), ShadowToast.getTextOfLatestToast());
        // The loading dialog put up for the check is gone again.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotNull(loading);
        assertFalse(loading.isShowing());
        // No status page or appeal form is put up.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.number_appeal_content)).getChildCount());
    }
}
