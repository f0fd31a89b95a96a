package com.tencent.gallerymanager.cloudconfig.pull;

import android.content.Context;

import com.tencent.gallerymanager.cloudconfig.configfile.ConfigFileCallback;
import com.tencent.gallerymanager.cloudconfig.configfile.GetConfigFileWorker;
import com.tencent.gallerymanager.cloudconfig.configfile.request.ConfigFileRequester;

import java.util.ArrayList;

/**
 * One pull of the config files: asks the server for the files GetConfigFileWorker lists, stores
 * and applies each one that arrives, and tells the callback per file (or the error).
 */
public class CloudConfigTask implements Runnable {
    private final ConfigFileRequester requester;

    public CloudConfigTask(Context context, ConfigFileCallback callback) {
        requester = new ConfigFileRequester(context, callback);
        ArrayList<Integer> fileIds = new ArrayList<>();
        GetConfigFileWorker.fillFileIds(fileIds);
        requester.createFileManager(fileIds);
    }

    @Override
    public void run() {
        requester.requestConfigFile2();
    }
}
