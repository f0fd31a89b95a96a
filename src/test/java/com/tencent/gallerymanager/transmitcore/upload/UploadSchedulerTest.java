package com.tencent.gallerymanager.transmitcore.upload;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadSchedulerTest {

    /** A photo whose file is gone, ahead of one that is there: the one that is there is still queued. */
    @Test
    public void missingPhotoLeavesTheNextOneQueued() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "IMG_2.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        UploadPhotoInfo gone = new UploadPhotoInfo();
        gone.path = new File(app.getCacheDir(), "IMG_1.jpg").getAbsolutePath();
        UploadPhotoInfo photo = new UploadPhotoInfo();
        photo.path = file.getAbsolutePath();
        final List<String> queued = new ArrayList<>();
        UploadScheduler scheduler = new UploadScheduler(app, new BatchUploadCallback() {
            @Override
            public void onTasksStarted(List<UploadPhotoInfo> photoInfos) {
                for (UploadPhotoInfo info : photoInfos) {
                    queued.add(info.path);
                }
            }

            @Override
            public void onTasksFailed(List<UploadPhotoInfo> photoInfos) {
                for (UploadPhotoInfo info : photoInfos) {
                    queued.add(info.path);
                }
            }

            @Override
            public void onTasksProgress(List<UploadPhotoInfo> photoInfos) {
            }

            @Override
            public void onTasksFinished(List<UploadPhotoInfo> photoInfos) {
            }
        }, new PMobileInfo());

        scheduler.submit(new ArrayList<>(Arrays.asList(gone, photo)));
        scheduler.cancelAll();

        assertEquals(Collections.singletonList(photo.path), queued);
    }
}
