/*
 * Represents an image used as a wallpaper, whose Glide cache key combines the path with
 * wallpaperId, so the same path under two ids is cached separately.
 */
package com.tencent.gallerymanager.model;

import com.bumptech.glide.load.Key;
import com.tencent.gallerymanager.glide.StringKeySignature;

public class WallpaperImageInfo extends ImageInfo {
    public long wallpaperId;

    @Override
    public Key getGlideKey() {
        return new StringKeySignature(path + wallpaperId);
    }
}
