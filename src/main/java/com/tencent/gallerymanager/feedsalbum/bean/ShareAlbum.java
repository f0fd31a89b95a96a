/*
 * Models a shared album on top of CloudAlbum by adding a note, a member list, a feed modify date,
 * a VIP type, a visible space, a visit count, a baby status, an add-to-shared flag and a share
 * feed id. An instance is created in one of four ways: built empty, read back from a Parcel,
 * copied from another ShareAlbum, or filled from a server SharedAlbumInfo. When it is filled from
 * SharedAlbumInfo, each SharedMemberInfo is also converted into a ShareMemberInfo. writeToParcel
 * and the Parcel constructor must handle the extra fields in the same order, after the base
 * class's own data.
 */
package com.tencent.gallerymanager.feedsalbum.bean;

import BELVELIA.AlbumInfo;
import BELVELIA.BabyInfo;
import BELVELIA.DownloadInfo;
import BELVELIA.SharedAlbumInfo;
import BELVELIA.SharedInfoCommon;
import BELVELIA.SharedMemberInfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.cloud.CosSignManager;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ShareAlbum extends CloudAlbum {
    /**
     * Android finds this static CREATOR by its name when it rebuilds the class from a Parcel. The
     * null argument only selects the public constructor of ShareAlbumCreator.
     */
    public static final ShareAlbumCreator CREATOR = new ShareAlbumCreator(null);
    private String note;
    private long feedModifyDate;
    private List<ShareMemberInfo> members;
    private int babyStatus;
    private int vipType;
    private long visibleSpace;
    private int visitCount;
    private boolean addToShared;
    /** Feed the album was shared at (0: none); the album head carries it. */
    private int shareFeedId;

    protected ShareAlbum(Parcel in) {
        super(in);
        note = "";
        members = new ArrayList<>();
        addToShared = true;
        // Reads must follow writeToParcel exactly. First comes the base data, consumed by super,
        // then babyStatus, note, members, feedModifyDate, vipType, visibleSpace, visitCount,
        // addToShared and shareFeedId. Reordering either side shifts every later value.
        babyStatus = in.readInt();
        String string = in.readString();
        // writeString can store a null note, which reads back as null and is turned into an empty
        // string here.
        if (string != null) {
            note = string;
        } else {
            note = "";
        }
        final ArrayList<ShareMemberInfo> array = in.createTypedArrayList(ShareMemberInfo.CREATOR);
        // createTypedArrayList returns null when a null list was written. That case becomes an
        // empty list, so members stays non-null.
        if (array != null) {
            members = array;
        } else {
            members = new ArrayList<>();
        }
        feedModifyDate = in.readLong();
        vipType = in.readInt();
        visibleSpace = in.readLong();
        visitCount = in.readInt();
        // The boolean travels as an int, 1 for true and 0 for false, to match writeToParcel. Any
        // non-zero value reads as true.
        addToShared = (in.readInt() != 0);
        shareFeedId = in.readInt();
    }

    public final String getNote() {
        return note;
    }

    public final long getFeedModifyDate() {
        return feedModifyDate;
    }

    public final List<ShareMemberInfo> getMembers() {
        return members;
    }

    public final int getBabyStatus() {
        return babyStatus;
    }

    public final int getVipType() {
        return vipType;
    }

    public final long getVisibleSpace() {
        return visibleSpace;
    }

    public final int getVisitCount() {
        return visitCount;
    }

    public final int getShareFeedId() {
        return shareFeedId;
    }

    public final void setShareFeedId(int shareFeedId) {
        this.shareFeedId = shareFeedId;
    }

    public final boolean getAddToShared() {
        return addToShared;
    }

    public final void setAddToShared(boolean addToShared) {
        this.addToShared = addToShared;
    }

    public final void setNote(final String note) {
        this.note = note;
    }

    public final void setFeedModifyDate(long feedModifyDate) {
        this.feedModifyDate = feedModifyDate;
    }

    public final void setMembers(final List<ShareMemberInfo> members) {
        this.members = members;
    }

    public final void setBabyStatus(int babyStatus) {
        this.babyStatus = babyStatus;
    }

    public final void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public final void setVisibleSpace(long visibleSpace) {
        this.visibleSpace = visibleSpace;
    }

    public final void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public ShareAlbum() {
        note = "";
        members = new ArrayList<>();
        addToShared = true;
    }

    /**
     * Copies the base album through copyFromAlbum, then the cover fields and secret flag one by
     * one, then every share field. The members list is assigned by reference, so both albums hold
     * one list and a change made through either is seen by the other.
     */
    public final void copyFrom(final ShareAlbum shareAlbum) {
        super.copyFromAlbum(shareAlbum);
        setCoverPath(shareAlbum.getCoverPath());
        setCoverId(shareAlbum.getCoverId());
        setSourceType(shareAlbum.getSourceType());
        setSecret(shareAlbum.isSecret());
        setCoverType(shareAlbum.getCoverType());
        note = shareAlbum.note;
        members = shareAlbum.members;
        feedModifyDate = shareAlbum.feedModifyDate;
        vipType = shareAlbum.vipType;
        visibleSpace = shareAlbum.visibleSpace;
        babyStatus = shareAlbum.babyStatus;
        visitCount = shareAlbum.visitCount;
        addToShared = shareAlbum.addToShared;
        shareFeedId = shareAlbum.shareFeedId;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(babyStatus);
        dest.writeString(note);
        dest.writeTypedList(members);
        dest.writeLong(feedModifyDate);
        dest.writeInt(vipType);
        dest.writeLong(visibleSpace);
        dest.writeInt(visitCount);
        dest.writeInt(addToShared ? 1 : 0);
        dest.writeInt(shareFeedId);
    }

    /**
     * Cover, id, name and date fields come from albumInfo when it is present. Note, visit count,
     * members, feed modify date, VIP type and visible space come from the outer fields. Baby
     * status and addToShared come from babyInfo.
     */
    public ShareAlbum(final SharedAlbumInfo sharedAlbumInfo) {
        super();
        note = "";
        members = new ArrayList<>();
        addToShared = true;
        final AlbumInfo albumInfo = sharedAlbumInfo.albumInfo;
        // When albumInfo is null, every base-class field keeps its default and only the share
        // fields below are set.
        if (albumInfo != null) {
            setAlbumId(albumInfo.albumId);
            setAlbumName(albumInfo.name);
            setPhotoCount(sharedAlbumInfo.photoNumber);
            setAlbumType(albumInfo.albumType);
            setUploadState(2);
            setShareCount(albumInfo.allowSameName);
            // These calls run before albumInfo.coverPic is read below. They also change the
            // current config held by the shared CosSignManager instance, so building an album has
            // an effect beyond this object.
            CosSignManager.getInstance().setCurrentConfig(sharedAlbumInfo.config, null);
            CosSignManager.getInstance().supplyAlbumCoverUrl(albumInfo, CosSignManager.getInstance().getCurrentCosDMConfig());
            final DownloadInfo coverPic = albumInfo.coverPic;
            String coverPath;
            // A missing cover, or a null url or sha, gives an empty string rather than null.
            if (coverPic != null && coverPic.url != null) {
                coverPath = coverPic.url;
            } else {
                coverPath = "";
            }
            setCoverPath(coverPath);
            final DownloadInfo coverPic2 = albumInfo.coverPic;
            String coverId;
            if (coverPic2 != null && coverPic2.sha != null) {
                coverId = coverPic2.sha;
            } else {
                coverId = "";
            }
            setCoverId(coverId);
            final DownloadInfo coverPic3 = albumInfo.coverPic;
            setSourceType((coverPic3 != null) ? coverPic3.fileType : 0);
            // coverType is 1 only when a cover exists and needs signing, and 0 otherwise. The
            // secret flag likewise requires a cover that is encrypted.
            setCoverType((albumInfo.coverPic != null) ? (albumInfo.coverPic.needSign ? 1 : 0) : 0);
            setSecret(albumInfo.coverPic != null && albumInfo.coverPic.isEncrypt);
            setCoverImageId(albumInfo.createDate);
            setSyncTime(albumInfo.modifyDate);
            setGroupId(albumInfo.groupId);
            setUpdateTime(albumInfo.albumSpace);
            setOwnerUin(albumInfo.UIN);
        }
        String note;
        if (sharedAlbumInfo.sharedInfoCommon != null && sharedAlbumInfo.sharedInfoCommon.albumNote != null) {
            note = sharedAlbumInfo.sharedInfoCommon.albumNote;
        } else {
            note = "";
        }
        this.note = note;
        this.visitCount = ((sharedAlbumInfo.sharedInfoCommon != null) ? sharedAlbumInfo.sharedInfoCommon.visitCount : 0);
        CharSequence charSequence = null;
        List<ShareMemberInfo> memberList = null;
        final Iterable<SharedMemberInfo> iterable = (Iterable<SharedMemberInfo>) sharedAlbumInfo.sharedMemberInfoList;
        if (iterable != null) {
            // collectionSizeOrDefault uses the list's size when it is a Collection and 10
            // otherwise, and only as the initial capacity. toMutableList then copies into a new
            // list, so members does not hold the server list.
            final Collection<ShareMemberInfo> collection = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
            for (final SharedMemberInfo sharedMemberInfo : iterable) {
                collection.add(new ShareMemberInfo(sharedMemberInfo));
            }
            memberList = CollectionsKt.toMutableList(collection);
        }
        // After any constructor, members is non-null, because an absent server list gives an empty
        // one.
        this.members = (memberList != null) ? memberList : new ArrayList<ShareMemberInfo>();
        this.feedModifyDate = sharedAlbumInfo.feedModifyDate;
        this.vipType = sharedAlbumInfo.vipType;
        this.visibleSpace = sharedAlbumInfo.visableSpace;
        final SharedInfoCommon sharedInfoCommon = sharedAlbumInfo.sharedInfoCommon;
        if (sharedInfoCommon != null) {
            final BabyInfo babyInfo = sharedInfoCommon.babyInfo;
            if (babyInfo != null) {
                charSequence = babyInfo.name;
            }
        }
        // A baby name marks the album as a baby album
        if (charSequence != null && charSequence.length() != 0) {
            this.babyStatus = 1;
            boolean isAddToShared = true;
            final SharedInfoCommon sharedInfoCommon2 = sharedAlbumInfo.sharedInfoCommon;
            if (sharedInfoCommon2 != null) {
                final BabyInfo babyInfo = sharedInfoCommon2.babyInfo;
                if (babyInfo != null) {
                    isAddToShared = babyInfo.isAddToShared;
                }
            }
            // Example: a non-empty baby name with isAddToShared false yields babyStatus 1 and
            // addToShared false.
            this.addToShared = isAddToShared;
            return;
        }
        // An empty or absent baby name yields babyStatus 0 and forces addToShared to true,
        // whatever babyInfo says.
        this.babyStatus = 0;
        this.addToShared = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class ShareAlbumCreator implements Parcelable.Creator<ShareAlbum> {
        private ShareAlbumCreator() {}

        public ShareAlbumCreator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public ShareAlbum createFromParcel(Parcel parcel) {
            return new ShareAlbum(parcel);
        }

        @Override
        public ShareAlbum[] newArray(int size) {
            return new ShareAlbum[size];
        }
    }
}
