/*
 * Turns a downloaded moment config file into the active MomentConfig, keeping whichever has the
 * higher version: the download or the config readCachedConfig currently picks.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.parser.moment;

import android.text.TextUtils;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.StringConfigFileParser;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;
import com.tencent.gallerymanager.cloudconfig.configfile.manager.ConfigFileStore;
import com.tencent.gallerymanager.ui.main.story.moment.MomentConfigLoader;

import app.lib.crash.report.CrashReporter;

import org.json.JSONObject;

public class MomentConfigSource extends StringConfigFileParser {

    @Override
    protected ConfigResult parseFile(int i) {
        String jsonData = loadString(i);
        String logMessage = i + " " + jsonData;
        MomentConfig momentConfig = new MomentConfig();
        // An empty download clears the stored file for this id and tells the loader to load with
        // no config; the MomentConfig returned is then empty.
        if (TextUtils.isEmpty(jsonData)) {
            ConfigFileStore.clearConfigFile(i);
            MomentConfigLoader.getInstance().loadConfig(null);
        } else {
            try {
                JSONObject json = new JSONObject(jsonData);
                momentConfig.parseConfig(json);
                MomentConfig momentConfig2 = new MomentConfig();
                // readCachedConfig already picks the stored copy or the bundled one, so the
                // download is compared against whichever is active.
                JSONObject cachedConfig = MomentConfig.readCachedConfig();
                if (cachedConfig != null) {
                    momentConfig2.version = cachedConfig.optInt("version", 0);
                    // Only a strictly newer download is saved: downloaded 7 over cached 5 is
                    // stored, while 5 over 5 keeps the cached config.
                    if (momentConfig2.version < momentConfig.version) {
                        MomentConfig.saveConfig(jsonData);
                    } else {
                        // the stored config is not older, so it replaces the downloaded one
                        momentConfig = new MomentConfig();
                        momentConfig.parseConfig(cachedConfig);
                    }
                } else {
                    MomentConfig.saveConfig(jsonData);
                }
                MomentConfig.setInstance(momentConfig);
            } catch (Throwable th) {
                th.printStackTrace();
                // After a failure, the config parsed up to that point is still returned.
                CrashReporter.reportException(Thread.currentThread(), th, null, null);
            }
        }
        return momentConfig;
    }
}
