/*
 * Carries an event id and a list position for one image item; the constructor leaves imageInfo
 * null, so it must be assigned separately.
 */
package com.tencent.gallerymanager.event2;

import com.tencent.gallerymanager.model.AbsImageInfo;

public class ImageItemEvent {
    public int eventId;
    public int position;
    public AbsImageInfo imageInfo;

    public ImageItemEvent(int eventId, int position, long imageId) {
        this.eventId = eventId;
        this.position = position;
    }
}
