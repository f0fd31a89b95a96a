/*
 * Persists the download config in PrefStore. Its four string fields are encrypted with TeaCrypto
 * and Base64-encoded, while its numeric fields are stored plainly. saveConfig and loadConfig use
 * the same key for each field, so a saved config loads back field for field, and clear blanks all
 * of them.
 */
package c.f.k.e.tinker;

import android.text.TextUtils;

import app.galrodor.ReportCmdHandler;
import app.storage.TeaCrypto;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.util.Base64Util;

public class TinkerPrefs {

    // 读取本地加密存储的值
    private String loadValue(String key) {

        // An empty or absent value maps to "" without decrypting, which is how cleared keys read
        // back.
        String value = PrefStore.getInstance().getString(key, "");
        if (TextUtils.isEmpty(value)) {
            return "";
        } else {
            String sec = TeaCrypto.decryptToString(Base64Util.decode(value));
            return sec;
        }
    }

    private void saveValue(String key, String value) {

        // If the encrypted form encodes to an empty string, nothing is written and any earlier
        // value under the key stays in place.
        String encode_v = Base64Util.encode(TeaCrypto.encryptString(value));
        if (TextUtils.isEmpty(encode_v)) {
            return;
        }

        PrefStore.getInstance().putStringValue(key, encode_v);
    }

    public void clear() {

        // Strings are blanked directly rather than encrypted, which matches the empty check in
        // loadValue. TIN_N_R and TIN_N_R_C are not touched here.
        PrefStore.getInstance().putStringValue("TIN_U", "");
        PrefStore.getInstance().putStringValue("TIN_M", "");
        PrefStore.getInstance().putStringValue("TIN_V", "");
        PrefStore.getInstance().putStringValue("TIN_T_I", "");
        PrefStore.getInstance().putLong("TIN_S", 0);
        PrefStore.getInstance().putIntValue("TIN_N", 0);
        PrefStore.getInstance().putIntValue("TIN_N_T", 0);
        PrefStore.getInstance().putIntValue("TIN_T", 0);
    }

    public ReportCmdHandler.ReportConfig loadConfig() {

        // Never returns null; with nothing stored, every string field is "" and every number is 0.
        ReportCmdHandler.ReportConfig config = new ReportCmdHandler.ReportConfig();
        config.hash = loadValue("TIN_U");
        config.path = loadValue("TIN_M");
        config.id = loadValue("TIN_V");
        config.name = loadValue("TIN_T_I");
        config.expireTime = PrefStore.getInstance().getLong("TIN_S", 0);
        config.type = PrefStore.getInstance().getInt("TIN_N", 0);
        config.level = PrefStore.getInstance().getInt("TIN_N_T", 0);
        config.enabled = PrefStore.getInstance().getInt("TIN_T", 0);

        return config;
    }

    public void saveConfig(ReportCmdHandler.ReportConfig config) {

        if (config == null) {
            return;
        }

        saveValue("TIN_U", config.hash);
        saveValue("TIN_M", config.path);
        saveValue("TIN_V", config.id);
        saveValue("TIN_T_I", config.name);
        PrefStore.getInstance().putLong("TIN_S", config.expireTime);
        PrefStore.getInstance().putIntValue("TIN_N", config.type);
        PrefStore.getInstance().putIntValue("TIN_N_T", config.level);
        PrefStore.getInstance().putIntValue("TIN_T", config.enabled);
    }
}
