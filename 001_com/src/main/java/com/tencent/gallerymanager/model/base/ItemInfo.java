package com.tencent.gallerymanager.model.base;

/**
 * Subclasses supply each item's type, name, URL and size.
 */
public abstract class ItemInfo<T> {
    public abstract int getType();
    public abstract String getName();
    public abstract String getUrl();
    public abstract long getSize();
}
