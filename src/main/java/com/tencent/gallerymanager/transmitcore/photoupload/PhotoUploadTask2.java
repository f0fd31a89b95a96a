/*
 * Uploads one file to cloud object storage in three stages: run asks the server for an upload
 * configuration, startUpload hands the file to a COS TransferManager with progress, result and
 * state listeners, and onSuccess3 then polls the server with check requests until it confirms the
 * stored file. A configuration retCode of 4 finishes the task as a success without any transfer.
 * uploadTask, pendingRequest and resumed are shared between the worker thread, SDK callback
 * threads and stop/cancel callers, and their transitions are guarded by lock3, while listener
 * callbacks are delivered under the inherited lock. Running again once uploadTask exists refetches
 * the configuration and resumes the paused transfer instead of creating a new one; stop pauses it
 * and cancel cancels it.
 */
package com.tencent.gallerymanager.transmitcore.photoupload;

import BELVELIA.CosUploadCfg;
import BELVELIA.GetCosUploadCfgReq;
import BELVELIA.GetCosUploadCfgResp;
import BELVELIA.UploadPhotoCheckReq;
import BELVELIA.UploadPhotoCheckResp;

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
import com.tencent.gallerymanager.backup.convert.BackupConverter;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.net.response.SharkRespData;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.transmitcore.cos.CosServiceFactory;
import com.tencent.gallerymanager.transmitcore.monitor.TransmitMonitorReporter;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.transmitcore.upload.PhotoInfoConverter;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.v.statlog.StatReporter;

import app.colorlog.ColorLogKt;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/** 上传任务 */
public class PhotoUploadTask2 extends UploadTask {
  private static final String TAG = PhotoUploadTask2.class.getSimpleName();
  /**
   * Waiter for the in-flight configuration request, replaced on each fetchUploadConfig call and
   * cleared by run once it has read the waiting state; stop and cancel call cancel on whatever
   * waiter is stored here.
   */
  private SharkSender.SyncWaiter pendingRequest;
  private PMobileInfo mobileInfo;
  /**
   * Created at most once, by startUpload; once it is non-null, run takes the resume branch instead
   * of starting a new transfer.
   */
  private COSXMLUploadTask uploadTask;
  /**
   * Monitor for cancellation checks and for uploadTask and resumed transitions, kept separate from
   * the inherited lock that serialises listener calls.
   */
  protected final byte[] lock3;
  /**
   * Set when the SDK reports RESUMED_WAITING and cleared on success, failure, cancel and a
   * successful pause; while it is true, startUpload creates no task and run does not call resume
   * again.
   */
  protected AtomicBoolean resumed;

  /**
   * Upper bound on check attempts in checkUploadResult; the constructor can only raise it.
   */
  int maxRetries = 10;

  public PhotoUploadTask2(
      Context context, UploadCallback listener, UploadPhotoInfo photoInfo, PMobileInfo mobileInfo) {
    super(context, listener, photoInfo);
    this.mobileInfo = mobileInfo;
    this.lock3 = new byte[0];
    this.resumed = new AtomicBoolean(false);
    // Retry budget grows with size and never drops below 10. For example, size 52,428,800
    // gives 2 + 10 = 12 check attempts; the cast truncates the quotient.
    int localId = (int) (photoInfo.size / 2.62144E7D) + 10;
    if (maxRetries < localId) {
      maxRetries = localId;
    }
  }

  // 获取上传信息
  private GetCosUploadCfgResp fetchUploadConfig() {
    // The hash is computed once and reused on later runs and as the sha of each check request;
    // entries marked deleted skip it.
    if (TextUtils.isEmpty(this.photoInfo.fileId) && !this.photoInfo.isDeleted) {
      this.photoInfo.fileId = FileHashUtil.getFileHash(new File(this.photoInfo.path));
    }
    // A fresh waiter for every attempt, so a cancel aimed at an earlier request does not touch
    // this one.
    this.pendingRequest = new SharkSender.SyncWaiter(); // 重建
    GetCosUploadCfgReq req = new GetCosUploadCfgReq();
    int CMD;
    // A non-null digest, sent as the album token, selects the other command and adds the video
    // type flags; both commands share the request and response types.
    if (this.photoInfo.digest == null) {
      CMD = 7568;
    } else {
      CMD = 7572;
      req.videoType = this.photoInfo.extraFlags;
    }
    req.albumIdToken = this.photoInfo.digest;
    req.mobileInfo = DeviceInfoUtil.toMobileInfo(this.mobileInfo);
    req.photoInfo = PhotoInfoConverter.toPhotoInfo(this.photoInfo);
    req.isShareCloud = this.photoInfo.isCloud;
    req.agentInfo = this.photoInfo.agentInfo;
    long start = System.currentTimeMillis();
    SharkRespData respData =
        SharkSender.sendDataWaitable(CMD, req, new GetCosUploadCfgResp(), 30000L, this.pendingRequest);
    if (respData != null) {
      GetCosUploadCfgResp resp = (GetCosUploadCfgResp) respData.mRespData;
      int retCode = 0;
      if (resp != null) {
        retCode = resp.retCode;
      }
      // Stats are routed by status: 3 goes to the share-video report, 6 to the share-album report
      // and anything else to the upload report; the retCode reported is 0 when the body is
      // missing.
      int status = this.photoInfo.status;
      if (status == 3) {
        StatReporter.reportShareVideo(
            "init", respData.errorCode, respData.sequence, retCode, "",
            System.currentTimeMillis() - start);
      } else if (status == 6) {
        StatReporter.reportShareVideoAlbum(
            "init", respData.errorCode, respData.sequence, retCode, "",
            System.currentTimeMillis() - start);
      } else {
        StatReporter.reportUploadVideo(
            "init", respData.errorCode, respData.sequence, retCode, "",
            System.currentTimeMillis() - start);
      }
      if (respData.errorCode == 0) {
        return (GetCosUploadCfgResp) respData.mRespData;
      }
    }
    return null;
  }

  // 开始上传
  private void startUpload(GetCosUploadCfgResp resp) {
    String TAG = PhotoUploadTask2.TAG;
    // An early exit before the storage service and manager are built.
    synchronized (this.lock3) {
      if (isCancelled()) {
        return;
      }
    }
    this.lastStartTime = System.currentTimeMillis();
    if (resp != null && resp.retCode == 0) {
      CosUploadCfg cosUploadCfg = resp.cosUploadCfg;
      CosXmlService cosService =
          CosServiceFactory.getInstance().createCosService(this.context, cosUploadCfg);
      ColorLogKt.info(TAG, "uploadVideoTask bucket = "
          + cosUploadCfg.bucket
          + ", cosPath = "
          + cosUploadCfg.cosPath);
      TransferConfig transferConfig =
          new TransferConfig.Builder()
              .build();
      TransferManager transferManager = new TransferManager(cosService, transferConfig);
      // Cancellation is checked again under lock3 because cancel may arrive while the service is
      // being built; when resumed is true the SDK is already continuing an earlier transfer, so no
      // new task is made.
      synchronized (this.lock3) {
        if (!isCancelled() && !resumed.get()) {
          this.uploadTask =
              transferManager.upload(cosUploadCfg.bucket, cosUploadCfg.cosPath, this.photoInfo.path, null);
          this.lastStartTime = System.currentTimeMillis();
          String str = "【UploadVideoTask】startUpload, startTime = " + this.lastStartTime;
        }
      }
      // Still null only when creation was skipped above, so no listeners are attached and no
      // callbacks follow.
      if (this.uploadTask == null) {
        return;
      }
      this.uploadTask.setCosXmlProgressListener(
          new CosXmlProgressListener() {
            @Override
            public void onProgress(long progress, long max) {
              PhotoUploadTask2.this.onProgress3(progress, max);
            }
          });
      this.uploadTask.setCosXmlResultListener(
          new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
              PhotoUploadTask2.this.onSuccess3(request, result);
            }

            @Override
            public void onFail(
                CosXmlRequest request, CosXmlClientException clientException,
                CosXmlServiceException serviceException) {
              // Client errors pass on the SDK's own code; service errors become -100, which
              // onFailed turns into -10100.
              if (clientException != null) {
                clientException.printStackTrace();
                PhotoUploadTask2.this.onFailed(clientException.errorCode);
              } else {
                PhotoUploadTask2.this.onFailed(-100);
                serviceException.printStackTrace();
              }
            }
          });
      this.uploadTask.setTransferStateListener(
          new TransferStateListener() {
            @Override
            public void onStateChanged(TransferState state) {
              // Only RESUMED_WAITING, CANCELED and FAILED change state here; COMPLETED is ignored
              // because completion is handled by onSuccess of the result listener.
              if (state == TransferState.WAITING) {
                return;
              }
              if (state == TransferState.CONSTRAINED) return;
              if (state == TransferState.IN_PROGRESS) {
                return;
              }
              if (state == TransferState.RESUMED_WAITING) {
                resumed.compareAndSet(false, true);
                return;
              }
              if (state == TransferState.COMPLETED) {
                return;
              }
              if (state == TransferState.CANCELED) {
                resumed.compareAndSet(true, false);
                // A cancellation is reported as -300, which reaches the listener as the failure
                // code -10300.
                PhotoUploadTask2.this.onCancel(-300, "CANCELED");
                return;
              }
              if (state == TransferState.FAILED) {
                // FAILED is reported as -200, which reaches the listener as -10200.
                PhotoUploadTask2.this.onFailed(-200);
                return;
              }
              if (state == TransferState.PAUSED) return;
              if (state == TransferState.UNKNOWN) {}
            }
          });
      ColorLogKt.info(TAG, "putObjectAsyn");
      return;
    }
    synchronized (this.lock) {
      if (this.listener != null) {
        this.listener.onFailure(
            this,
            resp != null ? BackupConverter.toErrorCode(resp.retCode) : 1001);
      }
    }
  }

  // 校验 结果
  private int checkUploadResult() {
    sleepQuietly(1500);
    for (int i = 0; i < this.maxRetries; i++) {
      UploadPhotoCheckReq uploadPhotoCheckReq = new UploadPhotoCheckReq();
      uploadPhotoCheckReq.account = this.mobileInfo.action;
      uploadPhotoCheckReq.loginkey = this.mobileInfo.loginKey;
      // The name comes from relatePath when that is set, otherwise from the local path.
      uploadPhotoCheckReq.filename = !TextUtils.isEmpty(this.photoInfo.relatePath) ? FileUtils.getFileName(this.photoInfo.relatePath) : FileUtils.getFileName(this.photoInfo.path);
      uploadPhotoCheckReq.isCheckDelay = 1;
      uploadPhotoCheckReq.albumIdToken = this.photoInfo.digest;
      uploadPhotoCheckReq.sha = this.photoInfo.fileId;
      uploadPhotoCheckReq.mobileInfo = DeviceInfoUtil.toMobileInfo(this.mobileInfo);
      uploadPhotoCheckReq.fileType = 1;
      uploadPhotoCheckReq.agentInfo = this.photoInfo.agentInfo;
      // The command follows the same token-is-null choice made in fetchUploadConfig.
      int CMD = uploadPhotoCheckReq.albumIdToken == null ? 7503 : 7571;
      long t0 = System.currentTimeMillis();
      SharkRespData uploadPhotoRet =
          SharkSender.sendDataForResult(
              CMD, uploadPhotoCheckReq, new UploadPhotoCheckResp());
      int retCode = 0;
      UploadPhotoCheckResp checkResp = (UploadPhotoCheckResp) uploadPhotoRet.mRespData;
      int ret = 1;
      if (checkResp != null) {
        int retcode = checkResp.retcode;
        retCode = retcode;
      }
      // Stats here are routed by a non-empty album token first and only then by status 6, unlike
      // the status-based routing used elsewhere.
      if (uploadPhotoCheckReq.albumIdToken != null && uploadPhotoCheckReq.albumIdToken.length > 0) {
        StatReporter.reportShareVideo(
            "check",
            uploadPhotoRet.errorCode,
            uploadPhotoRet.sequence,
            retCode,
            "",
            System.currentTimeMillis() - t0);
      } else if (this.photoInfo.status == 6) {
        StatReporter.reportShareVideoAlbum(
            "check",
            uploadPhotoRet.errorCode,
            uploadPhotoRet.sequence,
            retCode,
            "",
            System.currentTimeMillis() - t0);
      } else {
        StatReporter.reportUploadVideo(
            "check",
            uploadPhotoRet.errorCode,
            uploadPhotoRet.sequence,
            retCode,
            "",
            System.currentTimeMillis() - t0);
      }

      if (uploadPhotoRet.errorCode == 0) {
        if (checkResp != null) {
          ret = checkResp.retcode;
          ColorLogKt.info(TAG, "checkUploadSucc ret:" + ret);
          if (checkResp.retcode == 4 || checkResp.retcode == 0) {
            return ret;
          }
          if (checkResp.retcode == 5) {
            sleepQuietly(2500);
          } else if (checkResp.retcode == 1) {
            sleepQuietly(2500);
          } else if (checkResp.retcode == 2) {
            sleepQuietly(2500);
            return checkResp.retcode;
          }
        } else {
          ColorLogKt.info(TAG, "checkUploadSucc ret:" + 1);
          sleepQuietly(2500);
        }
      } else {
        ColorLogKt.info(TAG, "checkUploadSucc ret:" + 1);
        sleepQuietly(2500);
      }
    }
    return 99;
  }

  /**
   * An interrupt ends only the current sleep, and the caller carries on as if the full delay had
   * passed.
   */
  private void sleepQuietly(long delay) {
    try {
      Thread.sleep(delay);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * Time of the last progress update passed to the listener; it is read and written under lock.
   */
  private long lastProgressTime = 0;

  /**
   * Forwards raw byte counts at most once every 500 ms. The first call always passes because
   * lastProgressTime starts at 0. With updates every 100 ms, one in six is forwarded (t0, then
   * t0+600), and a final update that arrives within 500 ms of the previous one is dropped.
   */
  public void onProgress3(long progress, long max) {
    long targetProgess = (long) ((double) progress * 100 / max);
    synchronized (this.lock) {
      String str = "【UploadVideoTask】onProgress, progress = " + targetProgess;
      long now = System.currentTimeMillis();
      if (now - this.lastProgressTime > 500) {
        this.lastProgressTime = now;
        if (this.listener != null) {
          this.listener.onProgress(this, progress, max);
        }
      }
    }
  }

  /**
   * Runs on an SDK callback thread when the bytes are stored. That alone does not count as
   * success: the method records the upload stats, then blocks in checkUploadResult, which can take
   * tens of seconds. It reports success only for 0 or 4 and otherwise a failure mapped through
   * BackupConverter. The listener is skipped if the task was cancelled in the meantime, though the
   * monitor and beacon reports are still sent.
   */
  public void onSuccess3(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
    StringBuilder result = new StringBuilder();
    result
        .append(" 上传结果： ret=" + cosXmlResult.httpCode + "; msg =" + cosXmlResult.httpMessage + "\n");
    result.append(" access_url= " + cosXmlResult.accessUrl == null
            ? "null"
            : cosXmlResult.accessUrl + "\n");
    String TAG = PhotoUploadTask2.TAG;
    ColorLogKt.info(TAG, cosXmlResult.printResult());

    ColorLogKt.info(TAG, "photoUploadCompleted path = " + this.photoInfo.path);
    long cost = System.currentTimeMillis() - this.lastStartTime;
    String str = "【UploadVideoTask】onSuccess， costTime = " + cost;

    int status = this.photoInfo.status;
    if (status == 3) {
      StatReporter.reportShareVideo("upload", 0, 0, cosXmlResult.httpCode, "", cost);
    } else if (status == 6) {
      StatReporter.reportShareVideoAlbum("upload", 0, 0, cosXmlResult.httpCode, "", cost);
    } else {
      StatReporter.reportUploadVideo("upload", 0, 0, cosXmlResult.httpCode, "", cost);
    }

    // The duration is sent as 0 when lastStartTime was never set; otherwise it is cost narrowed to
    // int.
    BeaconReporter.reportVideoUploadProcess(2, true, cosXmlResult.httpCode,
        this.lastStartTime == 0 ? 0 : (int) cost, this.photoInfo.size);

    TransmitMonitorReporter.reportUpload(
        this.photoInfo, cosXmlResult.httpCode, "onSuccess_0", cost + "");

    long checkTime = System.currentTimeMillis();
    // Called outside both locks, so stop and cancel are not blocked during the long polling.
    int checkResult = checkUploadResult();
    synchronized (this.lock) {
      long cost2 = System.currentTimeMillis() - checkTime;
      if (checkResult == 4 || checkResult == 0) {
        if (this.listener != null && !isCancelled()) {
          this.listener.onSuccess(this);
        }
        TransmitMonitorReporter.reportUpload(
            this.photoInfo, checkResult, "onSuccess_check1", cost2 + "");
        BeaconReporter.reportVideoUploadProcess(3, true, checkResult,
            checkTime == 0 ? 0 : (int) cost2, this.photoInfo.size);
      } else {
        if (this.listener != null && !isCancelled()) {
          this.listener.onFailure(this, BackupConverter.toErrorCode(checkResult));
        }
        TransmitMonitorReporter.reportUpload(
            this.photoInfo, checkResult, "onSuccess_check2", cost2 + "");
        BeaconReporter.reportVideoUploadProcess(3, false, checkResult, checkTime == 0 ? 0 : (int)cost2, photoInfo.size);
      }
    }
    // Clearing resumed lets a later run start or resume a transfer again.
    synchronized (this.lock3) {
      resumed.compareAndSet(true, false);
    }
  }

  /**
   * The listener receives errorCode minus 10000, so -200 becomes -10200 and -100 becomes -10100;
   * the beacon report is sent only when a listener is present.
   */
  public void onFailed(int errorCode) {
    synchronized (this.lock3) {
      resumed.compareAndSet(true, false);
    }
    synchronized (this.lock) {
      String TAG = PhotoUploadTask2.TAG;
      ColorLogKt.info(TAG, "photoUpload onFailed path = " + this.photoInfo.path + ", retCode = " + errorCode);
      long cost = System.currentTimeMillis() - this.lastStartTime;
      TransmitMonitorReporter.reportUpload(this.photoInfo, errorCode, "onFailed",
          cost + "");
      if (this.listener != null) {
        this.listener.onFailure(this, errorCode - 10000);
        BeaconReporter.reportVideoUploadProcess(2, false, errorCode,
            this.lastStartTime == 0 ? 0 : (int) cost, this.photoInfo.size);
      }

    }
  }

  /**
   * Applies the same minus-10000 offset as onFailed but sends no monitor or beacon report.
   */
  public void onCancel(int errorCode, String clientMsg) {
    synchronized (this.lock3) {
      resumed.compareAndSet(true, false);
    }
    synchronized (this.lock) {
      String TAG = PhotoUploadTask2.TAG;
      ColorLogKt.info(
          TAG,
          "photoUpload onCancel path = "
              + this.photoInfo.path
              + ", retCode = "
              + errorCode
              + "; msg ="
              + clientMsg);
      if (this.listener != null) {
        this.listener.onFailure(this, errorCode - 10000);
      }
    }
  }

  @Override
  public void stop() {
    synchronized (this.lock3) {
      super.stop();
      if (this.pendingRequest != null) {
        this.pendingRequest.cancel();
      }
      boolean succ = false;
      if (this.uploadTask != null) {
        succ = this.uploadTask.pauseSafely();
        if (succ)
          resumed.compareAndSet(true, false);
      }
      ColorLogKt.info(TAG, "photoUpload stop succ=" + succ + " path = " + this.photoInfo.path);
    }
  }

  @Override
  public void cancel() {
    synchronized (this.lock3) {
      super.cancel();
      if (this.pendingRequest != null) {
        this.pendingRequest.cancel();
      }
      if (this.uploadTask != null && resumed != null)  {
        this.uploadTask.cancel();
      }
      ColorLogKt.info(TAG, "photoUpload cancel path = " + this.photoInfo.path);
    }
  }

  @Override
  public void run() {
    ColorLogKt.info(TAG, "photoUpload run path = "+this.photoInfo.path);
    GetCosUploadCfgResp resp;
    synchronized (this.lock3) {
      if (cancelled.get()) {
        return;
      }
    }
    if (this.uploadTask == null) {
      // 拉取cosUploadConfig
      resp = fetchUploadConfig();
      // Read before the waiter is cleared. A null response reports failure 1001 only when this is
      // false; otherwise nothing is reported.
      boolean isWaiting = this.pendingRequest == null || this.pendingRequest.isWaiting();
      this.pendingRequest = null;
      if (resp != null) {
        // Every retCode other than 4 goes to startUpload, which itself reports a failure for
        // non-zero codes; the beacon marks success only for 0.
        if (resp.retCode != 4) {
          // 开始上传
          TransmitMonitorReporter.reportUpload(
              this.photoInfo, resp.retCode, "run_01", "0");
          BeaconReporter.reportVideoUploadProcess(
              1, resp.retCode == 0, resp.retCode, 0, photoInfo.size);
          startUpload(resp);
        } else {
          // 秒传成功
          synchronized (this.lock) {
            if (this.listener != null && !isCancelled()) {
              this.listener.onSuccess(this);
            }
          }
          TransmitMonitorReporter.reportUpload(
              this.photoInfo, resp.retCode, "run_success_01", "0");
          BeaconReporter.reportVideoUploadProcess(1, true, resp.retCode, 0, photoInfo.size);
        }
      } else if (!isWaiting) {
        // 其他错误
        synchronized (this.lock) {
          if (this.listener != null) {
            this.listener.onFailure(this, 1001);
          }
        }
        TransmitMonitorReporter.reportUpload(this.photoInfo, 1, "run_02", "0");
        BeaconReporter.reportVideoUploadProcess(1, false, 1, 0, photoInfo.size);
      }
      return;
    } else {
      // 拉取cosUploadConfig
      resp = fetchUploadConfig();
      boolean isWaiting = this.pendingRequest == null || this.pendingRequest.isWaiting();
      this.pendingRequest = null;
      if (resp != null) {
        if (resp.retCode == 0) {
          // 开始上传
          TransmitMonitorReporter.reportUpload(
              this.photoInfo, resp.retCode, "run_success_02", "0");
          BeaconReporter.reportVideoUploadProcess(1, true, resp.retCode, 0, photoInfo.size);
          synchronized (this.lock3) {
            // Skipped if cancelled or if the SDK is already resuming; lastStartTime is reset so
            // later cost figures measure only the resumed leg.
            if (isCancelled() || resumed.get()) return;
            if (this.uploadTask != null) {
              this.uploadTask.resume();
              this.lastStartTime = System.currentTimeMillis();
            }
          }
        } else if (resp.retCode == 4) {
          // 秒传成功
          TransmitMonitorReporter.reportUpload(
              this.photoInfo, resp.retCode, "run_success_03", "0");
          BeaconReporter.reportVideoUploadProcess(1, true, resp.retCode, 0, photoInfo.size);
          synchronized (this.lock) {
            if (this.listener != null && !isCancelled()) {
              this.listener.onSuccess(this);
            }
          }
        } else {
          TransmitMonitorReporter.reportUpload(this.photoInfo, resp.retCode, "run_03", "0");
          BeaconReporter.reportVideoUploadProcess(1, false, resp.retCode, 0, photoInfo.size);
          synchronized (this.lock) {
            if (this.listener != null) {
              this.listener.onFailure(this, 1001);
            }
          }
        }
      } else if (!isWaiting) {
        synchronized (this.lock) {
          if (this.listener != null) {
            this.listener.onFailure(
                this,
                resp != null
                    ? BackupConverter.toErrorCode(resp.retCode)
                    : 1001);
          }
        }
        TransmitMonitorReporter.reportUpload(this.photoInfo, 1, "run_04", "0");
        BeaconReporter.reportVideoUploadProcess(1, false, 1, 0, photoInfo.size);
      }
    }
  }
}
