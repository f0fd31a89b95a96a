package com.tencent.gallerymanager.model.base;

/**
 * Subclasses supply each item's type, name, URL and size.
 */
public abstract class ItemInfo<T> {
    public abstract int getType();
    public abstract String getName();
    public abstract String getUrl();
    public abstract long getSize();

    /** The name as a sha: for a cloud item its relate sha, empty for an ordinary photo. */
    public String getSha() {
        return getName();
    }

    /** The sha the cloud keeps for the photo: the url key the items compare by. */
    public String getRemoteSha() {
        return getUrl();
    }
}
