/*
 * Gathers device, client and account details for network requests, and caches several of these
 * values in memory and in PrefStore. The user agent, HTTP agent, Android id and IMEI map each use
 * two cache levels: a volatile static field is checked first, then PrefStore entries holding the
 * value and the time it was last read, and only then the system source, after which both levels
 * are refreshed. getMobileInfo builds the request struct from these helpers and from
 * AccountInfoManager, and the other MobileInfo and Comm builders all derive from it. The remaining
 * methods read Build fields, system properties, settings, /proc and /sys files or StatFs, and many
 * of them return an empty, null or default value when the read fails.
 */
package com.tencent.gallerymanager.net.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.tencent.gallerymanager.condition.ProcessName;
import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.gallerymanager.prefs.ChannelManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.AppVersionUtil;

import BELNONOR.Comm;
import BELVELIA.MobileInfo;
import BELVELIA.ScreenResolution;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class DeviceInfoUtil {
    /**
     * Empty means not yet resolved; once a non-empty value is stored here, getUserAgent returns it
     * without touching PrefStore for the rest of the process.
     */
    private static volatile String userAgentCache = "";
    /**
     * Plays the same role for getHttpAgent as userAgentCache does for getUserAgent.
     */
    private static volatile String httpAgentCache = "";

    /**
     * Holds the Android id once resolved; while it is empty, getAndroidId consults PrefStore again
     * on every call.
     */
    private static volatile String androidIdCache = "";
    /**
     * Replaced whole by getImeiMap, never changed in place, and returned to callers directly.
     */
    private static volatile Map<String, String> imeiCache = new HashMap<>();
    /**
     * Time in milliseconds of the PrefStore entry or the collection that filled imeiCache, passed
     * to DeviceInfo2.isTimeOut in getImeiMap.
     */
    private static volatile long imeiCacheTime = 0L;
    public static String logTag = "d";

    public DeviceInfoUtil() {
    }

    /**
     * Synchronized so that concurrent callers cannot both reach the WebView read and the PrefStore
     * writes; isApiSupported always returns true, so the early empty return is never taken.
     */
    public static synchronized String getUserAgent(Context context) {
        if(!isApiSupported()) {
            return "";
        }
        if(!TextUtils.isEmpty(userAgentCache)) {
            return userAgentCache;
        }

        // The stored agent is tied to an OS version key such as "29_10", so an OS update forces a
        // fresh read even when an agent is already stored.
        String oldDevice = PrefStore.getInstance().getString("OT_U_A_D", "");
        String oldUserAgent = PrefStore.getInstance().getString("OT_U_A_M", "");
        String newDevice = getOsVersionKey();
        if(TextUtils.equals(oldDevice, newDevice) && !TextUtils.isEmpty(oldUserAgent)) {
            userAgentCache = oldUserAgent;
            return userAgentCache;
        }

        // Stops repeated WebView reads: if the last attempt was under 86,400,000 ms (one day) ago,
        // the stored value is returned as is, even when empty, and the memory cache stays unset. A
        // zero timestamp gives an offset of roughly the whole epoch time, and a clock moved
        // backwards gives a negative offset, so both trigger a read.
        long lastObtainTime = PrefStore.getInstance().getLong("OT_U_T", 0L);
        long now = System.currentTimeMillis();
        long offset = now - lastObtainTime;
        // read the user agent again at most once a day
        if(offset > 0L && offset < 86400000L) {
            return oldUserAgent;
        }

        // The attempt time is saved before the read, so a read that yields nothing still holds
        // back the next attempt for a day.
        PrefStore.getInstance().putLongValue("OT_U_T", now);
        String newUserAgent = readWebViewUserAgent(context);
        if(!TextUtils.equals(oldDevice, newDevice)) {
            PrefStore.getInstance().putStringValue("OT_U_A_D", newDevice);
        }

        // An empty result never overwrites a stored agent, so a failed read keeps the last good
        // value both in PrefStore and in memory.
        if(!TextUtils.isEmpty(newUserAgent) && !TextUtils.equals(oldUserAgent, newUserAgent)) {
            PrefStore.getInstance().putStringValue("OT_U_A_M", newUserAgent);
        }

        if(!TextUtils.isEmpty(newUserAgent)) {
            userAgentCache = newUserAgent;
        } else {
            userAgentCache = oldUserAgent;
        }

        return userAgentCache;
    }

    /**
     * Returns "" outside the main process, so other processes rely only on the stored agent.
     */
    private static synchronized String readWebViewUserAgent(Context context) {
        if(!ProcessName.isMainProcess(context)) {
            return "";
        }

        try {
            String defaultUserAgent;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    defaultUserAgent = WebSettings.getDefaultUserAgent(context);
                } catch (Throwable e) {
                    // Falls back to the JVM http.agent property when the WebView default cannot be
                    // obtained; if that property is null too, length() throws and the outer catch
                    // returns "".
                    defaultUserAgent = System.getProperty("http.agent");
                }
            } else {
                defaultUserAgent = System.getProperty("http.agent");
            }

            StringBuffer buffer = new StringBuffer();
            int length = defaultUserAgent.length();

            // non-printable characters are written as \\uXXXX escapes
            for(int i = 0; i < length; ++i) {
                char current = defaultUserAgent.charAt(i);
                if(current > '\u001f' && current < 127) {
                    buffer.append(current);
                } else {
                    buffer.append(String.format("\\u%04x", new Object[]{Integer.valueOf(current)}));
                }
            }

            return buffer.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    /** Client details sent with the requests (BELVELIA.MobileInfo), for this device's guid. */
    public static MobileInfo getMobileInfo() {
        // Uses the guid that SharkNetworkManager currently holds.
        return getMobileInfo(SharkNetworkManager.getInstance().getGuid());
    }

    /** Client details for the given guid, with the logged-in account and its key. */
    public static MobileInfo getMobileInfo(String guid) {
        Context ctx = AppContextHolder.context;
        MobileInfo info = new MobileInfo();
        // phoneType is always 2 here and in toMobileInfo.
        info.phoneType = 2;
        // A null guid becomes "", so the struct never carries null strings in the fields this
        // method sets.
        info.guid = guid == null ? "" : guid;
        info.imei = DeviceInfo2.getImei(ctx);
        info.versioncode = AppVersionUtil.getVersionCode(ctx);
        info.deviceName = Build.MODEL == null ? "" : Build.MODEL;
        info.deviceVersion = getBuildRelease();
        info.systemVersion = String.valueOf(Build.VERSION.SDK_INT);
        ScreenResolution screen = new ScreenResolution();
        screen.width = getScreenWidth(ctx);
        screen.height = getScreenHeight(ctx);
        info.screen = screen;
        AccountInfoManager account = AccountInfoManager.getInstance();
        // Account fields are filled only while logged in; otherwise they keep whatever defaults
        // MobileInfo gives them.
        if (account.isLoggedIn()) {
            info.account = nonNull(account.getLoginAccount());
            info.loginType = account.getLoginPlatform();
            // When isWxLoggedIn is true, the key comes from getTouchSetUp and the two openQQ
            // fields stay unset; otherwise the QQ token, open id and union id are used.
            if (account.isWxLoggedIn()) {
                info.loginkey = nonNull(account.getTouchSetUp());
            } else {
                info.loginkey = nonNull(account.getQqToken());
                info.openQQOpenId = nonNull(account.getOpenId());
                info.openQQUnionId = nonNull(account.getUnionId());
            }
        }
        return info;
    }

    /**
     * Maps null to "" for the string fields of the request structs.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * This method and the ones that follow up to getDeviceInfo are aliases: the guid-taking ones
     * delegate to getMobileInfo(guid), the others to getMobileInfo() with the current guid.
     */
    public static MobileInfo buildMobileInfo(String guid) {
        return getMobileInfo(guid);
    }

    public static MobileInfo createMobileInfo(String guid) {
        return getMobileInfo(guid);
    }

    public static MobileInfo getEncodedGuid(String guid) {
        return getMobileInfo(guid);
    }

    public static MobileInfo fromGuid(String guid) {
        return getMobileInfo(guid);
    }

    public static MobileInfo getGuid() {
        return getMobileInfo();
    }

    public static MobileInfo getDeviceId() {
        return getMobileInfo();
    }

    public static MobileInfo getDeviceInfo() {
        return getMobileInfo();
    }

    /** The same details in the coupon protocol's struct (IxroTia.MobileInfo). */
    public static IxroTia.MobileInfo getCouponMobileInfo(String guid) {
        // Copies only the identity and login fields; device name, OS versions and screen size are
        // dropped, while the app version name and channel are added.
        MobileInfo src = getMobileInfo(guid);
        IxroTia.MobileInfo info = new IxroTia.MobileInfo();
        info.phoneType = src.phoneType;
        info.loginType = src.loginType;
        info.account = src.account;
        info.imei = src.imei;
        info.loginkey = src.loginkey;
        info.versioncode = src.versioncode;
        info.version = AppVersionUtil.getVersionName(AppContextHolder.context);
        info.guid = src.guid;
        info.channel = getAppChannel();
        info.openQQOpenId = src.openQQOpenId;
        info.openQQUnionId = src.openQQUnionId;
        return info;
    }

    /** Copies the backup module's client details into the request struct. */
    public static MobileInfo toMobileInfo(PMobileInfo p) {
        // A null input yields a MobileInfo whose fields all keep their defaults, without phoneType
        // or screen being set.
        MobileInfo info = new MobileInfo();
        if (p == null) {
            return info;
        }
        info.phoneType = 2;
        info.imei = nonNull(p.imei);
        info.guid = nonNull(p.guid);
        info.loginkey = nonNull(p.loginKey);
        // lc, skey, a2key and openId are filled only by this conversion; getMobileInfo never sets
        // them.
        info.lc = nonNull(p.loginCode);
        info.skey = nonNull(p.sessionKey);
        info.account = nonNull(p.accountClientId);
        info.a2key = nonNull(p.a2Key);
        info.openId = nonNull(p.openId);
        info.versioncode = p.versionCode;
        info.loginType = p.loginType;
        info.deviceName = nonNull(p.deviceName);
        info.deviceVersion = nonNull(p.deviceVersion);
        info.openQQOpenId = nonNull(p.oqOpenId);
        info.openQQUnionId = nonNull(p.oqUid);
        ScreenResolution screen = new ScreenResolution();
        screen.width = p.screenWidth;
        screen.height = p.screenHeight;
        info.screen = screen;
        return info;
    }

    public static MobileInfo toPMobileInfo(PMobileInfo p) {
        return toMobileInfo(p);
    }

    /** The common header of the account requests: the signed-in account and its key, as in getMobileInfo. */
    public static Comm getCommInfo() {
        // Builds the whole MobileInfo only to take its account and loginkey, so both are "" when
        // no one is logged in unless MobileInfo's defaults are non-null.
        MobileInfo info = getMobileInfo(SharkNetworkManager.getInstance().getGuid());
        Comm comm = new Comm();
        comm.account = nonNull(info.account);
        comm.loginkey = nonNull(info.loginkey);
        return comm;
    }

    public static Comm getCommonInfo() {
        return getCommInfo();
    }

    public static String getAppVersionName() {
        return AppVersionUtil.getVersionName(AppContextHolder.context);
    }

    public static String getModel() {
        return DeviceInfo2.getModel();
    }

    public static String getBuildIncremental() {
        return Build.VERSION.INCREMENTAL;
    }

    public static String getBuildRelease() {
        return Build.VERSION.RELEASE;
    }

    public static boolean hasSim(Context context) {
        // Only SIM_STATE_ABSENT counts as no SIM, so unknown, locked or not-ready states all count
        // as having a SIM.
        return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState() != TelephonyManager.SIM_STATE_ABSENT;
    }

    public static boolean isExternalStorageMounted() {
        // Any failure while querying the storage state counts as unmounted.
        try {
            return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Packs the map as "meid;imei1;imei2" with missing entries as empty fields, e.g. a map holding
     * only imei1 "A" gives ";A;"; a null or empty map gives ";;".
     */
    private static String buildImeiString(Map<String, String> imeis) {
        if(imeis != null && !imeis.isEmpty()) {
            String meid = imeis.get("meid");
            if(TextUtils.isEmpty(meid)) {
                meid = "";
            }

            String imei1 = imeis.get("imei1");
            if(TextUtils.isEmpty(imei1)) {
                imei1 = "";
            }

            String imei2 = imeis.get("imei2");
            if(TextUtils.isEmpty(imei2)) {
                imei2 = "";
            }

            return meid + ";" + imei1 + ";" + imei2;
        } else {
            return ";;";
        }
    }

    private static boolean hasText(String value) {
        return !TextUtils.isEmpty(value);
    }

    /**
     * Accepts a stored string only if it splits into exactly three parts, the meid is non-empty
     * and imei1 passes DeviceInfo2.isValidImei. String.split drops trailing empty strings, so
     * "M;A;B" gives three parts but "M;A;" gives two and is rejected.
     */
    private static boolean isImeiStringValid(String value) {
        boolean valid = false;
        if(!TextUtils.isEmpty(value) && value.contains(";")) {
            String[] parts = value.split(";");
            if(parts.length != 3) {
                return false;
            }

            if(!TextUtils.isEmpty(parts[0]) && DeviceInfo2.isValidImei(parts[1])) {
                valid = true;
            }
        }

        return valid;
    }

    /**
     * Writes all three keys into the caller's map, overwriting existing entries, only when the
     * value splits into exactly three parts; a leading empty field is kept, so ";A;B" stores an
     * empty meid.
     */
    private static void splitImeiString(Map<String, String> imeis, String value) {
        if(!TextUtils.isEmpty(value)) {
            if(!value.contains(";")) {
                return;
            }

            String[] parts = value.split(";");
            if(parts.length != 3) {
                return;
            }

            imeis.put("meid", parts[0]);
            imeis.put("imei1", parts[1]);
            imeis.put("imei2", parts[2]);
        }

    }

    /**
     * Returns false both when the settings provider refuses the write and when it throws.
     */
    public static boolean putSystemSetting(Context context, String name, String value) {
        boolean saved;
        try {
            saved = Settings.System.putString(context.getContentResolver(), name, value);
        } catch (Throwable e) {
            saved = false;
        }

        return saved;
    }

    /**
     * Until DeviceInfo2.hasAgreed is true the real id is never read and the fixed string
     * "1234567890" is returned; the same string is returned whenever no id can be obtained.
     */
    public static String getAndroidId(Context context) {
        if(!DeviceInfo2.hasAgreed()) {
            return "1234567890";
        } else {
            if(!hasText(androidIdCache)) {
                long now = System.currentTimeMillis();

                try {
                    String cachedAndroidId = PrefStore.getInstance().getString("OT_AI_V", "");
                    long lastObtainTime = PrefStore.getInstance().getLong("OT_AI_L_T", 0L);

                    // The settings value is re-read only once DeviceInfo2.isTimeOut reports the
                    // stored read time as expired; in between, the stored id is used as is.
                    if(DeviceInfo2.isTimeOut(now, lastObtainTime)) {
                        String realAndroidId = readAndroidIdFromSettings(context);
                        androidIdCache = realAndroidId;
                        // An empty read never replaces a stored id in PrefStore, but the read time
                        // is still updated, so the next real read waits for another timeout.
                        if(!TextUtils.equals(realAndroidId, cachedAndroidId) && hasText(realAndroidId)) {
                            PrefStore.getInstance().putStringValue("OT_AI_V", realAndroidId);
                        }

                        PrefStore.getInstance().putLongValue("OT_AI_L_T", now);
                    } else {
                        androidIdCache = cachedAndroidId;
                    }
                } catch (Throwable e) {
                    if(!hasText(androidIdCache)) {
                        androidIdCache = readAndroidIdFromSettings(context);
                    }
                }
            }

            return hasText(androidIdCache)?androidIdCache:"1234567890";
        }
    }

    /**
     * Returns "" on failure; a null result from the provider is passed on and later treated as
     * absent by hasText.
     */
    private static String readAndroidIdFromSettings(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getBoard() {
        return Build.BOARD;
    }

    public static String getAppChannel() {
        return ChannelManager.getInstance().getChannel();
    }

    /**
     * Calls the platform's hidden SystemProperties.get(String) through reflection; a missing class
     * or method, any exception or a null result all give "".
     */
    public static String readSystemProperty(String key) {
        String value = "";
        try {
            Method method = Class.forName("android.os.SystemProperties").getMethod("get", new Class[]{String.class});
            method.setAccessible(true);
            String result = (String)method.invoke(null, new Object[]{key});
            if(result != null) {
                value = result;
            }
        } catch (Throwable e) {
        }

        return value;
    }

    public static String getSystemProperty(String key) {
        return readSystemProperty(key);
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    /**
     * Joins the SDK level and release string, e.g. SDK 29 with release "10" gives "29_10"; used as
     * the key that ties each stored agent to an OS version.
     */
    private static String getOsVersionKey() {
        StringBuilder builder = new StringBuilder();
        builder.append(Build.VERSION.SDK_INT);
        builder.append("_");
        builder.append(Build.VERSION.RELEASE);
        return builder.toString();
    }

    /**
     * Follows the same day-limited refresh and OS version key as getUserAgent, but with the OT2_
     * PrefStore keys and the JVM http.agent property as its source. It is not synchronized, so two
     * threads may both pass the throttle check and both read and store the agent.
     */
    public static String getHttpAgent() {
        if(!TextUtils.isEmpty(httpAgentCache)) {
            return httpAgentCache;
        } else {
            String oldDevice = PrefStore.getInstance().getString("OT2_U_A_D", "");
            String oldHttpAgent = PrefStore.getInstance().getString("OT2_U_A_M", "");
            String newDevice = getOsVersionKey();

            if(TextUtils.equals(oldDevice, newDevice) && !TextUtils.isEmpty(oldHttpAgent)) {
                httpAgentCache = oldHttpAgent;
                return httpAgentCache;
            } else {
                long lastObtainTime = PrefStore.getInstance().getLong("OT2_U_T", 0L);
                long now = System.currentTimeMillis();
                long offset = now - lastObtainTime;
                // read the agent again at most once a day
                if(offset > 0L && offset < 86400000L) {
                    return oldHttpAgent;
                } else {
                    PrefStore.getInstance().putLongValue("OT2_U_T", now);
                    String newHttpAgent = readSystemHttpAgent();

                    if(!TextUtils.equals(oldDevice, newDevice)) {
                        PrefStore.getInstance().putStringValue("OT2_U_A_D", newDevice);
                    }

                    if(!TextUtils.isEmpty(newHttpAgent) && !TextUtils.equals(oldHttpAgent, newHttpAgent)) {
                        PrefStore.getInstance().putStringValue("OT2_U_A_M", newHttpAgent);
                    }

                    if(!TextUtils.isEmpty(newHttpAgent)) {
                        httpAgentCache = newHttpAgent;
                    } else {
                        httpAgentCache = oldHttpAgent;
                    }

                    return httpAgentCache;
                }
            }
        }
    }

    /**
     * Escapes non-ASCII and control characters the same way as readWebViewUserAgent; a null
     * http.agent property throws inside the try and gives "".
     */
    private static synchronized String readSystemHttpAgent() {
        try {
            String property = System.getProperty("http.agent");
            StringBuffer buffer = new StringBuffer();
            int length = property.length();

            // non-printable characters are written as \\uXXXX escapes
            for(int i = 0; i < length; ++i) {
                char current = property.charAt(i);
                if(current > '\u001f' && current < 127) {
                    buffer.append(current);
                } else {
                    buffer.append(String.format("\\u%04x", new Object[]{Integer.valueOf(current)}));
                }
            }

            return buffer.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    @SuppressLint({"HardwareIds"})
    public static String getDeviceId(Context context) {
        return DeviceInfo2.getImei(context);
    }

    /**
     * Returns an empty map unless permission 1 is held and DeviceInfo2.hasAgreed is true; only
     * non-empty ids are added, under the keys "meid", "imei1" and "imei2".
     */
    private static Map<String, String> collectImeis(Context context) {
        Map<String, String> imeis = new HashMap<>();
        String meid = null;
        String imei1 = null;
        String imei2 = null;
        if(PermissionManager.hasPermission(context, 1) && DeviceInfo2.hasAgreed()) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                int sdkInt = Build.VERSION.SDK_INT;
                // From API 26 the ids are read per slot through reflected getMeid and getImei; a
                // failure looking up or calling getMeid reaches the outer catch and clears all
                // three values.
                if(sdkInt >= Build.VERSION_CODES.O) {
                    Method getMeid = telephonyManager.getClass().getMethod("getMeid", new Class[]{Integer.TYPE});
                    getMeid.setAccessible(true);
                    meid = (String)getMeid.invoke(telephonyManager, new Object[]{Integer.valueOf(0)});

                    try {
                        Method getImei = telephonyManager.getClass().getMethod("getImei", new Class[]{Integer.TYPE});
                        getImei.setAccessible(true);
                        imei1 = (String)getImei.invoke(telephonyManager, new Object[]{Integer.valueOf(0)});

                        try {
                            // A second slot that reports the same IMEI as the first is dropped, so
                            // single-IMEI devices do not store it twice.
                            imei2 = (String)getImei.invoke(telephonyManager, new Object[]{Integer.valueOf(1)});
                            if(TextUtils.equals(imei1, imei2)) {
                                imei2 = null;
                            }
                        } catch (Throwable e) {
                        }
                    } catch (Throwable e) {
                    }
                } else if(sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                    Method getDeviceId = telephonyManager.getClass().getMethod("getDeviceId", new Class[]{Integer.TYPE});
                    getDeviceId.setAccessible(true);
                    String first = (String)getDeviceId.invoke(telephonyManager, new Object[]{Integer.valueOf(0)});
                    // a 14 character id is a MEID rather than an IMEI
                    if(TextUtils.isEmpty(first)) {
                        first = null;
                    } else if(first.length() == 14) {
                        meid = first;
                        first = null;
                    }
                    imei1 = first;

                    try {
                        String second = (String)getDeviceId.invoke(telephonyManager, new Object[]{Integer.valueOf(1)});
                        if(TextUtils.isEmpty(second)) {
                            second = null;
                        } else if(second.length() == 14) {
                            meid = second;
                            second = null;
                        }

                        // Compared against first after any meid move, so when slot 0 held the
                        // meid, a slot 1 IMEI is kept as imei2 while imei1 stays empty.
                        imei2 = TextUtils.equals(first, second) ? null : second;
                    } catch (Throwable e) {
                        imei2 = null;
                    }
                }
            } catch (Throwable e) {
                meid = null;
                imei1 = null;
                imei2 = null;
            }
        }

        if(!TextUtils.isEmpty(meid)) {
            imeis.put("meid", meid);
        }

        if(!TextUtils.isEmpty(imei1)) {
            imeis.put("imei1", imei1);
        }

        if(!TextUtils.isEmpty(imei2)) {
            imeis.put("imei2", imei2);
        }

        return imeis;
    }

    /**
     * Reads /proc/version with its lines joined and no separators; with versionOnly the text
     * between "version " and the next space is returned, e.g. "Linux version 4.14.117 (build@host)
     * ..." gives "4.14.117", and a missing space after it gives "".
     */
    public static String readKernelVersion(boolean versionOnly) {
        String result = "";

        InputStream stream;
        try {
            // Returns "" when the file cannot be opened, before any reader is created.
            stream = new FileInputStream("/proc/version");
        } catch (Throwable e) {
            return result;
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(stream), 8192);
        StringBuilder builder = new StringBuilder("");

        try {
            while(true) {
                String line = reader.readLine();
                if(line == null) {
                    break;
                }

                builder.append(line);
            }
        } catch (Throwable e) {
        }

        try {
            reader.close();
        } catch (Throwable e) {
        }

        try {
            stream.close();
        } catch (Throwable e) {
        }

        String content = builder.toString();
        if(!versionOnly) {
            result = content;
        } else if(content != null && !content.equals("")) {
            try {
                String tail = content.substring(content.indexOf("version ") + 8);
                result = tail.substring(0, tail.indexOf(" "));
            } catch (Throwable e) {
            }
        }

        return result;
    }

    public static String getProcessName(Context context) {
        return ProcessName.getProcessName(context);
    }

    /**
     * Picks a ROM version system property by matching lowercase substrings of Build.MANUFACTURER
     * in order, the first match deciding. Null is returned for an empty manufacturer, for one that
     * matches no branch, and on an exception.
     */
    public static String getRomVersion() {
        String romVersion = null;

        String manufacturer;
        String property;
        try {
            manufacturer = Build.MANUFACTURER;
            if (TextUtils.isEmpty(manufacturer)) {
                return null;
            }

            manufacturer = manufacturer.toLowerCase(Locale.ENGLISH);
            if (manufacturer.contains("huawei")) {
                return getSystemProperty("ro.build.version.emui");
            }

            if (manufacturer.contains("xiaomi")) {
                return getSystemProperty("ro.miui.ui.version.name");
            }

            if (manufacturer.contains("gionee")) {
                property = getSystemProperty("ro.gn.extvernumber");
                // An empty first property falls back to ro.build.display.id.
                return TextUtils.isEmpty(property) ? getSystemProperty("ro.build.display.id") : property;
            }

            if (manufacturer.contains("vivo")) {
                String osName = getSystemProperty("ro.vivo.os.name");
                property = getSystemProperty("ro.vivo.os.version");
                if (!TextUtils.isEmpty(osName) && !TextUtils.isEmpty(property)) {
                    // The OS name and version are joined with "_", but only when both are present;
                    // otherwise the single display id property is used.
                    romVersion = osName + "_" + property;
                } else {
                    romVersion = getSystemProperty("ro.vivo.os.build.display.id");
                }
                return romVersion;
            }

            if (manufacturer.contains("meizu")) {
                return getSystemProperty("ro.build.display.id");
            }

            if (manufacturer.contains("lenovo")) {
                property = getSystemProperty("ro.lenovo.lvp.version");
                if (!TextUtils.isEmpty(property)) {
                    // Keeps only the text before the first "_", e.g. "V5.0_1234" gives "V5.0"; an
                    // empty result falls back to the incremental build property.
                    String[] parts = property.split("_");
                    property = romVersion;
                    if (parts != null && parts.length > 0) {
                        property = parts[0];
                    }
                } else {
                    property = romVersion;
                }

                return TextUtils.isEmpty(property) ? getSystemProperty("ro.build.version.incremental") : property;
            }

            if (manufacturer.contains("letv")) {
                romVersion = getSystemProperty("ro.letv.eui");
            }
        } catch (Exception e) {
            romVersion = null;
        }

        return romVersion;
    }

    public static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        if(manufacturer == null) {
            manufacturer = "UNKNOWN";
        }

        return manufacturer;
    }

    /**
     * Synchronized because it swaps imeiCache and imeiCacheTime together and may write PrefStore.
     */
    public static synchronized Map<String, String> getImeiMap(Context context) {
        long now = System.currentTimeMillis();
        // The memory map is reused only while it holds at least two ids and its time has not
        // expired, so a device reporting a single IMEI goes to PrefStore on every call.
        if(imeiCache.size() >= 2 && !DeviceInfo2.isTimeOut(now, imeiCacheTime)) {
            return imeiCache;
        } else {
            String cacheValue = PrefStore.getInstance().getString("OT_M_I_V", "");
            long cacheObtainTime = PrefStore.getInstance().getLong("OT_M_I_L_T", 0L);

            // A stored string that is still within its timeout is merged into a copy of the
            // current map, and the copy replaces the cache, leaving the map already returned to
            // callers unchanged.
            if(!DeviceInfo2.isTimeOut(now, cacheObtainTime)) {
                Map<String, String> updated = new HashMap<>(imeiCache);
                splitImeiString(updated, cacheValue);
                imeiCache = updated;
                imeiCacheTime = cacheObtainTime;
                return imeiCache;
            } else {
                Map<String, String> collected = collectImeis(context);
                // An empty collection, such as one made without permission, leaves the previous
                // map in place, but the cache time is still set to now.
                if(collected.size() > 0) {
                    imeiCache = new HashMap<>(collected);
                }

                imeiCacheTime = now;
                String newValue = buildImeiString(collected);
                // The stored string is replaced only when it differs and fails isImeiStringValid,
                // so a valid stored meid/IMEI triple is never overwritten by a later collection.
                // For example, a stored "" with a collected imei1 "A" stores ";A;".
                if(!TextUtils.equals(cacheValue, newValue) && !isImeiStringValid(cacheValue)) {
                    PrefStore.getInstance().putStringValue("OT_M_I_V", newValue);
                }

                PrefStore.getInstance().putLongValue("OT_M_I_L_T", now);
                return imeiCache;
            }
        }
    }

    /**
     * Returns DeviceInfo2.getModel, the same value as getModel.
     */
    public static String getLocaleName() {
        return DeviceInfo2.getModel();
    }

    public static void fillDataStorageInfo(DeviceInfoUtil.StorageInfo info) {
        fillStorageInfo(Environment.getDataDirectory(), info);
    }

    public static String getRadioVersion() {
        String radioVersion = "";

        try {
            // Calls Build.getRadioVersion through reflection; any failure leaves "", while a null
            // result from the call is returned as null.
            radioVersion = (String)Class.forName("android.os.Build").getMethod("getRadioVersion", new Class[0]).invoke(null, new Object[0]);
        } catch (Throwable e) {
        }

        return radioVersion;
    }

    /**
     * Reads the card id from /sys block device 0 (expected type MMC) when internal is true, else
     * device 1 (expected type SD); null is returned when the type does not match, either file is
     * unreadable or the cid line is missing.
     */
    public static String readSdCid(boolean internal) {
        String deviceDir;
        String expectedType;
        if(internal) {
            deviceDir = "/sys/block/mmcblk0/device/";
            expectedType = "MMC";
        } else {
            deviceDir = "/sys/block/mmcblk1/device/";
            expectedType = "SD";
        }

        BufferedReader typeReader = null;
        BufferedReader cidReader = null;
        try {
            typeReader = new BufferedReader(new FileReader(deviceDir + "type"));
            String type = typeReader.readLine();
            if(type != null && type.toUpperCase().equals(expectedType)) {
                cidReader = new BufferedReader(new FileReader(deviceDir + "cid"));
                String cid = cidReader.readLine();
                if(cid != null) {
                    return cid.trim();
                }
            }
        } catch (Throwable e) {
        } finally {
            if(typeReader != null) {
                try {
                    typeReader.close();
                } catch (IOException e) {
                }
            }

            if(cidReader != null) {
                try {
                    cidReader.close();
                } catch (IOException e) {
                }
            }
        }

        return null;
    }


    /**
     * Returns null when the setting is absent or the read throws.
     */
    public static String getSystemSetting(Context context, String name) {
        String value = null;
        try {
            value = Settings.System.getString(context.getContentResolver(), name);
        } catch (Throwable e) {
        }

        return value;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Sizes are block counts times block size, with each count cast to long before multiplying to
     * avoid int overflow, e.g. 1,000,000 blocks of 4096 bytes give 4,096,000,000. If StatFs fails,
     * the fields keep their previous values.
     */
    public static void fillStorageInfo(File directory, DeviceInfoUtil.StorageInfo info) {
        try {
            StatFs statFs = new StatFs(directory.getPath());
            long blockSize = (long)statFs.getBlockSize();
            info.availableBytes = (long)statFs.getAvailableBlocks() * blockSize;
            info.totalBytes = (long)statFs.getBlockCount() * blockSize;
        } catch (Exception e) {
        }

    }

    /**
     * When external storage is not mounted both sizes are set to 0 instead of being left
     * unchanged.
     */
    public static void fillExternalStorageInfo(DeviceInfoUtil.StorageInfo info) {
        if(isExternalStorageMounted()) {
            fillStorageInfo(Environment.getExternalStorageDirectory(), info);
        } else {
            info.availableBytes = 0L;
            info.totalBytes = 0L;
        }

    }

    /**
     * Parses the second whitespace-separated token of the first /proc/meminfo line, e.g.
     * "MemTotal:  3809036 kB" gives 3809036, in the file's kB units. A failed read leaves the
     * field at -1, so the next call tries again, and 1 is returned whenever no positive value is
     * known.
     */
    public static long getTotalMemory() {
        if(cachedTotalMemory == -1L) {
            File memInfoFile = new File("/proc/meminfo");
            DataInputStream stream = null;
            if(memInfoFile.exists()) {
                try {
                    stream = new DataInputStream(new FileInputStream(memInfoFile));
                    String firstLine = stream.readLine();
                    if(firstLine == null) {
                        throw new IOException("/proc/meminfo is empty!");
                    }

                    cachedTotalMemory = Long.parseLong(firstLine.trim().split("[\\s]+")[1]);
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    if(stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return cachedTotalMemory <= 0L?1L:cachedTotalMemory;
    }

    public static boolean isApiSupported() {
        return true;
    }

    /**
     * -1 means not yet read; it is set only by a successful parse in getTotalMemory.
     */
    private static long cachedTotalMemory = -1L;

    /**
     * Plain holder filled in place by fillStorageInfo, fillDataStorageInfo and
     * fillExternalStorageInfo, with both sizes in bytes.
     */
    public static class StorageInfo {
        public long availableBytes;
        public long totalBytes;

        public StorageInfo() {
        }
    }

}
