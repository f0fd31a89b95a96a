package com.tencent.gallerymanager.datareport.featureupload.realize;

import com.tencent.gallerymanager.util.TimeUtils;

/**
 * When the recorded feature counts are uploaded: at most once a day.
 */
public final class FeatureUploadState {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private FeatureUploadState() {
    }

    /** True once per day; the time of the upload is stored when it says so. */
    public static boolean shouldUpload() {
        return TimeUtils.isIntervalExpired("F_U_S_L_T", DAY);
    }
}
