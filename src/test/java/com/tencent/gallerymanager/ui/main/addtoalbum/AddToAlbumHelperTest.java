package com.tencent.gallerymanager.ui.main.addtoalbum;

import static org.junit.Assert.assertEquals;

import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;

import org.junit.Test;

import java.util.ArrayList;

/** The album shared by the photos picked for "add to album". */
public class AddToAlbumHelperTest {

    /** A cloud photo followed by a local one share no album. */
    @Test
    public void cloudThenLocalPhotoHasNoCommonAlbum() {
        CloudImageInfo cloud = new CloudImageInfo();
        cloud.albumId = 7;
        ArrayList<AbsImageInfo> list = new ArrayList<>();
        list.add(cloud);
        list.add(new ImageInfo());
        assertEquals(-1, AddToAlbumHelper.getCommonAlbumId(list));
    }
}
