package com.tencent.gallerymanager.service.downloadapp.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One download status (download.manager.DownloadStatus) as it crosses back from
 * DownloadAppService to its client.
 */
public class LDownloadMsgParcelable implements Parcelable {
    private long totalBytes;
    private long downloadedBytes;
    private int errorCode;
    private String errorMessage;
    private String appName;
    private String savePath;
    private int extra;
    private int status;

    public LDownloadMsgParcelable() {
    }

    protected LDownloadMsgParcelable(Parcel in) {
        totalBytes = in.readLong();
        downloadedBytes = in.readLong();
        errorCode = in.readInt();
        errorMessage = in.readString();
        appName = in.readString();
        savePath = in.readString();
        extra = in.readInt();
        status = in.readInt();
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public int getExtra() {
        return extra;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(totalBytes);
        dest.writeLong(downloadedBytes);
        dest.writeInt(errorCode);
        dest.writeString(errorMessage);
        dest.writeString(appName);
        dest.writeString(savePath);
        dest.writeInt(extra);
        dest.writeInt(status);
    }

    public static final Creator<LDownloadMsgParcelable> CREATOR = new Creator<LDownloadMsgParcelable>() {
        @Override
        public LDownloadMsgParcelable createFromParcel(Parcel in) {
            return new LDownloadMsgParcelable(in);
        }

        @Override
        public LDownloadMsgParcelable[] newArray(int size) {
            return new LDownloadMsgParcelable[size];
        }
    };
}
