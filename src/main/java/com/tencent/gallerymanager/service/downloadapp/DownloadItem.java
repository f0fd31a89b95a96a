/*
 * Holds a plain record pairing a download's name with one of five states and an integer progress
 * value.
 */
package com.tencent.gallerymanager.service.downloadapp;

public class DownloadItem {
    public String name;
    public DownloadStatus status;
    public int progress;

    public DownloadItem(String n, DownloadStatus s, int p) {
        name = n;
        status = s;
        progress = p;
    }

    public enum DownloadStatus {
        STATUS_IDLE,
        STATUS_DOWNLOADING,
        STATUS_PAUSE,
        STATUS_FAIL,
        STATUS_FINISH
    }

}
