package com.tencent.gallerymanager.cloudfile.model;

/**
 * One file of the cloud space as a cloud file query hands it on (cloud.task.query.result.ResultCallback);
 * its callers order the files by their time.
 */
public class CloudFileInfo {
    public long timestamp;

    public long getTimestamp() {
        return timestamp;
    }
}
