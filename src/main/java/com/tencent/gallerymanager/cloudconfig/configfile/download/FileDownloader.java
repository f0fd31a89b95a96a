/*
 * Downloads one config file on the calling thread into the config directory under a temp name,
 * then tells the listener whether it worked. It makes sure the directory exists, hands the URL to
 * the network-layer downloader with a tag built from the file id and the current time, and sends
 * progress values to ConfigReporter along the way. A success carries the downloaded byte count.
 * The temp file is left where it is, for the listener to move into place.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.download;

import GaldeDor.ServerConfInfo;

import android.content.Context;
import android.os.Bundle;

import com.tencent.wscl.base.log.Logger;

import com.tencent.gallerymanager.cloudconfig.configfile.manager.ConfigFileStorage;
import com.tencent.gallerymanager.cloudconfig.configfile.net.ConfigReporter;
import com.tencent.gallerymanager.net.listener.ListenerDispatcher;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 云控文件下载器
 */
public class FileDownloader {

    private static final String TAG = "a";

    /**
     * May be null; the outcome is then only logged.
     */
    private ConfigFileDownloadListener listener;

    public FileDownloader(ConfigFileDownloadListener listener) {
        super();
        this.listener = listener;
    }

    public void download(Context context, ServerConfInfo info) {
        Logger.info(TAG, "downloadV2 start, " + info.fileId + ", url = " + info.url);

        // Reports value 6 for this file id before any disk or network work begins.
        ConfigReporter.reportIntValue(6, info.fileId, 0);

        // Created first so the temp file has a directory to be saved into.
        ConfigFileStorage.createConfigDir();

        // 1 configFileDir
        String configFileDir = ConfigFileStorage.getConfigDir();
        Logger.info(TAG, "downloadV2 configFileDir = " + configFileDir);

        // realDownloader download
        com.tencent.gallerymanager.net.listener.FileDownloader realDownloader = new com.tencent.gallerymanager.net.listener.FileDownloader(context, info.fileId + "_" + System.currentTimeMillis() + "_");
        realDownloader.setFilesDirPath(configFileDir);
        // Saved as <fileId>_temp.dat, e.g. 12_temp.dat; ConfigFileStorage.getTempFilePath resolves
        // to the same file, which is how storeConfigFile later finds it.
        realDownloader.setSaveName(ConfigFileStorage.getTempFileName(info.fileId));
        // Only one attempt is made (the downloader does not retry); a failure goes straight to
        // onDownloadFailure2.
        realDownloader.setListener(new ListenerDispatcher.Listener() {

            @Override
            public void onSuccess() {
                ConfigReporter.reportIntValue(7, info.fileId, 0);
            }

            @Override
            public void onNetworkEvent(Bundle result) {
                Logger.info(TAG, "downloadV2, netevent " + info.fileId);
                // The bundle may be null; only a non-null one produces an "errcode;url" report.
                if (result != null) {
                    int errcode = result.getInt("errcode");
                    String value = errcode + ";" + info.url;
                    ConfigReporter.reportStringValue(7, info.fileId, value);
                }
            }

            @Override
            public void onData(android.os.Bundle bundle) {
                // do nothing
            }
        });

        AtomicLong downloadedSize = new AtomicLong();
        // The boolean result is what picks the callback below; downloadedSize is filled in by the
        // downloader.
        boolean isDowloadSuccess = realDownloader.download(info.url, false, downloadedSize);
        Logger.info(TAG, "downloadV2 finish, " + info.fileId + ", isDowloadSuccess = " + isDowloadSuccess + ", downloadSize = " + downloadedSize);

        // Narrowed to int for the listener; a size above Integer.MAX_VALUE does not keep its value
        // through the cast.
        int downloadSize = (int) downloadedSize.get();
        if (isDowloadSuccess) {
            Logger.info(TAG, "config file download success !");
            if (listener != null) {
                listener.onDownloadSuccess2(info, downloadSize);
            }
        } else {
            if (listener != null) {
                listener.onDownloadFailure2(info);
            }
        }
    }
}
