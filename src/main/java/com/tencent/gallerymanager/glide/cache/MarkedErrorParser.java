/*
 * Searches a Glide failure tree depth first for a non-Glide exception whose message contains KOD,
 * and returns the text after the first KOD in that message. A nested GlideException is searched
 * fully before its later siblings, and null is returned when nothing matches.
 */
package com.tencent.gallerymanager.glide.cache;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.GlideException;

import java.util.List;

public class MarkedErrorParser {
    public static String MARKER = "KOD";

    private static Exception findMarkedException(GlideException glideException) {
        if (glideException == null)
            return null;
        List<Throwable> causes = glideException.getCauses();
        if (causes != null && causes.size() > 0) {
            for (Throwable throwable : causes) {
                // A nested GlideException is only searched into and is never matched itself, even
                // when its own message contains the marker.
                if (throwable != null && throwable instanceof GlideException) {
                    Exception found = findMarkedException((GlideException) throwable);
                    if (found != null) {
                        return found;
                    }
                    continue;
                }
                if (throwable != null && throwable instanceof Exception && throwable.getMessage() != null && throwable.getMessage().contains(MARKER)) {
                    return (Exception) throwable;
                }
            }
        }
        return null;
    }

    @Nullable
    public static String extractMarkedValue(GlideException glideException) {
        Exception markedException = findMarkedException(glideException);
        if (markedException == null) {
            return null;
        }
        int i = markedException.getMessage().indexOf(MARKER);
        // Example: the message "fail KOD403" gives "403", and a marker at the very end gives an
        // empty string.
        return markedException.getMessage().substring(i + MARKER.length());
    }
}
