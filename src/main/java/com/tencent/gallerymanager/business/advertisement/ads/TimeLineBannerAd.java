/*
 * Carries a timeline page banner ad with one subtitle beyond BaseAd's fields. The subtitle is kept
 * in extend_string_data_2 in the database, read from the "sub_title" JSON key, and written after
 * the base fields in a Parcel.
 */
package com.tencent.gallerymanager.business.advertisement.ads;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.gallerymanager.business.advertisement.base.BaseAd;

import org.json.JSONObject;

/**
 * 描述：时光机页 banner
 */
public class TimeLineBannerAd extends BaseAd {
    public String subTitle;

    public TimeLineBannerAd() {
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = super.toContentValues();
        contentValues.put("extend_string_data_2", subTitle);
        return contentValues;
    }

    @Override
    public void readFromCursor(Cursor c) {
        super.readFromCursor(c);
        subTitle = c.getString(c.getColumnIndex("extend_string_data_2"));
    }

    @Override
    public void readFromJson(JSONObject json) {
        super.readFromJson(json);
        if (json != null) {
            // optString returns "" for a missing key, so subTitle is never null after a non-null
            // JSON, though readFromCursor can give null for a null column.
            subTitle = json.optString("sub_title");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Read back in the same position by the Parcel constructor; adding a field means adding it
        // at the same place in both.
        dest.writeString(this.subTitle);
    }

    protected TimeLineBannerAd(Parcel in) {
        super(in);
        this.subTitle = in.readString();
    }

    public static final Parcelable.Creator<TimeLineBannerAd> CREATOR = new Parcelable.Creator<TimeLineBannerAd>() {
        @Override
        public TimeLineBannerAd createFromParcel(Parcel source) {
            return new TimeLineBannerAd(source);
        }

        @Override
        public TimeLineBannerAd[] newArray(int size) {
            return new TimeLineBannerAd[size];
        }
    };
}
