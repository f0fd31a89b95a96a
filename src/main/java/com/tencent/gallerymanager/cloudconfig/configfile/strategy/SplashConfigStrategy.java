/*
 * Replaces the cached splash ad records with those in the splash config and queues image downloads
 * for them. applySplashConfig reports an event, deletes the cached files of every stored record,
 * clears the store and inserts the new records. For each new record it then enqueues pulls for
 * every URL in remotePath, plus localPath and tag, and reports that the ad was issued. A null
 * config changes nothing.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.strategy;

import android.text.TextUtils;

import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.GalroDorPullImageWorker;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.ConfigFileAccessor;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.splash.SplashConfig;
import com.tencent.gallerymanager.database.AdConfigStore;
import com.tencent.gallerymanager.model.UploadRecord;
import com.tencent.gallerymanager.ui.main.splash.ad2.SplashCacheUtils;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;

/**
 * 开屏广告配置文件更新策略
 */
public class SplashConfigStrategy implements ConfigFileStrategy {
    @Override
    public void execute() {
        loadSplashConfig();
    }

    private void loadSplashConfig() {
        SplashConfig splashConfig = ConfigFileAccessor.getSplashConfig();
        if (splashConfig == null) {
            return;
        }
        applySplashConfig(splashConfig);
    }

    private void applySplashConfig(SplashConfig splashConfig) {
        if (splashConfig != null) {
            ReportFacade.reportEvent(81123);
            AdConfigStore adConfigStore = AdConfigStore.getInstance(AppContextHolder.appContext);
            // 删除存储图片
            ArrayList<UploadRecord> ad_records = adConfigStore.queryAll();
            // Files are removed using the old rows, so this must run before clearAll wipes them;
            // once the rows are gone, nothing would point at those files.
            if (ad_records != null && ad_records.size() > 0) {
                for (UploadRecord record : ad_records) {
                    SplashCacheUtils.deleteAdFiles(record);
                }
            }

            // 清空数据库
            adConfigStore.clearAll();

            // A null or empty item list still leaves the store cleared and the old files deleted,
            // so each config fully replaces the previous one.
            ArrayList<UploadRecord> ar_fileds = splashConfig.items;
            if (ar_fileds != null && ar_fileds.size() > 0) {
                adConfigStore.insertAll(ar_fileds);

                for (UploadRecord uploadRecord : ar_fileds) {
                    if (!TextUtils.isEmpty(uploadRecord.remotePath)) {
                        // remotePath may hold several URLs separated by semicolons, so a;b
                        // enqueues two pulls, each cached at the path derived from its own URL.
                        // split drops trailing empty strings, but an empty segment between two
                        // separators, as in a;;b, is still enqueued.
                        String[] paths = uploadRecord.remotePath.split(";");
                        if (paths != null && paths.length > 0) {
                            for (int i = 0; i < paths.length; i++) {
                                GalroDorPullImageWorker.enqueue(
                                        3
                                        , paths[i]
                                        , SplashCacheUtils.getCachePathForUrl(paths[i])
                                );
                            }
                        }
                    }
                    // localPath and tag are treated as URLs too and pulled the same way, with the
                    // same first argument 3 that the remote paths use.
                    if (!TextUtils.isEmpty(uploadRecord.localPath)) {
                        GalroDorPullImageWorker.enqueue(
                                3
                                , uploadRecord.localPath
                                , SplashCacheUtils.getCachePathForUrl(uploadRecord.localPath)
                        );
                    }
                    if (!TextUtils.isEmpty(uploadRecord.tag)) {
                        GalroDorPullImageWorker.enqueue(
                                3
                                , uploadRecord.tag
                                , SplashCacheUtils.getCachePathForUrl(uploadRecord.tag)
                        );
                    }
                    // The issued report is sent for every record, even one that has no URLs to
                    // pull.
                    BeaconReporter.reportSplashShow(SplashCacheUtils.getAdType(uploadRecord),
                            "issued", -1);
                }
            }
        }
    }
}
