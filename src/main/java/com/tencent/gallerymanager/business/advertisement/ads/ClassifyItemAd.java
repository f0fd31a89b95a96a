/*
 * Carries an ad placed as an item inside the classify page list: innerPos holds its position and
 * classifyIds the categories it may appear in. Both fields go to the database, JSON and Parcel
 * after BaseAd's own fields. matchesClassify decides from classifyIds whether the ad fits a given
 * category.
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
 * 描述：分类页列表项广告
 */
public class ClassifyItemAd extends BaseAd {
    public int innerPos;
    private String classifyIds;

    public ClassifyItemAd() {
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = super.toContentValues();
        // innerPos uses the generic extend_int_data_1 column, and classifyIds uses
        // extend_string_data_3, the same column ClassifyBannerAd uses for its ids.
        contentValues.put("extend_int_data_1", innerPos);
        contentValues.put("extend_string_data_3", classifyIds);
        return contentValues;
    }

    @Override
    public void readFromCursor(Cursor c) {
        super.readFromCursor(c);
        innerPos = c.getInt(c.getColumnIndex("extend_int_data_1"));
        classifyIds = c.getString(c.getColumnIndex("extend_string_data_3"));
    }

    @Override
    public void readFromJson(JSONObject json) {
        super.readFromJson(json);
        if (json != null) {
            innerPos = json.optInt("inner_pos");
            classifyIds = json.optString("classify_ids");
        }
    }

    /**
     * -1 matches every category. Otherwise the ids are split on "&~&" and each piece is parsed.
     * For "2&~&x&~&5" with target 5, "x" throws, is printed and skipped, and "5" matches. A null
     * or empty list returns false.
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
        // Parcel order (innerPos, then classifyIds) must stay the same as in the Parcel
        // constructor, which reads by position.
        dest.writeInt(this.innerPos);
        dest.writeString(this.classifyIds);
    }

    protected ClassifyItemAd(Parcel in) {
        super(in);
        this.innerPos = in.readInt();
        this.classifyIds = in.readString();
    }

    public static final Parcelable.Creator<ClassifyItemAd> CREATOR = new Parcelable.Creator<ClassifyItemAd>() {
        @Override
        public ClassifyItemAd createFromParcel(Parcel source) {
            return new ClassifyItemAd(source);
        }

        @Override
        public ClassifyItemAd[] newArray(int size) {
            return new ClassifyItemAd[size];
        }
    };
}
