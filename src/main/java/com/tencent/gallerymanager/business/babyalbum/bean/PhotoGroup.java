package com.tencent.gallerymanager.business.babyalbum.bean;

import com.tencent.gallerymanager.model.AbsImageInfo;

import java.util.ArrayList;

import common.feed.list.FeedListItem;

/**
 * A named group of images shown as one list item. The images list is kept by reference, and type
 * is 1 unless given.
 */
public class PhotoGroup implements FeedListItem {
    public String name;
    public ArrayList<AbsImageInfo> images;
    public int type = 1;

    public PhotoGroup(String name, ArrayList<AbsImageInfo> images) {
        this.name = name;
        this.images = images;
    }

    public PhotoGroup(String name, ArrayList<AbsImageInfo> images, int type) {
        this.name = name;
        this.images = images;
        this.type = type;
    }
}
