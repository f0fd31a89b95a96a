package com.tencent.ep.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tencent.gallerymanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScannerActivityTest {

    /** Opened as ScannerActivity.start opens it for the data-backup page: the scan view shows and, without the camera, it asks for it. */
    @Test
    public void opensOnTheScanViewAndAsksForTheCamera() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScannerActivity.class)
                .putExtra(ScannerActivity.EXTRA_ACCOUNT_ID, "acc-1")
                .putExtra(ScannerActivity.EXTRA_TOKEN, "tok")
                .putExtra(ScannerActivity.EXTRA_DEVICE_NAME, "Phone")
                .putExtra(ScannerActivity.EXTRA_DEVICE_ID, "dev-1")
                .putExtra(ScannerActivity.EXTRA_MOBILE_GUID, "guid-1")
                .putExtra(ScannerActivity.EXTRA_DEVICE_MODEL, "Phone")
                .putExtra(ScannerActivity.ACCOUNT_TYPE, 1)
                .putExtra(ScannerActivity.PRU_CODE, 1)
                .putExtra(ScannerActivity.NICKNAME, "nick")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ScannerActivity activity = Robolectric.buildActivity(ScannerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutScan).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutConnecting).getVisibility());
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
