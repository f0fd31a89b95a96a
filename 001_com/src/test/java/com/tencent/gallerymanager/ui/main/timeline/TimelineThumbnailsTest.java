package com.tencent.gallerymanager.ui.main.timeline;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.host.PhotoDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone's screen: three days' photos below the tool strip
public class TimelineThumbnailsTest {

    /** From the start, the timeline's cells show the photos: Glide loads them through the app's own loaders. */
    @Test
    public void timelineCellsShowThePhotos() throws Exception {
        PhotoDevice device = new PhotoDevice().start();
        List<ImageView> thumbs = new ArrayList<>();
        PhotoDevice.await(() -> {
            thumbs.clear();
            collect(device.frame.getWindow().getDecorView(), thumbs);
            return thumbs.size() >= 3;
        });
        List<Integer> colors = new ArrayList<>();
        for (ImageView thumb : thumbs) {
            Bitmap bitmap = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
            // The top of each photo is its colour (a dark band lies across its lower part).
            colors.add(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 4));
        }
        assertTrue(colors.toString(), hasColor(colors, 0xff3f7fbf) && hasColor(colors, 0xff4caf50) && hasColor(colors, 0xffe0a030));
    }

    private static void collect(View view, List<ImageView> out) {
        if (view.getId() == R.id.img_photo_thumb && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            out.add((ImageView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static boolean hasColor(List<Integer> colors, int expected) {
        for (int c : colors) {
            if (Math.abs(Color.red(c) - Color.red(expected)) < 16 && Math.abs(Color.green(c) - Color.green(expected)) < 16
                    && Math.abs(Color.blue(c) - Color.blue(expected)) < 16) {
                return true;
            }
        }
        return false;
    }
}
