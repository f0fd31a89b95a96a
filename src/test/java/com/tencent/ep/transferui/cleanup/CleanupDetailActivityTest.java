package com.tencent.ep.transferui.cleanup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CleanupDetailActivityTest {

    /** Opened from a category card of the free-space page: the items come through CleanupDataHolder, taken once. */
    @Test
    public void showsTheCategoryHandedOver() {
        CleanupDataHolder.INSTANCE.setItems(Arrays.asList(
                CleanupSpaceActivityTest.item("1", "DCIM/Camera/"), CleanupSpaceActivityTest.item("2", "DCIM/Camera/")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CleanupDetailActivity.class)
                .putExtra("extra_title", "照片")
                .putExtra("extra_device_id", "pc-1")
                .putExtra("extra_filter_tab", 0);

        CleanupDetailActivity activity = Robolectric.buildActivity(CleanupDetailActivity.class, intent).setup().get();

        assertEquals("照片", ((TextView) activity.findViewById(R.id.detail_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.detail_empty).getVisibility());
        assertEquals(2, activity.getAllItems().size());
        assertTrue(CleanupDataHolder.INSTANCE.getItems().isEmpty());
    }
}
