package com.tencent.gallerymanager.service.classification.obj;

import static org.junit.Assert.assertNull;

import com.tencent.gallerymanager.model.AbsImageInfo;

import org.junit.Test;

public class ImageBucketTest {

    @Test
    public void aBucketForNoImageHasNoList() {
        assertNull(new ImageBucket(3, (AbsImageInfo) null).images);
    }
}
