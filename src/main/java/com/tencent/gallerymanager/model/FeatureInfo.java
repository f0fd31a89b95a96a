/*
 * Plain holder for a rank, a name and four lists: ids, faceIds, scores and weights. All four lists
 * are null until assigned.
 */
package com.tencent.gallerymanager.model;

import java.util.ArrayList;

public class FeatureInfo {

    public int rank = 0;
    public String name = null;

    public ArrayList<Integer> ids = null;
    public ArrayList<Integer> faceIds = null;
    public ArrayList<Float> scores;
    public ArrayList<Float> weights = null;
}
