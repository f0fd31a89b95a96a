/*
 * Flutter host activity: on creation it registers the generated plugins with itself, so plugin
 * calls from the Flutter side find their handlers.
 */
package com.example.gallery_flutter_module_app;

import android.os.Bundle;

import io.flutter.app.FlutterActivity;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends FlutterActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    GeneratedPluginRegistrant.registerWith(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}
