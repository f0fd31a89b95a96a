package lib.foundation.device.support.version;

import android.os.Build;

/**
 * Whether this device can encode media (GIF/video) from images: the encoder path needs
 * MediaMuxer and Surface input, which exist from API 18.
 */
public final class EncodeRequest {
    private EncodeRequest() {
    }

    public static boolean isEncodeSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
