/*
 * Member of a shared album: uin, member type, avatar URL and nickname. It converts to and from the
 * server SharedMemberInfo and can pass through a Parcel via CREATOR. It is also Serializable, and
 * equals and hashCode compare all four fields.
 */
package com.tencent.gallerymanager.feedsalbum.bean;

import BELVELIA.SharedMemberInfo;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

/**
 * Album share member
 */
public final class ShareMemberInfo implements Parcelable, Serializable{

    public static final ShareMemberInfoCreator CREATOR = new ShareMemberInfoCreator(null);
    private long UIN;
    private int memberType;
    private String headUrl;
    private String nickName;

    /**
     * Reads in the order writeToParcel writes: uin, member type, head URL, nickname. A null string
     * read back becomes empty.
     */
    public ShareMemberInfo(Parcel in) {
        this();
        UIN = in.readLong();
        memberType = in.readInt();
        String string = in.readString();
        headUrl = (string != null) ? string : "";
        String string2 = in.readString();
        nickName = (string2 != null) ? string2 : "";
    }

    public final long getUIN() {
        return UIN;
    }

    public final int getMemberType() {
        return memberType;
    }

    public final String getHeadUrl() {
        return headUrl;
    }

    public final String getNickName() {
        return nickName;
    }

    public final void setUIN(long UIN) {
        this.UIN = UIN;
    }

    public final void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public final void setHeadUrl(final String headUrl) {
        this.headUrl = headUrl;
    }

    public final void setNickName(final String nickName) {
        this.nickName = nickName;
    }

    public ShareMemberInfo() {
        headUrl = "";
        nickName = "";
    }

    public final SharedMemberInfo toJce() {
        return new SharedMemberInfo(UIN, memberType, headUrl, nickName);
    }

    /**
     * Copies the server fields as they are, so headUrl and nickName take whatever the struct holds
     * and replace the empty defaults set by this().
     */
    public ShareMemberInfo(final SharedMemberInfo info) {
        this();
        UIN = info.UIN;
        memberType = info.memberType;
        headUrl = info.headUrl;
        nickName = info.nickName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(UIN);
        dest.writeInt(memberType);
        dest.writeString(headUrl);
        dest.writeString(nickName);
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ShareMemberInfo)) {
            return false;
        }
        if (UIN != ((ShareMemberInfo)other).UIN) {
            return false;
        }
        if (memberType != ((ShareMemberInfo)other).memberType) {
            return false;
        }
        // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals, so null
        // strings compare without throwing.
        if (!Intrinsics.areEqual(headUrl, ((ShareMemberInfo)other).headUrl)) {
            return false;
        }
        return Intrinsics.areEqual(nickName, ((ShareMemberInfo)other).nickName);
    }

    /**
     * Uses the same fields as equals, so equal members hash alike, and a null string counts as 0.
     * Example: uin 1, type 2 and both strings empty give 1, then 31 + 2 = 33, then 1023, then
     * 31713.
     */
    @Override
    public int hashCode() {
        // Folds the 64-bit uin into an int the same way Long.hashCode does.
        int result = (int) (UIN ^ (UIN >>> 32));
        result = 31 * result + memberType;
        result = 31 * result + (headUrl != null ? headUrl.hashCode() : 0);
        result = 31 * result + (nickName != null ? nickName.hashCode() : 0);
        return result;
    }

    public static final class ShareMemberInfoCreator implements Parcelable.Creator<ShareMemberInfo> {
        private ShareMemberInfoCreator() {}

        /**
         * The marker argument is ignored; it only lets CREATOR be built with null.
         */
        public ShareMemberInfoCreator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public ShareMemberInfo createFromParcel(Parcel parcel) {
            return new ShareMemberInfo(parcel);
        }

        @Override
        public ShareMemberInfo[] newArray(int size) {
            return new ShareMemberInfo[size];
        }
    }
}
