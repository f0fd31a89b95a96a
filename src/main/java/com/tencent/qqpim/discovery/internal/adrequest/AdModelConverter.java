/*
 * Converts server ad protocol objects into the SDK's AdModel with an attached AdDetail, and
 * returns null for any ad whose expire time, in epoch seconds, has already passed. toAdModel
 * copies display, content, tracking URL and display-control fields from a SecureAdvertise, and
 * skips each group whose source object is null. toGdtModel fills only SDK-side fields taken from a
 * position response's GDTSDKInfo. Both methods set detail.uniqueKey through buildKey. buildKey
 * joins position and ad identifiers with pipes, passes the result through AdUtils.hash and renders
 * it as hex.
 */
package com.tencent.qqpim.discovery.internal.adrequest;

import com.tencent.qqpim.discovery.internal.model.AdDetail;
import com.tencent.qqpim.discovery.internal.model.AdModel;
import com.tencent.qqpim.discovery.internal.protocol.AdContentType;
import com.tencent.qqpim.discovery.internal.protocol.Advertise;
import com.tencent.qqpim.discovery.internal.protocol.Content;
import com.tencent.qqpim.discovery.internal.protocol.Display;
import com.tencent.qqpim.discovery.internal.protocol.DisplayCtrl;
import com.tencent.qqpim.discovery.internal.protocol.ExternalEventTracking;
import com.tencent.qqpim.discovery.internal.protocol.ExtraData;
import com.tencent.qqpim.discovery.internal.protocol.GDTSDKInfo;
import com.tencent.qqpim.discovery.internal.protocol.NotifyBar;
import com.tencent.qqpim.discovery.internal.protocol.SecureAdvPositonResp;
import com.tencent.qqpim.discovery.internal.protocol.SecureAdvertise;

import java.util.Iterator;

public class AdModelConverter {
    public static AdModel toAdModel(SecureAdvertise secureAdvertise, int positionId){
        // Current time in whole seconds since the epoch, which is the unit the expire check
        // compares against.
        int now = (int) (System.currentTimeMillis() / 1000);
        // Only an expireTime strictly before now counts as expired, so an ad that expires exactly
        // now still passes. The warning asks the user to set the phone clock to Beijing time,
        // because a wrong local clock changes this comparison.
        if(secureAdvertise.advertise.expireTime < now){
            Logger.warn(secureAdvertise.advertise.advId + " 广告时间过期,请调整手机本地时间为北京时间！！！");
            // Callers get null for expired ads and must handle it, since no model is built at all.
            return null;
        }
        
        AdModel adModel = new AdModel();
        Advertise adv = secureAdvertise.advertise;

        // The detail is linked into the model first, and every later field write goes to this same
        // instance.
        AdDetail adDetail = new AdDetail();
        adModel.detail = adDetail;
        adDetail.positionId = positionId;
        adModel.source = 2;
        adModel.displayMaxTimes = secureAdvertise.displayMaxTimes;
        adModel.clickMaxTimes = secureAdvertise.clickMaxTimes;
        adDetail.percentSpent = secureAdvertise.percentSpent;
        adDetail.displayStartTime = secureAdvertise.displayStartTime;
        adDetail.expireTime = adv.expireTime;

        // Each optional block below is copied only when it is present, so a missing displayInfo,
        // content or displayCtrl leaves those AdDetail fields at their defaults.
        Display display = adv.displayInfo;
        if (display != null) {
            adDetail.text1 = display.text1;
            adDetail.text2 = display.text2;
            adDetail.text3 = display.text3;
            adDetail.text4 = display.text4;
            adDetail.text5 = display.text5;
            adDetail.text6 = display.text6;
            adDetail.imgUrl1 = display.imgUrl1;
            adDetail.imgUrl2 = display.imgUrl2;
            adDetail.imgUrl3 = display.imgUrl3;
            adDetail.videoUrl = display.videoUrl;
            adDetail.picHeight = display.picHeight;
            adDetail.picWidth = display.picWidth;
            adDetail.zipUrl = display.zipUrl;
            adDetail.positionFormatType = display.positionFormatType;
            adDetail.imgList = display.imgList;
        }

        Content content = adv.content;
        if (content != null) {
            adDetail.contentType = content.contentType;
            adDetail.jumpUrl = content.jumpUrl;
            adDetail.packageName = content.packageName;
            adDetail.appDownloadUrl = content.appDownloadUrl;
            adDetail.destType = content.desttype;
            adDetail.customedUrl = content.customedUrl;
            adDetail.channelId = content.channelId;
            adDetail.innerPageAddrParam = content.innerPageAddrParam;
            adDetail.innerPageParams = content.innerPageParams;
            ExtraData exData = content.externalResourceExtraData;
            // Tracking URL lists are copied only for ads that carry externalResourceExtraData.
            // They are read from content.eventTracking, with one list per event kind.
            if (null != exData) {
                adDetail.extraDataType = exData.type;
                adDetail.dynamicJson = exData.dynamicJson;
                ExternalEventTracking et = content.eventTracking;
                adDetail.exposureUrls = et.exposure.urls;
                adDetail.clickUrls = et.click.urls;
                adDetail.startDownloadUrls = et.startDownload.urls;
                adDetail.finishDownloadUrls = et.finishDownload.urls;
                adDetail.closeUrls = et.close.urls;
                adDetail.videoPlayBeginUrls = et.videoPlayBegin.urls;
                adDetail.videoPlayEndUrls = et.videoPlayEnd.urls;
                adDetail.videoPlay25Urls = et.videoPlay25.urls;
                adDetail.videoPlay50Urls = et.videoPlay50.urls;
                adDetail.videoPlay75Urls = et.videoPlay75.urls;
                adDetail.finishInstallUrls = et.finishInstall.urls;
            }
        }

        DisplayCtrl dc = adv.displayCtrl;
        if (dc != null) {
            adDetail.displayTime = dc.displayTime;
            adDetail.displayInterval = dc.displayInterval;
            adDetail.scenes = dc.scenes;
            // The raw code becomes a flag: downloadType 1 gives true and any other value gives
            // false.
            adDetail.isDownloadTypeOne = dc.downloadType == 1;
            adDetail.isDeepLink = dc.isDeepLink;
            // Only rotation 0 sets noRotation, so rotation 1 and rotation 2 both leave it false.
            adDetail.noRotation = dc.rotation == 0;
            adDetail.displayInVipMode = dc.displayInVipMode;
            adDetail.addFlashGuideButton = dc.addFlashGuideButton;
            adDetail.flashPointableArea = dc.flashPointableAera;
            adDetail.isShowLogo = dc.isShowLogo;
        }

        adDetail.context = adv.context;
        // advId is stored in its decimal string form, the same text that buildKey receives below.
        adDetail.advId = String.valueOf(adv.advId);
        String extraInfo = null;
        // Only Inmobi, OPPO and Gifmaker ads add their type code to the key. For example,
        // positionId 7 with advId 123 of type Inmobi (10) hashes "7|123|10", while an H5 ad with
        // the same ids hashes "7|123".
        if (secureAdvertise.advertise.content != null && (secureAdvertise.advertise.content.contentType == AdContentType._EContentType_Inmobi || secureAdvertise.advertise.content.contentType == AdContentType._EContentType_OPPO || secureAdvertise.advertise.content.contentType == AdContentType._EContentType_Gifmaker)) {
            extraInfo = secureAdvertise.advertise.content.contentType + "";
        }
            
        adDetail.uniqueKey = buildKey(positionId + "", adv.advId + "", extraInfo);

        // Any non-empty notify bar list sets hasNotifyBar, even when no entry has type 2. Only the
        // first type 2 entry supplies the text, and the fixed duration of 300 is set together with
        // it.
        if (secureAdvertise.vecNotifyBars != null && !secureAdvertise.vecNotifyBars.isEmpty()) {
            adDetail.hasNotifyBar = true;
            Iterator<NotifyBar> itErater = secureAdvertise.vecNotifyBars
                    .iterator();
            while (itErater.hasNext()) {
                NotifyBar notifyBar = itErater.next();
                if (notifyBar.notifyBarType == 2) {
                    adDetail.notifyBarText = notifyBar.text;
                    adDetail.notifyBarDuration = 300;
                    break;
                }
            }
        }
        return adModel;
    }

    /**
     * Builds a model for an SDK-delegated position. It carries no display or tracking data, only
     * app and position ids, amount, timeout and expiry from GDTSDKInfo.
     */
    public static AdModel toGdtModel(SecureAdvPositonResp advPositionResp) {
        int now = (int) (System.currentTimeMillis() / 1000);
        // Uses the same strict expiry rule as toAdModel; the warning names the position id and app
        // id instead of an ad id.
        if (advPositionResp.gdtSDKInfo.expireTime < now) {
            Logger.warn(advPositionResp.gdtSDKInfo.gdtPosId + " | "
                    + advPositionResp.gdtSDKInfo.appId
                    + " 广告时间过期,请调整手机本地时间为北京时间！！！");
            return null;
        }

        AdModel adModel = new AdModel();
        GDTSDKInfo info = advPositionResp.gdtSDKInfo;
        
        AdDetail detail = new AdDetail();
        detail.isGdtSdk = true;
        detail.sdkType = info.sdkType;
        detail.appId = info.appId;
        detail.gdtPosId = info.gdtPosId;
        detail.gdtPosAmount = info.gdtPosAmount;
        detail.requestTimeout = info.requestTimeout;
        // The second key part is the value of appId + gdtPosId. With no extraInfo, the hashed
        // string contains a single pipe after the position id.
        detail.uniqueKey = buildKey(advPositionResp.positionId + "", advPositionResp.gdtSDKInfo.appId + advPositionResp.gdtSDKInfo.gdtPosId, null);
        adModel.detail = detail;
        detail.positionId = advPositionResp.positionId;
        // source gets the same value that toAdModel assigns.
        adModel.source = 2;
        detail.expireTime = (int) info.expireTime;

        return adModel;
    }

    /**
     * Appends "|" and extraInfo only when extraInfo is non-null, then hex-encodes the AdUtils.hash
     * of the joined string. For example, ("7", "123", null) hashes "7|123".
     */
    private static String buildKey(String posId, String advId, String extraInfo) {
        StringBuilder keyStr = new StringBuilder();
        keyStr.append(posId);
        keyStr.append("|");
        keyStr.append(advId);
        if (extraInfo != null) {
            keyStr.append("|");
            keyStr.append(extraInfo);
        }

        return AdUtils.toHexString(AdUtils.hash(keyStr.toString()));
    }
}
