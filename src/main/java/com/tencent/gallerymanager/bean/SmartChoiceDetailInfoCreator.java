package com.tencent.gallerymanager.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a SmartChoiceDetailInfo written to a parcel (a saved screen state or an intent).
 */
class SmartChoiceDetailInfoCreator implements Parcelable.Creator<SmartChoiceDetailInfo> {
    @Override
    public SmartChoiceDetailInfo createFromParcel(Parcel source) {
        return new SmartChoiceDetailInfo(source);
    }

    @Override
    public SmartChoiceDetailInfo[] newArray(int size) {
        return new SmartChoiceDetailInfo[size];
    }
}
