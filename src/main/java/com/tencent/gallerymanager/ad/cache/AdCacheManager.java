/*
 * Keeps an in-memory cache of ads, filled from AdDatabase on a background task into a map keyed by
 * integer ad type. Getters turn that cache into filtered lists for each placement.
 * showAlertWindowAd uses the cache to display one pop-up ad, and handleAdClick sends a tapped ad
 * to an in-app screen, a web view, an external viewer, an installed app or an app download.
 * loadAds fills the map, then sets the loaded flag and posts IdEvent(1); before that, the getters
 * return empty lists, or null for the two more-page getters. Every getter drops ads outside their
 * time range and hidden ads, and all but the two frame-tab getters also drop ads whose target app
 * is installed. removeAd hides an ad in the database and drops it from the cache, and
 * updateAdConfig rebuilds the database from a config and reloads the cache.
 */
package com.tencent.gallerymanager.ad.cache;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.gallerymanager.advertisement.db.AdDatabase;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.jump.router.UniJumper;
import com.tencent.gallerymanager.bigphotoview.BigPhotoActivity;
import com.tencent.gallerymanager.business.advertisement.ads.AlertWindowAd;
import com.tencent.gallerymanager.business.advertisement.ads.BigPhotoAd;
import com.tencent.gallerymanager.business.advertisement.ads.ClassifyBannerAd;
import com.tencent.gallerymanager.business.advertisement.ads.ClassifyItemAd;
import com.tencent.gallerymanager.business.advertisement.ads.FrameTabAd;
import com.tencent.gallerymanager.business.advertisement.ads.MoreFragAd;
import com.tencent.gallerymanager.business.advertisement.ads.NotificationAd;
import com.tencent.gallerymanager.business.advertisement.ads.TimeLineBannerAd;
import com.tencent.gallerymanager.business.advertisement.ads.TimeLineItemAd;
import com.tencent.gallerymanager.business.advertisement.base.BaseAd;
import com.tencent.gallerymanager.cloudconfig.configfile.advertise.AdConfig;
import com.tencent.gallerymanager.event2.IdEvent;
import com.tencent.gallerymanager.event2.ResultEvent;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.notification.desktop.DesktopNotificationHelper;
import com.tencent.gallerymanager.prefs.VersionStateHelper;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.service.downloadapp.DownloadAppUtils;
import com.tencent.gallerymanager.service.downloadapp.model.CardAdInfo;
import com.tencent.gallerymanager.service.downloadapp.model.DownloadAppInfo;
import com.tencent.gallerymanager.ui.GifGuideActivity;
import com.tencent.gallerymanager.ui.dialog.AlertWindowAdDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.UserProtocolDialog;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.ui.main.account.info.StorageItem;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.account.login.VipConfigManager;
import com.tencent.gallerymanager.ui.main.payment.business.PaymentManager;
import com.tencent.gallerymanager.ui.main.webview.DownloadAppWebViewActivity;
import com.tencent.gallerymanager.ui.main.webview.SecureWebViewActivity;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.PackageUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 负责广告缓存，广告相关统计，广告通用逻辑处理的类
 */
public class AdCacheManager {

    /**
     * Published through double-checked locking in getInstance; volatile makes the fully
     * constructed object visible to threads that skip the lock.
     */
    private static volatile AdCacheManager instance = null;

    /**
     * Application-wide context taken at construction and used for database access, package checks
     * and starting FrameActivity, which is why those intents carry FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;

    /**
     * Stays null until the first loadAds task runs, so every getter checks for null first.
     * removeAd shrinks these lists in place, and the pop-up and notification getters write
     * imagePath into the cached ad objects.
     */
    private ConcurrentHashMap<Integer, ArrayList<BaseAd>> adsByType = null;

    /**
     * Becomes true after the first load finishes and is never reset here, so after updateAdConfig
     * it stays true while the reload is still running.
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static AdCacheManager getInstance() {
        if (instance == null) {
            synchronized (AdCacheManager.class) {
                if (instance == null) {
                    instance = new AdCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only captures the context; the cache stays empty until loadAds is called.
     */
    public AdCacheManager() {
        this.context = AppContextHolder.context;
    }


    /**
     * Reads every cached ad type from AdDatabase in a pool task tagged "cacheAds", so the caller
     * returns at once. All 18 reads finish before any list goes into the map, and only then is
     * loaded set and IdEvent(1) posted, so listeners that re-query on that event see every type. A
     * later call replaces the list for each type the database returns, and a type whose read comes
     * back null keeps its previous list.
     */
    public void loadAds() {
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                ArrayList<BaseAd> recommendPhotoAds = AdDatabase.getInstance(context).getAdsByType(1);
                ArrayList<BaseAd> moreFragAds = AdDatabase.getInstance(context).getAdsByType(7);
                ArrayList<BaseAd> moreFragStoryAds = AdDatabase.getInstance(context).getAdsByType(15);
                ArrayList<BaseAd> classifyBigPhotoAds = AdDatabase.getInstance(context).getAdsByType(9);
                ArrayList<BaseAd> albumBigPhotoAds = AdDatabase.getInstance(context).getAdsByType(21);
                ArrayList<BaseAd> timeLineBannerAds = AdDatabase.getInstance(context).getAdsByType(4);
                ArrayList<BaseAd> timeLineItemAds = AdDatabase.getInstance(context).getAdsByType(5);
                ArrayList<BaseAd> classifyTopItemAds = AdDatabase.getInstance(context).getAdsByType(2);
                ArrayList<BaseAd> classifyListItemAds = AdDatabase.getInstance(context).getAdsByType(3);
                ArrayList<BaseAd> notificationAds = AdDatabase.getInstance(context).getAdsByType(6);
                ArrayList<BaseAd> alertWindowAds = AdDatabase.getInstance(context).getAdsByType(8);
                ArrayList<BaseAd> frameTabAds = AdDatabase.getInstance(context).getAdsByType(16);
                ArrayList<BaseAd> type12Ads = AdDatabase.getInstance(context).getAdsByType(12);
                ArrayList<BaseAd> type13Ads = AdDatabase.getInstance(context).getAdsByType(13);
                ArrayList<BaseAd> type17Ads = AdDatabase.getInstance(context).getAdsByType(17);
                ArrayList<BaseAd> type18Ads = AdDatabase.getInstance(context).getAdsByType(18);
                ArrayList<BaseAd> type19Ads = AdDatabase.getInstance(context).getAdsByType(19);
                ArrayList<BaseAd> type20Ads = AdDatabase.getInstance(context).getAdsByType(20);

                // Created lazily on the first run; later runs reuse the same map, so readers
                // holding it keep seeing updates.
                if (adsByType == null) {
                    adsByType = new ConcurrentHashMap<>();
                }
                // A null list is not stored, so for that key the getters get null from the map,
                // which each of them treats as no ads.
                if (recommendPhotoAds != null) {
                    adsByType.put(1, recommendPhotoAds);
                }
                if (moreFragAds != null) {
                    adsByType.put(7, moreFragAds);
                }

                if (moreFragStoryAds != null) {
                    adsByType.put(15, moreFragStoryAds);
                }

                if (classifyBigPhotoAds != null) {
                    adsByType.put(9, classifyBigPhotoAds);
                }
                if (albumBigPhotoAds != null) {
                    adsByType.put(21, albumBigPhotoAds);
                }
                if (timeLineBannerAds != null) {
                    adsByType.put(4, timeLineBannerAds);
                }
                if (timeLineItemAds != null) {
                    adsByType.put(5, timeLineItemAds);
                }
                if (classifyTopItemAds != null) {
                    adsByType.put(2, classifyTopItemAds);
                }
                if (classifyListItemAds != null) {
                    adsByType.put(3, classifyListItemAds);
                }
                if (notificationAds != null) {
                    adsByType.put(6, notificationAds);
                }
                if (alertWindowAds != null) {
                    adsByType.put(8, alertWindowAds);
                }
                if (frameTabAds != null) {
                    adsByType.put(16, frameTabAds);
                }
                if (type20Ads != null) {
                    adsByType.put(20, type20Ads);
                }
                if (type17Ads != null) {
                    adsByType.put(17, type17Ads);
                }
                if (type18Ads != null) {
                    adsByType.put(18, type18Ads);
                }
                if (type19Ads != null) {
                    adsByType.put(19, type19Ads);
                }
                if (type12Ads != null) {
                    adsByType.put(12, type12Ads);
                }
                if (type13Ads != null) {
                    adsByType.put(13, type13Ads);
                }

                // The flag is set before the event, so any handler of IdEvent(1) that calls
                // isLoaded sees true.
                loaded.set(true);
                EventBus.getDefault().post(new IdEvent(1));
            }
        }, "cacheAds");
    }

    /**
     * Shows at most one pop-up ad per call: the first entry of getAlertWindowAds. It returns
     * silently when the activity is gone, the install is new, the cache isn't loaded, there is no
     * eligible ad, or the user protocol dialog still has to be shown. After showing, the ad goes
     * through removeAd, so it is hidden in the database and does not come back on later calls.
     */
    public void showAlertWindowAd(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (VersionStateHelper.isNewInstall()) {
            return;
        }

        if(!AdCacheManager.getInstance().isLoaded()){
            return;
        }


        ArrayList<AlertWindowAd> alertWindowAdArrayList = AdCacheManager.getInstance().getAlertWindowAds();

        if (alertWindowAdArrayList != null && !alertWindowAdArrayList.isEmpty()) {
            // Checked only once there is an ad to show, so the protocol dialog takes priority over
            // the pop-up ad.
            if (UserProtocolDialog.needShow()) {
                return;
            }
            // Dialog id 39 is the default; an ad with style 1 uses dialog 38 instead.
            int alertWindowDialogId = 39;
            AlertWindowAd alertWindowAd = alertWindowAdArrayList.get(0);
            if (alertWindowAd.style == 1) {
                alertWindowDialogId = 38;
            }

            if (!activity.isFinishing() && !activity.isDestroyed()) {
                Dialog temp = new DialogManager.DialogBuilder(activity, activity.getClass()).createDialog(alertWindowDialogId);
                // The cast assumes both dialog ids create an AlertWindowAdDialog; setAd comes
                // before show so the dialog already has its ad when displayed.
                AlertWindowAdDialog longTimeDialog = (AlertWindowAdDialog) temp;
                longTimeDialog.setAd(alertWindowAd);
                temp.show();
                ReportFacade.report(84978);
                ReportFacade.report(80229);
                // Action code 1 in the ids key marks a show; removeAd reports code 2 and
                // handleAdClick code 3 for the same type and id.
                ReportFacade.reportWithValue(80233, ReportKeys.buildIdsKey(alertWindowAd.adType, alertWindowAd.adId, 1));
                AdCacheManager.getInstance().removeAd(alertWindowAd);
            }
        }
    }


    /**
     * Builds the pop-up list from type 8 in cache order, keeping ads in their time range, not
     * hidden, and whose target app is not installed. Visibility then depends on the account: an ad
     * with isVipVisible always passes; otherwise a VIP user needs checkVipType to match, and a
     * non-VIP user needs extendIntData1 below 2. For example, extendIntData1 of 3 shows to a VIP
     * whose member type is 2 but never to a non-VIP user, while 0 or 1 shows only to non-VIP
     * users.
     */
    public ArrayList<AlertWindowAd> getAlertWindowAds() {
        ArrayList<AlertWindowAd> datas = new ArrayList<>();
        if (adsByType != null) {
            ArrayList<BaseAd> ads = adsByType.get(8);
            // One timestamp is taken per call, so every ad is judged against the same moment.
            long time = System.currentTimeMillis();
            if (ads != null) {
                for (BaseAd ad : ads) {
                    if (ad instanceof AlertWindowAd && ad.isInTimeRange(time) && !ad.isHide
                            && !shouldSkipInstalledApp(context, ad)) {
                        if (ad.isVipVisible || (AccountInfoManager.getInstance().isVip() ? checkVipType(ad)
                                : ((AlertWindowAd) ad).extendIntData1 < 2)) {
                            AlertWindowAd alertWindowAd = (AlertWindowAd) ad;
                            // A jump_big_photo ad is kept only if a matching timeline photo
                            // exists; the found path is written into the cached ad's imagePath,
                            // which handleAdClick reads when the ad is tapped.
                            if ("jump_big_photo".equals(alertWindowAd.jumpContent)) {
                                String path = findJumpImagePath(alertWindowAd);
                                if (!TextUtils.isEmpty(path)) {
                                    alertWindowAd.imagePath = path;
                                    datas.add(alertWindowAd);
                                }
                            } else {
                                datas.add(alertWindowAd);
                            }
                        }
                    }
                }
            }
        }
        return datas;
    }


    /**
     * Same filter as the other getters over the type 9 list, with no account-based visibility
     * check; returns an empty list when nothing is cached.
     */
    public ArrayList<BigPhotoAd> getBigPhotoAds() {
        ArrayList<BigPhotoAd> datas = new ArrayList<>();
        if (adsByType != null) {
            ArrayList<BaseAd> ads = adsByType.get(9);
            long time = System.currentTimeMillis();
            if (!CollectionUtils.isCollectionEmpty(ads)) {
                for (BaseAd ad : ads) {
                    if (ad instanceof BigPhotoAd && ad.isInTimeRange(time) && !ad.isHide
                            && !shouldSkipInstalledApp(context, ad)) {
                        datas.add((BigPhotoAd) ad);
                    }
                }
            }
        }
        return datas;
    }

    /**
     * Same as getBigPhotoAds but reads the type 21 list.
     */
    public ArrayList<BigPhotoAd> getAlbumBigPhotoAds() {
        ArrayList<BigPhotoAd> datas = new ArrayList<>();
        if (adsByType != null) {
            ArrayList<BaseAd> ads = adsByType.get(21);
            long time = System.currentTimeMillis();
            if (!CollectionUtils.isCollectionEmpty(ads)) {
                for (BaseAd ad : ads) {
                    if (ad instanceof BigPhotoAd && ad.isInTimeRange(time) && !ad.isHide
                            && !shouldSkipInstalledApp(context, ad)) {
                        datas.add((BigPhotoAd) ad);
                    }
                }
            }
        }
        return datas;
    }

    /**
     * Returns type 2 banner ads that pass the common filter and whose matchesClassify accepts the
     * given classify type, in cache order.
     */
    public ArrayList<ClassifyBannerAd> getClassifyBannerAds(int type) {
        ArrayList<ClassifyBannerAd> datas = new ArrayList<>();
        if (adsByType != null) {
            ArrayList<BaseAd> ads = adsByType.get(2);
            long time = System.currentTimeMillis();
            if (ads != null) {
                for (BaseAd ad : ads) {
                    if (ad instanceof ClassifyBannerAd && ad.isInTimeRange(time) && !ad.isHide
                            && !shouldSkipInstalledApp(context, ad)) {
                        ClassifyBannerAd timeLineBanner = (ClassifyBannerAd) ad;
                        if (timeLineBanner.matchesClassify(type)) {
                            datas.add(timeLineBanner);
                        }
                    }
                }
            }
        }
        return datas;
    }

    /**
     * Same as getClassifyBannerAds but over the type 3 item ads.
     */
    public ArrayList<ClassifyItemAd> getClassifyItemAds(int type) {
        ArrayList<ClassifyItemAd> datas = new ArrayList<>();
        if (adsByType != null) {
            ArrayList<BaseAd> ads = adsByType.get(3);
            long time = System.currentTimeMillis();
            if (ads != null) {
                for (BaseAd ad : ads) {
                    if (ad instanceof ClassifyItemAd && ad.isInTimeRange(time) && !ad.isHide
                            && !shouldSkipInstalledApp(context, ad)) {
                        ClassifyItemAd timeLineBanner = (ClassifyItemAd) ad;
                        if (timeLineBanner.matchesClassify(type)) {
                            datas.add(timeLineBanner);
                        }
                    }
                }
            }
        }
        return datas;
    }

    /**
     * 获取frame tab广告
     */
    public ArrayList<FrameTabAd> getFrameTabAds() {
        // Reads type 16 and, unlike most getters, keeps ads whose target app is installed. VIP
        // here means a non-zero getVipLevel: a VIP user sees only ads with isVipVisible, and
        // anyone else sees every ad that is in time range and not hidden.
        ArrayList<FrameTabAd> datas = new ArrayList<>();
        boolean isVip = AccountInfoManager.getInstance().getVipLevel() != 0;
        if (adsByType != null) {
            ArrayList<BaseAd> ads = adsByType.get(16);
            long time = System.currentTimeMillis();
            if (ads != null && ads.size() > 0) {
                for (BaseAd ad : ads) {
                    if (ad instanceof FrameTabAd && ad.isInTimeRange(time) && !ad.isHide) {
                        if (isVip && ad.isVipVisible) {
                            datas.add((FrameTabAd) ad);
                        } else if (!isVip) {
                            datas.add((FrameTabAd) ad);
                        }
                    }
                }
            }
        }
        return datas;
    }

    /**
     * 获取frame tab广告
     */
    public ArrayList<FrameTabAd> getFrameTabAdsByType(int adType) {
        // Same rules as getFrameTabAds but for any type key; entries that are not FrameTabAd
        // instances are dropped, so a key holding another ad class yields an empty list.
        ArrayList<FrameTabAd> datas = new ArrayList<>();
        boolean isVip = AccountInfoManager.getInstance().getVipLevel() != 0;
        if (adsByType != null) {
            ArrayList<BaseAd> ads = adsByType.get(adType);
            long time = System.currentTimeMillis();
            if (ads != null && ads.size() > 0) {
                for (BaseAd ad : ads) {
                    if (ad instanceof FrameTabAd && ad.isInTimeRange(time) && !ad.isHide) {
                        if (isVip && ad.isVipVisible) {
                            datas.add((FrameTabAd) ad);
                        } else if (!isVip) {
                            datas.add((FrameTabAd) ad);
                        }
                    }
                }
            }
        }
        return datas;
    }

    /**
     * Returns null, not an empty list, while the cache has not been loaded, so callers must check
     * for null; once loaded, an empty or missing type 7 list gives an empty result.
     */
    public ArrayList<MoreFragAd> getMoreFragAds() {
        if (adsByType != null) {
            ArrayList<MoreFragAd> datas = new ArrayList<>();
            ArrayList<BaseAd> ads = adsByType.get(7);
            long time = System.currentTimeMillis();
            if (!CollectionUtils.isCollectionEmpty(ads)) {
                for (BaseAd ad : ads) {
                    if (ad instanceof MoreFragAd && ad.isInTimeRange(time) && !ad.isHide
                            && !shouldSkipInstalledApp(context, ad)) {
                        datas.add((MoreFragAd) ad);
                    }
                }
            }
            return datas;
        }
        return null;
    }

    /**
     * Same as getMoreFragAds over the type 15 list, including the null result before the first
     * load.
     */
    public ArrayList<MoreFragAd> getMoreFragAdsFromStory() {
        if (adsByType != null) {
            ArrayList<MoreFragAd> datas = new ArrayList<>();
            ArrayList<BaseAd> ads = adsByType.get(15);
            long time = System.currentTimeMillis();
            if (!CollectionUtils.isCollectionEmpty(ads)) {
                for (BaseAd ad : ads) {
                    if (ad instanceof MoreFragAd && ad.isInTimeRange(time) && !ad.isHide
                            && !shouldSkipInstalledApp(context, ad)) {
                        datas.add((MoreFragAd) ad);
                    }
                }
            }
            return datas;
        }
        return null;
    }


    /**
     * Type 6 notification ads with the common filter; as with pop-up ads, a jump_big_photo
     * notification is kept only when findJumpImagePath finds a photo, and that path is stored on
     * the cached ad for handleAdClick.
     */
    public ArrayList<NotificationAd> getNotificationAds() {
        ArrayList<NotificationAd> datas = new ArrayList<>();
        if (adsByType != null) {
            ArrayList<BaseAd> ads = adsByType.get(6);
            long time = System.currentTimeMillis();
            if (ads != null) {
                for (BaseAd ad : ads) {
                    if (ad instanceof NotificationAd && ad.isInTimeRange(time) && !ad.isHide
                            && !shouldSkipInstalledApp(context, ad)) {
                        NotificationAd notificationAd = (NotificationAd) ad;
                        if ("jump_big_photo".equals(notificationAd.jumpContent)) {
                            String path = findJumpImagePath(notificationAd);
                            if (!TextUtils.isEmpty(path)) {
                                notificationAd.imagePath = path;
                                datas.add(notificationAd);
                            }
                        } else {
                            datas.add(notificationAd);
                        }
                    }
                }
            }
        }
        return datas;
    }

    /**
     * Type 4 banner ads that pass the common filter, in cache order.
     */
    public ArrayList<TimeLineBannerAd> getTimeLineBannerAds() {
        ArrayList<TimeLineBannerAd> datas = new ArrayList<>();
        if (adsByType != null) {
            ArrayList<BaseAd> ads = adsByType.get(4);
            long time = System.currentTimeMillis();
            if (ads != null) {
                for (BaseAd ad : ads) {
                    if (ad instanceof TimeLineBannerAd && ad.isInTimeRange(time) && !ad.isHide
                            && !shouldSkipInstalledApp(context, ad)) {
                        datas.add((TimeLineBannerAd) ad);
                    }
                }
            }
        }
        return datas;
    }


    /**
     * Type 5 item ads that pass the common filter, in cache order.
     */
    public ArrayList<TimeLineItemAd> getTimeLineItemAds() {
        ArrayList<TimeLineItemAd> datas = new ArrayList<>();
        if (adsByType != null) {
            ArrayList<BaseAd> ads = adsByType.get(5);
            long time = System.currentTimeMillis();
            if (ads != null) {
                for (BaseAd ad : ads) {
                    if (ad instanceof TimeLineItemAd && ad.isInTimeRange(time) && !ad.isHide
                            && !shouldSkipInstalledApp(context, ad)) {
                        datas.add((TimeLineItemAd) ad);
                    }
                }
            }
        }
        return datas;
    }

    /**
     * Returns whatever AdDatabase.hideAd returns, or 0 for a null ad. The ad's adType picks the
     * cached list, and ArrayList.remove drops the first element equal to the ad; if that list is
     * absent, only the database and the reports are affected.
     */
    public int removeAd(BaseAd ad) {
        int result = 0;
        if (ad != null) {
            result = AdDatabase.getInstance(context).hideAd(ad);
            if (adsByType != null) {
                ArrayList<BaseAd> list = adsByType.get(ad.adType);
                if (list != null) {
                    list.remove(ad);
                }
            }
            ReportFacade.report(80230);
            ReportFacade.reportWithValue(80233, ReportKeys.buildIdsKey(ad.adType, ad.adId, 2));
        }
        return result;
    }

    /**
     * Tells whether a loadAds task has finished at least once.
     */
    public boolean isLoaded() {
        return loaded.get();
    }

    /**
     * Reports the click, then acts on jumpType: 4 opens an in-app screen named by jumpContent, 2
     * opens a web view, 1 hands a URL to the system, 3 launches or downloads an app, and 5 passes
     * jumpContent to UniJumper. Any other jumpType only sends the click reports. The activity
     * parameter shadows the field, so this.context is the application context and plain context is
     * the activity.
     */
    public void handleAdClick(Activity context, BaseAd ad) {
        if (ad != null) {
            ReportFacade.report(80231);
            ReportFacade.reportWithValue(80233, ReportKeys.buildIdsKey(ad.adType, ad.adId, 3));
            if (ad.jumpType == 4) {
                if (!TextUtils.isEmpty(ad.jumpContent)) {
                    // Unknown jumpContent values match no case and do nothing. Most cases start
                    // FrameActivity with an extra_from value naming the tab or feature to show,
                    // using the application context, which needs FLAG_ACTIVITY_NEW_TASK.
                    switch (ad.jumpContent) {
                        case "timeline_fragment":
                            Intent timelineIntent = new Intent(this.context, FrameActivity.class);
                            timelineIntent.putExtra("extra_from", "timeline");
                            timelineIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.context.startActivity(timelineIntent);
                            break;
                        case "classify_fragment":
                            Intent classifyIntent = new Intent(this.context, FrameActivity.class);
                            classifyIntent.putExtra("extra_from", "classify");
                            classifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.context.startActivity(classifyIntent);
                            break;
                        case "more_fragment":
                            Intent moreIntent = new Intent(this.context, FrameActivity.class);
                            moreIntent.putExtra("extra_from", "more");
                            moreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.context.startActivity(moreIntent);
                            break;
                        case "jump_big_photo":
                            // The path is the imagePath set by getAlertWindowAds or
                            // getNotificationAds; other ad classes leave it null and nothing
                            // opens.
                            String path = null;
                            if (ad instanceof AlertWindowAd) {
                                path = ((AlertWindowAd) ad).imagePath;
                            }
                            if (ad instanceof NotificationAd) {
                                path = ((NotificationAd) ad).imagePath;
                            }
                            if (!TextUtils.isEmpty(path)) {
                                // Tries the path as an image key first and falls back to a lookup
                                // by path; if neither finds the image, the click does nothing
                                // more.
                                ImageInfo imageInfo = ImageManager.getInstance().getImageByKey(path);
                                if (imageInfo == null) {
                                    imageInfo = ImageManager.getInstance().getImageByPath(path);
                                }
                                if (imageInfo != null) {
                                    BigPhotoActivity.startSingle(imageInfo, 57);
                                }
                            }
                            break;
                        case "gif_maker":
                            // Started from the activity passed in rather than from the application
                            // context.
                            GifGuideActivity.start(context);
                            ReportFacade.report(80914);
                            break;
                        case "ming_xing":
                            Intent mxIntent = new Intent(this.context, FrameActivity.class);
                            mxIntent.putExtra("extra_from", "idolMeme");
                            mxIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.context.startActivity(mxIntent);
                            break;
                        case "cloud_album":
                            Intent cloudIntent = new Intent(this.context, FrameActivity.class);
                            cloudIntent.putExtra("extra_from", "cloud");
                            cloudIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.context.startActivity(cloudIntent);
                            break;
                        case "story_fragment":
                            Intent storyIntent = new Intent(this.context, FrameActivity.class);
                            storyIntent.putExtra("extra_from", "story");
                            storyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.context.startActivity(storyIntent);
                            break;

                        case "year_report":
                            Intent yearIntent = new Intent(this.context, FrameActivity.class);
                            yearIntent.putExtra("extra_from", "year_report");
                            yearIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.context.startActivity(yearIntent);
                            break;
                        case "recharge_dialog":
                            // A notification ad opens FrameActivity on the story tab and posts
                            // ResultEvent(5); any other ad cancels the ad notification and starts
                            // payment from the activity. Both routes report the same pay action.
                            if (ad instanceof NotificationAd) {
                                Intent freeIntent = new Intent(this.context, FrameActivity.class);
                                freeIntent.putExtra("extra_from", "story");
                                freeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                this.context.startActivity(freeIntent);
                                EventBus.getDefault().post(new ResultEvent(5));
                                ReportFacade.report(80991);
                            } else {
                                DesktopNotificationHelper.cancelAdNotification();
                                PaymentManager.getInstance().startPay(context, "space");
                                ReportFacade.report(80990);
                            }
                            BeaconReporter.reportPayAction("EnterPay_StoryTab");
                            break;
                        case "clear":
                            Intent clearIntent = new Intent(this.context, FrameActivity.class);
                            clearIntent.putExtra("extra_from", "clean");
                            clearIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.context.startActivity(clearIntent);
                            break;
                    }
                }
            } else if (ad.jumpType == 2) {
                try {
                    // The URL falls back from jumpUrl to downloadUrl to jumpContent. Any exception
                    // here is printed and the click report already sent stands.
                    String url = ad.parseJumpContent().jumpUrl;
                    if (TextUtils.isEmpty(url)) {
                        url = ad.parseJumpContent().downloadUrl;
                    }
                    if (TextUtils.isEmpty(url)) {
                        url = ad.jumpContent;
                    }
                    String shareIconUrl = ad.shareIconUrl;
                    if (!TextUtils.isEmpty(shareIconUrl)) {
                        // With a share icon the page opens through startWithOrientation, otherwise
                        // through startBasic; both get extendStringData and the resolved url.
                        // Action code 11 is reported only if the start call returns without
                        // throwing.
                        SecureWebViewActivity.startWithOrientation(context, 0, ad.extendStringData, url, shareIconUrl);
                    } else {
                        SecureWebViewActivity.startBasic(context, 0, ad.extendStringData, url);
                    }
                    reportAdEvent(ad, 11);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (ad.jumpType == 1) {
                // Uses the same jumpUrl, downloadUrl, jumpContent fallback as jumpType 2 but opens
                // the URL with ACTION_VIEW from the activity, so the system picks the handler. If
                // starting throws, for example when no app can handle the URI, the exception is
                // printed and action 12 is not reported.
                try {
                    String url = ad.parseJumpContent().jumpUrl;
                    if (TextUtils.isEmpty(url)) {
                        url = ad.parseJumpContent().downloadUrl;
                    }
                    if (TextUtils.isEmpty(url)) {
                        url = ad.jumpContent;
                    }
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                    reportAdEvent(ad, 12);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (ad.jumpType == 3) {
                // Both values come from the parsed jumpContent; the installed check below decides
                // between launching the app and the two download routes.
                String packageName = ad.parseJumpContent().packageName;
                String url = ad.parseJumpContent().downloadUrl;
                if (!TextUtils.isEmpty(packageName) && PackageUtils.isPackageInstalled(context, packageName)) {
                    try {
                        // If the package has no launch activity this returns null, setFlags then
                        // throws inside the try, and nothing starts and action 15 is not reported.
                        Intent intent = context.getPackageManager()
                                .getLaunchIntentForPackage(packageName);
                        // setFlags replaces any flags already on the launch intent rather than
                        // adding to them.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        context.startActivity(intent);
                        ReportFacade.report(80300);
                        ReportFacade.reportWithValue(80233, ReportKeys.buildIdsKey(ad.adType, ad.adId, 15));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // If the app is not installed, a download URL opens the download page.
                    // Otherwise, a non-empty jumpContent starts the download directly. In both
                    // cases CardAdInfo ties the download to this ad's type and id.
                    if (!TextUtils.isEmpty(url)) {
                        try {
                            DownloadAppInfo info = ad.parseJumpContent();
                            info.cardAdInfo = (new CardAdInfo(0, ad.adType, ad.adId));
                            DownloadAppWebViewActivity.launch(context, ad.extendStringData, url, info);
                            reportAdEvent(ad, 4);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (!TextUtils.isEmpty(ad.jumpContent)) {
                        DownloadAppInfo info = ad.parseJumpContent();
                        info.cardAdInfo = (new CardAdInfo(0, ad.adType, ad.adId));
                        ReportFacade.report(80301);
                        // Action 16 is reported before DownloadAppUtils starts the download.
                        ReportFacade.reportWithValue(80233, ReportKeys.buildIdsKey(ad.adType, ad.adId, 16));
                        DownloadAppUtils.startNew(info);
                    }
                }
            } else if (ad.jumpType == 5) {
                // jumpContent is passed on unchanged, whatever its value.
                UniJumper.jumpFromContext(context, ad.jumpContent);
            }
        }
    }

    /**
     * Rebuilds the stored ads from the config and, only if that succeeds, starts an asynchronous
     * reload. The result comes back before the cache refresh finishes, so callers that need the
     * new ads should wait for IdEvent(1).
     */
    public boolean updateAdConfig(AdConfig adConfig) {
        boolean result = AdDatabase.getInstance(context).rebuildAds(adConfig);
        if (result) {
            loadAds();
        }
        return result;
    }

    /**
     * Matches a pop-up ad's extendIntData1 against the current member type: 2 needs member type 1,
     * 3 needs 2, and 4 needs 3, so extendIntData1 4 with member type 3 gives true. Values below 2
     * or above 4 give false.
     */
    private boolean checkVipType(BaseAd ad) {
        AlertWindowAd tmp = (AlertWindowAd) ad;
        if (tmp.extendIntData1 >= 2) {
            StorageItem item = VipConfigManager.getInstance().getCurrentMemberInfo();
            String message = "vip type memberType=" + item.type + " vipType=" + tmp.extendIntData1;
            if (tmp.extendIntData1 == 2 && item.type == 1) {
                return true;
            }
            if (tmp.extendIntData1 == 3 && item.type == 2) {
                return true;
            }
            return tmp.extendIntData1 == 4 && item.type == 3;
        }
        return false;
    }

    /**
     * Finds a timeline photo for a jump_big_photo ad. jumpBigPhotoClassify holds tag ids joined by
     * "&~&", and the path of the first of up to 100 timeline images that carries any of those tags
     * is returned. For example, "3&~&7" over 250 images checks only the first 100 and returns the
     * first one tagged 3 or 7. Ads of other classes, empty ids, no images or no match give null.
     */
    private String findJumpImagePath(BaseAd ad) {
        try {
            String ids = null;
            if (ad instanceof AlertWindowAd) {
                ids = ((AlertWindowAd) ad).jumpBigPhotoClassify;
            }
            if (ad instanceof NotificationAd) {
                ids = ((NotificationAd) ad).jumpBigPhotoClassify;
            }

            if (!TextUtils.isEmpty(ids)) {
                ArrayList<ImageInfo> list = ImageManager.getInstance().getTimelineImages();
                // Caps the scan at 100 images, lowered to the list size when the list is shorter,
                // so get(i) stays in range.
                int len = 100;
                // Each piece is parsed with Integer.valueOf during the comparison; a non-numeric
                // piece throws, and the catch below turns that into a null result.
                String[] tagId = ids.split("&~&");
                if (list != null && list.size() < len) {
                    len = list.size();
                }
                AbsImageInfo path = null;
                if (list != null) {
                    // The outer loop stops as soon as path is set; the inner break and the check
                    // above it end the other two loops at the same point.
                    for (int i = 0; i < len && path == null; i++) {
                        ArrayList<Integer> labels = list.get(i).tagIds;
                        if (labels != null) {
                            for (Integer label : labels) {
                                if (path != null) {
                                    break;
                                }
                                for (String e : tagId) {
                                    if (label.intValue() == Integer.valueOf(e)) {
                                        path = list.get(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                if (path != null) {
                    return path.path;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 检查跳转应用是否已经安装，如果已经安装则不展示
     */
    private boolean shouldSkipInstalledApp(Context context, BaseAd baseAd) {
        // True only for an app-jump ad (jumpType 3) whose parsed package name is non-empty and
        // installed; a null ad or context gives false. The getters use it to hide ads that would
        // only launch an app the user already has.
        return baseAd != null && context != null
                && baseAd.jumpType == 3 && !TextUtils.isEmpty(baseAd.parseJumpContent().packageName)
                && PackageUtils.isPackageInstalled(context, baseAd.parseJumpContent().packageName);
    }

    /**
     * Sends a counter for types 11, 12 and 4, which handleAdClick passes for the web view,
     * external view and download page routes. Then, for a non-null ad, it sends the shared event
     * with the type as the action code; any other type sends only that shared event.
     */
    private void reportAdEvent(BaseAd ad, int type) {
        if (type == 11) {
            ReportFacade.report(80296);
        } else if (type == 12) {
            ReportFacade.report(80297);
        } else if (type == 4) {
            ReportFacade.report(80232);
        }
        if (ad != null) {
            ReportFacade.reportWithValue(80233, ReportKeys.buildIdsKey(ad.adType, ad.adId, type));
        }
    }

}
