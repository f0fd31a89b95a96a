package com.tencent.gallerymanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.gifcamera.AllFaceActivity;

import com.tencent.gallerymanager.ActivityStack;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** The GIF entry opened from the tools card of the "Me" tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GifGuideActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init(); // as the app does at start
    }

    @Test
    public void showsBothEntriesAndOpensThePhotoChoice() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        GifGuideActivity.start(caller); // as MoreToolsCard opens it
        Intent intent = shadowOf(caller).getNextStartedActivity();
        GifGuideActivity activity = Robolectric.buildActivity(GifGuideActivity.class, intent).setup().get();

        Button choose = activity.findViewById(R.id.btn_choose_one_picture);
        assertTrue(choose.isShown());
        assertTrue(activity.findViewById(R.id.btn_shoot_gif).isShown());
        // No idol-meme ranking configured: the title entry stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_save_and_share).getVisibility());

        choose.performClick();
        assertEquals(AllFaceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btn_exciting_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
