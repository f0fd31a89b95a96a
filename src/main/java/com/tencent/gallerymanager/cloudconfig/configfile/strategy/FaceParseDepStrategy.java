/*
 * When the face parse config file parses to a non-null value, asks the online dependency loader to
 * update using the FaceParseDepConfig instance; otherwise it does nothing. The parsed value itself
 * is not passed on.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.strategy;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.ConfigFileAccessor;
import com.tencent.gallerymanager.onlinedepend.model.FaceParseDepConfig;
import com.tencent.gallerymanager.prefs.OnlineDependLoader;

public class FaceParseDepStrategy implements ConfigFileStrategy {
    @Override
    public void execute() {
        loadFaceParseDep();
    }

    private void loadFaceParseDep() {
        if (null != ConfigFileAccessor.getFaceParseConfig()) {
            OnlineDependLoader.getInstance()
                    .updateConfig(FaceParseDepConfig.instance());
        }
    }


}
