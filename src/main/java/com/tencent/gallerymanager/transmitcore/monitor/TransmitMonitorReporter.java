/*
 * Turns upload and download failures into reports sent along three paths: crash-style throwables
 * passed to CrashReporter, semicolon-separated text records added through ReportFacade, and a
 * network request carrying error-code items. reportDownload and reportUpload first add a text
 * record and then call reportErrCode. reportErrCode wraps its values in an item and passes it
 * through reportErrCodeItem to reportErrCodeList. That method sends the batch, and its callback
 * writes a further text record describing how the request went. Nothing is stored between calls,
 * and every method is static.
 */
package com.tencent.gallerymanager.transmitcore.monitor;

import BELVELIA.ErrCodeReportItem;
import BELVELIA.GMErrCodeReportV2Req;
import BELVELIA.GMErrCodeReportV2Resp;
import BELVELIA.MobileInfo;

import app.lib.crash.report.CrashReporter;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.transmitcore.object.DownloadPhotoInfo;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

import java.util.ArrayList;

/**
 * 传输相关数据上报
 * <p>
 * 1.上传和下载失败触发的主动上报；
 * 2.传输过程中错误触发的异常上报;
 */
public class TransmitMonitorReporter {

    /**
     * 下载失败上报
     *
     * @param errorType   错误码
     * @param e           原始异常
     * @param photoInfo   下载信息
     * @param mRetryCount 重试次数
     */
    public static void reportDownloadError(int errorType, Exception e, DownloadPhotoInfo photoInfo, int mRetryCount) {

        // Builds a newline-separated diagnostic text. The error code and retry count are always
        // included, and the photo fields only when photoInfo is non-null. The account line puts
        // "0" in front of getLoginAccount(), so a null account appears as "0null".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\n");
        stringBuilder.append("[DownloadTask]:run.mFileCallBack.onError");
        stringBuilder.append("\n");
        stringBuilder.append("[DownloadTask]:errorCode = ").append(errorType);

        stringBuilder.append("\n");
        stringBuilder.append("[DownloadTask]:mRetryCount = ").append(mRetryCount);

        if (null != photoInfo) {
            stringBuilder.append("\n");
            stringBuilder.append("[DownloadTask]:mPhotoType = ").append(photoInfo.photoType);

            stringBuilder.append("\n");
            stringBuilder.append("[DownloadTask]:mMediaType = ").append(photoInfo.getMediaType());

            stringBuilder.append("\n");
            stringBuilder.append("[DownloadTask]:mTotalSize = ").append(photoInfo.totalSize);

            stringBuilder.append("\n");
            stringBuilder.append("[DownloadTask]:mIsEncrypt = ").append(photoInfo.encrypted);

            stringBuilder.append("\n");
            stringBuilder.append("[DownloadTask]:mFileName = ").append(photoInfo.fileName);

            stringBuilder.append("\n");
            stringBuilder.append("[DownloadTask]:mDownloadUrl = ").append(photoInfo.downloadUrl);

            stringBuilder.append("\n");
            stringBuilder.append("[DownloadTask]:a = ").append("0" + AccountInfoManager.getInstance().getLoginAccount());
        }

        stringBuilder.append("\n");
        // e must be non-null, because its message is appended here and it becomes the cause below.
        stringBuilder.append(e.getMessage());
        stringBuilder.append("\n");

        // Wrapping puts the context into the new message while the original exception stays
        // reachable through getCause().
        e = new Exception(stringBuilder.toString(), e);

        // A freshly created Thread that is never started is passed, not the thread where the
        // failure happened.
        CrashReporter.reportCaughtThrowable(new Thread(), e, null, null);

    }

    /**
     * 上传失败上报
     *
     * @param errorType   错误码
     * @param photoInfo   上传信息
     * @param mRetryCount 重试次数，-100 表示分享上传任务出错
     */
    public static void reportUploadError(int errorType, UploadPhotoInfo photoInfo, int mRetryCount) {

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\n");

        // A retry count of -100 marks a share-upload failure and selects the SharePhotoUploader
        // tag; any other value, including 0, is labelled as a slice retry.
        if (mRetryCount == -100) {
            stringBuilder.append("[SharePhotoUploader]:onTaskError");
        } else {
            stringBuilder.append("[SliceProcessor]:reTry");
        }

        stringBuilder.append("\n");
        stringBuilder.append("[TransmitMonitorReport]:errorCode = ").append(errorType);

        stringBuilder.append("\n");
        stringBuilder.append("[TransmitMonitorReport]:mRetryCount = ").append(mRetryCount);

        if (null != photoInfo) {
            stringBuilder.append("\n");
            stringBuilder.append("[TransmitMonitorReport]:mUploadType = ").append(photoInfo.status);

            stringBuilder.append("\n");
            stringBuilder.append("[TransmitMonitorReport]:mMediaType = ").append(photoInfo.getMediaType());

            stringBuilder.append("\n");
            stringBuilder.append("[TransmitMonitorReport]:mUploadedSize = ").append(photoInfo.uploadedSize);

            stringBuilder.append("\n");
            stringBuilder.append("[TransmitMonitorReport]:mIsCompressed = ").append(photoInfo.isCompressed);

            stringBuilder.append("\n");
            stringBuilder.append("[TransmitMonitorReport]:mIsAutoBackup = ").append(photoInfo.isBackedUp);

            stringBuilder.append("\n");
            stringBuilder.append("[TransmitMonitorReport]:mRelatePath = ").append(photoInfo.relatePath);

            stringBuilder.append("\n");
            stringBuilder.append("[TransmitMonitorReport]:a = ").append("0" + AccountInfoManager.getInstance().getLoginAccount());
        }


        // There is no original throwable to chain here, so a bare Error carries the message and
        // its stack trace points at this reporter.
        Error error = new Error(stringBuilder.toString());
        CrashReporter.reportCaughtThrowable(new Thread(), error, null, null);
    }

    // 上报数据：(错误码；大类；小类；文件大小；文件是否加密(0-未加密；1-加密)；文件名；文件下载链接；uid)（分号分隔开）
    public static String buildDownloadReportData(DownloadPhotoInfo downloadPhotoInfo, int errorType) {
        // A null info gives an empty string rather than a partial record. Example: errorType 3,
        // photoType 1, a URL ending in .jpg (media type 0), totalSize 2048, not encrypted, file
        // name a.jpg and account 123 give "3;1;0;2048;0;a.jpg;<url>;0123".
        if (downloadPhotoInfo == null) {
            return "";
        }
        int big = downloadPhotoInfo.photoType;
        int small = downloadPhotoInfo.getMediaType();// 0-JPG；1-PNG；2-GIF；3-HEIC；4-HEIF；5-WEBP；16-MP4；17-3GP；18-MOV
        long totalSize = downloadPhotoInfo.totalSize;
        int encrypt = downloadPhotoInfo.encrypted ? 1 : 0;
        String fileName = downloadPhotoInfo.fileName;
        String downloadUrl = downloadPhotoInfo.downloadUrl;
        String guid = "0" + AccountInfoManager.getInstance().getLoginAccount();

        String sResult = errorType + ";" + big + ";" + small + ";" + totalSize + ";" + encrypt + ";" + fileName + ";" + downloadUrl + ";" + guid;
        return sResult;
    }

    // 上报数据：(错误码；功能分类；错误码小类；场景分类；文件类型；网络类型；设备信息；uid)（分号分隔开）
    public static String buildErrCodeReportData(int errCodeRet, ErrCodeReportItem itemBack, MobileInfo mobileInfoBack) {
        // A null item gives "". A null mobileInfo keeps the record at eight fields by leaving
        // network type and device info empty. For example, errCodeRet 0, func 1, errCode 5, scene
        // 2 and fileType 0 with account 123 give "0;1;5;2;0;;;0123".
        if (itemBack == null) {
            return "";
        }
        // 0-上传；1-下载；
        int func = itemBack.func;
        // 错误码小类
        int errCode = itemBack.errCode;
        // 场景分类
        int scene = itemBack.scene;
        // 0-JPG；1-PNG；2-GIF；3-HEIC；4-HEIF；5-WEBP；16-MP4；17-3GP；18-MOV
        int fileType = itemBack.fileType;
        // 网络类型
        String networkType = (mobileInfoBack != null) ? String.valueOf(mobileInfoBack.networkType) : "";
        // 设备信息
        String deviceInfo = (mobileInfoBack != null) ? mobileInfoBack.guid : "";
        // guid
        String guid = "0" + AccountInfoManager.getInstance().getLoginAccount();
        // errCodeRet is the return code handed to the request callback, while the item's own
        // errCode goes into the third field.
        String sResult = errCodeRet + ";" + func + ";" + errCode + ";" + scene + ";" + fileType + ";" + networkType + ";" + deviceInfo + ";" + guid;
        return sResult;
    }

    // 上报数据：(错误码；上传类型；媒体类型；文件大小；是否压缩(0-否；1-是)；错误描述；重试记录；uid)（分号分隔开）
    public static String buildUploadReportData(UploadPhotoInfo uploadPhotoInfo, int errorType, String errorDesc, String complexStr) {
        if (uploadPhotoInfo == null) {
            return "";
        }
        // The size reported here is uploadPhotoInfo.size, not the uploadedSize that
        // reportUploadError logs. errorDesc and complexStr are inserted as given.
        int uploadType = uploadPhotoInfo.status;
        int mediaType = uploadPhotoInfo.getMediaType();//0-JPG；1-PNG；2-GIF；3-HEIC；4-HEIF；5-WEBP；16-MP4；17-3GP；18-MOV;
        long fileSize = uploadPhotoInfo.size;
        int compressed = uploadPhotoInfo.isCompressed ? 1 : 0;
        String guid = "0" + AccountInfoManager.getInstance().getLoginAccount();
        //先上报错误码，特殊部分用分号分隔
        String sResult = errorType + ";" + uploadType + ";" + mediaType + ";" + fileSize + ";" + compressed + ";" + errorDesc + ";" + complexStr + ";" + guid;
        return sResult;
    }

    /**
     * 主动上报
     *
     * @param errCode  上报错误码
     * @param scene    错误码场景
     * @param func     上报错误码的功能 (上传传0;下载传1)
     * @param fileType 文件后缀枚举值
     */
    public static void reportErrCode(int errCode, int scene, int func, int fileType) {
        // Packs the four values into one item. Callers choose the scene: reportDownload passes
        // photoType and reportUpload passes the upload status.
        ErrCodeReportItem itemData = new ErrCodeReportItem();
        itemData.errCode = errCode;
        itemData.scene = scene;
        itemData.func = func;
        itemData.fileType = fileType;

        reportErrCodeItem(itemData);
    }

    /**
     * 主动上报
     *
     * @param itemBack 上报项
     */
    public static void reportErrCodeItem(ErrCodeReportItem itemBack) {
        if (itemBack == null) {
            return;
        }
        String sRetMsg = "【TransmitMonitorReport】上报参数：";
        sRetMsg += "errCode = " + itemBack.errCode + ", scene = " + itemBack.scene + ", func = " + itemBack.func + ", fileType = " + itemBack.fileType;

        // The single item is wrapped in a one-element list so that this path also goes through
        // reportErrCodeList.
        ArrayList<ErrCodeReportItem> list = new ArrayList<>();
        list.add(itemBack);
        reportErrCodeList(list);
    }

    /**
     * 上报数据
     *
     * @param list 上报项列表
     */
    public static void reportErrCodeList(final ArrayList<ErrCodeReportItem> list) {

        // A null or empty list sends nothing.
        if (list == null || list.isEmpty()) {
            return;
        }

        final GMErrCodeReportV2Req req;
        // Any Throwable thrown while building or sending the request is caught and dropped here.
        try {
            req = new GMErrCodeReportV2Req();
            // 设置基础参数
            req.mobileInfo = DeviceInfoUtil.getMobileInfo();
            // When no device info is available, an empty MobileInfo is used instead, so the
            // request and the callback's report both have an object to read.
            if (req.mobileInfo == null) {
                req.mobileInfo = new MobileInfo();
            }
            // The caller's list object is put into the request as it is. The callback below reads
            // its first element again, so what the list holds when the callback runs decides what
            // is logged.
            req.list = list;

            GMErrCodeReportV2Resp resp = new GMErrCodeReportV2Resp();
            // Sends the batch as command 7699, with resp passed as the response object. The
            // callback writes only list.get(0) to report id 85027, with retCode in the first
            // field, so any further items in a batch do not appear in that record.
            SharkNetworkManager.getInstance().sendRequest(7699, 0, req, resp, (seqNo, cmdId, retCode, dataRetCode, response) -> {
                String sRetMsg = "seqNo = " + seqNo + ", cmdId = " + cmdId + ", retCode = " + retCode + ", dataRetCode = " + dataRetCode;

                if (response instanceof GMErrCodeReportV2Resp) {
                    GMErrCodeReportV2Resp result = (GMErrCodeReportV2Resp) response;
                    sRetMsg += ", ret = " + result.ret;
                }

                // 上报请求结果
                ReportFacade.addParamValueText(85027, TransmitMonitorReporter.buildErrCodeReportData(retCode, list.get(0), req.mobileInfo));
            });
        } catch (Throwable e) {
        }
    }

    /**
     * 数据上报
     *
     * @param downloadType 下载信息
     * @param errorType    错误码
     */
    public static void reportDownload(DownloadPhotoInfo downloadType, int errorType) {
        // A null info skips both reports.
        if (downloadType == null) {
            return;
        }
        // Building the text calls getMediaType(), which may store an inferred type on the object,
        // and the reportErrCode call below reads that same stored value. func 1 marks a download,
        // and photoType is used as the scene.
        ReportFacade.addParamValueText(85026, TransmitMonitorReporter.buildDownloadReportData(downloadType, errorType));

        TransmitMonitorReporter.reportErrCode(errorType, downloadType.photoType, 1, downloadType.getMediaType());
    }

    /**
     * 数据上报
     *
     * @param uploadType    上传信息
     * @param errorType     错误码
     * @param errorDescribe 错误描述
     * @param aRetryApiStr  错误命令的重试记录
     */
    public static void reportUpload(UploadPhotoInfo uploadType, int errorType, String errorDescribe, String aRetryApiStr) {
        if (uploadType == null) {
            return;
        }
        // Works the same way as reportDownload, but under id 85025, with func 0 for an upload and
        // the upload status as the scene.
        ReportFacade.addParamValueText(85025, TransmitMonitorReporter.buildUploadReportData(uploadType, errorType, errorDescribe, aRetryApiStr));

        TransmitMonitorReporter.reportErrCode(errorType, uploadType.status, 0, uploadType.getMediaType());
    }

}
