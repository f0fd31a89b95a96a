package com.tencent.gallerymanager.photobeauty.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.portrait.BuilderCache;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoRotateActivityTest {

    /** Opened from the beauty editor: a clockwise turn and save put the turned bitmap in the cache; cancel returns CANCELED. */
    @Test
    public void rotateAndSaveTurnsCachedBitmapAndCancelReturnsCanceled() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
        BuilderCache.getInstance().setImagePath("/sdcard/DCIM/a.jpg");
        BuilderCache.getInstance().setBitmap(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoRotateActivity.start(caller, 2);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        Intent intent = started.intent;

        PhotoRotateActivity screen = Robolectric.buildActivity(PhotoRotateActivity.class, intent).setup().get();
        screen.findViewById(R.id.rotate_cw).performClick();
        screen.findViewById(R.id.rotate_save).performClick();
        Bitmap turned = BuilderCache.getInstance().getBitmap();
        assertEquals(10, turned.getWidth());
        assertEquals(20, turned.getHeight());

        screen.findViewById(R.id.detail_photo_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
