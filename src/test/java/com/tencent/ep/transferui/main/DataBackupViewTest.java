package com.tencent.ep.transferui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.tencent.gallerymanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
}
