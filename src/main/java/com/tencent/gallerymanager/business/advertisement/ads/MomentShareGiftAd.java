/*
 * Carries a share-with-gift ad as three generic strings and one integer beyond the BaseAd fields.
 * The JSON keys are the same as the database column names, so each field keeps one name across
 * server data and local storage. The Parcel carries the same four fields after the base ones.
 */
package com.tencent.gallerymanager.business.advertisement.ads;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.gallerymanager.business.advertisement.base.BaseAd;

import org.json.JSONObject;

/**
 * 描述：分享有礼广告
 */
public class MomentShareGiftAd extends BaseAd {
    public String extendString2;
    public String extendString3;
    public String extendString4;
    /**
     * What the three strings and the integer hold is not set here; the code that reads them gives
     * them meaning.
     */
    public int extendInt1;

    public MomentShareGiftAd() {
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = super.toContentValues();
        contentValues.put("extend_string_data_2", extendString2);
        contentValues.put("extend_string_data_3", extendString3);
        contentValues.put("extend_string_data_4", extendString4);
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
            // optString and optInt return an empty string or 0 for a missing key, so every
            // readFromJson call overwrites all four fields, even when the JSON lacks some of them.
            extendString2 = json.optString("extend_string_data_2");
            extendString3 = json.optString("extend_string_data_3");
            extendString4 = json.optString("extend_string_data_4");
            extendInt1 = json.optInt("extend_int_data_1");
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order here (three strings, then the int) must match the Parcel constructor, which
        // reads by position. Changing one side alone shifts every later value.
        dest.writeString(this.extendString2);
        dest.writeString(this.extendString3);
        dest.writeString(this.extendString4);
        dest.writeInt(this.extendInt1);
    }

    protected MomentShareGiftAd(Parcel in) {
        super(in);
        this.extendString2 = in.readString();
        this.extendString3 = in.readString();
        this.extendString4 = in.readString();
        this.extendInt1 = in.readInt();
    }

    public static final Parcelable.Creator<MomentShareGiftAd> CREATOR = new Parcelable.Creator<MomentShareGiftAd>() {
        @Override
        public MomentShareGiftAd createFromParcel(Parcel source) {
            return new MomentShareGiftAd(source);
        }

        @Override
        public MomentShareGiftAd[] newArray(int size) {
            return new MomentShareGiftAd[size];
        }
    };
}
