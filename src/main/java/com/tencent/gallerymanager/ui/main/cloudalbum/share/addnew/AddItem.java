/*
 * A list item with no data; it marks the add-photo cell that AddPhotoAdapter binds.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew;

import common.feed.list.FeedListItem;

public final class AddItem implements FeedListItem {

}
