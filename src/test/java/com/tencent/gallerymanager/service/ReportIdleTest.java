package com.tencent.gallerymanager.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.tmf.shark.server.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The data report from the start: the main screen up, the app left idle, the report runs its passes and
 * then rests; its own report does not start ReportService again and again.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportIdleTest {
    @Test
    public void reportServiceRestsWhenTheAppIsIdle() throws Exception {
        CloudServer server = CloudServer.start(0, 1024 * 1024);
        System.setProperty("gallery.server", server.url());
        try {
            PhotoDevice device = new PhotoDevice().start();
            for (int i = 0; i < 10; i++) {
                PhotoDevice.idle();
            }
            long starts = 0;
            for (Intent intent : shadowOf(device.app).getAllStartedServices()) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(ReportService.class.getName())) {
                    starts++;
                }
            }
            List<WorkInfo> passes = WorkManager.getInstance(device.app).getWorkInfosByTag(ReportWorker.class.getName()).get();
            System.out.println("== ReportService starts: " + starts + ", report passes: " + passes.size());
            assertTrue("ReportService started " + starts + " times", starts < 5);
            assertTrue(passes.stream().anyMatch(pass -> pass.getState() == WorkInfo.State.SUCCEEDED));
        } finally {
            System.clearProperty("gallery.server");
            server.stop();
        }
    }
}
