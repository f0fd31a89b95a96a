/*
 * Orders image sections by lastUpdate, newest first. It returns only the sign of the long
 * difference, since compare must return an int.
 */
package com.tencent.gallerymanager.ui.adapter;

import java.io.Serializable;
import java.util.Comparator;

import com.tencent.gallerymanager.model.ImageSection;

public class ModifiedTimeDescComparator implements Comparator<ImageSection>, Serializable {
    @Override
    public int compare(ImageSection o1, ImageSection o2) {
        long diff = o2.lastUpdate - o1.lastUpdate;
        return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
    }

}
