// Stand-in for the contact-backup promo SDK's APK downloader (com.cydanix.core.ContactManager): the maker's download source is not here, so a started download is cancelled at once.
package com.cydanix.core;

import java.io.File;

import common.foundation.platform.app.base.context.AppContextHolder;

public class ContactManager {
    private static final ContactManager sInstance = new ContactManager();
    private DownloadListener listener;
    private boolean started;

    public static ContactManager getInstance() {
        return sInstance;
    }

    public String getFilePath() {
        return new File(AppContextHolder.appContext.getCacheDir(), "belnonor.apk").getAbsolutePath();
    }

    public boolean isDownloaded() {
        return new File(getFilePath()).exists();
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    public boolean isDownloadStarted() {
        return started;
    }

    public void startDownload() {
        started = false;
        if (listener != null) {
            listener.onCancel();
        }
    }

    public void pauseOrResume() {
    }

    public void release() {
        listener = null;
        started = false;
    }
}
