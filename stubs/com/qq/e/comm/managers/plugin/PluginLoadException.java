// Stand-in for the ad SDK's plugin load failure.
package com.qq.e.comm.managers.plugin;

public class PluginLoadException extends Exception {
    public PluginLoadException(String message) {
        super(message);
    }
}
