// Stand-in for Flutter's FlutterInjector (io.flutter.FlutterInjector): holds the loader the host installs; no engine runs here.
package io.flutter;

import io.flutter.embedding.engine.loader.FlutterLoader;

public final class FlutterInjector {
    private static FlutterInjector instance;

    private final FlutterLoader flutterLoader;

    private FlutterInjector(FlutterLoader flutterLoader) {
        this.flutterLoader = flutterLoader;
    }

    public static void setInstance(FlutterInjector injector) {
        instance = injector;
    }

    public static FlutterInjector instance() {
        if (instance == null) {
            instance = new Builder().build();
        }
        return instance;
    }

    public FlutterLoader flutterLoader() {
        return flutterLoader;
    }

    public static final class Builder {
        private FlutterLoader flutterLoader;

        public Builder setFlutterLoader(FlutterLoader flutterLoader) {
            this.flutterLoader = flutterLoader;
            return this;
        }

        public FlutterInjector build() {
            return new FlutterInjector(flutterLoader != null ? flutterLoader : new FlutterLoader());
        }
    }
}
