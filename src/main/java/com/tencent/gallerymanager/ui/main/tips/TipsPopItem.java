/*
 * Describes one timeline banner: its text, colour, background and icon resources, priority and
 * timing. Equality compares popType only, so queues treat two items of the same type as
 * duplicates.
 */
package com.tencent.gallerymanager.ui.main.tips;

import androidx.annotation.Nullable;

public class TipsPopItem {

    public String text;

    public int colorRes;

    public int backgroundRes;

    public int popType;

    public long createTime;

    public long showTime;

    public int priority;

    public int iconRes;


    private int flags;

    /**
     * True only when every bit of f is set, so an f of 0 always matches.
     */
    public boolean hasFlag(int f) {
        return (flags & f) == f;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }


    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj != null && obj instanceof TipsPopItem) {
            return ((TipsPopItem) obj).popType == this.popType;
        }
        return super.equals(obj);
    }
}
