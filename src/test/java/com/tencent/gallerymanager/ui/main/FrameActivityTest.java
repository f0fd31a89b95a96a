package com.tencent.gallerymanager.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.tencent.gallerymanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen opened on a tab, the two ways its callers name one. */
@RunWith(RobolectricTestRunner.class)
public class FrameActivityTest {

    @Test
    public void oldTabIdFromLauncherSelectsItsTab() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Old tab id 5 (what the moment and year-report screens send back) is the story tab.
        Intent intent = FrameActivityLauncher.buildFrameIntent(caller, 5);
        FrameActivity frame = Robolectric.buildActivity(FrameActivity.class, intent).setup().get();
        assertEquals(2, frame.getCurrentTab());
        assertTrue(frame.findViewById(R.id.tv_frame_float_story).isSelected());
    }

    @Test
    public void extraFromSelectsTabThroughIntentJumpHandler() {
        Intent intent = new Intent().putExtra("extra_from", "classify");
        intent.setClassName("com.tencent.gallerymanager", FrameActivity.class.getName());
        FrameActivity frame = Robolectric.buildActivity(FrameActivity.class, intent).setup().get();
        assertEquals(1, frame.getCurrentTab());
        assertTrue(frame.findViewById(R.id.tv_frame_float_classify).isSelected());
    }
}
