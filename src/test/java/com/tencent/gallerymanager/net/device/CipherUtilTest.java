package com.tencent.gallerymanager.net.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The stored network settings (guid, server config) read back what was written, and never plain. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CipherUtilTest {
    @Test
    public void storedGuidReadsBack() {
        Application app = RuntimeEnvironment.getApplication();
        String stored = CipherUtil.encrypt(app, "guid-0123456789");
        assertNotEquals("guid-0123456789", stored);
        assertEquals("guid-0123456789", CipherUtil.decrypt(app, stored));
    }

    @Test
    public void missingValueReadsAsNull() {
        assertNull(CipherUtil.decrypt(RuntimeEnvironment.getApplication(), ""));
    }
}
