package com.tencent.gallerymanager.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.service.SmartChoiceService;
import com.tencent.gallerymanager.ui.main.timeline.BestChoiceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

public class BestPhotosTest extends MainScreenJobs {
    /** The smart-choice scan started with the main screen picks the photos of the outing, and the best photos screen lists them. */
    @Test
    public void bestPhotosListTheOuting() throws Exception {
        Intent scan = shadowOf(app).getNextStartedService();
        while (scan != null && !SmartChoiceService.class.getName().equals(scan.getComponent().getClassName())) {
            scan = shadowOf(app).getNextStartedService();
        }
        for (int i = 0; i < 100 && scan == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            scan = shadowOf(app).getNextStartedService();
            if (scan != null && !SmartChoiceService.class.getName().equals(scan.getComponent().getClassName())) {
                scan = null;
            }
        }
        assertNotNull("the smart-choice scan was not started", scan);
        for (int i = 0; i < 100 && ImageManager.getInstance().getImageCount() < 12; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        Robolectric.buildService(SmartChoiceService.class, scan).create().startCommand(0, 1);
        ArrayList<ImageInfo> chosen = new ArrayList<>();
        for (int i = 0; i < 100 && chosen.size() < 9; i++) {
            Thread.sleep(100);
            chosen = ImageManager.getInstance().getLocalImages("xx_media_type_choice");
        }
        assertEquals(9, chosen.size());

        BestChoiceActivity.start(frame);
        Intent open = shadowOf(frame).getNextStartedActivity();
        BestChoiceActivity best = Robolectric.buildActivity(BestChoiceActivity.class, open).setup().get();
        RecyclerView grid = null;
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            grid = findGrid(best.getWindow().getDecorView());
            if (grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0) {
                break;
            }
        }
        assertNotNull(grid);
        assertTrue(grid.getAdapter().getItemCount() > 0);
        picture(best.getWindow().getDecorView(), "best-photos.png");
    }
}
