/*
 * Sortable, parcelable base for push notifications: items order by timestamp, or by sequence when
 * both timestamps are zero, and the Parcel constructor reads the fields in the order writeToParcel
 * writes them.
 */
package com.tencent.gallerymanager.business.update;

import android.os.Parcel;
import android.os.Parcelable;

public class PushNotifyBase implements Comparable, Parcelable {
    public Integer sequence;
    public Long timestamp;


    public PushNotifyBase() {
    }

    @Override
    public int compareTo(Object another) {
        PushNotifyBase dstItem;
        dstItem = (PushNotifyBase) another;
        // Timestamps 0 and 0 with sequences 4 and 7 give a negative result; if either timestamp is
        // non-zero, only the timestamps are compared.
        if (timestamp == 0 && dstItem.timestamp == 0) {
            return sequence.compareTo(dstItem.sequence);
        }
        return timestamp.compareTo(dstItem.timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(sequence);
        dest.writeValue(timestamp);
    }

    protected PushNotifyBase(Parcel in) {
        sequence = (Integer) in.readValue(Integer.class.getClassLoader());
        timestamp = (Long) in.readValue(Long.class.getClassLoader());
    }


}
