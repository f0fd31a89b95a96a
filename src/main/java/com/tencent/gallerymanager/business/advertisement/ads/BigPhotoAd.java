/*
 * Carries a big-photo ad with one extra integer on top of BaseAd. The integer is saved to the
 * extend_int_data_1 column, read from JSON, and written after the base fields in a Parcel.
 */
package com.tencent.gallerymanager.business.advertisement.ads;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.gallerymanager.business.advertisement.base.BaseAd;

import org.json.JSONException;
import org.json.JSONObject;

public class BigPhotoAd extends BaseAd {
    public int extendIntData1;

    public BigPhotoAd() {
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = super.toContentValues();
        contentValues.put("extend_int_data_1", extendIntData1);
        return contentValues;
    }

    @Override
    public void readFromCursor(Cursor c) {
        super.readFromCursor(c);
        extendIntData1 = c.getInt(c.getColumnIndex("extend_int_data_1"));
    }

    @Override
    public void readFromJson(JSONObject json) {
        super.readFromJson(json);
        if (json != null) {
            try {
                // getInt throws when the key is missing or not a number. The exception is caught
                // and printed, so extendIntData1 keeps its earlier value, which is 0 on a new
                // object.
                extendIntData1 = json.getInt("extend_int_data_1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields and read back in the same position by the Parcel
        // constructor; changing one side alone shifts the value.
        dest.writeInt(this.extendIntData1);
    }

    protected BigPhotoAd(Parcel in) {
        super(in);
        this.extendIntData1 = in.readInt();
    }

    public static final Parcelable.Creator<BigPhotoAd> CREATOR = new Parcelable.Creator<BigPhotoAd>() {
        @Override
        public BigPhotoAd createFromParcel(Parcel source) {
            return new BigPhotoAd(source);
        }

        @Override
        public BigPhotoAd[] newArray(int size) {
            return new BigPhotoAd[size];
        }
    };
}
