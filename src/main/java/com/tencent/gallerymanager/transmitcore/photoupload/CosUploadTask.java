/*
 * Uploads one file in three steps. First it asks GalsaViaApi for upload parameters, then it
 * transfers the file to COS with TransferManager, then it polls the service until the upload is
 * confirmed. run() picks a fresh upload when cosTask is null and a resume otherwise, and both
 * paths call requestUploadInfo, which stores a SyncWaiter in session so cancel() and stop() can
 * abort the blocking request. The COS listeners feed onProgress2, onFailed, onCancel and
 * onSuccess2, and onSuccess2 polls checkUploadComplete on its own thread before telling the
 * listener. lock2 orders cancellation against creating, cancelling and pausing cosTask and guards
 * resumeWaiting, while the inherited lock guards listener callbacks.
 */
package com.tencent.gallerymanager.transmitcore.photoupload;

import GalsaVia.AccountInfo;
import GalsaVia.CosUploadCfg;
import GalsaVia.DeviceInfo;
import GalsaVia.PhotoInfo;
import GalsaVia.UploadPhotoCheckResp;
import GalsaVia.UploadPhotoInfoResp;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;
import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.net.device.AccountProvider;
import com.tencent.gallerymanager.net.response.SharkRespData;
import com.tencent.gallerymanager.prefs.IdentityHelper;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.v.statlog.StatReporter;
import com.tencent.gallerymanager.team.TeamAlbumManager;
import com.tencent.gallerymanager.galsavia.api.GalsaViaApi;
import com.tencent.gallerymanager.galsavia.error.TeamErrorCode;
import com.tencent.gallerymanager.upload.convert.UploadPhotoConverter;
import com.tencent.gallerymanager.transmitcore.monitor.TransmitMonitorReporter;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.transmitcore.cos.CosServiceFactory;
import com.tencent.gallerymanager.util.DeviceInfo2;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class CosUploadTask extends UploadTask {

    private static final String logTag = TeamAlbumManager.class.getSimpleName();
    /**
     * Number of polls checkUploadComplete makes; it starts at 10 and the constructor raises it for
     * large files.
     */
    int maxCheckCount = 10;

    /**
     * Time of the last progress update passed to the listener; starting at 0 lets the first update
     * through.
     */
    private long lastProgressTime = 0;
    /**
     * Null until startCosUpload creates it and never reset to null afterwards, so once a transfer
     * exists every later run() takes the resume branch.
     */
    private COSXMLUploadTask cosTask;
    /**
     * Sent with every request; the constructor fills the team fields from photoInfo.teamToken when
     * present, plus the device details.
     */
    private AccountInfo accountInfo = new AccountInfo();
    /**
     * Request form of photoInfo; requestUploadInfo rebuilds it after computing a missing fileId so
     * the request carries the hash.
     */
    private PhotoInfo photoInfo2;
    /**
     * Waiter of the request in flight; requestUploadInfo replaces it, run() clears it afterwards,
     * and cancel() and stop() cancel it if set.
     */
    private SharkSender.SyncWaiter session;
    /**
     * Separate monitor from the inherited lock, so cancellation and transfer control never wait on
     * a listener callback held under lock.
     */
    protected final byte[] lock2;
    /**
     * True while the transfer reports RESUMED_WAITING; run() will not call resume() while it is
     * set, and cancel, failure, a successful pause and the end of onSuccess2 clear it.
     */
    protected AtomicBoolean resumeWaiting;


    public CosUploadTask(Context context, UploadCallback listener, UploadPhotoInfo photoInfo) {
        super(context, listener, photoInfo);
        // Without a team token the team fields keep their AccountInfo defaults.
        if (photoInfo.teamToken != null) {
            accountInfo.teamId = photoInfo.teamToken.teamId;
            accountInfo.openId = photoInfo.teamToken.openId;
            accountInfo.unionId = photoInfo.teamToken.unionId;
            accountInfo.login_key = photoInfo.teamToken.loginKey;
            String msg = "task" + " login_key=" + accountInfo.login_key;
        }

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.deviceName = DeviceInfo2.getBrand();
        deviceInfo.deviceVersion = DeviceInfo2.getModel();
        deviceInfo.guid = AccountProvider.getGuid();
        deviceInfo.imei = DeviceInfo2.getImei(context);
        deviceInfo.lc = IdentityHelper.getIdentity();
        deviceInfo.versioncode = 1260L;
        deviceInfo.platform = 1;
        accountInfo.device_info = deviceInfo;

        // photoInfo may still lack fileId here; requestUploadInfo redoes this conversion once the
        // hash is filled in.
        photoInfo2 = UploadPhotoConverter.INSTANCE.toPhotoInfo(photoInfo);

        lock2 = new byte[0];
        resumeWaiting = new AtomicBoolean(false);

        // Allows one extra check per full 25 MiB of size, read as a byte count, on top of 10.
        // For example, 104857600 bytes (100 MiB) gives 4 + 10 = 14 checks.
        int fileSizeCheckCount = (int) (photoInfo.size / (1024.0 * 1024 * 25)) + 10;

        //超大文件，校验次数更多
        if (this.maxCheckCount < fileSizeCheckCount) {
            // The base is also 10, so only files of at least 25 MiB raise the count; smaller or
            // non-positive sizes keep 10.
            this.maxCheckCount = fileSizeCheckCount;
        }
    }

    /**
     * 校验上传是否成功
     */
    private int checkUploadComplete() {
        // Waits 1.5 s, then polls up to maxCheckCount times. RET_UPLOAD_COMPLETE or SUCC returns
        // at once, and EXPIRE returns after a 2.5 s pause. RET_UPLOAD_NOT_COMPLETE, FAIL, an empty
        // body or a transport error sleep 2.5 s and poll again, and any other retcode polls again
        // with no pause.
        sleepQuietly(1500);
        for (int i = 0; i < this.maxCheckCount; i++) {
            long startTime = System.currentTimeMillis();
            SharkRespData respData = GalsaViaApi.checkUploadPhoto(this.accountInfo, this.photoInfo2, session);

            UploadPhotoCheckResp checkResp = (UploadPhotoCheckResp) respData.mRespData;

            if (checkResp != null) {
                int retCode = checkResp.retcode;
            }

            // errorCode is the transport result; retcode inside the body is the service's answer,
            // and both must be checked.
            if (respData.errorCode == 0) {
                if (checkResp != null) {
                    int retCode = checkResp.retcode;
                    String msg = "checkUploadSucc" + " ret:" + retCode;

                    if (checkResp.retcode == TeamErrorCode.RET_UPLOAD_COMPLETE.getCode() || checkResp.retcode == TeamErrorCode.SUCC.getCode()) {
                        //回调上传成功、跳出循环
                        return retCode;
                    } else if (checkResp.retcode == TeamErrorCode.RET_UPLOAD_NOT_COMPLETE.getCode()) {
                        //继续校验
                        sleepQuietly(2500);
                    } else if (checkResp.retcode == TeamErrorCode.FAIL.getCode()) {
                        //继续校验
                        sleepQuietly(2500);
                    } else if (checkResp.retcode == TeamErrorCode.EXPIRE.getCode()) {
                        //回调上传失败、跳出循环
                        sleepQuietly(2500);
                        // Ends polling early; onSuccess2 reports this code to the listener as a
                        // failure.
                        return checkResp.retcode;
                    }
                } else {
                    String msg = "checkUploadSucc" + " ret:" + TeamErrorCode.FAIL.getCode();
                    sleepQuietly(2500);
                }
            } else {
                String msg = "checkUploadSucc" + " ret:" + TeamErrorCode.FAIL.getCode();
                sleepQuietly(2500);
            }
        }

        // Returned when every attempt passes without a final answer; with 10 checks all answering
        // RET_UPLOAD_NOT_COMPLETE, that comes after about 1.5 s + 10 × 2.5 s = 26.5 s of sleeping
        // plus request time.
        return 99;
    }

    /**
     * 请求上传参数
     */
    private UploadPhotoInfoResp requestUploadInfo() {
        // Computes the file hash when fileId is empty and sends photoInfo2 as a one-item list. It
        // returns the body only when it is an UploadPhotoInfoResp and errorCode is 0, and null
        // otherwise; the retcode is left for the caller to judge.
        if (TextUtils.isEmpty(photoInfo.fileId)) {
            photoInfo.fileId = FileHashUtil.getFileHash(new File(photoInfo.path));
            photoInfo2 = UploadPhotoConverter.INSTANCE.toPhotoInfo(photoInfo);
        }

        // A new waiter for each request; run() reads isWaiting() on it afterwards to decide
        // whether a null result is reported as a failure.
        session = new SharkSender.SyncWaiter();

        long startTime = System.currentTimeMillis();

        ArrayList<PhotoInfo> infoList = new ArrayList<>();
        infoList.add(photoInfo2);

        SharkRespData respData = GalsaViaApi.uploadPhotoInfo(accountInfo, infoList, session);

        if (respData != null && respData.mRespData != null && respData.mRespData instanceof UploadPhotoInfoResp) {
            UploadPhotoInfoResp resp = (UploadPhotoInfoResp) respData.mRespData;
            int retCode = -1;
            if (resp != null) {
                retCode = resp.retcode;
            }
            // A transport error discards even a parsed body.
            if (respData.errorCode == 0) {
                return resp;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * An interrupt is printed and swallowed, and catching it clears the thread's interrupt flag,
     * so callers such as the polling loop keep going.
     */
    private void sleepQuietly(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns quietly if already cancelled. It fails to the listener when the parameters are
     * unusable, and otherwise creates cosTask and attaches its progress, result and state
     * listeners.
     */
    private void startCosUpload(UploadPhotoInfoResp infoResp) {
        synchronized (lock2) {
            if (isCancelled()) {
                return;
            }
        }

        // Start of the cost time measured by onFailed and onSuccess2.
        lastStartTime = System.currentTimeMillis();

        // A missing response gives 1001; a non-SUCC retcode or an empty config list gives the
        // response's retcode. Only the first config is used below.
        if (infoResp == null
                || infoResp.retcode != TeamErrorCode.SUCC.getCode()
                || infoResp.cosUploadCfg == null
                || infoResp.cosUploadCfg.isEmpty()) {
            synchronized (lock) {
                if (listener != null) {
                    listener.onFailure(this, infoResp != null ? infoResp.retcode : 1001);
                }
            }
            return;
        }

        CosUploadCfg uploadCfg = infoResp.cosUploadCfg.get(0);

        CosXmlService cosXmlService = CosServiceFactory.getInstance().createCosServiceForTeam(context, uploadCfg);

        String msg = "uploadVideoTask"
                + " bucket = " + uploadCfg.bucket
                + ", cosPath = " + uploadCfg.cosPath;

        TransferConfig config = (new TransferConfig.Builder()).build();
        // Stays null, so no existing upload id is passed to the transfer.
        String uploadId = null;
        TransferManager transferManager = new TransferManager(cosXmlService, config);
        // Checking and assigning under lock2 means a cancel() either happens first and stops
        // creation, or happens after and finds cosTask to cancel.
        synchronized (lock2) {
            if (isCancelled()) {
                return;
            }
            cosTask = transferManager.upload(uploadCfg.bucket, uploadCfg.cosPath, photoInfo.path, uploadId);
        }

        cosTask.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long progress, long max) {
                onProgress2(progress, max);
            }
        });

        // A client error forwards its own errorCode, and a service error forwards FAIL; either way
        // onFailed subtracts 10000 before the listener sees it.
        cosTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                // If the upload fails, timeout and other errors will be called back to this method
                if (clientException != null) {
                    clientException.printStackTrace();
                    onFailed(clientException.errorCode);
                } else {
                    onFailed(TeamErrorCode.FAIL.getCode());
                    serviceException.printStackTrace();
                }
            }

            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                onSuccess2(request, result);
            }
        });

        // set the task status callback listener
        cosTask.setTransferStateListener(new TransferStateListener() {
            // Only RESUMED_WAITING, CANCELED and FAILED change anything. CANCELED reaches the
            // listener through onCancel as -300 - 10000 = -10300.
            @Override
            public void onStateChanged(TransferState state) {
                if (state == TransferState.WAITING) {
                } else if (state == TransferState.CONSTRAINED || state == TransferState.IN_PROGRESS || state == TransferState.CONSTRAINED || state == TransferState.PAUSED) {
                } else if (state == TransferState.RESUMED_WAITING) {
                    // compareAndSet(false, true) sets the flag only if it was clear.
                    resumeWaiting.compareAndSet(false, true);
                } else if (state == TransferState.COMPLETED) {
                } else if (state == TransferState.CANCELED) {
                    resumeWaiting.compareAndSet(true, false);
                    // 未知取消原因
                    onCancel(-300, "CANCELED");
                } else if (state == TransferState.FAILED) {
                    // The failure itself is reported by the result listener's onFail.
                    resumeWaiting.compareAndSet(true, false);
                } else if (state == TransferState.UNKNOWN) {

                }
            }
        });
    }

    /**
     * super.cancel() sets the flag first, then the pending request and the transfer are aborted;
     * the transfer's CANCELED state later reports a failure through onCancel.
     */
    @Override
    public void cancel() {
        synchronized (lock2) {
            super.cancel();

            if (session != null) {
                session.cancel();
            }

            if (cosTask != null && resumeWaiting != null) {
                cosTask.cancel();
            }

            String msg = "photoUpload" + " cancel path = " + photoInfo.path;
        }
    }

    /**
     * Like cancel(), but pauses the transfer with pauseSafely so cosTask survives; after start()
     * clears the flag, run() takes the resume branch.
     */
    @Override
    public void stop() {
        synchronized (lock2) {
            super.stop();

            boolean success = false;

            if (session != null) {
                session.cancel();
            }

            if (cosTask != null) {
                success = cosTask.pauseSafely();
                // Clearing resumeWaiting lets that later run() call resume().
                if (success) {
                    //pause 成功
                    resumeWaiting.compareAndSet(true, false);
                }
            }
            String msg = "photoUpload" + " stop succ=" + success + " path = " + photoInfo.path;
        }
    }

    /**
     * Called from the CANCELED state; the listener receives retCode - 10000.
     */
    public void onCancel(int retCode, String msg) {
        synchronized (lock2) {
            resumeWaiting.compareAndSet(true, false);
            String logMsg = "photoUpload" + " onCancel path = " + photoInfo.path
                    + ", retCode = " + retCode + "; msg =" + msg;
        }

        // The listener call runs after lock2 is released, under the callback lock only.
        synchronized (lock) {
            if (listener != null) {
                listener.onFailure(this, retCode - 10000);
            }
        }
    }

    /**
     * Sends the raw retCode and elapsed time to the monitor and retCode - 10000 to the listener.
     * The Beacon report goes out only when a listener is set, with cost 0 if lastStartTime was
     * never set.
     */
    public void onFailed(int retCode) {
        synchronized (lock2) {
            resumeWaiting.compareAndSet(true, false);
            String msg = "photoUpload" + " onFailed path = " + photoInfo.path
                    + ", retCode = " + retCode + "; msg =";
        }

        synchronized (lock) {
            // 失败耗时
            long costTime = System.currentTimeMillis() - lastStartTime;

            TransmitMonitorReporter.reportUpload(photoInfo, retCode, "onFailed", String.valueOf(costTime));
            if (listener != null) {
                listener.onFailure(this, retCode - 10000);
                int costTimeReport = 0;
                if (lastStartTime != 0) {
                    costTimeReport = (int) costTime;
                }
                BeaconReporter.reportVideoUploadProcess(2, false, retCode, costTimeReport, photoInfo.size);
            }
        }
    }

    public void onProgress2(long progress, long max) {
        // The percentage appears only in the log text; the listener receives raw byte counts.
        final long curProgress = (long) (100.0 * progress / max);

        synchronized (lock) {
            String msg = "【UploadVideoTask】onProgress"
                    + ", progress = " + curProgress;

            long currentProgressTime = System.currentTimeMillis();
            // Passes at most one update per 500 ms; updates at t, t+300 and t+600 forward the
            // first and third, since 300 is not over 500 but 600 is.
            if (currentProgressTime - lastProgressTime > 500) {
                lastProgressTime = currentProgressTime;
                if (listener != null) {
                    listener.onProgress(this, progress, max);
                }
            }
        }
    }

    /**
     * Runs on the COS callback thread and blocks there while checkUploadComplete polls. The
     * traffic report is chosen by photoInfo.status: 3 goes to the manual report, 6 to the order
     * report, anything else to the backup report.
     */
    public void onSuccess2(CosXmlRequest request, CosXmlResult result) {
        COSXMLUploadTask.COSXMLUploadTaskResult cosxmlResult = (COSXMLUploadTask.COSXMLUploadTaskResult) result;
        cosxmlResult.printResult();
        String completedMsg = "photoUploadCompleted"
                + " path = " + photoInfo.path;
        long costTime = System.currentTimeMillis() - lastStartTime;
        String costMsg = "【UploadVideoTask】onSuccess"
                + "， costTime = " + costTime;
        if (photoInfo.status == 3) {
            StatReporter.reportManualUploadTraffic("upload", 0, 0, cosxmlResult.httpCode, "", costTime);
        } else if (photoInfo.status == 6) {
            StatReporter.reportOrderUploadTraffic("upload", 0, 0, cosxmlResult.httpCode, "", costTime);
        } else {
            StatReporter.reportBackupUploadTraffic("upload", 0, 0, cosxmlResult.httpCode, "", costTime);
        }
        int costTimeReport = 0;
        if (lastStartTime != 0) {
            costTimeReport = (int) costTime;
        }
        BeaconReporter.reportVideoUploadProcess(2, true, cosxmlResult.httpCode, costTimeReport, photoInfo.size);
        TransmitMonitorReporter.reportUpload(photoInfo, cosxmlResult.httpCode, "onSuccess_0", String.valueOf(costTime));

        long checkStartTime = System.currentTimeMillis();
        // The COS transfer having finished is not enough; the listener hears success only if the
        // service confirms it here.
        int ret = checkUploadComplete();

        synchronized (lock) {
            long checkCostTime = System.currentTimeMillis() - checkStartTime;
            // Success needs RET_UPLOAD_COMPLETE or SUCC and no cancellation. Any other result,
            // including 99 and EXPIRE, goes to onFailure unchanged, without the 10000 offset used
            // in onFailed.
            if (ret == TeamErrorCode.RET_UPLOAD_COMPLETE.getCode() || ret == TeamErrorCode.SUCC.getCode()) {
                //回调上传成功
                if (listener != null && !isCancelled()) {
                    listener.onSuccess(this);
                }
                int checkCostTimeReport = 0;
                if (checkStartTime != 0) {
                    checkCostTimeReport = (int) checkCostTime;
                }
                TransmitMonitorReporter.reportUpload(photoInfo, ret, "onSuccess_check1", String.valueOf(checkCostTime));
                BeaconReporter.reportVideoUploadProcess(3, true, ret, checkCostTimeReport, photoInfo.size);
            } else {
                if (listener != null && !isCancelled()) {
                    listener.onFailure(this, ret);
                }
                int checkCostTimeReport = 0;
                if (checkStartTime != 0) {
                    checkCostTimeReport = (int) checkCostTime;
                }
                TransmitMonitorReporter.reportUpload(photoInfo, ret, "onSuccess_check2", String.valueOf(checkCostTime));
                BeaconReporter.reportVideoUploadProcess(3, false, ret, checkCostTimeReport, photoInfo.size);
            }
        }

        synchronized (lock2) {
            // Clears the flag once polling is over, whatever the outcome.
            resumeWaiting.compareAndSet(true, false);
        }
    }

    @Override
    public void run() {
        // 检查一下状态
        String msg = "photoUpload" + " run path = " + photoInfo.path;
        // Checked under lock2 so this cannot interleave with cancel() or stop().
        synchronized (lock2) {
            if (cancelled.get()) {
                return;
            }
        }

        // A null cosTask means no transfer exists yet; otherwise the existing transfer is resumed
        // after the parameters are requested again.
        if (cosTask == null) {
            // 待上传
            UploadPhotoInfoResp infoResp = requestUploadInfo();

            // Read before session is cleared; when the waiter is still waiting, a null response is
            // dropped without reporting a failure.
            boolean termination = session == null || session.isWaiting();
            // Cleared so later cancel() or stop() calls do not act on a finished waiter.
            session = null;
            if (infoResp != null) {
                // Treated as success with no transfer started.
                if (infoResp.retcode == TeamErrorCode.RET_UPLOAD_COMPLETE.getCode()) {
                    //回调上传成功、不需要重试上传
                    synchronized (lock) {
                        if (listener != null && !isCancelled()) {
                            listener.onSuccess(this);
                        }
                    }
                    TransmitMonitorReporter.reportUpload(photoInfo, infoResp.retcode, "run_success_01", "0");
                    BeaconReporter.reportVideoUploadProcess(1, true, infoResp.retcode, 0, photoInfo.size);
                } else {
                    TransmitMonitorReporter.reportUpload(photoInfo, infoResp.retcode, "run_01", "0");
                    BeaconReporter.reportVideoUploadProcess(1, infoResp.retcode == TeamErrorCode.SUCC.getCode(), infoResp.retcode, 0, photoInfo.size);
                    // Every other retcode goes to startCosUpload, which itself fails the task
                    // unless the code is SUCC.
                    startCosUpload(infoResp);
                }
            } else {
                if (!termination) {
                    synchronized (lock) {
                        if (listener != null) {
                            listener.onFailure(this, 1001);
                        }
                    }
                    TransmitMonitorReporter.reportUpload(photoInfo, TeamErrorCode.FAIL.getCode(), "run_02", "0");
                    BeaconReporter.reportVideoUploadProcess(1, false, TeamErrorCode.FAIL.getCode(), 0, photoInfo.size);
                }
            }
        } else {
            // 待 续传
            UploadPhotoInfoResp infoResp = requestUploadInfo();
            // Same termination rule as the fresh-upload branch.
            boolean termination = session == null || session.isWaiting();
            session = null;
            if (infoResp != null) {
                // Only SUCC resumes; RET_UPLOAD_COMPLETE reports success and any other code fails
                // with 1001.
                if (infoResp.retcode == TeamErrorCode.SUCC.getCode()) {
                    synchronized (lock2) {
                        // Resume is skipped when cancelled or when the transfer is already in
                        // RESUMED_WAITING, so it is not resumed twice.
                        boolean waiting = !isCancelled() && !resumeWaiting.get();
                        if (waiting) {
                            if (cosTask != null) {
                                cosTask.resume();
                                // Restarts the cost time for the resumed transfer.
                                lastStartTime = System.currentTimeMillis();
                            }
                        }
                    }
                } else if (infoResp.retcode == TeamErrorCode.RET_UPLOAD_COMPLETE.getCode()) {
                    //回调上传成功、不需要重试上传
                    synchronized (lock) {
                        if (listener != null && !isCancelled()) {
                            listener.onSuccess(this);
                        }
                    }
                } else {
                    synchronized (lock) {
                        if (listener != null) {
                            listener.onFailure(this, 1001);
                        }
                    }
                }
            } else {
                if (!termination) {
                    synchronized (lock) {
                        if (listener != null) {
                            // infoResp is null in this branch, so the code sent is 1001.
                            listener.onFailure(this, infoResp != null ? infoResp.retcode : 1001);
                        }
                    }
                }
            }
        }
    }
}
