/*
 * Persists three values in a private SharedPreferences file: the last applied build number, the
 * ROM fingerprint seen at that time, and a first-use timestamp. Each setter writes one key with a
 * synchronous commit, so the value is on disk before the call returns.
 */
package dorvera;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.framework.core.common.util.PushLogger;

public class ConfigDao {

    public static int getBuildNo(Context context) {
        // Returns 0 when nothing is stored yet, so any configured build number other than 0 counts
        // as a change.
        return getPrefs(context).getInt("build_no", 0);
    }

    public static void setBuildNo(Context context, int buildNo) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putInt("build_no", buildNo);
        PushLogger.info("TMF_PUSH_ConfigDao", "setBuildNo " + buildNo);
        edit.commit();
    }

    public static void setInitTime(Context context, long time) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putLong("init_time", time);
        edit.commit();
    }

    public static void setRomVersion(Context context, String romVersion) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        // Null or empty input is stored as an empty string, the same value getRomVersion returns
        // for a missing key.
        if (TextUtils.isEmpty(romVersion)) {
            romVersion = "";
        }
        PushLogger.info("TMF_PUSH_ConfigDao", "setRomVersion " + romVersion);
        edit.putString("rom_version", romVersion);
        edit.commit();
    }

    public static long getInitTime(Context context) {
        return getPrefs(context).getLong("init_time", 0);
    }

    public static String getRomVersion(Context context) {
        return getPrefs(context).getString("rom_version", "");
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("pushdm_c_d", Context.MODE_PRIVATE);
    }


}
