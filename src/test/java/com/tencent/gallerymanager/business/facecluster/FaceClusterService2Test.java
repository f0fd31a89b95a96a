package com.tencent.gallerymanager.business.facecluster;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.tencent.gallerymanager.database.ImageExtStore;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.service.remotecore.RemoteCoreService;
import com.tencent.gallerymanager.service.remotecore.RemoteServiceManager;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The face-clustering job, bound through RemoteCoreService as FaceClusterManager binds it. This
 * build ships no face engine (MNN, OpenCV), so the job takes the work and clusters nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceClusterService2Test {

    @Test
    public void boundJobTakesImagesButWithoutTheEngineReportsAndStoresNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        RemoteCoreService host = Robolectric.buildService(RemoteCoreService.class).create().get();
        Intent face = new Intent(RemoteServiceManager.ACTION_FACE_CLUSTER)
                .setClassName(app.getPackageName(), RemoteCoreService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(face,
                new ComponentName(app, RemoteCoreService.class), host.onBind(face));

        assertNull(RemoteServiceManager.getInstance().getService());
        ShadowLooper.idleMainLooper();
        FaceClusterService service = RemoteServiceManager.getInstance().getService();
        assertNotNull(service);

        final List<String> heard = Collections.synchronizedList(new ArrayList<>());
        service.registerCallback(new FaceClusterCallback.Stub() {
            @Override
            public void onStart() {
                heard.add("start");
            }

            @Override
            public void onProgress() {
                heard.add("progress");
            }

            @Override
            public void onFinish() {
                heard.add("finish");
            }
        });
        ImageInfo image = new ImageInfo();
        image.path = File.createTempFile("face", ".jpg").getAbsolutePath();
        service.addImages(Collections.singletonList(image)); // as FaceClusterManager hands over new photos
        service.startClustering();
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();

        assertTrue(heard.isEmpty());
        assertNull(ImageExtStore.getInstance(app).getFace(image.getKey(), false));
    }
}
