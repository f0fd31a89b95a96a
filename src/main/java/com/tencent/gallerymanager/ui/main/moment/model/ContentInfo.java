/*
 * Describes one content entry of a moment: its source image, type, crop and display rectangles,
 * start and end indices, selection flag and face-fusion data. Only these fields go through a
 * Parcel. defaultElement comes back as a fresh EffectParams, and elements, overlayLayer and
 * effectLayer come back null after unparcelling. writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package com.tencent.gallerymanager.ui.main.moment.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.main.moment.FaceFusion.FaceFusionInfo;
import com.tencent.gallerymanager.ui.main.moment.drawable.FilterPlayerDrawable;
import com.tencent.gallerymanager.ui.main.moment.filter.ParamFilter;

import java.util.ArrayList;

public class ContentInfo implements Parcelable {
    /**
     * Defaults to 0 and is carried through the parcel as an int.
     */
    public int type = 0;
    public int startIndex;
    public int endIndex;
    public RectF cropRect;
    public RectF displayRect;

    /**
     * Starts as a new instance on every construction path, including unparcelling, so it is never
     * null there.
     */
    public EffectParams defaultElement = new EffectParams();
    public ArrayList<EffectParams> elements;

    public FilterPlayerDrawable overlayLayer;
    public ParamFilter effectLayer;

    public ImageInfo imageInfo;
    public FaceFusionInfo faceFusionInfo;

    public boolean selected = false;

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    /**
     * Leaves every field at its declared default; imageInfo stays null.
     */
    public ContentInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.imageInfo, flags);
        dest.writeInt(this.type);
        dest.writeParcelable(this.cropRect, flags);
        dest.writeParcelable(this.displayRect, flags);
        dest.writeInt(this.startIndex);
        dest.writeInt(this.endIndex);
        // The boolean is stored as one byte, and any non-zero byte reads back as true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.faceFusionInfo, flags);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field means inserting
     * it at the same position in both.
     */
    public ContentInfo(Parcel in) {
        this.imageInfo = in.readParcelable(ImageInfo.class.getClassLoader());
        this.type = in.readInt();
        this.cropRect = in.readParcelable(RectF.class.getClassLoader());
        this.displayRect = in.readParcelable(RectF.class.getClassLoader());
        this.startIndex = in.readInt();
        this.endIndex = in.readInt();
        this.selected = in.readByte() != 0;
        this.faceFusionInfo = in.readParcelable(FaceFusionInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<ContentInfo> CREATOR = new Parcelable.Creator<ContentInfo>() {
        @Override
        public ContentInfo createFromParcel(Parcel source) {
            return new ContentInfo(source);
        }

        @Override
        public ContentInfo[] newArray(int size) {
            return new ContentInfo[size];
        }
    };
}
