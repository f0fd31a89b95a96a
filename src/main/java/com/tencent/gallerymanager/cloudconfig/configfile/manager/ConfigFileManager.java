/*
 * Drives config file updates for a fixed list of file ids. It sits between the updater that talks
 * to the server and the file downloader. requestConfigFile starts the updater. Each ServerConfInfo
 * it returns has its md5 and timestamp saved and is then downloaded on a pool thread. On download
 * success the temp file is moved into place and checked against the saved md5. Only a valid file
 * counts as success for the listener and has its success md5 and timestamp stored. Both download
 * callbacks report the outcome back to the updater.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.manager;

import GaldeDor.ServerConfInfo;

import android.content.Context;

import com.tencent.wscl.base.log.Logger;

import com.tencent.gallerymanager.cloudconfig.configfile.download.ConfigFileDownloadListener;
import com.tencent.gallerymanager.cloudconfig.configfile.download.FileDownloader;
import com.tencent.gallerymanager.cloudconfig.configfile.net.ConfigReporter;
import com.tencent.gallerymanager.cloudconfig.configfile.request.ConfigFileListener;
import com.tencent.gallerymanager.cloudconfig.configfile.updater.ConfigUpdateListener;
import com.tencent.gallerymanager.cloudconfig.configfile.updater.ConfigUpdater;
import com.tencent.gallerymanager.cloudconfig.configfile.updater.ConfigUpdaterFactory;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.List;

/**
 * 云控文件管理类
 */
public class ConfigFileManager implements ConfigUpdateListener, ConfigFileDownloadListener {

    private static final String TAG = "a";

    private Context context;
    private List<Integer> fileIds;
    private ConfigFileListener listener;

    /**
     * Built in the constructor with this object as its listener, so onConfigReceived and onError
     * arrive here.
     */
    private ConfigUpdater configLoader;

    public ConfigFileManager(Context context, List<Integer> fileIds, ConfigFileListener listener) {
        super();
        this.context = context;
        this.fileIds = fileIds;
        this.listener = listener;

        configLoader = ConfigUpdaterFactory.createUpdater(context, 1, fileIds, this);
    }

    @Override
    public void onConfigReceived(ServerConfInfo info) {
        Logger.info(TAG, "onProtocolProcessorSuccess()");
        // A null info is dropped: no download starts and no listener is called.
        if (info == null) {
            Logger.info(TAG, "onProtocolProcessorSuccess list null");
            return;
        }
        // Must come before the download, because isConfigFileValid2 later compares the stored file
        // against this saved md5.
        ConfigFileStore.saveConfigInfo(info);

        startDownload(info);
    }

    @Override
    public void onError(int errorCode) {
        Logger.info(TAG, "onProtocolProcessorFailure() = " + errorCode);
        if (listener != null) {
            // -1 stands for an error that is not tied to a single file id.
            listener.onError(-1, errorCode);
        }
    }

    @Override
    public void onDownloadSuccess2(ServerConfInfo info, int downloadSize) {
        Logger.info(TAG, "onDownloadSuccess() fileId/downloadSize = " + info.fileId + "/" + downloadSize);

        // 1 复制最新下载完成的文件到配置文件目录
        ConfigFileStorage.storeConfigFile(info);
        Logger.info(TAG, "config file storage success !");

        // 2 校验配置文件是否有效
        boolean isValid = ConfigFileStorage.isConfigFileValid2(info.fileId);
        // Validation parses the file just moved into place and compares the md5 of its body with
        // the value saved in onConfigReceived; if no md5 was saved, the file is invalid.
        if (isValid) {
            Logger.info(TAG, "onDownloadSuccess isValid true!");
            if (listener != null) {
                // Called before saveSuccessConfigInfo, so while the listener runs, the stored
                // success md5 and timestamp still hold their previous values.
                listener.onSuccess(info.fileId);
            }
            ConfigFileStore.saveSuccessConfigInfo(info);

            notifyListener(info, true, downloadSize);
            ConfigReporter.reportIntValue(8, info.fileId, 0);
        } else {
            Logger.info(TAG, "onDownloadSuccess isValid false!");
            // For an invalid file the updater is told it failed with size 0, and the reporter gets
            // -1.
            notifyListener(info, false, 0);
            ConfigReporter.reportIntValue(8, info.fileId, -1);
        }
    }

    @Override
    public void onDownloadFailure2(ServerConfInfo info) {
        Logger.info(TAG, "onDownloadFailure() fileId = " + info.fileId);

        if (listener != null) {
            // Error code 4 is used for a failed transfer, sent together with the real file id.
            listener.onError(info.fileId, 4);
        }
        notifyListener(info, false, 0);
    }

    private void startDownload(final ServerConfInfo info) {
        final FileDownloader downloader = new FileDownloader(this);
        Logger.info(TAG, "downloadV2 download " + info.fileId);
        // The work runs on a pool thread named after the file id, so both download callbacks
        // arrive on that thread, not on the caller's. An exception from download is only logged
        // and reaches no listener.
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.info(TAG, "downloadV2 run ," + info.fileId);
                    downloader.download(context, info);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.info(TAG, "downloadV2 exception ," + info.fileId + ", e = " + e.getMessage());
                }
            }
        }, "thread_download_" + info.fileId);
    }

    private void notifyListener(final ServerConfInfo info, final boolean loadSuccess, final int downloadSize) {
        // Skipped when the factory produced no updater.
        if (configLoader != null) {
            configLoader.report(info, loadSuccess, downloadSize);
        }
    }

    public void requestConfigFile() {
        // A null or empty id list fails at once with error 5 instead of starting the updater.
        if (fileIds != null && fileIds.size() > 0) {
            Logger.info(TAG, "requestConfigFile size = " + fileIds.size());
            configLoader.start();
        } else {
            Logger.info(TAG, "requestConfigFile list null");
            if (listener != null) {
                listener.onError(-1, 5);
            }
        }
    }

}
