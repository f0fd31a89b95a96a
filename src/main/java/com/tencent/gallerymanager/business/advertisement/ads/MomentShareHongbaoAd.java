/*
 * Carries the deprecated share red-packet ad with the same four generic fields, column names and
 * JSON keys as MomentShareGiftAd. Each read or write first lets BaseAd handle the shared fields,
 * then handles these four in a fixed order. The Parcel constructor is private, so outside code can
 * rebuild an instance from a Parcel only through CREATOR.
 */
package com.tencent.gallerymanager.business.advertisement.ads;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.gallerymanager.business.advertisement.base.BaseAd;

import org.json.JSONObject;

/**
 * 描述：分享红包广告
 */
@Deprecated
public class MomentShareHongbaoAd extends BaseAd {
    public String extendString2;
    public String extendString3;
    public String extendString4;
    public int extendInt1;

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = super.toContentValues();
        contentValues.put("extend_string_data_2", extendString2);
        contentValues.put("extend_string_data_3", extendString3);
        contentValues.put("extend_string_data_4", extendString4);
        // extendInt1 goes to extend_int_data_1 and the three strings to extend_string_data_2 to 4,
        // the same columns readFromCursor reads.
        contentValues.put("extend_int_data_1", extendInt1);
        return contentValues;
    }

    @Override
    public void readFromCursor(Cursor c) {
        super.readFromCursor(c);
        extendString2 = c.getString(c.getColumnIndex("extend_string_data_2"));
        extendString3 = c.getString(c.getColumnIndex("extend_string_data_3"));
        extendString4 = c.getString(c.getColumnIndex("extend_string_data_4"));
        extendInt1 = c.getInt(c.getColumnIndex("extend_int_data_1"));
    }

    @Override
    public void readFromJson(JSONObject json) {
        super.readFromJson(json);
        if (json != null) {
            // A missing key gives an empty string or 0 rather than an exception, so a sparse JSON
            // clears fields instead of keeping their old values.
            extendString2 = json.optString("extend_string_data_2");
            extendString3 = json.optString("extend_string_data_3");
            extendString4 = json.optString("extend_string_data_4");
            extendInt1 = json.optInt("extend_int_data_1");
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The Parcel constructor reads these four values in the same order. Changing one side
        // alone shifts every later value.
        dest.writeString(this.extendString2);
        dest.writeString(this.extendString3);
        dest.writeString(this.extendString4);
        dest.writeInt(this.extendInt1);
    }

    public MomentShareHongbaoAd() {
    }

    private MomentShareHongbaoAd(Parcel in) {
        super(in);
        this.extendString2 = in.readString();
        this.extendString3 = in.readString();
        this.extendString4 = in.readString();
        this.extendInt1 = in.readInt();
    }

    public static final Parcelable.Creator<MomentShareHongbaoAd> CREATOR = new Parcelable.Creator<MomentShareHongbaoAd>() {
        @Override
        public MomentShareHongbaoAd createFromParcel(Parcel source) {
            return new MomentShareHongbaoAd(source);
        }

        @Override
        public MomentShareHongbaoAd[] newArray(int size) {
            return new MomentShareHongbaoAd[size];
        }
    };
}
