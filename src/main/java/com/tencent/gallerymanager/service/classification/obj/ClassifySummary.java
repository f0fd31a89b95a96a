/*
 * Describes one classification category for display and for transfer between processes: its id,
 * name, cover image, image count and list position. Several constructors fill different subsets of
 * the fields and leave the rest at their defaults. Only id, name, cover, imageCount and position
 * travel through the Parcel or the copy constructor. coverPath, images and type come back at their
 * field defaults.
 */
package com.tencent.gallerymanager.service.classification.obj;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;

import java.util.ArrayList;

public class ClassifySummary implements Parcelable {
    public int                     id        = -1;
    public String                  name      = "";
    public String                  coverPath = null;
    public AbsImageInfo           cover     = null;
    public int                     imageCount   = 0;
    public int                     position  = 0;
    public ArrayList<ImageInfo>    images    = null;
    public int                     type      = 1;

    public ClassifySummary() {

    }

    public ClassifySummary(int id, String name) {
        this.id = id;
        this.name = name;
        this.cover = null;
    }

    public ClassifySummary(int id, String name, AbsImageInfo cover) {
        this.id = id;
        this.name = name;
        this.cover = cover;
    }

    public ClassifySummary(int id, String name, int count, int position) {
        this.id = id;
        this.name = name;
        this.cover = null;
        this.imageCount = count;
        this.position = position;
    }

    /**
     * Must read in the exact order writeToParcel writes: int, string, parcelable cover, int, int.
     * The cover's class is loaded through AbsImageInfo's class loader.
     */
    protected ClassifySummary(Parcel in) {
        id = in.readInt();
        name = in.readString();
        cover = in.readParcelable(AbsImageInfo.class.getClassLoader());
        imageCount = in.readInt();
        position = in.readInt();
    }

    public static final Creator<ClassifySummary> CREATOR = new Creator<ClassifySummary>() {
        @Override
        public ClassifySummary createFromParcel(Parcel in) {
            return new ClassifySummary(in);
        }

        @Override
        public ClassifySummary[] newArray(int size) {
            return new ClassifySummary[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeParcelable(cover, i);
        parcel.writeInt(imageCount);
        parcel.writeInt(position);
    }

    /**
     * Copies the cover by reference, so both summaries share the same image object.
     */
    public ClassifySummary(ClassifySummary other) {
        this.id = other.id;
        this.name = other.name;
        this.cover = other.cover;
        this.imageCount = other.imageCount;
        this.position = other.position;
    }
}
