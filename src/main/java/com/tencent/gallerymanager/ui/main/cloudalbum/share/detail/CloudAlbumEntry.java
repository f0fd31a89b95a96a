/*
 * Pairs an int row type with an optional CloudAlbum; the one-argument constructor leaves album
 * null and the other sets both.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail;

import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;

public class CloudAlbumEntry {

    public int type = 0;
    public CloudAlbum album;

    public CloudAlbumEntry(int type) {
        this.type = type;
    }

    public CloudAlbumEntry(int type, CloudAlbum album) {
        this.type = type;
        this.album = album;
    }
}
