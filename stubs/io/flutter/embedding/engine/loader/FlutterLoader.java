// Stand-in for Flutter's FlutterLoader (io.flutter.embedding.engine.loader): records that initialization was asked for; no native library is loaded.
package io.flutter.embedding.engine.loader;

import android.content.Context;

public class FlutterLoader {
    private boolean initialized;

    public void startInitialization(Context applicationContext) {
        initialized = true;
    }

    public boolean initialized() {
        return initialized;
    }
}
