package com.tencent.gallerymanager.bigphotoview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.model.ImageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

/** The viewer's title when it is opened without its action bar (as the upload queue opens it) and given no title. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTitleTest {

    /** Opened on the second of the device's four photos: before any page change the title reads "2/4". */
    @Test
    public void viewerWithoutActionBarOpensWithThePhotoPositionInItsTitle() throws Exception {
        PhotoDevice device = new PhotoDevice().start();
        ArrayList<ImageInfo> list = new ArrayList<>();
        for (File photo : device.photos) {
            ImageInfo info = new ImageInfo();
            info.path = photo.getPath();
            list.add(info);
        }
        BigPhotoActivity.startNoFunction(device.frame, list.get(1).getKey(), list, 30);
        BigPhotoActivity viewer = Robolectric.buildActivity(BigPhotoActivity.class,
                shadowOf(device.app).getNextStartedActivity()).setup().get();
        PhotoDevice.idle();
        assertEquals("2/4", ((TextView) viewer.findViewById(R.id.big_photo_title)).getText().toString());
    }
}
