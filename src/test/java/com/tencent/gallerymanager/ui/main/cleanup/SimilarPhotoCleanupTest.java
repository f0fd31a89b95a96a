package com.tencent.gallerymanager.ui.main.cleanup;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.collect;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.host.DeviceMediaStore;
import com.tencent.gallerymanager.ui.adapter.SelectableImageAdapter;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The album slimming screen's similar-photo row, from the similar-photo pass over the device's
 * photos (real JPEGs, compared by their colour features): two near-identical shots are one group;
 * a different photo, and one of the same colours taken on another day, are left out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimilarPhotoCleanupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void nearIdenticalShotsAreOneGroup() throws Exception {
        AppContextHolder.init(app);
        AppManager.getInstance().application = app;
        DeviceMediaStore.install();
        long t = 1710037800000L;
        File first = DeviceMediaStore.putPhoto(app, "DCIM/Camera", "IMG_1.jpg", t, 0xff3f7fbf, 640, 480);
        File second = DeviceMediaStore.putPhoto(app, "DCIM/Camera", "IMG_2.jpg", t + 2000, 0xff4180bc, 640, 480);
        File other = DeviceMediaStore.putPhoto(app, "DCIM/Camera", "IMG_3.jpg", t + 60000, 0xffe0a030, 640, 480);
        // The same colours 16 months earlier: another day, so not in the group.
        DeviceMediaStore.putPhoto(app, "DCIM/Camera", "IMG_0.jpg", t - 480L * 86400000L, 0xff3f7fbf, 640, 480);
        // A screenshot too: the screen lists its categories once there are two of them.
        DeviceMediaStore.putPhoto(app, "Pictures/Screenshots", "Screenshot_1.jpg", t + 120000, 0xff202020, 480, 640);
        ImageManager.getInstance().startLoad();
        assertTrue(waitFor(() -> ImageManager.getInstance().getImageByPath(other.getAbsolutePath()) != null));

        AlbumSlimmingActivity screen = Robolectric.buildActivity(AlbumSlimmingActivity.class,
                new Intent(app, AlbumSlimmingActivity.class)).setup().get();
        List<String> texts = new ArrayList<>();
        RecyclerView entries = screen.findViewById(R.id.rv_slim_entry);
        boolean listed = waitFor(() -> {
            // Scrolled down as a user would: the rows below the first may be under the screen's edge.
            entries.scrollToPosition(entries.getAdapter().getItemCount() - 1);
            texts.clear();
            collect(screen.getWindow().getDecorView(), texts);
            return texts.contains("Similar photos");
        });
        assertTrue("slimming lists " + texts, listed);
        assertTrue(texts.toString(), texts.contains("1 similar photos can be cleaned"));

        View row = findRow(entries, "Similar photos");
        View clean = findText(row, "Clean up all");
        long now = android.os.SystemClock.uptimeMillis();
        clean.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        clean.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
        Intent group = shadowOf(screen).getNextStartedActivity();
        assertNotNull(group);
        GroupSelectPhotoActivity groups = Robolectric.buildActivity(GroupSelectPhotoActivity.class, group).setup().get();
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        SelectableImageAdapter adapter = (SelectableImageAdapter)
                ((RecyclerView) groups.findViewById(R.id.rv_recycler_view)).getAdapter();
        List<String> photos = new ArrayList<>();
        int headers = 0; // a group's title row (type 0); its photos are type 1
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == 1) {
                photos.add(adapter.getItem(i).imageInfo.path);
            } else if (adapter.getItemViewType(i) == 0) {
                headers++;
            }
        }
        assertEquals(1, headers);
        assertEquals(2, photos.size());
        assertTrue(photos.contains(first.getAbsolutePath()) && photos.contains(second.getAbsolutePath()));
    }

    /** The list row (a direct child of the list) that shows the text. */
    private static View findRow(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            if (texts.contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
