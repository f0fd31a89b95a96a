package com.tencent.gallerymanager.ui.main.story.video.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo or clip of a story video: a row of story_video_detail (id is the story, position its
 * place in the video). Parcelable so the photo-change screen can hand a list back.
 */
public class StoryVideoPiece implements Parcelable {
    public int id;
    public String path;
    public String sha;
    public int position;
    public String extend1;
    public String extend2;
    public long createTime;
    public int orientation;

    public StoryVideoPiece() {
    }

    protected StoryVideoPiece(Parcel in) {
        id = in.readInt();
        path = in.readString();
        sha = in.readString();
        position = in.readInt();
        extend1 = in.readString();
        extend2 = in.readString();
        createTime = in.readLong();
        orientation = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeString(sha);
        dest.writeInt(position);
        dest.writeString(extend1);
        dest.writeString(extend2);
        dest.writeLong(createTime);
        dest.writeInt(orientation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StoryVideoPiece> CREATOR = new Creator<StoryVideoPiece>() {
        @Override
        public StoryVideoPiece createFromParcel(Parcel in) {
            return new StoryVideoPiece(in);
        }

        @Override
        public StoryVideoPiece[] newArray(int size) {
            return new StoryVideoPiece[size];
        }
    };
}
