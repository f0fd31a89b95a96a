package com.tencent.gallerymanager.ui.main.cloudspace.facecluster;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One cloud face cluster as the lists show it: the head image, the name and relation the user
 * gave it, and the shas of the photos in it. Passed to FaceClusterPhotosActivity in its intent.
 */
public class FaceClusterHeadData implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Row kind for the adapters; FaceClusterManager builds heads with 1. */
    private final int itemType;
    public int clusterId;
    public int headId;
    public String headSha;
    public String headUrl;
    public String path;
    public String displayName;
    public String name;
    public int relation;
    public ArrayList<String> photoShas;

    public FaceClusterHeadData(int itemType) {
        this.itemType = itemType;
    }

    public int getItemType() {
        return itemType;
    }

    /** Number of photos in the cluster; 0 for a null head or one without a photo list. */
    public static int getPhotoCount(FaceClusterHeadData data) {
        if (data == null || data.photoShas == null) {
            return 0;
        }
        return data.photoShas.size();
    }
}
