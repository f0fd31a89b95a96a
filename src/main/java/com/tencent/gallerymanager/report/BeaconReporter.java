/*
 * Turns app events into string key/value maps and sends each one through the Beacon SDK as a
 * realtime event. Each report method builds a map and passes it to the private sendEvent.
 * sendEvent sends nothing until DeviceInfo2.hasAgreed() returns true, and it sets the current user
 * id and login account before each report. initBeacon starts the shared BeaconReport instance with
 * device values and the channel id, then sends any queued patch error codes. Patch codes go from
 * queuePatchError into a list guarded by the class lock; flushPendingErrors stores them in
 * PrefStore, while reportPatchError sends them along with the stored string. Launch timings build
 * up in a shared map through markStart and recordTiming and in a task list through addTaskTimings,
 * and reportAppLoadTime sends them once and then clears both.
 */
package com.tencent.gallerymanager.report;

import android.content.Context;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.guard.KeepAlive;
import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.beacon.event.open.BeaconConfig;
import com.tencent.beacon.event.open.BeaconEvent;
import com.tencent.beacon.event.open.BeaconReport;
import com.tencent.beacon.event.open.EventResult;
import com.tencent.beacon.event.open.EventType;
import com.tencent.beacon.qimei.IAsyncQimeiListener;
import com.tencent.beacon.qimei.Qimei;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.net.device.AccountProvider;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.gallerymanager.prefs.ChannelManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.VersionStateHelper;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.v.timewindow.ReportWindowChecker;
import com.tencent.gallerymanager.condition.Conditions;
import com.tencent.gallerymanager.condition.ProcessName;
import com.tencent.gallerymanager.transmitcore.wifi.WifiSignalHelper;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.FileSizeUtil;
import com.tencent.gallerymanager.util.NetworkUtils;

import kotlin.Pair;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every member is static, so all state here is class-level and shared by every caller in the
 * process; no instance is ever needed.
 */
public class BeaconReporter {

    /**
     * Set by setStartTime and returned unchanged by getStartTime. It stays 0 until set, and no
     * other method in this class reads it.
     */
    private static long startTime = 0;
    /**
     * Launch markers keyed by name, with values kept as decimal strings. markStart keeps the first
     * write for a key, recordTiming overwrites, and reportAppLoadTime sends the map and clears it.
     * ConcurrentHashMap rejects null keys and values, so a null marker name throws
     * NullPointerException.
     */
    private static final Map<String, String> timings = new ConcurrentHashMap();
    /**
     * Per-task launch durations as pairs, where component1 is the duration and component2 the task
     * name, as reportAppLoadTime reads them. Filled by addTaskTimings and emptied on every exit
     * path of reportAppLoadTime.
     */
    private static final ArrayList<Pair<Long,String>> taskTimings = new ArrayList<>();

    public static void reportFaceCluster(int clusterNum, int photoNum) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Cluster_Num", String.valueOf(clusterNum));
        params.put("Photo_Num", String.valueOf(photoNum));
        sendEvent("Feature_Face_Cluster_Info", params);
    }

    public static void setStartTime(long curStartTime) {
        startTime = curStartTime;
    }

    public static void reportCloudDataCost(int photoCount, int albumCount, long time) {
        HashMap<String, String> params = new HashMap<>();
        params.put("machineModel", DeviceInfo2.getModel());
        // netType is the ordinal of the enum that NetworkUtils.getNetType returns, so the number
        // sent depends on that enum's declaration order. Reordering its constants changes the
        // values reported here and in every other method that sends netType.
        params.put("netType", String.valueOf(NetworkUtils.getNetType(AppContextHolder.appContext).ordinal()));
         params.put("photoCount", String.valueOf(photoCount));
         params.put("albumCount", String.valueOf(albumCount));
         // The long is narrowed by an int cast: 3000 stays 3000, but values beyond the int range
         // wrap around instead of being capped.
         params.put("time", String.valueOf((int) time));
         sendEvent("Feature_CloudData_Cost", params);
     }

    /**
     * Queued patch error codes, each stored as a one-entry map under patchErrorCode. Every add,
     * copy and clear happens while holding the BeaconReporter.class monitor, which
     * queuePatchError, flushPendingErrors and reportPatchError share.
     */
    private static final ArrayList<HashMap<String, String>> pendingErrors = new ArrayList<>();

    /**
     * Drains the queued codes into PrefStore instead of sending them. Outside the main process it
     * returns at once and leaves the queue as it is.
     */
    public static void flushPendingErrors() {
        if (!ProcessName.isCurrentMainProcess(AppManager.getInstance().application)) {
            return;
        }
        ArrayList<HashMap<String, String>> arrayList;
        // Copying and clearing under the class lock means a concurrent queuePatchError lands
        // either in this batch or in the emptied list for the next drain. Building the string
        // happens after the lock is released.
        synchronized (BeaconReporter.class) {
            int pendingCount = pendingErrors.size();
            // An empty queue returns here without calling PrefStore, so a value saved earlier is
            // not overwritten.
            if (pendingCount < 1) {
                return;
            }
            arrayList = new ArrayList<>(pendingErrors);
            pendingErrors.clear();
        }

        // Each code is followed by ';': queued codes E1 and E2 give "E1;E2;". A null code appends
        // the text null, which is how StringBuilder renders a null String.
        StringBuilder errCodeStr = new StringBuilder();

        for (HashMap<String, String> hashMap : arrayList) {
            errCodeStr.append(hashMap.get("patchErrorCode"));
            errCodeStr.append(";");
        }
        PrefStore.getInstance().saveString("", errCodeStr.toString());
    }

    public static void reportCosDm(int dnsMaskType) {
            HashMap<String, String> params = new HashMap<>();
            params.put("", String.valueOf(dnsMaskType));
            sendEvent("Feature_Cos_DM", params);
    }

    public static void reportMomentSave(int templateId, int musicId, boolean translation, boolean wording) {
            HashMap<String, String> params = new HashMap<>();
            params.put("templateId", String.valueOf(templateId));
            params.put("musicId", String.valueOf(musicId));
            params.put("translation", String.valueOf(translation));
            params.put("wording", String.valueOf(wording));
            sendEvent("Feature_Moment_Save", params);
     }

    public static void reportPhotoDownload(int errCode,String sha) {
            HashMap<String, String> params = new HashMap<>();
            params.put("errorCode", String.valueOf(errCode));
            params.put("machineModel", DeviceInfo2.getModel());
            params.put("netType", String.valueOf(NetworkUtils.getNetType(AppContextHolder.appContext).ordinal()));
            params.put("sha",sha);
            sendEvent("Feature_PhotoDownload_Result", params);
    }
     public static void reportWebImageSign(String errCode) {
         HashMap<String, String> params = new HashMap<>();
         params.put("errorCode", errCode);
         params.put("machineModel", DeviceInfo2.getModel());
         params.put("netType", String.valueOf(NetworkUtils.getNetType(AppContextHolder.appContext).ordinal()));
         sendEvent("Feature_WebImageSignAndEncrypt_Event", params);
     }

    public static void reportFilterChoose(int filterType, boolean inShare) {
        HashMap<String, String> params = new HashMap<>();
        params.put("is_share", String.valueOf(inShare));
        params.put("filter", String.valueOf(filterType));
        sendEvent("Feature_Filter_Choose", params);
     }

    public static void reportGeoPosition(boolean hasLocation) {
            HashMap<String, String> params = new HashMap<>();
            params.put("has", String.valueOf(hasLocation));
            sendEvent("Feature_Geographical_Positon", params);
    }

    public static void reportKouTouState(int errCode) {
         HashMap<String, String> params = new HashMap<>();
         params.put("", String.valueOf(errCode));
         sendEvent("Feature_Kou_Tou_State_Code", params);
    }

     /**
      * String.valueOf on a String argument turns null into the text "null", so both string fields
      * always reach the map as non-null values.
      */
     public static void reportGifShortcutStatus(int status, String systemVersion, String machineModel) {
             HashMap<String, String> params = new HashMap<>();
             params.put("status", String.valueOf(status));
             params.put("systemVersion", String.valueOf(systemVersion));
             params.put("machineModel", String.valueOf(machineModel));
             sendEvent("Feature_Gif_Shortcut_Status", params);
     }

    public static void reportHeifDecode(int errCode, String url) {
            String reportVersion = DeviceInfoUtil.getBuildRelease();
            String reportModel = DeviceInfo2.getModel();
            HashMap<String, String> params = new HashMap<>();
            params.put("url", url);
            params.put("reportVersion", reportVersion);
            params.put("reportModel", reportModel);
            params.put("errCode", String.valueOf(errCode));
            sendEvent("Feature_Heif_Decode", params);
     }

    public static void reportImageLoad(int imageType, long imageSize, long timeCost) {
        // Only durations strictly between 0 and 3600000 are reported. Zero, negative values and
        // anything at or above 3600000 are dropped with no event and no error.
        if (timeCost > 0L && timeCost < 3600000L) {
            HashMap<String, String> params = new HashMap<>();
            params.put("imageType", String.valueOf(imageType));
            params.put("imageSize", String.valueOf(imageSize));
            params.put("timeCost", String.valueOf(timeCost));
            sendEvent("Feature_ImageLoad", params);
        }
    }

    public static void reportLaunchMemory() {
        double memory = FileSizeUtil.toMegabytes(FileSizeUtil.getUsedMemory());
        // The pattern "#.0" keeps exactly one decimal and no forced leading zero, and HALF_EVEN
        // sends ties to the even digit: 12.25 becomes "12.2", 12.75 becomes "12.8", and 0.5
        // becomes ".5".
        DecimalFormat df = new DecimalFormat("#.0");
        df.setRoundingMode(RoundingMode.HALF_EVEN);
        String memoryStr = df.format(memory);
        HashMap<String, String> params = new HashMap<>();
        params.put("memory", memoryStr);
        sendEvent("Feature_LaunchMemory", params);
    }

    public static void reportLoginResult(int typeId, int err) {
        // Success depends only on err: 0 gives success true, and any other value, such as -3,
        // gives success false with error -3.
        boolean successful = err == 0;
        HashMap<String, String> params = new HashMap<>();
        params.put("typeId", String.valueOf(typeId));
        params.put("success", String.valueOf(successful));
        params.put("error", String.valueOf(err));
        sendEvent("Feature_Login_Result", params);
    }

    public static void reportMonAlive(String action) {
        // Starts at 5, so a null or empty action, or one that matches none of the strings below,
        // reports the same 5 as the explicit unknown action.
        int reason = 5;
        if (!TextUtils.isEmpty(action)) {
            // Only this first comparison is case-sensitive. Every later branch uses
            // equalsIgnoreCase, so a lowercase android.intent.action.boot_completed still maps to
            // 12.
            if (action.equals("com.tencent.gallery.MON_ALARM_MAKE_ALIVE")) {
                reason = 3;
            } else if (action.equalsIgnoreCase("com.tencent.gallery.MON_JOB_MAKE_ALIVE")) {
                reason = 2;
            } else if (action.equalsIgnoreCase("com.tencent.gallery.MON_JOB_NOTIFICATION_POSTED")) {
                reason = 0;
            } else if (action.equalsIgnoreCase("com.tencent.gallery.MON_JOB_NOTIFICATION_REMOVED")) {
                reason = 1;
            } else if (action.equalsIgnoreCase("com.tencent.gallery.MON_MAKE_ALIVE_UNKNOWN")) {
                reason = 5;
            } else if (action.equalsIgnoreCase("android.net.conn.CONNECTIVITY_CHANGE")) {
                reason = 6;
            } else if (action.equalsIgnoreCase("android.net.wifi.STATE_CHANGE")) {
                reason = 7;
            } else if (action.equalsIgnoreCase("android.net.wifi.WIFI_STATE_CHANGED")) {
                reason = 8;
            } else if (action.equalsIgnoreCase("android.intent.action.PACKAGE_ADDED")) {
                reason = 9;
            } else if (action.equalsIgnoreCase("android.intent.action.PACKAGE_REMOVED")) {
                reason = 10;
            } else if (action.equalsIgnoreCase("android.intent.action.PACKAGE_REPLACED")) {
                reason = 11;
            } else if (action.equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
                reason = 12;
            } else if (action.equalsIgnoreCase("android.intent.action.DATE_CHANGED")) {
                reason = 13;
            } else if (action.equalsIgnoreCase("android.intent.action.ACTION_POWER_CONNECTED")) {
                reason = 14;
            } else if (action.equalsIgnoreCase("android.intent.action.ACTION_POWER_DISCONNECTED")) {
                reason = 15;
            } else if (action.equalsIgnoreCase("android.intent.action.USER_PRESENT")) {
                reason = 16;
            } else if (action.equalsIgnoreCase("android.intent.action.MEDIA_MOUNTED")) {
                reason = 17;
            } else if (action.equalsIgnoreCase("android.intent.action.MEDIA_REMOVED")) {
                reason = 18;
            } else if (action.equalsIgnoreCase("android.intent.action.MEDIA_CHECKING")) {
                reason = 19;
            } else if (action.equalsIgnoreCase("android.intent.action.MEDIA_EJECT")) {
                reason = 20;
            } else if (action.equalsIgnoreCase("android.intent.action.MEDIA_UNMOUNTED")) {
                reason = 21;
            } else if (action.equalsIgnoreCase("android.bluetooth.adapter.action.STATE_CHANGED")) {
                reason = 22;
            } else if (action.equalsIgnoreCase("android.intent.action.ANY_DATA_STATE")) {
                reason = 4;
            } else if (action.equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED")) {
                reason = 23;
            } else if (action.equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED2")) {
                reason = 24;
            } else if (action.equalsIgnoreCase("android.provider.Telephony.GSM_SMS_RECEIVED")) {
                reason = 25;
            } else if (action.equalsIgnoreCase("android.provider.Telephony.WAP_PUSH_RECEIVED")) {
                reason = 26;
            } else if (action.equalsIgnoreCase("android.intent.action.TIME_SET")) {
                reason = 27;
            }
        }
            // The event is built and sent whether or not an action matched, so each call reaches
            // sendEvent exactly once.
            HashMap<String, String> params = new HashMap();
            params.put("alive_reason", String.valueOf(reason));
            params.put("modle", DeviceInfo2.getModel());
            params.put("api", DeviceInfoUtil.getBuildRelease());
            sendEvent("Feature_Mon_Alive_new", params);
    }

    public static void reportNewLoginResult(int loginTypeId, int errType, int err) {
        boolean successful = err == 0;
         HashMap<String, String> params = new HashMap<>();
         params.put("logintypeId", String.valueOf(loginTypeId));
         params.put("success", String.valueOf(successful));
         params.put("errortype", String.valueOf(errType));
         params.put("error", String.valueOf(err));
         sendEvent("Feature_New_Login_Result", params);
     }

    /** Sends the named event with one count value (e.g. how many photos one share carried). */
    public static void reportCount(String eventId, int count) {
        // Unlike most methods here, the event code comes from the caller, so each distinct eventId
        // reaches the SDK as its own event.
        HashMap<String, String> params = new HashMap<>();
        params.put("count", String.valueOf(count));
        sendEvent(eventId, params);
    }

    public static void reportWallpaperUsed(String wallpaperName) {
            HashMap<String, String> params = new HashMap<>();
            // String.valueOf maps a null name to the text null rather than a null value.
            params.put("Wallpaper_Name", String.valueOf(wallpaperName));
            sendEvent("Feature_Online_Wallpaper_Used", params);
    }

    /**
     * A crash right after a hot patch loaded rolled the patch back.
     */
    public static void reportPatchRollback() {
        // PatchVersion is read from KeepAlive.getStatusText(), the same source reportPatchError
        // uses, so both patch events carry matching version text.
        HashMap<String, String> params = new HashMap<>();
        params.put("PatchVersion", KeepAlive.getStatusText());
        params.put("modle", DeviceInfo2.getModel());
        sendEvent("Feature_Patch_Rollback", params);
    }

    /**
     * Drains the queued codes, appends the string stored in PrefStore, resets that stored value,
     * and sends everything as one Feature_Patch_Error event. Outside the main process it returns
     * without touching the queue.
     */
    public static void reportPatchError(){
        if (!ProcessName.isCurrentMainProcess(AppManager.getInstance().application)) {
                return;
        }
        ArrayList<HashMap<String, String>> errors;
        synchronized (BeaconReporter.class) {
            int pendingCount = pendingErrors.size();
            // With nothing queued it returns before reading PrefStore, so a stored string is sent
            // only together with at least one newly queued code.
            if (pendingCount < 1) {
                return;
            }
            errors = new ArrayList<>();
            errors.addAll(pendingErrors);
            pendingErrors.clear();
        }

        StringBuilder errCodeStr = new StringBuilder();

        for (HashMap<String, String> stringHashMap : errors) {
            errCodeStr.append(stringHashMap.get("patchErrorCode"));
            errCodeStr.append(";");
        }
        // Stored codes go after the new ones: new code E1 and stored "E3;" produce "E1;E3;". The
        // stored value is set to null before sending, so the next call does not read it again.
        String savedErrors = PrefStore.getInstance().getString("", null);
        if (!TextUtils.isEmpty(savedErrors)) {
                PrefStore.getInstance().putString("", null);
                errCodeStr.append(savedErrors);
        }

        String errorCodes = errCodeStr.toString();
        if (TextUtils.isEmpty(errorCodes)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("PatchVersion", KeepAlive.getStatusText());
        params.put("api", DeviceInfoUtil.getBuildRelease());
        params.put("modle", DeviceInfo2.getModel());
        params.put("patchErrorCode", errorCodes);
        sendEvent("Feature_Patch_Error", params);
    }

    /**
     * Delegates with an empty referSource and a null referPackage, which end up as paySource and
     * productId.
     */
    public static void reportPayAction(String typeId) {
            reportPayWithSource(typeId, "", (String) null);
     }

    public static void reportPayWithSource(String typeId, String referSource, String referPackage) {
            AccountInfoManager accountInfo = AccountInfoManager.getInstance();
            int loginPlatform = accountInfo.getLoginPlatform();
            // Arguments are passed by position: typeId becomes actionId, referPackage becomes
            // productId, referSource becomes paySource, and the account's login platform becomes
            // payFlag.
            reportPayEvent(typeId, referPackage, referSource, loginPlatform, resolveLoginType());
    }

    public static void reportPayEvent(String actionId, String productId, String paySource, int payFlag, int loginType) {
            HashMap<String, String> params = new HashMap<>();
            params.put("actionId", actionId);
            params.put("productId", productId);
            params.put("paySource", paySource);
            params.put("payFlag", String.valueOf(payFlag));
            params.put("loginType", String.valueOf(loginType));
            sendEvent("Feature_Pay_Event", params);
    }

    public static void reportPayQuality(int stage, String from, int result, long elapsed) {
        // Passes a null attach. reportPayQualityDetail then writes it as the text null inside its
        // joined string and as a null map value under attach.
        reportPayQualityDetail(stage, from, result, elapsed, (String) null);
     }

    public static void reportPayQualityDetail(int stage, String from, int result, long elapsed, String attach) {
        // String concatenation renders null as null: from "vip" with a null attach gives
        // "vip;null".
        String qualityInfo = from + ";" + attach;
        // Stages 0, 7 and 8 are also sent to ReportFacade under a fixed id for each stage. Any
        // other stage produces only the Beacon event below.
        if (stage == 0) {
            ReportFacade.addParamValues(84580, qualityInfo);
        } else if (stage == 7) {
            ReportFacade.addParamValues(84581, qualityInfo);
        } else if (stage == 8) {
            ReportFacade.addParamValues(84582, qualityInfo);
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("stage", String.valueOf(stage));
        params.put("p_from", from);
        params.put("netType", String.valueOf(NetworkUtils.getNetType(AppContextHolder.appContext).ordinal()));
        // loginType comes from resolveLoginType and is 1, 0 or -1.
        params.put("loginType", String.valueOf(resolveLoginType()));
        params.put("", AccountInfoManager.getInstance().getLoginAccount());
        params.put("result", String.valueOf(result));
        params.put("", String.valueOf(elapsed));
        params.put("attach", attach);
        sendEvent("Feature_Pay_Quality", params);
    }

    public static void reportBackupResult(boolean success, int error, int tryCount) {
            HashMap<String, String> params = new HashMap();
            params.put("success", String.valueOf(success));
            params.put("error", String.valueOf(error));
            params.put("tryCount", String.valueOf(tryCount));
            sendEvent("Feature_PhotoBackup_Result3TimeTry", params);
    }

    public static void reportPhotoSafe(int typeId, boolean hasSha, boolean hasSign, boolean hasKey, int error) {
        boolean successful = false;

        // success is true only for error 0, matching the pattern of the other result reports.
        if (error == 0) {
            successful = true;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("typeId", String.valueOf(typeId));
        params.put("success", String.valueOf(successful));
        params.put("hasSha", String.valueOf(hasSha));
        params.put("hassign", String.valueOf(hasSign));
        params.put("haskey", String.valueOf(hasKey));
        params.put("error", String.valueOf(error));
        sendEvent("Feature_Photo_Safe_Reform", params);
    }

    public static void reportPhotoTotal(int photoCount) {
        HashMap<String, String> params = new HashMap();
        byte has;
        // has and isAppFirstRun are sent as 1 or 0. Twelve photos on an install that is not new
        // give has 1, photoCount 12 and isAppFirstRun 0, while a count of 0 or below gives has 0.
        if (photoCount > 0) {
            has = 1;
        } else {
            has = 0;
        }

        params.put("has", String.valueOf(has));
        params.put("photoCount", String.valueOf(photoCount));
        byte isFirstRun;
        if (VersionStateHelper.isNewInstall()) {
            isFirstRun = 1;
        } else {
            isFirstRun = 0;
        }
        params.put("isAppFirstRun", String.valueOf(isFirstRun));
        sendEvent("Feature_PhotoTotal", params);
    }

    /**
     * Queues one code for a later reportPatchError or flushPendingErrors. Outside the main process
     * the code is dropped, not queued.
     */
    public static void queuePatchError(String errCode) {
        if (!ProcessName.isCurrentMainProcess(AppManager.getInstance().application)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("patchErrorCode", errCode);
        // Added under the class lock shared with both drain methods, so no code is lost between
        // their copy and clear.
        synchronized (BeaconReporter.class) {
            pendingErrors.add(params);
        }
    }

    public static void reportPhotoUpload(Context context, int retCode,int parallelNum, int retryTimes, String masterIp,
                                         long photoSize, boolean isCompress, String strMd5,
                                         long init_tc, long sendSlice_tc, long checkSlice_tc, long photo_tc,int albumid,String checkContent,String step) {
            // Gathers one upload attempt's metrics, adds the SIM operator when the permission
            // check passes, and classifies retCode into stepDomain before sending.
            boolean success = (retCode == 0);
            HashMap<String, String> params = new HashMap<>();
            params.put("isSuccess", String.valueOf(success));
            params.put("errorCode", String.valueOf(retCode));
            params.put("retryTimes", String.valueOf(retryTimes));
            // Signal strength is read from context when this report is built, not when the upload
            // step ran.
            int signalStrength = WifiSignalHelper.getInstance().getSignalStrength(context);
            params.put("rssi", String.valueOf(signalStrength));
            params.put("dnsIp", masterIp);
            params.put("photoSize", String.valueOf(photoSize));
            // photoFormat is always the fixed text jpg, whatever file was uploaded.
            params.put("photoFormat", "jpg");
            params.put("isCompress", String.valueOf(isCompress));
            params.put("photoId", strMd5);
            // netType and subType use the passed context, whereas the other methods here use
            // AppContextHolder.appContext.
            params.put("netType", String.valueOf(NetworkUtils.getNetType(context).ordinal()));
            params.put("subType", NetworkUtils.getSubTypeName(context));
            params.put("init_tc", String.valueOf(init_tc));
            params.put("sendSlice_tc", String.valueOf(sendSlice_tc));
            params.put("checkSlice_tc", String.valueOf(checkSlice_tc));
            params.put("photo_tc", String.valueOf(photo_tc));
            params.put("parallelNum", String.valueOf(parallelNum));
            params.put("albumid",String.valueOf(albumid));
            // String.valueOf turns a null checkContent or step into the text null.
            params.put("checkContent",String.valueOf(checkContent));
            params.put("step",String.valueOf(step));
            // If the permission check fails, the operator key is left out of the map rather than
            // sent empty.
            if (PermissionManager.hasPermission(context, 1)) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                String operator = telephonyManager.getSimOperator();
                params.put("operator", operator);
            }
            // classify the result code into the domain where the upload step ended
            String string;
            // Branches are tested in order. 0 and 1004 count as success, 1011 falls in the 1010 to
            // 1013 network range, 1009 matches nothing and becomes unknow, and any code above
            // 10000, such as 10001, counts as server.
            if (retCode == 0 || retCode == 1004) {
                string = "success";
            } else if (retCode == 1018) {
                string = "storageFull";
            } else if (retCode == 996 || retCode == 1015 || retCode == 1016 || retCode == 1027) {
                string = "local";
            } else if (retCode == 997) {
                string = "server";
            } else if (retCode == 998 || retCode == 999 || retCode == 1006 || retCode == 1008
                    || (retCode >= 1010 && retCode <= 1013) || retCode == 1028) {
                string = "network";
            } else if (retCode == 1001 || retCode == 1003 || retCode == 1005 || retCode == 1007
                    || retCode == 1024 || retCode == 1025 || retCode == 1026 || retCode == 1029) {
                string = "server";
            } else if (retCode > 10000) {
                string = "server";
            } else {
                string = "unknow";
            }
            params.put("stepDomain", string);
            // stepCode repeats retCode next to its domain so the raw code survives the grouping.
            params.put("stepCode", String.valueOf(retCode));
            sendEvent("Feature_Photo_Upload_Result", params);
        }

    /**
     * The first write wins: a key that is already present keeps its timestamp, so repeated calls
     * for the same marker do not move it.
     */
    public static void markStart(String key) {
        if (timings.containsKey(key)) {
            return;

        }
        // The value is SystemClock.elapsedRealtime(), milliseconds since boot including deep
        // sleep, so differences between markers stay valid across screen-off periods.
        timings.put(key, String.valueOf(SystemClock.elapsedRealtime()));
    }

    public static void reportPullGalroDor(int typeId, int err) {
            boolean successful = err == 0;
            HashMap<String, String> params = new HashMap<>();
            params.put("galroDorId", String.valueOf(typeId));
            params.put("success", String.valueOf(successful));
            params.put("error", String.valueOf(err));
            sendEvent("Feature_PullGalroDor_Result", params);
    }

    /**
     * Appends the caller's pairs to the shared list. They stay there until reportAppLoadTime
     * clears it.
     */
    public static void addTaskTimings(ArrayList<Pair<Long,String>> timings) {
        taskTimings.addAll(timings);
    }

    public static void reportScanPhotos(int forceScan, int photoCount, long timeCost) {
        if (timeCost > 0L && timeCost < 3600000L) {
            long timeCostPerPhoto;
            // Integer division per photo: 2500 over 10 photos gives 250, and 5 over 10 gives 0. A
            // count of 0 reports -1 instead of dividing by zero.
            if (photoCount != 0) {
                timeCostPerPhoto = timeCost / photoCount;
            } else {
                timeCostPerPhoto = -1L;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("category", String.valueOf(forceScan));
            params.put("count", String.valueOf(photoCount));
            params.put("timeCost", String.valueOf(timeCost));
            params.put("timeCostPerPhoto", String.valueOf(timeCostPerPhoto));
            sendEvent("Feature_ScanPhotos", params);
        }
    }

    private static int resolveLoginType() {
        AccountInfoManager mgr = AccountInfoManager.getInstance();
        int ret;
        // isWxLoggedIn is checked first, so when both checks pass the result is 1. isQqLoggedIn
        // alone gives 0, and neither gives -1.
        if (mgr.isWxLoggedIn()) {
            ret = 1;
        } else if (mgr.isQqLoggedIn()) {
            ret = 0;
        } else {
            ret = -1;
        }
        return ret;
    }

    public static void reportSceneMemory(int sceneId, long start_memroy,long finish_memroy) {
            HashMap<String, String> params = new HashMap<>();
            params.put("sceneId", String.valueOf(sceneId));
            params.put("start_memory", String.valueOf(start_memroy));
            params.put("finish_memory", String.valueOf(finish_memroy));
            // increase_memory is finish minus start and can be negative: start 200 and finish 150
            // report -50.
            params.put("increase_memory", String.valueOf(finish_memroy - start_memroy));
            sendEvent("Feature_SceneMemory", params);
    }

    public static long getStartTime() {
        return startTime;
    }
    public static void reportShareAlbum(boolean success, int errCode)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("success", String.valueOf(success));
        params.put("error", String.valueOf(errCode));
        sendEvent("Feature_Share_AlbumCreated_Result", params);
    }
    public static void initBeacon(Context context) {
        // Builds the config from device values read through AppContextHolder.appContext, not from
        // the context argument, which is used only for start().
        BeaconConfig config = BeaconConfig.builder()
                .setAndroidID(DeviceInfoUtil.getAndroidId(AppContextHolder.appContext))
                .setImei(DeviceInfo2.getImei(AppContextHolder.appContext))
                .setImsi(DeviceInfo2.getImsi(AppContextHolder.appContext))
                .setModel(DeviceInfo2.getModel())
                .setMac(DeviceInfoUtil.getProcessName(AppContextHolder.appContext))
                .build();
        BeaconReport beaconReport = BeaconReport.getInstance();

        // SDK logging is turned on only when Conditions.isExcluded() is true; otherwise the SDK
        // keeps its default setting.
        if (Conditions.isExcluded()) {
            beaconReport.setLogAble(true);
        }
        beaconReport.start(context, "", config);
        String channelId = ChannelManager.getInstance().getChannelId();
        // The channel id is set on the same instance right after start(), before any event below
        // is sent.
        beaconReport.setChannelID(channelId);

        // The SDK calls the listener back asynchronously, so it may run after initBeacon has
        // returned.
        beaconReport.getQimei(new IAsyncQimeiListener() {
            @Override
            public void onQimeiDispatch(Qimei qimei) {
                String qimeiStr = qimei + "";
            }
        });

        // Runs after start(), so codes queued before initialization are sent through the
        // configured instance. It still returns early outside the main process.
        reportPatchError();
        new ReportWindowChecker().runIfInWindow();
    }

    public static void reportShareUpload(boolean success, int errorCode,int tryCount)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("success", String.valueOf(success));
        params.put("error", String.valueOf(errorCode));
        params.put("tryCount",String.valueOf(tryCount));
        sendEvent("Feature_Share_Upload",params);
    }
    /**
     * Sends the collected launch timings once, then one application_start_task event per task,
     * then clears both timings and taskTimings. Every early return also clears both, so a rejected
     * launch leaves nothing behind for the next report.
     */
    public static void reportAppLoadTime() {
        // Records a closing marker before the checks, following markStart's rule that the first
        // write wins.
        BeaconReporter.markStart("");
        // Each check below tests whether markers are present. Any check that rejects the collected
        // markers discards both stores and returns without sending.
        if (timings.containsKey("")
                || timings.containsKey("")) {
            timings.clear();
            taskTimings.clear();
            return;
        }
        if (!timings.containsKey("")
                || !timings.containsKey("")) {
            timings.clear();
            taskTimings.clear();
            return;
        }

        if (!timings.containsKey("")
                || !timings.containsKey("")
                || !timings.containsKey("")
                || !timings.containsKey("")) {
            timings.clear();
            taskTimings.clear();
            return;
        }

        if (timings.containsKey("")
                && timings.containsKey("")
                && timings.containsKey("")) {
            // Under Conditions.isExcluded() it works out the sum of task durations, a bracketed
            // key:value listing of every marker, and the gaps between parsed markers and a start
            // marker.
            if (Conditions.isExcluded()) {
                long totalTime = 0L;
                for(Pair<Long,String> data:taskTimings){
                    String format = "task:" + data.component2() + "\t time:" + data.component1();
                    totalTime += data.component1();
                }

                String startTime = "application total time:" + totalTime;

                Set<String> keys = timings.keySet();
                StringBuilder build = new StringBuilder("[");

                for(String key : keys){
                    build.append(key).append(":").append(timings.get(key)).append(", ");
                }
                build.append(']');

                String allData = build.toString();

                boolean showAd = false;
                long newMainStartTime = 0;
                long tempMainDestoryTime = 0;
                long mainDestoryTime = 0;
                long timestampStart = 0;
                try {
                    // A missing marker makes get return null, and Long.parseLong(null) throws
                    // NumberFormatException. The exception is caught, so values already parsed are
                    // kept and the rest stay 0.
                    timestampStart = Long.parseLong(timings.get(""));
                    newMainStartTime = Long.parseLong(timings.get("")) ;
                    tempMainDestoryTime = Long.parseLong(timings.get(""));
                    mainDestoryTime = Long.parseLong(timings.get(""));
                    int pageFlag = Integer.parseInt(timings.get(""));
                    // A pageFlag of 2 or 4 sets showAd; any other number leaves it false.
                    if (pageFlag == 2 || pageFlag == 4) {
                        showAd = true;
                    }
                } catch (NumberFormatException e) {
                }
                // The replace call removes the trailing separator: "[a:1, b:2, ]" becomes "[a:1,
                // b:2]".
                String allDataStr = "all data:" + allData.replace(", ]", "]")
                        + "\n是否展示广告:" + showAd
                        + "" + (newMainStartTime - timestampStart)
                        + "" + (tempMainDestoryTime - timestampStart)
                        + "" + (mainDestoryTime - timestampStart) + "";

            }

            // The shared timings map itself is passed as the event params, without building a
            // separate map.
            sendEvent("Feature_App_Load_Time", timings);

            // One event per task pair, in list order. The duration is turned into text by string
            // concatenation.
            for(Pair<Long,String> timing:taskTimings){
                HashMap<String, String> taskParams = new HashMap<>();
                taskParams.put("name", timing.component2());
                taskParams.put("timeCost", timing.component1() + "");
                sendEvent("application_start_task", taskParams);
            }
            // Clearing after sending leaves both stores empty for the next launch.
            timings.clear();
            taskTimings.clear();
        } else {
            timings.clear();
            taskTimings.clear();
        }
     }

     public static void reportShareVideoUpload(boolean success, int errCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Is_Succ", String.valueOf(success));
        params.put("E_Code", String.valueOf(errCode));
        sendEvent("Feature_Share_Video_Upload_Result", params);
    }

    public static void reportState(int state) {
            HashMap<String, String> params = new HashMap<>();
            params.put("state", String.valueOf(state));
            // The event code is the plain string state rather than a Feature_ name.
            sendEvent("state", params);
    }

    public static void reportSharkProtocol(int cmdId, int typeId, int err) {
        boolean successful = (err == 0);
        HashMap<String, String> params = new HashMap<>();
        params.put("cmdId", String.valueOf(cmdId));
        // typeId is sent under the errType key.
        params.put("errType", String.valueOf(typeId));
        params.put("success", String.valueOf(successful));
        params.put("error", String.valueOf(err));
        sendEvent("Feature_Shark_Protocol_Result", params);
    }

    public static void reportActivityCreate(String name, long time) {
         HashMap<String, String> params = new HashMap();
         params.put("activity_name", name);
         params.put("create_time", String.valueOf(time));
         sendEvent("Feature_Activity_Create_Time", params);
    }

    public static void reportSliceSend(Map<String,String> map){
            // Passes the caller's map straight through as params, so the caller controls every key
            // and value.
            sendEvent("Feature_Slice_Send_Result", map);
    }

    public static void reportActivitySmooth(String name, int frameNum) {
        HashMap<String, String> params = new HashMap<>();
        params.put("activity_name", name);
        params.put("skip_frame", String.valueOf(frameNum));
        sendEvent("Feature_Activity_Smooth", params);
    }

    public static void reportSplashShow(int typeId, String settingId, int eventType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(typeId));
        // settingId is sent under actionId and eventType under jumpType.
        params.put("actionId", settingId);
        params.put("jumpType", String.valueOf(eventType));
        sendEvent("Feature_Splash_Show", params);
    }

    public static void reportAlbumBackup(boolean success, int errCode) {
             HashMap<String, String> params = new HashMap<>();
             params.put("success", String.valueOf(success));
             params.put("error", String.valueOf(errCode));
             sendEvent("Feature_AlbumBackup_Result", params);
     }

    public static void reportCloudSync(int result) {
            HashMap<String, String> params = new HashMap<>();
            params.put("", String.valueOf(result));
            sendEvent("Feature_Sync_Cloud_Data_Result", params);
    }

    public static void reportAlbumLockPause(int result, String pkgName, int tryCount) {
            HashMap<String, String> params = new HashMap<>();
            params.put("result", String.valueOf(result));
            params.put("pkgName", pkgName);
            params.put("tryCount", String.valueOf(tryCount));
            params.put("systemVersion", DeviceInfoUtil.getBuildRelease());
            params.put("machineModel", DeviceInfo2.getModel());
            sendEvent("Feature_AlbumLock_Pause", params);
    }

    public static void reportTriggerDataFrom(int from, String reportVersion, String reportModel, boolean firstCall) {
            HashMap<String, String> params = new HashMap<>();
            params.put("p_from", String.valueOf(from));
            params.put("reportVersion", reportVersion);
            params.put("reportModel", reportModel);
            String firstCallFlag;
            // first_call is the text 1 or 0, taken from firstCall.
            if (firstCall) {
                firstCallFlag = "1";
            } else {
                firstCallFlag = "0";
            }
            params.put("first_call", firstCallFlag);
            sendEvent("Feature_Trigger_Data_Report_From", params);
    }

    public static void reportAlbumLockSelect(int opType, int appType, String pkgName) {
            HashMap<String, String> params = new HashMap<>();
            params.put("appType", String.valueOf(appType));
            params.put("pkgName", pkgName);
            params.put("opType", String.valueOf(opType));
            params.put("systemVersion", DeviceInfoUtil.getBuildRelease());
            params.put("machineModel", DeviceInfo2.getModel());
            sendEvent("Feature_AlbumLock_Select", params);
    }

    public static void reportUserAction(int typeId, int tagId, String actionId, int photoCount, int day) {
        HashMap<String, String> params = new HashMap<>();
        params.put("typeId", String.valueOf(typeId));
        params.put("tagId", String.valueOf(tagId));
        params.put("actionId", actionId);
        params.put("photoCount", String.valueOf(photoCount));
        params.put("days", String.valueOf(day));
        sendEvent("Feature_User_Action", params);
    }

    public static void reportAlbumSlimming(int id, int resultNum, long resultVolume, long resultTimeCost) {
        HashMap<String, String> params = new HashMap<>();
        params.put("typeId", String.valueOf(id));
        params.put("photoCount", String.valueOf(resultNum));
        params.put("volume", String.valueOf(resultVolume));
        params.put("timeCost", String.valueOf(resultTimeCost));
        sendEvent("Feature_Album_Slimming", params);
    }

    public static void reportUserOpTotal(String pEventId, int pCount) {
            HashMap<String, String> params = new HashMap<>();
            params.put("actionId", pEventId);
            params.put("count", String.valueOf(pCount));
            sendEvent("Feature_User_Op_Total_Statistics", params);
    }

    public static void reportAutoBackupTotal(boolean forceBackup, int photoCount) {
             HashMap<String, String> params = new HashMap<>();
             // has is 1 when photoCount is above 0, and isForce is 1 for a forced backup. Zero
             // photos with forceBackup true give has 0 and isForce 1.
             params.put("has", String.valueOf(photoCount > 0 ? 1:0));
             params.put("isForce", String.valueOf(forceBackup ?1:0));
             params.put("photoCount", String.valueOf(photoCount));
             sendEvent("Feature_AutoBackup_PhotoTotal", params);
     }

    public static void reportUserStatusTotal(int typeId, int tag) {
         HashMap<String, String> params = new HashMap<>();
         params.put("typeId", String.valueOf(typeId));
         // tag is sent both as the raw count and as has, which is 1 only when tag is above 0.
         params.put("count", String.valueOf(tag));
         params.put("has", String.valueOf(tag > 0?1:0));
         sendEvent("Feature_User_Status_Total_Statistics", params);
    }

    public static void reportAutoRun(boolean hasAdapter, int bgRunPermission) {
                HashMap<String, String> params = new HashMap<>();
                params.put("bg_run_permission", String.valueOf(bgRunPermission));
                params.put("brand", DeviceInfoUtil.getBoard());
                params.put("model", DeviceInfo2.getModel());
                // Booleans here are sent as 1 or 0, while many other methods send the text true or
                // false.
                params.put("has_adapter", String.valueOf(hasAdapter?1:0));
                sendEvent("Feature_Auto_Run_Report", params);
    }

    public static void reportUserVideoUpload(long videoSize) {
        HashMap<String, String> params = new HashMap<>();
        // Whole mebibytes by integer division: 5,000,000 gives 4, and anything under 1048576 gives
        // 0.
        params.put("size", String.valueOf(videoSize / 1048576L));
        sendEvent("Feature_User_Video_Upload", params);
    }

    public static void reportBeautify(int errCode, boolean isOffScreen) {
        HashMap<String, String> params = new HashMap<>();
        params.put("isOffScreen", String.valueOf(isOffScreen));
        params.put("errCode", String.valueOf(errCode));
        sendEvent("Feature_Beautify", params);
    }

    public static void reportVideoUpload(boolean b, int errCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Is_Succ", String.valueOf(b));
        params.put("E_Code", String.valueOf(errCode));
        sendEvent("Feature_Video_Upload_Result", params);
    }

    public static void reportBeautifyProcess(int filterId, int errCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("errCode", String.valueOf(errCode));
        params.put("filter", String.valueOf(filterId));
        sendEvent("Feature_Beautify_Process", params);
    }

    public static void reportVideoPlayer(int errorNo, int errorExtra, String path, String location,int sdk) {
            HashMap<String, String> params = new HashMap<>();
            params.put("ErrorNo", String.valueOf(errorNo));
            params.put("ErrorExtra", String.valueOf(errorExtra));
            params.put("Format", path);
            params.put("Info", location);
            params.put("Sdk",String.valueOf(sdk));
            sendEvent("Feature_Video_Player", params);
     }

    public static void reportBlurClean(float BlurR, float CleanR) {
            HashMap<String, String> params = new HashMap<>();
            // Ratios are scaled by 10000 and cut toward zero by the int cast: 0.25 gives 2500 and
            // 0.00019 gives 1.
            params.put("BlurR", String.valueOf((int) (BlurR * 10000)));
            params.put("CleanR", String.valueOf((int) (CleanR * 10000)));
            sendEvent("Feature_Blur_Clean", params);
     }

    public static void reportVideoTotal(int videoCount) {
         HashMap<String, String> params = new HashMap<>();
         params.put("has", String.valueOf(videoCount > 0 ? 1:0));
         params.put("videoCount", String.valueOf(videoCount));
         // isAppFirstRun uses the same VersionStateHelper.isNewInstall() test as reportPhotoTotal.
         params.put("isAppFirstRun", String.valueOf(VersionStateHelper.isNewInstall()?1:0));
         sendEvent("Feature_VideoTotal", params);
    }

    public static void reportClassifyEnter(int typeId, int tagId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("typeId", String.valueOf(typeId));
        params.put("tagId", String.valueOf(tagId));
        sendEvent("Feature_Classify_Detail_Enter", params);
    }

    public static void reportVideoUploadProcess(int typeId, boolean isSuccess, int subTep, int playTime,
                                                long size) {
                HashMap<String, String> params = new HashMap<>();
                params.put("Type_Id", String.valueOf(typeId));
                params.put("Is_Succ", String.valueOf(isSuccess));
                // subTep is sent under E_Code, and size is in whole mebibytes, truncated the same
                // way as reportUserVideoUpload.
                params.put("E_Code", String.valueOf(subTep));
                params.put("Time", String.valueOf(playTime));
                long fileSize = size / 1048576L;
                params.put("Size", String.valueOf(fileSize));
                sendEvent("Feature_Video_Upload_Process", params);
    }

    public static void reportClassifyMove(int errCode, int code, String id) {
        HashMap<String, String> params = new HashMap<>();
        // errCode is sent under the direction key and id under sha.
        params.put("direction", String.valueOf(errCode));
        params.put("", String.valueOf(code));
        params.put("sha", id);
        sendEvent("Feature_Classify_Move", params);
     }

    public static void reportViewPageTime(String viewName, int tagId, long stayTime) {
        // Same range rule as reportImageLoad: a stayTime of 0, a negative value, or 3600000 and
        // above sends nothing.
        if (stayTime > 0L && stayTime < 3600000L) {
            HashMap<String, String> params = new HashMap<>();
            params.put("viewName", String.valueOf(viewName));
            params.put("tagId", String.valueOf(tagId));
            params.put("stayTime", String.valueOf(stayTime));
            sendEvent("Feature_ViewPage_TimeCost", params);
        }
    }

    public static void reportClassifyTotal(int typeId, int tagId, int pCount, int days) {
        HashMap<String, String> params = new HashMap<>();
        params.put("typeId", String.valueOf(typeId));
        params.put("tagId", String.valueOf(tagId));
        params.put("count", String.valueOf(pCount));
        params.put("days", String.valueOf(days));
        sendEvent("Feature_Classify_Total_Statistics", params);
    }

    public static void reportVoiceSearch(int stage, int errCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("stage", String.valueOf(stage));
        params.put("errCode", String.valueOf(errCode));
        sendEvent("Feature_Voice_Search", params);
    }

    public static void reportGalroDorDownload(int typeId, int err) {
            boolean successful = err == 0;
            HashMap<String, String> params = new HashMap<>();
            params.put("typeId", String.valueOf(typeId));
            params.put("success", String.valueOf(successful));
            params.put("error", String.valueOf(err));
            sendEvent("Feature_GalroDor_Url_Download_Result", params);
    }

    public static void reportWholeStatistics(String eventId, int timeCost) {
        HashMap<String, String> params = new HashMap<>();
        params.put("actionId", eventId);
        // timeCost is sent under the photoCount key.
        params.put("photoCount", String.valueOf(timeCost));
        sendEvent("Feature_Whole_Statistics", params);
    }

    public static void reportCommonResult(String type, String cmd, int result, String pushTime) {
        HashMap<String, String> params = new HashMap<>();
         params.put("", type);
         params.put("cmd", cmd);
         params.put("result", String.valueOf(result));
         // pushTime is sent under the data key.
         params.put("data", pushTime);
         params.put("api", DeviceInfoUtil.getBuildRelease());
         params.put("modle", DeviceInfo2.getModel());
         sendEvent("Feature_Common_Result", params);

    }

    public static void reportYoutuTime(int photoCount, long timeCost) {
        // Same range gate and per-photo division as reportScanPhotos: 3000 over 4 photos gives
        // 750, and 0 photos gives -1.
        if (timeCost > 0L && timeCost < 3600000L) {
            long timeCostPerPhoto;
            if (photoCount != 0) {
                timeCostPerPhoto = timeCost / photoCount;
            } else {
                timeCostPerPhoto = -1L;
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("photoCount", String.valueOf(photoCount));
            params.put("timeCost", String.valueOf(timeCost));
            params.put("timeCostPerPhoto", String.valueOf(timeCostPerPhoto));
            sendEvent("Feature_Youtu_TimeCost", params);
        }
    }

    public static void reportCompressResult(int pResult, int pQuality, long pOldSize, long pNewSize) {
            HashMap<String, String> params = new HashMap<>();
            params.put("result",String.valueOf(pResult));
            params.put("quality",String.valueOf(pQuality));
            params.put("old_size",String.valueOf(pOldSize));
            params.put("new_size",String.valueOf(pNewSize));
            params.put("api", DeviceInfoUtil.getBuildRelease());
            params.put("modle",DeviceInfo2.getModel());
            sendEvent("Feature_Compress_Result", params);
     }


    /**
     * The single path from this class to the SDK. Until DeviceInfo2.hasAgreed() returns true,
     * nothing is sent and the user fields are not set either.
     */
    private static void sendEvent(String eventId, Map<String, String> map) {
        if (!DeviceInfo2.hasAgreed()) {
            return;
        }
        String userId = AccountProvider.getUserId();
        // The user id is set only when it is non-empty, so an empty id leaves any earlier one in
        // place. The login account is set on every call, even when it is empty or null.
        if (!TextUtils.isEmpty(userId)) {
            BeaconReport.getInstance().setUserID(userId);
        }
        BeaconReport.getInstance().setQQ(AccountInfoManager.getInstance().getLoginAccount());
        // Building and reporting are wrapped together, so any exception is printed and swallowed.
        // Callers never see a failure and get no result back.
        try {
            // Each event is built with the caller's code and map and requested as
            // EventType.REALTIME.
            BeaconEvent event = BeaconEvent.builder()
                    .withCode(eventId)
                    .withParams(map)
                    .withType(EventType.REALTIME)
                    .build();

            EventResult result = BeaconReport.getInstance().report(event);

            String resultStr = "EventResult{ eventID:" + result.eventID + ", errorCode: " + result.errorCode + ", errorMsg: " + result.errMsg + "}";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportExportPhoto(int errCode) {
        boolean successful = false;
        // success is true only for errCode 0, and errCode is sent alongside it as given.
        if (errCode == 0) {
            successful = true;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("success", String.valueOf(successful));
        params.put("error", String.valueOf(errCode));
        sendEvent("Feature_Export_Photo_Result", params);
    }

    /**
     * Overwrites any earlier value, unlike markStart, and stores the event type as a decimal
     * string.
     */
    public static void recordTiming(int eventType) {
        String value = String.valueOf(eventType);
        timings.put("", value);
    }


}
