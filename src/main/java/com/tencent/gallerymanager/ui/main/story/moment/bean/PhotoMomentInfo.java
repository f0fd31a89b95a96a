/*
 * Moment for one slide taken from a list of images: the type is 0 and position picks the image.
 * The whole list is parcelled after the base fields, so position still indexes the same list after
 * unparcelling.
 */
package com.tencent.gallerymanager.ui.main.story.moment.bean;

import android.os.Parcel;

import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.ArrayList;

public class PhotoMomentInfo extends MomentInfo {

    public ArrayList<ImageInfo> images;

    public PhotoMomentInfo(int position, ArrayList<ImageInfo> images) {
        super(0, position);
        this.images = images;
    }

    /**
     * 获取精彩瞬间的图片信息
     *
     * @return {@link ImageInfo}
     */
    @Override
    public ArrayList<ImageInfo> getImages() {
        // Null when the list is null or empty or position is out of range; otherwise a list of at
        // most one image. With three images and position 1, it holds the image at index 1 if its
        // file exists and is empty otherwise; position 3 gives null.
        if (!CollectionUtils.isCollectionEmpty(images) && position >= 0 && position < images.size()) {
            ArrayList<ImageInfo> imageInfoList = new ArrayList<>(1);
            if (ImageInfoUtils.isFileExisting(images.get(position))) {
                imageInfoList.add(images.get(position));
            }
            return imageInfoList;
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.images);
    }

    protected PhotoMomentInfo(Parcel in) {
        super(in);
        this.images = in.createTypedArrayList(ImageInfo.CREATOR);
    }

    public static final Creator<PhotoMomentInfo> CREATOR = new Creator<PhotoMomentInfo>() {
        @Override
        public PhotoMomentInfo createFromParcel(Parcel source) {
            int type = source.readInt();
            PhotoMomentInfo storyInfo = new PhotoMomentInfo(source);
            storyInfo.setType(type);
            return storyInfo;
        }

        @Override
        public PhotoMomentInfo[] newArray(int size) {
            return new PhotoMomentInfo[size];
        }
    };
}
