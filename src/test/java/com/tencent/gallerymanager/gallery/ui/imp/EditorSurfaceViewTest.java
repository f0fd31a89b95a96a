package com.tencent.gallerymanager.gallery.ui.imp;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditorSurfaceViewTest {

    /** The surface may be created before an image is set; that draws nothing instead of crashing. */
    @Test
    public void surfaceCreatedBeforeImageDoesNotCrash() {
        EditorSurfaceView view = new EditorSurfaceView(RuntimeEnvironment.getApplication(), null);
        view.surfaceCreated(view.getHolder());
    }
}
