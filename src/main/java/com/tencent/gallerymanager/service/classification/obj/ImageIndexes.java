/*
 * Pairs an image with a list of integer indexes. The constructor stores both references as given,
 * without copying.
 */
package com.tencent.gallerymanager.service.classification.obj;

import com.tencent.gallerymanager.model.AbsImageInfo;

import java.util.ArrayList;

public class ImageIndexes {

    public AbsImageInfo image;
    public ArrayList<Integer>  indexes;

    public ImageIndexes(AbsImageInfo image, ArrayList<Integer> indexes) {
        this.image = image;
        this.indexes = indexes;
    }
}
