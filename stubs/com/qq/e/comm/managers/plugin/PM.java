// Stand-in for the ad SDK's plugin manager: no ad plugin exists in this build, so loading one always fails.
package com.qq.e.comm.managers.plugin;

import com.qq.e.comm.pi.POFactory;

public class PM {
    public POFactory getPOFactory(String name) throws PluginLoadException {
        throw new PluginLoadException("no ad plugin: " + name);
    }

    public POFactory getPOFactory() throws PluginLoadException {
        throw new PluginLoadException("no ad plugin");
    }
}
