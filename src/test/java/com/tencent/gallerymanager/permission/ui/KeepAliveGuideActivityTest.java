package com.tencent.gallerymanager.permission.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.tencent.ep.transfer.report.TransferReport;
import com.tencent.gallerymanager.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import common.foundation.platform.app.base.context.AppContextHolder;

/** The keep-alive guide as KeepAliveGuideActivity.start opens it: confirming opens the battery-optimisation request, closing leaves. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveGuideActivityTest {

    private final List<String> reports = new ArrayList<>();

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        TransferReport.setReporter((code, params) -> reports.add(code + " " + params.get("dimension")));
    }

    @After
    public void tearDown() {
        TransferReport.clear();
    }

    private KeepAliveGuideActivity open() {
        KeepAliveGuideActivity.start(RuntimeEnvironment.getApplication());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(KeepAliveGuideActivity.class, started).setup().get();
    }

    @Test
    public void confirmingAsksTheSystemToLetTheAppRunInTheBackground() {
        KeepAliveGuideActivity guide = open();

        guide.findViewById(R.id.btn_i_know).performClick();

        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, next.getAction());
        assertEquals("package:" + guide.getPackageName(), next.getDataString());
        assertEquals("[tf_keep_alive_prompt_click action=confirm]", reports.toString());
        assertFalse(guide.isFinishing());
    }

    @Test
    public void closingLeavesTheGuide() {
        KeepAliveGuideActivity guide = open();

        guide.findViewById(R.id.iv_top_back).performClick();

        assertTrue(guide.isFinishing());
        assertEquals("[tf_keep_alive_prompt_click action=close]", reports.toString());
    }
}
