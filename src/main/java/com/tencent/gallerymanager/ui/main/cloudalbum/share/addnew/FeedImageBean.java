/*
 * Holds one picked image or video in the feed grid: the image info, a type label, a video flag and
 * an id. Equality is by value over all four fields, so two beans with equal fields count as the
 * same item.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew;

import com.tencent.gallerymanager.model.AbsImageInfo;

import common.feed.list.FeedListItem;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FeedImageBean implements FeedListItem {

    private final AbsImageInfo imageInfo;
    private final String typeStr;

    public final String getUniqueId() {
        return this.uniqueId;
    }

    public final boolean isVideo() {
        return this.video;
    }

    private final boolean video;
    private final String uniqueId;

    public final AbsImageInfo getImageInfo() {
        return this.imageInfo;
    }

    public final String getTypeStr() {
        return typeStr;
    }

    public FeedImageBean(AbsImageInfo imageInfo, String typeStr, boolean video, String uniqueId) {
        Intrinsics.checkNotNullParameter(imageInfo, "imageInfo");
        Intrinsics.checkNotNullParameter(typeStr, "typeStr");
        Intrinsics.checkNotNullParameter(uniqueId, "uniqueId");

        this.imageInfo = imageInfo;
        this.typeStr = typeStr;
        this.video = video;
        this.uniqueId = uniqueId;
    }

    /**
     * Constructor with default arguments: mask bit 2 blanks typeStr, bit 4 sets video to false,
     * and bit 8 blanks uniqueId. For example, mask 10 keeps video and blanks both strings.
     */
    public FeedImageBean(AbsImageInfo imageInfo, String typeStr, boolean video, String uniqueId, int mask, DefaultConstructorMarker marker) {
        this(imageInfo, (mask & 2) != 0 ? "" : typeStr, (mask & 4) != 0 ? false : video, (mask & 8) != 0 ? "" : uniqueId);
    }

    public boolean equals(Object that) {
        if (this == that) return true;
        if (!(that instanceof FeedImageBean)) return false;
        FeedImageBean other = (FeedImageBean) that;
        return Intrinsics.areEqual(this.imageInfo, other.imageInfo) &&
                Intrinsics.areEqual(this.typeStr, other.typeStr) && this.video == other.video &&
                Intrinsics.areEqual(this.uniqueId, other.uniqueId);
    }

    public int hashCode() {
        Object info = this.imageInfo;
        // Folds the fields with the multiplier 31 in the order imageInfo, typeStr, video (1 or 0),
        // uniqueId, matching the fields that equals compares.
        int result = (info != null ? info.hashCode() : 0) * 31;
        String text = this.typeStr;
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        int videoHash = this.video ? 1 : 0;

        result = (result + videoHash) * 31;
        text = this.uniqueId;
        return result + (text != null ? text.hashCode() : 0);
    }

    public String toString() {
        return "FeedImageBean(imageInfo=" + this.imageInfo + ", typeStr=" + this.typeStr + ", video=" + this.video + ", uniqueId=" + this.uniqueId + ")";
    }
}
