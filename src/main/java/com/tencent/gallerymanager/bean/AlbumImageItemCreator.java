package com.tencent.gallerymanager.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator of {@link AlbumImageItem}.
 */
class AlbumImageItemCreator implements Parcelable.Creator<AlbumImageItem> {
    @Override
    public AlbumImageItem createFromParcel(Parcel source) {
        return new AlbumImageItem(source);
    }

    @Override
    public AlbumImageItem[] newArray(int size) {
        return new AlbumImageItem[size];
    }
}
