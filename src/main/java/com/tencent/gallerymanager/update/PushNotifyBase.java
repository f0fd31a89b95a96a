package com.tencent.gallerymanager.update;

import android.os.Parcel;
import android.os.Parcelable;

public class PushNotifyBase implements Parcelable, Comparable {
    public Integer index;
    public Long timestamp;

    public PushNotifyBase() {
    }

    // Orders by index when neither entry has a timestamp, otherwise by timestamp.
    public int compareTo(Object obj) {
        PushNotifyBase other = (PushNotifyBase) obj;
        // Both entries' timestamps select the key; a null timestamp throws
        // NullPointerException on unboxing.
        if (this.timestamp.longValue() == 0 && other.timestamp.longValue() == 0) {
            return this.index.compareTo(other.index);
        }
        return this.timestamp.compareTo(other.timestamp);
    }

    protected PushNotifyBase(Parcel in) {
        // Read order must match writeToParcel: index first, then timestamp.
        this.index = (Integer) in.readValue(Integer.class.getClassLoader());
        this.timestamp = (Long) in.readValue(Long.class.getClassLoader());
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.index);
        dest.writeValue(this.timestamp);
    }

    public int describeContents() {
        return 0;
    }
}
