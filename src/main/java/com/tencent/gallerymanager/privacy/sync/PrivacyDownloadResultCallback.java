/*
 * Passes a CloudDataRouter result on to the ShellListCallback held by the owning
 * PrivacyDownloadCallback, keeping the code unchanged and the data only when it is an ArrayList.
 */
package com.tencent.gallerymanager.privacy.sync;

import com.tencent.gallerymanager.cloud.cache.CloudDataRouter;
import com.tencent.gallerymanager.cloud.core.cache.callback.ShellListCallback;

import java.util.ArrayList;

class PrivacyDownloadResultCallback implements CloudDataRouter.ResultListener {
    final PrivacyDownloadCallback owner;

    PrivacyDownloadResultCallback(PrivacyDownloadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int code, Object data) {
        ShellListCallback host = owner.callback;
        if (host != null) {
            // Any payload that is not a list, null included, arrives as a null list with the same
            // code, so the receiver must handle null.
            if (data != null && data instanceof ArrayList) {
                host.onResult(code, (ArrayList) data);
            } else {
                host.onResult(code, null);
            }
        }
    }
}
