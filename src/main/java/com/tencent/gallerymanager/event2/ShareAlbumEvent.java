/*
 * Event for shared-album results, built by the static helpers through the implicit default
 * constructor and posted on the default EventBus. Neither helper sets imageType, so it stays 0
 * unless a caller assigns it.
 */
package com.tencent.gallerymanager.event2;

import org.greenrobot.eventbus.EventBus;

public class ShareAlbumEvent {
    public int eventId;
    public int retCode;
    public int imageType;
    public Object data;

    /**
     * data stays null for events posted through this helper.
     */
    public static void postShareAlbum(int id, int retCode) {
        ShareAlbumEvent s = new ShareAlbumEvent();
        s.retCode = retCode;
        s.eventId = id;
        EventBus.getDefault().post(s);
    }


    public static void postShareAlbumWithData(int id, int retCode, Object data) {
        ShareAlbumEvent s = new ShareAlbumEvent();
        s.retCode = retCode;
        s.eventId = id;
        s.data = data;
        EventBus.getDefault().post(s);
    }


    /**
     * Uses m-prefixed labels; data is rendered through its own toString, or as null when unset.
     */
    @Override
    public String toString() {
        return "ShareAlbumEvent{" + "mEventID=" + eventId + ", mRetCode=" + retCode + ", mImageType=" + imageType + ", mData=" + data + '}';
    }
}
