/*
 * Produces an MD5 hash of the device IMEI, lowercased first, taken from the plugin's remote device
 * info or from TelephonyManager. The base class's readRawId supplies the raw value through
 * loadRawId.
 */
package com.qq.e.comm.plugin.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qq.e.comm.plugin.PluginHolder;
import com.qq.e.comm.util.GDTLogger;
import com.qq.e.comm.util.Md5Util;

public class ImeiReader extends DeviceInfoReader {

    @Override
    public String getEncodedId(Context context) {
        String imei = readRawId(context);
        // A null or empty IMEI yields null instead of a hash of an empty string.
        return !TextUtils.isEmpty(imei) ? Md5Util.encode(imei.toLowerCase()) : null;
    }

    @Override
    protected String loadRawId(Context context) {
        String imei = null;
        // From API 29 the empty string is returned, which getEncodedId then turns into null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            GDTLogger.d("SDk Version >= 29, can't get Imei");
            imei = "";
        } else {
            // Any exception, such as a missing phone permission, is swallowed and leaves imei
            // null.
            try {
                if (useRemoteData()) {
                    imei = PluginHolder.getInstance().getDeviceInfo().optString("imei");
                } else {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    imei = telephonyManager != null ? telephonyManager.getDeviceId() : null;
                }
            } catch (Exception e) {
            }
        }
        return imei;
    }
}
