/*
 * Builds an operation banner config from one JSON object, accepting it only when its platform
 * value is 0 or 1. Empty input, any other platform or malformed JSON yields null, and toString
 * prints every field.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.advertise;

import android.text.TextUtils;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;
import com.tencent.gallerymanager.util.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OperateConfig extends ConfigResult {

    public boolean isSwitch;        //开关
    public boolean canClose;        //是否可关闭
    public long startTime;        //开始时间
    public long endTime;        //结束时间
    public String jumpPath;        //跳转路径
    public String contentUrl;        //内容URL

    /**
     * Returns null unless the JSON parses and names platform 0 or 1; e.g. {"platform":2}, or no
     * platform key (read as -1), gives null.
     */
    public static OperateConfig fromJson(String json) {
        String format = String.format("json:%s", json);
        OperateConfig operateConfigParam = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                int platform = jsonObject.optInt("platform", -1);
                if (platform == 0 || platform == 1) {
                    operateConfigParam = new OperateConfig();
                    // Missing keys fall back to defaults: switch to true, can_close to false, and
                    // the string fields to empty strings via optString.
                    operateConfigParam.isSwitch = jsonObject.optBoolean("switch", true);
                    operateConfigParam.canClose = jsonObject.optBoolean("can_close", false);
                    String startTimeStr = jsonObject.optString("start_time");
                    String endTimeStr = jsonObject.optString("end_time");
                    // Both times use the pattern yyyy-MM-dd HH:mm:ss; what an empty or badly
                    // formatted string becomes is decided by TimeUtils.parseTime.
                    operateConfigParam.startTime = TimeUtils.parseTime(startTimeStr, "yyyy-MM-dd HH:mm:ss");
                    operateConfigParam.endTime = TimeUtils.parseTime(endTimeStr, "yyyy-MM-dd HH:mm:ss");
                    operateConfigParam.jumpPath = jsonObject.optString("android_jump");
                    operateConfigParam.contentUrl = jsonObject.optString("content_url");
                }
            } catch (JSONException e) {
                // Only the JSONObject constructor can throw here, before any config is created, so
                // the error is printed and the caller receives null.
                e.printStackTrace();
            }
        }
        return operateConfigParam;
    }

    @Override
    public String toString() {
        return "OperateConfigParam{" +
                "isSwitch=" + isSwitch +
                ", canClose=" + canClose +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", jumpPath='" + jumpPath + '\'' +
                ", contentUrl='" + contentUrl + '\'' +
                '}';
    }
}
