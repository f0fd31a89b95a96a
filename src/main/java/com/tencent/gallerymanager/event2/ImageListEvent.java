/*
 * Carries a list of ImageInfo under an event id fixed at construction, with public count and name
 * fields that callers fill as needed.
 */
package com.tencent.gallerymanager.event2;

import com.tencent.gallerymanager.model.ImageInfo;

import java.util.ArrayList;

public class ImageListEvent {
    private int eventId;
    public int count;
    public ArrayList<ImageInfo> imageList;
    public String name;

    public ImageListEvent(int id, ArrayList<ImageInfo> list) {
        this.eventId = id;
        this.imageList = list;
    }

    /**
     * Leaves imageList null, so receivers must check it before iterating.
     */
    public ImageListEvent(int id) {
        this.eventId = id;
    }

    public int getEventId() {
        return eventId;
    }
}
