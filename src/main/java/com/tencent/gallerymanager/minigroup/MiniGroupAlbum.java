package com.tencent.gallerymanager.minigroup;

/**
 * One album of the user's mini group. An empty albumId marks the "create new album" entry.
 */
public class MiniGroupAlbum {
    public String albumId = "";
    public String name = "";
    public String cover = "";

    public MiniGroupAlbum() {
    }

    public MiniGroupAlbum(String albumId, String name, String cover) {
        this.albumId = albumId;
        this.name = name;
        this.cover = cover;
    }
}
