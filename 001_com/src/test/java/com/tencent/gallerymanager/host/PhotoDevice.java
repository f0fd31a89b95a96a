package com.tencent.gallerymanager.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.UserGuideActivity;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.ui.main.splash.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * For job tests: a device holding the user's photos (three in DCIM/Camera, one in Pictures/Travel,
 * in the host's media store, storage permission granted), started as the user starts the app: the
 * launcher, the welcome page, consent agreed, the main screen.
 */
public final class PhotoDevice {
    public final Application app = RuntimeEnvironment.getApplication();
    public final File[] photos = new File[4];
    public FrameActivity frame;
    private boolean screenshot;

    /**
     * The device also holds a screenshot (Pictures/Screenshots), as phones do: the Albums tab then has a
     * sorted class (Screenshots) and shows its entries; with no class at all it keeps them hidden while it waits for the classifier.
     */
    public PhotoDevice withScreenshot() {
        screenshot = true;
        return this;
    }

    public PhotoDevice start() throws Exception {
        touchGraphics();
        DeviceMediaStore.install();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        photos[0] = DeviceMediaStore.putPhoto(app, "DCIM/Camera", "IMG_1.jpg", 1710000000000L, 0xff3f7fbf, 1280, 960);
        photos[1] = DeviceMediaStore.putPhoto(app, "DCIM/Camera", "IMG_2.jpg", 1720000000000L, 0xff4caf50, 1280, 960);
        photos[2] = DeviceMediaStore.putPhoto(app, "DCIM/Camera", "IMG_3.jpg", 1730000000000L, 0xffe0a030, 960, 1280);
        photos[3] = DeviceMediaStore.putPhoto(app, "Pictures/Travel", "beach.jpg", 1700000000000L, 0xffd05050, 1280, 960);
        if (screenshot) {
            DeviceMediaStore.putPhoto(app, "Pictures/Screenshots", "Screenshot_1.jpg", 1715000000000L, 0xff202020, 480, 640);
        }
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        guide.findViewById(R.id.enter_btn).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_button1).performClick();
        idle();
        frame = Robolectric.buildActivity(FrameActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        return this;
    }

    /**
     * The host's first touch of native graphics, on the test thread: one small bitmap made and drawn
     * (an app worker thread touching them first can abort the JVM under native graphics).
     */
    public static void touchGraphics() {
        android.graphics.Bitmap first = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        new android.graphics.Canvas(first).drawColor(0xff808080);
        first.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(64));
    }

    /** Lets the app's worker threads run and hands their results to the main thread, for up to a second. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the condition holds (up to ten seconds), idling the main thread between looks. */
    public static boolean await(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
