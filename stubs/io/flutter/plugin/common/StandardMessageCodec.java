// Stand-in for Flutter's StandardMessageCodec (io.flutter.plugin.common): only its shared instance is used here.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
