// Stand-in for Flutter's plugin registry type (io.flutter.plugin.common.PluginRegistry); no plugins exist here.
package io.flutter.plugin.common;

public interface PluginRegistry {
}
