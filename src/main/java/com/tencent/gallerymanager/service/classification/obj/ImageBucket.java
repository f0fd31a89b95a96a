package com.tencent.gallerymanager.service.classification.obj;

import com.tencent.gallerymanager.model.AbsImageInfo;

import java.util.ArrayList;

public class ImageBucket {

    public int id;
    public ArrayList<AbsImageInfo> images;

    /**
     * Puts a single image into a new list of its own. A null image leaves images null.
     */
    public ImageBucket(int id, AbsImageInfo option) {
        this.id = id;
        if (null != option) {
            this.images = new ArrayList<>();
            this.images.add(option);
        }
    }

    /**
     * Stores the given list as is, without copying, so later changes to it show here.
     */
    public ImageBucket(int id, ArrayList<AbsImageInfo> option) {
        this.id = id;
        this.images = option;
    }
}
