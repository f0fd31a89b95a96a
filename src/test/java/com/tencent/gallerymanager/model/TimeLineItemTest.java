package com.tencent.gallerymanager.model;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.tencent.gallerymanager.item.CloudImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A cloud photo row and a phone photo row in the same timeline are told apart without a crash. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeLineItemTest {
    @Test
    public void cloudPhotoRowIsNotTheSameAsPhonePhotoRow() {
        TimeLineItem cloud = new TimeLineItem(new CloudImageItem(1, 0, "IMG_1.jpg", "/cloud/IMG_1.jpg", 0L), 1, "2024-05");
        ImageInfo local = new ImageInfo();
        local.path = "/sdcard/DCIM/IMG_1.jpg";
        local.displayName = "IMG_1.jpg";
        TimeLineItem phone = new TimeLineItem(local, 1, "2024-05");

        assertFalse(cloud.equals(phone));
    }
}
