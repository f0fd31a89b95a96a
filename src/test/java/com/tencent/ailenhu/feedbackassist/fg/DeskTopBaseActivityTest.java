package com.tencent.ailenhu.feedbackassist.fg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.tencent.ailenhu.feedbackassist.view.CaptureView;
import com.tencent.ailenhu.feedbackassist.view.DialogView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeskTopBaseActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the feedback assistant keeps the host's context before any of its screens is built
        FeedbackConfig.getInstance().context = app;
    }

    @Test
    public void viewIdPicksTheScreenShownInTheWindowAndItGetsTheExtras() {
        final List<Long> created = new ArrayList<>();
        FeedbackConfig.getInstance().createdCallback = new FeedbackConfig.ViewCreatedCallback() {
            @Override
            public void onViewCreated(long time) {
                created.add(time);
            }
        };
        Intent intent = new Intent(app, DeskTopBaseActivity.class).putExtra("viewId", 4).putExtra("title", "Report");
        ActivityController<DeskTopBaseActivity> controller =
                Robolectric.buildActivity(DeskTopBaseActivity.class, intent).setup();
        DeskTopBaseActivity activity = controller.get();

        assertTrue(activity.view instanceof DialogView);
        assertTrue(activity.view.isAttachedToWindow());
        assertEquals("Report", ((DialogView) activity.view).extras.getString("title"));
        // only the first screen built reports its creation time; the callback is then cleared
        assertEquals(1, created.size());
        assertNull(FeedbackConfig.getInstance().createdCallback);
        controller.pause().stop().destroy();
    }

    @Test
    public void eachKnownIdHasItsScreenAndAnUnknownIdLeavesTheWindowEmpty() {
        Intent capture = new Intent(app, DeskTopBaseActivity.class).putExtra("viewId", 1);
        assertSame(CaptureView.class,
                Robolectric.buildActivity(DeskTopBaseActivity.class, capture).setup().get().view.getClass());

        Intent unknown = new Intent(app, DeskTopBaseActivity.class).putExtra("viewId", 5);
        ActivityController<DeskTopBaseActivity> controller =
                Robolectric.buildActivity(DeskTopBaseActivity.class, unknown).setup();
        assertNull(controller.get().view);
        // the callbacks skip a missing screen
        controller.get().onActivityResult(1, 0, null);
        controller.pause().stop().destroy();

        assertNull(Robolectric.buildActivity(DeskTopBaseActivity.class,
                new Intent(app, DeskTopBaseActivity.class)).setup().get().view);
    }
}
