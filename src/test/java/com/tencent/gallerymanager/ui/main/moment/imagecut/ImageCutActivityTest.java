package com.tencent.gallerymanager.ui.main.moment.imagecut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.components.photoview.PhotoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import common.foundation.platform.app.base.context.AppContextHolder;

/** The moment template's photo crop screen, opened as the template photo picker opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageCutActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
    }

    private Intent request(RectF crop) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ImageInfo image = new ImageInfo();
        image.path = "/sdcard/DCIM/a.jpg";
        image.width = 400;
        image.height = 600;
        ImageCutActivity.start(caller, 103, image, 2, crop, new RectF(0, 0, 1, 1));
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(103, started.requestCode);
        return started.intent;
    }

    @Test
    public void confirmingTheCropReturnsBothRectsForThePosition() {
        ImageCutActivity screen = Robolectric.buildActivity(ImageCutActivity.class, request(new RectF(0, 0, 1, 1))).setup().get();
        assertFalse(screen.isFinishing());
        assertNotNull(screen.findViewById(R.id.crop_view));
        PhotoView photo = screen.findViewById(R.id.photo_view);
        photo.setImageBitmap(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888));

        screen.findViewById(R.id.title_bar_ok).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(2, result.getIntExtra("KEY_POSITION", -1));
        assertNotNull(result.getParcelableExtra("key_pos_in_crop"));
        assertNotNull(result.getParcelableExtra("key_pos_in_original"));
    }

    @Test
    public void emptyCropRectClosesTheScreen() {
        ImageCutActivity screen = Robolectric.buildActivity(ImageCutActivity.class, request(new RectF())).setup().get();
        assertTrue(screen.isFinishing());
    }
}
