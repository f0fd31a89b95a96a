package com.tencent.gallerymanager.service.downloadapp.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One download as it crosses to DownloadAppService: the task name, its url and the extra info.
 */
public class LDownloadInfoParcelable implements Parcelable {
    private String name;
    private String url;
    private String extra;

    public LDownloadInfoParcelable() {
    }

    protected LDownloadInfoParcelable(Parcel in) {
        name = in.readString();
        url = in.readString();
        extra = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(extra);
    }

    public static final Creator<LDownloadInfoParcelable> CREATOR = new Creator<LDownloadInfoParcelable>() {
        @Override
        public LDownloadInfoParcelable createFromParcel(Parcel in) {
            return new LDownloadInfoParcelable(in);
        }

        @Override
        public LDownloadInfoParcelable[] newArray(int size) {
            return new LDownloadInfoParcelable[size];
        }
    };
}
