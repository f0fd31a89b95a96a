// Stand-in for the contact-backup promo SDK's download callback (com.cydanix.core.DownloadListener).
package com.cydanix.core;

public interface DownloadListener {
    void onFinished();

    void onProgress(float progress);

    void onPause();

    void onCancel();
}
