/*
 * Runs one photo download as a Runnable. It checks the URL, reuses a finished file or a partial
 * temp file, builds a signed HTTP request with a byte range when resuming, and streams the body
 * into a temp file through a FileDownloadCallback. Once the whole body has arrived, the temp file
 * is optionally decrypted with TeaCrypto, then HEIC-decoded or renamed to photoInfo.photoId, and
 * its EXIF date is filled before success is reported. Every failure goes through reportError,
 * which notifies the TransmitDownloadListener and the statistics reporters. Retries re-post the
 * same task on a main-looper Handler after 2 seconds and share one retryLeft counter; cancel stops
 * the callback and drops pending posts.
 */
package com.tencent.gallerymanager.transmitcore.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import app.colorlog.ColorLogKt;
import common.foundation.network.http.HttpClient;
import common.foundation.network.http.callback.DownloadCallback;
import common.foundation.network.http.callback.FileDownloadCallback;
import common.foundation.network.http.download.DownloadRequest;
import common.foundation.network.http.request.HttpRequestBuilder;
import app.storage.TeaCrypto;
import com.tencent.gallerymanager.util.NetworkUtils;

import com.tencent.gallerymanager.cloud.image.CryptoHelper;
import com.tencent.gallerymanager.cloud.CosSignManager;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.config.AppConfig;
import com.tencent.gallerymanager.backup.convert.BackupConverter;
import com.tencent.gallerymanager.fileutil.StorageUtil;
import com.tencent.gallerymanager.glide.SignRetryInterceptor;
import com.tencent.gallerymanager.model.PhotoSignSet;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.netlog.RequestLog;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.transmitcore.monitor.TransmitMonitorReporter;
import com.tencent.gallerymanager.transmitcore.network.NetCheckCallback;
import com.tencent.gallerymanager.transmitcore.network.NetStatus;
import com.tencent.gallerymanager.transmitcore.network.NetworkChecker;
import com.tencent.gallerymanager.transmitcore.object.DownloadPhotoInfo;
import com.tencent.gallerymanager.util.Base64Util;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class DownloadTask implements Runnable {
    private static final String TAG = DownloadTask.class.getSimpleName();
    /**
     * Read once, when each task is created, into retryLeft, so changing it only affects tasks
     * built afterwards.
     */
    public static int maxRetryCount = 3;
    private Context context;
    /**
     * Can be swapped through setListener while callbacks are running; every use reads it and
     * null-checks it first.
     */
    private volatile TransmitDownloadListener listener;
    private DownloadPhotoInfo photoInfo;
    /**
     * Seeded from photoInfo and overwritten by onProgress; downloadedSize is the resume offset for
     * the Range header, and downloadedSize == totalSize is how the code decides the body is
     * complete.
     */
    private long totalSize, downloadedSize;
    private long lastProgressTime;
    private AtomicBoolean cancelled;
    /**
     * Shared by onError and incomplete responses. With the default 3, the first failure leaves 2
     * and retries, the second leaves 1 and retries, and the third leaves 0 and reports, giving at
     * most three attempts.
     */
    private int retryLeft = maxRetryCount;
    /**
     * Bound to the main looper whatever thread builds the task, so retried runs posted here
     * execute on the main thread.
     */
    private Handler handler;
    /**
     * The built request for the current attempt; the finish callback cancels it and clears it to
     * null.
     */
    private DownloadRequest call;
    /**
     * Holds the file-writing callback, not an HTTP request; cancel and onError use it to stop or
     * detect a cancelled transfer.
     */
    private FileDownloadCallback request;
    private OkHttpClient httpClient;

    public DownloadTask(Context context, TransmitDownloadListener listener, DownloadPhotoInfo photoInfo, OkHttpClient httpClient) {
        this.httpClient = httpClient;
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.photoInfo = photoInfo;
        this.totalSize = photoInfo.totalSize;
        this.downloadedSize = photoInfo.downloadedSize;
        this.cancelled = new AtomicBoolean(false);
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * A non-numeric string throws inside Integer.valueOf and is swallowed, so nothing reaches the
     * listener; "403", for example, would report 403.
     */
    private void reportParsedError(String strErrorCode) {
        try {
            reportError(Integer.valueOf(strErrorCode));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only acts when a positive dateTime exists, the path ends in JPG or JPEG in any case, and the
     * current EXIF DateTime does not parse to a positive value. Any error is ignored, so a failed
     * EXIF write never turns a finished download into an error.
     */
    private void writeDateTimeExif(DownloadPhotoInfo info) {
        if (info != null && info.dateTime > 0) {
            String formatPath = info.photoId.toUpperCase();
            if (formatPath.endsWith("JPG") || formatPath.endsWith("JPEG")) {
                try {
                    ExifInterface exifInterface = new ExifInterface(info.photoId);
                    String oldDate = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                    if (TimelineDateUtil.parseDate(oldDate) <= 0) {
                        exifInterface.setAttribute(ExifInterface.TAG_DATETIME, TimelineDateUtil.formatDateTimeColon(info.dateTime));
                        exifInterface.saveAttributes();
                    }
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * 20000 marks success and is always reported. Any other code is reported only while info.state
     * is 0, after which state becomes 1, so repeated errors for the same photo are counted once.
     */
    private void handleResult(DownloadPhotoInfo info, int errorCode) {
        if (errorCode == 20000) {
            TransmitMonitorReporter.reportDownload(info, 0);
            ReportFacade.addParamValueText(80236, null);
            ReportFacade.addParamValueText(80154, ReportKeys.buildVersionKey(5, 0));
            ReportFacade.commitAll();
            BeaconReporter.reportExportPhoto(0);
            BeaconReporter.reportPhotoDownload(0, info.key);
        } else {
            if (info.state == 0) {
                TransmitMonitorReporter.reportDownload(info, errorCode);
                ReportFacade.addParamValueText(80237, null);
                ReportFacade.addParamValueText(80154, ReportKeys.buildVersionedKey(5, errorCode, getDownloadUrl()));
                ReportFacade.commitAll();
                BeaconReporter.reportExportPhoto(errorCode);
                BeaconReporter.reportPhotoDownload(errorCode, info.key);
                info.state = 1;
            }
        }
    }

    /**
     * Writes downloadState, which is separate from the state field that handleResult uses to
     * report a failure only once.
     */
    public void setState(int state) {
        photoInfo.downloadState = state;
    }

    public void setListener(TransmitDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Stores into localPath, which getDownloadUrl prefers over downloadUrl; an empty argument
     * resets it to "" so the fallback applies again.
     */
    public void setDownloadUrl(String localPath) {
        if (TextUtils.isEmpty(localPath) || photoInfo == null) {
            if (photoInfo != null) {
                photoInfo.localPath = "";
            }
        } else {
            photoInfo.localPath = localPath;
        }
    }

    /**
     * Only clears the flag; run() must be scheduled again by the caller for anything to happen.
     */
    public void resume() {
        cancelled.set(false);
    }

    /**
     * The flag makes a queued run() return at once, the callback stops the transfer in flight, and
     * clearing the handler drops any retry posted with postDelayed. Fields are copied to locals
     * first because the finish callback can null request concurrently.
     */
    public void cancel() {
        cancelled.set(true);
        FileDownloadCallback callback = request;
        if (callback != null) {
            try {
                callback.cancel();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        Handler handler1 = handler;
        if (handler1 != null) {
            handler1.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Removes only the partial temp file at cloudKey; a finished file at photoId is left in place.
     */
    public void cancelAndDelete() {
        cancel();
        if (photoInfo != null && photoInfo.cloudKey != null) {
            new File(photoInfo.cloudKey).delete();
        }
    }

    public DownloadPhotoInfo getPhotoInfo() {
        return photoInfo;
    }

    public int getState() {
        return photoInfo.downloadState;
    }

    /**
     * A non-empty localPath wins; otherwise downloadUrl is used, and when both are empty run()
     * reports 20006.
     */
    private String getDownloadUrl() {
        if (!TextUtils.isEmpty(photoInfo.localPath)) {
            return photoInfo.localPath;
        } else {
            return photoInfo.downloadUrl;
        }
    }

    public boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * True at most once per second per task: with lastProgressTime at 0, a call at 0 ms returns
     * true, one at 500 ms returns false, and one at 1200 ms returns true.
     */
    public boolean shouldNotifyProgress() {
        if (System.currentTimeMillis() - lastProgressTime > 1000) {
            lastProgressTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * Tasks compare equal when their photoInfo objects are equal, and hashCode matches, so sets
     * and maps hold one task per photo.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else {
            if (obj instanceof DownloadTask) {
                DownloadTask task = (DownloadTask) obj;
                return photoInfo.equals(task.photoInfo);
            }
            return false;
        }
    }

    @Override
    public int hashCode() {
        return photoInfo.hashCode();
    }

    @Override
    public void run() {
        // A task cancelled after it was queued returns without touching files or the network.
        if (cancelled.get()) {
            return;
        }
        // Reported once with no retry, because no request can be built without a URL.
        if (TextUtils.isEmpty(getDownloadUrl())) {
            ColorLogKt.info(TAG, "Download RET_DOWNLOAD_URL_EMPTY mDownUrl = " + getDownloadUrl());
            reportError(20006);
            return;
        }
        // Equal sizes mean an earlier attempt finished. If the destination already has exactly
        // totalSize bytes, success is reported with no network call; otherwise the download
        // restarts from byte 0.
        if (downloadedSize == totalSize) {
            if (!TextUtils.isEmpty(photoInfo.photoId)) {
                File file = new File(photoInfo.photoId);
                if (file.exists() && file.length() == totalSize) {
                    if (listener != null) {
                        listener.onSuccess(this);
                    }
                    return;
                } else {
                    downloadedSize = 0;
                }
            } else {
                downloadedSize = 0;
            }
        }

        // Resuming requires the temp file length to match downloadedSize. A temp file of 3000
        // bytes against a recorded 4096 is deleted and the range is dropped; a missing file gives
        // the same reset.
        if (!TextUtils.isEmpty(photoInfo.cloudKey)) {
            File file = new File(photoInfo.cloudKey);
            if (!file.exists() || file.length() != downloadedSize) {
                file.delete();
                downloadedSize = 0;
                photoInfo.downloadedSize = 0;
            }
        } else {
            // No temp file yet, so one is created in the video dir. If creation fails, the error
            // is reported and the download does not start.
            try {
                File cacheDir = new File(StoragePaths.getVideoDir());
                File tempFile = File.createTempFile("IMG_", ".tmp", cacheDir);
                photoInfo.cloudKey = tempFile.getPath();
            } catch (Exception e) {
                ColorLogKt.error(TAG, "create temp file exception = " + e.getMessage());
                reportError(20011);
                return;
            }
            // A fresh temp file is empty, so the download always starts from byte 0.
            downloadedSize = 0;
            photoInfo.downloadedSize = 0;
        }

        try {
            // Checks only the bytes still needed from photoInfo's count; with 10 MB in total and 4
            // MB recorded, 6 MB of free space is required.
            if (!StorageUtil.hasEnoughSpace(totalSize - photoInfo.downloadedSize)) {
                ColorLogKt.info(TAG, "Download RET_ERROR_NO_SPACE mDownUrl = " + getDownloadUrl());
                reportError(20003);
                return;
            }

            HttpRequestBuilder requestBuilder = null;
            // Decided from the file name extension, ignoring case; the downloaded content is
            // checked again after the transfer.
            boolean bHeic = photoInfo.fileName != null && photoInfo.fileName.toLowerCase().endsWith(".heic");
            if (bHeic && !CryptoHelper.isHeicDecodeSupported()) {
                // HEIC cannot be decoded on this device, so the preview is requested instead
                requestBuilder = HttpClient.newBuilder();
                // Uses the value held in photoInfo.md5 as the URL and adds no Authorization
                // header, only the SHA, PREVIEW request type and sign type headers.
                requestBuilder.url(photoInfo.md5);
                requestBuilder.addHeader(SignRetryInterceptor.HEADER_SHA, photoInfo.getKey());
                requestBuilder.addHeader(SignRetryInterceptor.HEADER_REQUEST_TYPE, String.valueOf(PhotoSignSet.PhotoSize.PREVIEW.toInt()));
                requestBuilder.addHeader(SignRetryInterceptor.HEADER_SIGN_TYPE, photoInfo.getSignType());
            } else {
                // Asks CosSignManager for an ORIGIN-size signature and falls back to
                // photoInfo.remark when none comes back; the Authorization header is added only if
                // one of them is non-empty.
                String sign = CosSignManager.getInstance().getSignString(photoInfo.downloadUrl, photoInfo.getSignType(), PhotoSignSet.PhotoSize.ORIGIN);
                String logMessage = "【DownloadTask】.run >>>>>> sign = " + sign;
                if (TextUtils.isEmpty(sign)) {
                    sign = photoInfo.remark;
                }
                requestBuilder = HttpClient.newBuilder();
                requestBuilder.url(getDownloadUrl());
                if (!TextUtils.isEmpty(sign)) {
                    requestBuilder.addHeader(SignRetryInterceptor.HEADER_AUTHORIZATION, sign);
                }
                // The SHA, ORIGIN request type and sign type headers are sent only when the photo
                // has a key.
                if (!TextUtils.isEmpty(photoInfo.getKey())) {
                    requestBuilder.addHeader(SignRetryInterceptor.HEADER_SHA, photoInfo.getKey());
                    requestBuilder.addHeader(SignRetryInterceptor.HEADER_REQUEST_TYPE, String.valueOf(PhotoSignSet.PhotoSize.ORIGIN.toInt()));
                    requestBuilder.addHeader(SignRetryInterceptor.HEADER_SIGN_TYPE, photoInfo.getSignType());
                }
            }

            // Resumes from the recorded offset: with 4096 bytes already stored the header is
            // "bytes=4096-", asking for byte 4096 to the end.
            if (downloadedSize > 0) {
                requestBuilder.addHeader("RANGE", "bytes=" + downloadedSize + "-");
                call = requestBuilder.build();
            } else {
                call = requestBuilder.build();
            }

            ColorLogKt.info(TAG, "startDownload path = " + photoInfo.cloudKey + ", range = " + downloadedSize + ", url = " + getDownloadUrl());
            // Writes into the video directory under the temp file's name, which is the same place
            // temp files are created in run().
            request = new FileDownloadCallback(StoragePaths.getVideoDir(), FileUtils.getFileName(photoInfo.cloudKey)) {
                @Override
                public void onResponse(final Response response, int fileIndex) {
                    // A missing or non-2xx response is reported as 20012 with no retry.
                    if (response == null || !response.isSuccessful()) {
                        reportError(20012);
                        return;
                    }
                    // Any error-number header sends the response to handleSignError, which always
                    // reports and never retries; otherwise the body is checked for completeness.
                    String strSignErrorInfo = response.header(SignRetryInterceptor.HEADER_ERR_NO);
                    if (!TextUtils.isEmpty(strSignErrorInfo)) {
                        ColorLogKt.info(TAG, "DownloadTask onResponse url = " + photoInfo.downloadUrl + ", mTotalSize=" + totalSize + ", mDownloadedSize = " + downloadedSize + ", strSignErrorInfo = " + strSignErrorInfo);
                        handleSignError(strSignErrorInfo);
                    } else {
                        handleResponse(response, strSignErrorInfo);
                    }
                }

                // Completeness is judged by the counts onProgress last stored; the post-processing
                // below runs only when they match.
                private void handleResponse(Response response, String strSignErrorInfo) {
                    if (totalSize == DownloadTask.this.downloadedSize) {
                        byte[] keyBuffer = null;
                        // Key priority is the Base64 header from the response, then the stored
                        // signature bytes, then photoInfo.extraData; if all are empty the file is
                        // used as downloaded.
                        String strDecryptKey = response.header(SignRetryInterceptor.HEADER_DECRYPT_KEY);
                        if (!TextUtils.isEmpty(strDecryptKey)) {
                            keyBuffer = Base64Util.decode(strDecryptKey);
                        } else {
                            keyBuffer = CosSignManager.getInstance().getSignBytes(photoInfo.downloadUrl, photoInfo.getSignType(), PhotoSignSet.PhotoSize.ORIGIN);
                        }

                        if (keyBuffer == null || keyBuffer.length == 0) {
                            keyBuffer = photoInfo.extraData;
                        }
                        File cloudFile = new File(photoInfo.cloudKey);
                        File toFile = new File(photoInfo.photoId);

                        if (keyBuffer != null && keyBuffer.length != 0) {
                            // The whole file is read into memory, decrypted into "<temp>.d", and
                            // the encrypted temp file is deleted so later steps work on the plain
                            // copy.
                            byte[] buffer = FileUtils.readFileBytes(cloudFile);
                            if (buffer != null) {
                                buffer = TeaCrypto.decryptWithKey(buffer, keyBuffer);
                                File cloudFileD = new File(cloudFile.getAbsoluteFile() + ".d");
                                FileUtils.writeBytesToFile(cloudFileD, buffer, false);
                                cloudFile.delete();
                                cloudFile = cloudFileD;
                            }
                        }
                        if (cloudFile.exists()) {
                            // HEIC output is decoded straight into photoId and the source is
                            // deleted. A decode failure reports 20007, and a device without HEIC
                            // support reports 20008; the beacon gets 0, 1 or 2 respectively.
                            if (CryptoHelper.isHeicFile(cloudFile.getAbsolutePath())) {
                                if (CryptoHelper.isHeicDecodeSupported()) {
                                    long startTime = System.currentTimeMillis();
                                    boolean bSuc = CryptoHelper.decodeHeic(cloudFile.getAbsolutePath(), photoInfo.photoId);
                                    ColorLogKt.info(TAG, "heic decode time = " + (System.currentTimeMillis() - startTime));
                                    cloudFile.delete();
                                    if (bSuc) {
                                        BeaconReporter.reportHeifDecode(0, null);
                                    } else {
                                        BeaconReporter.reportHeifDecode(1, photoInfo.downloadUrl);
                                        reportError(20007);
                                        return;
                                    }
                                } else {
                                    BeaconReporter.reportHeifDecode(2, photoInfo.downloadUrl);
                                    reportError(20008);
                                    return;
                                }
                            } else {
                                // The result of renameTo is not checked here; the existence test
                                // below catches a failed move.
                                cloudFile.renameTo(toFile);
                            }
                        }

                        // Final gate: whatever path ran, success needs the file at photoId,
                        // otherwise 20011 is reported.
                        if (!toFile.exists()) {
                            reportError(20011);
                            return;
                        }
                        writeDateTimeExif(photoInfo);
                        handleResult(photoInfo, 20000);
                        if (listener != null) {
                            listener.onSuccess(DownloadTask.this);
                        }
                    } else {
                        // An incomplete body uses up one retry and re-runs the task after 2 s;
                        // run() then resumes with a Range header if the temp file length still
                        // matches downloadedSize.
                        retryLeft--;
                        if (retryLeft > 0) {
                            if (handler != null) {
                                handler.postDelayed(DownloadTask.this, 2000);
                            }
                        } else {
                            if (strSignErrorInfo != null) {
                                reportParsedError(strSignErrorInfo);
                            } else {
                                reportError(20011);
                            }
                        }
                    }
                }

                // Maps a sign error header to a code and reports it without retrying. A and D
                // share one decision tree with B and differ only in the beacon and log values and
                // in the code for a remark with a real sign type (20009 versus 200010). With no
                // remark, no CosSignManager error and sign type "0/0/0", the result is 20017. A
                // remark with an empty sign type keeps the default 20014; C gives 20018 and any
                // other value 20019.
                private void handleSignError(String strSignErrorInfo) {
                    int errorCode = 20014;
                    if (SignRetryInterceptor.ERROR_CODE_RETRY_A.equals(strSignErrorInfo) || SignRetryInterceptor.ERROR_CODE_RETRY_D.equals(strSignErrorInfo)) {
                        BeaconReporter.reportPhotoSafe(1, !TextUtils.isEmpty(photoInfo.key), !TextUtils.isEmpty(photoInfo.remark), false, 2);
                        if (TextUtils.isEmpty(photoInfo.remark)) {
                            if (CosSignManager.getInstance().getErrorCode() != 0) {
                                errorCode = CosSignManager.getInstance().getErrorCode();
                            } else if (TextUtils.isEmpty(photoInfo.getSignType())) {
                                errorCode = 20016;
                            } else if ("0/0/0".equals(photoInfo.getSignType())) {
                                errorCode = 20017;
                            } else {
                                errorCode = 20013;
                            }
                        } else {
                            if (!TextUtils.isEmpty(photoInfo.getSignType())) {
                                if ("0/0/0".equals(photoInfo.getSignType())) {
                                    errorCode = 20015;
                                } else {
                                    errorCode = 20009;
                                }
                            }
                        }
                        reportError(errorCode);
                        String logMessage = "【DownloadTask】doResponeOnSignError | errorCode = " + errorCode + ", mDownloadPhotoInfo.mSign = " + photoInfo.remark;
                        RequestLog.logRequest(3, errorCode, photoInfo.key, photoInfo.downloadUrl, photoInfo.remark, 2, photoInfo.getSignType());
                    } else if (SignRetryInterceptor.ERROR_CODE_RETRY_B.equals(strSignErrorInfo)) {
                        BeaconReporter.reportPhotoSafe(1, !TextUtils.isEmpty(photoInfo.key), !TextUtils.isEmpty(photoInfo.remark), false, 1);
                        if (TextUtils.isEmpty(photoInfo.remark)) {
                            if (CosSignManager.getInstance().getErrorCode() != 0) {
                                errorCode = CosSignManager.getInstance().getErrorCode();
                            } else if (TextUtils.isEmpty(photoInfo.getSignType())) {
                                errorCode = 20016;
                            } else if ("0/0/0".equals(photoInfo.getSignType())) {
                                errorCode = 20017;
                            } else {
                                errorCode = 20013;
                            }
                        } else {
                            if (!TextUtils.isEmpty(photoInfo.getSignType())) {
                                if ("0/0/0".equals(photoInfo.getSignType())) {
                                    errorCode = 20015;
                                } else {
                                    errorCode = 200010;
                                }
                            }
                        }
                        reportError(errorCode);
                        String logMessage = "【DownloadTask】doResponeOnSignError | errorCode = " + errorCode + ", mDownloadPhotoInfo.mSign = " + photoInfo.remark;
                        RequestLog.logRequest(4, errorCode, photoInfo.key, photoInfo.downloadUrl, photoInfo.remark, 2, photoInfo.getSignType());
                    } else if (SignRetryInterceptor.ERROR_CODE_RETRY_C.equals(strSignErrorInfo)) {
                        errorCode = 20018;
                        reportError(errorCode);
                        RequestLog.logRequest(7, errorCode, photoInfo.key, photoInfo.downloadUrl, photoInfo.remark, 2, photoInfo.getSignType());
                    } else {
                        errorCode = 20019;
                        reportError(errorCode);
                        RequestLog.logRequest(7, errorCode, photoInfo.key, photoInfo.downloadUrl, photoInfo.remark, 2, photoInfo.getSignType());
                    }
                }

                // Keeps the task's counters in step with the callback so handleResponse and the
                // next run() see the real offset; photoInfo.downloadedSize is not updated, and
                // every call is forwarded without throttling.
                @Override
                public void onProgress(float progress, long currentSize, long totalSize, int fileIndex) {
                    DownloadTask.this.totalSize = totalSize;
                    DownloadTask.this.downloadedSize = currentSize;
                    if (listener != null) {
                        listener.onProgress(DownloadTask.this, currentSize, totalSize);
                    }
                }

                @Override
                public void onError(Call call, final Exception e, final int errCode, final int fileIndex) {
                    ColorLogKt.info(TAG, "DownloadTask onError :" + errCode + ", url = " + photoInfo.downloadUrl + ", e= " + e.getMessage());
                    retryLeft--;
                    if (request == null || request.isCanceled()) {
                        return;
                    }
                    if (retryLeft > 0) {
                        // The retry waits for an asynchronous network check: an unavailable
                        // network reports the adjusted code and ends, while an available one
                        // re-runs the task after 2 s.
                        NetworkChecker.getInstance().check(new NetCheckCallback() {
                            @Override
                            public void onResult(NetStatus nState, String retMsg) {
                                int nCode = BackupConverter.adjustRetCode(errCode, nState);
                                ColorLogKt.info(TAG, "NetworkChecker onDetectFinish  nState:" + nState + "  retMsg:" + retMsg);
                                if (NetStatus.available != nState) {
                                    reportError(nCode);
                                } else {
                                    if (handler != null) {
                                        handler.postDelayed(DownloadTask.this, 2000);
                                    }
                                }
                            }
                        });
                    } else {
                        // With no retries left, no connectivity gives 20001 and error 6 gives
                        // 20003, the code also used for low space; any other error becomes 90000 +
                        // errCode (3 becomes 90003) and is also sent to the monitor.
                        int realCode;
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            realCode = 20001;
                        } else if (errCode == 6) {
                            realCode = 20003;
                        } else {
                            realCode = 90000 + errCode;
                            TransmitMonitorReporter.reportDownloadError(realCode, e, photoInfo, retryLeft);
                        }
                        reportError(realCode);
                    }
                }
            };
            // Cancels and clears the call and callback so the next run() builds fresh ones, and so
            // a late onError sees request as null and stops.
            request.setFinishCallback(new DownloadCallback() {
                @Override
                public void onFinish() {
                    call.cancel();
                    call = null;
                    request = null;
                }
            });
            // Passes the resume offset so the callback knows the ranged body starts at
            // downloadedSize rather than at 0.
            request.setStartPosition(downloadedSize);
            call.execute(httpClient, request);

        } catch (Exception e) {
            // Any exception while setting up or starting the request is reported as 20011 with no
            // retry.
            ColorLogKt.error(TAG, " run downlaod exception = " + e.getMessage());
            reportError(20011);
        }
    }

    /**
     * Notifies the listener first, then the statistics through handleResult, which counts a
     * failure once per photo; code 1002 also adds two stored config values to the report.
     */
    private void reportError(final int errCode) {
        if (listener != null) {
            listener.onError(this, errCode);
        }

        ColorLogKt.info(TAG, "DownloadTask onTaskError url = " + photoInfo.downloadUrl + ", errCode = " + errCode + ", mTotalSize=" + totalSize + ", mDownloadedSize = " + downloadedSize);
        handleResult(photoInfo, errCode);
        if (errCode == 1002) {
            try {
                String detectCacheInfo = "true" + ";" + AppConfig.getString(context, "T_A_NAME", "") + ";" + AppConfig.getString(context, "T_P_INFO", "");
                ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(4001, errCode, detectCacheInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
