// Stand-in for the discovery ad SDK's ad item (com.tencent.qqpim.discovery.AdDisplayModel): the fields the splash reads.
package com.tencent.qqpim.discovery;

import android.os.Parcel;
import android.os.Parcelable;

public class AdDisplayModel implements Parcelable {
    public int adType;
    public String appId;
    public String positionId;
    public int loginAppId;
    public int style;
    public int styleId;
    public int openType;
    public String imageUrl;
    public String imageFileName;
    public String videoUrl;
    public String videoFileName;
    public String buttonText;
    public boolean hasButton;
    public int buttonClickType;
    public int displaySeconds;
    public boolean showLogo;
    public boolean isGdtAd;
    public String festivalData;
    public String miniProgramId;
    public String miniProgramFlag;
    public long overTime;
    public long serverTime;
    public boolean needPreloadDisADID;
    public Object reportInfo;
    /** Package name of the advertised app (shrunk name P as the SDK ships it; AdManager, AdAppDetailActivity). */
    public String P;
    /** Report key and title of the ad (RewardActionDispatcher). */
    /** App name, download url and ad id of the advertised app (shrunk names w, O, i; AdAppDetailActivity). */
    public String w;
    public String O;
    public int i;
    public String uniqueKey;
    public boolean shown;

    public void setShown(boolean shown) {
        this.shown = shown;
    }
    public String title;
    /** Second line and icon of the ad (CleanAdHolder, the cache clean red pack). */
    public String subTitle;
    public String iconUrl;
    public boolean preload;
    /** Report ids, dialog texts, video info and download flag of a re-sign ad (goldsystem SignCard). */
    public int sessionId;
    public int adSourceType;
    public String footerText;
    public String contentText;
    public String videoInfo;
    public boolean autoDownload;

    /** Template id, custom text and report data of a feed video ad (story list StoryMoneyADHolder). */
    public int templateType;
    public String customText;
    public String extraData;

    /** The stand-in plays no ad video, so it has never ended. */
    public boolean isVideoEnded() {
        return false;
    }

    public void setPreload(boolean preload) {
        this.preload = preload;
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    public String getAdInfo() {
        return "AdDisplayModel{style=" + style + ", styleId=" + styleId + ", image=" + imageUrl + ", video=" + videoUrl + "}";
    }

    public AdDisplayModel() {
    }

    protected AdDisplayModel(Parcel in) {
        adType = in.readInt();
        appId = in.readString();
        positionId = in.readString();
        loginAppId = in.readInt();
        style = in.readInt();
        styleId = in.readInt();
        openType = in.readInt();
        imageUrl = in.readString();
        imageFileName = in.readString();
        videoUrl = in.readString();
        videoFileName = in.readString();
        buttonText = in.readString();
        hasButton = in.readByte() != 0;
        buttonClickType = in.readInt();
        displaySeconds = in.readInt();
        showLogo = in.readByte() != 0;
        isGdtAd = in.readByte() != 0;
        festivalData = in.readString();
        miniProgramId = in.readString();
        miniProgramFlag = in.readString();
        overTime = in.readLong();
        serverTime = in.readLong();
        needPreloadDisADID = in.readByte() != 0;
        P = in.readString();
        w = in.readString();
        O = in.readString();
        i = in.readInt();
        uniqueKey = in.readString();
        title = in.readString();
        subTitle = in.readString();
        iconUrl = in.readString();
        preload = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(adType);
        dest.writeString(appId);
        dest.writeString(positionId);
        dest.writeInt(loginAppId);
        dest.writeInt(style);
        dest.writeInt(styleId);
        dest.writeInt(openType);
        dest.writeString(imageUrl);
        dest.writeString(imageFileName);
        dest.writeString(videoUrl);
        dest.writeString(videoFileName);
        dest.writeString(buttonText);
        dest.writeByte((byte) (hasButton ? 1 : 0));
        dest.writeInt(buttonClickType);
        dest.writeInt(displaySeconds);
        dest.writeByte((byte) (showLogo ? 1 : 0));
        dest.writeByte((byte) (isGdtAd ? 1 : 0));
        dest.writeString(festivalData);
        dest.writeString(miniProgramId);
        dest.writeString(miniProgramFlag);
        dest.writeLong(overTime);
        dest.writeLong(serverTime);
        dest.writeByte((byte) (needPreloadDisADID ? 1 : 0));
        dest.writeString(P);
        dest.writeString(w);
        dest.writeString(O);
        dest.writeInt(i);
        dest.writeString(uniqueKey);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(iconUrl);
        dest.writeByte((byte) (preload ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdDisplayModel> CREATOR = new Creator<AdDisplayModel>() {
        @Override
        public AdDisplayModel createFromParcel(Parcel in) {
            return new AdDisplayModel(in);
        }

        @Override
        public AdDisplayModel[] newArray(int size) {
            return new AdDisplayModel[size];
        }
    };
}
