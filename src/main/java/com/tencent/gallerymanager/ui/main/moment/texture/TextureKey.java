/*
 * Identifies a texture for the loader's caches: either an image key built from an ImageInfo with
 * scale, variant and an optional region, or a path key. equals and hashCode use only those
 * identity fields, so the loader may fill bitmapWidth and bitmapHeight on a key already stored in
 * a map. Changing scale, variant, region, path or imageInfo afterwards breaks lookups.
 */
package com.tencent.gallerymanager.ui.main.moment.texture;

import android.graphics.RectF;

import com.tencent.gallerymanager.model.ImageInfo;

public class TextureKey {
    public boolean isResource = false;
    public String path;
    public int bitmapWidth, bitmapHeight;
    public ImageInfo imageInfo;
    public boolean isImage;
    public int variant;
    public float scale;
    public RectF region;

    /**
     * Image keys compare by imageInfo and variant; a key with a region never equals one without;
     * scale counts only when neither key has a region, and region contents are never compared.
     */
    public TextureKey(ImageInfo imageInfo, float size, int variant, RectF region) {
        this.imageInfo = imageInfo;
        this.scale = size;
        this.variant = variant;
        this.isImage = true;
        this.region = region;
    }

    public TextureKey(ImageInfo imageInfo, float size, int variant) {
        this.imageInfo = imageInfo;
        this.scale = size;
        this.variant = variant;
        this.isImage = true;
    }

    /**
     * isResource is false from every constructor; the loader reads it to decode the path as an
     * asset instead of a file.
     */
    public TextureKey(String path) {
        this.path = path;
        isImage = false;
        isResource = false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TextureKey)) return false;

        TextureKey that = (TextureKey) o;

        if (isImage != that.isImage) return false;
        if (isImage) {
            if ((region == null) != (that.region == null)) return false;
            if (region == null && that.region == null) {
                int compare = Float.compare(that.scale, scale);
                if (compare != 0) return false;
            }
            if (variant != that.variant) return false;
            return imageInfo != null ? imageInfo.equals(that.imageInfo) : that.imageInfo == null;
        }
        // Path keys compare by path alone; isResource is not part of equality.
        return path != null ? path.equals(that.path) : that.path == null;

    }

    @Override
    public int hashCode() {
        if (isImage) {
            int result = imageInfo != null ? imageInfo.hashCode() : 0;

            // Scale is hashed only when there's no region, matching equals; a zero scale
            // contributes 0.
            if (region == null) result = 31 * result + (scale != +0.0f ? Float.floatToIntBits(scale) : 0);
            result = 31 * result + variant;
            return result;
        }
        return path != null ? path.hashCode() : 0;
    }
}
