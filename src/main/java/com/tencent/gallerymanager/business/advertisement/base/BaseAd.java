/*
 * Holds one advertisement's fields and converts them between a database row, a server JSON object
 * and an Android Parcel. readFromCursor and toContentValues share the same column names, while
 * readFromJson fills the same fields from partly different keys, for example "title" for the
 * extension data and "is_show_ad_tag" for the tag flag. writeToParcel and the Parcel constructor
 * must list fields in exactly the same order. parseJumpContent turns the jump content string into
 * download details, and isInTimeRange checks the start/end window.
 */
package com.tencent.gallerymanager.business.advertisement.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.gallerymanager.service.downloadapp.model.DownloadAppInfo;

import org.json.JSONObject;

/**
 * 基本类型广告
 */

public abstract class BaseAd implements Parcelable {


    /**
     * Saved under "first_display_time" in both the database row and the JSON, but not written to
     * or read from the Parcel.
     */
    public long firstDisplayTime;
    public int adType; // 广告类型

    /**
     * Read from the cursor and the Parcel, but never put into toContentValues or read from JSON.
     */
    public int id; // 数据库中的id
    public int adId; // 广告id
    public int firstPos; // 首次展示位置
    public String extendStringData; // 扩展数据
    public String lowImageUrl = ""; // 低分辨率图片
    public String highImageUrl = ""; // 高分辨率图片
    public int jumpType; // 跳转方式
    public String jumpContent = ""; // 跳转内容
    public long startTime; // 开始时间
    public long endTime; // 结束时间

    /**
     * Loaded from the "is_hide" column, but toContentValues never writes it.
     */
    public boolean isHide = false; // 是否屏蔽
    public String orientation; // 图片方向


    /**
     * Stored in the generic column "extend_int_data_3" as 1 or 0, and read back as true only when
     * that column is exactly 1.
     */
    public boolean isShowAdTag = false; //是否展示广告标签

    public boolean isVipVisible = false;//是否是vip可见的广告

    public String shareIconUrl; // share icon of a web ad; not stored

    public BaseAd() {

    }

    /**
     * Builds a row for an insert or update. Booleans become 1 or 0, and neither id nor isHide is
     * included.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("ad_id", adId);
        values.put("first_pos", firstPos);
        values.put("extend_string_data_1", extendStringData);
        values.put("low_image_url", lowImageUrl);
        values.put("high_image_url", highImageUrl);
        values.put("jump_type", jumpType);
        values.put("jump_content", jumpContent);
        values.put("ad_type", adType);
        values.put("start_time", startTime);
        values.put("end_time", endTime);
        values.put("orientation", orientation);
        values.put("extend_int_data_3", isShowAdTag ? 1 : 0);
        values.put("is_vip_visible", isVipVisible ? 1 : 0);
        values.put("first_display_time", firstDisplayTime);
        return values;
    }

    /**
     * Splits jumpContent on "&~&" and assigns the parts by position: package, version, jump URL,
     * download URL, size, file name, logo. For example, "pkg&~&2.1&~&url" fills only packageName,
     * version and jumpUrl, and leaves the rest at DownloadAppInfo defaults. Returns null when
     * jumpContent is null or empty.
     */
    public DownloadAppInfo parseJumpContent() {
        if (TextUtils.isEmpty(jumpContent)) {
            return null;
        }
        DownloadAppInfo downloadAppInfo = new DownloadAppInfo();
        // String.split drops trailing empty parts, so a value made only of separators gives a
        // zero-length array and an object with no fields set.
        String[] sp = jumpContent.split("&~&");
        if (sp.length > 0) { // 包名
            downloadAppInfo.packageName = sp[0];
        }
        if (sp.length > 1) { // 版本号
            downloadAppInfo.version = sp[1];
        }
        if (sp.length > 2) { // 跳转链接
            downloadAppInfo.jumpUrl = sp[2];
        }
        if (sp.length > 3) { // 下载地址
            downloadAppInfo.downloadUrl = sp[3];
        }
        if (sp.length > 4) { // 安装包大小
            // A size that is not a valid number is logged and skipped, so size keeps its default
            // while later fields are still parsed.
            try {
                downloadAppInfo.size = Long.valueOf(sp[4].trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (sp.length > 5) { // 广告名称
            downloadAppInfo.fileName = sp[5];
        }
        if (sp.length > 6) { // 广告logo
            downloadAppInfo.logoUrl = sp[6];
        }
        return downloadAppInfo;
    }

    /**
     * Both ends are inclusive. With startTime 100 and endTime 200, the values 100 and 200 are in
     * range and 201 is not. The times must use the same unit as curTime.
     */
    public boolean isInTimeRange(long curTime) {
        return curTime >= startTime && curTime <= endTime;
    }

    /**
     * 从游标读取数据
     */
    public void readFromCursor(Cursor cursor) {
        // A null cursor leaves every field unchanged. The caller must already have moved the
        // cursor to a row.
        if (cursor != null) {
            id = cursor.getInt(cursor.getColumnIndex("id"));
            adId = cursor.getInt(cursor.getColumnIndex("ad_id"));
            firstPos = cursor.getInt(cursor.getColumnIndex("first_pos"));
            extendStringData = cursor.getString(cursor.getColumnIndex("extend_string_data_1"));
            lowImageUrl = cursor.getString(cursor.getColumnIndex("low_image_url"));
            highImageUrl = cursor.getString(cursor.getColumnIndex("high_image_url"));
            jumpType = cursor.getInt(cursor.getColumnIndex("jump_type"));
            jumpContent = cursor.getString(cursor.getColumnIndex("jump_content"));
            adType = cursor.getInt(cursor.getColumnIndex("ad_type"));
            startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
            endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
            isHide = cursor.getInt(cursor.getColumnIndex("is_hide")) == 1;
            orientation = cursor.getString(cursor.getColumnIndex("orientation"));
            // Only a stored value of exactly 1 counts as true. Any other integer reads as false.
            isShowAdTag = cursor.getInt(cursor.getColumnIndex("extend_int_data_3"))
                    == 1 ? true : false;
            isVipVisible = cursor.getInt(cursor.getColumnIndex("is_vip_visible"))
                    == 1 ? true : false;
            firstDisplayTime = cursor.getLong(cursor.getColumnIndex("first_display_time"));
        }
    }

    /**
     * 从给定的json中读取数据
     */
    public void readFromJson(JSONObject jsonObject) {
        // The opt getters give 0 or an empty string for missing keys, so any key absent from the
        // JSON overwrites the field with that default. id and isHide are not touched.
        if (jsonObject != null) {
            adId = jsonObject.optInt("ad_id");
            firstPos = jsonObject.optInt("first_pos");
            // The server's "title" key is stored in extendStringData, which maps to the
            // "extend_string_data_1" column.
            extendStringData = jsonObject.optString("title");
            lowImageUrl = jsonObject.optString("low_image_url");
            highImageUrl = jsonObject.optString("high_image_url");
            jumpType = jsonObject.optInt("jump_type");
            jumpContent = jsonObject.optString("jump_content");
            adType = jsonObject.optInt("ad_type");
            startTime = jsonObject.optLong("start_time");
            endTime = jsonObject.optLong("end_time");
            orientation = jsonObject.optString("orientation");
            isShowAdTag = jsonObject.optInt("is_show_ad_tag") == 1 ? true : false;
            isVipVisible = jsonObject.optInt("is_vip_visible") == 1 ? true : false;
            firstDisplayTime = jsonObject.optLong("first_display_time");
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor field for field.
        // Inserting a field in only one place shifts every later read.
        dest.writeInt(this.id);
        dest.writeInt(this.adId);
        dest.writeInt(this.firstPos);
        dest.writeString(this.extendStringData);
        dest.writeString(this.lowImageUrl);
        dest.writeString(this.highImageUrl);
        dest.writeInt(this.jumpType);
        dest.writeString(this.jumpContent);
        dest.writeInt(this.adType);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeByte(this.isHide ? (byte) 1 : (byte) 0);
        dest.writeString(this.orientation);
        dest.writeByte(this.isShowAdTag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isVipVisible ? (byte) 1 : (byte) 0);
    }

    /**
     * Rebuilds fields in writeToParcel's order. Boolean flags come back as true for any non-zero
     * byte.
     */
    protected BaseAd(Parcel in) {
        this.id = in.readInt();
        this.adId = in.readInt();
        this.firstPos = in.readInt();
        this.extendStringData = in.readString();
        this.lowImageUrl = in.readString();
        this.highImageUrl = in.readString();
        this.jumpType = in.readInt();
        this.jumpContent = in.readString();
        this.adType = in.readInt();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.isHide = in.readByte() != 0;
        this.orientation = in.readString();
        this.isShowAdTag = in.readByte() != 0;
        this.isVipVisible = in.readByte() != 0;
    }
}
