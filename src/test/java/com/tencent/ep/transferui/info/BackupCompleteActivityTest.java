package com.tencent.ep.transferui.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.tencent.gallerymanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackupCompleteActivityTest {

    /** Opened by the progress page when a round succeeds: it says so and names the PC. */
    @Test
    public void reportsASuccessfulBackupToThePc() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BackupCompleteActivity.Companion.start(host, "书房电脑", 10L, 2048L, false, true, 0, 10L,
                false, false, "", "pc-1", "", "backup", null);
        Intent intent = shadowOf(host).getNextStartedActivity();

        BackupCompleteActivity activity = Robolectric.buildActivity(BackupCompleteActivity.class, intent).setup().get();

        assertEquals("备份完成", ((TextView) activity.findViewById(R.id.tv_result)).getText().toString());
        assertEquals("当前电脑：书房电脑", ((TextView) activity.findViewById(R.id.tv_current_pc)).getText().toString());
    }
}
