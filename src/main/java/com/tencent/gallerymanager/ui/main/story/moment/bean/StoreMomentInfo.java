/*
 * Moment built from a store template and its content entries, with type 3 and position 0.
 * getImages gathers the image of each content entry whose file exists, and the parcel carries the
 * content list and then the template after the base type and position.
 */
package com.tencent.gallerymanager.ui.main.story.moment.bean;

import android.os.Parcel;

import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.ui.main.moment.model.ContentInfo;
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.ArrayList;

/**
 * 使用商店模板的精彩瞬间
 */

public class StoreMomentInfo extends MomentInfo {

    public ArrayList<ContentInfo> contents;
    public TemplateConfigItem template;

    public StoreMomentInfo(ArrayList<ContentInfo> contents, TemplateConfigItem template) {
        super(3, 0);

        this.contents = contents;
        this.template = template;
    }

    @Override
    public ArrayList<ImageInfo> getImages() {
        // Null only when contents is null or empty; if no entry's file exists, the result is an
        // empty list, not null.
        if (CollectionUtils.isCollectionEmpty(contents)) {
            return null;
        }
        ArrayList<ImageInfo> imageInfos = new ArrayList<>();
        for (ContentInfo contentInfo : contents) {
            if (ImageInfoUtils.isFileExisting(contentInfo.imageInfo)) {
                imageInfos.add(contentInfo.imageInfo);
            }
        }
        return imageInfos;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.contents);
        dest.writeParcelable(this.template, flags);
    }

    protected StoreMomentInfo(Parcel in) {
        super(in);
        // Read order mirrors writeToParcel: contents, then the template, which is written with
        // writeParcelable and so is read back with its class's loader.
        this.contents = in.createTypedArrayList(ContentInfo.CREATOR);
        this.template = in.readParcelable(TemplateConfigItem.class.getClassLoader());
    }

    public static final Creator<StoreMomentInfo> CREATOR = new Creator<StoreMomentInfo>() {
        @Override
        public StoreMomentInfo createFromParcel(Parcel source) {
            // Reads the type first, since the base Parcel constructor expects it to be consumed
            // already.
            int type = source.readInt();
            StoreMomentInfo storyInfo = new StoreMomentInfo(source);
            storyInfo.setType(type);
            return storyInfo;
        }

        @Override
        public StoreMomentInfo[] newArray(int size) {
            return new StoreMomentInfo[size];
        }
    };
}
