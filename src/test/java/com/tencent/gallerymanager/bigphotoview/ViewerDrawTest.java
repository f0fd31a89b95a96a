package com.tencent.gallerymanager.bigphotoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.drawman.DrawManActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The viewer's draw, opened from a photo of the main screen's timeline. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerDrawTest {

    /** Draw -> crop -> apply -> Save: the drawing screen finishes, and the viewer writes the cropped photo and shows it. */
    @Test
    public void cropSavedFromTheViewerIsWrittenAndShown() throws Exception {
        PhotoDevice device = new PhotoDevice().start();
        BigPhotoActivity viewer = ViewerShareTest.openViewer(device);
        String original = viewer.getCurrentImage().path;
        viewer.findViewById(R.id.big_photo_draw).performClick();
        Intent draw = shadowOf(viewer).getNextStartedActivityForResult().intent;
        DrawManActivity drawMan = Robolectric.buildActivity(DrawManActivity.class, draw).setup().get();
        assertTrue(PhotoDevice.await(() -> drawMan.findViewById(R.id.loading_layout).getVisibility() != View.VISIBLE));
        drawMan.findViewById(R.id.draw_activity_cut).performClick();
        PhotoDevice.idle();
        SignInHost.picture(drawMan, "viewer_draw_crop");
        drawMan.findViewById(R.id.draw_activity_share).performClick(); // applies the crop
        PhotoDevice.idle();
        drawMan.findViewById(R.id.draw_activity_share).performClick(); // saves
        assertTrue(PhotoDevice.await(drawMan::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(drawMan).getResultCode());

        shadowOf(viewer).receiveResult(draw, Activity.RESULT_OK, shadowOf(drawMan).getResultIntent());
        PhotoDevice.idle();
        String saved = viewer.getCurrentImage().path;
        assertTrue(saved, !saved.equals(original) && BitmapFactory.decodeFile(saved) != null);
        SignInHost.picture(viewer, "viewer_after_draw");
    }
}
