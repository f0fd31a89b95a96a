/*
 * Builds and holds a shared list of moment resources, choosing between a config stored encrypted
 * in preferences and one bundled as a raw resource. getInstance lazily builds the shared instance
 * through createFromConfig, which takes the JSON from readCachedConfig and hands it to
 * parseConfig. saveConfig writes the encrypted copy that readCachedConfig later decrypts, and that
 * copy wins only while its version is above the bundled one. The public methods all lock on the
 * class object.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.parser.moment;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;
import com.tencent.gallerymanager.ui.main.moment.model.MomentResource;
import com.tencent.gallerymanager.util.PrefsUtil;

import app.lib.crash.report.CrashReporter;
import common.foundation.platform.app.base.context.AppContextHolder;
import app.storage.TeaCrypto;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MomentConfig extends ConfigResult {
    private static MomentConfig instance;
    /**
     * Entries keep the position 1, 2 or 3 they were parsed with, which getResourcesByType filters
     * on.
     */
    public ArrayList<MomentResource> resources = new ArrayList<>();
    public int version;

    /**
     * Adds one MomentResource per array element, tagged with position i; a failing element is
     * reported to CrashReporter and skipped so the rest still load. Existing entries are kept, not
     * cleared.
     */
    private void parseResources(JSONArray array, int i) {
        if (array == null) {
            return;
        }
        for (int index = 0; index < array.length(); index++) {
            try {
                this.resources.add(MomentResource.fromJson(array.optJSONObject(index), i));
            } catch (Throwable th) {
                th.printStackTrace();
                CrashReporter.reportException(Thread.currentThread(), th, null, null);
            }
        }
    }

    /** Returns the stored config if it is newer than the bundled one, otherwise the bundled config. */
    public static JSONObject readCachedConfig() throws JSONException {
        JSONObject json;
        synchronized (MomentConfig.class) {
            byte[] bytes = PrefsUtil.getInstance(AppContextHolder.appContext, "moment_config").getBytes("moment_config_resource");
            // No stored bytes, or an empty array, means nothing was saved, so the bundled config
            // is used.
            if (bytes == null || bytes.length <= 0) {
                json = new JSONObject(readRawConfig());
            } else {
                // A failed decryption gives null, and the code falls back to the bundled config.
                String decrypted = TeaCrypto.decryptToString(bytes);
                if (decrypted != null) {
                    JSONObject cached = new JSONObject(decrypted);
                    int optInt = cached.optInt("version", 0);
                    JSONObject raw = new JSONObject(readRawConfig());
                    // The stored copy must be strictly newer: stored 5 against bundled 3 keeps it,
                    // while stored 3 against bundled 3 removes the stored bytes so later reads go
                    // straight to the bundled file.
                    if (optInt > raw.optInt("version", 0)) {
                        json = cached;
                    } else {
                        PrefsUtil.getInstance(AppContextHolder.appContext, "moment_config").remove("moment_config_resource");
                        json = raw;
                    }
                } else {
                    json = new JSONObject(readRawConfig());
                }
            }
        }
        return json;
    }

    /**
     * Always returns a new instance; if reading the JSON throws JSONException, that instance has
     * no resources and version 0.
     */
    private static MomentConfig createFromConfig() {
        MomentConfig momentConfig;
        synchronized (MomentConfig.class) {
            momentConfig = new MomentConfig();
            try {
                JSONObject config = readCachedConfig();
                if (config != null) {
                    momentConfig.parseConfig(config);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return momentConfig;
    }

    /**
     * Joins the bundled resource's lines without separators; on any failure it closes whatever was
     * opened and returns an empty string.
     */
    private static String readRawConfig() {
        BufferedReader reader = null;
        InputStream stream = null;
        try {
            stream = AppContextHolder.appContext.getResources().openRawResource(R.raw.m_res_2019071701);
            reader = new BufferedReader(new InputStreamReader(stream));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            String result = builder.toString();
            try {
                reader.close();
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        } catch (Throwable th) {
            th.printStackTrace();
            try {
                if (reader != null) {
                    reader.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    public static void setInstance(MomentConfig momentConfig) {
        synchronized (MomentConfig.class) {
            if (instance != null) {
                instance = momentConfig;
            }
        }
    }

    /**
     * Stores the encrypted text under the same key that readCachedConfig reads back.
     */
    public static void saveConfig(String configJson) {
        synchronized (MomentConfig.class) {
            PrefsUtil.getInstance(AppContextHolder.appContext, "moment_config").putBytes("moment_config_resource", TeaCrypto.encryptString(configJson));
        }
    }

    /**
     * The lock taken again inside createFromConfig is the same reentrant class monitor, so the
     * nested call does not block.
     */
    public static MomentConfig getInstance() {
        MomentConfig momentConfig;
        synchronized (MomentConfig.class) {
            if (instance == null) {
                instance = createFromConfig();
            }
            momentConfig = instance;
        }
        return momentConfig;
    }

    /**
     * Returns a new list, so callers can iterate it without holding the lock.
     */
    public ArrayList<MomentResource> getResourcesByType(int i) {
        ArrayList<MomentResource> arrayList = new ArrayList<>();
        synchronized (MomentConfig.class) {
            Iterator<MomentResource> it = this.resources.iterator();
            while (it.hasNext()) {
                MomentResource next = it.next();
                if (next.position == i) {
                    arrayList.add(next);
                }
            }
        }
        return arrayList;
    }

    /**
     * Because parseResources appends, parsing twice into one instance would list each resource
     * twice; the shown callers parse into fresh instances.
     */
    public void parseConfig(JSONObject json) {
        synchronized (MomentConfig.class) {
            this.version = json.optInt("version", 0);
            parseResources(json.optJSONArray("resource_bedeck"), 1);
            parseResources(json.optJSONArray("resource_border"), 2);
            parseResources(json.optJSONArray("resource_filter"), 3);
        }
    }
}
