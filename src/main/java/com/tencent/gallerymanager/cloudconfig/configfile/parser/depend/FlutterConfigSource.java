package com.tencent.gallerymanager.cloudconfig.configfile.parser.depend;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.StringConfigFileParser;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;
import com.tencent.gallerymanager.onlinedepend.model.FlutterDepConfig;
import com.tencent.gallerymanager.onlinedepend.model.OnlineDependConfig;

public final class FlutterConfigSource extends StringConfigFileParser {

    private static final String TAG = "b";

    /**
     * Only project version 4 is accepted. The update is skipped when the working copy has
     * both an equal or higher project version and an equal or higher version. So working project 4
     * version 9 is kept over project 4 version 2.
     */
    private final ConfigResult checkUpdate(String json) {
        FlutterDepConfig.instance().parseJson(json);
        OnlineDependConfig update = FlutterDepConfig.instance().getUpdate();
        OnlineDependConfig working = FlutterDepConfig.instance().getWorking();
        if (update == null) {
            return null;
        }
        if (update.mProjectVersion != 4) {
            return null;
        }
        String startMessage = "update start ProjectVersion=" + update.mProjectVersion;
        if (working != null && working.mProjectVersion >= update.mProjectVersion && working.mVersion >= update.mVersion) {
            return null;
        }
        FlutterDepConfig.instance().writeUpdate();
        String endMessage = "update end ProjectVersion=" + update.mProjectVersion;
        return new ConfigResult();
    }

    @Override
    protected ConfigResult parseFile(int i) {
        String jsonData = loadString(i);
        String logMessage = TAG + i;
        return checkUpdate(jsonData);
    }
}
