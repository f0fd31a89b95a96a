/*
 * Plain mutable holder whose defaults mark an unset result: index -1, null id lists, zero score
 * and done false.
 */
package com.tencent.gallerymanager.service.classification.obj;

import java.util.ArrayList;

public class ClassifyResult {

    public int                 index    = -1;
    public ArrayList<Integer> imageIds = null;
    public ArrayList<Integer> extraIds = null;
    public float               score    = 0;
    public boolean             done     = false;

}
