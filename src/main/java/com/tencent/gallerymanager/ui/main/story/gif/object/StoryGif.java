package com.tencent.gallerymanager.ui.main.story.gif.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A gif the app made from the user's photos, as the story gif table keeps it. Travels inside
 * StoryDbItem's parcel.
 */
public class StoryGif implements Parcelable {
    public int id;
    public int width;
    public int height;
    public long size;
    public String path;
    /** When the gif was made, in ms. */
    public long createTime;
    public String sha;
    public int uploadState;
    /** Number of photos combined into the gif. */
    public int combinedCount;

    public StoryGif() {
    }

    protected StoryGif(Parcel in) {
        id = in.readInt();
        width = in.readInt();
        height = in.readInt();
        size = in.readLong();
        path = in.readString();
        createTime = in.readLong();
        sha = in.readString();
        uploadState = in.readInt();
        combinedCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(size);
        dest.writeString(path);
        dest.writeLong(createTime);
        dest.writeString(sha);
        dest.writeInt(uploadState);
        dest.writeInt(combinedCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StoryGif> CREATOR = new Creator<StoryGif>() {
        @Override
        public StoryGif createFromParcel(Parcel in) {
            return new StoryGif(in);
        }

        @Override
        public StoryGif[] newArray(int size) {
            return new StoryGif[size];
        }
    };
}
