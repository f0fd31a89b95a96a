/*
 * Holds one patch description and turns a JSON config string into it. parse hands the string to
 * LanvaLioConfigParser, which reads config_version and then calls readFromJson on a fresh
 * instance, so readFromJson fills the fields and parse returns that instance.
 */
package app.guard;

import android.text.TextUtils;

import com.tencent.gallerymanager.cloudconfig.configfile.lanvalio.LanvalioConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class LanvaLioConfig {

    public String osVersion;

    public String patchUrl;

    public String patchVersion;

    public long[] patchClassIndexes;

    public String hostBuild;

    public String patchName;

    public String[] patchClassNames;

    public boolean patchEnable;

    public String patchDigest;

    public String[] patchClassNamesP;


    /**
     * Returns null for null or empty input; otherwise returns what the parser stored in
     * lanvalioInfo, which it sets only after config_version was read.
     */
    public static LanvaLioConfig parse(String configJsonStr) {
        if (TextUtils.isEmpty(configJsonStr)) {
            return null;
        }
        LanvalioConfig config = new LanvalioConfig();
        LanvaLioConfigParser.parseConfig(config, configJsonStr);
        return config.lanvalioInfo;
    }

    public void readFromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            hostBuild = json.optString("host_build");
            patchName = json.optString("patch_name");
            patchVersion = json.optString("patch_version");
            osVersion = json.optString("os_version");
            patchUrl = json.optString("patch_url");
            patchDigest = json.optString("patch_digest");
            patchEnable = json.optBoolean("patch_enable");
            // Missing top-level keys take the opt defaults: empty string, false, 0. Index i of the
            // three arrays comes from the same patch_class entry. Inside the loop, getString
            // throws on a missing name and the catch swallows it, leaving later slots null or 0.
            // For example, with three entries where entry 1 lacks class_name_p, slot 0 is full,
            // names[1] is set and slot 2 is empty.
            JSONArray classArray = json.optJSONArray("patch_class");
            if (classArray != null && classArray.length() > 0) {
                patchClassIndexes = new long[classArray.length()];
                patchClassNames = new String[classArray.length()];
                patchClassNamesP = new String[classArray.length()];
                for (int i = 0; i < classArray.length(); i++) {
                    JSONObject jsonAt = classArray.getJSONObject(i);
                    patchClassNames[i] = jsonAt.getString("class_name");
                    patchClassNamesP[i] = jsonAt.getString("class_name_p");
                    patchClassIndexes[i] = jsonAt.optLong("class_idx");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
