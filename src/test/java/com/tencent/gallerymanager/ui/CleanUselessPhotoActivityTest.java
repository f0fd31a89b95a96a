package com.tencent.gallerymanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CleanUselessPhotoActivityTest {

    private static void addPhoto(File folder, String name, long time) throws Exception {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        ImageInfo image = new ImageInfo();
        image.path = file.getAbsolutePath();
        image.fileName = name;
        image.size = 3;
        image.createTime = time;
        image.modifyTime = time;
        ImageManager.getInstance().addOrUpdateImage(image);
    }

    /**
     * Opened on the phone's photos: they fill the grid under its section headers, the photo of a minute ago under
     * "Photos of the last 7 days", the one of 30 days ago under "Photos older than 7 days".
     */
    @Test
    public void showsThePhonesPhotosInSections() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        ActivityStack.getInstance().init();
        // a folder the app scans (DCIM on the phone's storage)
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        folder.mkdirs();
        long now = System.currentTimeMillis();
        addPhoto(folder, "a.jpg", now - 60000L);
        addPhoto(folder, "b.jpg", now - 30L * 24 * 3600 * 1000);

        Intent intent = new Intent(app, CleanUselessPhotoActivity.class);
        CleanUselessPhotoActivity screen = Robolectric.buildActivity(CleanUselessPhotoActivity.class, intent).setup().get();
        RecyclerView grid = screen.findViewById(R.id.recycler_view);
        for (int i = 0; i < 100 && screen.adapter.getAllImages().size() < 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, screen.adapter.getAllImages().size());
        assertTrue(screen.adapter.isHeader(0));
        assertTrue(grid.getAdapter().getItemCount() > 2);

        // Every section opened (as the pickers' fold control does), each photo row is under the last header row above it.
        for (int i = 0; i < screen.adapter.getItemCount(); i++) {
            if (screen.adapter.isHeader(i) && !screen.adapter.getItem(i).checked) {
                screen.adapter.toggleSection(i);
            }
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Map<String, String> headerOver = new HashMap<>();
        String header = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            int position = grid.getChildAdapterPosition(row);
            AbsImageInfo photo = screen.adapter.getItem(position).imageInfo;
            if (screen.adapter.isHeader(position)) {
                header = ((TextView) row.findViewById(R.id.title_tv)).getText().toString();
            } else if (photo != null) {
                headerOver.put(new File(photo.path).getName(), header);
            }
        }
        assertEquals("Photos of the last 7 days", headerOver.get("a.jpg"));
        assertEquals("Photos older than 7 days", headerOver.get("b.jpg"));
    }
}
