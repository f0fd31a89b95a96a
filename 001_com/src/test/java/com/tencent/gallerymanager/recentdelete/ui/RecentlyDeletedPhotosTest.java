package com.tencent.gallerymanager.recentdelete.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.main.account.SignInHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** Two photos deleted in the app: Recently deleted lists them, with no "No photos" over them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecentlyDeletedPhotosTest {

    @Test
    public void deletedPhotosShowWithoutTheEmptyText() throws Exception {
        PhotoDevice device = new PhotoDevice().start();
        ArrayList<ImageInfo> deleted = new ArrayList<>();
        deleted.add(ImageManager.getInstance().getImageByPath(device.photos[0].getAbsolutePath()));
        deleted.add(ImageManager.getInstance().getImageByPath(device.photos[1].getAbsolutePath()));
        assertTrue(ImageManager.getInstance().deleteImagesToRecent(deleted, null));
        PhotoDevice.idle();

        RecentDeleteActivity.start(device.frame, null);
        RecentDeleteActivity screen = Robolectric.buildActivity(RecentDeleteActivity.class,
                shadowOf(device.app).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_recycler_view);
        assertTrue(PhotoDevice.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2));
        assertFalse(screen.findViewById(R.id.none_photo_tv).isShown());
        assertTrue(list.getHeight() > 0 && list.getChildCount() > 0);
        SignInHost.picture(screen, "issue32-recently-deleted");
    }
}
