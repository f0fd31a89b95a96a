/*
 * Source values that CreateFeedActivity takes at launch and hands to its view model.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.feed;

public enum FeedSource {
    ALBUM_DETAIL, RECOMMEND, CLOUD_BIG_PHOTO, CLOUD_SMALL_PHOTO, LOCAL_BIG_PHOTO, LOCAL_SMALL_PHOTO, LOCAL_BIG_PHOTO_TOP;
}
