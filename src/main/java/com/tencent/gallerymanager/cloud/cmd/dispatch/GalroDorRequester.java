/*
 * Wraps the pull driver that GalroDorFactory builds for the context, type and callback;
 * requestGalroDor hands the id to pullConchs, and results return through that callback.
 */
package com.tencent.gallerymanager.cloud.cmd.dispatch;

import android.content.Context;

import com.tencent.gallerymanager.galrodor.pull.GalroDorCallback;
import com.tencent.gallerymanager.galrodor.pull.GalroDorFactory;
import com.tencent.gallerymanager.galrodor.pull.GalroDorService;
import com.tencent.gallerymanager.galrodor.pull.GalroDorType;

public class GalroDorRequester {
    private GalroDorService driver;

    public GalroDorRequester(Context context, GalroDorType type, GalroDorCallback callback) {
        this.driver = GalroDorFactory.create(context, type, callback);
    }

    public void requestGalroDor(int cmdId) {
        String s = "requestGalroDor() galroDorId = " + cmdId;
        driver.pullConchs(cmdId);
    }
}
