package com.tencent.gallerymanager.ui.main.cloudalbum.share.main;

import common.feed.list.FeedListItem;

/**
 * The "no shared album yet" header of the share main list. Checked when there are no recommended
 * albums either, so the header fills the list.
 */
public final class ShareSwitchItem implements FeedListItem {
    private final boolean checked;

    public ShareSwitchItem(boolean checked) {
        this.checked = checked;
    }

    public boolean getChecked() {
        return checked;
    }
}
