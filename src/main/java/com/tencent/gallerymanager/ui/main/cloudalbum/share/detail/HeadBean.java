/*
 * Feed-list header item for a shared album: the owner uin, album id, name and cover, the member
 * list, the ownership, first, vip and invited-text flags, and image and view counts. The
 * constructor fills every field, and only albumName, first and vip can be changed afterwards,
 * through setters. Equality, hashing and toString cover all eleven fields, and a bitmask
 * constructor supplies defaults for the last five.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail;

import common.feed.list.FeedListItem;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * 头布局
 */

public final class HeadBean implements FeedListItem {
    /**
     * uin, albumId, albumCover, userList and owner are not final, yet nothing in this class
     * reassigns them after construction.
     */
    private long uin;
    private int albumId;
    private String albumName;
    private String albumCover;
    /**
     * Stored as passed and compared with the list's own equals, so element order matters for
     * equality.
     */
    private List<String> userList;
    private boolean owner;
    private boolean first;
    private boolean vip;
    private final boolean showInvitedText;
    private final int imgCount;
    private final int seeCount;

    public final int getAlbumId() {
        return this.albumId;
    }

    public final String getAlbumName() {
        return this.albumName;
    }

    public final boolean isFirst() {
        return this.first;
    }

    public final int getImgCount() {
        return this.imgCount;
    }

    public final boolean isOwner() {
        return this.owner;
    }

    public final int getSeeCount() {
        return this.seeCount;
    }

    public final boolean isShowInvitedText() {
        return this.showInvitedText;
    }

    public final long getUin() {
        return this.uin;
    }

    public final List<String> getUserList() {
        return this.userList;
    }

    public final boolean isVip() {
        return this.vip;
    }

    public final void setAlbumName(String albumName) {
        // Rejects a null name; "<set-?>" is the parameter name reported in the failure.
        Intrinsics.checkNotNullParameter(albumName, "<set-?>");
        this.albumName = albumName;
    }

    /**
     * first and vip are in equals and hashCode, so these setters change the bean's equality and
     * hash code.
     */
    public final void setFirst(boolean first) {
        this.first = first;
    }

    public final void setVip(boolean vip) {
        this.vip = vip;
    }

    // Default-argument constructor: mask bits 6 to 10 select the defaults of the trailing parameters
    public HeadBean(long uin, int albumId, String albumName, String albumCover, List<String> userList, boolean owner, boolean first, boolean vip, boolean showInvitedText, int imgCount, int seeCount, int mask, DefaultConstructorMarker marker) {
        // Example: mask 1536 (512 + 1024) sets imgCount and seeCount to 0 and keeps the other
        // arguments. Bits 64, 128 and 256 force first, vip and showInvitedText to false.
        this(uin, albumId, albumName, albumCover, userList, owner,
                (mask & 64) != 0 ? false : first,
                (mask & 128) != 0 ? false : vip,
                (mask & 256) != 0 ? false : showInvitedText,
                (mask & 512) != 0 ? 0 : imgCount,
                (mask & 1024) != 0 ? 0 : seeCount);
    }

    public HeadBean(long uin, int albumId, String albumName, String albumCover, List<String> userList, boolean owner, boolean first, boolean vip, boolean showInvitedText, int imgCount, int seeCount) {
        // Only the two strings and the list are checked; the remaining parameters are primitives.
        Intrinsics.checkNotNullParameter(albumName, "albumName");
        Intrinsics.checkNotNullParameter(albumCover, "albumCover");
        Intrinsics.checkNotNullParameter(userList, "userList");
        this.uin = uin;
        this.albumId = albumId;
        this.albumName = albumName;
        this.albumCover = albumCover;
        this.userList = userList;
        this.owner = owner;
        this.first = first;
        this.vip = vip;
        this.showInvitedText = showInvitedText;
        this.imgCount = imgCount;
        this.seeCount = seeCount;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof HeadBean) {
                HeadBean bean = (HeadBean) other;
                if (this.uin == bean.uin && this.albumId == bean.albumId && Intrinsics.areEqual(this.albumName, bean.albumName) && Intrinsics.areEqual(this.albumCover, bean.albumCover) && Intrinsics.areEqual(this.userList, bean.userList) && this.owner == bean.owner && this.first == bean.first && this.vip == bean.vip && this.showInvitedText == bean.showInvitedText && this.imgCount == bean.imgCount && this.seeCount == bean.seeCount) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        long uin = this.uin;
        // uin is folded as (int)(uin ^ uin >>> 32), then albumId is added. For uin 10 and albumId
        // 3 that gives (10*31+3)*31 = 9703.
        int result = ((int) (uin ^ uin >>> 32) * 31 + this.albumId) * 31;
        String albumName = this.albumName;
        result = (result + (albumName != null ? albumName.hashCode() : 0)) * 31;
        String albumCover = this.albumCover;
        result = (result + (albumCover != null ? albumCover.hashCode() : 0)) * 31;
        List<String> userList = this.userList;
        result = (result + (userList != null ? userList.hashCode() : 0)) * 31;
        result = (result + (this.owner ? 1 : 0)) * 31;
        result = (result + (this.first ? 1 : 0)) * 31;
        result = (result + (this.vip ? 1 : 0)) * 31;
        int showInvitedTextHash = this.showInvitedText ? 1 : 0;
        // The two counts are added last as plain ints, after the flags have each contributed 1 or
        // 0.
        return ((result + showInvitedTextHash) * 31 + this.imgCount) * 31 + this.seeCount;
    }

    @Override
    public String toString() {
        return "HeadBean(uin=" + this.uin + ", albumId=" + this.albumId + ", albumName=" + this.albumName + ", albumCover=" + this.albumCover + ", userList=" + this.userList + ", owner=" + this.owner + ", first=" + this.first + ", vip=" + this.vip + ", showInvitedText=" + this.showInvitedText + ", imgCount=" + this.imgCount + ", seeCount=" + this.seeCount + ")";
    }
}
