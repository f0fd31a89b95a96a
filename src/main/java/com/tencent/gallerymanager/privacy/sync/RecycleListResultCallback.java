/*
 * Turns the router's untyped result into a list for the stored ShellListCallback. An ArrayList is
 * passed on with ret, and anything else, including null, becomes a null list with the same ret.
 * Nothing is called when no callback was given.
 */
package com.tencent.gallerymanager.privacy.sync;

import com.tencent.gallerymanager.cloud.cache.CloudDataRouter.ResultListener;
import com.tencent.gallerymanager.cloud.core.cache.callback.ShellListCallback;

import java.util.ArrayList;

/**
 * 查云回收站列表
 */
class RecycleListResultCallback implements ResultListener {
    final RecycleListLoadTask outer;

    RecycleListResultCallback(RecycleListLoadTask outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(int ret, Object result) {
        ShellListCallback cb = outer.callback;
        if (cb != null) {
            if (result != null && result instanceof ArrayList) {
                cb.onResult(ret, (ArrayList) result);
            } else {
                cb.onResult(ret, null);
            }
        }
    }
}
