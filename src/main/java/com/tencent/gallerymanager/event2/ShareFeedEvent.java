/*
 * Feed event for a shared album, holding an id, return code, count and ShareAlbumKey behind
 * getters and setters. Instances are created and posted on the default EventBus through the static
 * Poster instance. Poster's private constructor means no other Poster can be made outside this
 * class.
 */
package com.tencent.gallerymanager.event2;

import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbumKey;

import org.greenrobot.eventbus.EventBus;

public final class ShareFeedEvent {
    private int eventId;
    private int retCode;
    private int count;
    private ShareAlbumKey feedData;

    public final int getEventId() {
        return eventId;
    }

    public final void setEventId(int id) {
        this.eventId = id;
    }

    public final int getRetCode() {
        return retCode;
    }

    public final void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final ShareAlbumKey getFeedData() {
        return feedData;
    }

    public final void setFeedData(ShareAlbumKey album) {
        this.feedData = album;
    }

    /**
     * count is left out of this string.
     */
    @Override
    public String toString() {
        return "ShareFeedEvent{" + "mEventID=" + eventId + ", mRetCode=" + retCode + ", mData=" + feedData + '}';
    }

    /**
     * Shared instance; Poster has no fields, so concurrent calls share only the EventBus.
     */
    public static final Poster poster = new Poster();

    public static final class Poster {

        /**
         * count stays 0 for events posted here.
         */
        public final void postFeed(int id, int retCode, ShareAlbumKey feedData) {
            ShareFeedEvent s = new ShareFeedEvent();
            s.setRetCode(retCode);
            s.setEventId(id);
            s.setFeedData(feedData);
            EventBus.getDefault().post(s);
        }

        /**
         * A null count becomes 0, so unboxing never throws; for example, postFeedWithCount(1, 0,
         * key, null) posts count 0.
         */
        public final void postFeedWithCount(int id, int retCode, ShareAlbumKey feedData, Integer count) {
            ShareFeedEvent s = new ShareFeedEvent();
            s.setRetCode(retCode);
            s.setEventId(id);
            s.setFeedData(feedData);
            s.setCount(count != null ? count.intValue() : 0);
            EventBus.getDefault().post(s);
        }

        private Poster() {
        }
    }

}
