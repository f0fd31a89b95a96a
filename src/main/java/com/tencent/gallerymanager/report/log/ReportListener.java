/*
 * Callbacks a report job uses to announce its state, progress, counts, errors, completion and
 * reset.
 */
package com.tencent.gallerymanager.report.log;

public interface ReportListener {
    void onState(int state);

    void onProgress(int progress, int total, String msg);

    void onCount(int count, int total);

    void onError(int errCode, String errMsg);

    void onFinish();

    void onReset();
}
