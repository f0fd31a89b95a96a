/*
 * Reads the ad configuration through the config accessor and hands it to the ad cache. Only when
 * the cache update succeeds does it report the ad count and one identifier key for each non-null
 * ad. execute delegates to loadAdConfig, which returns early on a null config before reportAds
 * runs.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.strategy;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.business.advertisement.base.BaseAd;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.ConfigFileAccessor;
import com.tencent.gallerymanager.cloudconfig.configfile.advertise.AdConfig;
import com.tencent.gallerymanager.ad.cache.AdCacheManager;

public final class AdConfigStrategy implements ConfigFileStrategy {
    @Override
    public void execute() {
        loadAdConfig();
    }

    private void loadAdConfig() {
        AdConfig adConfig = ConfigFileAccessor.getAdConfig();
        if (adConfig == null) {
            return;
        }
        reportAds(adConfig);
    }

    private void reportAds(AdConfig adConfig) {
        if (adConfig == null) {
            return;
        }
        // Reporting depends on this result: when updateAdConfig returns false, none of the reports
        // below are sent.
        boolean updateSuccess = AdCacheManager.getInstance().updateAdConfig(adConfig);

        if(!updateSuccess){
            return;
        }

        if (null != adConfig.adList && adConfig.adList.size() > 0) {
            // 上报广告状态
            ReportFacade.addIntValue(80228, adConfig.adList.size());
            // Null entries are skipped, so the per-ad keys can be fewer than the count reported
            // just above.
            for (BaseAd ad : adConfig.adList) {
                if (ad != null) {
                    ReportFacade.addParamValues(80233,
                            ReportKeys.buildIdsKey(ad.adType, ad.adId, 0));
                }
            }
        }
    }
}
