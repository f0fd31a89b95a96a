package com.tencent.gallerymanager.service.downloadapp.model;

/**
 * The ad card an app download came from, for the download reports: the position (0 in-app,
 * 1 from a web page), the ad type and the ad id.
 */
public class CardAdInfo {
    public int positionId;
    public int type;
    public int adId;

    public CardAdInfo(int positionId, int type, int adId) {
        this.positionId = positionId;
        this.type = type;
        this.adId = adId;
    }
}
