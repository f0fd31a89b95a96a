/*
 * Uploads a photo through a PhotoUploader, compressing a copy first when allowed, and passes the
 * uploader's ProgressCallback events on to the UploadCallback. run() checks the local file, fills
 * in size and hash, clones the info, and compresses the clone when sortIndex is 1 and the image is
 * not wide-gamut. It then starts the uploader with the clone if the uploader is stopped. onFailure
 * and onComplete stop the uploader before notifying, all under lock.
 */
package com.tencent.gallerymanager.transmitcore.photoupload;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.colorlog.ColorLogKt;

import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.transmitcore.slice.PhotoCompressor;
import com.tencent.gallerymanager.transmitcore.slice.PhotoUploader;
import com.tencent.gallerymanager.transmitcore.slice.ProgressCallback;
import com.tencent.gallerymanager.util.ImageUtils;

import java.io.File;

public class PhotoUploadTask extends UploadTask implements ProgressCallback {

    /**
     * Created once per task; run() starts it only while isStopped() is true, so a running upload
     * is not started again.
     */
    private PhotoUploader processor;
    private static final String logTag = PhotoUploadTask.class.getSimpleName();
    private final PhotoCompressor compressor;

    public PhotoUploadTask(Context context, UploadCallback uploadCallback, UploadPhotoInfo uploadPhotoInfo, PMobileInfo mobileInfo, int uploadWayType) {
        super(context, uploadCallback, uploadPhotoInfo);
        processor = new PhotoUploader(this.context, mobileInfo, this, uploadWayType);
        compressor = new PhotoCompressor();
    }

    /**
     * Only logs isCompressed and relatePath; it removes no file.
     */
    private void clearCompressFile() {
        ColorLogKt.info(logTag, "tryClearCompressFile" + " isCompress = " + photoInfo.isCompressed + ", relatePath = " + photoInfo.relatePath);
    }

    /**
     * Stops the uploader before notifying and passes retCode on unchanged.
     */
    @Override
    public void onFailure(int retCode) {
        synchronized (lock) {
            if (this.processor != null) {
                ColorLogKt.info(logTag, "stop");
                this.processor.stop();
            }
            ColorLogKt.info(logTag, "photoUploadFailure" + " path = " + photoInfo.path + ", retCode = " + retCode);
            // 回调通知外部调用方上传失败
            if (listener != null) {
                listener.onFailure(this, retCode);
            }
        }
    }

    @Override
    public void onProgress(long current, long total) {
        synchronized (lock) {
            if (listener != null) {
                listener.onProgress(this, current, total);
            }
        }
    }

    /**
     * Stops the uploader and then reports success while holding lock, so progress or failure
     * callbacks cannot run in between.
     */
    @Override
    public void onComplete() {
        synchronized (lock) {
            ColorLogKt.info(logTag, "photoUploadCompleted" + " path = " + photoInfo.path);
            clearCompressFile();
            if (this.processor != null) {
                this.processor.stop();
            }
            // 回调通知外部调用方上传成功
            if (listener != null) {
                listener.onSuccess(this);
            }
        }
    }

    @Override
    public void cancel() {
        // The flag is set before the uploader stops, so a run() in progress returns at its next
        // cancellation check.
        super.cancel();
        stop();
        clearCompressFile();
    }

    @Override
    public void stop() {
        super.stop();
        if (this.processor != null) {
            ColorLogKt.info(logTag, " path = " + photoInfo.path + ", stop");
            this.processor.stop();
        }
    }

    @Override
    public void run() {
        // Returns at once if cancelled before the work begins.
        synchronized (lock) {
            if (cancelled.get()) {
                return;
            }
        }
        ColorLogKt.info(logTag, "===== path = " + photoInfo.path + ", run start");
        try {
            // Error codes: 3 means no info, 2 an empty path, 1 a file that does not exist; 2 and 1
            // are not raised for photos marked deleted.
            int imgErr = 0;

            if (photoInfo == null) {
                imgErr = 3;
            } else if (TextUtils.isEmpty(photoInfo.path) && !photoInfo.isDeleted) {
                imgErr = 2;
            } else if (!new File(photoInfo.path).exists() && !photoInfo.isDeleted) {
                imgErr = 1;
            }

            // The extra parameter report is sent only for photos not marked deleted.
            if (imgErr != 0 && !photoInfo.isDeleted) {
                String paramStr = ReportKeys.buildVersionedKey(14, imgErr, photoInfo.path);
                ReportFacade.addParamValueText(80154, paramStr);
                ReportFacade.commitAll();
                ColorLogKt.info(logTag, "UploadPhotoTask run paramStr = " + paramStr);
            }

            // Any local-file error stops the uploader and fails with 1027, calling the listener
            // directly rather than through onFailure.
            if (imgErr != 0) {
                if (processor != null) {
                    processor.stop();
                }

                if (photoInfo != null) {
                    BeaconReporter.reportPhotoUpload(context, 1027, 0, 0, "",
                            photoInfo.size, photoInfo.isCompressed, photoInfo.fileId, 0, 0, 0, 0,
                            photoInfo.cloudAlbumId, "", "localFileReady");
                }
                ColorLogKt.error(logTag, "mUploadPhotoInfo is hasErr");
                if (listener != null) {
                    listener.onFailure(this, 1027);
                }
                return;
            }

            // Deleted photos skip size and hash, since their file was not required to exist above.
            if (!photoInfo.isDeleted) {
                // A non-positive size is replaced by the file length in bytes, which later code
                // treats as the file size.
                if (photoInfo.size <= 0l) {
                    photoInfo.size = new File(photoInfo.path).length();
                }

                // The hash becomes fileId only when none is set, so an existing fileId is kept.
                if (TextUtils.isEmpty(photoInfo.fileId)) {
                    photoInfo.fileId = FileHashUtil.getFileHash(new File(photoInfo.path));
                }
            }

            // The clone is what gets uploaded; compression may change its path and fileId, while
            // photoInfo keeps the original path.
            UploadPhotoInfo compressInfo = photoInfo.clone();

            if (compressInfo.sortIndex == 1 && !photoInfo.isDeleted) {
                boolean isWideColorBitmap = false;
                // The wide-gamut check runs only on API 28 and later; on earlier versions
                // compression is always attempted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    isWideColorBitmap = ImageUtils.isWideColorGamut(photoInfo.path);
                    ColorLogKt.info(logTag, "===== path = " + photoInfo.path + ", not compressBitmap isWideColorBitmap");
                }
                // 如果是广色域位图 不做压缩
                if (!isWideColorBitmap && compressor.compressPhoto(context, compressInfo)) {
                    // The compressed result is recorded on the original info; isCompressed true
                    // marks that compression took place.
                    photoInfo.remark = compressInfo.fileId;// 记录压缩后图片的fileId
                    photoInfo.relatePath = compressInfo.path;// 保存压缩后地址
                    photoInfo.isCompressed = true;// 标记是否有压缩操作
                }
            }
            ColorLogKt.info(logTag, "===== path = " + photoInfo.path
                    + ", size = " + new File(photoInfo.path).length()
                    + ", relatePath = " + photoInfo.relatePath
                    + ",isStop = " + this.isCancelled()
                    + ", processor isStop = " + processor.isStopped());
            // A cancel between the earlier check and here returns without starting the uploader.
            if (this.isCancelled()) {
                return;
            } else {
                if (processor.isStopped()) {
                    processor.start(compressInfo);
                }
            }

        } catch (Exception e) {
            // Any exception, including one from compression or hashing, ends in onFailure(1027),
            // which also stops the uploader.
            ColorLogKt.error(logTag, e.toString());
            onFailure(1027);
        }
        ColorLogKt.info(logTag, "===== path = " + photoInfo.path + ", run end");
    }
}
