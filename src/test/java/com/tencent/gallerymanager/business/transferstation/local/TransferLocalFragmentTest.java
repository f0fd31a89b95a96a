package com.tencent.gallerymanager.business.transferstation.local;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.transferstation.TransferStationActivity;
import com.tencent.gallerymanager.item.CloudTransferItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TransferLocalFragmentTest {

    /**
     * In its station screen, the list answers the station's sync: an empty station shows the upload hint, and
     * a sync that fails for want of network (1010) shows the load error instead.
     */
    @Test
    public void syncAnswersShowEmptyStateThenNetworkError() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferStationActivity.class);
        TransferStationActivity screen = Robolectric.buildActivity(TransferStationActivity.class, intent).setup().get();
        TransferLocalFragment fragment = (TransferLocalFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_photo);
        View root = fragment.getView();
        TextView main = root.findViewById(R.id.none_photo_tv);
        TextView sub = root.findViewById(R.id.none_photo_small_tv);

        fragment.filter(new ArrayList<CloudTransferItem>());
        assertEquals(screen.getString(R.string.transfer_station_no_photo_tips), main.getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.jump_to_upload_tv).getVisibility());

        // Answered on the main thread at once; the station's own pending sync answer is left queued.
        fragment.onStep(1010);
        assertEquals(screen.getString(R.string.transfer_station_error_main_text), main.getText().toString());
        assertEquals(screen.getString(R.string.transfer_station_error_sub_text), sub.getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.jump_to_upload_tv).getVisibility());
    }
}
