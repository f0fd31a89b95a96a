/*
 * Runs photo upload work on a two-thread pool, where each job is either a check that asks the
 * server about a file or a slice job that reads, partly encrypts and sends one piece of it.
 * checkPhoto and uploadSlices wrap each job in an UploadTask, and run dispatches on SliceType.
 * Check results come back mainly through onPacket and slice results through onResult of the
 * PacketCallback. Both kinds retry with sleeps between attempts, and each slice send is reported
 * to BeaconReporter. The uploader's cancel flag is shared with queued tasks; stop sets it, shuts
 * the pool down and installs a fresh flag, so a later call starts over with a new pool.
 */
package com.tencent.gallerymanager.transmitcore.slice;

import BELVELIA.PacketInfo;
import BELVELIA.UploadPacketResp;
import BELVELIA.UploadPhotoCheckReq;
import BELVELIA.UploadPhotoCheckResp;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.storage.TeaCrypto;

import com.tencent.gallerymanager.backup.convert.BackupConverter;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.net.response.SharkRespData;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.transmitcore.wifi.WifiSignalHelper;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import static app.colorlog.ColorLogKt.info;

/**
 * Description：快传上传切片类
 */
public class SliceUploader {

    private final static String LOG_TAG = "i";
    /**
     * Sends the check and packet requests; when null, no request goes out and every attempt counts
     * as a failed one.
     */
    private SliceUploadProtocol requester;
    private Context context;
    private PacketCallback callback;
    /**
     * Supplies the account fields of the check request and the action passed to every packet send;
     * checkPhoto reads it without a null test.
     */
    private PMobileInfo mobileInfo;
    /**
     * Created lazily by checkPhoto or uploadSlices and dropped by stop, always inside synchronized
     * methods.
     */
    private ExecutorService executor;
    /**
     * Replaced rather than reset by stop; each task keeps the instance that was current when the
     * task was built.
     */
    private AtomicBoolean cancelled;



    /**
     * The executor is not built here; the first checkPhoto or uploadSlices call creates it.
     */
    public SliceUploader(Context context,PacketCallback callback, PMobileInfo mobileInfo, SliceUploadProtocol requester) {

        this.callback = callback;
        this.mobileInfo = mobileInfo;
        this.requester = requester;
        cancelled = new AtomicBoolean(false);
        this.context = context;
    }

    /**
     * 检查文件在服务端是否存在
     *
     * @param uploadPhotoInfo 需要上传的数据
     */
    public synchronized void checkPhoto(UploadPhotoInfo uploadPhotoInfo) {
        // Clears the current flag so a task queued now is not skipped; after stop the flag is
        // already a fresh false one.
        cancelled.set(false);
        SliceInfo checkReqSliceInfo = new SliceInfo();
        // An empty or null action or loginKey is sent as an empty string; these become the account
        // and loginkey of the check request.
        if (TextUtils.isEmpty(mobileInfo.action)) {
            checkReqSliceInfo.uploadId = "";
        } else {
            checkReqSliceInfo.uploadId = mobileInfo.action;
        }
        if (TextUtils.isEmpty(mobileInfo.loginKey)) {
            checkReqSliceInfo.checksum = "";
        } else {
            checkReqSliceInfo.checksum = mobileInfo.loginKey;
        }
        checkReqSliceInfo.fileName = FileUtils.getFileName(uploadPhotoInfo.path);
        checkReqSliceInfo.filePath = uploadPhotoInfo.path;
        // fileId travels as sha and digest as extraData, which sendCheckRequest sends as
        // albumIdToken.
        checkReqSliceInfo.sha = uploadPhotoInfo.fileId;
        checkReqSliceInfo.extraData = uploadPhotoInfo.digest;
        checkReqSliceInfo.agentInfo = uploadPhotoInfo.agentInfo;
        checkReqSliceInfo.type = SliceType.CHECK;
        info(LOG_TAG, "checkReqSliceInfo.filename = " + checkReqSliceInfo.fileName);
        // Lazy creation under the object lock, so concurrent callers share one pool of getPoolSize
        // threads.
        if (executor == null) {
            executor = Executors.newFixedThreadPool(getPoolSize());
        }
        executor.execute(new UploadTask(checkReqSliceInfo));
    }

    /**
     * 上传切片
     */
    public synchronized void uploadSlices(List<SliceInfo> sliceInfoList) {
        cancelled.set(false);
        if (executor == null) {
            executor = Executors.newFixedThreadPool(getPoolSize());
        }

        // A null or empty list queues nothing, though the pool has already been created above.
        if (sliceInfoList == null || sliceInfoList.size() <= 0) {
            return;
        } else {
            // One task per slice; with two threads, at most two slices are read and sent at the
            // same time.
            for (SliceInfo sliceInfo : sliceInfoList) {
                executor.execute(new UploadTask(sliceInfo));
            }
        }
    }

    private class UploadTask implements Runnable {
        private SliceInfo sliceInfo;
        /**
         * Captured when the task is built, so stop's later swap of the outer field leaves this
         * task pointing at the flag that stop set.
         */
        private final AtomicBoolean cancelled = SliceUploader.this.cancelled;

        public UploadTask(SliceInfo sliceInfo) {
            this.sliceInfo = sliceInfo;
        }

        @Override
        public void run() {
            // Checked once at the start only; a task already past this point finishes all its
            // retries even after stop.
            if (cancelled.get()) {
                return;
            }
            if (sliceInfo == null) {
                return;
            }
            if (sliceInfo.type == SliceType.SLICE) {
                info(LOG_TAG, "sliceData.sliceInfo.type == SliceType.SLICE");
                // The buffer comes from a shared pool and is returned below whether or not loading
                // succeeded, and only after uploadSlice has finished with it.
                SliceBuffer sliceData = SliceBufferPool.getInstance().obtain();
                if (loadSlice(sliceInfo, sliceData)) {
                    uploadSlice(sliceData);
                    info(LOG_TAG, "Upload Fragment Info: slice size:" + sliceData.sliceInfo.packetSize);
                }
                SliceBufferPool.getInstance().recycle(sliceData);
            } else if (sliceInfo.type == SliceType.CHECK) {
                info(LOG_TAG, "sliceData.sliceInfo.type == SliceType.CHECK");
                sendCheckRequest(sliceInfo);
            }
        }

        /**
         * 准备各种数据
         *
         * @param sliceData 需要准备的数据
         * @return 返回错误码
         */
        private int prepareSlice(SliceBuffer sliceData) {
            SliceInfo info = sliceData.sliceInfo;
            // Rejects a missing path or key and a negative position, size or encrypt length;
            // pkgRet 8 turns the rejection into 1018 instead of 1016.
            if (TextUtils.isEmpty(info.filePath) || info.packetPos < 0 || info.packetSize < 0
                    || TextUtils.isEmpty(info.encryptKey) || info.encryptLen < 0) {
                if (info.pkgRet == 8) {
                    info(LOG_TAG, "PhotoErrCodeDefineList.RET_SERVER_STORAGE_FULL");
                    return 1018;
                } else {
                    info(LOG_TAG, "PhotoErrCodeDefineList.RET_GET_SLICE_DATA_PARAMS_ERR");
                    return 1016;
                }
            }

            // Passes the buffer's tempBuf along with the position and size; a null result is
            // reported as 1015.
            byte[] sliceBytes = SliceReader.readSliceData(
                    info.filePath, info.packetPos, info.packetSize, sliceData.tempBuf);
            if (sliceBytes == null) {
                info(LOG_TAG, "PhotoErrCodeDefineList.RET_GET_SLICE_DATA_NO_PHOTO");
                return 1015;
            }
            // The encrypted head has to fit inside the bytes that were read.
            if (sliceBytes.length < info.encryptLen) {
                info(LOG_TAG, "PhotoErrCodeDefineList.RET_GET_SLICE_DATA_PARAMS_ERR");
                return 1016;
            }
            info(LOG_TAG, "filePath:" + sliceData.sliceInfo.filePath +
                    "/sliceBytes:" + sliceBytes.length +
                    "/packetPos:" + info.packetPos +
                    "/packetSize:" + info.packetSize);
            //encrypt
            int encryptBytes = info.encryptLen;
            // Only the first encryptLen bytes are encrypted; copyRange gets start 0 and last index
            // encryptLen - 1.
            byte[] encryptData = new byte[encryptBytes];
            if (!SliceReader.copyRange(sliceBytes, encryptData, 0, encryptBytes - 1)) {
                return 1016;
            }
            info(LOG_TAG, "encryptBytes:" + encryptBytes + "/" +
                    "sliceInfo.encryptLen:" + info.encryptLen);
            byte[] keyMaterial;
            try {
                // The UTF-8 bytes of the key string are the key material for TeaCrypto; UTF-8 is
                // always available on Java, so the catch is not reached in practice.
                keyMaterial = info.encryptKey.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return 1016;
            }
            // The encrypted head goes into dataBuf, kept apart from the plain tail that is copied
            // into sliceBuf.
            sliceData.dataBuf = TeaCrypto.encryptWithKey(encryptData, keyMaterial);
            // 未加密的剩余部分
            if (sliceData.sliceBuf.length < info.packetSize - info.encryptLen) {
                // Grown only when too short, so a reused pooled buffer can be longer than the tail
                // it holds.
                sliceData.sliceBuf = new byte[info.packetSize - info.encryptLen];
            }
            // index marks how many bytes of sliceBuf are valid. Example: packetSize 1000 and
            // encryptLen 64 copy bytes 64 to 999 into a 936-byte tail, so index is 936.
            sliceData.index = info.packetSize - info.encryptLen;
            if (!SliceReader.copyRange(sliceBytes, sliceData.sliceBuf,
                    info.encryptLen, info.packetSize - 1)) {
                return 1016;
            }
            // Zero means both buffers are filled and the slice is ready to send.
            return 0;
        }

        /**
         * 计算重试前的等待时间（文件越大等待越久）
         */
        private long calcTimeout(int attempt) {
            // The wait grows linearly with the attempt number, with a base that steps up with file
            // size. Example: attempt 2 for a 5,000,000-byte file is above 4194304, so base 1000
            // gives 2000 ms; a file of 2097152 or less waits 200 ms per attempt.
            long base;
            if (sliceInfo != null) {
                if (sliceInfo.fileSize > 8388608L) {
                    base = 3000L;
                } else if (sliceInfo.fileSize > 6291456L) {
                    base = 2000L;
                } else if (sliceInfo.fileSize > 4194304L) {
                    base = 1000L;
                } else if (sliceInfo.fileSize > 2097152L) {
                    base = 500L;
                } else {
                    base = 200L;
                }
            } else {
                base = 200L;
            }
            return attempt * base;
        }

        private boolean loadSlice(SliceInfo sliceInfo, SliceBuffer sliceData) {
            // Binds the slice to the pooled buffer before prepareSlice reads it through
            // sliceData.sliceInfo.
            sliceData.sliceInfo = sliceInfo;
            sliceData.encryptedBuf = this.sliceInfo.extraData;
            sliceData.agentInfo = sliceInfo.agentInfo;
            int errCode = prepareSlice(sliceData);
            info(LOG_TAG, "sliceData errCode = " + errCode + " sliceInfo.filePath = " + sliceInfo.filePath);
            // On failure the error code and packet size go to onResult here, and run then skips
            // the upload.
            if (errCode == 0) {
                return true;
            } else {
                if (callback != null) {
                    callback.onResult(errCode, sliceInfo.packetSize);
                }
                return false;
            }
        }


        private void reportSliceResult(int errCode, int httpErrCode, int reTry,
                                       String dnsIp, long photoSize, int photoSlice, boolean isCompress,
                                       String photoId, long sliceId, long tcDns, long tcSlice, String errMsg,
                                       int parallel) {
            // Only errCode 0 counts as success.
            boolean isSuccess = false;
            if (errCode == 0) {
                isSuccess = true;
            }
            // Network type, carrier code and Wi-Fi signal are sampled when the report is built,
            // after the send has finished.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String netTypeName = NetworkUtils.getSubTypeName(context);
            String mobileOperator = tm.getSimOperator();
            int rssi = WifiSignalHelper.getInstance().getSignalStrength(context);
            HashMap<String, String> map = new HashMap<>();
            map.put("isSuccess", String.valueOf(isSuccess));
            map.put("errorCode", String.valueOf(errCode));
            map.put("httpErrorCode", String.valueOf(httpErrCode));
            map.put("retryTimes", String.valueOf(reTry));
            map.put("netType", String.valueOf(NetworkUtils.getNetType(context).ordinal()));
            map.put("subType", netTypeName);
            map.put("operator", mobileOperator);
            map.put("rssi", String.valueOf(rssi));
            map.put("dnsIp", dnsIp);
            map.put("photoSize", String.valueOf(photoSize));
            map.put("sliceSize", String.valueOf(photoSlice));
            // The format is always sent as jpg, whatever the file is.
            map.put("photoFormat", "jpg");
            map.put("isCompress", String.valueOf(isCompress));
            map.put("photoId", photoId);
            map.put("sliceId", String.valueOf(sliceId));
            map.put("dns_tc", String.valueOf(tcDns));
            map.put("slice_tc", String.valueOf(tcSlice));
            map.put("exception", errMsg);
            map.put("parallelNum", String.valueOf(parallel));
            info(LOG_TAG, "reportSliceSendResult map = " + map.toString());
            BeaconReporter.reportSliceSend(map);

        }

        /*
         * 检查分片是否存在
         * */
        private void sendCheckRequest(SliceInfo sliceInfo) {

            // Built once and reused unchanged for every attempt.
            UploadPhotoCheckReq checkReq = new UploadPhotoCheckReq();
            checkReq.account = sliceInfo.uploadId;
            checkReq.loginkey = sliceInfo.checksum;
            checkReq.filename = sliceInfo.fileName;
            checkReq.sha = sliceInfo.sha;
            checkReq.isCheckDelay = 1;
            checkReq.albumIdToken = sliceInfo.extraData;
            checkReq.agentInfo = sliceInfo.agentInfo;

            info(LOG_TAG, "checkReq.filename = " + checkReq.filename);

            UploadPhotoCheckResp checkResp;

            int retCode = 0;
            PacketInfo packetInfo = null;

            // Local to this check, reset to 3 at the start of each check.
            int retryCount = 3;
            // Because of the post-increment the body sees attempts 1, 2, 3, and raising retryCount
            // inside the loop extends the same count rather than restarting it.
            int reTryIndex = 0;
            SharkRespData sharkRespData = null;
            while (reTryIndex++ < retryCount) {
                info(LOG_TAG, "sendCheckTypeSliceData2Server() reTry = " + reTryIndex);
                if (requester != null && mobileInfo != null) {
                    sharkRespData = requester.checkPhotoUpload(checkReq, mobileInfo);
                }
                // No reply, a nonzero transport error or an empty body counts as a failed attempt.
                if (sharkRespData == null || sharkRespData.errorCode != 0 || sharkRespData.mRespData == null) {
                    // A retryable Shark error or lost connectivity ends the check at once with
                    // 1011 through onResult rather than onPacket; other failures wait calcTimeout
                    // and try again, leaving retCode 1.
                    if ((sharkRespData != null && SharkSender.isRetryableError(sharkRespData.errorCode))
                            || !NetworkUtils.isConnected(context)) {
                        if (callback != null) {
                            callback.onResult(1011, sliceInfo.packetSize);
                        }
                        return;
                    }
                    sleepQuietly(calcTimeout(reTryIndex));
                    retCode = 1;
                } else {
                    checkResp = (UploadPhotoCheckResp) sharkRespData.mRespData;
                    packetInfo = checkResp.packetInfo;
                    info(LOG_TAG, "sendCheckTypeSliceData2Server uploadSliceDataCheck retCode = " + checkResp.retcode);
                    // Server codes 0 and 4 both become 4 and, like 5, 2, 6 and 12, end the loop
                    // while keeping the server's packetInfo.
                    if (checkResp.retcode == 4
                            || checkResp.retcode == 0) {
                        retCode = 4;
                        break;
                    } else if (checkResp.retcode == 5) {
                        retCode = 5;
                        break;
                    } else if (checkResp.retcode == 2) {
                        retCode = 2;
                        break;
                    } else if (checkResp.retcode == 6) {
                        retCode = 6;
                        break;
                    } else if (checkResp.retcode == 12) {
                        retCode = 12;
                        break;
                    } else if (checkResp.retcode == 13) {
                        // Code 13 waits the server's checkDelayTime, or 2000 ms when it gives
                        // none, and keeps polling.
                        if (checkResp.checkDelayTime > 0) {
                            sleepQuietly(checkResp.checkDelayTime);
                        } else {
                            sleepQuietly(2000L);
                        }
                    } else {
                        // Any other code waits 500 ms and retries, keeping that code as the
                        // result.
                        sleepQuietly(500L);
                        retCode = checkResp.retcode;
                    }

                    // Code 13 lifts the limit to 30 attempts counted from the first and is
                    // recorded as 1013 if polling runs out; any other reply drops the limit back
                    // to 3. Example: a 13 on attempts 1 to 5 and then a 9 on attempt 6 sets the
                    // limit to 3, so the loop ends with 9.
                    if (checkResp.retcode == 13) {
                        retCode = 1013;
                        retryCount = 30;
                    } else {
                        retryCount = 3;
                    }
                }
            }

            info(LOG_TAG, "sendCheckTypeSliceData2Server retCode = " + retCode);
            // When no reply carried a PacketInfo, a fallback holding the request's filename and
            // sha is sent, so the callback never gets null.
            if (packetInfo == null) {
                packetInfo = new PacketInfo();
                packetInfo.filename = checkReq.filename;
                packetInfo.sha = checkReq.sha;
            }
            // Final mapping: 5 gives 1005, 4 gives 1004, 2 gives 1002 and 6 gives 1007; anything
            // else is 1011 when offline, and otherwise is converted by BackupConverter, which
            // covers 12, 1013 and the 1 left by failed attempts.
            if (retCode == 5) {
                if (callback != null) {
                    callback.onPacket(1005, packetInfo);
                }
            } else if (retCode == 0 ||
                    retCode == 4) {
                if (callback != null) {
                    callback.onPacket(1004, packetInfo);
                }
            } else if (retCode == 2 ||
                    retCode == 6) {
                if (callback != null) {
                    int errCode = retCode == 2 ?
                            1002 : 1007;
                    callback.onPacket(errCode, packetInfo);
                }
            } else if (!NetworkUtils.isConnected(context)) {
                if (callback != null) {
                    callback.onPacket(1011, packetInfo);
                }
            } else {
                if (callback != null) {
                    int errCode = BackupConverter.toErrorCode(retCode);
                    callback.onPacket(errCode, packetInfo);
                }
            }

        }

        /**
         * 上传切片
         */
        private void uploadSlice(SliceBuffer sliceData) {
            // Local limit of three attempts, separate from the one in the check loop. Codes 0, 6 and
            // 2 stop retrying; every other outcome waits 500 ms and tries again.
            int retryCount = 3;
            int reTry = 0;
            // Taken before the first attempt, so the reported slice time includes retries and
            // sleeps.
            long start = System.currentTimeMillis();
            int retCode = 0;
            UploadPacketResp resp = null;
            SliceUploadProtocol.UploadResult uploadResult = null;

            while (reTry++ < retryCount) {
                info(LOG_TAG, "sendSliceData2Server() reTry = " + reTry);
                if (requester != null && mobileInfo != null) {
                    // Each attempt sends the same prepared buffer with the action from mobileInfo.
                    uploadResult = requester.sendPacket(sliceData, mobileInfo.action);
                }
                // No result maps to 1028 and a result without a response body maps to 1029;
                // continue skips the trailing sleep, so each of these failures waits 500 ms only
                // once.
                if (uploadResult == null) {
                    retCode = 1028;
                    sleepQuietly(500L);
                    continue;
                } else if (uploadResult.resp == null) {
                    info(LOG_TAG, "sliceUploadRet == null");
                    retCode = 1029;
                    sleepQuietly(500L);
                    continue;
                } else {
                    resp = uploadResult.resp;
                    info(LOG_TAG, "sendCheckTypeSliceData2Server uploadSliceData retCode = " + resp.retcode);
                    // The server code is converted before the stop test, so when all three
                    // attempts fail, the converted code of the last reply is reported.
                    retCode = BackupConverter.toErrorCode(resp.retcode);
                    if (resp.retcode == 0
                            || resp.retcode == 6
                            || resp.retcode == 2) {
                        break;
                    }
                }
                sleepQuietly(500L);
            }

            // onResult fires once per slice, after the loop, with the last retCode and the slice's
            // packetSize.
            if (callback != null) {
                callback.onResult(retCode, sliceData.sliceInfo.packetSize);
            }

            long end = System.currentTimeMillis();

            // Without any result the report carries an empty ip, HTTP code -1 and zero cost.
            String ip = "";
            int httpCode = -1;
            long costMs = 0;
            if (uploadResult != null) {
                httpCode = uploadResult.code;
                ip = uploadResult.ipAddr;
                costMs = uploadResult.costMillis;
            }
            // The reported parallelism is the fixed pool size, not the number of tasks actually
            // running.
            int parallel = getPoolSize();
            // reTry is the attempt that broke the loop, or 4 after three failed attempts because
            // of the post-increment. Arguments are positional: isCompressed goes out as isCompress,
            // packetPos as sliceId, costMillis as dns_tc, total loop time as slice_tc and name as
            // exception.
            reportSliceResult(retCode, httpCode, reTry, ip, sliceData.sliceInfo.fileSize, sliceData.sliceInfo.packetSize,
                    sliceData.sliceInfo.isCompressed, sliceData.sliceInfo.sha, sliceData.sliceInfo.packetPos
                    , costMs, end - start, sliceData.name, parallel);
        }

        /**
         * 休眠指定时间
         *
         * @param millis 毫秒
         */
        private void sleepQuietly(long millis) {
            // An interrupt cuts the wait short and is only printed, so the retry loop carries on.
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * （停止）
     */
    public synchronized void stop() {
        // shutdown lets queued tasks run, and they return early because they hold the flag set
        // here. Later checkPhoto or uploadSlices calls use a fresh flag and a fresh pool.
        cancelled.set(true);
        cancelled = new AtomicBoolean(false);
        if (executor != null) {
            // shutdown does not interrupt running tasks, so a task that has already passed its
            // cancel check keeps sending.
            executor.shutdown();
            executor = null;
        }
    }

    private int getPoolSize() {
        // Fixed at two threads; the same value is reported as parallelNum.
        int poolSize = 2;

        return poolSize;
    }
}
