/*
 * Holds one permission description (an integer id, a title and a summary) and makes it Parcelable.
 * writeToParcel writes the id, title and summary in that order, and the Parcel constructor,
 * reached through CREATOR, reads them back in the same order.
 */
package com.tencent.gallerymanager.monitor.albumlock.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PermDescItem implements Parcelable {
    public int permissionId;
    public String title;
    public String summary;

    public PermDescItem(int pmId, String pmTitle, String pmSummary) {
        permissionId = pmId;
        title = pmTitle;
        summary = pmSummary;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.permissionId);
        dest.writeString(this.title);
        dest.writeString(this.summary);
    }

    /**
     * Reads must mirror writeToParcel field for field; reordering either side would misread the id
     * or swap title and summary.
     */
    protected PermDescItem(Parcel in) {
        this.permissionId = in.readInt();
        this.title = in.readString();
        this.summary = in.readString();
    }

    public static final Parcelable.Creator<PermDescItem> CREATOR = new Parcelable.Creator<PermDescItem>() {
        @Override
        public PermDescItem createFromParcel(Parcel source) {
            return new PermDescItem(source);
        }

        @Override
        public PermDescItem[] newArray(int size) {
            return new PermDescItem[size];
        }
    };
}
