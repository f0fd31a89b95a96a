package com.tencent.gallerymanager.ui.main.gifcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.prefs.PrefStore;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GifSaveShareActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
    }

    private GifSaveShareActivity openFromDogMaker() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        GifSaveShareActivity.start(caller, "/sdcard/DCIM/dog.gif", 35, false);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals("/sdcard/DCIM/dog.gif", intent.getStringExtra("path"));
        return Robolectric.buildActivity(GifSaveShareActivity.class, intent).setup().get();
    }

    /** After the shortcut prompt was once offered, "again" from the dog maker opens the face picker and closes. */
    @Test
    public void againFromDogMakerOpensFacePicker() {
        PrefStore.getInstance().putInt("F_L_I_G", 1);
        GifSaveShareActivity screen = openFromDogMaker();
        screen.findViewById(R.id.draw_share_again).performClick();
        assertEquals(AllFaceActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /** The first leave offers the shortcut once, records it, and closing the offer still leaves. */
    @Test
    public void firstLeaveOffersShortcutOnce() {
        PrefStore.getInstance().putInt("F_L_I_G", -1);
        GifSaveShareActivity screen = openFromDogMaker();
        screen.findViewById(R.id.main_title_back_btn).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotNull(offer);
        assertTrue(offer.isShowing());
        assertEquals(1, PrefStore.getInstance().getInt("F_L_I_G", -1));

        offer.dismiss();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }
}
