package com.tencent;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.Keep;

import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.net.sharknetwork.util.MacUtil;
import com.tencent.gallerymanager.net.sharknetwork.util.PhoneInfoUtil;
import com.tencent.gallerymanager.util.PicAiConfig;
import com.tencent.sensitive.base.Ignore;
import com.tencent.sensitive.base.TargetClass;
import com.tencent.sensitive.base.TargetField;
import com.tencent.sensitive.base.TargetMethod;
import com.tencent.sensitive.base.TargetString;

import io.flutter.embedding.engine.systemchannels.PlatformChannel;

import java.io.IOException;
import java.net.NetworkInterface;

import org.jetbrains.annotations.Nullable;

@Keep
public class ReplaceConfig {
    @TargetClass("android.os.Build")
    @TargetField("MODEL")
    @Ignore(value = {
            "android/", "androidx/", "kotlin/",
            "com/tencent/sensitive/",
            "com.tencent.gallerymanager.net.device.DeviceInfoUtil.class",
    })
    public static String MODEL = PicAiConfig.getModel();

    /**
     * Pairs the format string for a network interface's address file under /sys/class/net with
     * this field's value.
     */
    @Ignore(value = {
            "android/", "androidx/", "kotlin/",
            "com/tencent/sensitive/",
            "com.tencent.gallerymanager.net.device.DeviceInfoUtil.class",
    })
    @TargetString("/sys/class/net/%s/address")
    public static String replaceMacString = "";

    /**
     * The value is identical to the targeted string, so wherever this pairing applies the text
     * stays "_display_name". ImageMgr, DeviceInfoUtil and this class itself are among the Ignore
     * entries.
     */
    @Ignore(value = {
            "android/", "androidx/", "kotlin/",
            "com/tencent/sensitive/",
            "com.tencent.gallerymanager.business.imagescanner.ImageMgr.class",
            "com.tencent.gallerymanager.net.device.DeviceInfoUtil.class",
            "com.tencent.ReplaceConfig.class",
    })
    @TargetString("_display_name")
    public static String findDisplayNameString = "_display_name";

    /**
     * Any exception from startService or bindService, for example a SecurityException, is printed
     * and reported as false. That is the same result the platform gives when a bind does not
     * succeed. This class appears in its own Ignore list, matching that the body itself calls
     * bindService.
     */
    @TargetClass("android.content.Context")
    @TargetMethod("bindService")
    @Ignore(value = {
            "android/", "androidx/", "kotlin/",
            "com.tencent.ReplaceConfig.class",
    })
    public static boolean bindService(
            Context context, Intent service, ServiceConnection conn, int flags) {
        try {
            // Starting the service first keeps it running on its own. A service that is only bound
            // is torn down once its last client unbinds.
            context.startService(service);
            // The caller's flags are replaced by 0, so BIND_AUTO_CREATE is never set. The bind
            // only succeeds against a service that is already running, which the startService call
            // above arranges.
            return context.bindService(service, conn, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same start-then-bind body and false-on-exception result as bindService, with ContextWrapper
     * as the TargetClass.
     */
    @TargetClass("android.content.ContextWrapper")
    @TargetMethod("bindService")
    @Ignore(value = {
            "android/", "androidx/", "kotlin/",
            "com.tencent.ReplaceConfig.class",
    })
    public static boolean bindService1(
            Context context, Intent service, ServiceConnection conn, int flags) {
        try {
            context.startService(service);
            return context.bindService(service, conn, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same start-then-bind body and false-on-exception result as bindService, with Activity as the
     * TargetClass.
     */
    @TargetClass("android.app.Activity")
    @TargetMethod("bindService")
    @Ignore(value = {
            "android/", "androidx/", "kotlin/",
            "com.tencent.ReplaceConfig.class",
    })
    public static boolean bindService2(
            Context context, Intent service, ServiceConnection conn, int flags) {
        try {
            context.startService(service);
            return context.bindService(service, conn, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same start-then-bind body and false-on-exception result as bindService, with Service as the
     * TargetClass.
     */
    @TargetClass("android.app.Service")
    @TargetMethod("bindService")
    @Ignore(value = {
            "android/", "androidx/", "kotlin/",
            "com.tencent.ReplaceConfig.class",
    })
    public static boolean bindService3(
            Context context, Intent service, ServiceConnection conn, int flags) {
        try {
            context.startService(service);
            return context.bindService(service, conn, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same start-then-bind body and false-on-exception result as bindService, with Application as
     * the TargetClass.
     */
    @TargetClass("android.app.Application")
    @TargetMethod("bindService")
    @Ignore(value = {
            "android/", "androidx/", "kotlin/",
            "com.tencent.ReplaceConfig.class",
    })
    public static boolean bindService4(
            Context context, Intent service, ServiceConnection conn, int flags) {
        try {
            context.startService(service);
            return context.bindService(service, conn, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Hands the whole Runtime.exec(String[]) call, runtime and command array unchanged, to
     * PicAiConfig.exec. IOException is declared so existing catch blocks around exec still
     * compile. The Ignore list adds "java/" and "com/tencent/gallerymanager/", and the latter
     * prefix covers PicAiConfig's own package.
     */
    @Ignore(value = {
            "android/", "androidx/", "kotlin/", "java/",
            "com/tencent/sensitive/",
            "com.tencent.gallerymanager.net.device.DeviceInfoUtil.class",
            "com.tencent.ep.pushmanu.impl.ManuPushChecker.class",
            "com/tencent/notchlib/utils/",
            "com/tencent/gallerymanager/",
            "com/tencent/qapmsdk/",
            "com/tencent/ailenhu/",
            "com/tencent/ep/",
            "com/tencent/turingfd/",
            "com/tencent/beacon/",
    })
    @TargetClass("java.lang.Runtime")
    @TargetMethod("exec")
    public static Process exec(Runtime runtime, String[] vec) throws IOException {
        return PicAiConfig.exec(runtime, vec);
    }

    @Ignore(value = {
            "android/", "androidx/", "kotlin/",
            "com/tencent/sensitive/",
            "com.tencent.gallerymanager.net.sharknetwork.util.PhoneInfoUtil.class",
            "com.tencent.ReplaceConfig.class",
    })
    @TargetClass("android.provider.Settings$Secure")
    @TargetMethod("getString")
    public static String getString(ContentResolver contentResolver, String paramString) {
        // Only the exact, case-sensitive key "android_id" is answered by PhoneInfoUtil with the
        // global context, not the resolver passed in. Calling equals on paramString means a null
        // key throws NullPointerException here.
        if (paramString.equals("android_id")) {
            return PhoneInfoUtil.getAndroidId(AppContextHolder.context);
        }
        // Every other key goes to the real Settings.Secure.getString with the caller's resolver.
        // This class sits in its own Ignore list, matching that this fallback is itself a
        // getString call.
        return Settings.Secure.getString(contentResolver, paramString);
    }

    /**
     * Same android_id routing as getString, but for Settings.System. The id again comes from
     * PhoneInfoUtil, and every other key falls through to Settings.System.getString.
     */
    @Ignore(value = {
            "android/", "androidx/", "kotlin/",
            "com/tencent/sensitive/",
            "com.tencent.gallerymanager.net.sharknetwork.util.PhoneInfoUtil.class",
            "com.tencent.ReplaceConfig.class",
    })
    @TargetClass("android.provider.Settings$System")
    @TargetMethod("getString")
    public static String getAndroidID2(
            ContentResolver paramContentResolver, String paramString) {
        if (paramString.equals("android_id")) {
            return PhoneInfoUtil.getAndroidId(AppContextHolder.context);
        }
        return Settings.System.getString(paramContentResolver, paramString);
    }

    /**
     * The WifiInfo argument is never read. The address comes from MacUtil with the global
     * AppContextHolder context, and MacUtil is excluded so its own lookup keeps the original call.
     */
    @Ignore(value = {
            "android/", "androidx/", "kotlin/",
            "com/tencent/sensitive/",
            "com.tencent.gallerymanager.net.sharknetwork.util.MacUtil.class",
    })
    @TargetClass("android.net.wifi.WifiInfo")
    @TargetMethod("getMacAddress")
    public static String getMacAddress(WifiInfo paramWifiInfo) {
        return MacUtil.getMacAddress(AppContextHolder.context);
    }

    @Ignore(value = {
            "android/", "androidx/", "kotlin/",
            "com/tencent/sensitive/",
            "com.tencent.gallerymanager.net.device.DeviceInfoUtil.class",
    })
    @TargetClass("android.telephony.TelephonyManager")
    @TargetMethod("getImei")
    public static String getImei(TelephonyManager telephonyManager) {
        return PicAiConfig.getDeviceId(AppContextHolder.context);
    }

    /**
     * The slot-index overload discards sim, so slot 0 and slot 1 both get the same lookup as the
     * no-argument form.
     */
    @Ignore(value = {
            "android/", "androidx/", "kotlin/",
            "com/tencent/sensitive/",
            "com.tencent.gallerymanager.net.device.DeviceInfoUtil.class",
    })
    @TargetClass("android.telephony.TelephonyManager")
    @TargetMethod("getImei")
    public static String getImei(TelephonyManager telephonyManager, int sim) {
        return PicAiConfig.getDeviceId(AppContextHolder.context);
    }


    @Ignore(value = {
            "android/", "androidx/", "kotlin/",
            "com/tencent/sensitive/",
            "com.tencent.gallerymanager.net.device.DeviceInfoUtil.class",
    })
    @TargetClass("android.telephony.TelephonyManager")
    @TargetMethod("getDeviceId")
    public static String getDeviceId(TelephonyManager telephonyManager) {
        return PicAiConfig.getDeviceId(AppContextHolder.context);
    }

    /**
     * sim is discarded, so every slot gets the single-slot answer.
     */
    @Ignore(value = {
            "android/", "androidx/", "kotlin/",
            "com/tencent/sensitive/",
            "com.tencent.gallerymanager.net.device.DeviceInfoUtil.class",
    })
    @TargetClass("android.telephony.TelephonyManager")
    @TargetMethod("getDeviceId")
    public static String getDeviceId(TelephonyManager telephonyManager, int sim) {
        return PicAiConfig.getDeviceId(AppContextHolder.context);
    }

    /**
     * The Java name differs from the target; TargetMethod carries "getSubscriberId". The answer
     * comes from PicAiConfig.getImsi with the app context.
     */
    @Ignore(value = {
            "android/", "androidx/", "kotlin/",
            "com/tencent/sensitive/",
            "com.tencent.gallerymanager.net.device.DeviceInfoUtil.class",
    })
    @TargetClass("android.telephony.TelephonyManager")
    @TargetMethod("getSubscriberId")
    public static String getImsi(TelephonyManager telephonyManager) {
        return PicAiConfig.getImsi(AppContextHolder.context);
    }


    /**
     * sim is discarded, so every slot gets the same PicAiConfig.getImsi lookup.
     */
    @Ignore(value = {
            "android/", "androidx/", "kotlin/",
            "com/tencent/sensitive/",
            "com.tencent.gallerymanager.net.device.DeviceInfoUtil.class",
    })
    @TargetClass("android.telephony.TelephonyManager")
    @TargetMethod("getSubscriberId")
    public static String getImsi(TelephonyManager telephonyManager, int sim) {
        return PicAiConfig.getImsi(AppContextHolder.context);
    }

    /**
     * MEID requests use PicAiConfig.getDeviceId, the same lookup as IMEI, not a separate MEID
     * source.
     */
    @Ignore(value = {
            "android/", "androidx/", "kotlin/",
            "com/tencent/sensitive/",
            "com.tencent.gallerymanager.net.device.DeviceInfoUtil.class",
    })
    @TargetClass("android.telephony.TelephonyManager")
    @TargetMethod("getMeid")
    public static String getMeid(TelephonyManager telephonyManager) {
        return PicAiConfig.getDeviceId(AppContextHolder.context);
    }


    /**
     * sim is discarded, as in the other slot-index overloads.
     */
    @Ignore(value = {
            "android/", "androidx/", "kotlin/",
            "com/tencent/sensitive/",
            "com.tencent.gallerymanager.net.device.DeviceInfoUtil.class",
    })
    @TargetClass("android.telephony.TelephonyManager")
    @TargetMethod("getMeid")
    public static String getMeid(TelephonyManager telephonyManager, int sim) {
        return PicAiConfig.getDeviceId(AppContextHolder.context);
    }

    @Ignore(value = {
            "android/", "androidx/", "kotlin/",
            "com/tencent/sensitive/",
            "com.tencent.gallerymanager.net.device.DeviceInfoUtil.class",
    })
    @TargetClass("android.telephony.TelephonyManager")
    @TargetMethod("getLine1Number")
    public static String getPhoneNumber(TelephonyManager telephonyManager) {
        return PicAiConfig.getPhoneNumber(AppContextHolder.context);
    }


    /**
     * sim is discarded, so each slot reports the same number lookup.
     */
    @Ignore(value = {
            "android/", "androidx/", "kotlin/",
            "com/tencent/sensitive/",
            "com.tencent.gallerymanager.net.device.DeviceInfoUtil.class",
    })
    @TargetClass("android.telephony.TelephonyManager")
    @TargetMethod("getLine1Number")
    public static String getPhoneNumber(TelephonyManager telephonyManager, int sim) {
        return PicAiConfig.getPhoneNumber(AppContextHolder.context);
    }


    /**
     * Unlike the identifier lookups above, this passes the WifiInfo receiver through to
     * PicAiConfig.getBssid.
     */
    @Ignore(value = {
            "android/", "androidx/", "kotlin/",
            "com/tencent/sensitive/",
            "com.tencent.gallerymanager.net.device.DeviceInfoUtil.class",
    })
    @TargetClass("android.net.wifi.WifiInfo")
    @TargetMethod("getBSSID")
    public static String getBSSID(WifiInfo wifiinfo) {
        return PicAiConfig.getBssid(wifiinfo);
    }


    /**
     * Passes the WifiInfo receiver through to PicAiConfig.getSsid, as getBSSID does.
     */
    @Ignore(value = {
            "android/", "androidx/", "kotlin/",
            "com/tencent/sensitive/",
            "com.tencent.gallerymanager.net.device.DeviceInfoUtil.class",
    })
    @TargetClass("android.net.wifi.WifiInfo")
    @TargetMethod("getSSID")
    public static String getSSID(WifiInfo wifiinfo) {
        return PicAiConfig.getSsid(wifiinfo);
    }

    /**
     * Always returns null without touching the ClipboardManager. Callers already need a null
     * check, since the platform also returns null when the clipboard is empty.
     */
    @Ignore(value = {
            "android/", "androidx/", "kotlin/",
            "com/tencent/sensitive/",
    })
    @TargetClass("android.content.ClipboardManager")
    @TargetMethod("getPrimaryClip")
    public static ClipData getPrimaryClip(ClipboardManager clipboardManager) {
        return null;
    }

    /**
     * Returns null for every request, whatever content format was asked for, so Flutter code sees
     * an empty clipboard.
     */
    @Ignore(value = {
            "android/", "androidx/", "kotlin/",
            "com/tencent/sensitive/",
            "com.tencent.gallerymanager.net.device.DeviceInfoUtil.class",
    })
    @TargetClass("io.flutter.embedding.engine.systemchannels.PlatformChannel.PlatformMessageHandler")
    @TargetMethod("getClipboardData")
    public static CharSequence getClipboardData(
            PlatformChannel.PlatformMessageHandler platformMessageHandler,
            @Nullable PlatformChannel.ClipboardContentFormat clipboardContentFormat) {
        return null;
    }

    /**
     * Forwards the NetworkInfo receiver to PicAiConfig.getExtraInfo.
     */
    @Ignore(value = {
            "android/", "androidx/", "kotlin/",
            "com/tencent/sensitive/",
            "com.tencent.gallerymanager.net.device.DeviceInfoUtil.class",
    })
    @TargetClass("android.net.NetworkInfo")
    @TargetMethod("getExtraInfo")
    public static String getExtraInfo(NetworkInfo networkInfo) {
        return PicAiConfig.getExtraInfo(networkInfo);
    }

    /**
     * The interface argument is not consulted. Every NetworkInterface gets the bytes of the one
     * address MacUtil reports, converted by MacUtil.macToBytes. As with exec, "java/" is in the
     * Ignore list, and MacUtil is excluded too.
     */
    @Ignore(value = {
            "android/", "androidx/", "kotlin/", "java/",
            "com/tencent/sensitive/",
            "com.tencent.gallerymanager.net.sharknetwork.util.MacUtil.class",
    })
    @TargetClass("java.net.NetworkInterface")
    @TargetMethod("getHardwareAddress")
    public static byte[] getMacByApi(NetworkInterface networkInterface) {
        return MacUtil.macToBytes(MacUtil.getMacAddress(AppContextHolder.context));
    }

    @TargetClass("android.content.pm.PackageManager")
    @TargetMethod("getPackageInfo")
    @Ignore(value = {
            "android/",
            "androidx/",
            "kotlin/",
            "com.tencent.ReplaceConfig.class",
    })
    public static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags) {
        try {
            // The real lookup runs only when PicAiConfig.isPackageInfoAllowed() is true.
            if (PicAiConfig.isPackageInfoAllowed()) {
                return pm.getPackageInfo(packageName, flags);
            }
            // A refusal is raised as NameNotFoundException, the checked exception the platform
            // uses for an unknown package, so callers' existing catch blocks treat it as a missing
            // package.
            throw new PackageManager.NameNotFoundException();
        } catch (Throwable thrown) {
            // Every Throwable is rethrown as is, whether it is the NameNotFoundException above or
            // a failure from the real lookup. The signature declares no checked exception, and
            // sneakyThrow is how the checked one still reaches callers.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it in the signature.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic casts are erased, so no runtime check happens and the original object is thrown
        // unchanged. At the call site T is inferred as RuntimeException, so callers need no throws
        // clause. The RuntimeException return type exists only so the call can be written after
        // throw.
        throw (T) thrown;
    }
}
