package com.tencent.gallerymanager.autobackup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.model.FolderInfo;
import com.tencent.gallerymanager.ui.adapter.FolderListAdapter;
import com.tencent.gallerymanager.ui.main.FolderSelectActivity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackupFolderChoiceTest {

    /** The auto-backup settings open, and their folder choice lists the folders that hold the photos. */
    @Test
    public void folderChoiceListsThePhotoFolders() throws Exception {
        PhotoDevice device = new PhotoDevice().start();
        AutoBackupSettingActivity.startFromSettings(device.frame);
        AutoBackupSettingActivity settings = Robolectric.buildActivity(AutoBackupSettingActivity.class,
                shadowOf(device.app).getNextStartedActivity()).setup().get();
        PhotoDevice.idle();
        settings.findViewById(R.id.rel_backup_folder).performClick();
        Intent choice = shadowOf(settings).getNextStartedActivity();
        List<String> names = new ArrayList<>();
        PhotoDevice.await(() -> {
            FolderSelectActivity screen = Robolectric.buildActivity(FolderSelectActivity.class, choice).setup().get();
            RecyclerView list = screen.findViewById(R.id.rv_folder_list);
            names.clear();
            for (FolderInfo folder : ((FolderListAdapter) list.getAdapter()).getFolderList()) {
                names.add(folder.path.replace(device.photos[0].getParentFile().getParentFile().getParent(), ""));
            }
            return names.contains("/DCIM/Camera") && names.contains("/Pictures/Travel");
        });
        assertTrue(names.toString(), names.contains("/DCIM/Camera") && names.contains("/Pictures/Travel"));
    }
}
