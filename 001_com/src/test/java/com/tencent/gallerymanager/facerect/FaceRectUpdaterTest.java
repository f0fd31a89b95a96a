package com.tencent.gallerymanager.facerect;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.RectF;

import com.tencent.gallerymanager.business.facecluster.OneFaceClusterInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
}
