package com.tencent.gallerymanager.ui.main.cleanup;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.collect;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.host.DeviceMediaStore;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.ui.main.account.SignInHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Album slimming opened from the main screen on two screenshots and a near-identical pair: each
 * category's picker has its confirm word, a picker closed with nothing picked gives the screen
 * back, and both categories are cleaned, the last one ending in the done result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlimmingJobTest {
    private static final String SCREENSHOTS = "Screenshots";
    private static final String SIMILAR = "Similar photos";

    @Test
    public void cleansEveryCategoryToTheDoneResult() throws Exception {
        PhotoDevice device = new PhotoDevice().start();
        long t = 1710037800000L;
        File[] shots = {
                DeviceMediaStore.putPhoto(device.app, "Pictures/Screenshots", "Screenshot_1.jpg", t, 0xff202020, 480, 640),
                DeviceMediaStore.putPhoto(device.app, "Pictures/Screenshots", "Screenshot_2.jpg", t + 1000, 0xff602020, 480, 640)};
        DeviceMediaStore.putPhoto(device.app, "DCIM/Camera", "IMG_7.jpg", t + 60000, 0xff3f7fbf, 640, 480);
        File twin = DeviceMediaStore.putPhoto(device.app, "DCIM/Camera", "IMG_8.jpg", t + 62000, 0xff4180bc, 640, 480);
        ImageManager.getInstance().startLoad();
        assertTrue(PhotoDevice.await(() -> ImageManager.getInstance().getImageByPath(twin.getAbsolutePath()) != null));

        AlbumSlimmingActivity.start(device.frame);
        AlbumSlimmingActivity screen = Robolectric.buildActivity(AlbumSlimmingActivity.class,
                shadowOf(device.app).getNextStartedActivity()).setup().get();
        RecyclerView entries = screen.findViewById(R.id.rv_slim_entry);
        // The similar-photo pass compares the photos' features on worker threads: it may take a minute.
        boolean listed = waitFor(() -> shown(entries, SCREENSHOTS) != null), similar = false;
        for (int i = 0; i < 600 && listed && !(similar = shown(entries, SIMILAR) != null); i++) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        SignInHost.picture(screen, "slimming");
        assertTrue(texts(screen).toString(), listed && similar);

        // The screenshots' picker: confirm shows its word; closed with nothing picked, the screen takes taps again.
        SevenDaySelectPhotoActivity picker = open(screen, entries, SCREENSHOTS, SevenDaySelectPhotoActivity.class);
        TextView confirm = picker.findViewById(R.id.btn_one_key_clean);
        assertEquals("Confirm", confirm.getText().toString());
        SignInHost.picture(picker, "slimming_screenshots");
        picker.findViewById(R.id.tv_editor_right).performClick(); // choose none
        tapOn(picker.findViewById(R.id.iv_close_editor));
        assertTrue("touch back", entries.dispatchTouchEvent(tap(MotionEvent.ACTION_DOWN)));

        picker = open(screen, entries, SCREENSHOTS, SevenDaySelectPhotoActivity.class);
        confirm = picker.findViewById(R.id.btn_one_key_clean);
        tapOn(confirm);
        assertTrue(waitFor(() -> !shots[0].exists() && !shots[1].exists() && !texts(screen).contains(SCREENSHOTS)));
        SignInHost.picture(screen, "slimming_one_cleaned");

        GroupSelectPhotoActivity groups = open(screen, entries, SIMILAR, GroupSelectPhotoActivity.class);
        TextView submit = groups.findViewById(R.id.btn_submit);
        assertEquals("Confirm", submit.getText().toString());
        SignInHost.picture(groups, "slimming_similar");
        tapOn(submit);
        // The done result is a view animation: it runs as the screen is drawn, so each look draws it.
        View decor = screen.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        boolean done = waitFor(() -> {
            decor.draw(canvas);
            // Only the deep-clean row stays under the done result.
            return entries.getAdapter().getItemCount() == 1 && texts(screen).contains(screen.getString(R.string.slim_done));
        });
        SignInHost.picture(screen, "slimming_done");
        assertTrue(texts(screen).toString(), done);
        assertFalse(screen.isDestroyed());
    }

    private static <T> T open(AlbumSlimmingActivity screen, RecyclerView entries, String category, Class<T> type) throws Exception {
        assertTrue(waitFor(() -> shown(entries, category) != null));
        View clean = find(shown(entries, category), screen.getString(R.string.album_slim_onekey_clean));
        tapOn(clean);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T picker = (T) Robolectric.buildActivity((Class) type, next).setup().get();
        run();
        return picker;
    }

    private static MotionEvent tap(int action) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 5, 5, 0);
    }

    private static void tapOn(View view) throws Exception {
        view.dispatchTouchEvent(tap(MotionEvent.ACTION_DOWN));
        view.dispatchTouchEvent(tap(MotionEvent.ACTION_UP));
        run();
    }

    /** Lets a second of the app's time pass (animations, posted work, worker threads). */
    private static void run() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    private static List<String> texts(AlbumSlimmingActivity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The list row showing the text, or null; each look scrolls the list one row on, as a user would. */
    private static View shown(RecyclerView list, String text) {
        list.scrollToPosition(scroll++ % Math.max(1, list.getAdapter().getItemCount()));
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            if (texts.contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static int scroll;

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
