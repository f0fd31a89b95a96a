/*
 * Cache key whose identity is only a hash string built from a hash code plus width and height; the
 * model string rides along for the loaders to fetch.
 */
package com.tencent.gallerymanager.glide;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public class ModelKey implements Key {
    private String hashKey;
    private volatile byte[] keyBytes;
    private String model;

    public ModelKey(String model, int width, int height) {
        // Model "a" (hash 97) at 64x64 gives 97*31 + 64 + 64 = 3135.
        this.hashKey = "" + (model.hashCode() * 31 + width + height);
        this.model = model;
    }

    public ModelKey(Key signature, String model, int width, int height) {
        this.hashKey = "" + (signature.hashCode() * 31 + width + height);
        this.model = model;
    }

    private byte[] getKeyBytes() {
        if (keyBytes == null) {
            keyBytes = getHashKey().getBytes(CHARSET);
        }
        return keyBytes;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(getKeyBytes());
    }

    public String getHashKey() {
        return hashKey;
    }

    public String getModel() {
        return model;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ModelKey) {
            // Two keys with different models but the same hash string compare equal.
            return this.getHashKey().equals(((ModelKey) o).getHashKey());
        }

        return false;
    }

    @Override
    public int hashCode() {
        return getHashKey().hashCode() * 31;
    }
}
