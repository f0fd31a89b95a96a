package com.tencent.gallerymanager.cloud.task.query.result;

import com.tencent.gallerymanager.cloudfile.model.CloudFileInfo;

import java.util.ArrayList;

/**
 * Receives the files a cloud file query found, e.g. CloudDataManager.queryCategoryFiles.
 */
public interface ResultCallback {
    void onFilesLoaded(ArrayList<CloudFileInfo> files);
}
