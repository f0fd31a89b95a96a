package com.tencent.gallerymanager.ui.main.cloudalbum.share.main;

import common.feed.list.FeedListItem;

/**
 * The "add a shared album" row that ends the album section of the share main list.
 */
public final class ShareEmptyItem implements FeedListItem {
}
