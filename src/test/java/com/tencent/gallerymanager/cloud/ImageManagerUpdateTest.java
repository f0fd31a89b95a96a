package com.tencent.gallerymanager.cloud;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tencent.gallerymanager.database.ImageDao;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** A photo saved over by an edit: the phone's photo list and its database keep the new file's details. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageManagerUpdateTest {
    private static ImageInfo write(File file, int length, long time) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[length]);
        }
        file.setLastModified(time);
        ImageInfo image = new ImageInfo();
        image.path = file.getAbsolutePath();
        ImageInfoUtils.loadMetadata(image, true);
        return image;
    }

    @Test
    public void photoSavedOverKeepsTheNewSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        File folder = new File(app.getCacheDir(), "Camera");
        folder.mkdirs();
        File file = new File(folder, "IMG_EDITED.jpg");
        ImageManager.getInstance().addOrUpdateImage(write(file, 3, 1700000000000L));

        ImageManager.getInstance().addOrUpdateImage(write(file, 5, 1700000060000L));

        assertEquals(5, ImageManager.getInstance().getImageByPath(file.getAbsolutePath()).size);
        assertEquals(5, ImageDao.getInstance(app).queryByPath(file.getAbsolutePath()).size);
    }
}
