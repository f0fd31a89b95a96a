package com.tencent.gallerymanager.ui.main.gifcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.material.tabs.TabLayout;
import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.host.DeviceMediaStore;
import com.tencent.gallerymanager.ui.main.drawman.ExcitingDrawManView;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class ExcitingGifMakerActivityTest {

    /**
     * Two photos picked on the GIF picker become the maker's frames: once its preview is laid out,
     * the maker plays them and offers its effect tabs.
     */
    @Test
    public void photosPickedForAGifOpenTheMakerWithItsEffects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        AppManager.getInstance().application = app;
        ActivityStack.getInstance().init();
        DeviceMediaStore.install();
        long now = System.currentTimeMillis();
        DeviceMediaStore.putPhoto(app, "DCIM/Camera", "a.jpg", now, 0xff3f7fbf, 320, 240);
        DeviceMediaStore.putPhoto(app, "DCIM/Camera", "b.jpg", now - 60000, 0xffe0a030, 320, 240);
        ImageManager.getInstance().startLoad();
        for (int i = 0; i < 100 && ImageManager.getInstance().getLocalImages("xx_media_type_all").size() < 2; i++) {
            Thread.sleep(50);
        }

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        GifChoosePhotoActivity.start(caller, 720, 720, 1);
        GifChoosePhotoActivity chooser = Robolectric.buildActivity(GifChoosePhotoActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int position = 0; position < 4; position++) {
            chooser.onItemClick(null, position);
        }
        chooser.findViewById(R.id.tv_bottom_wide).performClick();
        Intent maker = null;
        for (int i = 0; i < 200 && maker == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            maker = shadowOf(chooser).getNextStartedActivity();
        }
        assertNotNull(maker);

        ExcitingGifMakerActivity screen = Robolectric.buildActivity(ExcitingGifMakerActivity.class, maker).setup().get();
        TabLayout tabs = screen.findViewById(R.id.tab_choose_category);
        for (int i = 0; i < 100 && tabs.getTabCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(tabs.getTabCount() > 0);
    }

    /**
     * A tall photo is moved up under the square crop of the maker, then the user taps beside it:
     * the tap leaves the photo where the move put it.
     */
    @Test
    public void aTapAfterMovingThePhotoLeavesItInPlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        AppManager.getInstance().application = app;
        ActivityStack.getInstance().init();
        DeviceMediaStore.install();
        DeviceMediaStore.putPhoto(app, "DCIM/Camera", "a.jpg", System.currentTimeMillis(), 0xff3f7fbf, 240, 320);
        ImageManager.getInstance().startLoad();
        for (int i = 0; i < 100 && ImageManager.getInstance().getLocalImages("xx_media_type_all").size() < 1; i++) {
            Thread.sleep(50);
        }

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        GifChoosePhotoActivity.start(caller, 720, 960, 1);
        GifChoosePhotoActivity chooser = Robolectric.buildActivity(GifChoosePhotoActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int position = 0; position < 4; position++) {
            chooser.onItemClick(null, position);
        }
        chooser.findViewById(R.id.tv_bottom_wide).performClick();
        Intent maker = null;
        for (int i = 0; i < 200 && maker == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            maker = shadowOf(chooser).getNextStartedActivity();
        }
        assertNotNull(maker);
        ExcitingGifMakerActivity screen = Robolectric.buildActivity(ExcitingGifMakerActivity.class, maker).setup().get();
        TabLayout tabs = screen.findViewById(R.id.tab_choose_category);
        for (int i = 0; i < 100 && tabs.getTabCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }

        ExcitingDrawManView editor = screen.findViewById(R.id.ex_gif_editor);
        float x = editor.getWidth() / 2f, y = editor.getHeight() / 2f;
        float top = editor.toDisplayY(0);
        long t = SystemClock.uptimeMillis();
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            editor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 8, 0));
        }
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 40, 0));
        float moved = editor.toDisplayY(0);
        assertTrue(moved < top);

        t = SystemClock.uptimeMillis();
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(moved, editor.toDisplayY(0), 0.5f);
    }
}
