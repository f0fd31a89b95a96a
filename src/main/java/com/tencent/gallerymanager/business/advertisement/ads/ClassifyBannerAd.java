/*
 * Carries a banner ad for the classify page, with a subtitle and a list of classify ids that
 * decides which categories it shows on. Both extra fields go to the database, JSON and Parcel
 * after BaseAd's own fields. matchesClassify is the only method here that reads classifyIds.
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
 * 描述：分类页 banner
 */
public class ClassifyBannerAd extends BaseAd {
    public String subTitle;
    /**
     * Ids joined by "&~&", for example "3&~&7". They are kept in this raw form and split again on
     * each match.
     */
    private String classifyIds;

    public ClassifyBannerAd() {
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = super.toContentValues();
        contentValues.put("extend_string_data_2", subTitle);
        contentValues.put("extend_string_data_3", classifyIds);
        return contentValues;
    }

    @Override
    public void readFromCursor(Cursor c) {
        super.readFromCursor(c);
        subTitle = c.getString(c.getColumnIndex("extend_string_data_2"));
        classifyIds = c.getString(c.getColumnIndex("extend_string_data_3"));
    }

    @Override
    public void readFromJson(JSONObject json) {
        super.readFromJson(json);
        if (json != null) {
            subTitle = json.optString("sub_title");
            classifyIds = json.optString("classify_ids");
        }
    }

    /**
     * Returns true for -1, which matches every classify, or when any id in classifyIds equals the
     * target. With "3&~&7" and target 7, the second piece parses to 7 and matches. A piece that is
     * not an integer is printed and skipped, and a null or empty list matches nothing but -1.
     */
    public boolean matchesClassify(int targetClassify) {
        if (targetClassify == -1) {
            return true;
        }
        if (!TextUtils.isEmpty(classifyIds)) {
            String[] ids = classifyIds.split("&~&");
            for (String id : ids) {
                try {
                    if (targetClassify == Integer.parseInt(id)) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.subTitle);
        dest.writeString(this.classifyIds);
    }

    protected ClassifyBannerAd(Parcel in) {
        super(in);
        this.subTitle = in.readString();
        this.classifyIds = in.readString();
    }

    public static final Parcelable.Creator<ClassifyBannerAd> CREATOR = new Parcelable.Creator<ClassifyBannerAd>() {
        @Override
        public ClassifyBannerAd createFromParcel(Parcel source) {
            return new ClassifyBannerAd(source);
        }

        @Override
        public ClassifyBannerAd[] newArray(int size) {
            return new ClassifyBannerAd[size];
        }
    };
}
