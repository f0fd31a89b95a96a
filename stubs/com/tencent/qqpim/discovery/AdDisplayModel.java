// Stand-in for the discovery ad SDK's ad item (com.tencent.qqpim.discovery.AdDisplayModel): the fields the splash reads.
package com.tencent.qqpim.discovery;

public class AdDisplayModel {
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
    public String uniqueKey;
    public String title;
    public boolean preload;

    public void setPreload(boolean preload) {
        this.preload = preload;
    }

    public String getAdInfo() {
        return "AdDisplayModel{style=" + style + ", styleId=" + styleId + ", image=" + imageUrl + ", video=" + videoUrl + "}";
    }
}
