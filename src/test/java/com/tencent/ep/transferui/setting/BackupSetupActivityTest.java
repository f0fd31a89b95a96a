package com.tencent.ep.transferui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.tencent.gallerymanager.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackupSetupActivityTest {

    /** Opened after a PC is paired, as the data-backup page opens it: it names the PC it is set up for. */
    @Test
    public void namesThePairedPc() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BackupSetupActivity.Companion.start(host, "书房电脑", "pc-1", true, null, result -> Unit.INSTANCE);
        Intent intent = shadowOf(host).getNextStartedActivity();

        BackupSetupActivity activity = Robolectric.buildActivity(BackupSetupActivity.class, intent).setup().get();

        assertFalse(activity.isFinishing());
        assertEquals("已连接：书房电脑",
                ((TextView) activity.findViewById(R.id.transferui_setup_pc_name)).getText().toString());
    }

    /** The phone is turned while the page is open: "Start" on the recreated page still reaches the data-backup page. */
    @Test
    public void startAfterRotationReachesTheCaller() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigManager.Companion.getInstance().init(host);
        List<BackupSetupActivity.SetupResult> results = new ArrayList<>();
        BackupSetupActivity.Companion.start(host, "书房电脑", "pc-1", true, null, result -> {
            results.add(result);
            return Unit.INSTANCE;
        });
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<BackupSetupActivity> controller =
                Robolectric.buildActivity(BackupSetupActivity.class, intent).setup();

        controller.recreate();
        controller.get().findViewById(R.id.transferui_setup_btn_start).performClick();

        assertEquals(1, results.size());
        assertTrue(results.get(0).getStarted());
    }
}
