/*
 * Hands a downloaded face-parse dependency description to the FaceParseDepConfig singleton, which
 * parses it and compares its pending update against the working copy; a ConfigResult comes back
 * only after the update has been written.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.parser.depend;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.StringConfigFileParser;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;
import com.tencent.gallerymanager.onlinedepend.model.FaceParseDepConfig;
import com.tencent.gallerymanager.onlinedepend.model.OnlineDependConfig;

public class FaceParseConfigSource extends StringConfigFileParser {
    @Override
    protected ConfigResult parseFile(int i) {
        String jsonData = loadString(i);
        String logMessage = "fileId = " + i + ";jsonData = " + jsonData;
        return checkUpdate(jsonData);
    }

    private ConfigResult checkUpdate(String json) {
        // parseJson must run first, since getUpdate and getWorking read the state it leaves in the
        // singleton.
        FaceParseDepConfig.instance().parseJson(json);
        OnlineDependConfig update = FaceParseDepConfig.instance().getUpdate();
        OnlineDependConfig working = FaceParseDepConfig.instance().getWorking();
        if (update == null) {
            return null;
        }
        // With no working copy, any update is written.
        if (working != null && working.mVersion >= update.mVersion) {
            return null;
        }
        FaceParseDepConfig.instance().writeUpdate();
        return new ConfigResult();
    }
}
