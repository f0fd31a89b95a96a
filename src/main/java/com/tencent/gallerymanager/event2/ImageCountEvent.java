/*
 * Reports an image count for a given event id and image type. The static helpers fill these fields
 * and post the result on the default EventBus. Neither helper sets images, so it stays null unless
 * a caller assigns it.
 */
package com.tencent.gallerymanager.event2;

import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class ImageCountEvent {
    public int eventId;
    public int count;
    public int imageType;
    public ArrayList<CloudImageInfo> images = null;

    public ImageCountEvent(int eventId) {
        this.eventId = eventId;
    }

    /**
     * count stays 0 in events posted through this helper.
     */
    public static void postEvent(int id, int type) {
        ImageCountEvent s = new ImageCountEvent(id);
        s.imageType = type;
        EventBus.getDefault().post(s);
    }

    public static void postEventWithCount(int id, int count, int type) {
        ImageCountEvent s = new ImageCountEvent(id);
        s.imageType = type;
        s.count = count;
        EventBus.getDefault().post(s);
    }

    /**
     * Success is judged from imageType, not count; for example, postEvent(id, 0) yields isOk()
     * true.
     */
    public boolean isOk() {
        return this.imageType == 0;
    }
}
