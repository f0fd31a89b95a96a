/*
 * Playback info for a story: a list of story items, with position choosing the current one, plus
 * an image list and a template that are set separately. getImages and getCurrentItem both
 * bounds-check position against the story items, while getImages2 and getTemplate return what was
 * set. The parcel carries type and position, then story items, images and template, in that order.
 */
package com.tencent.gallerymanager.ui.main.story.moment.bean;

import android.os.Parcel;

import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem;
import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 回忆播放信息
 */

public class StoryMomentInfo extends MomentInfo {

    private ArrayList<StoryDbItem> storyItems;

    private List<ImageInfo> images;

    private TemplateConfigItem template;

    public StoryMomentInfo(int position, ArrayList<StoryDbItem> storyItems) {
        super(1, position);

        this.storyItems = storyItems;
    }

    @Override
    public ArrayList<ImageInfo> getImages() {
        // Null for an empty list or an out-of-range position; a current item whose images are null
        // yields an empty list, and images whose files are missing are dropped.
        if (CollectionUtils.isCollectionEmpty(storyItems) || position < 0 || position >= storyItems.size()) {
            return null;
        }
        ArrayList<ImageInfo> imageInfoList = new ArrayList<>();
        if (storyItems.get(position).images != null) {
            for (ImageInfo imageInfo : storyItems.get(position).images) {
                if (ImageInfoUtils.isFileExisting(imageInfo)) {
                    imageInfoList.add(imageInfo);
                }
            }
        }
        return imageInfoList;
    }

    /**
     * Returns the list given to setImages or read from the parcel, which is unrelated to the
     * images of the story items.
     */
    public List<ImageInfo> getImages2() {
        return images;
    }

    public StoryDbItem getCurrentItem() {
        // Uses the same bounds check as getImages, so position -1, or a position equal to the item
        // count, returns null.
        if (CollectionUtils.isCollectionEmpty(storyItems) || position < 0 || position >= storyItems.size()) {
            return null;
        }
        return storyItems.get(position);
    }

    public TemplateConfigItem getTemplate() {
        return template;
    }

    public void setImages(List<ImageInfo> images) {
        this.images = images;
    }

    public void setTemplate(TemplateConfigItem template) {
        this.template = template;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.storyItems);
        dest.writeTypedList(this.images);
        dest.writeParcelable(this.template, flags);
    }

    /**
     * Order must match writeToParcel exactly: storyItems, images, template.
     */
    protected StoryMomentInfo(Parcel in) {
        super(in);
        this.storyItems = in.createTypedArrayList(StoryDbItem.CREATOR);
        this.images = in.createTypedArrayList(ImageInfo.CREATOR);
        this.template = in.readParcelable(TemplateConfigItem.class.getClassLoader());
    }

    public static final Creator<StoryMomentInfo> CREATOR = new Creator<StoryMomentInfo>() {
        @Override
        public StoryMomentInfo createFromParcel(Parcel source) {
            int type = source.readInt();
            StoryMomentInfo storyInfo = new StoryMomentInfo(source);
            storyInfo.setType(type);
            return storyInfo;
        }

        @Override
        public StoryMomentInfo[] newArray(int size) {
            return new StoryMomentInfo[size];
        }
    };
}
