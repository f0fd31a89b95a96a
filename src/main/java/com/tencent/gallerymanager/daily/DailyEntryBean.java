/*
 * Immutable holder for a daily entry's type, title and subtitle, with value-based equality and
 * hashing and a readable toString.
 */
package com.tencent.gallerymanager.daily;

import kotlin.jvm.internal.Intrinsics;

public final class DailyEntryBean {
    private final int type;
    private final String title;
    private final String subtitle;

    public final int getType() {
        return this.type;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public DailyEntryBean(int type, String title, String subtitle) {
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public boolean equals(Object o) {
        // Equal when it is the same object, or another DailyEntryBean with the same type and
        // null-safe equal title and subtitle.
        if (this != o) {
            if (o instanceof DailyEntryBean) {
                DailyEntryBean other = (DailyEntryBean) o;
                if (this.type == other.type && Intrinsics.areEqual(this.title, other.title) && Intrinsics.areEqual(this.subtitle, other.subtitle)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Combines the fields as (type*31 + hash(title))*31 + hash(subtitle), with null counting
        // as 0; type 1 with both strings null gives 961.
        int result = this.type * 31;
        String title = this.title;
        result = (result + (title != null ? title.hashCode() : 0)) * 31;
        String subtitle = this.subtitle;
        return result + (subtitle != null ? subtitle.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "DailyEntryBean(type=" + this.type + ", title=" + this.title + ", subtitle=" + this.subtitle + ")";
    }
}
