/*
 * Story row holding text metadata, counts, flags, images, a gif and video pieces. It can be copied
 * field by field, turned into image display paths, sorted newest first by creation time, and
 * parcelled. writeToParcel and the Parcel constructor share one fixed field order, so any field
 * added to one must be added to the other at the same place.
 */
package com.tencent.gallerymanager.ui.main.story.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.main.story.gif.object.StoryGif;
import com.tencent.gallerymanager.ui.main.story.video.object.StoryVideoPiece;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Story的数据表
 */
public class StoryDbItem implements Parcelable {
    /**
     * -1 by default; stage below starts at 1.
     */
    public int storyId = -1;
    public int position;
    public String title; // 标题
    public String subtitle; // 副标题
    public String coverPath; // 封面图片路径
    public String createTime; // 创建时间
    public String modifyTime; // 修改时间
    public String location; // 地理位置
    public String url;
    public int kind;
    public String tag; // Tag标签
    public int count;
    public int total; // 总数
    public boolean selected; // 是否被选中
    public int level;
    public ArrayList<ImageInfo> images = null; // 图片
    public StoryGif gif;
    public ArrayList<StoryVideoPiece> videoPieces;
    public int stage = 1;
    public int version;
    public boolean hidden;//是否隐藏
    public String remoteKey;
    public String remark;

    public StoryDbItem() {

    }


    /**
     * Shallow copy: scalars and strings are copied, but images, gif and videoPieces end up as the
     * same objects as in the source, so changing one list changes both items.
     */
    public void copyFrom(StoryDbItem storyDbItem) {
        storyId = storyDbItem.storyId;
        position = storyDbItem.position;
        title = storyDbItem.title;
        subtitle = storyDbItem.subtitle;
        coverPath = storyDbItem.coverPath;
        createTime = storyDbItem.createTime;
        modifyTime = storyDbItem.modifyTime;
        location = storyDbItem.location;
        url = storyDbItem.url;
        kind = storyDbItem.kind;
        tag = storyDbItem.tag;
        count = storyDbItem.count;
        total = storyDbItem.total;
        selected = storyDbItem.selected;
        stage = storyDbItem.stage;
        level = storyDbItem.level;
        images = storyDbItem.images;
        gif = storyDbItem.gif;
        videoPieces = storyDbItem.videoPieces;
        version = storyDbItem.version;
        hidden = storyDbItem.hidden;
        remoteKey = storyDbItem.remoteKey;
        remark = storyDbItem.remark;
    }

    public ArrayList<String> getImagePaths() {
        ArrayList<String> paths = new ArrayList<>();
        if (images != null) {
            // Iterates over a copy, so the loop walks a snapshot of the list; null entries are
            // skipped, so the result can be shorter than images.
            ArrayList<ImageInfo> list = new ArrayList<>(images);
            for (ImageInfo imageInfo : list) {
                if (imageInfo == null) {
                    continue;
                }
                paths.add(imageInfo.getDisplayPath());
            }
        }
        return paths;
    }

    public static class TimeDescComparator implements Serializable, Comparator<StoryDbItem> {

        @Override
        public int compare(StoryDbItem item1, StoryDbItem item2) {
            try {
                // Subtracts item1 from item2, so a later item sorts first: createTime 100 against
                // 200 gives diff 100 and returns 1, which places item1 after item2.
                long diff = Long.valueOf(item2.createTime) - Long.valueOf(item1.createTime);
                if (diff > 0) {
                    return 1;
                } else if (diff < 0) {
                    return -1;
                }
                return 0;
            } catch (Exception e) {
                return 0;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean goes in as one byte, and lists are written with writeTypedList so the
        // constructor can rebuild them with each element type's CREATOR.
        dest.writeInt(this.storyId);
        dest.writeInt(this.position);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.coverPath);
        dest.writeString(this.createTime);
        dest.writeString(this.modifyTime);
        dest.writeString(this.location);
        dest.writeString(this.url);
        dest.writeInt(this.kind);
        dest.writeString(this.tag);
        dest.writeInt(this.count);
        dest.writeInt(this.total);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.stage);
        dest.writeInt(this.level);
        dest.writeInt(this.version);
        dest.writeTypedList(this.images);
        dest.writeParcelable(this.gif, flags);
        dest.writeTypedList(this.videoPieces);
        dest.writeByte(this.hidden ? (byte) 1 : (byte) 0);
        dest.writeString(this.remoteKey);
        dest.writeString(this.remark);
    }

    protected StoryDbItem(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; stage, level and version
        // come after selected here, not in declaration order.
        this.storyId = in.readInt();
        this.position = in.readInt();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.coverPath = in.readString();
        this.createTime = in.readString();
        this.modifyTime = in.readString();
        this.location = in.readString();
        this.url = in.readString();
        this.kind = in.readInt();
        this.tag = in.readString();
        this.count = in.readInt();
        this.total = in.readInt();
        // Any non-zero byte reads as true.
        this.selected = in.readByte() != 0;
        this.stage = in.readInt();
        this.level = in.readInt();
        this.version = in.readInt();
        // A list written as null comes back null from createTypedArrayList.
        this.images = in.createTypedArrayList(ImageInfo.CREATOR);
        this.gif = in.readParcelable(StoryGif.class.getClassLoader());
        this.videoPieces = in.createTypedArrayList(StoryVideoPiece.CREATOR);
        this.hidden = in.readByte() != 0;
        this.remoteKey = in.readString();
        this.remark = in.readString();
    }

    public static final Creator<StoryDbItem> CREATOR = new Creator<StoryDbItem>() {
        @Override
        public StoryDbItem createFromParcel(Parcel source) {
            return new StoryDbItem(source);
        }

        @Override
        public StoryDbItem[] newArray(int size) {
            return new StoryDbItem[size];
        }
    };
}
