package com.tencent.gallerymanager.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.tencent.gallerymanager.model.CloudSignInfo.PhotoRequestType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import BELVELIA.PhotoSignInfo;

/** A sign comes out only when signing is on, a key only when the photo is encrypted, per size. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudSignInfoTest {
    private static final byte[] KEY = {1, 2, 3};

    @Test
    public void signAndKeyFollowTheirOwnFlags() {
        PhotoSignInfo raw = new PhotoSignInfo("s1", 0, 60, KEY);

        CloudSignInfo encryptedOnly = new CloudSignInfo(raw, true, false);
        assertNull(encryptedOnly.getSign(PhotoRequestType.ORIGIN));
        assertArrayEquals(KEY, encryptedOnly.getEncryptKey(PhotoRequestType.THUMBNAIL));

        CloudSignInfo signedOnly = new CloudSignInfo(raw, false, true);
        assertEquals("s1", signedOnly.getSign(PhotoRequestType.PREVIEW));
        assertNull(signedOnly.getEncryptKey(PhotoRequestType.ORIGIN));
    }

    @Test
    public void eachSizeAnswersWithItsOwnSignAndUnknownTypesFallBackToOrigin() {
        CloudSignInfo info = new CloudSignInfo(new PhotoSignInfo("thumb", 0, 0, null),
                new PhotoSignInfo("preview", 0, 0, null), new PhotoSignInfo("origin", 0, 0, null), false, true);

        assertEquals("thumb", info.getSign(PhotoRequestType.THUMBNAIL));
        assertEquals("preview", info.getSign(PhotoRequestType.toValue(1)));
        assertEquals("origin", info.getSign(PhotoRequestType.toValue(5)));
        assertNull(new CloudSignInfo().getSign(PhotoRequestType.ORIGIN));
    }
}
