/*
 * Parcelable record of recommended content for a push. It holds business and style ids, task and
 * session ids, opaque context bytes, a list of content items plus one single item, begin and end
 * time strings, and two string-list maps, one of them nested one level deeper. Parcel has no
 * direct form for these maps, so writeToParcel flattens them into Bundles and the Parcel
 * constructor rebuilds them as HashMaps, dropping some entries along the way. The nested
 * ContentInfo builds items from a RecommendContent protocol object and parcels its own string map
 * the same way.
 */
package com.tencent.qqpimsecure.pushcore.common;

import Protocol.GodWill.Value;
import Protocol.URCMD.RecommendContent;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentInfoForPush implements Parcelable {

    /**
     * These defaults hold only for objects made by the no-argument constructor; the Parcel
     * constructor overwrites each one.
     */
    public int mBid = 0;
    public byte[] mContext = null;
    public ArrayList<ContentInfo> mContentList = null;
    public ContentInfo mContentInfo = null;
    public int mDataResType = 3;
    public String mTaskId = null;
    public String mSessionId = null;
    public int mStyleId = -1;
    public String mBeginTime = null;
    public String mEndTime = null;
    public Map<String, ArrayList<String>> mFieldValue;
    public Map<String, Map<String, ArrayList<String>>> mFieldValueExt;

    public ContentInfoForPush() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the format the Parcel constructor reads. mBeginTime and mEndTime go
        // last, after both map Bundles, not in declaration order.
        dest.writeInt(mBid);
        dest.writeByteArray(mContext);
        dest.writeTypedList(mContentList);
        // The single item is written with flags 0, not with the caller's flags.
        dest.writeParcelable(mContentInfo, 0);
        dest.writeInt(mDataResType);
        dest.writeString(mTaskId);
        dest.writeString(mSessionId);
        dest.writeInt(mStyleId);

        // A null or empty map still writes an empty Bundle, so after a round trip a null
        // mFieldValue comes back as an empty HashMap. Null list values are skipped.
        Bundle fieldValue = new Bundle();
        if (mFieldValue != null && !mFieldValue.isEmpty()) {
            for (String key : mFieldValue.keySet()) {
                ArrayList<String> value = mFieldValue.get(key);
                if (value != null) {
                    fieldValue.putStringArrayList(key, value);
                }
            }
        }

        dest.writeBundle(fieldValue);

        Bundle fieldValueExt = new Bundle();
        if (mFieldValueExt != null && !mFieldValueExt.isEmpty()) {
            for (String key : mFieldValueExt.keySet()) {
                Map<String, ArrayList<String>> value = mFieldValueExt.get(key);
                Bundle valueBundle = new Bundle();
                // An inner map that is null or empty is left out entirely, but an inner map whose
                // lists are all null is kept as an empty Bundle. Example: {a: {}, b: {x: null}} is
                // written as b alone with no entries, and reads back as {b: {}}.
                if (value != null && !value.isEmpty()) {
                    for (String interalKey : value.keySet()) {
                        ArrayList<String> internalValue = value.get(interalKey);
                        if (internalValue != null) {
                            valueBundle.putStringArrayList(interalKey, internalValue);
                        }
                    }
                    fieldValueExt.putBundle(key, valueBundle);
                }
            }
        }
        dest.writeBundle(fieldValueExt);

        dest.writeString(mBeginTime);
        dest.writeString(mEndTime);
    }

    protected ContentInfoForPush(Parcel in) {
        mBid = in.readInt();
        // Reads must mirror writeToParcel one to one. createByteArray and createTypedArrayList
        // give back null for an array or list that was written as null.
        mContext = in.createByteArray();
        mContentList = in.createTypedArrayList(ContentInfo.CREATOR);
        mContentInfo = in.readParcelable(ContentInfo.class.getClassLoader());
        mDataResType = in.readInt();
        mTaskId = in.readString();
        mSessionId = in.readString();
        mStyleId = in.readInt();

        Bundle fieldValueBundle = in.readBundle();
        // The map is always a new HashMap, never null, even when the written Bundle was empty.
        mFieldValue = new HashMap<>();
        if (fieldValueBundle != null) {
            for (String key : fieldValueBundle.keySet()) {
                ArrayList<String> value = fieldValueBundle.getStringArrayList(key);
                // Unlike the write side, empty lists are dropped here, so {k: []} round-trips to
                // an empty map.
                if (value != null && !value.isEmpty()) {
                    mFieldValue.put(key, value);
                }
            }
        }

        Bundle fieldValueBundleExt = in.readBundle();
        mFieldValueExt = new HashMap<>();
        if (fieldValueBundleExt != null) {
            for (String key : fieldValueBundleExt.keySet()) {
                Bundle valueBundle = fieldValueBundleExt.getBundle(key);
                // Inner Bundles are kept even when they are empty; only null lists inside them are
                // skipped.
                if (valueBundle != null) {
                    Map<String, ArrayList<String>> value = new HashMap<>();
                    for (String internalKey : valueBundle.keySet()) {
                        ArrayList<String> internalvalue = valueBundle.getStringArrayList(internalKey);
                        if (internalvalue != null) {
                            value.put(internalKey, internalvalue);
                        }
                    }
                    mFieldValueExt.put(key, value);
                }
            }
        }

        // The times are read last, matching where writeToParcel put them.
        mBeginTime = in.readString();
        mEndTime = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ContentInfoForPush> CREATOR = new Parcelable.Creator<ContentInfoForPush>() {
        public ContentInfoForPush createFromParcel(Parcel source) {
            return new ContentInfoForPush(source);
        }

        public ContentInfoForPush[] newArray(int size) {
            return new ContentInfoForPush[size];
        }
    };

    /**
     * One recommended item. After unparcelling, mOtherData holds only entries with non-empty
     * string values.
     */
    public static final class ContentInfo implements Parcelable {

        public String mId = null;
        public String mUrl = null;
        public String mTitle = null;
        public String mSubTitle = null;
        public byte[] mContext = null;
        public int mBid = -1;
        public List<String> mImgUrls = null;
        public Map<String, String> mOtherData = null;

        public ContentInfo() {

        }

        /**
         * Returns null for null input. mContext and mBid are not taken from the source and keep
         * their defaults of null and -1. mImgUrls points to the same list object as the source.
         */
        public static ContentInfo create(RecommendContent recommendContent) {
            if (recommendContent == null) {
                return null;
            }
            ContentInfo contentInfo = new ContentInfo();
            contentInfo.mId = recommendContent.itemId;
            contentInfo.mUrl = recommendContent.url;
            contentInfo.mTitle = recommendContent.title;
            contentInfo.mSubTitle = recommendContent.subTitle;
            contentInfo.mImgUrls = recommendContent.imgUrls;

            Map<String, Value> otherData = recommendContent.otherData;
            // mOtherData is created only when the source map has entries, so otherwise it stays
            // null.
            if (otherData != null && !otherData.isEmpty()) {
                contentInfo.mOtherData = new HashMap<>();
                for (String key : recommendContent.otherData.keySet()) {
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    // A failure on one key is printed and that key is skipped, so the rest of the
                    // map is still copied.
                    try {
                        Value value = recommendContent.otherData.get(key);
                        if (value != null) {
                            // A non-empty str_ wins. Otherwise a non-zero int_ is stored as its
                            // decimal string, and an entry that is both empty and zero is dropped.
                            // Example: a with str_ "x" gives "x", b with empty str_ and int_ 5
                            // gives "5", and c with empty str_ and int_ 0 is skipped.
                            if (!TextUtils.isEmpty(value.str_)) {
                                contentInfo.mOtherData.put(key, value.str_);
                            } else if (value.int_ != 0) {
                                contentInfo.mOtherData.put(key, String.valueOf(value.int_));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return contentInfo;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.mId);
            dest.writeString(this.mUrl);
            dest.writeString(this.mTitle);
            dest.writeString(this.mSubTitle);
            dest.writeByteArray(this.mContext);
            dest.writeInt(this.mBid);
            dest.writeStringList(this.mImgUrls);

            Bundle dataBundle = new Bundle();
            // Null or empty values are not written, and a null map writes an empty Bundle.
            if (mOtherData != null && !mOtherData.isEmpty()) {
                for (String key : mOtherData.keySet()) {
                    String value = mOtherData.get(key);

                    if (!TextUtils.isEmpty(value)) {
                        dataBundle.putString(key, value);
                    }
                }
            }

            dest.writeBundle(dataBundle);
        }

        protected ContentInfo(Parcel in) {
            this.mId = in.readString();
            this.mUrl = in.readString();
            this.mTitle = in.readString();
            this.mSubTitle = in.readString();
            this.mContext = in.createByteArray();
            this.mBid = in.readInt();
            // A list that was written as null reads back as null.
            this.mImgUrls = in.createStringArrayList();

            // After unparcelling this is always a new HashMap, so a null mOtherData comes back as
            // an empty map.
            this.mOtherData = new HashMap<>();
            Bundle dataBundle = in.readBundle();
            if (dataBundle != null) {
                for (String key : dataBundle.keySet()) {
                    String value = dataBundle.getString(key);
                    if (!TextUtils.isEmpty(value)) {
                        this.mOtherData.put(key, value);
                    }
                }
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<ContentInfo> CREATOR = new Parcelable.Creator<ContentInfo>() {
            public ContentInfo createFromParcel(Parcel source) {
                return new ContentInfo(source);
            }

            public ContentInfo[] newArray(int size) {
                return new ContentInfo[size];
            }
        };
    }
}
