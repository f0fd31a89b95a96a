package com.tencent.gallerymanager.ui.main.story.view;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.collect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.host.DeviceMediaStore;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.tmf.shark.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The Stories tab on the user's photos: the app sends them to the server (command 7615), which makes
 * a story of each day with three or more photos; the tab then shows that story.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryTabFragmentTest {
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start(0, 64L << 20);
        System.setProperty("gallery.server", server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("gallery.server");
        server.stop();
    }

    private static long time(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void aDayOfThreePhotosBecomesAStory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceMediaStore.install();
        // Story photos are at least 720 px on each side (smaller ones count as small images).
        for (int hour : new int[]{9, 12, 16}) {
            DeviceMediaStore.putPhoto(app, "DCIM/Camera", "walk_" + hour + ".jpg", time(2024, 7, 21, hour), 0xff4caf50, 1280, 960);
        }
        DeviceMediaStore.putPhoto(app, "DCIM/Camera", "alone.jpg", time(2024, 3, 10, 9), 0xff3f7fbf, 1280, 960);
        DeviceInfo2.setAgreed(true);
        AppManager.getInstance().onCreate();

        FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
        frame.findViewById(R.id.tv_frame_float_story).performClick();
        RecyclerView list = null;
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 300 && !texts.contains("2024-07-21"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            list = frame.findViewById(R.id.rv_story_list);
            texts.clear();
            if (list != null) {
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                collect(list, texts);
            }
        }
        assertTrue(texts.toString(), texts.contains("2024-07-21"));
        assertEquals(View.GONE, frame.findViewById(R.id.layout_story_empty).getVisibility());
        // The card is laid out at a width: its title and its cover photo are drawn.
        assertTrue(list.findViewById(R.id.tv_story_title).getWidth() > 0);
        android.widget.ImageView cover = list.findViewById(R.id.iv_story_bg_photo);
        assertTrue(cover.getWidth() > 0);
        assertTrue(com.tencent.gallerymanager.host.PhotoDevice.await(() -> cover.getDrawable() != null));
    }

}
