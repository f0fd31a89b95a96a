/*
 * Value type for the text row: a non-null initial text and a string resource id for the hint,
 * where 0 makes FeedTextAdapter skip setHint. Equality and hash use both fields.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew;

import common.feed.list.FeedListItem;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FeedTextBean implements FeedListItem {
    private int hintStringId;
    private String text;

    public FeedTextBean(String text, int hintStringId) {
        Intrinsics.checkNotNullParameter(text, "text");
        this.text = text;
        this.hintStringId = hintStringId;
    }

    public final int getHintStringId() {
        return hintStringId;
    }

    public final String getText() {
        return text;
    }

    /**
     * Kotlin default-argument bridge: when bit 2 of mask is set, the passed hintStringId is
     * ignored and 0 is used, so mask 2 with hint 42 yields hint 0; the marker is not read.
     */
    public FeedTextBean(String text, int hintStringId, int mask, DefaultConstructorMarker marker) {
        this(text, (mask & 2) != 0 ? 0 : hintStringId);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof FeedTextBean) {
            FeedTextBean feedTextBean = (FeedTextBean) other;
            if (Intrinsics.areEqual(this.text, feedTextBean.text) && this.hintStringId == feedTextBean.hintStringId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        String str = this.text;
        // Uses the usual 31-multiplier combination of both fields; the constructors reject a null
        // text, so the zero branch is not taken for beans built through them.
        return ((str == null ? 0 : str.hashCode()) * 31) + Integer.hashCode(this.hintStringId);
    }

    @Override
    public String toString() {
        return "FeedTextBean(text=" + this.text + ", hintStringId=" + this.hintStringId + ')';
    }
}
