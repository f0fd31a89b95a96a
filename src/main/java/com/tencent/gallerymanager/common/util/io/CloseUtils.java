package com.tencent.gallerymanager.common.util.io;

import java.io.Closeable;

/**
 * Closes streams, readers and cursors, ignoring null and any failure to close.
 */
public final class CloseUtils {
    private CloseUtils() {
    }

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
            // nothing left to do with a stream that will not close
        }
    }

    public static void closeQuietly(Closeable closeable) {
        close(closeable);
    }
}
