/*
 * Sends statistics events through the EventReporter service looked up from ServiceManager, all
 * under the gallerymanager category. initReporter sends one event through reportEventWithLabel
 * with an empty second argument. Each report method builds a scene&type label and a pipe-joined
 * value of error code, return code, retry count and optional extra, and passes costTime as the
 * numeric event value. The report methods differ only in their scene name.
 */
package com.tencent.gallerymanager.v.statlog;

import android.text.TextUtils;

import app.service.ServiceManager;
import app.service.contract.EventReporter;

public class StatReporter {

    public static void initReporter() {
        // The service is looked up on every call, here and in each report method, rather than kept
        // in a field.
        ServiceManager.getService(EventReporter.class).reportEventWithLabel("gallerymanager","","5.0.6");
    }

    /**
     * Example: scene upload_photo and type start give upload_photo&start; a null type gives
     * upload_photo&null through string concatenation.
     */
    private static String buildLabel(String scene, String type) {
        return scene + "&" + type;
    }

    /**
     * Example: errorCode 2, rtn -1, retry 3 and extra timeout give 2|-1|3|timeout; a null or empty
     * extra drops the last field and gives 2|-1|3.
     */
    private static String buildValue(int errorCode, int rtn, int retry, String extra) {
        String value = errorCode + "|" + rtn + "|" + retry;
        if (!TextUtils.isEmpty(extra)) {
            value = value + "|" + extra;
        }
        return value;
    }

    /**
     * costTime is passed through unchanged as the event value, and the label scene here is
     * download_lib.
     */
    public static  void reportDownload(String type, int errorCode, int rtn, int retry, String strExtra, long costTime) {
        ServiceManager.getService(EventReporter.class).reportEventWithValue("gallerymanager", buildLabel("download_lib", type), buildValue( errorCode, rtn, retry, strExtra), costTime);
    }

    /**
     * 日志上报，请求故事
     */
    public static void reportRequestStory(String type, int errorCode, int rtn, int retry, String strExtra, long costTime) {
        ServiceManager.getService(EventReporter.class).reportEventWithValue("gallerymanager", buildLabel("request_story", type), buildValue( errorCode, rtn, retry, strExtra), costTime);
    }

    /**
     * 日志上报，分享相册照片
     */
    public static void reportSharePhotoAlbum(String type, int errorCode, int rtn, int retry, String strExtra, long costTime) {
        ServiceManager.getService(EventReporter.class).reportEventWithValue("gallerymanager", buildLabel("share_album_photo", type), buildValue( errorCode, rtn, retry, strExtra), costTime);
    }

    /**
     * 日志上报，分享相册视频
     */
    public static void reportShareVideoAlbum(String type, int errorCode, int rtn, int retry, String strExtra, long costTime) {
        // The video variants use the same format as the photo ones; only the scene text differs,
        // share_album_video against share_album_photo.
        ServiceManager.getService(EventReporter.class).reportEventWithValue("gallerymanager", buildLabel("share_album_video", type), buildValue( errorCode, rtn, retry, strExtra), costTime);
    }

    /**
     * 日志上报，分享照片
     */
    public static void reportSharePhoto(String type, int errorCode, int rtn, int retry, String strExtra, long costTime) {
        ServiceManager.getService(EventReporter.class).reportEventWithValue("gallerymanager", buildLabel("share_photo", type), buildValue( errorCode, rtn, retry, strExtra), costTime);
    }


    /**
     * 日志上报，分享视频
     */
    public static void reportShareVideo(String type, int errorCode, int rtn, int retry, String strExtra, long costTime) {
        ServiceManager.getService(EventReporter.class).reportEventWithValue("gallerymanager", buildLabel("share_video", type), buildValue( errorCode, rtn, retry, strExtra), costTime);
    }


    /**
     * 日志上报，上传照片
     */
    public static void reportUploadPhoto(String type, int errorCode, int rtn, int retry, String strExtra, long costTime) {
        ServiceManager.getService(EventReporter.class).reportEventWithValue("gallerymanager", buildLabel("upload_photo", type), buildValue( errorCode, rtn, retry, strExtra), costTime);
    }

    /**
     * 日志上报，上传视频
     */
    public static void reportUploadVideo(String type, int errorCode, int rtn, int retry, String strExtra, long costTime) {
        ServiceManager.getService(EventReporter.class).reportEventWithValue("gallerymanager", buildLabel("upload_video", type), buildValue( errorCode, rtn, retry, strExtra), costTime);
    }

    /**
     * 日志上报，手动上传流量 (CosUploadTask, transmit type 3)
     */
    public static void reportManualUploadTraffic(String type, int errorCode, int rtn, int retry, String strExtra, long costTime) {
        // The three traffic methods share the same format and differ only in their scene:
        // manual_upload_traffic, order_upload_traffic and backup_upload_traffic.
        ServiceManager.getService(EventReporter.class).reportEventWithValue("gallerymanager", buildLabel("manual_upload_traffic", type), buildValue( errorCode, rtn, retry, strExtra), costTime);
    }

    /**
     * 日志上报，订单上传流量 (CosUploadTask, transmit type 6)
     */
    public static void reportOrderUploadTraffic(String type, int errorCode, int rtn, int retry, String strExtra, long costTime) {
        ServiceManager.getService(EventReporter.class).reportEventWithValue("gallerymanager", buildLabel("order_upload_traffic", type), buildValue( errorCode, rtn, retry, strExtra), costTime);
    }

    /**
     * 日志上报，备份上传流量 (CosUploadTask, other transmit types)
     */
    public static void reportBackupUploadTraffic(String type, int errorCode, int rtn, int retry, String strExtra, long costTime) {
        ServiceManager.getService(EventReporter.class).reportEventWithValue("gallerymanager", buildLabel("backup_upload_traffic", type), buildValue( errorCode, rtn, retry, strExtra), costTime);
    }

}
