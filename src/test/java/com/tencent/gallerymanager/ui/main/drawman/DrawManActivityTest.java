package com.tencent.gallerymanager.ui.main.drawman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.photobeauty.ui.view.DrawManView;
import com.tencent.gallerymanager.portrait.BuilderCache;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawPath;
import com.tencent.picscanner.JniUtil;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = DrawManActivityTest.ShadowJniUtil.class,
        instrumentedPackages = "com.tencent.picscanner")
public class DrawManActivityTest {

    /** The host has no picture-scanner library: the JPEG orientation of a PNG is 0. */
    @Implements(JniUtil.class)
    public static class ShadowJniUtil {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static int getJpgOrientation(String path) {
            return 0;
        }
    }

    /** Launched as ImageActions launches it, the screen loads the picture at extra_image_path and hides its loading view. */
    @Test
    public void opensThePictureItIsGivenAndHidesTheLoadingView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        ActivityStack.getInstance().init();
        File file = new File(app.getCacheDir(), "doodle.png");
        Bitmap src = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            src.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, DrawManActivity.class);
        intent.putExtra("extra_image_path", file.getPath());
        intent.putExtra("key_from", 32);

        ActivityController<DrawManActivity> controller = Robolectric.buildActivity(DrawManActivity.class, intent).setup();
        DrawManActivity activity = controller.get();
        View loading = activity.findViewById(R.id.loading_layout);

        for (int i = 0; i < 100 && loading.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(file.getPath(), BuilderCache.getInstance().getImagePath());
        DrawManView drawView = activity.findViewById(R.id.draw_activity_photo_view);
        assertNotNull(drawView.getSrcBitmap());
    }

    /** Opens the screen on a green picture and waits until it has loaded it. */
    private static DrawManActivity openOn(int width, int height) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        ActivityStack.getInstance().init();
        File file = new File(app.getCacheDir(), "green.png");
        Bitmap src = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        src.eraseColor(0xFF00C000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            src.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, DrawManActivity.class);
        intent.putExtra("extra_image_path", file.getPath());
        intent.putExtra("key_from", 32);
        DrawManActivity activity = Robolectric.buildActivity(DrawManActivity.class, intent).setup().get();
        View loading = activity.findViewById(R.id.loading_layout);
        for (int i = 0; i < 100 && loading.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return activity;
    }

    /**
     * On the screen as laid out, a box dragged across the middle of the picture with the box tool
     * is in the picture that Save hands on (the mixed layer put in the builder cache).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBoxDrawnOnThePictureIsInTheSavedPicture() throws Exception {
        DrawManActivity activity = openOn(400, 300);
        DrawManView drawView = activity.findViewById(R.id.draw_activity_photo_view);
        assertTrue(drawView.getWidth() > 0 && drawView.getHeight() > 0);

        activity.findViewById(R.id.draw_activity_rectangle).performClick();
        float w = drawView.getWidth(), h = drawView.getHeight();
        long t = SystemClock.uptimeMillis();
        drawView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.3f, h * 0.4f, 0));
        for (int i = 1; i <= 10; i++) {
            drawView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    w * (0.3f + 0.04f * i), h * (0.4f + 0.02f * i), 0));
        }
        drawView.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, w * 0.7f, h * 0.6f, 0));
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.draw_activity_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap saved = BuilderCache.getInstance().getBitmap();
        int picture = 0, drawn = 0;
        for (int y = 0; y < saved.getHeight(); y++) {
            for (int x = 0; x < saved.getWidth(); x++) {
                if (saved.getPixel(x, y) == 0xFF00C000) {
                    picture++;
                } else if (Color.alpha(saved.getPixel(x, y)) == 255) {
                    drawn++;
                }
            }
        }
        int all = saved.getWidth() * saved.getHeight();
        assertTrue("picture " + picture + ", box " + drawn + " of " + all, picture > all / 2 && drawn > 100);
    }

    /** Sends a one-finger drag from (x0, y0) to (x1, y1) in view coordinates; equal ends make a tap. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        if (x0 != x1 || y0 != y1) {
            for (int i = 1; i <= 10; i++) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                        x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
            }
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Two boxes drawn, the first one tapped again to select it, then a colour picked: the colour
     * goes to the tapped box, not to the box drawn last.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aColourPickedForAnEarlierBoxGoesToThatBox() throws Exception {
        DrawManActivity activity = openOn(400, 300);
        DrawManView drawView = activity.findViewById(R.id.draw_activity_photo_view);
        activity.findViewById(R.id.draw_activity_rectangle).performClick();
        float w = drawView.getWidth(), h = drawView.getHeight();
        drag(drawView, w * 0.2f, h * 0.4f, w * 0.4f, h * 0.5f);
        drag(drawView, w * 0.5f, h * 0.55f, w * 0.5f, h * 0.55f);
        drag(drawView, w * 0.6f, h * 0.4f, w * 0.8f, h * 0.5f);
        drag(drawView, w * 0.5f, h * 0.55f, w * 0.5f, h * 0.55f);
        assertEquals(2, drawView.getDrawPathList().size());
        DrawPath first = drawView.getDrawPathList().get(0);
        DrawPath second = drawView.getDrawPathList().get(1);
        int secondColour = second.getColor2();
        assertTrue(first.getColor2() != -8531168 && secondColour != -8531168);

        drag(drawView, w * 0.2f, h * 0.4f, w * 0.2f, h * 0.4f);
        assertTrue(first.isSelected());
        activity.findViewById(R.id.color_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(-8531168, first.getColor2());
        assertEquals(secondColour, second.getColor2());
    }
}
