package com.tencent.gallerymanager.ui.main.gifcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.ui.main.gifcamera.capture.BitmapCache;
import com.tencent.gallerymanager.ui.view.gifview.GifDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifMakerJobTest {

    /** Three photos chosen, "Make GIF", then save: a GIF of three frames is written and offered for sharing. */
    @Test
    public void makesAGifOfThreePhotos() throws Exception {
        PhotoDevice device = new PhotoDevice().start();
        GifChoosePhotoActivity.start(device.frame, 480, 640, 38);
        GifChoosePhotoActivity chooser = Robolectric.buildActivity(GifChoosePhotoActivity.class,
                shadowOf(device.app).getNextStartedActivity()).setup().get();
        PhotoDevice.idle();
        RecyclerView.Adapter<?> photos = ((RecyclerView) chooser.findViewById(R.id.rv_recycler_view)).getAdapter();
        for (int p = 0, picked = 0; p < photos.getItemCount() && picked < 3; p++) {
            if (photos.getItemViewType(p) == 1) {
                chooser.onItemClick(null, p);
                picked++;
            }
        }
        chooser.findViewById(R.id.tv_bottom_wide).performClick();
        assertTrue(PhotoDevice.await(() -> shadowOf(device.app).peekNextStartedActivity() != null));
        assertEquals(3, BitmapCache.getInstance().getFrames().size());

        ExcitingGifMakerActivity maker = Robolectric.buildActivity(ExcitingGifMakerActivity.class,
                shadowOf(device.app).getNextStartedActivity()).setup().get();
        PhotoDevice.idle();
        maker.findViewById(R.id.tv_save_and_share).performClick();
        assertTrue(PhotoDevice.await(() -> shadowOf(device.app).peekNextStartedActivity() != null));
        Intent share = shadowOf(device.app).getNextStartedActivity();
        assertEquals(GifSaveShareActivity.class.getName(), share.getComponent().getClassName());

        GifDecoder gif = new GifDecoder();
        gif.decode(new FileInputStream(new File(share.getStringExtra("path"))), (success, frame) -> { });
        gif.start();
        gif.join();
        assertEquals(3, gif.getFrameCount());
    }
}
