/*
 * Uploads one photo to the server in slices, then asks the server to confirm the result, reporting
 * progress, success or failure to a ProgressCallback. start runs an init request, which returns
 * the byte ranges the server still needs; these are turned into SliceInfo items and passed to
 * SliceUploader. SliceListener receives per-slice send results and then the server check result,
 * which can request further slices. Failures go through retry, which either runs the whole
 * start/init cycle again after a delay or finishes with a network check and a failure callback.
 * The stopped flag and lock are shared between the caller's thread and the SliceUploader
 * callbacks.
 */
package com.tencent.gallerymanager.transmitcore.slice;

import BELVELIA.PacketInfo;
import BELVELIA.PacketPosSizeInfo;
import BELVELIA.UploadPhotoInfoResp;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gallerymanager.backup.convert.BackupConverter;
import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.net.response.SharkRespData;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.v.statlog.StatReporter;
import com.tencent.gallerymanager.transmitcore.monitor.TransmitMonitorReporter;
import com.tencent.gallerymanager.transmitcore.network.DebugLog;
import com.tencent.gallerymanager.transmitcore.network.NetCheckCallback;
import com.tencent.gallerymanager.transmitcore.network.NetStatus;
import com.tencent.gallerymanager.transmitcore.network.NetworkChecker;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.util.NumberUtils;
import app.colorlog.ColorLogKt;
import com.tencent.gallerymanager.util.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Photo sender
 */
public class PhotoUploader {

    private static final String TAG = "h";
    // retry wait time
    private static final int RETRY_DELAYS_MS[] = new int[]{1 * 10 * 1000, 3 * 10 * 1000};
    /**
     * Replaced on every start; the callbacks, retry and reporting all read this current photo, and
     * its fileId and uploadedSize are changed in place.
     */
    private UploadPhotoInfo         uploadPhotoInfo;  // info
    private ProgressCallback        callback;  // progress callback
    /**
     * Counts retry rounds, up to 3; it is cleared only by stop, not by a new start or a success.
     */
    private int                     retryTimes   = 0;  // Current retry count
    private SliceUploadProtocol     initRequester; // http request
    private PMobileInfo             mobileInfo;  // Device information
    /**
     * Error code of the most recent failed slice; retry uses it once every slice has reported back
     * and some failed.
     */
    private int                     lastErrCode  = 0;  // last error code
    /**
     * Starts true, so callbacks and doInit do nothing until start clears it; stop sets it again so
     * late callbacks are dropped.
     */
    private AtomicBoolean           stopped;  // flag
    /**
     * Created once in the constructor and reused across every retry; it is stopped before each
     * retry runs.
     */
    private SliceUploader          sliceSender;
    /**
     * Serializes the two SliceListener callbacks so uploadedSize, failedSliceSize and lastErrCode
     * are updated one result at a time.
     */
    private Object                  lock;
    /**
     * Set at each doInit; every report measures total time from this point, so each retry round
     * restarts the clock.
     */
    private long                    startTime; // upload start time
    /**
     * The three stage costs are -1 until that stage is measured. Reports join them as
     * "init:upload:check:total", e.g. "120:3400:-1:3600" when the check has not finished.
     */
    private long                    initCost     = -1;  // action cost time
    private long                    uploadCost   = -1;
    private long                    checkCost    = -1;
    private long                    uploadStartTime;
    private long                    checkStartTime;
    /**
     * Bytes in slices that failed to send; zeroed only in doInit. onResult adds it to uploadedSize
     * to tell when every slice has reported.
     */
    private int failedSliceSize;
    /**
     * Passed through unchanged to BeaconReporter.
     */
    private int sceneType;  // scene type for statistics
    private Context                 context;

    /**
     * @param mobileInfo   device information
     * @param callback     send result callback
     */
    public PhotoUploader(Context context, PMobileInfo mobileInfo, ProgressCallback callback, int sceneType) {
        // The init protocol object is shared with the SliceUploader so both use the same
        // requester.
        this.callback = callback;
        this.initRequester = new SliceUploadProtocol();
        this.mobileInfo = mobileInfo;
        this.context = context;

        // The listener is an inner class, so it reads and updates this uploader's fields directly.
        sliceSender = new SliceUploader(this.context, new SliceListener(), this.mobileInfo, initRequester);
        // Not running until start is called, so isStopped returns true for a new instance.
        this.stopped = new AtomicBoolean(true);
        this.lock = new Object();
    }

    /**
     * retry upload
     */
    private void retry(final int errCode, final String stage) {
        // Runs on whatever thread reported the failure, and may sleep and restart the upload on
        // that thread.
        ColorLogKt.info(TAG, "reTry lastErrCode = " + errCode);
        // Halt any slices still in flight before deciding whether to finish or try again.
        if (sliceSender != null) {
            sliceSender.stop();
        }
        // these codes are not retried
        if (errCode == 1007
                || errCode == 1002
                || errCode == 1010
                || errCode == 998
                || errCode == 1011
                || errCode == 1016
                || errCode == 1018
                || errCode == 1025
                || errCode == 1015) {
            // network check
            NetworkChecker.getInstance().check(new NetCheckCallback() {
                @Override
                public void onResult(NetStatus netStatus, String errMsg) {
                    // Runs only for the codes listed above, which are never retried. The network
                    // state can change the code that is reported and passed to onFailure.
                    int iRetCode = BackupConverter.adjustRetCode(errCode, netStatus);
                    long spendTime = System.currentTimeMillis() - startTime;
                    String time = initCost +":"+uploadCost+":"+checkCost+":"+spendTime;
                    TransmitMonitorReporter.reportUpload(uploadPhotoInfo, iRetCode,stage, time);
                    BeaconReporter.reportPhotoUpload(context,iRetCode, sceneType, retryTimes, "", uploadPhotoInfo.size, uploadPhotoInfo.isCompressed,
                            uploadPhotoInfo.fileId, initCost, uploadCost, checkCost, spendTime, uploadPhotoInfo.cloudAlbumId,errMsg,stage);
                    ColorLogKt.info(TAG, "NetworkChecker onDetectFinish  nState:" + netStatus + "  retMsg:" + errMsg);
                    if (callback != null) {
                        callback.onFailure(iRetCode);
                    }
                }
            });
            // The failure callback fires later from the network checker, not before this method
            // returns.
            return;
        } else {
            ColorLogKt.info(TAG, "reTry mRetryTimes = " + retryTimes);
            // At most 3 repeated rounds: with retryTimes 0, 1 and 2 the upload restarts, and with
            // 3 the failure becomes final.
            if (retryTimes < 3) {
                retryTimes++;
                // For code 1024 the file hash is computed again before the error is reported, so
                // the report carries the current fileId.
                if(errCode == 1024){
                    // report failed error
                    uploadPhotoInfo.fileId = FileHashUtil.getFileHash(new File(uploadPhotoInfo.path));
                    TransmitMonitorReporter.reportUploadError(errCode,uploadPhotoInfo, retryTimes);
                }

                try {
                    // Blocks the current thread for a random delay between the bounds in
                    // RETRY_DELAYS_MS, that is 10,000 and 30,000 ms, before restarting.
                    Thread.sleep(NumberUtils.randomInt(RETRY_DELAYS_MS[0], RETRY_DELAYS_MS[1]));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Restarts the full cycle (hash check, init, slices, check) with the same photo
                // object. It sets stopped back to false, so a stop called during the sleep above
                // does not prevent this restart.
                start(uploadPhotoInfo);
            } else {
                // report failed error
                if(errCode == 1024){
                    // Retries are used up; the failure is reported through the same network check
                    // path as the codes that are never retried.
                    TransmitMonitorReporter.reportUploadError(errCode,uploadPhotoInfo, retryTimes);
                }
                // 网络检测
                NetworkChecker.getInstance().check(new NetCheckCallback() {
                    @Override
                    public void onResult(NetStatus netStatus, String errMsg) {
                        // Same final reporting as the branch for codes that are not retried, but
                        // retryTimes now equals 3.
                        int iRetCode = BackupConverter.adjustRetCode(errCode, netStatus);
                        long spendTime = System.currentTimeMillis() - startTime;
                        String time = initCost +":"+uploadCost+":"+checkCost+":"+spendTime;
                        TransmitMonitorReporter.reportUpload(uploadPhotoInfo, iRetCode,stage, time);
                        BeaconReporter.reportPhotoUpload(context,iRetCode, sceneType, retryTimes, "", uploadPhotoInfo.size, uploadPhotoInfo.isCompressed,
                                uploadPhotoInfo.fileId, initCost, uploadCost, checkCost, spendTime, uploadPhotoInfo.cloudAlbumId,errMsg,stage);
                        ColorLogKt.info(TAG, "NetworkChecker onDetectFinish  nState:" + netStatus + "  retMsg:" + errMsg);
                        if (callback != null) {
                            callback.onFailure(iRetCode);
                        }
                    }
                });
            }
        }
    }

    // change to sender slice
    private List<SliceInfo> buildSlices(UploadPhotoInfo photoInfo, List<PacketInfo> sliceDataList) {
        // Returns an empty list for a null packet list, so the uploader receives nothing to send.
        List<SliceInfo> sliceInfoList = new ArrayList<>();
        if (sliceDataList == null) {
            return sliceInfoList;
        }

        SliceInfo sliceInfo;
        // Each PacketPosSizeInfo in a packet becomes its own SliceInfo, so one packet with three
        // positions produces three slices.
        for (PacketInfo packetInfo : sliceDataList) {
            if (packetInfo == null) {
                continue;
            }

            // has upload
            if (packetInfo.pkgRet == 4) {
                // pkgRet 4 marks a packet the server already holds. A success is reported and
                // onComplete is called for each such packet, and that packet adds no slices.
                ColorLogKt.info(TAG, "this file had uploaded !!!");
                 // report method call
                long spendTime = System.currentTimeMillis() - startTime;
                String time = initCost +":"+uploadCost+":"+checkCost+":"+spendTime;
                TransmitMonitorReporter.reportUpload(uploadPhotoInfo, 0,"upload", time);
                BeaconReporter.reportPhotoUpload(context,0, sceneType, retryTimes, "", uploadPhotoInfo.size, uploadPhotoInfo.isCompressed,
                        uploadPhotoInfo.fileId, initCost, uploadCost, checkCost, spendTime, uploadPhotoInfo.cloudAlbumId,"","upload");

                if (callback != null) {
                    callback.onComplete();
                }
                // Later packets in the list are still processed, so the returned list can still
                // contain slices.
                continue;
            }

            if (packetInfo.packetPosList == null) {
                continue;
            }

            // A null position list or null entries are skipped, not treated as errors.
            for (PacketPosSizeInfo slicePosSizeInfo : packetInfo.packetPosList) {
                if (slicePosSizeInfo == null) {
                    continue;
                }
                // Per-slice fields come from the packet and position, while the compression flag,
                // total size and digest come from the current upload.
                sliceInfo = new SliceInfo();
                sliceInfo.pkgRet = packetInfo.pkgRet;
                sliceInfo.fileName = packetInfo.filename;
                sliceInfo.filePath = photoInfo.path;
                sliceInfo.sha = packetInfo.sha;
                sliceInfo.packetPos = slicePosSizeInfo.packetPos;
                sliceInfo.packetSize = slicePosSizeInfo.packetSize;
                sliceInfo.encryptKey = slicePosSizeInfo.encryptKey;
                sliceInfo.encryptLen = slicePosSizeInfo.encryptLen;
                sliceInfo.isCompressed = uploadPhotoInfo.isCompressed;
                sliceInfo.fileSize = uploadPhotoInfo.size;
                sliceInfo.extraData = uploadPhotoInfo.digest;
                sliceInfo.type = SliceType.SLICE;
                sliceInfo.agentInfo = photoInfo.agentInfo;

                sliceInfoList.add(sliceInfo);
            }
        }
        return sliceInfoList;
    }


    /**
     * slice sender callback
     */
    private class SliceListener implements PacketCallback {

        /**
         * Handles the server's answer to checkPhoto, sent after all slices or when init reports
         * the file is already present.
         */
        @Override
        public void onPacket(int result, PacketInfo task) {
            // Results that arrive after stop are dropped, so no callback fires for a stopped
            // upload.
            if (stopped.get()) {
                return;
            }
            // Results 0 and 1004 both count as a completed upload. 1005 means the server still
            // lacks some ranges. Anything else goes to retry with stage "check".
            synchronized (lock) {
                if (result == 1004
                        || result == 0) {
                    ColorLogKt.info(TAG, "onSliceCheck PhotoErrCodeDefineList.RET_UPLOAD_COMPLETE");
                    checkCost = System.currentTimeMillis() - checkStartTime;
                    long spendTime = System.currentTimeMillis() - startTime;
                    String time = initCost +":"+uploadCost+":"+checkCost+":"+spendTime;
                    TransmitMonitorReporter.reportUpload(uploadPhotoInfo, 0,"check", time);
                    BeaconReporter.reportPhotoUpload(context,0, sceneType, retryTimes, "", uploadPhotoInfo.size, uploadPhotoInfo.isCompressed,
                            uploadPhotoInfo.fileId, initCost, uploadCost, checkCost, spendTime, uploadPhotoInfo.cloudAlbumId,"","check");

                    if (callback != null) {
                        callback.onComplete();
                    }
                } else if (result == 1005) {
                    // A 1005 result without positions cannot be resumed, so it is retried as code
                    // 1026.
                    if (task == null || task.packetPosList == null) {
                        // invalid data
                        retry(1026,"check");
                        return;
                    }
                    ColorLogKt.info(TAG, "onSliceCheck PhotoErrCodeDefineList.RET_UPLOAD_NOT_COMPLETE" + ", fileName = " + task.filename);
                    SliceInfo sliceInfo;
                    List<SliceInfo> sliceInfoList = new ArrayList<>();
                    // Sums the sizes of the ranges still missing; progress is then set to the
                    // total size minus this sum, e.g. 1000 - 250 = 750.
                    int length = 0;
                    for (PacketPosSizeInfo packetPosSizeInfo : task.packetPosList) {
                        if (packetPosSizeInfo == null) {
                            continue;
                        }
                        sliceInfo = new SliceInfo();
                        sliceInfo.pkgRet = task.pkgRet;
                        sliceInfo.fileName = task.filename;
                        sliceInfo.filePath = uploadPhotoInfo.path;
                        sliceInfo.sha = task.sha;
                        sliceInfo.packetPos = packetPosSizeInfo.packetPos;
                        sliceInfo.packetSize = packetPosSizeInfo.packetSize;
                        sliceInfo.encryptKey = packetPosSizeInfo.encryptKey;
                        sliceInfo.encryptLen = packetPosSizeInfo.encryptLen;
                        sliceInfo.type = SliceType.SLICE;
                        sliceInfo.isCompressed = uploadPhotoInfo.isCompressed;
                        sliceInfo.fileSize = uploadPhotoInfo.size;
                        // add
                        sliceInfoList.add(sliceInfo);
                        length += packetPosSizeInfo.packetSize;
                    }
                    // progress callback
                    uploadPhotoInfo.uploadedSize = uploadPhotoInfo.size - length;
                    // This rewrites uploadedSize from the server's view, but failedSliceSize keeps
                    // its value from the earlier round.
                    callback.onProgress(uploadPhotoInfo.uploadedSize, uploadPhotoInfo.size);

                    // upload
                    ColorLogKt.info(TAG, "continue send slice data to server !!!");
                    if (sliceSender != null) {
                        // The new slices report back through onResult, which calls doCheck again
                        // once they are all accounted for. The loop between upload and check
                        // continues until the check returns success or an error.
                        sliceSender.uploadSlices(sliceInfoList);
                    }
                } else {
                    // The check result itself is passed on as the error code.
                    retry(result,"check");
                }
            }
        }

        /**
         * send callback
         */
        @Override
        public void onResult(int result, int size) {
            // Called once per slice with that slice's send result and byte size.
            if (stopped.get()) {
                return;
            }

            // The shared counters are updated under the lock because slice results may arrive
            // concurrently.
            synchronized (lock) {
                // Only successful slices move the reported progress forward.
                if (result == 0) {  // success
                    uploadPhotoInfo.uploadedSize = uploadPhotoInfo.uploadedSize + size;  // progress
                    if (callback != null) {
                        callback.onProgress(uploadPhotoInfo.uploadedSize, uploadPhotoInfo.size);
                    }
                } else {
                    // fail size
                    failedSliceSize = failedSliceSize + size;
                    // Only the last failing code is kept, and it is the one retried.
                    lastErrCode = result;
                }
                ColorLogKt.info(TAG, "onSliceSendSuccess path = " + uploadPhotoInfo.path + ", mUploadPhotoInfo.mUploadedSize = " + uploadPhotoInfo.uploadedSize + ", sliceSize = " + size
                        + ", mUploadPhotoInfo.mSize = " + uploadPhotoInfo.size
                        + ", mFailedSliceSize = " + failedSliceSize);

                // send finish
                if (uploadPhotoInfo.uploadedSize + failedSliceSize >= uploadPhotoInfo.size) {
                    // The upload is judged once successes plus failures reach the file size.
                    // Example: size 1000, init left 400 to send as two 200-byte slices, so
                    // uploadedSize starts at 600; one success gives 800 and one failure gives
                    // failedSliceSize 200; 800 + 200 >= 1000 but 800 < 1000, so retry runs with
                    // lastErrCode. If both slices succeed, uploadedSize reaches 1000 and the check
                    // starts.
                    if (uploadPhotoInfo.uploadedSize >= uploadPhotoInfo.size) {
                        uploadCost = System.currentTimeMillis() - uploadStartTime;
                        doCheck();
                    } else {
                        retry(lastErrCode,"upload");
                    }
                }
            }
        }
    }

    /**
     * @return true if the upload is stopped
     */
    public boolean isStopped() {
        // True before the first start and after stop; start sets it back to false.
        return stopped.get();
    }


    /**
     * start
     */
    public void start(UploadPhotoInfo uploadPhotoInfo) {
        // Must be set before doInit, since init, the callbacks and doCheck all read this field.
        this.uploadPhotoInfo = uploadPhotoInfo;
        // Cleared before doInit so its own stop check lets the upload proceed.
        this.stopped.set(false);
        doInit();
    }

    /**
     * stop
     */
    public void stop() {
        // Set first so callbacks that arrive while the slice uploader is shutting down are already
        // ignored.
        this.stopped.set(true);

        if (sliceSender != null) {
            sliceSender.stop();
        }
        // The next start therefore begins with the full set of retries.
        this.retryTimes = 0;
    }

    // init method
    private void doInit() {
        // Also guards restarts that come from retry after a stop.
        if (stopped.get()) {
            return;
        }
        // Each init round starts fresh failure accounting and timing; uploadedSize is set further
        // down from the init response.
        failedSliceSize = 0;
        startTime = System.currentTimeMillis();
        initCost = -1;
        ColorLogKt.info(TAG, "doInit ===== path = " + uploadPhotoInfo.path + " sha = " + uploadPhotoInfo.fileId + ", size =" + uploadPhotoInfo.size + ", relateSha = " + uploadPhotoInfo.remark);

        // The hash is computed again only for a local file that is neither deleted nor marked as
        // cloud. A non-empty hash that differs, ignoring case, replaces fileId before the init
        // request sends it.
        if(!uploadPhotoInfo.isDeleted && !uploadPhotoInfo.isCloud){
            // recompute the file hash and replace the stored sha if it differs
            String fileSha = FileHashUtil.getFileHash(new File(uploadPhotoInfo.path));

            if(!TextUtils.isEmpty(fileSha) && !fileSha.equalsIgnoreCase(uploadPhotoInfo.fileId)){
                ColorLogKt.info(TAG, "change sha filesha = "+fileSha + ", mSha = "+uploadPhotoInfo.fileId);
                uploadPhotoInfo.fileId = fileSha;
            }
        }

        // single init protocol
        SharkRespData sharkRespData = initRequester.uploadPhotoInit(context,uploadPhotoInfo, this.mobileInfo, retryTimes, 0);

        // The init request above is synchronous, so this duration covers the whole network round
        // trip.
        long spendTime = System.currentTimeMillis() - startTime;
        initCost = spendTime;
        // report init method call
        UploadPhotoInfoResp uploadPhotoInfoResp = null;
        // Statistics are sent only when a response object came back. The photo's status picks the
        // channel (3 share photo, 6 share photo album, otherwise upload), and the server retcode
        // defaults to 0 when no response body came back.
        if (sharkRespData != null) {
            int initResp = 0;
            if (sharkRespData.mRespData != null) {
                uploadPhotoInfoResp = (UploadPhotoInfoResp) sharkRespData.mRespData;
                initResp = uploadPhotoInfoResp.retcode;
            }
            if(uploadPhotoInfo.status == 3){
                StatReporter.reportSharePhoto("init",
                        sharkRespData.errorCode, sharkRespData.sequence, initResp, "", spendTime);
            }else if(uploadPhotoInfo.status == 6){
                StatReporter.reportSharePhotoAlbum("init",
                        sharkRespData.errorCode, sharkRespData.sequence, initResp, "", spendTime);
            }else {
                StatReporter.reportUploadPhoto("init",
                        sharkRespData.errorCode, sharkRespData.sequence, initResp, "", spendTime);
            }
        }


        // A stop that arrives during the blocking init request ends the cycle here, before any
        // slice or retry starts.
        if (stopped.get()) {
            return;
        }

        uploadStartTime = System.currentTimeMillis();
        uploadCost = -1;
        // init succeeded
        if (sharkRespData != null && sharkRespData.mRespData != null
                && sharkRespData.errorCode == 0) {
            // uploadPhotoInfoResp is non-null in this branch because mRespData was checked above.
            DebugLog.log(sharkRespData.errorCode);
            ColorLogKt.info(TAG, "photo init path = " + uploadPhotoInfo.path + " uploadPhotoInfoResp.retcode = " + uploadPhotoInfoResp.retcode);
            // A failing server retcode is mapped together with the transport error code before
            // retry.
            if (uploadPhotoInfoResp.retcode == 0) {  // call success
                // An empty or null packet list becomes code 1025, which retry does not repeat.
                if (uploadPhotoInfoResp.packetList != null && uploadPhotoInfoResp.packetList.size() > 0) {
                    long uploadSliceSize = 0;
                    PacketInfo packetInfo = uploadPhotoInfoResp.packetList.get(0);
                    ColorLogKt.info(TAG, "photo init packetInfo pkgRet = " + packetInfo.pkgRet + " path = " + packetInfo.filename + " packsize = " + uploadPhotoInfoResp.packetList.size());

                    // Only the first packet decides whether the server already holds the file; in
                    // that case slicing is skipped and the check runs directly.
                    if (packetInfo.pkgRet == 4) {  // check
                        doCheck();
                        return;
                    }

                    // Progress counts the slices of every packet, matching what sendSlices sends.
                    for (PacketInfo packet : uploadPhotoInfoResp.packetList) {
                        // Packets already held (pkgRet 4) and packets without positions add
                        // nothing to the bytes left to send.
                        if (packet == null || packet.pkgRet == 4 || packet.packetPosList == null) {
                            continue;
                        }
                        for (PacketPosSizeInfo packetPosSizeInfo : packet.packetPosList) {
                            if (packetPosSizeInfo != null) {
                                uploadSliceSize += packetPosSizeInfo.packetSize;
                            }
                        }
                    }

                    // Progress starts at what the server already has, e.g. size 1000 with 300
                    // bytes requested gives 700.
                    uploadPhotoInfo.uploadedSize = uploadPhotoInfo.size - uploadSliceSize;
                    if (callback != null) {
                        callback.onProgress(uploadPhotoInfo.uploadedSize, uploadPhotoInfo.size);
                    }

                    // If nothing is left to send, the check runs directly, since no onResult
                    // callback will arrive to start it.
                    if (uploadSliceSize > 0) {
                        sendSlices(uploadPhotoInfo, uploadPhotoInfoResp);
                    } else {
                        doCheck();
                    }
                } else {  // no packet info
                    // Reached when init succeeded but no packet list came back.
                    retry(1025, "init");
                }
            } else {  // error
                // The mapping uses both the server retcode and the transport error code.
                retry(BackupConverter.mapRetCode(uploadPhotoInfoResp.retcode, sharkRespData.errorCode),"init");
            }
        } else { // send error
            // No connection and retryable transport errors both become 1011. That code is among
            // those retry does not repeat, so both go straight to the network check and final
            // failure.
            if(!NetworkUtils.isNetworkAvailable(context)){
                DebugLog.logText("fail 1-1 no network");
                retry(1011, "init");
            }else if (sharkRespData != null && SharkSender.isRetryableError(sharkRespData.errorCode)){
                DebugLog.logDetails("fail 1-2", sharkRespData.errorCode);
                retry(1011, "init");
            }else {
                // Default code 1006 for other transport errors. -17, -4 and -20 become 999, which
                // is retried; -6 becomes 998, which is not retried.
                int lastRetCode = 1006;
                if(sharkRespData != null){
                    DebugLog.logDetails("fail 1-3  1006 respData NULL: NO ", sharkRespData.errorCode);
                    // A response whose errorCode is 0 but whose body is missing also ends here and
                    // keeps 1006.
                    switch (sharkRespData.errorCode){
                        case -17:
                        case -4:
                        case -20:
                            lastRetCode = 999;
                            break;
                        case -6:
                            lastRetCode = 998;
                            break;
                    }
                    // Stage "init" labels all failures from this method in the reports.
                    retry(lastRetCode,"init");
                }else {
                    DebugLog.logText("fail 1-3  1006 respData NULL: YES");
                    // No response at all also gives 1006, which retry repeats.
                    retry(1006, "init");
                }
            }
        }
    }


    /**
     * Send data slice
     *
     * @param photoInfo Upload information
     * @param resp           init response
     */
    private void sendSlices(UploadPhotoInfo photoInfo, UploadPhotoInfoResp resp) {
        // Checked again because doInit may have been stopped after its own check.
        if (stopped.get()) {
            return;
        }

        // buildSlices may also call onComplete for packets that are already held.
        List<SliceInfo> sliceInfoList = buildSlices(photoInfo, resp.packetList);
        // upload
        if (sliceSender != null) {
            sliceSender.uploadSlices(sliceInfoList);
        }
    }

    /**
     * check sended file is ok on server
     */
    public void doCheck() {
        // uploadPhotoInfo must already be set by start, because it is read here before the stop
        // check.
        ColorLogKt.info(TAG, "doCheck mUploadPhotoInfo.mPath = " + uploadPhotoInfo.path);
        if (stopped.get()) {
            return;
        }
        // checkCost is measured from here until SliceListener.onPacket receives a success result.
        checkStartTime = System.currentTimeMillis();
        checkCost = -1;
        // check
        if (sliceSender != null) {
            // The answer comes back asynchronously through SliceListener.onPacket.
            sliceSender.checkPhoto(uploadPhotoInfo);
        }
    }
}
