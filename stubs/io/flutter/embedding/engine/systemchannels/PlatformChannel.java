// Stand-in for Flutter's platform channel (io.flutter.embedding.engine.systemchannels.PlatformChannel): only the types ReplaceConfig names.
package io.flutter.embedding.engine.systemchannels;

public class PlatformChannel {

    public enum ClipboardContentFormat {
        PLAIN_TEXT
    }

    public interface PlatformMessageHandler {
        CharSequence getClipboardData(ClipboardContentFormat format);
    }
}
