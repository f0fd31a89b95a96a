/*
 * Parses the config JSON string into a LanvalioConfig: the version goes into lanvalioVersion and
 * the patch fields into a new LanvaLioConfig stored as lanvalioInfo.
 */
package app.guard;

import android.text.TextUtils;

import com.tencent.gallerymanager.cloudconfig.configfile.lanvalio.LanvalioConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class LanvaLioConfigParser {
    public static void parseConfig(LanvalioConfig config, String configString) {
        JSONObject jsonObject;
        LanvaLioConfig lanvaLio = new LanvaLioConfig();
        if (!TextUtils.isEmpty(configString) && config != null) {
            try {
                jsonObject = new JSONObject(configString);
                // getInt throws if config_version is missing or not numeric, so neither field is
                // set and readFromJson never runs.
                config.lanvalioVersion = jsonObject.getInt("config_version");
                lanvaLio.readFromJson(jsonObject);
                config.lanvalioInfo = lanvaLio;
                StringBuilder sb = new StringBuilder();
                sb.append("alden:lanvalio:");
                sb.append(configString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
