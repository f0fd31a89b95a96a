package com.tencent.gallerymanager.business.facecluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.gallerymanager.cloud.FaceClusterHelper;
import com.tencent.gallerymanager.database.FaceCoverDao;
import com.tencent.gallerymanager.database.ImageExtStore;
import com.tencent.gallerymanager.host.DeviceMediaStore;
import com.tencent.gallerymanager.ui.main.FrameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import face.detection.FaceManager;

/**
 * People from the main screen's start on the user's photos. The face engine is a native library the
 * host lacks, so each photo gets the face record it leaves (one face, tagged with its person).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PeopleTest {
    private static final int FRIEND = 7;

    public static void faceOf(File photo, int person) {
        FaceManager.FaceResult face = new FaceManager.FaceResult();
        face.features = new float[256];
        face.faceShapes = new float[]{0.3f, 0.3f, 0.6f, 0.7f};
        face.landmarks = new float[10];
        String key = photo.getAbsolutePath().toUpperCase();
        FaceClusterHelper.saveFaceFeatures(key, new FaceManager.FaceResult[]{face});
        ImageExtStore.getInstance(RuntimeEnvironment.getApplication()).setFaceTag(key, 0, person);
    }

    private static Collection<ClusterItem> waitForPeople(int count) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            ShadowLooper.idleMainLooper();
            Collection<ClusterItem> people = FaceClusterFacade.getInstance().getAllClusterItems();
            if (people != null && people.size() >= count) {
                return people;
            }
            Thread.sleep(100);
        }
        return FaceClusterFacade.getInstance().getAllClusterItems();
    }

    /** The store starts with the main screen; a name and a shared relation survive a reload, two people stay two, each with its own crop. */
    @Test
    public void namedAndRelatedPeopleSurviveAReload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceMediaStore.install();
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_MEDIA_IMAGES);
        File anna = DeviceMediaStore.putPhoto(app, "DCIM/Camera", "IMG_ANNA.jpg", 1710066600000L, 0xff3f7fbf, 1280, 960);
        File ben = DeviceMediaStore.putPhoto(app, "DCIM/Camera", "IMG_BEN.jpg", 1710070200000L, 0xffe0a030, 1280, 960);
        faceOf(anna, 1);
        faceOf(ben, 2);

        Robolectric.buildActivity(FrameActivity.class).setup();
        Collection<ClusterItem> people = waitForPeople(2);
        assertNotNull("the face cluster store was not started", people);
        assertEquals(2, people.size());
        assertNotEquals(FaceClusterFacade.getInstance().getCoverItem(1).coverPath,
                FaceClusterFacade.getInstance().getCoverItem(2).coverPath);
        assertTrue(FaceClusterFacade.getInstance().getCoverItem(2).coverPath.contains("label_2_"));

        FaceClusterFacade.getInstance().updateClusterName(1, "Anna");
        FaceClusterFacade.getInstance().updateClusterState(1, FRIEND);
        FaceClusterFacade.getInstance().updateClusterState(2, FRIEND);
        HashMap<Integer, ClusterItem> stored = new HashMap<>();
        for (int i = 0; i < 100; i++) {
            stored.clear();
            for (ClusterItem item : FaceCoverDao.getInstance(app).getAllFaces()) {
                stored.put(item.itemId, item);
            }
            if (stored.size() == 2 && stored.get(1).flag == FRIEND && stored.get(2).flag == FRIEND) {
                break;
            }
            Thread.sleep(100);
        }
        assertEquals("Anna", stored.get(1).name);
        assertEquals(FRIEND, stored.get(1).flag);
        assertEquals(FRIEND, stored.get(2).flag);

        // A reload: a new store reads the people back from the database.
        FaceClusterManager reloaded = new FaceClusterManager();
        reloaded.requestRefresh();
        for (int i = 0; i < 100 && reloaded.getAllCovers().size() < 2; i++) {
            Thread.sleep(100);
        }
        assertEquals("Anna", reloaded.getCover(1).name);
        ArrayList<ClusterItem> friends = reloaded.getRelations(FRIEND);
        assertNotNull(friends);
        assertEquals(2, friends.size());
    }
}
