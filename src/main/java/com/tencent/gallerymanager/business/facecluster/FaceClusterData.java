package com.tencent.gallerymanager.business.facecluster;

/**
 * The faces found in one image, as ImageExtStore keeps them: per face a cluster id, a 256-float
 * feature vector, a box of 4 floats (x1, y1, x2, y2) and, for video frames, a time in ms.
 */
public class FaceClusterData {
    /** Key of the image the faces were found in. */
    public String label;
    /** Number of faces. */
    public int count;
    /** Cluster id of each face. */
    public int[] ids;
    /** Feature vectors, 256 floats per face; only read when asked for. */
    public float[] features;
    /** Face boxes, 4 floats per face. */
    public float[] faceRects;
    /** Frame time of each face in ms; null when the store holds none. */
    public long[] timestamps;
}
