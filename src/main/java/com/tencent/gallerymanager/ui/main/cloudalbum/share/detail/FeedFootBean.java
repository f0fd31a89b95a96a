/*
 * Immutable feed-list footer item holding a type, a feed id, a delete-visibility flag and a date
 * string. The four values are set once in the constructor and drive value equality, hashing and
 * the debug string, and a bitmask constructor can substitute an empty date.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail;

import common.feed.list.FeedListItem;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FeedFootBean implements FeedListItem {

    private final int type;
    private final int feedId;
    private final boolean showDelete;
    private final String date;

    public final String getDate() {
        return this.date;
    }

    public final int getFeedId() {
        return this.feedId;
    }

    public final boolean isShowDelete() {
        return this.showDelete;
    }

    public final int getType() {
        return this.type;
    }

    // Default-argument constructor: bit 3 of the mask selects an empty date
    public FeedFootBean(int type, int feedId, boolean showDelete, String date, int mask, DefaultConstructorMarker marker) {
        // Example: mask 8 passes "" as the date even when date is null, so the main constructor's
        // null check passes.
        this(type, feedId, showDelete, (mask & 8) != 0 ? "" : date);
    }

    public FeedFootBean(int type, int feedId, boolean showDelete, String date) {
        // A null date fails here, before any field is set.
        Intrinsics.checkNotNullParameter(date, "date");
        this.type = type;
        this.feedId = feedId;
        this.showDelete = showDelete;
        this.date = date;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof FeedFootBean) {
                FeedFootBean bean = (FeedFootBean) other;
                // All four fields must match, and the date is compared by string value.
                if (this.type == bean.type && this.feedId == bean.feedId && this.showDelete == bean.showDelete && Intrinsics.areEqual(this.date, bean.date)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        // Standard 31-multiplier fold in field order. For type 1, feedId 2, showDelete true and
        // date "", it gives (1*31+2)*31 = 1023, then (1023+1)*31 = 31744, plus 0 for the empty
        // string.
        int result = (this.type * 31 + this.feedId) * 31;
        int showDeleteHash = this.showDelete ? 1 : 0;
        result = (result + showDeleteHash) * 31;
        String date = this.date;
        int dateHash = 0;
        if (date != null) {
            dateHash = date.hashCode();
        }

        return result + dateHash;
    }

    @Override
    public String toString() {
        return "FeedFootBean(type=" + this.type + ", feedId=" + this.feedId + ", showDelete=" + this.showDelete + ", date=" + this.date + ")";
    }
}
