package com.tencent.gallerymanager.event2;

import com.tencent.gallerymanager.model.AbsImageInfo;

/**
 * EventBus snapshot of the transfer queues (TransmitStateManager posts it, the tips and the
 * private-space tool read it). Code fields hold -1024 for "no code".
 */
public class ImageOperation {
    /** The image the latest change was about; may be null. */
    public AbsImageInfo image;

    /** Per-state counts (1..5) of each queue as TransmitStateManager counts them; *Count is its code. */
    public int localUpload1, localUpload2, localUpload3, localUpload4, localUpload5;
    public int localUploadCount = -1024;
    public int localDownload1, localDownload2, localDownload3, localDownload4, localDownload5;
    public int localDownloadCount = -1024;
    public int backupUpload1, backupUpload2, backupUpload3, backupUpload4, backupUpload5;
    public int backupUploadCount = -1024;
    public int backupDownload1, backupDownload2, backupDownload3, backupDownload4, backupDownload5;
    public int backupDownloadCount = -1024;
    public int cloudUpload1, cloudUpload2, cloudUpload3, cloudUpload4, cloudUpload5;
    public int cloudUploadCount = -1024;
    public int cloudDownload1, cloudDownload2, cloudDownload3, cloudDownload4, cloudDownload5;
    public int cloudDownloadCount = -1024;
    public int albumUpload1, albumUpload2, albumUpload3, albumUpload4, albumUpload5;
    public int albumUploadCount = -1024;
    public int pendingLocalCount;
    public int pendingOtherCount;

    /** Per-category counts and codes as the tips read them. */
    public int uploadWaiting, uploadRunning, uploadDone, uploadPaused, uploadFailed;
    public int uploadCode = -1024;
    public int backupWaiting, backupRunning, backupDone, backupPaused, backupFailed;
    public int backupCode = -1024;
    public int transferWaiting, transferRunning, transferDone, transferPaused, transferFailed;
    public int transferCode = -1024;
    public int shareWaiting, shareRunning, shareDone, sharePaused, shareFailed;
    public int shareCode = -1024;
    public int syncWaiting, syncRunning, syncDone, syncPaused, syncFailed;
    public int syncCode = -1024;
    public int stationUploadWaiting, stationUploadRunning, stationUploadDone, stationUploadPaused, stationUploadFailed;
    public int stationUploadCode = -1024;
    public int stationDownloadWaiting, stationDownloadRunning, stationDownloadDone, stationDownloadPaused, stationDownloadFailed;
    public int stationDownloadCode = -1024;
    public int autoTaskCount;
    public int manualTaskCount;

    /** Results of the private-space encrypt / decrypt runs. */
    public int encryptErrorCode = -1024;
    public int decryptErrorCode = -1024;
}
