// Stand-in for Flutter's MessageCodec type (io.flutter.plugin.common.MessageCodec).
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
