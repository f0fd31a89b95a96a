/*
 * Reads a downloaded face-cluster dependency description as a string, lets the
 * FaceClusterDepConfig singleton parse it, and has that singleton persist the update only when its
 * version is strictly higher than the working copy's.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.parser.depend;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.StringConfigFileParser;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;
import com.tencent.gallerymanager.onlinedepend.model.FaceClusterDepConfig;
import com.tencent.gallerymanager.onlinedepend.model.OnlineDependConfig;

public class FaceClusterConfigSource extends StringConfigFileParser {
    @Override
    protected ConfigResult parseFile(int i) {
        return checkUpdate(loadString(i));
    }

    private ConfigResult checkUpdate(String json) {
        FaceClusterDepConfig.instance().parseJson(json);
        OnlineDependConfig update = FaceClusterDepConfig.instance().getUpdate();
        OnlineDependConfig working = FaceClusterDepConfig.instance().getWorking();
        if (update == null) {
            return null;
        }
        // Only a strictly higher version goes through: working 5 with update 5 returns null, while
        // working 5 with update 6 writes.
        if (working != null && working.mVersion >= update.mVersion) {
            return null;
        }
        FaceClusterDepConfig.instance().writeUpdate();
        return new ConfigResult();
    }
}
