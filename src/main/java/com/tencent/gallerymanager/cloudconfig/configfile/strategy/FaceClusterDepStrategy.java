/*
 * When the face cluster config file parses to a non-null value, asks the online dependency loader
 * to update using the FaceClusterDepConfig instance; otherwise it does nothing. The parsed value
 * itself is not passed on.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.strategy;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.ConfigFileAccessor;
import com.tencent.gallerymanager.onlinedepend.model.FaceClusterDepConfig;
import com.tencent.gallerymanager.prefs.OnlineDependLoader;

class FaceClusterDepStrategy implements ConfigFileStrategy {
    @Override
    public void execute() {
        loadFaceClusterDep();
    }

    private void loadFaceClusterDep() {
        if (null != ConfigFileAccessor.getFaceClusterConfig()) {
            OnlineDependLoader.getInstance()
                    .updateConfig(FaceClusterDepConfig.instance());
        }
    }
}
