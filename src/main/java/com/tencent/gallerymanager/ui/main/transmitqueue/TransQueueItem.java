/*
 * Wraps one transfer-queue entry around a download record, an upload record or a bare state code,
 * one per constructor. It derives the display name, percentages and a status code from whichever
 * is set. Where both records are checked, the download record wins.
 */
package com.tencent.gallerymanager.ui.main.transmitqueue;

import com.tencent.gallerymanager.transmitcore.object.DownloadPhotoInfo;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;

/**
 * 传输队列的一项
 */
public class TransQueueItem {
    public String displayName;

    public DownloadPhotoInfo downloadInfo;

    /**
     * 上传有
     */
    public UploadPhotoInfo uploadInfo;

    public String subtitle;


    /**
     * Reads only download progress: 100 times getProgress, truncated, e.g. 0.425 gives 42.
     * Upload-only items return 0 here and use getUploadPercent.
     */
    public int getPercent() {

        if (downloadInfo != null) {
            return (int) (100 * downloadInfo.getProgress());
        }

        return 0;
    }

    public String getName() {
        if (downloadInfo != null) {
            return downloadInfo.key;
        } else if (uploadInfo != null) {
            return uploadInfo.fileId;
        }
        return "";
    }


    /**
     * For example, 512 of 2048 bytes gives 25. Because of float division, a size of 0 gives
     * Integer.MAX_VALUE, or 0 when nothing was uploaded, instead of throwing.
     */
    public int getUploadPercent() {
        if (uploadInfo != null) {
            return (int) (100 * ((float) uploadInfo.uploadedSize / (uploadInfo.size)));
        }
        return 0;
    }

    private int fallbackState;

    /**
     * Upload status 1, 2, 4 and 6 map to 16, 18, 19 and 20, and any other upload status maps to
     * 16. A download item always gives 17; otherwise the constructor's fallbackState is returned.
     */
    public int getStatusCode() {
        if (uploadInfo != null) {
            if (uploadInfo.status == 1) {
                return 16;
            } else if (uploadInfo.status == 2) {
                return 18;
            } else if (uploadInfo.status == 4) {
                return 19;
            } else if (uploadInfo.status == 6) {
                return 20;
            }
            return 16;
        } else if (downloadInfo != null) {
            return 17;
        }
        return fallbackState;
    }

    /**
     * Tests bit 0x10. Every code derived from upload or download data (16 to 20) has that bit set,
     * so those items are never active; only a fallbackState without it returns true.
     */
    public boolean isActive() {
        return (getStatusCode() & 0x10) == 0;
    }


    public TransQueueItem(DownloadPhotoInfo info) {
        this.downloadInfo = info;
    }

    public TransQueueItem(int fallbackState) {
        this.fallbackState = fallbackState;
    }

    public TransQueueItem(UploadPhotoInfo upload) {
        this.uploadInfo = upload;
    }
}
