/*
 * Glide cache key that wraps a non-null string. Two keys match exactly when their strings are
 * equal, and the disk cache key is fed the string's bytes in Glide's key charset, so a different
 * string always selects a different cache entry.
 */
package com.tencent.gallerymanager.glide;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public class StringKeySignature implements Key {

    private final String signature;

    public StringKeySignature(String signature) {
        com.bumptech.glide.util.Preconditions.checkNotNull(signature);
        this.signature = signature;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(signature.getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires an exact class match, so a subclass with the same string is not equal.
        if (o == null || StringKeySignature.class != o.getClass()) {
            return false;
        }

        StringKeySignature that = (StringKeySignature) o;
        return signature.equals(that.signature);
    }

    @Override
    public int hashCode() {
        return signature.hashCode();
    }

    @Override
    public String toString() {
        return "StringSignature{"
                + "signature='" + signature + '\'' + '}';
    }
}
