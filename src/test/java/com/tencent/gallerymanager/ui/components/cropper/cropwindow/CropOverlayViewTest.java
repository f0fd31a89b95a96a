package com.tencent.gallerymanager.ui.components.cropper.cropwindow;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.tencent.gallerymanager.ui.components.cropper.cropwindow.edge.CropEdge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CropOverlayViewTest {

    private CropOverlayView overlay(boolean fixAspectRatio) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        CropOverlayView view = new CropOverlayView(activity);
        parent.addView(view);
        activity.setContentView(parent);
        view.setInitialAttributeValues(2, fixAspectRatio, 1, 1);
        view.setBitmapRect(new Rect(0, 0, 400, 200));
        return view;
    }

    private static void drag(CropOverlayView view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void fixedRatioWindowStartsCentredAndKeepsItsRatio() {
        CropOverlayView view = overlay(true);
        // the largest square in 400 x 200, centred
        assertEquals(100f, CropEdge.LEFT.getCoordinate(), 0.5f);
        assertEquals(0f, CropEdge.TOP.getCoordinate(), 0.5f);
        assertEquals(300f, CropEdge.RIGHT.getCoordinate(), 0.5f);
        assertEquals(200f, CropEdge.BOTTOM.getCoordinate(), 0.5f);

        // dragging the bottom right corner inwards keeps a square
        drag(view, 300, 200, 250, 120);
        assertEquals(CropEdge.getWidth(), CropEdge.getHeight(), 0.5f);
        assertEquals(100f, CropEdge.LEFT.getCoordinate(), 0.5f);
        assertEquals(0f, CropEdge.TOP.getCoordinate(), 0.5f);
    }

    @Test
    public void freeWindowMovesInsideThePicture() {
        CropOverlayView view = overlay(false);
        // 10% inside the bitmap rect
        assertEquals(40f, CropEdge.LEFT.getCoordinate(), 0.5f);
        assertEquals(360f, CropEdge.RIGHT.getCoordinate(), 0.5f);

        // dragging the middle far to the right stops at the picture's edge
        drag(view, 200, 100, 600, 100);
        assertEquals(400f, CropEdge.RIGHT.getCoordinate(), 0.5f);
        assertEquals(80f, CropEdge.LEFT.getCoordinate(), 0.5f);
        assertEquals(20f, CropEdge.TOP.getCoordinate(), 0.5f);
    }
}
