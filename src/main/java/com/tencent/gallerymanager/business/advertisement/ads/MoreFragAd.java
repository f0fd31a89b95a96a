/*
 * Carries an ad for the More page with a subtitle and a group id, which are stored, parsed and
 * parcelled after BaseAd's fields. It also holds a static file-name check that uses no ad state.
 */
package com.tencent.gallerymanager.business.advertisement.ads;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.gallerymanager.business.advertisement.base.BaseAd;

import org.json.JSONObject;

/**
 * 描述：更多页广告
 */
public class MoreFragAd extends BaseAd {
    public String subTitle;
    public int groupId;

    public MoreFragAd() {
    }

    /**
     * 用正则表达式校验文件（夹）名是否合法
     */
    public static boolean isValidFileName(String fileName) {
        // Null or empty input is rejected before any character check.
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        String forbiddenChar = "\\";
        if (fileName.contains(forbiddenChar)) {
            return false;
        }
        forbiddenChar = "/";
        if (fileName.contains(forbiddenChar)) {
            return false;
        }
        forbiddenChar = ":";
        if (fileName.contains(forbiddenChar)) {
            return false;
        }
        // Names with a backslash, slash or colon have already returned false. This accepts only
        // ASCII letters, digits, underscore and dot, so "img_01.jpg" passes and "my photo.jpg"
        // fails on the space.
        return fileName.matches("[A-Za-z0-9_.]*");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = super.toContentValues();
        contentValues.put("extend_string_data_2", subTitle);
        // groupId is an int but is put into the extend_string_data_3 column; readFromCursor reads
        // that column back with getInt.
        contentValues.put("extend_string_data_3", groupId);
        return contentValues;
    }

    @Override
    public void readFromCursor(Cursor c) {
        super.readFromCursor(c);
        subTitle = c.getString(c.getColumnIndex("extend_string_data_2"));
        groupId = c.getInt(c.getColumnIndex("extend_string_data_3"));
    }

    @Override
    public void readFromJson(JSONObject json) {
        super.readFromJson(json);
        if (json != null) {
            try {
                subTitle = json.optString("sub_title");
                // optString and optInt do not throw, so a missing sub_title or group_id gives ""
                // or 0.
                groupId = json.optInt("group_id");
            } catch (Exception e) {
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
        dest.writeString(this.subTitle);
        dest.writeInt(this.groupId);
    }

    protected MoreFragAd(Parcel in) {
        super(in);
        this.subTitle = in.readString();
        this.groupId = in.readInt();
    }

    public static final Parcelable.Creator<MoreFragAd> CREATOR = new Parcelable.Creator<MoreFragAd>() {
        @Override
        public MoreFragAd createFromParcel(Parcel source) {
            return new MoreFragAd(source);
        }

        @Override
        public MoreFragAd[] newArray(int size) {
            return new MoreFragAd[size];
        }
    };
}
