package com.tencent.gallerymanager.log;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Sending a screen's log entry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogHandlerTest {
    @Test
    public void logNowSendsTheEntry() {
        LogHandler.logNow("com.tencent.gallerymanager.ui.main.FrameActivity");
    }
}
