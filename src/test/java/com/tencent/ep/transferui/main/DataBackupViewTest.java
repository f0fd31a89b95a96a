package com.tencent.ep.transferui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.tencent.ep.transferui.media.Scanner;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.host.DeviceMediaStore;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataBackupViewTest {

    /** The data-backup page as a host screen shows it, with no transfer SDK set up: the pairing guide, no device list. */
    @Test
    public void withoutPairedPcsItShowsThePairingGuide() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DataBackupView page = new DataBackupView(host);
        host.setContentView(page);
        page.onResume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, page.findViewById(R.id.transferui_guide_card).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.transferui_device_list).getVisibility());
    }

    /** The onboarding cards: a video taken two years ago counts among the videos, not the old photos. */
    @Test
    public void anOldVideoCountsAsVideoNotAsOldPhoto() throws Exception {
        DeviceMediaStore.install();
        ContentValues video = new ContentValues();
        video.put(MediaStore.Video.Media.SIZE, 5_000_000L);
        video.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis() - 2 * 365L * 24 * 60 * 60 * 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        Scanner.INSTANCE.init(RuntimeEnvironment.getApplication());

        Scanner.OnboardingMediaStats stats = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> Scanner.INSTANCE.scanOnboardingStats(cont));
        assertEquals(5_000_000L, stats.getVideoBytes());
        assertEquals(0L, stats.getOldPhotosBytes());
    }
}
