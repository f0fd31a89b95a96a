package com.tencent.gallerymanager.business.transferstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.transferstation.local.TransferLocalFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransferStationActivityTest {

    /** Opened from the transfer-station notification: titled, with its local list fragment in place. */
    @Test
    public void openedFromNotificationShowsTitleAndLocalList() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        TransferStationActivity.start(caller, "transfer_station_notification");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals("transfer_station_notification", intent.getStringExtra("from_source"));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        TransferStationActivity screen = Robolectric.buildActivity(TransferStationActivity.class, intent).setup().get();
        assertEquals(screen.getString(R.string.transfer_station_main_title),
                ((TextView) screen.findViewById(R.id.tv_top_bar_title)).getText().toString());
        TransferLocalFragment fragment = (TransferLocalFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_photo);
        assertNotNull(fragment);
        assertNotNull(fragment.getView());
    }
}
