/*
 * Describes a timeline ad that adds one int, its insert position in the list, to the base ad
 * fields. That value travels through database rows, JSON and Parcels. Each path handles the base
 * fields through super first and then pos. The Parcel constructor must read the fields in the same
 * order that writeToParcel writes them.
 */
package com.tencent.gallerymanager.business.advertisement.ads;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.gallerymanager.business.advertisement.base.BaseAd;

import org.json.JSONObject;

/**
 * @Description: 时间线中的条目广告，pos为其在列表中的插入位置
 */

public class TimeLineItemAd extends BaseAd {


    public static final Parcelable.Creator<TimeLineItemAd> CREATOR = new Parcelable.Creator<TimeLineItemAd>() {
        @Override
        public TimeLineItemAd createFromParcel(Parcel in) {
            return new TimeLineItemAd(in);
        }

        @Override
        public TimeLineItemAd[] newArray(int size) {
            return new TimeLineItemAd[size];
        }
    };
    public int pos;

    public TimeLineItemAd() {

    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = super.toContentValues();
        // pos goes in the generic column "extend_int_data_1", which readFromCursor reads back by
        // the same name.
        cv.put("extend_int_data_1", pos);
        return cv;
    }

    @Override
    public void readFromCursor(Cursor cursor) {
        super.readFromCursor(cursor);
        // The column name must match the one used in toContentValues.
        pos = cursor.getInt(cursor.getColumnIndex("extend_int_data_1"));
    }

    @Override
    public void readFromJson(JSONObject json) {
        super.readFromJson(json);
        if (json != null) {
            // The JSON key "inner_pos" differs from the database column name, and optInt gives 0
            // when the key is missing or not a number.
            pos = json.optInt("inner_pos");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // pos is written after all base fields, and the Parcel constructor reads it last.
        dest.writeInt(pos);
    }

    protected TimeLineItemAd(Parcel in) {
        super(in);
        pos = in.readInt();
    }
}
