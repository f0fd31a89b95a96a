package com.tencent.gallerymanager.datareport.featureupload;

import com.tencent.gallerymanager.analytics.report.ReportFacade;

/**
 * Feature-use counters: each call records an item (and its parameter text) in ReportFacade;
 * commit and upload hand what was recorded to the report channel.
 */
public final class FeatureUploadManager {
    private FeatureUploadManager() {
    }

    public static void report(int itemId) {
        ReportFacade.addItem(itemId);
    }

    /** A null parameter records the plain item. */
    public static void report(int itemId, String param) {
        if (param == null) {
            ReportFacade.addItem(itemId);
        } else {
            ReportFacade.addParamValues(itemId, param);
        }
    }

    public static void upload(int itemId) {
        report(itemId);
    }

    public static void upload(int itemId, String param) {
        report(itemId, param);
    }

    public static void reportFeature(int itemId) {
        report(itemId);
    }

    public static void reportFeatureWithParam(int itemId, String param) {
        report(itemId, param);
    }

    public static void commit() {
        ReportFacade.commit();
    }

    public static void upload() {
        ReportFacade.commit();
    }

    /** Writes out the counts gathered today. */
    public static void addDailyStatics() {
        ReportFacade.flush();
    }

    public static void startDataReport() {
        ReportFacade.commitAll();
    }
}
