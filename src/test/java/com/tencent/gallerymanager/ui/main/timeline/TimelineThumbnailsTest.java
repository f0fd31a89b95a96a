package com.tencent.gallerymanager.ui.main.timeline;

import static org.junit.Assert.assertEquals;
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
import com.tencent.gallerymanager.util.diff.DiffCalculator;
import com.tencent.gallerymanager.util.diff.DiffCallback;
import com.tencent.gallerymanager.util.diff.ListUpdateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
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

    /** A changed cell followed by a new photo reaches the adapter as one change and one insertion. */
    @Test
    public void aChangedCellThenANewPhotoIsAChangeAndAnInsertion() {
        List<String> shown = Arrays.asList("a", "b");
        List<String> next = Arrays.asList("a", "B", "c");
        DiffCallback diff = new DiffCallback() {
            @Override
            public int getOldListSize() { // the list that calculateInsertions walks, as in TimeLineAdapter
                return next.size();
            }

            @Override
            public int getNewListSize() {
                return shown.size();
            }

            @Override
            public boolean areItemsTheSame(int shownPos, int nextPos) {
                return shownPos < shown.size() && shown.get(shownPos).equals(next.get(nextPos));
            }

            @Override
            public boolean areContentsTheSame(int shownPos, int nextPos) {
                return shownPos < shown.size() && shown.get(shownPos).equalsIgnoreCase(next.get(nextPos));
            }
        };
        List<String> calls = new ArrayList<>();
        DiffCalculator.calculateInsertions(diff).dispatchToListener(new ListUpdateListener() {
            @Override
            public void onInserted(int position, int count) {
                calls.add("inserted " + position + "+" + count);
            }

            @Override
            public void onRemoved(int position, int count) {
                calls.add("removed " + position + "+" + count);
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                calls.add("changed " + position + "+" + count);
            }
        });
        assertEquals(Arrays.asList("changed 1+1", "inserted 2+1"), calls);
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
