package com.tencent.gallerymanager.facerect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.gallerymanager.business.facecluster.OneFaceClusterInfo;
import com.tencent.gallerymanager.event2.ImageListEvent;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceRectUpdaterTest {

    private static OneFaceClusterInfo face(float l, float t, float r, float b) {
        OneFaceClusterInfo info = new OneFaceClusterInfo();
        info.faceRect = new RectF(l, t, r, b);
        return info;
    }

    /** A face touching the left border keeps the union's left edge at 0. */
    @Test
    public void unionKeepsFaceAtImageEdge() {
        ArrayList<OneFaceClusterInfo> faces = new ArrayList<>();
        faces.add(face(0, 10, 50, 60));
        faces.add(face(100, 20, 150, 80));
        assertEquals(new RectF(0, 10, 150, 80), FaceRectUpdater.computeUnionRect(faces));
    }

    /** A change of the image list before the face store has started leaves the updater's thread working. */
    @Test
    public void changeBeforeTheFaceStoreStartsKeepsTheWorker() throws Exception {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        FaceRectUpdater.getInstance().onEvent(new ImageListEvent(0));
        HandlerThread worker = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && thread.getName().equals("b")) {
                worker = (HandlerThread) thread;
            }
        }
        CountDownLatch next = new CountDownLatch(1);
        new Handler(worker.getLooper()).post(next::countDown);
        assertTrue(next.await(10, TimeUnit.SECONDS));
    }
}
