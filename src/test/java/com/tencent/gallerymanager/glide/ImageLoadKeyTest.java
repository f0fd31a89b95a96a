package com.tencent.gallerymanager.glide;

import static org.junit.Assert.assertFalse;

import com.bumptech.glide.signature.ObjectKey;
import com.tencent.gallerymanager.model.PhotoSignSet;

import org.junit.Test;

import java.security.MessageDigest;
import java.util.Arrays;

public class ImageLoadKeyTest {

    private static byte[] diskKey(ImageLoadKey key) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        key.updateDiskCacheKey(digest);
        return digest.digest();
    }

    @Test
    public void rehashChangesDiskCacheKey() throws Exception {
        ImageLoadKey key = new ImageLoadKey(new ObjectKey("sig"), "/sdcard/a.jpg", 100, 100, "a.jpg",
                PhotoSignSet.PhotoSize.PREVIEW, "0/0/0");
        byte[] before = diskKey(key);
        key.rehash(400, 400);

        assertFalse(Arrays.equals(before, diskKey(key)));
    }
}
