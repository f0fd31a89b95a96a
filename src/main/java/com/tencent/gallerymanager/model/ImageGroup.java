/*
 * Groups images of one type together with their combined byte size. The two-argument constructor
 * leaves images null. FileEntry.getSizeText reads totalSize to build its label.
 */
package com.tencent.gallerymanager.model;

import java.util.ArrayList;

public class ImageGroup {

    public int type;

    public long totalSize;
    public ArrayList<ImageInfo> images;

    public ImageGroup(int type, long size) {
        this.type = type;
        this.totalSize = size;
    }


    public ImageGroup(int type, long size, ArrayList<ImageInfo> images) {
        this.totalSize = size;
        this.type = type;
        this.images = images;
    }
}
