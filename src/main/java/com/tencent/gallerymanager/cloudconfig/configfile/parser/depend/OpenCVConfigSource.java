/*
 * Loads the OpenCV dependency description for a file id and feeds it through the OpenCVDepConfig
 * singleton, persisting the parsed update only when its version is strictly higher than the
 * working copy's.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.parser.depend;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.StringConfigFileParser;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;
import com.tencent.gallerymanager.onlinedepend.model.OnlineDependConfig;
import com.tencent.gallerymanager.onlinedepend.model.OpenCVDepConfig;

public final class OpenCVConfigSource extends StringConfigFileParser {

    private static final String TAG = "d";

    private final ConfigResult checkUpdate(String json) {
        OpenCVDepConfig.instance().parseJson(json);
        OnlineDependConfig update = OpenCVDepConfig.instance().getUpdate();
        OnlineDependConfig working = OpenCVDepConfig.instance().getWorking();
        if (update == null) {
            return null;
        }
        // Equal versions count as already current, so working 4 and update 4 return null without
        // writing.
        if (working != null && working.mVersion >= update.mVersion) {
            return null;
        }
        OpenCVDepConfig.instance().writeUpdate();
        // An empty result just marks that an update was stored.
        return new ConfigResult();
    }

    @Override
    protected ConfigResult parseFile(int i) {
        String jsonData = loadString(i);
        String logMessage = TAG + i;
        return checkUpdate(jsonData);
    }
}
