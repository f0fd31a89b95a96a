package com.tencent.gallerymanager.transmitcore.upload;

import static org.junit.Assert.assertEquals;

import BELVELIA.PhotoInfo;

import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoInfoConverterTest {

    /** A photo taken south of the equator and west of Greenwich keeps its place in the uploaded record. */
    @Test
    public void southWestLocationIsUploaded() {
        UploadPhotoInfo info = new UploadPhotoInfo();
        info.path = "/sdcard/DCIM/Camera/IMG_1.jpg";
        info.width = 40;
        info.height = 30;
        info.latitude = -22.9f;
        info.longitude = -43.2f;

        PhotoInfo photo = PhotoInfoConverter.toPhotoInfo(info);

        assertEquals(-22.9f, photo.latitude, 0f);
        assertEquals(-43.2f, photo.longitude, 0f);
    }
}
