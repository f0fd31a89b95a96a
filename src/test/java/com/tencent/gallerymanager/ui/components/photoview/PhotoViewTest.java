package com.tencent.gallerymanager.ui.components.photoview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoViewTest {

    private PhotoView laidOutPhoto() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoView view = new PhotoView(activity);
        view.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        return view;
    }

    private static void assertRect(RectF expected, RectF actual) {
        assertEquals(expected.left, actual.left, 0.5f);
        assertEquals(expected.top, actual.top, 0.5f);
        assertEquals(expected.right, actual.right, 0.5f);
        assertEquals(expected.bottom, actual.bottom, 0.5f);
    }

    @Test
    public void fitsThePictureThenZoomsAroundTheFocus() {
        PhotoView view = laidOutPhoto();
        // fitted and centred
        assertRect(new RectF(0, 50, 200, 150), view.getDisplayRect());
        assertEquals(1f, view.getScale(), 0.01f);

        view.setScale(2f, 0, 100, false);
        assertEquals(2f, view.getScale(), 0.01f);
        // twice as large, anchored at the left edge, still centred vertically (200 high fits)
        assertRect(new RectF(0, 0, 400, 200), view.getDisplayRect());
    }

    @Test
    public void displayPaddingFitsThePictureIntoTheFrame() {
        PhotoView view = laidOutPhoto();
        view.setDisplayPadding(50, 50, 50, 50);
        assertRect(new RectF(50, 75, 150, 125), view.getDisplayRect());
    }
}
