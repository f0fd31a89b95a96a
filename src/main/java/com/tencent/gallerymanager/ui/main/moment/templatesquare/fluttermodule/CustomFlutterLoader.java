package com.tencent.gallerymanager.ui.main.moment.templatesquare.fluttermodule;

import io.flutter.embedding.engine.loader.FlutterLoader;

/**
 * The loader FlutterBridgeActivity installs into FlutterInjector before any Flutter page starts.
 */
public class CustomFlutterLoader extends FlutterLoader {
}
