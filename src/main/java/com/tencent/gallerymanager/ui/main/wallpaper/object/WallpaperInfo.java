/*
 * Copies a server WallPaper record into a local WallpaperInfo tagged type 1, which can then become
 * a WallpaperDBItem flagged as online.
 */
package com.tencent.gallerymanager.ui.main.wallpaper.object;

import BELVELIA.WallPaper;

public class WallpaperInfo {
    public int height;
    public int width;
    public String thumbnail;
    public String url;
    public String author;
    public int type;
    /**
     * A null wallPaper returns null.
     */
    public static WallpaperInfo fromWallPaper(WallPaper wallPaper) {
        if (wallPaper != null) {
            WallpaperInfo info = new WallpaperInfo();
            info.height = wallPaper.height;
            info.thumbnail = wallPaper.thumbnail;
            info.width = wallPaper.width;
            info.author = wallPaper.author;
            info.url = wallPaper.url;
            info.type = 1;
            return info;
        }
        return null;
    }

    /**
     * info must not be null; type is not carried over, and thumbnail goes into thumbnailPath,
     * which getPreviewUrl uses only if that file exists.
     */
    public static WallpaperDBItem toDbItem(WallpaperInfo info) {
        WallpaperDBItem item = new WallpaperDBItem();
        item.height = info.height;
        item.width = info.width;
        item.thumbnailPath = info.thumbnail;
        item.imageUrl = info.url;
        item.author = info.author;
        item.isOnline = true;
        return item;
    }
}
