/*
 * Holds one feed entry of a shared album. Its server fields are the id, owner uin, status,
 * message, photo sha list and three dates. It also holds view-only state: the list index, view
 * mode, photo count, sort type, selected shas and album key. It is built empty or from a
 * SharedFeedInfoStore, and toJce turns it back. Only the server fields travel in either direction,
 * so the view-only state must be set separately.
 */
package com.tencent.gallerymanager.feedsalbum.bean;

import BELVELIA.SharedFeedInfoStore;

import com.tencent.gallerymanager.ui.main.cloudalbum.feed.FeedSource;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

public final class ShareFeedInfo {
    private int feedId;
    private long uin;
    private int feedStatus;
    private String message;
    private long createDate;
    private long modifyDate;
    private long customDate;
    private int index;
    private FeedSource viewMode;
    private int photoCount;
    private int sortType;
    private List<String> selectedShas;
    private List<String> shaList;
    private ShareAlbumKey albumKey;

    /**
     * Defaults are index and uin -1, album key (0, 0), and an empty message and lists. The lists
     * come from Kotlin emptyList, which is read-only, so replace them through the setters rather
     * than adding to them.
     */
    public ShareFeedInfo() {
        viewMode = FeedSource.ALBUM_DETAIL;
        index = -1;
        uin = -1L;
        albumKey = new ShareAlbumKey(0L, 0);
        sortType = 4;
        message = "";
        shaList = CollectionsKt.emptyList();
        selectedShas = CollectionsKt.emptyList();
    }

    public final void setShaList(final List<String> shaList) {
        this.shaList = shaList;
    }

    public final void setSelectedShas(final List<String> selectedShas) {
        this.selectedShas = selectedShas;
    }

    public final void setAlbumKey(final ShareAlbumKey albumKey) {
        this.albumKey = albumKey;
    }

    /**
     * The sha list is copied into a new ArrayList, so the returned struct does not share this
     * object's list. shaList must be non-null here, since the ArrayList copy constructor throws on
     * null.
     */
    public final SharedFeedInfoStore toJce() {
        return new SharedFeedInfoStore(feedId, feedStatus, uin, message, new ArrayList<String>(shaList), createDate, modifyDate, customDate);
    }

    public final int getIndex() {
        return index;
    }

    public final long getCreateDate() {
        return createDate;
    }

    public final long getCustomDate() {
        return customDate;
    }

    public final int getFeedId() {
        return feedId;
    }

    public final FeedSource getViewMode() {
        return viewMode;
    }

    public final int getFeedStatus() {
        return feedStatus;
    }

    public final int getPhotoCount() {
        return photoCount;
    }

    public final int getSortType() {
        return sortType;
    }

    public final String getMessage() {
        return message;
    }

    public final long getModifyDate() {
        return modifyDate;
    }

    public final long getUin() {
        return uin;
    }

    public final List<String> getShaList() {
        return shaList;
    }

    public final List<String> getSelectedShas() {
        return selectedShas;
    }

    public final ShareAlbumKey getAlbumKey() {
        return albumKey;
    }

    /**
     * Joins the album key's toString with the feed id. For example, feed 12 of a key whose text is
     * K gives "K_12".
     */
    public final String getUniqueKey() {
        return albumKey + "_" + feedId;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public final void setCustomDate(long customDate) {
        this.customDate = customDate;
    }

    public final void setFeedId(int feedId) {
        this.feedId = feedId;
    }

    public final void setViewMode(final FeedSource viewMode) {
        this.viewMode = viewMode;
    }

    public final void setFeedStatus(int feedStatus) {
        this.feedStatus = feedStatus;
    }

    public final void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public final void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public final void setMessage(final String message) {
        this.message = message;
    }

    public final void setModifyDate(long modifyDate) {
        this.modifyDate = modifyDate;
    }

    public final void setUin(long uin) {
        this.uin = uin;
    }

    /**
     * Runs the no-argument constructor first so the view-only fields get their defaults. albumKey
     * stays (0, 0) until setAlbumKey is called, so until then getUniqueKey is only as distinct as
     * the feed id.
     */
    public ShareFeedInfo(final SharedFeedInfoStore sharedFeedInfoStore) {
        this();
        feedId = sharedFeedInfoStore.feedId;
        uin = sharedFeedInfoStore.UIN;
        feedStatus = sharedFeedInfoStore.feedStatus;
        message = sharedFeedInfoStore.message;
        // The server list is assigned by reference, not copied.
        shaList = (List<String>)sharedFeedInfoStore.shaList;
        createDate = sharedFeedInfoStore.createDate;
        modifyDate = sharedFeedInfoStore.modifyDate;
        customDate = sharedFeedInfoStore.customDate;
    }
}
