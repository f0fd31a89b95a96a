/*
 * Holds one storage row: a type that selects styling in StorageAdapter, a title, a size, an icon
 * url and an optional click callback. Equality is by value over all five fields.
 */
package com.tencent.gallerymanager.ui.main.account.info;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Row data for StorageAdapter. Only type and size are mutable fields; type has a setter
 * (StorageActivity re-types the first and last family rows).
 */
public final class StorageBean {
    private int type;
    private final String title;
    private long size;
    private final String url;
    private final Function0<Unit> listener;

    /**
     * title and url must be non-null, and the checks fail at once otherwise. An empty url is
     * allowed and hides the icon in the adapter. listener may be null.
     */
    public StorageBean(int type, String title, long size, String url, Function0<Unit> listener) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(url, "url");
        this.type = type;
        this.title = title;
        this.size = size;
        this.url = url;
        this.listener = listener;
    }

    public final Function0<Unit> getListener() {
        return this.listener;
    }

    public final long getSize() {
        return this.size;
    }


    public final String getTitle() {
        return this.title;
    }

    public final int getType() {
        return this.type;
    }

    /**
     * Changing the type also changes equals and hashCode, which StorageDiffCallback uses to decide
     * item identity.
     */
    public final void setType(int type) {
        this.type = type;
    }

    public final String getUrl() {
        return this.url;
    }

    @Override
    public boolean equals(Object o2) {
        if (this != o2) {
            if (o2 instanceof StorageBean) {
                StorageBean storageBean = (StorageBean) o2;
                if (this.type != storageBean.type || !Intrinsics.areEqual(this.title, storageBean.title) || this.size != storageBean.size || !Intrinsics.areEqual(this.url, storageBean.url) || !Intrinsics.areEqual(this.listener, storageBean.listener)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // 31-multiplier hash over the same fields as equals. The long size is folded by xor of its
        // high and low halves, so a size of 2^32 + 1 contributes 0.
        int i2 = this.type * 31;
        String str = this.title;
        int hashCode = (i2 + (str != null ? str.hashCode() : 0)) * 31;
        long j2 = this.size;
        String str2 = this.url;
        int i3 = (((hashCode + ((int) (j2 ^ (j2 >>> 32)))) * 31) + (str2 != null ? str2.hashCode() : 0)) * 31;
        Function0<Unit> function0 = this.listener;
        return i3 + (function0 != null ? function0.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "StorageBean(type=" + this.type + ", title=" + this.title + ", size=" + this.size + ", url=" + this.url + ", listener=" + this.listener + ")";
    }
}
