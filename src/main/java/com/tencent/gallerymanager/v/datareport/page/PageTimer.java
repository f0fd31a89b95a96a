/*
 * Measures how long each page is visible, leaving out paused time, and reports the duration when
 * the page ends. onPageBegin stores a start time keyed by refer plus request id, or by the
 * activity's class name. onPagePause marks the moment of pausing, and onPageResume shifts the
 * start forward by the paused span. onPageEnd computes the duration, removes the entry and sends
 * the duration through BeaconReporter and ReportKeys. All four share the static pageBeginTimes map
 * and need the same page, refer and requestId to reach the same entry; they do nothing when page
 * is null or BusinessCloudConfig has sync disabled.
 */
package com.tencent.gallerymanager.v.datareport.page;

import android.text.TextUtils;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.BusinessCloudConfig;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;

import java.util.HashMap;

/**
 * 页面浏览时间统计管理器
 * 耗时单位为毫秒
 */
public class PageTimer {

    /**
     * An entry lives from onPageBegin until the matching onPageEnd; a second onPageBegin with the
     * same key replaces the earlier start.
     */
    private static HashMap<String, TimeRecord> pageBeginTimes = new HashMap<>();

    /**
     * With a refer, the key is refer_requestId even when the id is -1; for example, refer "album"
     * and requestId 3 give "album_3". Without a refer, only BaseFragmentActivity pages are keyed,
     * by simple class name; any other page gets null and is not timed.
     */
    private static String buildPageKey(Object page, String refer, int requestId) {
        String key;
        if (!TextUtils.isEmpty(refer)) {
            key = String.format("%s_%d", refer, requestId);
        } else {
            if (page instanceof BaseFragmentActivity) {
                key = page.getClass().getSimpleName();
            } else {
                key = null;
            }
        }
        return key;
    }

    /**
     * Unlike the key, the reported name never contains the request id, which is reported as a
     * separate argument.
     */
    private static String resolvePageName(Object page, String refer) {
        String name = null;
        if (TextUtils.isEmpty(refer)) {
            if (page instanceof BaseFragmentActivity) {
                name = page.getClass().getSimpleName();
            }
        } else {
            name = refer;
        }
        return name;
    }

    /**
     * 页面展示
     *
     * @param requestId -1 表示不附加来源后缀
     * @param refer     页面标识，为空时使用 Activity 类名
     */
    public static void onPageBegin(Object page, final String refer, final int requestId) {

        // The tag omits the suffix when requestId is -1, unlike the timing key. It is sent even
        // when page is null or sync is disabled.
        if (!TextUtils.isEmpty(refer)) {
            if (requestId != -1) {
                AppManager.getInstance().reportTag("" + refer + "_" + requestId);
            } else {
                AppManager.getInstance().reportTag(refer);
            }
        }

        if (page == null)
            return;
        if (!BusinessCloudConfig.isSyncEnabled())
            return;

        String pageKey = buildPageKey(page, refer, requestId);
        if (pageKey != null) {
            // A new record starts with viewTime set to the begin timestamp and pausedAt at 0.
            TimeRecord timeRecord = new TimeRecord(System.currentTimeMillis());
            pageBeginTimes.put(pageKey, timeRecord);

            StringBuilder sb = new StringBuilder("onPageBegin ");
            sb.append(pageKey);
        }
    }

    public static void onPageEnd(Object page, final String refer, final int requestId) {
        if (page == null)
            return;
        if (!BusinessCloudConfig.isSyncEnabled())
            return;
        String pageKey = buildPageKey(page, refer, requestId);

        if (pageKey != null) {
            TimeRecord timeRecord = pageBeginTimes.get(pageKey);
            if (timeRecord != null) {
                String reportString = resolvePageName(page, refer);
                // If the page is still paused, the duration stops at the pause time. Example:
                // begin at 1000, pause at 4000, end at 9000 without a resume gives 3000 ms.
                long viewTime = (timeRecord.pausedAt > 0 ? timeRecord.pausedAt : System.currentTimeMillis()) - timeRecord.viewTime;

                // Removed before reporting, so a second onPageEnd finds no record and reports
                // nothing.
                pageBeginTimes.remove(pageKey);

                StringBuilder sb1 = new StringBuilder();
                sb1.append("onPageEnd report");
                sb1.append(" reportString = ").append(reportString);

                StringBuilder sb2 = new StringBuilder();
                sb2.append("onPageEnd report");
                sb2.append(" left sViewTimeMap size = ").append(pageBeginTimes.size());

                BeaconReporter.reportViewPageTime(reportString, requestId, viewTime);
                ReportKeys.reportDuration(reportString, requestId, viewTime);
            }
            StringBuilder sb = new StringBuilder("onPageEnd ");
            sb.append(pageKey);
        }
    }

    public static void onPagePause(Object page, final String refer, final int requestId) {
        if (page == null)
            return;
        if (!BusinessCloudConfig.isSyncEnabled())
            return;
        String pageKey = buildPageKey(page, refer, requestId);

        if (pageKey != null) {
            TimeRecord timeRecord = pageBeginTimes.get(pageKey);
            if (timeRecord != null) {
                // A repeated pause overwrites pausedAt with the later time.
                timeRecord.pausedAt = System.currentTimeMillis();
            }

            StringBuilder stringBuilder = new StringBuilder("onPagePause ");
            stringBuilder.append(pageKey);
        }
    }

    public static void onPageResume(Object page, final String refer, final int requestId) {
        if (page == null)
            return;
        if (!BusinessCloudConfig.isSyncEnabled())
            return;

        String pageKey = buildPageKey(page, refer, requestId);

        if (pageKey != null) {
            TimeRecord timeRecord = pageBeginTimes.get(pageKey);
            if (timeRecord != null) {
                // Moving viewTime forward by the pause span keeps end minus viewTime equal to the
                // visible time. Example: begin 1000, pause 4000, resume 6000 sets viewTime to
                // 3000, so ending at 9000 reports 6000 ms.
                if (timeRecord.pausedAt > 0) {
                    timeRecord.viewTime += (System.currentTimeMillis() - timeRecord.pausedAt);
                    timeRecord.pausedAt = 0;
                }
            }

            StringBuilder stringBuilder = new StringBuilder("onPageResume ");
            stringBuilder.append(pageKey);
        }
    }

    private static class TimeRecord {
        /**
         * Begin timestamp in ms. Each resume pushes it later, so after any pause it no longer
         * equals the real start.
         */
        public long viewTime;
        public long pausedAt; //暂停时的时间，用于过滤暂停时的时长

        public TimeRecord(long viewTime) {
            this.viewTime = viewTime;
        }
    }
}
