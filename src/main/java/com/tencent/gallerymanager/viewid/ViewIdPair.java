/*
 * Immutable pair of view resource ids: the constructor's left becomes firstId and right becomes
 * secondId.
 */
package com.tencent.gallerymanager.viewid;

import androidx.annotation.IdRes;

public class ViewIdPair {
    @IdRes
    private int firstId;
    @IdRes
    private int secondId;
    public ViewIdPair(int left,int right){
        firstId = left;
        secondId = right;
    }

    public int getSecondId() {
        return secondId;
    }

    public int getFirstId() {
        return firstId;
    }
}
