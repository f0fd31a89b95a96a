package com.tencent.gallerymanager.ui.main.cloudalbum.share.main;

import common.feed.list.FeedListItem;

/**
 * The network-error footer of the share main list.
 */
public final class ShareFooterItem implements FeedListItem {
}
