package com.tencent.ep.transferui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.tencent.gallerymanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceInfoActivityTest {

    /** Opened with the extras DataBackupView.startDeviceInfoActivity puts: the card names the PC. */
    @Test
    public void showsThePcItWasOpenedFor() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceInfoActivity.class)
                .putExtra("device_id", "pc-1")
                .putExtra("device_name", "书房电脑")
                .putExtra("device_ip", "")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        DeviceInfoActivity activity = Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();

        assertFalse(activity.isFinishing());
        assertEquals("设备详情", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("书房电脑", ((TextView) activity.findViewById(R.id.tv_connected_name)).getText().toString());
    }
}
