package com.tencent.ep.transferui.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.ep.transferui.media.BackupHistoryStore;
import com.tencent.gallerymanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SnapshotHistoryActivityTest {

    /** Opened from the device page's history entry: the PC's local history is listed instead of the empty state. */
    @Test
    public void listsThePcsHistory() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BackupHistoryStore.Companion.getInstance(host).recordDelete("pc-1", 3, 1);
        SnapshotHistoryActivity.Companion.start(host, "书房电脑", "pc-1");
        Intent intent = shadowOf(host).getNextStartedActivity();

        SnapshotHistoryActivity activity = Robolectric.buildActivity(SnapshotHistoryActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_history);
        View empty = activity.findViewById(R.id.layout_empty);
        // The history loads on a worker thread; showHistory hides the empty state when it lands.
        for (int i = 0; i < 100 && empty.getVisibility() != View.GONE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
        assertTrue(list.getAdapter().getItemCount() > 0);
    }
}
