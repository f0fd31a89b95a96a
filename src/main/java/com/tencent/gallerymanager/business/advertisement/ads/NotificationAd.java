/*
 * Carries a notification bar ad: whether to show the desktop bar, a subtitle and a big-photo
 * classify key. These are saved to the database, read from JSON and parcelled after BaseAd's
 * fields. extraText travels only through the Parcel, and getAdTag returns the base highImageUrl as
 * the ad's tag.
 */
package com.tencent.gallerymanager.business.advertisement.ads;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.gallerymanager.business.advertisement.base.BaseAd;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：通知栏广告
 */
public class NotificationAd extends BaseAd {
    public boolean showDesktopBar = true;
    public String subTitle;
    public String jumpBigPhotoClassify; //跳转大图分类key
    public String extraText;
    /** Local image found for a "jump_big_photo" ad; set at runtime, not stored. */
    public String imagePath;

    public NotificationAd() {

    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = super.toContentValues();
        // The boolean is stored as 1 or 0, and readFromCursor treats only 1 as true.
        contentValues.put("extend_int_data_2", showDesktopBar ? 1 : 0);
        contentValues.put("extend_string_data_2", subTitle);
        contentValues.put("extend_string_data_4", jumpBigPhotoClassify);
        return contentValues;
    }

    @Override
    public void readFromCursor(Cursor c) {
        super.readFromCursor(c);
        showDesktopBar = c.getInt(c.getColumnIndex("extend_int_data_2")) == 1;
        subTitle = c.getString(c.getColumnIndex("extend_string_data_2"));
        jumpBigPhotoClassify = c.getString(c.getColumnIndex("extend_string_data_4"));
    }

    @Override
    public void readFromJson(JSONObject json) {
        super.readFromJson(json);
        if (json != null) {
            try {
                // getInt throws when is_show_desktop_bar is missing or not a number. The catch
                // then skips both later lines, so subTitle and jumpBigPhotoClassify keep their old
                // values and showDesktopBar stays at its default true on a new object.
                showDesktopBar = json.getInt("is_show_desktop_bar") == 1;
                subTitle = json.optString("sub_title");
                jumpBigPhotoClassify = json.optString("jump_big_photo_classify");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getAdTag() {
        return highImageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The boolean is written as one byte, 1 or 0, and read back as true for any non-zero byte.
        // The order of the four writes must match the Parcel constructor.
        dest.writeByte(this.showDesktopBar ? (byte) 1 : (byte) 0);
        dest.writeString(this.subTitle);
        dest.writeString(this.jumpBigPhotoClassify);
        dest.writeString(this.extraText);
    }

    protected NotificationAd(Parcel in) {
        super(in);
        this.showDesktopBar = in.readByte() != 0;
        this.subTitle = in.readString();
        this.jumpBigPhotoClassify = in.readString();
        this.extraText = in.readString();
    }

    public static final Parcelable.Creator<NotificationAd> CREATOR = new Parcelable.Creator<NotificationAd>() {
        @Override
        public NotificationAd createFromParcel(Parcel source) {
            return new NotificationAd(source);
        }

        @Override
        public NotificationAd[] newArray(int size) {
            return new NotificationAd[size];
        }
    };
}
