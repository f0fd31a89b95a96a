package com.tencent.gallerymanager.privacy.sync;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudImageManagerTest {

    @After
    public void tearDown() {
        CloudImageManager.release();
    }

    /** An image sync asked for while logged out does nothing and leaves later state passes free to run. */
    @Test
    public void imageSyncWhileLoggedOutDoesNotBlockLaterPasses() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        CloudImageManager manager = CloudImageManager.getInstance();
        manager.startImageSync(new ArrayList<>(), null);
        assertFalse(manager.isDeleting());
    }
}
