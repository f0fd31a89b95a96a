package com.tencent.gallerymanager.bigphotoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.gifcamera.ExcitingGifMakerActivity;
import com.tencent.gallerymanager.ui.main.gifcamera.capture.BitmapCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The viewer's share, opened from a photo of the main screen's timeline. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerShareTest {

    /** Taps the first timeline photo of the started device and opens the viewer it starts. */
    static BigPhotoActivity openViewer(PhotoDevice device) throws Exception {
        View[] thumb = new View[1];
        assertTrue(PhotoDevice.await(() -> (thumb[0] = find(device.frame.getWindow().getDecorView())) != null));
        View row = thumb[0];
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        PhotoDevice.idle();
        Intent open = shadowOf(device.app).getNextStartedActivity();
        assertEquals(BigPhotoActivity.class.getName(), open.getComponent().getClassName());
        BigPhotoActivity viewer = Robolectric.buildActivity(BigPhotoActivity.class, open).setup().get();
        PhotoDevice.idle();
        return viewer;
    }

    /** Share on a JPEG: the photo decodes as one frame and the maker opens with it. */
    @Test
    public void shareOfAJpegOpensTheMakerWithItsPicture() throws Exception {
        PhotoDevice device = new PhotoDevice().start();
        BigPhotoActivity viewer = openViewer(device);
        SignInHost.picture(viewer, "viewer");
        viewer.findViewById(R.id.big_photo_share).performClick();
        assertTrue(PhotoDevice.await(() -> shadowOf(device.app).peekNextStartedActivity() != null));
        Intent maker = shadowOf(device.app).getNextStartedActivity();
        assertEquals(ExcitingGifMakerActivity.class.getName(), maker.getComponent().getClassName());
        assertEquals(1, BitmapCache.getInstance().getFrames().size());
        SignInHost.picture(Robolectric.buildActivity(ExcitingGifMakerActivity.class, maker).setup().get(), "viewer_share_maker");
    }

    private static View find(View view) {
        if (view.getId() == R.id.img_photo_thumb && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
