/*
 * Result event for image operations: an id, an int return code, an untyped payload, and flag and
 * count fields that start at 0. Static helpers construct it and post it on the default EventBus.
 * The is-methods test retCode against fixed values.
 */
package com.tencent.gallerymanager.event2;

import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class ImageEvent {
    public int eventId;
    public int retCode;
    public Object data;
    public int flag = 0;
    public int count = 0;

    public static void postEvent(int id, int retCode) {
        ImageEvent s = new ImageEvent(id, retCode, null);
        EventBus.getDefault().post(s);
    }

    public static void postEventWithData(int id, int retCode, Object data) {
        ImageEvent s = new ImageEvent(id, retCode, data);
        EventBus.getDefault().post(s);
    }

    public ImageEvent(int id, int retCode, Object data) {
        this.eventId = id;
        this.retCode = retCode;
        this.data = data;
    }

    /**
     * Leaves data null, the same as postEvent passing null explicitly.
     */
    public ImageEvent(int id, int retCode) {
        this.eventId = id;
        this.retCode = retCode;
    }

    /**
     * Each predicate compares retCode with a different constant, so at most one of the three is
     * true for any event.
     */
    public boolean isSuccess() {
        return retCode == 0;
    }

    public boolean isTokenExpired() {
        return retCode == 1002;
    }

    public boolean isQuotaExceeded() {
        return retCode == 1010;
    }

    /**
     * The type argument is stored in retCode, so the predicates test that type value; for example,
     * type 0 makes isSuccess true.
     */
    public static void postCloudImages(int id, int type, ArrayList<CloudImageInfo> cloudImages) {
        ImageEvent s = new ImageEvent(id, type, cloudImages);
        EventBus.getDefault().post(s);
    }

}
