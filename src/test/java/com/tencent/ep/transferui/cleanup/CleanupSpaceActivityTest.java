package com.tencent.ep.transferui.cleanup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.ep.transferui.media.BackupRecordStore;
import com.tencent.ep.transferui.media.MediaItem;
import com.tencent.gallerymanager.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CleanupSpaceActivityTest {

    static MediaItem item(String id, String relativePath) {
        return new MediaItem(id, id + ".jpg", Uri.parse("content://media/external/images/media/" + id), 1000L,
                1_700_000_000_000L, 100, 100, relativePath, 0L, 0L, 0L, "", 0L);
    }

    /** Opened from the data-backup page's free-space card with the PC's id: it counts what that PC's backup record holds. */
    @Test
    public void showsTheBackedUpPhotosAndVideosOfThePc() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackupRecordStore.getInstance(app).save("pc-1",
                Arrays.asList(item("1", "DCIM/Camera/"), item("2", "Pictures/Screenshots/")),
                Collections.singletonList(item("3", "DCIM/Camera/")));
        Intent intent = new Intent(app, CleanupSpaceActivity.class)
                .putExtra("extra_device_id", "pc-1")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        CleanupSpaceActivity activity = Robolectric.buildActivity(CleanupSpaceActivity.class, intent).setup().get();
        TextView stats = activity.findViewById(R.id.cleanup_stats_text);
        for (int i = 0; i < 100 && !stats.getText().toString().startsWith("图片 2"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(activity.isFinishing());
        assertEquals("图片 2 张 | 视频 1 个", stats.getText().toString());
    }
}
