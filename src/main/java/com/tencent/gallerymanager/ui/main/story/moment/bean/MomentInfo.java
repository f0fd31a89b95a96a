/*
 * Base of the moment beans: each subclass fixes an integer type and a slide position, and all of
 * them parcel as type, then position, then their own fields. The shared CREATOR reads the type
 * first and uses it to pick which subclass constructor reads the rest, so the base Parcel
 * constructor reads only the position.
 */
package com.tencent.gallerymanager.ui.main.story.moment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.gallerymanager.model.ImageInfo;

import java.util.ArrayList;

public abstract class MomentInfo implements Parcelable {

    protected int type;
    /**
     * 幻灯片位置
     **/
    protected int position;

    /**
     * Type 0 builds PhotoMomentInfo, 2 builds MulPhotosMomentInfo, and any other value builds
     * StoryMomentInfo; the type that was read is then stored back with setType.
     */
    public static final Creator<MomentInfo> CREATOR = new Creator<MomentInfo>() {
        @Override
        public MomentInfo createFromParcel(Parcel source) {
            int type = source.readInt();
            MomentInfo momentInfo;
            if (type == 0) {
                momentInfo = new PhotoMomentInfo(source);
            } else if (type == 2) {
                momentInfo = new MulPhotosMomentInfo(source);
            } else {
                momentInfo = new StoryMomentInfo(source);
            }
            momentInfo.setType(type);
            return momentInfo;
        }

        @Override
        public MomentInfo[] newArray(int size) {
            return new MomentInfo[size];
        }
    };

    public MomentInfo(int type, int position) {
        this.type = type;
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 获取精彩瞬间的图片信息
     *
     * @return {@link ImageInfo}
     */
    public abstract ArrayList<ImageInfo> getImages();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.position);
    }

    // 类型已由 CREATOR 先读取，这里只读位置
    protected MomentInfo(Parcel in) {
        this.position = in.readInt();
    }
}
