/*
 * Holds one upload-status row for a feed list: a status code, progress as current out of
 * totalCount, two drawable resources, two texts and an owner flag. It acts as a value object:
 * equals, hashCode and toString cover all eight fields, so two beans built from the same values
 * compare equal and hash alike. A second constructor takes a bit mask that can substitute
 * defaults.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail;

import androidx.annotation.DrawableRes;

import common.feed.list.FeedListItem;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

final public class UploadStatusBean implements FeedListItem {
    private int current;
    private String des;
    private int moreIcon;
    private String moreDes;
    private boolean owner;
    private int status;
    private int statusIcon;
    private int totalCount;

    public UploadStatusBean(int status, int current, int totalCount, @DrawableRes int statusIcon, String des, @DrawableRes int moreIcon, String moreDes, boolean owner) {
        // Throws naming the parameter when des or moreDes is null, so both texts are non-null in
        // any bean built here.
        Intrinsics.checkNotNullParameter(des, "des");
        Intrinsics.checkNotNullParameter(moreDes, "moreDes");
        this.status = status;
        this.current = current;
        this.totalCount = totalCount;
        this.statusIcon = statusIcon;
        this.des = des;
        this.moreIcon = moreIcon;
        this.moreDes = moreDes;
        this.owner = owner;
    }

    public final int getCurrent() {
        return this.current;
    }

    public final String getDes() {
        return this.des;
    }

    public final String getMoreDes() {
        return this.moreDes;
    }

    public final int getMoreIcon() {
        return this.moreIcon;
    }

    public final boolean isOwner() {
        return this.owner;
    }

    public final int getStatus() {
        return this.status;
    }

    public final int getStatusIcon() {
        return this.statusIcon;
    }

    public final int getTotalCount() {
        return this.totalCount;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UploadStatusBean)) {
            return false;
        }
        UploadStatusBean uploadStatusBean = (UploadStatusBean) obj;
        // Strings are compared with Intrinsics.areEqual, which treats two nulls as equal; the
        // other six fields are compared by value.
        if (this.status == uploadStatusBean.status && this.current == uploadStatusBean.current && this.totalCount == uploadStatusBean.totalCount && this.statusIcon == uploadStatusBean.statusIcon && Intrinsics.areEqual(this.des, uploadStatusBean.des) && this.moreIcon == uploadStatusBean.moreIcon && Intrinsics.areEqual(this.moreDes, uploadStatusBean.moreDes) && this.owner == uploadStatusBean.owner) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the fields in primary-constructor order with multiplier 31; a null string adds 0,
        // owner adds 1 or 0, and int overflow simply wraps. For example, status 1 and current 0
        // give 31 before totalCount is added.
        int result = ((((((this.status * 31) + this.current) * 31) + this.totalCount) * 31) + this.statusIcon) * 31;
        String desValue = this.des;
        int moreDesHash = 0;
        int hashCode = (((result + (desValue != null ? desValue.hashCode() : 0)) * 31) + this.moreIcon) * 31;
        String moreDesValue = this.moreDes;
        if (moreDesValue != null) {
            moreDesHash = moreDesValue.hashCode();
        }
        int withMoreDes = (hashCode + moreDesHash) * 31;
        int ownerHash = this.owner ? 1 : 0;
        return withMoreDes + ownerHash;
    }

    @Override
    public String toString() {
        return "UploadStatusBean(status=" + this.status + ", current=" + this.current + ", totalCount=" + this.totalCount + ", statusIcon=" + this.statusIcon + ", des=" + this.des + ", moreIcon=" + this.moreIcon + ", moreDes=" + this.moreDes + ", owner=" + this.owner + ")";
    }

    // Applies defaults to moreDes and owner when their bits are set in the mask
    public UploadStatusBean(int status, int current, int totalCount, int statusIcon, String des, int moreIcon, String moreDes, boolean owner, int defaultsMask, DefaultConstructorMarker marker) {
        // With defaultsMask 192 (64 | 128), both defaults apply, so moreDes may be passed as null
        // without failing the non-null check; with 0, the given values pass through. Other bits
        // and the marker are ignored.
        this(status, current, totalCount, statusIcon, des, moreIcon, (defaultsMask & 64) != 0 ? "" : moreDes, (defaultsMask & 128) != 0 ? false : owner);
    }
}
