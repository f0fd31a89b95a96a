package com.tencent.gallerymanager.videoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoPlayerActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
    }

    private VideoPlayerActivity openWithPath(String path) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayerActivity.startWithPath(caller, path);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    private static boolean showsText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (showsText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opened with a local video's path: it stays open and its player shows the file name as title. */
    @Test
    public void localPathOpensPlayerTitledWithFileName() throws Exception {
        File video = tmp.newFile("holiday.mp4");
        VideoPlayerActivity screen = openWithPath(video.getPath());
        assertFalse(screen.isFinishing());
        assertTrue(showsText(screen.findViewById(R.id.nice_video_player), "holiday.mp4"));
    }

    /** A path to a missing file, or no path and no stored item, closes the player at once. */
    @Test
    public void missingFileOrNothingToPlayCloses() {
        assertTrue(openWithPath(new File(tmp.getRoot(), "gone.mp4").getPath()).isFinishing());
        Intent bare = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
        assertTrue(Robolectric.buildActivity(VideoPlayerActivity.class, bare).setup().get().isFinishing());
    }
}
