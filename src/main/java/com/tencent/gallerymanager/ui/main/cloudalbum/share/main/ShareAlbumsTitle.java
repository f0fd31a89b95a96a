package com.tencent.gallerymanager.ui.main.cloudalbum.share.main;

import common.feed.list.FeedListItem;

/**
 * A section title of the share main list, with an optional icon left of the text (-1 for none).
 */
public final class ShareAlbumsTitle implements FeedListItem {
    private final String text;
    private final int drawableLeftRes;

    public ShareAlbumsTitle(String text, int drawableLeftRes) {
        this.text = text;
        this.drawableLeftRes = drawableLeftRes;
    }

    public ShareAlbumsTitle(String text) {
        this(text, -1);
    }

    public String getText() {
        return text;
    }

    public int getDrawableLeftRes() {
        return drawableLeftRes;
    }
}
