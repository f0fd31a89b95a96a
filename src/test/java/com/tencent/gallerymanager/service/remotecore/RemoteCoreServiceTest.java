package com.tencent.gallerymanager.service.remotecore;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.tencent.gallerymanager.service.category.IRemoteClassifyService;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteCoreServiceTest {

    /**
     * Bound by RemoteServiceManager as the classifier asks for its engine: the classify action gets the
     * classification job's binder; an action the host does not run gets none.
     */
    @Test
    public void classifyBindGivesTheClassifyJobAndUnknownActionNothing() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        RemoteCoreService host = Robolectric.buildService(RemoteCoreService.class).create().get();
        Intent classify = new Intent(RemoteServiceManager.ACTION_CLASSIFY).setClassName(app.getPackageName(), RemoteServiceManager.HOST_CLASS);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(classify,
                new ComponentName(app, RemoteCoreService.class), host.onBind(classify));

        assertNull(RemoteServiceManager.getInstance().getClassifyEngine());
        ShadowLooper.idleMainLooper();
        IRemoteClassifyService engine = RemoteServiceManager.getInstance().getClassifyEngine();
        assertNotNull(engine);

        assertNull(host.onBind(new Intent("com.tencent.gallerymanager.remote.OTHER")));
    }
}
