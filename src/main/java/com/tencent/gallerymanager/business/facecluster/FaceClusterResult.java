/*
 * Mutable field holder: a name, a count and four arrays, with no checks or logic.
 */
package com.tencent.gallerymanager.business.facecluster;

public class FaceClusterResult {
    public String name;
    public int count;
    public int[] ids;
    public float[] features;
    public float[] scores;
    public long[] timestamps;
}
