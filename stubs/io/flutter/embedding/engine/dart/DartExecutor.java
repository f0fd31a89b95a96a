// Stand-in for Flutter's Dart executor (io.flutter.embedding.engine.dart.DartExecutor): keeps the channel handlers, no Dart side exists.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.HashMap;

public class DartExecutor implements BinaryMessenger {
    private final HashMap<String, Object> handlers = new HashMap<>();

    @Override
    public void setMessageHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public Object getMessageHandler(String channel) {
        return handlers.get(channel);
    }
}
