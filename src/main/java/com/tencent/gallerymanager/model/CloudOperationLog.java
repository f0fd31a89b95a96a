/*
 * Holds one cloud operation log entry and turns it into text for display. fromEventTuple copies
 * the event type, device name, device id and time from a received event. getDeviceLabel compares
 * that id with the current device's id, and buildOperationSummary joins the upload, download and
 * delete counts into one line. getLoginTipText maps a tip code to a localized string and works
 * without any entry.
 */
package com.tencent.gallerymanager.model;

import BELNONOR.EventTuple;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import common.foundation.platform.app.base.context.AppContextHolder;

/**
 * 云操作类型
 */
public class CloudOperationLog {
    public int eventType;
    public String subType;
    public int mainType;
    public String summary;          // 摘要
    public String detail;
    public String tips;

    public String deviceName;       // 设备名称
    public String imei;             // 设备唯一信息码
    public String content;          // 日志描述
    public String tag;              // 附加的信息
    public int uploadCount;         // 上传数量
    public int downloadCount;       // 下载数量
    public int deleteCount;         // 删除数量
    public int level = 2;
    public long timestamp;          // 操作的时间

    public static CloudOperationLog fromEventTuple(EventTuple item) {
        CloudOperationLog info = new CloudOperationLog();
        info.eventType = item.eventType;
        // A null or empty device name is stored as "", so labels built from it show an empty name
        // instead of null.
        info.deviceName = TextUtils.isEmpty(item.deviceName) ? "" : item.deviceName;
        info.imei = item.imei;
        // Multiplied by 1000 as a long, so an event time of 1700 is stored as 1700000 without int
        // overflow.
        info.timestamp = item.timestamp * 1000L;
        return info;
    }


    /**
     * A null context, or any code other than the three listed, returns an empty string.
     */
    public static String getLoginTipText(Context context, int tipType) {
        if (context == null) {
            return "";
        }

        switch (tipType) {
            case 200001:
                return context.getString(R.string.str_cloud_operation_new_device_login);
            case 200002:
                return context.getString(R.string.str_cloud_operation_abnormal_login);
            case 200003:
                return context.getString(R.string.str_cloud_operation_normal_login);
            default:
                return "";
        }
    }

    public String getDeviceLabel(){
        String baseDeviceLabel = deviceName;

        String deviceImei = DeviceInfo2.getImei(AppContextHolder.context);

        // The id match ignores case; for this device, the label gets the localized this-device
        // text and a colon in front.
        if (imei.equalsIgnoreCase(deviceImei)) {
            baseDeviceLabel = GalleryActionUtils.getStringRes(R.string.str_cloud_operation_this_device) + ": " + baseDeviceLabel;
        }

        return baseDeviceLabel;
    }


    /**
     * Only positive counts appear, separated by four spaces: with uploads 3 and deletes 2 the line
     * is the upload text for 3, four spaces, then the delete text for 2. All counts zero, or a
     * null context or item, gives an empty string.
     */
    public static String buildOperationSummary(Context context, CloudOperationLog item){
        StringBuilder builder = new StringBuilder();
        if (context == null || item == null) {
            return builder.toString();
        }
        if (item.uploadCount  > 0) {
            builder.append(String.format(GalleryActionUtils.getStringRes(R.string.str_cloud_operation_upload), item.uploadCount));
        }
        if (item.downloadCount > 0) {
            if (builder.length() > 0) {
                builder.append("    ");
            }
            builder.append(String.format(GalleryActionUtils.getStringRes(R.string.str_cloud_operation_download), item.downloadCount));
        }
        if (item.deleteCount > 0) {
            if (builder.length() > 0) {
                builder.append("    ");
            }
            builder.append(String.format(GalleryActionUtils.getStringRes(R.string.str_cloud_operation_delete), item.deleteCount));
        }

        return builder.toString();
    }
}
