/*
 * Downloads a batch of cloud photos into a cache directory and reports to a DownloadListener2
 * through the app handler. start() empties the directory, gives each photo a temp file and a
 * target path, sums the expected sizes and submits one DownloadTask per photo. Each task fetches
 * its file and decrypts it when a key is found, converts HEIC to the target or renames the file to
 * it, then marks its slot finished; onComplete follows once every slot is finished. Any task error
 * cancels the batch and posts that error's code or message. The static running flag lets only one
 * batch start until it ends or is cancelled.
 */
package com.tencent.gallerymanager.util.cache;

import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.glide.SignRetryInterceptor;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.PhotoSignSet.PhotoSize;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.netlog.RequestLog;
import com.tencent.gallerymanager.cloud.image.CryptoHelper;
import com.tencent.gallerymanager.cloud.CosSignManager;
import com.tencent.gallerymanager.fileutil.StorageUtil;
import com.tencent.gallerymanager.transmitcore.TransmitServiceManager;
import com.tencent.gallerymanager.transmitcore.object.DownloadPhotoInfo;
import com.tencent.gallerymanager.util.Base64Util;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;
import common.foundation.network.http.HttpClient;
import common.foundation.network.http.request.HttpRequestBuilder;
import common.foundation.network.http.callback.DownloadCallback;
import common.foundation.network.http.callback.FileDownloadCallback;
import common.foundation.network.http.download.DownloadRequest;
import app.storage.TeaCrypto;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class CloudCacheDownloader {
public static final String TAG = "c";
private ArrayList<CloudImageInfo> cloudImages;

/**
 * start() empties this directory, apart from .nomedia, and creates each photo's temp file in it.
 */
private String cacheDir = StoragePaths.getTmfsDir(".cachecloudmoment");

private DownloadListener2 listener;
private ExecutorService executor;
/**
 * Sum of every photo's totalSize, added in start(); the denominator for progress.
 */
private long totalBytes = 0;
/**
 * Rebuilt from progressPerTask on each update, so repeated reports from one task are not added
 * twice.
 */
private long downloadedBytes = 0;
/**
 * These arrays, like imageInfos, hold one slot per photo, indexed by the photo's position in
 * start()'s loop.
 */
private long[] progressPerTask;
private boolean[] finishedFlags;
/**
 * Result slots: start() sets each path to the target file, onTaskSuccess loads its metadata, and
 * onComplete hands over all of them in input order.
 */
private ImageInfo[] imageInfos;
/**
 * Set by cancel(). The progress and response callbacks check it, so a cancelled batch stops its
 * transfers, stops before saving and never posts onComplete.
 */
private boolean cancelled = false;
/**
 * Static, so it spans every instance.
 */
private static AtomicBoolean running = new AtomicBoolean(false);
private List<DownloadPhotoInfo> downloadPhotos;

public interface DownloadListener2 {

    void onComplete(ArrayList<ImageInfo> results);

    void onProgress(int progress);

    void onError(String message);
}

/**
 * Deletes every entry except .nomedia; failed deletes, such as a non-empty subdirectory, are
 * ignored.
 */
private void deleteCacheFiles(File dir) {
    File[] files = dir.listFiles(new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            if (".nomedia".equals(filename)) {
                return false;
            } else {
                return true;
            }
        }
    });
    if (CollectionUtils.isArrayEmpty(files)) {
        return;
    }
    for (File file : files) {
        if (null != file) {
            file.delete();
        }
    }
}

/**
 * Keeps only the last path segment of the server name, so "a/../b.jpg" becomes "b.jpg". A null
 * name turns into "null" through String.valueOf, and an empty, "." or ".." result falls back to
 * the temp file's name.
 */
private static String toLocalFileName(String fileName, File fallback) {
    String name = new File(String.valueOf(fileName)).getName();
    if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
        return fallback.getName();
    }
    return name;
}

/**
 * Runs on the app handler and hands the listener a fresh list of the slots in input order.
 */
private synchronized void notifyComplete() {
    if (listener != null) {
        listener.onComplete(new ArrayList<>(Arrays.asList(imageInfos)));
    }
}

/**
 * The percentage is truncated: 3 MB of 8 MB gives 37.
 */
private synchronized void notifyProgress() {

    if (listener != null) {
        listener.onProgress((int) (downloadedBytes / (double) totalBytes * 100));
    }

}

/**
 * Reached from markTaskFinished once every flag is set; shutdown() lets idle pool threads end. A
 * cancelled batch still resets the flag but skips onComplete.
 */
private void finishAllTasks() {
    running.compareAndSet(true, false);
    executor.shutdown();

    if (cancelled) {
        return;
    }

    AppManager.getInstance().getHandler().post(new Runnable() {
        @Override
        public void run() {
            notifyComplete();
        }
    });

}

/**
 * Synchronized so tasks on both threads see each other's flags; only the call that finds no unset
 * flag finishes the batch.
 */
private synchronized void markTaskFinished(int index) {
    finishedFlags[index] = true;
    for (boolean finished : finishedFlags) {
        if (!finished) {
            return;
        }
    }

    finishAllTasks();
}

/**
 * Sums every slot under the lock, so a new report from a task replaces its old value. A sum equal
 * to totalBytes posts nothing; with slots of 4 MB and 2 MB out of 10 MB, the listener gets 60.
 */
private synchronized void updateTaskProgress(int index, long bytes) {

    progressPerTask[index] = bytes;

    downloadedBytes = 0L;
    for (int i = 0; i < cloudImages.size(); i++) {
        downloadedBytes += progressPerTask[i];
    }

    if (downloadedBytes != totalBytes) {
        AppManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                notifyProgress();
            }
        });
    }

}

private synchronized void notifyError(String message) {
    if (listener != null) {
        listener.onError(message);
    }
}

/**
 * Cancels first so other tasks see cancelled in their callbacks, then posts the message to the app
 * handler; each task that fails posts its own error.
 */
private void cancelWithError(final String message) {
    cancel();
    AppManager.getInstance().getHandler().post(new Runnable() {
        @Override
        public void run() {
            notifyError(message);
        }
    });
}

/**
 * The slot arrays are sized from cloudImageInfos, while start() indexes them by position in
 * downloadPhotos, the list converted here.
 */
public CloudCacheDownloader(ArrayList<CloudImageInfo> cloudImageInfos, DownloadListener2 listener) {
    this.listener = listener;
    this.cloudImages = cloudImageInfos;
    this.downloadPhotos = TransmitServiceManager.toDownloadPhotoInfos(cloudImageInfos, 1);

    progressPerTask = new long[cloudImageInfos.size()];
    imageInfos = new ImageInfo[cloudImageInfos.size()];
    finishedFlags = new boolean[cloudImageInfos.size()];

    for (int i = 0; i < cloudImageInfos.size(); i++) {
        progressPerTask[i] = 0;
        imageInfos[i] = new ImageInfo();
        finishedFlags[i] = false;
    }
}

/**
 * shutdown() refuses new work but does not interrupt downloads in progress; those stop when their
 * callbacks see cancelled. Clearing running lets another start() proceed.
 */
public synchronized void cancel() {
    running.compareAndSet(true, false);
    // 取消掉所有的任务
    if (executor != null) {
        executor.shutdown();
    }

    cancelled = true;
}

/**
 * Downloads one photo on a pool thread and reports through the outer instance, with taskIndex as
 * its slot.
 */
private class DownloadTask implements Runnable {
    private OkHttpClient httpClient;
    private FileDownloadCallback downloader;
    private DownloadRequest request;
    private DownloadPhotoInfo photoInfo;
    private long downloadedLength;
    private long totalLength;

    private int taskIndex;

    public DownloadTask(int taskIndex, DownloadPhotoInfo photoInfo) {
        this.taskIndex = taskIndex;
        this.photoInfo = photoInfo;
        final TimeUnit unit = TimeUnit.MILLISECONDS;
        // Each task builds its own client: 15 s connect, 30 s read and write timeouts, plus
        // SignRetryInterceptor.
        httpClient = new OkHttpClient.Builder().readTimeout(30000, unit).writeTimeout(30000, unit).connectTimeout(15000, unit).addInterceptor(new SignRetryInterceptor()).build();
    }

    /**
     * A non-empty localPath is used as the request URL ahead of downloadUrl.
     */
    private String getUrl() {
        if (!TextUtils.isEmpty(photoInfo.localPath)) {
            return photoInfo.localPath;
        }
        return photoInfo.downloadUrl;
    }

    private void download() {
        // 检测空间大小
        long contentLength = photoInfo.totalSize - photoInfo.downloadedSize;
        if (StorageUtil.hasEnoughSpace(contentLength)) {

            HttpRequestBuilder requestBuilder;
            // toLowerCase lets .HEIC match as well; this case requests the preview size, the other
            // branch the original.
            boolean heifResLivePhoto = photoInfo.fileName != null && photoInfo.fileName.toLowerCase().endsWith(".heic") && !CryptoHelper.isHeicDecodeSupported();
            if (heifResLivePhoto) {
                // heic 文件且没有key时，下载预览图
                requestBuilder = HttpClient.newBuilder().url(photoInfo.md5);
                requestBuilder.header(SignRetryInterceptor.HEADER_SHA, photoInfo.getKey());
                requestBuilder.header(SignRetryInterceptor.HEADER_REQUEST_TYPE, String.valueOf(PhotoSize.PREVIEW.toInt()));
                requestBuilder.header(SignRetryInterceptor.HEADER_SIGN_TYPE, photoInfo.getSignType());
            } else {
                // 下载原图
                String authorization = CosSignManager.getInstance().getSignString(photoInfo.downloadUrl, photoInfo.getSignType(), PhotoSize.ORIGIN);

                if (TextUtils.isEmpty(authorization)) {
                    // 签名为空时改用 remark
                    authorization = photoInfo.remark;
                }

                requestBuilder = HttpClient.newBuilder().url(getUrl());
                // Authorization is sent only when the signature, or the remark that replaces it,
                // is non-empty.
                if (!TextUtils.isEmpty(authorization)) {
                    requestBuilder.header(SignRetryInterceptor.HEADER_AUTHORIZATION, authorization);
                }
                // The SHA, request-type and sign-type headers are added only when the photo has a
                // key.
                if (!TextUtils.isEmpty(photoInfo.getKey())) {
                    requestBuilder.header(SignRetryInterceptor.HEADER_SHA, photoInfo.getKey());
                    requestBuilder.header(SignRetryInterceptor.HEADER_REQUEST_TYPE, String.valueOf(PhotoSize.ORIGIN.toInt()));
                    requestBuilder.header(SignRetryInterceptor.HEADER_SIGN_TYPE, photoInfo.getSignType());
                }
            }

            request = requestBuilder.build();

            // Targets cacheDir and the temp file's name; onResponse later reads the file at
            // cloudKey.
            downloader = new FileDownloadCallback(cacheDir, FileUtils.getFileName(photoInfo.cloudKey)) {
                @Override
                public void onProgress(float progress, long current, long total, int requestId) {
                    // Saved so onResponse can compare the last reported length with the total.
                    downloadedLength = current;
                    totalLength = total;
                    DownloadTask.this.getOuter().updateTaskProgress(taskIndex, current);

                    // Cancellation takes effect during transfer: the download is cancelled on its
                    // next progress report.
                    if (cancelled) {
                        downloader.cancel();
                    }
                }

                @Override
                public void onFailure(Call call, Exception e, int id, int requestId) {
                    // A transport failure cancels the batch with the id passed to this callback.
                    reportErrorCode(id);
                }

                @Override
                public void onResponse(Response response, int requestId) {
                    // A missing or non-2xx response fails with 20012.
                    if (response == null || !response.isSuccessful()) {
                        reportErrorCode(20012);
                        return;
                    }
                    String errStr = null;
                    byte[] key = null;
                    // errStr first holds the Base64 decrypt-key header and is later reused for the
                    // error-number header.
                    errStr = response.header(SignRetryInterceptor.HEADER_DECRYPT_KEY);
                    if (!TextUtils.isEmpty(errStr)) {
                        key = Base64Util.decode(errStr);
                    } else {
                        key = CosSignManager.getInstance().getSignBytes(photoInfo.downloadUrl, photoInfo.getSignType(), PhotoSize.ORIGIN);
                    }
                    // Key order: response header, then CosSignManager's sign bytes, then
                    // extraData; if the key is still null or empty, no decryption happens.
                    if (key == null || key.length == 0) {
                        key = photoInfo.extraData;
                    }
                    errStr = response.header(SignRetryInterceptor.HEADER_ERR_NO);
                    if (errStr != null) {
                        // Code choice for this retry value: with no remark, CosSignManager's error
                        // code if non-zero, else 20017 for sign type "0/0/0", 20013 for another
                        // non-empty sign type, or 20016 for an empty one; with a remark, 20014 for
                        // an empty sign type, 20015 for "0/0/0", else 20009.
                        if (SignRetryInterceptor.ERROR_CODE_RETRY_A.equals(errStr)) {
                            BeaconReporter.reportPhotoSafe(1, !TextUtils.isEmpty(photoInfo.key), !TextUtils.isEmpty(photoInfo.remark), key != null && key.length > 0, 2);
                            int errorCode = 20016;
                            if (TextUtils.isEmpty(photoInfo.remark)) {
                                if (CosSignManager.getInstance().getErrorCode() != 0) {
                                    errorCode = CosSignManager.getInstance().getErrorCode();
                                } else if (!TextUtils.isEmpty(photoInfo.getSignType())) {
                                    if ("0/0/0".equals(photoInfo.getSignType())) {
                                        errorCode = 20017;
                                    } else {
                                        errorCode = 20013;
                                    }
                                }
                            } else {
                                if (TextUtils.isEmpty(photoInfo.getSignType())) {
                                    errorCode = 20014;
                                } else if ("0/0/0".equals(photoInfo.getSignType())) {
                                    errorCode = 20015;
                                } else {
                                    errorCode = 20009;
                                }
                            }
                            reportErrorCode(errorCode);

                            RequestLog.logRequest(3, errorCode, photoInfo.key, photoInfo.downloadUrl, photoInfo.remark, 2, photoInfo.getSignType());
                            return;
                        } else if (SignRetryInterceptor.ERROR_CODE_RETRY_B.equals(errStr)) {
                            BeaconReporter.reportPhotoSafe(1, !TextUtils.isEmpty(photoInfo.key), !TextUtils.isEmpty(photoInfo.remark), key != null && key.length > 0, 1);
                            int errorCode = 20016;
                            if (TextUtils.isEmpty(photoInfo.remark)) {
                                if (CosSignManager.getInstance().getErrorCode() != 0) {
                                    errorCode = CosSignManager.getInstance().getErrorCode();
                                } else if (!TextUtils.isEmpty(photoInfo.getSignType())) {
                                    if ("0/0/0".equals(photoInfo.getSignType())) {
                                        errorCode = 20017;
                                    } else {
                                        errorCode = 20013;
                                    }
                                }
                            } else {
                                if (TextUtils.isEmpty(photoInfo.getSignType())) {
                                    errorCode = 20014;
                                } else if ("0/0/0".equals(photoInfo.getSignType())) {
                                    errorCode = 20015;
                                } else {
                                    errorCode = 200010;
                                }
                            }
                            reportErrorCode(errorCode);
                            //记录日志
                            RequestLog.logRequest(4, errorCode, photoInfo.key, photoInfo.downloadUrl, photoInfo.remark, 2, photoInfo.getSignType());
                            return;
                        }
                    }
                    // Both lengths start at 0, so a response with no progress report also counts
                    // as complete; a short body goes to the else branch.
                    if (downloadedLength == totalLength) {
                        //下载成功
                        if (cancelled) {
                            return;
                        }
                        // cloudKey is the downloaded temp file, photoId the target path set in
                        // start().
                        File encodeFile = new File(photoInfo.cloudKey);
                        File decodeFile = new File(photoInfo.photoId);
                        // When the file can be read, it is decrypted in memory with TeaCrypto into
                        // a sibling ".d" file and the encrypted one is deleted; later steps use
                        // the decrypted copy.
                        if (key != null && key.length != 0) {
                            byte[] srcdata = FileUtils.readFileBytes(encodeFile);
                            if (srcdata != null) {
                                byte[] outbuf = TeaCrypto.decryptWithKey(srcdata, key);
                                File tmpFile = new File(encodeFile.getAbsoluteFile() + ".d");
                                FileUtils.writeBytesToFile(tmpFile, outbuf, false);
                                encodeFile.delete();
                                encodeFile = tmpFile;
                            }
                        }
                        // A missing file skips both conversion and rename, yet onTaskSuccess below
                        // still runs.
                        if (encodeFile.exists()) {
                            // A HEIC file is converted to JPEG at photoId; without a HEIF decoder the
                            // batch fails with 20008 and the file stays in the cache.
                            if (CryptoHelper.isHeicFile(encodeFile.getAbsolutePath())) {
                                if (!CryptoHelper.isHeicDecodeSupported()) {
                                    BeaconReporter.reportHeifDecode(2, photoInfo.downloadUrl);
                                    reportErrorCode(20008);
                                    return;
                                }
                                // The HEIC temp file is deleted whether or not decoding to photoId
                                // succeeds.
                                boolean ret = CryptoHelper.decodeHeic(encodeFile.getAbsolutePath(), photoInfo.photoId);
                                encodeFile.delete();
                                if (!ret) {
                                    //解密失败
                                    BeaconReporter.reportHeifDecode(1, photoInfo.downloadUrl);
                                    reportErrorCode(20007);
                                    return;
                                } else {
                                    BeaconReporter.reportHeifDecode(0, null);
                                }
                            } else {
                                // A cancel arriving after the transfer leaves the file under its
                                // temp name.
                                if (cancelled) {
                                    return;
                                }
                                encodeFile.renameTo(decodeFile);
                            }
                        }

                        // Only a file at the target path gets its EXIF date filled in.
                        if (decodeFile.exists()) {
                            writeExifDate();
                        }

                        onTaskSuccess();
                    } else {
                        // A short body reports the error-number header text when present,
                        // otherwise 20011.
                        if (errStr != null) {
                            reportErrorMessage(errStr);
                        } else {
                            reportErrorCode(20011);
                        }
                    }
                }

            };

            downloader.setCallback(new DownloadCallback() {
                @Override
                public void onFinish() {
                    request.cancel();
                    request = null;
                    downloader = null;
                }
            });

            // totalLength is still 0 on a fresh task here, since only onProgress sets it.
            downloader.setTotalLength(totalLength);

            request.execute(httpClient, downloader);

        } else {
            //存储空间不足
            String noSpaceInfo = "Download RET_ERROR_NO_SPACE mDownUrl = " + getUrl();

            // Too little free storage for the remaining bytes fails the batch with 20003.
            reportErrorCode(20003);

        }
    }

    /**
     * Fills this task's result slot, whose path start() set, before marking it, so the slot is
     * loaded before onComplete can run.
     */
    private void onTaskSuccess() {
        ImageInfoUtils.loadMetadata(imageInfos[taskIndex], false);
        CloudCacheDownloader.this.markTaskFinished(taskIndex);
    }

    /**
     * Each numeric error goes through cancelWithError, so one failing photo stops the whole batch.
     */
    private void reportErrorCode(int code) {
        String errorInfo = "robin:onTaskError:" + code;
        CloudCacheDownloader.this.cancelWithError("" + code);
    }

    private void reportErrorMessage(String message) {
        String errorInfo = "robin:onTaskError:" + message;
        CloudCacheDownloader.this.cancelWithError(message);
    }

    /**
     * Only .jpg or .jpeg targets, matched case-insensitively through toUpperCase, whose DateTime
     * tag parses to 0 or less get the cloud dateTime written; any failure is ignored.
     */
    private void writeExifDate() {
        if (photoInfo == null || photoInfo.dateTime <= 0) {
            return;
        }
        String fileName = photoInfo.photoId.toUpperCase();
        if (fileName.endsWith("JPG") || fileName.endsWith("JPEG")) {
            try {
                ExifInterface exifInterface = new ExifInterface(photoInfo.photoId);
                long data = TimelineDateUtil.parseColonDateTime(exifInterface.getAttribute(ExifInterface.TAG_DATETIME));
                if (data <= 0) {
                    exifInterface.setAttribute(ExifInterface.TAG_DATETIME, TimelineDateUtil.formatDateTimeColon(photoInfo.dateTime));
                    exifInterface.saveAttributes();
                }
            } catch (Throwable t) {
                // ignore
            }
        }
    }

    final CloudCacheDownloader getOuter() {
        return CloudCacheDownloader.this;
    }

    /**
     * Exceptions from download() also cancel the batch, with the exception message, which may be
     * null, as the error.
     */
    @Override
    public void run() {
        try {
            download();
        } catch (Exception e) {
            reportErrorMessage(e.getMessage());
        }
    }
}

public void start() {
    // Claiming the static flag first means a start() while any batch runs returns without a
    // callback.
    if (!running.compareAndSet(false, true)) {
        return;
    }

    File cacheDirFile = new File(cacheDir);
    // Clearing comes before the empty check, so even an empty batch empties the directory.
    deleteCacheFiles(cacheDirFile);

    // An empty batch clears the flag and returns without any listener call.
    if (CollectionUtils.isCollectionEmpty(cloudImages)) {
        // 没有要下载的文件
        running.compareAndSet(true, false);
        return;
    }


    // Two worker threads, so at most two photos download at the same time.
    executor = Executors.newFixedThreadPool(2, ThreadFactories.newNamedFactory("CacheDownloadTask", 19));

    int k = 0;
    for (DownloadPhotoInfo photoInfo : downloadPhotos) {
        try {
            // The prefix k + "tmp" is at least four characters, over the three File.createTempFile
            // requires. The temp file receives the download, and its name is the fallback for an
            // unusable server name.
            File cloudFile = File.createTempFile(k + "tmp", ".tmp", cacheDirFile);
            photoInfo.cloudKey = cloudFile.getPath();
            // The target path is cacheDir followed by the server file name cut to its last
            // segment.
            photoInfo.photoId = FileUtils.getUniqueFilePath(cacheDir + toLocalFileName(photoInfo.fileName, cloudFile));

            imageInfos[k].path = photoInfo.photoId;

            totalBytes += photoInfo.totalSize;

            DownloadTask task = new DownloadTask(k, photoInfo);
            executor.submit(task);
            k++;
        } catch (IOException e) {
            e.printStackTrace();
            cancelWithError(e.getMessage());
            return;
        }
    }
}
}
