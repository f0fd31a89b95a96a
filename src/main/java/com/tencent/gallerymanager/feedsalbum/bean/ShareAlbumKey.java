/*
 * Immutable key of a shared album, made of an owner uin and an album id. It can be used as a map
 * key and converted to the server SharedAlbumID.
 */
package com.tencent.gallerymanager.feedsalbum.bean;

import BELVELIA.SharedAlbumID;

import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;

/**
 * Share album key
 */
public final class ShareAlbumKey {

    private final long uin;
    private final int albumId;

    public final int getAlbumId() {
        return albumId;
    }

    public final long getUin() {
        return uin;
    }

    public final SharedAlbumID toSharedAlbumID() {
        return new SharedAlbumID(uin, albumId);
    }

    public ShareAlbumKey(final long uin, final int albumId) {
        this.uin = uin;
        this.albumId = albumId;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ShareAlbumKey)) {
            return false;
        }
        if (this.uin != ((ShareAlbumKey)other).uin) {
            return false;
        }
        return this.albumId == ((ShareAlbumKey)other).albumId;
    }

    @Override
    public String toString() {
        return CloudAlbum.buildAlbumKey(uin, albumId);
    }

    /**
     * Uses the same two fields as equals. Example: uin 5 and albumId 7 give 5 * 31 + 7 = 162.
     */
    @Override
    public int hashCode() {
        return Long.valueOf(uin).hashCode() * 31 + this.albumId;
    }
}
