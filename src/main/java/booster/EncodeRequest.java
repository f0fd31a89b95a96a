package booster;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Codec for the JSON payloads the booster exchanges with other apps in broadcast extras ("dat", "data"):
 * UTF-8 text in URL-safe Base64 without line breaks.
 */
final class EncodeRequest {
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

    private EncodeRequest() {
    }

    static String encode(String content) {
        return Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), FLAGS);
    }

    static String decode(String encoded) {
        return new String(Base64.decode(encoded, FLAGS), StandardCharsets.UTF_8);
    }
}
