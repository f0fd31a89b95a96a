// Stand-in for the Flutter tool's generated plugin list (io.flutter.plugins.GeneratedPluginRegistrant): this build has no plugins.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.PluginRegistry;

public final class GeneratedPluginRegistrant {
    public static void registerWith(PluginRegistry registry) {
    }

    public static void registerWith(FlutterEngine engine) {
    }
}
