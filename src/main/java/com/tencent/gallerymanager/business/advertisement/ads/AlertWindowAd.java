/*
 * Holds one floating-window ad and moves it between three forms: a database row
 * (toContentValues/readFromCursor), the server JSON (readFromJson) and a Parcel for passing
 * between components. Each method first lets BaseAd handle the shared fields and then handles the
 * fields declared here, so the subclass columns and parcel slots come after the base ones. Only
 * extendIntData1, style, subTitle, btnText and jumpBigPhotoClassify reach the database. extraText
 * travels only through the Parcel, and imagePath through none of the three.
 */
package com.tencent.gallerymanager.business.advertisement.ads;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.gallerymanager.business.advertisement.base.BaseAd;

import org.json.JSONObject;

/**
 * 描述：悬浮窗提示
 */
public class AlertWindowAd extends BaseAd {
    public int extendIntData1 = 0;
    public int style;
    public String subTitle;
    public String btnText;
    public String extraText;
    public String jumpBigPhotoClassify;
    /** Local image found for a "jump_big_photo" ad; set at runtime, not stored. */
    public String imagePath;

    public AlertWindowAd() {
    }


    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = super.toContentValues();
        contentValues.put("extend_int_data_1", extendIntData1);
        // style is kept in the generic extend_int_data_2 column while the JSON names it "style";
        // readFromCursor must read the same column back.
        contentValues.put("extend_int_data_2", style);
        contentValues.put("extend_string_data_2", subTitle);
        contentValues.put("extend_string_data_3", btnText);
        contentValues.put("extend_string_data_4", jumpBigPhotoClassify);
        return contentValues;
    }

    @Override
    public void readFromCursor(Cursor c) {
        super.readFromCursor(c);
        extendIntData1 = c.getInt(c.getColumnIndex("extend_int_data_1"));
        style = c.getInt(c.getColumnIndex("extend_int_data_2"));
        subTitle = c.getString(c.getColumnIndex("extend_string_data_2"));
        btnText = c.getString(c.getColumnIndex("extend_string_data_3"));
        jumpBigPhotoClassify = c.getString(c.getColumnIndex("extend_string_data_4"));
    }

    @Override
    public void readFromJson(JSONObject json) {
        super.readFromJson(json);
        if (json != null) {
            // optInt and optString never throw: a missing key gives 0 or an empty string, so a
            // partial JSON replaces earlier values with those defaults instead of keeping them.
            extendIntData1 = json.optInt("extend_int_data_1");
            style = json.optInt("style");
            subTitle = json.optString("sub_title");
            btnText = json.optString("btn_text");
            jumpBigPhotoClassify = json.optString("jump_big_photo_classify");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The write order here must match the read order in the Parcel constructor exactly,
        // because Parcel values are read by position. A new field has to be added at the same
        // place in both.
        dest.writeString(this.subTitle);
        dest.writeString(this.btnText);
        dest.writeInt(this.style);
        dest.writeInt(this.extendIntData1);
        dest.writeString(this.jumpBigPhotoClassify);
        dest.writeString(this.extraText);
    }

    protected AlertWindowAd(Parcel in) {
        super(in);
        this.subTitle = in.readString();
        this.btnText = in.readString();
        this.style = in.readInt();
        this.extendIntData1 = in.readInt();
        this.jumpBigPhotoClassify = in.readString();
        this.extraText = in.readString();
    }

    public static final Parcelable.Creator<AlertWindowAd> CREATOR = new Parcelable.Creator<AlertWindowAd>() {
        @Override
        public AlertWindowAd createFromParcel(Parcel source) {
            return new AlertWindowAd(source);
        }

        @Override
        public AlertWindowAd[] newArray(int size) {
            return new AlertWindowAd[size];
        }
    };
}
