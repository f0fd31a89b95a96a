package com.tencent.gallerymanager.ui.main.relations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RelationChooseActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
    }

    private RelationChooseActivity launchedBy(java.util.function.Consumer<Activity> starter) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        starter.accept(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(RelationChooseActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RelationChooseActivity.class, intent).setup().get();
    }

    /** Opened from a relation card before any face is clustered: tells "No people found yet" and closes. */
    @Test
    public void withoutClusteredPeopleTellsSoAndCloses() {
        RelationChooseActivity screen = launchedBy(a -> RelationChooseActivity.startSingle(a, 1));
        assertTrue(screen.isFinishing());
        assertEquals("No people found yet",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
    }

    /** Opened with an empty relation list: closes without asking for people. */
    @Test
    public void emptyRelationListCloses() {
        ShadowToast.reset();
        RelationChooseActivity screen = launchedBy(a -> RelationChooseActivity.startList(a, new ArrayList<Integer>(), false));
        assertTrue(screen.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
