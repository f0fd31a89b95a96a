/*
 * Treats the frame page tab as an ad so its text color can come from the server. The color string
 * is saved to and read from the database and JSON after BaseAd's fields, and getTabTextColor turns
 * it into a color int. Only BaseAd's Parcel handling is used, so a copy rebuilt from a Parcel has
 * a null colorString and gets the default color.
 */
package com.tencent.gallerymanager.business.advertisement.ads;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.advertisement.base.BaseAd;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import org.json.JSONObject;

/**
 * 描述：将画框页 tab 作为广告处理
 */
public class FrameTabAd extends BaseAd {
    private String colorString;

    public FrameTabAd() {
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = super.toContentValues();
        contentValues.put("extend_string_data_3", colorString);
        return contentValues;
    }

    @Override
    public void readFromCursor(Cursor c) {
        super.readFromCursor(c);
        colorString = c.getString(c.getColumnIndex("extend_string_data_3"));
    }

    @Override
    public void readFromJson(JSONObject json) {
        super.readFromJson(json);
        if (json != null) {
            colorString = json.optString("extend_string_data_3");
        }
    }

    /**
     * Color.parseColor accepts forms such as "#FF0000" and throws on anything else. Any failure,
     * and any empty or null string, falls back to the main bottom tab pressed text color resource.
     */
    public int getTabTextColor() {
        if (!TextUtils.isEmpty(colorString)) {
            try {
                return Color.parseColor(colorString);
            } catch (Throwable e) {
                //ignore
            }
        }
        return GalleryActionUtils.getColorCompat(R.color.main_bottom_tab_text_pressed);
    }

    protected FrameTabAd(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<FrameTabAd> CREATOR = new Parcelable.Creator<FrameTabAd>() {
        @Override
        public FrameTabAd createFromParcel(Parcel source) {
            return new FrameTabAd(source);
        }

        @Override
        public FrameTabAd[] newArray(int size) {
            return new FrameTabAd[size];
        }
    };

}
