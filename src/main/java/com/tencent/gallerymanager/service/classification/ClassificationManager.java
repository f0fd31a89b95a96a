package com.tencent.gallerymanager.service.classification;

import com.tencent.gallerymanager.business.facecluster.FaceClusterFacade;
import com.tencent.gallerymanager.business.facecluster.OneFaceClusterInfo;
import com.tencent.gallerymanager.model.ImageInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Lists of local photos by classification.
 */
public class ClassificationManager {
    private static volatile ClassificationManager instance;

    public static ClassificationManager getInstance() {
        if (instance == null) {
            synchronized (ClassificationManager.class) {
                if (instance == null) {
                    instance = new ClassificationManager();
                }
            }
        }
        return instance;
    }

    /**
     * 人物照片: every photo with at least one clustered face (FaceClusterFacade), each once.
     * Empty while face clustering has not run.
     */
    public ArrayList<ImageInfo> getPersonImages() {
        Set<ImageInfo> images = new LinkedHashSet<>();
        ConcurrentHashMap<Integer, CopyOnWriteArraySet<OneFaceClusterInfo>> faceMap =
                FaceClusterFacade.getInstance().getFaceInfoMap();
        if (faceMap != null) {
            for (CopyOnWriteArraySet<OneFaceClusterInfo> faces : faceMap.values()) {
                for (OneFaceClusterInfo face : faces) {
                    if (face != null && face.imageInfo != null) {
                        images.add(face.imageInfo);
                    }
                }
            }
        }
        return new ArrayList<>(images);
    }
}
