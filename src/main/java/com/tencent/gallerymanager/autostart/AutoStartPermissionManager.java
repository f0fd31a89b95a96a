/*
 * Decides whether this device gets the auto-start flow and launches the permission proxy activity
 * with a stored callback. getVendorCode and isAutoStartSupported read Build.MANUFACTURER and the
 * SDK level and test the same vendor/version pairs in the same order: Xiaomi on KitKat or later,
 * vivo, Huawei and OPPO on Lollipop or later, and Gionee. The two start methods add a callback to
 * the shared static map and pass its key to PimPermissionProxyActivity. getCallback and
 * removeCallback read and clear that map by the same key.
 */
package com.tencent.gallerymanager.autostart;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.gallerymanager.autostart2.GioneeAutoStart;
import com.tencent.gallerymanager.autostart2.HuaweiAutoStart;
import com.tencent.gallerymanager.autostart2.MiuiAutoStart;
import com.tencent.gallerymanager.autostart2.OemPermissionLauncher;
import com.tencent.gallerymanager.autostart2.VivoAutoStart;
import com.tencent.gallerymanager.permission.pim.ui.PimPermissionProxyActivity;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.concurrent.ConcurrentHashMap;

import pelmelix.common.module.pgsdk.RequestCallback;

public class AutoStartPermissionManager {

    /**
     * Callbacks keyed by their own hashCode(), which is sent as the "c_id" extra. A concurrent map
     * lets the map be read and changed from different threads. A second callback with an equal
     * hash replaces the first.
     */
    private static ConcurrentHashMap<Integer, RequestCallback> mCallbacks = new ConcurrentHashMap<Integer, RequestCallback>();

    /**
     * Gets the auto-start status from the matching vendor helper. Only the first matching branch
     * runs. For example, Xiaomi below KitKat or Huawei below Lollipop matches no branch and gets
     * 2.
     */
    public static int getVendorCode() {
        int sdkInt = Build.VERSION.SDK_INT;
        String manufacturer;
        try {
            manufacturer = Build.MANUFACTURER;
        } catch (Throwable t) {
            t.printStackTrace();
            manufacturer = "";
        }

        if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("xiaomi") && sdkInt >= Build.VERSION_CODES.KITKAT) {
            return MiuiAutoStart.getMiuiAutoStartState();
        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("vivo")) {
            return VivoAutoStart.getVivoAutoStartStatusCompat();
        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("huawei") && sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            return HuaweiAutoStart.getDefaultStatus();
        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("oppo") && sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            return OemPermissionLauncher.getRequestCode();
        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("gionee")) {
            return GioneeAutoStart.getStatusForUi();
        }
        // Unknown vendors, an empty manufacturer and a failed read of Build.MANUFACTURER all end
        // here.
        return 2;
    }

    public static RequestCallback getCallback(int requestCode) {
        return mCallbacks.get(requestCode);
    }

    /**
     * Returns true for exactly the vendor/version pairs that getVendorCode sends to a vendor
     * helper. Keep the two condition chains in step.
     */
    public static boolean isAutoStartSupported() {
        int sdkInt = Build.VERSION.SDK_INT;
        String manufacturer;
        try {
            manufacturer = Build.MANUFACTURER;
        } catch (Throwable t) {
            t.printStackTrace();
            manufacturer = "";
        }

        if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("xiaomi") && sdkInt >= Build.VERSION_CODES.KITKAT) {
            // 小米4.4以上直接支持
            return true;
        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("vivo")) {
            // vivo直接支持
            return true;
        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("huawei") && sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            // 华为5.0以上直接支持
            return true;
        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("oppo") && sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            // Oppo5.0以上直接支持
            return true;
        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("gionee")) {
            // 金立直接支持
            return true;
        }

        return false;
    }

    public static void startProxyTypeFour(RequestCallback callback) {
        Intent intent = new Intent(AppContextHolder.context, PimPermissionProxyActivity.class);
        // The callback must be non-null because its hashCode() becomes both the map key and the
        // extra. The callback stays in the map until removeCallback is called with that key.
        mCallbacks.put(callback.hashCode(), callback);
        intent.putExtra("c_id", callback.hashCode());
        intent.putExtra("type", 4);

        // 这里要加上FLAG_ACTIVITY_NEW_TASK，因为此处以Application启动Activiy，没有Activity栈
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 启动Activity进行加白
        AppContextHolder.context.startActivity(intent);
    }

    public static void startProxyTypeFive(RequestCallback callback) {
        Intent intent = new Intent(AppContextHolder.context, PimPermissionProxyActivity.class);
        mCallbacks.put(callback.hashCode(), callback);
        intent.putExtra("c_id", callback.hashCode());
        intent.putExtra("type", 5);

        // 这里要加上FLAG_ACTIVITY_NEW_TASK，因为此处以Application启动Activiy，没有Activity栈
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 启动Activity进行加白
        AppContextHolder.context.startActivity(intent);
    }

    /**
     * Must be called with the same "c_id" value, or the callback stays referenced by the static
     * map for the life of the process.
     */
    public static void removeCallback(int cid) {
        mCallbacks.remove(cid);
    }
}
