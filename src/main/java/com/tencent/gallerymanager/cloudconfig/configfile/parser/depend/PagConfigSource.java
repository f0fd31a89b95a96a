/*
 * Passes the PAG dependency description loaded for a file id to the PAGDepConfig singleton, which
 * parses it; the parsed update is persisted only if it exists and its version beats the working
 * copy's.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.parser.depend;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.StringConfigFileParser;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;
import com.tencent.gallerymanager.onlinedepend.model.OnlineDependConfig;
import com.tencent.gallerymanager.onlinedepend.model.PAGDepConfig;

public final class PagConfigSource extends StringConfigFileParser {

    private static final String TAG = "e";

    private final ConfigResult checkUpdate(String json) {
        // Parsing first fills the singleton state that getUpdate and getWorking then read.
        PAGDepConfig.instance().parseJson(json);
        OnlineDependConfig update = PAGDepConfig.instance().getUpdate();
        OnlineDependConfig working = PAGDepConfig.instance().getWorking();
        // Null here means the string yielded no update, so nothing is written.
        if (update == null) {
            return null;
        }
        if (working != null && working.mVersion >= update.mVersion) {
            return null;
        }
        PAGDepConfig.instance().writeUpdate();
        return new ConfigResult();
    }

    @Override
    protected ConfigResult parseFile(int i) {
        String jsonData = loadString(i);
        String logMessage = TAG + i;
        return checkUpdate(jsonData);
    }
}
