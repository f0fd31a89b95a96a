package com.tencent.gallerymanager.ui.main.moment.FaceFusion;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer to one face-fusion request: the result image url (or the error image url and the
 * server's message), and where FaceFusionHelper downloaded each of them.
 */
public class FaceFusionInfo implements Parcelable {
    public String url;
    public String errUrl;
    public String msg;
    public String localPath;
    public String errLocalPath;

    public FaceFusionInfo() {
    }

    protected FaceFusionInfo(Parcel in) {
        url = in.readString();
        errUrl = in.readString();
        msg = in.readString();
        localPath = in.readString();
        errLocalPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(errUrl);
        dest.writeString(msg);
        dest.writeString(localPath);
        dest.writeString(errLocalPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "FaceFusionInfo{url=" + url + ", errUrl=" + errUrl + ", msg=" + msg
                + ", localPath=" + localPath + ", errLocalPath=" + errLocalPath + "}";
    }

    public static final Creator<FaceFusionInfo> CREATOR = new Creator<FaceFusionInfo>() {
        @Override
        public FaceFusionInfo createFromParcel(Parcel in) {
            return new FaceFusionInfo(in);
        }

        @Override
        public FaceFusionInfo[] newArray(int size) {
            return new FaceFusionInfo[size];
        }
    };
}
