/*
 * Holds one shared cloud album row for the feed list: owner uin, album id, type, cover image key,
 * name, photo count, upload text, new-item count, status code and status tip. All ten values are
 * set in the constructor, and five of them can be changed later through setters.
 * ShareListAlbumAdapter calls setNewCount(0) when a row is clicked. Equality, hashing and the
 * string form cover all ten fields, so two items built from the same values compare equal. Copies
 * come either from copy with explicit values or from copyWithDefaults, which takes each field from
 * a source item or from an argument according to a bitmask.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.main;

import common.feed.list.FeedListItem;
import com.tencent.gallerymanager.glide.ImageLoadKey;

import kotlin.jvm.internal.Intrinsics;

public final class ShareMainItem implements FeedListItem {

    private long uin;
    private String albumId;
    private int type;
    private ImageLoadKey cover;
    private String name;
    private int count;
    private String uploadText;
    private int newCount;
    private int status;
    private String statusTips;

    /**
     * The five reference arguments go through Intrinsics.checkNotNullParameter, which throws and
     * names the argument if it is null. The primitives uin, type, count, newCount and status
     * accept any value, including negatives.
     */
    public ShareMainItem(long uin, String id, int type, ImageLoadKey cover, String name,
                         int count, String uploadText, int newCount, int status, String statusTips) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(cover, "cover");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(uploadText, "uploadText");
        Intrinsics.checkNotNullParameter(statusTips, "statusTips");
        this.uin = uin;
        // The argument is called id, and toString prints it as id, but it is stored as albumId and
        // read through getAlbumId.
        this.albumId = id;
        this.type = type;
        this.cover = cover;
        this.name = name;
        this.count = count;
        this.uploadText = uploadText;
        this.newCount = newCount;
        this.status = status;
        this.statusTips = statusTips;
    }

    public final int getCount() {
        return count;
    }

    public final ImageLoadKey getCover() {
        return cover;
    }

    public final String getAlbumId() {
        return albumId;
    }

    public final String getName() {
        return name;
    }

    public final int getNewCount() {
        return newCount;
    }

    public final int getStatus() {
        return status;
    }

    public final String getStatusTips() {
        return statusTips;
    }

    public final int getType() {
        return type;
    }

    public final long getUin() {
        return uin;
    }

    public final String getUploadText() {
        return uploadText;
    }

    /**
     * Only name, newCount, status, statusTips and uploadText have setters; uin, albumId, type,
     * cover and count keep their constructed values. The three String setters reject null just as
     * the constructor does.
     */
    public final void setName(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        name = s;
    }

    public final void setNewCount(int i) {
        newCount = i;
    }

    public final void setStatus(int i) {
        status = i;
    }

    public final void setStatusTips(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        statusTips = s;
    }

    public final void setUploadText(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        uploadText = s;
    }

    // Each set bit of n5 takes that field's value from item instead of the argument
    public static ShareMainItem copyWithDefaults(
            ShareMainItem item, long l, String string, int n, ImageLoadKey imageLoadKey, String string2, int n2, String string3,
            int n3, int n4, String string4, int n5, Object object) {
        // Bits 1, 2, 4, 8, 16, 32, 64, 128, 256 and 512 map in that order to uin, albumId, type,
        // cover, name, count, uploadText, newCount, status and statusTips. For example, n5 = 1007
        // (all ten bits except 16) keeps every field of item except name, which comes from
        // string2.
        boolean bl = (n5 & 1) != 0;
        long l2 = bl ? item.uin : l;
        String string5 = (n5 & 2) != 0 ? item.albumId : string;
        int n6 = (n5 & 4) != 0 ? item.type : n;
        ImageLoadKey imageLoadKey2 = (n5 & 8) != 0 ? item.cover : imageLoadKey;
        String string6 = (n5 & 16) != 0 ? item.name : string2;
        // From here the parameters n, n2, n3, string3 and string2 are reused to hold the chosen
        // count, newCount, status, uploadText and statusTips, so they no longer hold the values
        // passed in.
        n = (n5 & 32) != 0 ? item.count : n2;
        string3 = (n5 & 64) != 0 ? item.uploadText : string3;
        n2 = (n5 & 128) != 0 ? item.newCount : n3;
        n3 = (n5 & 256) != 0 ? item.status : n4;
        string2 = (n5 & 512) != 0 ? item.statusTips : string4;
        // Because this goes through copy, the null checks run on the chosen values. A null
        // argument is accepted when its bit is set, since item's value replaces it. It throws when
        // the bit is clear.
        return item.copy(l2, string5, n6, imageLoadKey2, string6, n, string3, n2, n3, string2);
    }

    /**
     * A copy with every field the same, as a Kotlin data class copy() with no arguments gives.
     */
    public final ShareMainItem copy() {
        return new ShareMainItem(uin, albumId, type, cover, name, count, uploadText, newCount, status, statusTips);
    }

    /**
     * Builds the new item only from the given values; nothing is taken from this instance.
     */
    public final ShareMainItem copy(
            long uin, String id, int type, ImageLoadKey cover, String name, int count, String uploadText,
            int newCount, int status, String statusTips) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(cover, "cover");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(uploadText, "uploadText");
        Intrinsics.checkNotNullParameter(statusTips, "statusTips");
        return new ShareMainItem(uin, id, type, cover, name, count, uploadText, newCount, status, statusTips);
    }

    @Override
    public boolean equals(Object object) {
        // The same reference returns true at once. Anything that is not a ShareMainItem, including
        // null, returns false. Otherwise all ten fields must match: primitives by == and
        // references through Intrinsics.areEqual, which treats two nulls as equal and otherwise
        // calls equals.
        if (this == object) {
            return true;
        }
        if (object instanceof ShareMainItem) {
            ShareMainItem shareMainItem = (ShareMainItem) object;
            if (uin == shareMainItem.uin && Intrinsics.areEqual(albumId, shareMainItem.albumId) && type == shareMainItem.type && Intrinsics.areEqual(cover, shareMainItem.cover) && Intrinsics.areEqual(name, shareMainItem.name) && count == shareMainItem.count && Intrinsics.areEqual(uploadText, shareMainItem.uploadText) && newCount == shareMainItem.newCount && status == shareMainItem.status && Intrinsics.areEqual(statusTips, shareMainItem.statusTips)) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds uin's 64 bits into an int by XOR of its high and low halves. It then combines the
        // ten fields in declaration order with multiplier 31, using 0 for a null reference. The
        // setters change name, uploadText, newCount, status and statusTips, so calling them
        // changes the item's hash.
        long l = uin;
        int n = (((int) (l ^ l >>> 32) * 31 + (albumId != null ? albumId.hashCode() : 0)) * 31 + type) * 31;
        ImageLoadKey imageLoadKey = cover;
        n = (n + (imageLoadKey != null ? imageLoadKey.hashCode() : 0)) * 31;
        String string = name;
        n = ((n + (string != null ? string.hashCode() : 0)) * 31 + count) * 31;
        String string2 = uploadText;
        n = (((n + (string2 != null ? string2.hashCode() : 0)) * 31 + newCount) * 31 + status) * 31;
        string2 = statusTips;
        return n + (string2 != null ? string2.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ShareMainItem(uin=" + uin + ", id=" + albumId + ", type=" + type + ", cover=" + cover + ", name=" + name + ", count=" + count + ", uploadText=" + uploadText + ", newCount=" + newCount + ", status=" + status + ", statusTips=" + statusTips + ")";
    }
}
