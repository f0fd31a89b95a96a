/*
 * Runs the same update check for the MnnIDAndSceneDepConfig singleton: the downloaded string is
 * parsed into it, and writeUpdate runs only when an update exists and its version exceeds the
 * working one.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.parser.depend;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.StringConfigFileParser;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;
import com.tencent.gallerymanager.onlinedepend.model.MnnIDAndSceneDepConfig;
import com.tencent.gallerymanager.onlinedepend.model.OnlineDependConfig;

public class MnnConfigSource extends StringConfigFileParser {
    @Override
    protected ConfigResult parseFile(int i) {
        return checkUpdate(loadString(i));
    }

    private ConfigResult checkUpdate(String json) {
        MnnIDAndSceneDepConfig.instance().parseJson(json);
        OnlineDependConfig update = MnnIDAndSceneDepConfig.instance().getUpdate();
        OnlineDependConfig working = MnnIDAndSceneDepConfig.instance().getWorking();
        if (update == null) {
            return null;
        }
        if (working != null && working.mVersion >= update.mVersion) {
            return null;
        }
        // Reached when working is null or older, for example working 2 and update 3; the empty
        // ConfigResult only signals that a write took place.
        MnnIDAndSceneDepConfig.instance().writeUpdate();
        return new ConfigResult();
    }
}
