/*
 * Turns an advertising configuration JSON string into fields of an AdConfig: a version number, a
 * clear-before flag and a list of typed ad objects. The parser reads the top-level object, then
 * walks the "ads" array. For each entry it picks a BaseAd subclass from "ad_type" and lets that
 * object fill itself through readFromJson. AdDatabase.rebuildAds later reads the filled AdConfig:
 * it compares adVersion with the stored version and uses hasSwitch to decide whether to wipe the
 * table first.
 */
package com.tencent.gallerymanager.ad.cache;

import android.text.TextUtils;

import com.tencent.gallerymanager.business.advertisement.ads.AlertWindowAd;
import com.tencent.gallerymanager.business.advertisement.ads.BigPhotoAd;
import com.tencent.gallerymanager.business.advertisement.ads.ClassifyBannerAd;
import com.tencent.gallerymanager.business.advertisement.ads.ClassifyItemAd;
import com.tencent.gallerymanager.business.advertisement.ads.FrameTabAd;
import com.tencent.gallerymanager.business.advertisement.ads.MomentShareGiftAd;
import com.tencent.gallerymanager.business.advertisement.ads.MomentShareHongbaoAd;
import com.tencent.gallerymanager.business.advertisement.ads.MoreFragAd;
import com.tencent.gallerymanager.business.advertisement.ads.NotificationAd;
import com.tencent.gallerymanager.business.advertisement.ads.StoryAd;
import com.tencent.gallerymanager.business.advertisement.ads.TimeLineBannerAd;
import com.tencent.gallerymanager.business.advertisement.ads.TimeLineItemAd;
import com.tencent.gallerymanager.business.advertisement.base.BaseAd;
import com.tencent.gallerymanager.cloudconfig.configfile.advertise.AdConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析广告配置 JSON
 */
public final class AdConfigParser {

    /**
     * The only instance. The parser keeps no fields of its own, so one object serves every caller.
     */
    public static final AdConfigParser INSTANCE = new AdConfigParser();

    private AdConfigParser() {
    }

    /**
     * Writes into the passed adConfig instead of returning a new object. Fields are set in order,
     * so if "ads" is missing or an entry lacks "ad_type", the JSONException stops the rest. In
     * that case adVersion and hasSwitch are already set, but adList is left untouched.
     */
    public void parseAdConfig(AdConfig adConfig, String jsonData) {
        ArrayList<BaseAd> adList = new ArrayList<>();

        // Empty or null input, or a null target, leaves adConfig unchanged.
        if (TextUtils.isEmpty(jsonData) || adConfig == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            // A missing "ad_version" throws before any field is written.
            adConfig.adVersion = jsonObject.getInt("ad_version");
            // Only the integer 1 gives true; 0 or any other number gives false.
            adConfig.hasSwitch = jsonObject.getInt("is_clear_before") == 1;
            JSONArray jsonArray = jsonObject.getJSONArray("ads");
            // An empty array skips the assignment below, so adList keeps whatever it held before.
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0, size = jsonArray.length(); i < size; i++) {
                    BaseAd ad;
                    JSONObject obj;
                    obj = jsonArray.getJSONObject(i);
                    if (obj != null) {
                        // Maps type codes to classes, and several codes share a class: 7 and 15
                        // both give MoreFragAd, 9 and 21 both give BigPhotoAd, and 16 to 20 all
                        // give FrameTabAd. Unlisted codes such as 10, 11 or 14 are dropped without
                        // notice. AdDatabase.buildAd uses the same table to rebuild stored rows,
                        // so a type added here also needs a case there before stored ads of that
                        // type load back.
                        switch (obj.getInt("ad_type")) {
                            case 9:
                                ad = new BigPhotoAd();
                                ad.readFromJson(obj);
                                adList.add(ad);
                                break;
                            case 8:
                                ad = new AlertWindowAd();
                                ad.readFromJson(obj);
                                adList.add(ad);
                                break;
                            case 6:
                                ad = new NotificationAd();
                                ad.readFromJson(obj);
                                adList.add(ad);
                                break;
                            case 1:
                                ad = new StoryAd();
                                ad.readFromJson(obj);
                                adList.add(ad);
                                break;
                            case 2:
                                ad = new ClassifyBannerAd();
                                ad.readFromJson(obj);
                                adList.add(ad);
                                break;
                            case 3:
                                ad = new ClassifyItemAd();
                                ad.readFromJson(obj);
                                adList.add(ad);
                                break;
                            case 4:
                                ad = new TimeLineBannerAd();
                                ad.readFromJson(obj);
                                adList.add(ad);
                                break;
                            case 5:
                                ad = new TimeLineItemAd();
                                ad.readFromJson(obj);
                                adList.add(ad);
                                break;
                            case 7:
                                ad = new MoreFragAd();
                                ad.readFromJson(obj);
                                adList.add(ad);
                                break;
                            case 15:
                                ad = new MoreFragAd();
                                ad.readFromJson(obj);
                                adList.add(ad);
                                break;
                            case 12:
                                ad = new MomentShareGiftAd();
                                ad.readFromJson(obj);
                                adList.add(ad);
                                break;
                            case 13:
                                ad = new MomentShareHongbaoAd();
                                ad.readFromJson(obj);
                                adList.add(ad);
                                break;
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                            case 20:
                                ad = new FrameTabAd();
                                ad.readFromJson(obj);
                                adList.add(ad);
                                break;
                            case 21:
                                ad = new BigPhotoAd();
                                ad.readFromJson(obj);
                                adList.add(ad);
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Replaces the list as a whole. It holds only entries with a known type, in array
                // order.
                adConfig.adList = adList;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
