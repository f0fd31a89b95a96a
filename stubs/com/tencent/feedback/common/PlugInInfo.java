// Stand-in for the crash-report SDK's plug-in record (com.tencent.feedback.common.PlugInInfo): an id read from and written to a parcel.
package com.tencent.feedback.common;

import android.os.Parcel;
import android.os.Parcelable;

public class PlugInInfo implements Parcelable {
    public final String id;

    public PlugInInfo(Parcel parcel) {
        this.id = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }
}
