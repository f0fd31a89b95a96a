package com.tencent.gallerymanager.ui.main.localsearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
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
@Config(application = Application.class)
public class LocalSearchActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
    }

    /** Opened by LocalSearchActivity.start: the tag screen with the voice prompt shows and the back arrow closes the screen. */
    @Test
    public void openedByStartShowsVoicePromptAndBackCloses() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LocalSearchActivity.start(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(LocalSearchActivity.class.getName(), intent.getComponent().getClassName());

        LocalSearchActivity screen = Robolectric.buildActivity(LocalSearchActivity.class, intent).setup().get();
        assertEquals("Say which photos you are looking for",
                ((TextView) screen.findViewById(R.id.vb_voice_button).findViewById(R.id.tv_voice_search)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rv_tag_local_search).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.fl_photo).getVisibility());
        screen.findViewById(R.id.iv_local_search_back).performClick();
        assertEquals(true, screen.isFinishing());
    }
}
