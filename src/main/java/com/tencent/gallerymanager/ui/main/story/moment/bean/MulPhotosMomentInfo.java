/*
 * Moment built from several images, with type 2 and position 0. It parcels the image list, label
 * and mode after the base fields, and its own CREATOR reads the type first just as the base one
 * does.
 */
package com.tencent.gallerymanager.ui.main.story.moment.bean;

import android.os.Parcel;

import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.ArrayList;

/**
 * 多张图片生成的瞬间
 */

public class MulPhotosMomentInfo extends MomentInfo {

    public ArrayList<ImageInfo> images;

    public String label = "";//默认

    public int mode = 0;

    public MulPhotosMomentInfo(ArrayList<ImageInfo> images) {
        super(2, 0);
        this.images = images;
    }

    @Override
    public ArrayList<ImageInfo> getImages() {
        // Returns the stored list instance itself, with no file-existence filtering, or null when
        // the list is null or empty.
        if (!CollectionUtils.isCollectionEmpty(images)) {
            return images;
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.images);
        dest.writeString(this.label);
        dest.writeInt(this.mode);
    }

    /**
     * Reads in the same order writeToParcel writes: images, label, mode; a CREATOR has already
     * consumed the type.
     */
    protected MulPhotosMomentInfo(Parcel in) {
        super(in);
        this.images = in.createTypedArrayList(ImageInfo.CREATOR);
        this.label = in.readString();
        this.mode = in.readInt();
    }

    public static final Creator<MulPhotosMomentInfo> CREATOR = new Creator<MulPhotosMomentInfo>() {
        @Override
        public MulPhotosMomentInfo createFromParcel(Parcel source) {
            int type = source.readInt();
            MulPhotosMomentInfo momentInfo = new MulPhotosMomentInfo(source);
            momentInfo.setType(type);
            return momentInfo;
        }

        @Override
        public MulPhotosMomentInfo[] newArray(int size) {
            return new MulPhotosMomentInfo[size];
        }
    };
}
