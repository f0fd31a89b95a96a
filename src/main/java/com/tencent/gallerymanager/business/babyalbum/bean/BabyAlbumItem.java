/*
 * Empty feed list entry with no data of its own, used only as a type.
 */
package com.tencent.gallerymanager.business.babyalbum.bean;

import common.feed.list.FeedListItem;

public class BabyAlbumItem implements FeedListItem {

    public BabyAlbumItem() {

    }
}
