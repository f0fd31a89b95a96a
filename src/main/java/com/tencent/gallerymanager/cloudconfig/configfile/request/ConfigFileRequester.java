/*
 * Entry point for fetching config files. It checks the network, then asks a ConfigFileManager
 * built for the given ids. createFileManager must be called before requestConfigFile2. When a file
 * loads successfully, the strategy for its id runs first, if there is one, and then the callback
 * is told; errors reach the callback with only their code.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.request;

import android.content.Context;

import com.tencent.wscl.base.log.Logger;

import com.tencent.gallerymanager.cloudconfig.configfile.ConfigFileCallback;
import com.tencent.gallerymanager.cloudconfig.configfile.manager.ConfigFileManager;
import com.tencent.gallerymanager.cloudconfig.configfile.strategy.ConfigFileStrategy;
import com.tencent.gallerymanager.cloudconfig.configfile.strategy.ConfigFileStrategyFactory;
import com.tencent.gallerymanager.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class ConfigFileRequester implements ConfigFileListener {

    private static String TAG = "a";

    private Context context;
    private ConfigFileCallback listener;
    private ConfigFileManager fileManager;

    public ConfigFileRequester(Context context, ConfigFileCallback listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    public void createFileManager(List<Integer> fileIds) {
        // Copied into a new list, so later changes to the caller's list do not reach the manager.
        // A null list becomes an empty one, which the manager reports as error 5.
        List<Integer> fileIds2 = new ArrayList<>();
        if (fileIds != null && fileIds.size() > 0) {
            fileIds2.addAll(fileIds);
        }
        fileManager = new ConfigFileManager(context, fileIds2, this);
    }

    @Override
    public void onSuccess(int fileId) {
        ConfigFileStrategy strategy = ConfigFileStrategyFactory.create(fileId);
        if (strategy != null) {
            strategy.execute();
        }
        if (listener != null) {
            listener.onSuccess(fileId);
        }
    }

    @Override
    public void onError(int fileId, int errorCode) {
        if (listener != null) {
            // The file id is dropped and the callback gets only the code, e.g. 4 for a failed
            // download or 5 for an empty id list.
            listener.onFailure(errorCode);
        }
    }

    public void requestConfigFile2() {
        Logger.info(TAG, "requestConfigFile()");
        // With no network the request fails with code 1 before the manager is used.
        if (!NetworkUtils.isNetworkAvailable()) {
            Logger.error(TAG, "GetConfigFileWorker run() network is not connect");
            if (listener != null) {
                listener.onFailure(1);
            }
            return;
        }
        fileManager.requestConfigFile();
    }
}
