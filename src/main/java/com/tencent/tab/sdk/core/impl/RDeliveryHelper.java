/*
 * Converts items fetched through an RDeliveryClient into TAB config and toggle models, builds
 * network result objects, sends data-check reports as a GET request, and keeps per-appId switches
 * in SharedPreferences. Both converters read the same optional path in the item's extra info: a
 * "tab" object whose "conditionID" becomes the experiment id and whose "expData" string is parsed
 * by decodeGrayPolicyInfo, which uses toMap for its params. requestShiplyMigrateSwitch fetches
 * remote flags and stores them through the save methods, and the is...On readers later read them
 * from the same preference file and key prefixes. Every member is static and every field is a
 * constant, so no state is shared between calls. Logging goes through printInfo and printErr,
 * which do nothing when the logger is null.
 */
package com.tencent.tab.sdk.core.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.tencent.tab.sdk.core.export.injector.log.ITabLog;
import com.tencent.tab.sdk.core.export.injector.network.TabNetworkError;
import com.tencent.tab.sdk.pbdata.GrayPolicyInfo;
import com.tencent.tab.sdk.pbdata.RconfigItem;
import com.tencent.tab.sdk.pbdata.ToggleInfo;
import com.tencent.tab.sdk.pbdata.ToggleStatus;
import com.tencent.delivery.RDeliveryClient;
import com.tencent.delivery.data.RDeliveryItem;
import com.tencent.delivery.listener.RDeliveryCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RDelivery 相关工具类
 */
class RDeliveryHelper {

    /**
     * Log tag that printErr receives on the parse, report and remote-switch failure paths.
     */
    private static final String TAG = "RDeliveryHelper";

    /**
     * 将配置拉取成功的 RDeliveryItem 转成 TabConfigInfo
     */
    public static TabConfigInfo convertData2TabConfigInfo(RDeliveryItem deliveryItem, ITabLog iTabLog) {
        // A null item yields null rather than an empty config, so callers must null-check the
        // result.
        if (deliveryItem == null) {
            return null;
        }

        RconfigItem configItem = null;
        Integer expId = null;
        GrayPolicyInfo grayPolicyInfo = null;
        JSONObject jsonObject = deliveryItem.getExtraInfo();
        if (jsonObject != null) {
            JSONObject tabObject = jsonObject.optJSONObject("tab");
            if (tabObject != null) {
                // Extra info is optional, and when it or its "tab" object is absent, expId and
                // grayPolicyInfo stay null. Once a "tab" object exists, optInt returns 0 for a
                // missing or non-numeric "conditionID", so expId becomes 0, not null.
                expId = tabObject.optInt("conditionID");
                String expDataString = tabObject.optString("expData", "");
                grayPolicyInfo = decodeGrayPolicyInfo(expDataString, iTabLog);
            }
        }
        // An empty string value is stored in the RconfigItem as null, but the builder's value
        // below still gets the raw getStringValue result, so for "" the data holds null while
        // value holds "".
        String stringValue = null;
        if (!TextUtils.isEmpty(deliveryItem.getStringValue())) {
            stringValue = deliveryItem.getStringValue();
        }
        configItem = new RconfigItem(
                stringValue,
                expId,
                grayPolicyInfo,
                deliveryItem.getKey()
        );

        // defaultValue is always null here, and the item's key is used for both the data model and
        // the builder.
        return new TabConfigInfo.Builder()
                .data(configItem)
                .key(deliveryItem.getKey())
                .value(deliveryItem.getStringValue())
                .defaultValue(null)
                .build();
    }

    /**
     * 将发布成功的 RDeliveryItem 转成 TabToggleInfo
     */
    public static TabToggleInfo convertData2TabToggleInfo(RDeliveryItem deliveryItem, ITabLog iTabLog) {
        if (deliveryItem == null) {
            return null;
        }

        // Tri-state mapping: a null bool value keeps UNSPECIFIED, true gives ON and false gives
        // OFF.
        ToggleStatus deliveryToggleStatus = ToggleStatus.TOGGLE_STATUS_UNSPECIFIED;
        if (deliveryItem.getBoolValue() != null) {
            deliveryToggleStatus = deliveryItem.getBoolValue()
                    ? ToggleStatus.TOGGLE_STATUS_ON
                    : ToggleStatus.TOGGLE_STATUS_OFF;
        }

        Integer expId = null;
        GrayPolicyInfo grayPolicyInfo = null;
        JSONObject jsonObject = deliveryItem.getExtraInfo();
        if (jsonObject != null) {
            JSONObject tabObject = jsonObject.optJSONObject("tab");
            if (tabObject != null) {
                // Same extraction as in convertData2TabConfigInfo: a present "tab" object without
                // "conditionID" gives expId 0.
                expId = tabObject.optInt("conditionID");
                String expDataString = tabObject.optString("expData", "");
                grayPolicyInfo = decodeGrayPolicyInfo(expDataString, iTabLog);
            }
        }
        // The same status goes into the ToggleInfo and onto the builder, so both views of the
        // toggle agree.
        ToggleInfo toggleInfo = new ToggleInfo(
                deliveryItem.getKey(),
                deliveryToggleStatus,
                grayPolicyInfo,
                expId
        );

        return new TabToggleInfo.Builder()
                .data(toggleInfo)
                .key(deliveryItem.getKey())
                .status(deliveryToggleStatus)
                .build();
    }

    /**
     * The failure result uses code -1 and carries the caller's text as errorMessage, while the
     * success result below uses code 1 and sets no errorMessage.
     */
    public static TabNetworkError createTabNetworkFailResult(String errorMessage) {
        return new TabNetworkError.Builder()
                .resultCode(-1)
                .resultMessage("请求失败")
                .errorMessage(errorMessage)
                .build();
    }

    public static TabNetworkError createTabNetworkSuccessResult() {
        return new TabNetworkError.Builder()
                .resultCode(1)
                .resultMessage("请求成功")
                .build();
    }

    @NonNull
    private static GrayPolicyInfo decodeGrayPolicyInfo(String expDataString, ITabLog iTabLog) {
        // Null or empty expData yields null, and malformed JSON is logged and also yields null
        // instead of throwing.
        if (TextUtils.isEmpty(expDataString)) {
            return null;
        }
        JSONObject expDataJsonObject = null;
        try {
            expDataJsonObject = new JSONObject(expDataString);
        } catch (JSONException e) {
            printErr(iTabLog, TAG, "decodeGrayPolicyInfo exception" + Log.getStackTraceString(e));
        }
        if (expDataJsonObject == null) {
            return null;
        }

        // Each field uses an opt getter, so absent keys fall back to defaults: 0 for the ints, NaN
        // for percentage because optDouble defaults to NaN, "" for the strings, and null params
        // when "params" is missing or not an object, since toMap returns null for null. For
        // example, expData {"bucket":5} gives bucket 5, sGrayPolicyId 0 and percentage NaN.
        int sGrayPolicyId = expDataJsonObject.optInt("sGrayPolicyId");
        int bucket = expDataJsonObject.optInt("bucket");
        float percentage = (float) expDataJsonObject.optDouble("percentage");
        HashMap<String, String> params = toMap(expDataJsonObject.optJSONObject("params"));
        String assignment = expDataJsonObject.optString("assignment");
        String expName = expDataJsonObject.optString("expName");
        int moduleBuckets = expDataJsonObject.optInt("moduleBuckets");

        return new GrayPolicyInfo(
                sGrayPolicyId,
                bucket,
                percentage,
                params,
                assignment,
                expName,
                moduleBuckets
        );
    }

    /**
     * The public REPORT_KEY_* constants name report fields visible to other classes. The private
     * keys and values below form the fixed base parameters that each report carries.
     */
    private static final String PLATFORM_ANDROID = "Android";
    public static final String REPORT_KEY_DEVICEID = "deviceId";
    public static final String REPORT_KEY_SHIPLY_NET = "shiplyNet";
    public static final String REPORT_KEY_SHIPLY_SDK_VALUE = "shiplySDKValue";
    public static final String REPORT_KEY_ORIGIN_NET = "originNet";
    public static final String REPORT_KEY_ORIGIN_SDK_VALUE = "originSDKValue";
    public static final String REPORT_KEY_APP_VERSION = "appVersion";
    public static final String REPORT_KEY_KEY = "key";
    public static final String REPORT_KEY_UID = "uid";
    public static final String REPORT_KEY_ORIGIN_SDK_APPID = "originSDKAppId";

    private static final String REPORT_KEY_TOKEN = "token";
    private static final String REPORT_KEY_PLATFORM = "platform";
    private static final String REPORT_KEY_ORIGIN_SDK = "originSDK";
    private static final String REPORT_KEY_ORIGIN_SDK_VERSION = "originSDKVersion";
    private static final String SDK_TAB = "TAB";
    private static final String ATTA_ID_FOR_DATA_CHECK = "YOUR_ATTA_ID";
    private static final String ATTA_TOKEN_FOR_DATA_CHECK = "YOUR_ATTA_TOKEN";
    private static final String ATTA_REPORT_DST_URL_PREFIX = "https://trace.example/kv?attaid=";

    /**
     * 数据校验结果上报
     */
    public static void reportDataCheckResultToAtta(Map<String, String> reportMap, ITabLog iTabLog) {
        // 必要的上报参数
        Map<String, String> baseParamsMap = new HashMap<>();
        // Base parameters go in first so that entries in reportMap with the same key overwrite
        // them. A null reportMap makes putAll throw NullPointerException.
        baseParamsMap.put(REPORT_KEY_TOKEN, ATTA_TOKEN_FOR_DATA_CHECK);
        baseParamsMap.put(REPORT_KEY_PLATFORM, PLATFORM_ANDROID);
        baseParamsMap.put(REPORT_KEY_ORIGIN_SDK, SDK_TAB);
        baseParamsMap.put(REPORT_KEY_ORIGIN_SDK_VERSION, "3.2.0.9");
        // 上报字段
        baseParamsMap.putAll(reportMap);
        // 拼接字符串
        StringBuilder stringBuilder = new StringBuilder(ATTA_REPORT_DST_URL_PREFIX);
        // The id is appended directly after the prefix without encoding, and each parameter then
        // follows as &key=value with both parts URL-encoded.
        stringBuilder.append(ATTA_ID_FOR_DATA_CHECK);
        // HashMap iteration order is unspecified, so the order of parameters in the URL can vary
        // between calls.
        for (Map.Entry<String, String> entry : baseParamsMap.entrySet()) {
            stringBuilder.append("&").append(encodeQueryPart(entry.getKey()))
                    .append("=").append(encodeQueryPart(entry.getValue()));
        }
        String url = stringBuilder.toString();

        // 发送请求
        HttpURLConnection connection = null;
        // The request runs on the calling thread and blocks until a response code arrives or the
        // 5-second connect timeout fires. getResponseCode is what actually sends the GET, and the
        // body is never read.
        try {
            URL destUrl = new URL(url);
            connection = (HttpURLConnection) destUrl.openConnection();
            connection.setConnectTimeout(5 * 1000);
            connection.setRequestMethod("GET");
            connection.getResponseCode();
        } catch (IOException e) {
            printErr(iTabLog, TAG, "sendRequest error " + Log.getStackTraceString(e));
        } finally {
            // Disconnecting in finally releases the connection after both success and IOException.
            if (connection != null) {
                connection.disconnect();
            }
        }

    }

    /**
     * String.valueOf turns a null key or value into the text "null" before encoding, so null
     * entries are still sent. Spaces become "+". UTF-8 is always supported in Java, so the
     * raw-text fallback is not expected to run.
     */
    private static String encodeQueryPart(String part) {
        try {
            return URLEncoder.encode(String.valueOf(part), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(part);
        }
    }

    /**
     * Returns "" for a null map, but null when the map lacks the APP_VERSION key, because Map.get
     * returns null there.
     */
    public static String getAppVersion(Map<String, String> commonParams) {
        String appVersion = "";
        if (commonParams != null) {
            appVersion = commonParams.get(APP_VERSION);
        }
        return appVersion;
    }

    public static JSONObject getSystemBizParams(
            Map<String, String> modelServerCommonParams,
            Map<String, String> systemSpecificParams,
            ITabLog iTabLog
    ) {
        // sdk_version is always written. Each nested object is added only when its source map is
        // non-null, so a null map omits that key entirely, while an empty map gives an empty
        // object.
        JSONObject extraParams = new JSONObject();
        try {
            extraParams.put("sdk_version", "3.2.0.9");

            if (modelServerCommonParams != null) {
                JSONObject modelServerCommonParamsJSONObject = new JSONObject();
                for (Map.Entry<String, String> entry : modelServerCommonParams.entrySet()) {
                    // putOpt skips pairs whose key or value is null, so such entries are dropped
                    // without throwing.
                    modelServerCommonParamsJSONObject.putOpt(entry.getKey(), entry.getValue());
                }
                extraParams.put("model_server_params", modelServerCommonParamsJSONObject);
            }

            if (systemSpecificParams != null) {
                JSONObject systemSpecificParamsJSONObject = new JSONObject();
                for (Map.Entry<String, String> entry : systemSpecificParams.entrySet()) {
                    systemSpecificParamsJSONObject.putOpt(entry.getKey(), entry.getValue());
                }
                extraParams.put("extra_params", systemSpecificParamsJSONObject);
            }
        } catch (JSONException e) {
            // On a JSONException the partly filled object is still returned, holding whatever was
            // put before the failure.
            printErr(iTabLog, TAG, "getSystemBizParams exception " + Log.getStackTraceString(e));
        }

        return extraParams;
    }

    public static final String APP_VERSION = "app_version";

    /**
     * Both print helpers do nothing for a null logger, so the other methods here can pass along a
     * possibly null ITabLog.
     */
    public static void printInfo(ITabLog iTabLog, String tag, String msg) {
        if (iTabLog == null) {
            return;
        }
        iTabLog.i(tag, msg);
    }

    public static void printErr(ITabLog iTabLog, String tag, String msg) {
        if (iTabLog == null) {
            return;
        }
        iTabLog.e(tag, msg);
    }

    /**
     * Every value is read with optString, so numbers, booleans and nested objects are stored in
     * string form: for example, {"a":1,"b":true} becomes a→"1", b→"true". A null object gives
     * null, not an empty map.
     */
    public static HashMap<String, String> toMap(JSONObject object) {
        if (object == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            map.put(key, object.optString(key));
        }
        return map;
    }

    public static final String RESPONSE_KEY_DATA_CHECK = "dataCheck";
    /**
     * Switch keys are suffixed with appId, so each app id gets its own pair of flags inside the
     * one TAB_RDelivery_SP file. A null appId gives the suffix "null".
     */
    private static final String SP_KEY_SHIPLY_DATA_CHECK_SWITCH = "shiply_data_check_switch";
    private static final String SP_KEY_SHIPLY_GRAY_SWITCH = "shiply_gray_switch";
    private static final String SP_FILE_NAME = "TAB_RDelivery_SP";

    /**
     * Falls back to false both when the context is null and when no value was ever saved for this
     * appId.
     */
    public static boolean isShiplyDataCheckSwitchOn(Context context, String appId) {
        if (context == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getBoolean(SP_KEY_SHIPLY_DATA_CHECK_SWITCH + appId, false);
    }

    public static boolean isShiplyGraySwitchOn(Context context, String appId) {
        if (context == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getBoolean(SP_KEY_SHIPLY_GRAY_SWITCH + appId, false);
    }

    /**
     * A null context skips the save. apply updates the in-memory preferences at once and writes to
     * disk in the background.
     */
    public static void saveShiplyDataCheckSwitchValue(Context context, String appId, boolean isOn) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_MULTI_PROCESS);
        sharedPreferences.edit()
                .putBoolean(SP_KEY_SHIPLY_DATA_CHECK_SWITCH + appId, isOn)
                .apply();
    }

    public static void saveShiplyGraySwitchValue(Context context, String appId, boolean isOn) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_MULTI_PROCESS);
        sharedPreferences.edit()
                .putBoolean(SP_KEY_SHIPLY_GRAY_SWITCH + appId, isOn)
                .apply();
    }

    /**
     * The callback passes TabContext.getApplication() to the save methods, so results land in the
     * same file the is...On methods read. A null response stores false for both switches, while
     * onFail only logs and leaves the stored values unchanged.
     */
    public static void requestShiplyMigrateSwitch(
            RDeliveryClient rDeliveryClient,
            String appId,
            String appVersion,
            ITabLog iTabLog
    ) {
        // 请求 shiply 迁移开关
        rDeliveryClient.requestRemoteConfig(appVersion, new RDeliveryCallback() {
            @Override
            public void onSuccess(JSONObject response)
            {
                boolean isDataCheckOn = false;
                boolean isGrayOn = false;
                if (response != null) {
                    // optBoolean returns false when the key is missing or cannot be read as a
                    // boolean, so an absent flag also turns its switch off.
                    isDataCheckOn = response.optBoolean("tab_data_check"); // 是否打开数据校验
                    isGrayOn = response.optBoolean("tab_gray"); // 是否打开灰度
                }
                saveShiplyDataCheckSwitchValue(TabContext.getApplication(), appId, isDataCheckOn);
                saveShiplyGraySwitchValue(TabContext.getApplication(), appId, isGrayOn);
            }

            @Override
            public void onFail(String info)
            {
                printErr(iTabLog, TAG, "requestShiplyMigrateSwitch onFail, info = " + info);
            }
        }, TabContext.getApplication(), 300);
    }
}
