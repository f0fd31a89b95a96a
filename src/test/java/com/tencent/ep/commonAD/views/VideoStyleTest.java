package com.tencent.ep.commonAD.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoStyleTest {

    @Test
    public void theVideoUrlIsThePlayedOne() {
        VideoStyle style = new VideoStyle(RuntimeEnvironment.getApplication());
        style.setVideo("https://example.com/ad.mp4", "https://example.com/ad.jpg", 640, 360);

        VideoView videoView = (VideoView) style.videoArea.getChildAt(0);
        assertEquals("https://example.com/ad.mp4", shadowOf(videoView).getVideoURIString());
    }
}
