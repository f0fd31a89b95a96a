/*
 * Feed-list item carrying a single boolean flag. Equality, hashing and copying are built on that
 * flag alone, and a bitmask constructor and a static copy helper fill in defaults.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail;

import common.feed.list.FeedListItem;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * 空布局
 */
public final class EmptyBean implements FeedListItem {

    /**
     * The only state in the bean. equals, hashCode, toString and copy all read it, and setEmpty
     * can change it after construction.
     */
    private boolean empty;

    public EmptyBean(boolean empty) {
        this.empty = empty;
    }

    public final boolean getEmpty() {
        return this.empty;
    }

    public final void setEmpty(boolean empty) {
        this.empty = empty;
    }

    // Default-argument constructor: bit 0 of the mask selects the default value
    public EmptyBean(boolean empty, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? true : empty);
    }

    public EmptyBean() {
        // Passes mask 1, so the false argument is ignored and the new bean has empty set to true.
        this(false, 1, (DefaultConstructorMarker) null);
    }

    // Default-argument copy: bit 0 of the mask keeps the current value
    public static EmptyBean copyWithDefaults(EmptyBean bean, boolean empty, int mask, Object marker) {
        // Example: with mask 1 the empty argument is ignored and the copy keeps bean's own flag;
        // with mask 0 the copy takes the argument.
        return bean.copy((mask & 1) != 0 ? bean.empty : empty);
    }

    public final EmptyBean copy(boolean empty) {
        return new EmptyBean(empty);
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof EmptyBean) {
                EmptyBean bean = (EmptyBean) other;
                if (this.empty == bean.empty) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        // True hashes to 1 and false to 0, so beans that are equal under equals always share a
        // hash code.
        int result = this.empty ? 1 : 0;
        if (result != 0) {
            result = 1;
        }

        return result;
    }

    @Override
    public String toString() {
        return "EmptyBean(empty=" + this.empty + ")";
    }
}
