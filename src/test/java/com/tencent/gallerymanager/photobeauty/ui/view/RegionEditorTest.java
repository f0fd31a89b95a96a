package com.tencent.gallerymanager.photobeauty.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegionEditorTest {

    /** A region that starts left of the image and is wider than it is cut from the whole width. */
    @Test
    public void regionLeftOfAndWiderThanTheImageIsCropped() {
        DrawManView view = new DrawManView(RuntimeEnvironment.getApplication());
        view.setSrcImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.scaleRatio = 1f;
        Bitmap out = new RegionEditor(view).cropRegion(-30, 0, 120, 50);
        assertEquals(120, out.getWidth());
    }
}
