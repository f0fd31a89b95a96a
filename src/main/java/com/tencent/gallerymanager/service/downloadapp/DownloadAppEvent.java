/*
 * Describes one app download's state: a package name, a status from the enum and an integer
 * progress, all set at construction.
 */
package com.tencent.gallerymanager.service.downloadapp;

public class DownloadAppEvent {

    public enum STATUS {
        STATUS_IDLE,
        STATUS_DOWNLOADING,
        STATUS_PAUSE,
        STATUS_FAIL,
        STATUS_FINISH
    }

    public String packageName;
    public STATUS status;
    public int progress;


    public DownloadAppEvent(String packageName, STATUS status, int progress) {
        this.packageName = packageName;
        this.status = status;
        this.progress = progress;
    }
}
