package com.tencent.gallerymanager.ui.main.gifcamera;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.ui.main.gifcamera.capture.BitmapCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifMakerCancelTest {

    /** Saving with no frames to encode ends the "Loading GIF" dialog instead of leaving it up. */
    @Test
    public void savingWithoutFramesClosesTheLoadingDialog() throws Exception {
        PhotoDevice device = new PhotoDevice().start();
        BitmapCache.release();
        ExcitingGifMakerActivity maker = Robolectric.buildActivity(ExcitingGifMakerActivity.class,
                new Intent(device.app, ExcitingGifMakerActivity.class)).setup().get();
        PhotoDevice.idle();
        maker.findViewById(R.id.tv_save_and_share).performClick();
        assertTrue(PhotoDevice.await(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(PhotoDevice.await(() -> !loading.isShowing()));
    }
}
