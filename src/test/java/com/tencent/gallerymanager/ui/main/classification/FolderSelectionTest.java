package com.tencent.gallerymanager.ui.main.classification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.model.FolderInfo;
import com.tencent.gallerymanager.ui.main.account.SignInHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A folder's photos, selected by a long press and the selection closed: the list keeps its room. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderSelectionTest {

    @Test
    public void leavingSelectionKeepsTheFolderList() throws Exception {
        PhotoDevice device = new PhotoDevice().start();
        FolderInfo camera = new FolderInfo();
        camera.name = "Camera";
        camera.path = device.photos[0].getParent();
        ClassifyDetailCommonActivity.start(device.frame, 1, -10003, "Camera", camera);
        ClassifyDetailCommonActivity folder = Robolectric.buildActivity(ClassifyDetailCommonActivity.class,
                shadowOf(device.app).getNextStartedActivity()).setup().get();
        RecyclerView list = folder.findViewById(R.id.rv_recycler_view);
        assertTrue(PhotoDevice.await(() -> list.findViewById(R.id.photo_thumb_iv) != null));
        int height = list.getHeight();

        list.findViewById(R.id.photo_thumb_iv).performLongClick();
        PhotoDevice.idle();
        assertEquals(View.VISIBLE, folder.findViewById(R.id.bottom_editor_bar).getVisibility());
        int selecting = list.getHeight();
        SignInHost.picture(folder, "folder-selecting");
        folder.findViewById(R.id.iv_close_editor).performClick();
        PhotoDevice.idle();
        SignInHost.picture(folder, "folder-after-selection");
        // The editor bar gives its room back to the list.
        assertEquals(View.GONE, folder.findViewById(R.id.bottom_editor_bar).getVisibility());
        assertTrue(height + " px before, " + selecting + " selecting, " + list.getHeight() + " after",
                list.getHeight() > selecting && list.getHeight() > 0);
    }
}
