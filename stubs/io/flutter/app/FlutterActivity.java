// Stand-in for Flutter's v1 host activity (io.flutter.app.FlutterActivity): a plain Activity host, no Flutter engine runs here.
package io.flutter.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.flutter.plugin.common.PluginRegistry;

public class FlutterActivity extends Activity implements PluginRegistry {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine would draw into this view; the stand-in leaves it empty.
        setContentView(new FrameLayout(this));
    }
}
