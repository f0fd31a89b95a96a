package com.tencent.gallerymanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportListener;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The invisible entry the booster/push side starts: it counts the call and closes at once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FakeActivityTest {
    private final Map<Integer, String> reported = new HashMap<>();

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ReportFacade.setDelegate(new ReportListener() {
            public void onState(int state) { reported.put(state, ""); }
            public void onProgress(int progress, int total, String msg) { }
            public void onCount(int count, int total) { }
            public void onError(int errCode, String errMsg) { reported.put(errCode, errMsg); }
            public void onFinish() { }
            public void onReset() { }
        });
    }

    @After
    public void tearDown() {
        ReportFacade.setDelegate(null);
    }

    private static Intent boosterIntent(String platform) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FakeActivity.class);
        intent.putExtra("platform_id", platform);
        intent.putExtra("channel_id", "ch7");
        intent.putExtra("outer_extra_param", "{\"guid\":\"g-1\",\"mainReason\":\"wake\"}");
        return intent;
    }

    @Test
    public void boosterCallIsCountedWithItsParametersAndTheScreenCloses() {
        FakeActivity activity = Robolectric.buildActivity(FakeActivity.class, boosterIntent("epbooster")).create().get();
        assertTrue(activity.isFinishing());
        String expected = Base64.getEncoder().encodeToString("wake;ch7;1;g-1".getBytes(StandardCharsets.UTF_8));
        assertEquals(expected, reported.get(274033));
        assertTrue(reported.containsKey(81294));
    }

    @Test
    public void otherPlatformsAndAFailedScheduleStillClose() {
        FakeActivity activity = Robolectric.buildActivity(FakeActivity.class, boosterIntent("other")).create().get();
        assertTrue(activity.isFinishing());
        assertFalse(reported.containsKey(274033));
        // No WorkManager here: scheduling the report fails, which is reported instead of thrown.
        assertTrue(reported.get(80154).contains("fake##"));
    }
}
