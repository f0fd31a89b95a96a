package com.tencent.gallerymanager.floatwindow.guide;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Reads an AccessHelper$Action in the order writeToParcel wrote it. A path count of 0 means no
 * list follows.
 */
class ActionCreator implements Parcelable.Creator<AccessHelper$Action> {

    @Override
    public AccessHelper$Action createFromParcel(Parcel parcel) {
        AccessHelper$Action action = new AccessHelper$Action();
        action.type = parcel.readInt();
        action.flag = parcel.readInt() == 1;
        action.title = parcel.readString();
        action.label = parcel.readString();
        action.summary = parcel.readString();
        action.target = parcel.readString();
        action.description = parcel.readString();
        if (parcel.readInt() > 0) {
            action.paths = new ArrayList<>();
            parcel.readStringList(action.paths);
        }
        action.extra = parcel.readString();
        action.level = parcel.readInt();
        action.timestamp = parcel.readLong();
        return action;
    }

    @Override
    public AccessHelper$Action[] newArray(int size) {
        return new AccessHelper$Action[size];
    }
}
