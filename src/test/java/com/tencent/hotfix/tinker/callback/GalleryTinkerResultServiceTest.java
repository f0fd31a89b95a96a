package com.tencent.hotfix.tinker.callback;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Process;

import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.tinker.lib.service.PatchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** The hot-fix result service, handed a patch result as the hot-fix SDK hands it. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTinkerResultServiceTest {

    @Test
    public void patchResultWithNoVisibleScreenSchedulesRestart() {
        GalleryTinkerResultService service = Robolectric.buildService(GalleryTinkerResultService.class).create().get();
        service.onPatchResult(new PatchResult());

        assertTrue(PrefStore.getInstance().getBoolean("TIN_N_V_M", false));
        AlarmManager alarm = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarm).getNextScheduledAlarm());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
