package com.tencent.gallerymanager.ui.main.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SecureWebViewActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
    }

    /** Opened as the cloud-space screen opens it: shows the title, loads the url in portrait, back closes it. */
    @Test
    public void openedWithOrientationShowsTitleLoadsUrlAndBackCloses() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SecureWebViewActivity.startWithOrientation(caller, 0, "Help", "https://tool.example/j/xcpc", "portrait");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(SecureWebViewActivity.class.getName(), intent.getComponent().getClassName());

        SecureWebViewActivity screen = Robolectric.buildActivity(SecureWebViewActivity.class, intent).setup().get();
        assertEquals("Help", ((TextView) screen.findViewById(R.id.main_title_tv)).getText().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        WebView web = screen.findViewById(R.id.web_view);
        assertEquals("https://tool.example/j/xcpc", shadowOf(web).getLastLoadedUrl());

        screen.findViewById(R.id.main_title_back_btn).performClick();
        assertTrue(screen.isFinishing());
    }
}
