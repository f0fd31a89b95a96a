package com.tencent.gallerymanager.ui.main.cloudspace.facecluster;

/**
 * One face of a cloud face cluster as the server sends it and the face cluster table stores it:
 * the cluster it belongs to, its head image, the photo it was found in, and the name and relation
 * the user gave the cluster.
 */
public class FaceClusterHead {
    public int clusterId;
    public String headSha;
    public int date;
    public String headUrl;
    /** Sha of the photo the face was found in. */
    public String photoSha;
    public int updateTime;
    public String name;
    public int relation;
}
