/*
 * Reports a result code, a finish signal, item batches with total and current counts, and per-step
 * progress.
 */
package com.tencent.gallerymanager.cloud.core.cache.callback;

import java.util.ArrayList;

public interface ProgressCallback<T> {
    void onResult(int code);

    void onFinish();

    void onItems(ArrayList<T> items, int total, int current);

    void onProgress(int step, long... counts);
}
