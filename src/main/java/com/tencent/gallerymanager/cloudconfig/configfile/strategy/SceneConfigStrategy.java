/*
 * Handles its config file by calling getMomentConfig and ignoring the result; any effect comes
 * from that call.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.strategy;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.ConfigFileAccessor;

public class SceneConfigStrategy implements ConfigFileStrategy {
    @Override
    public void execute() {
        ConfigFileAccessor.getMomentConfig();
    }
}
