/*
 * Carries a story ad with a subtitle, button text, description text and a willDead flag, which are
 * stored in the database, read from JSON and parcelled after BaseAd's fields. Reading JSON has one
 * side effect: a story_is_need_red_dot of 1 sets a shared preference flag through PrefStore.
 */
package com.tencent.gallerymanager.business.advertisement.ads;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.gallerymanager.business.advertisement.base.BaseAd;
import com.tencent.gallerymanager.prefs.PrefStore;

import org.json.JSONObject;

/**
 * 描述：故事广告
 */
public class StoryAd extends BaseAd {
    public String subTitle;
    public String btnText;
    public String describeText;
    public boolean willDead;

    public StoryAd() {
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = super.toContentValues();
        contentValues.put("extend_string_data_2", subTitle);
        contentValues.put("extend_string_data_3", btnText);
        contentValues.put("extend_string_data_4", describeText);
        // willDead is put as a Boolean, which the database row holds as 1 or 0, and that is why
        // readFromCursor checks == 1.
        contentValues.put("extend_int_data_1", willDead);
        return contentValues;
    }

    @Override
    public void readFromCursor(Cursor c) {
        super.readFromCursor(c);
        subTitle = c.getString(c.getColumnIndex("extend_string_data_2"));
        btnText = c.getString(c.getColumnIndex("extend_string_data_3"));
        describeText = c.getString(c.getColumnIndex("extend_string_data_4"));
        willDead = c.getInt(c.getColumnIndex("extend_int_data_1")) == 1;
    }

    @Override
    public void readFromJson(JSONObject json) {
        super.readFromJson(json);
        if (json != null) {
            try {
                subTitle = json.optString("sub_title");
                btnText = json.optString("btn_text");
                describeText = json.optString("describe_text");
                // Only is_will_dead equal to 1 makes willDead true; 0, any other number or a
                // missing key gives false.
                willDead = json.optInt("is_will_dead") == 1;
                // The preference is only ever set to true here. When the key is 0 or missing, the
                // stored preference is left as it was, so clearing it is up to other code.
                boolean needRedDot = json.optInt("story_is_need_red_dot") == 1;
                if (needRedDot) {
                    PrefStore.getInstance().putBoolean("AD_IS_RED_SSSS_D", true);
                }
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
        dest.writeString(this.btnText);
        dest.writeString(this.describeText);
        // The boolean goes into the Parcel as one byte. The constructor reads these four values in
        // this order, and any non-zero byte reads as true.
        dest.writeByte(this.willDead ? (byte) 1 : (byte) 0);
    }

    protected StoryAd(Parcel in) {
        super(in);
        this.subTitle = in.readString();
        this.btnText = in.readString();
        this.describeText = in.readString();
        this.willDead = in.readByte() != 0;
    }

    public static final Parcelable.Creator<StoryAd> CREATOR = new Parcelable.Creator<StoryAd>() {
        @Override
        public StoryAd createFromParcel(Parcel source) {
            return new StoryAd(source);
        }

        @Override
        public StoryAd[] newArray(int size) {
            return new StoryAd[size];
        }
    };
}
