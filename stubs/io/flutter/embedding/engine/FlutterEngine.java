// Stand-in for Flutter's engine (io.flutter.embedding.engine.FlutterEngine): no Dart code runs; its messenger delivers nothing.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
