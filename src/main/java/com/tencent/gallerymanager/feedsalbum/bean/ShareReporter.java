package com.tencent.gallerymanager.feedsalbum.bean;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;

/**
 * Report share behavior
 */
public final class ShareReporter {

    /**
     * Single shared instance. The private constructor blocks others.
     */
    public static final ShareReporter instance = new ShareReporter();

    private ShareReporter() {}

    /**
     * Sends event 80154 with the detail "shareId;remark". For example, shareId "abc" with remark 3
     * is sent as "abc;3".
     */
    public final void report(final int reportId, final String shareId, final int remark) {
        ReportFacade.report(80154, ReportKeys.buildCompactKey(46, reportId, shareId + ";" + remark));
    }

    // Bit 2 of the mask means the remark was left out and defaults to 0
    public static void reportWithDefault(final ShareReporter shareReporter, final int reportId, final String shareId, final int remark, final int n, final Object o) {
        shareReporter.report(reportId, shareId, (n & 0x4) != 0x0 ? 0 : remark);
    }
}
