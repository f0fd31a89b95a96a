package com.tencent.gallerymanager.transmitcore.object;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class UploadPhotoInfoTest {

    /** The same photo before and after its sha is known is one upload in a set, as equals says. */
    @Test
    public void samePhotoWithAndWithoutShaIsOneEntryInASet() {
        UploadPhotoInfo queued = new UploadPhotoInfo();
        queued.path = "/sdcard/DCIM/Camera/IMG_1.jpg";
        UploadPhotoInfo hashed = new UploadPhotoInfo();
        hashed.path = "/sdcard/DCIM/Camera/IMG_1.jpg";
        hashed.fileId = "3f786850e387550fdab836ed7e6dc881de23001b";

        Set<UploadPhotoInfo> set = new HashSet<>();
        set.add(queued);
        set.add(hashed);

        assertEquals(1, set.size());
    }
}
