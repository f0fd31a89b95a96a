// Stand-in for Flutter's BinaryMessenger (io.flutter.plugin.common): where channels register their handlers.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, Object handler);
}
