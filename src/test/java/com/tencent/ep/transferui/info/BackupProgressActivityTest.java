package com.tencent.ep.transferui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.ep.transfer.InboundOperationGate;
import com.tencent.gallerymanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackupProgressActivityTest {

    /** Opened by the data-backup page on a backup already running (isComplete=false): it follows it and starts none. */
    @Test
    public void followsTheRunningBackup() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BackupProgressActivity.Companion.start(host, "pc-1", "书房电脑", "", "backup", false, null, false);
        Intent intent = shadowOf(host).getNextStartedActivity();

        BackupProgressActivity activity = Robolectric.buildActivity(BackupProgressActivity.class, intent).setup().get();

        assertFalse(activity.isFinishing());
        assertEquals("书房电脑",
                ((TextView) activity.findViewById(R.id.transferui_progress_device_name)).getText().toString());
        assertEquals("正在传输…",
                ((TextView) activity.findViewById(R.id.transferui_progress_status)).getText().toString());
    }

    /** "Back up" while the PC is sending photos to the phone: the backup is refused and the page moves on to the result. */
    @Test
    public void refusedWhileReceivingFromThePcLeavesTheProgressPage() throws Exception {
        InboundOperationGate.beginSend("pc-1");
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            BackupProgressActivity.Companion.start(host, "pc-1", "书房电脑", "", "backup", true, null, false);
            Intent intent = shadowOf(host).getNextStartedActivity();

            BackupProgressActivity activity = Robolectric.buildActivity(BackupProgressActivity.class, intent).setup().get();
            for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertTrue(activity.isFinishing());
            assertEquals(BackupCompleteActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            InboundOperationGate.endSend();
        }
    }
}
