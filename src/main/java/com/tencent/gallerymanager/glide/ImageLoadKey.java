/*
 * Cache key for an image load, carrying a model string, variant, tag and photo-size mode alongside
 * a signature key. rehash recomputes the hash key for a new size and drops the cached key bytes.
 */
package com.tencent.gallerymanager.glide;

import java.security.MessageDigest;
import java.util.Objects;

import com.bumptech.glide.load.Key;
import com.tencent.gallerymanager.model.PhotoSignSet;

/**
 * equals compares model, variant, tag, mode, signature and hashKey. hashCode and the disk cache key use
 * only hashKey, which is built from the signature and size.
 */
public class ImageLoadKey implements Key {
    private String model;
    private String variant;
    private String tag;
    private Key signature;
    private String hashKey;
    private PhotoSignSet.PhotoSize mode = PhotoSignSet.PhotoSize.ORIGIN;
    /**
     * Cached encoding of hashKey; volatile so bytes built on one thread are seen on others.
     */
    private volatile byte[] keyBytes;

    public ImageLoadKey(Key signature, String model, int width, int height, String variant, PhotoSignSet.PhotoSize mode, String tag) {
        this.signature = signature;
        // With a signature hash of 10 and a 200x100 size: 10*31 + 200 + 100 = 610, stored as
        // "610"; the int product can wrap on overflow, and 100x200 gives the same value.
        this.hashKey = String.valueOf(signature.hashCode() * 31 + width + height);
        this.model = model;
        this.variant = variant;
        this.mode = mode;
        this.tag = tag;
    }

    public ImageLoadKey() {
    }

    /**
     * hashKey stays null here, so rehash must run before the key is hashed or used for the disk
     * cache.
     */
    public ImageLoadKey(Key signature, String model, String variant, PhotoSignSet.PhotoSize mode, String tag) {
        this.signature = signature;
        this.model = model;
        this.variant = variant;
        this.mode = mode;
        this.tag = tag;
    }

    private byte[] getKeyBytes() {
        if (this.keyBytes == null) {
            this.keyBytes = this.getHashKey().getBytes(CHARSET);
        }
        return this.keyBytes;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(getKeyBytes());
    }

    public String getHashKey() {
        return hashKey;
    }

    public PhotoSignSet.PhotoSize getMode() {
        return mode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ImageLoadKey.class != o.getClass()) return false;

        ImageLoadKey that = (ImageLoadKey) o;

        return Objects.equals(model, that.model)
                && Objects.equals(variant, that.variant)
                && Objects.equals(tag, that.tag)
                && mode == that.mode
                && Objects.equals(signature, that.signature)
                && Objects.equals(hashKey, that.hashKey);
    }

    public String getVariant() {
        return variant;
    }

    public String getTag() {
        return tag;
    }

    public String getModel() {
        return model;
    }

    @Override
    public int hashCode() {
        return this.getHashKey().hashCode() * 31;
    }

    /**
     * Changes hashCode, so a key already stored in a hash map or set can no longer be found there.
     */
    public void rehash(int width, int height) {
        this.hashKey = String.valueOf(signature.hashCode() * 31 + width + height);
        // Clearing the cached bytes makes the next updateDiskCacheKey encode the new hash key.
        this.keyBytes = null;
    }

}
