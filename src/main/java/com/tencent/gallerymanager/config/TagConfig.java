package com.tencent.gallerymanager.config;

/**
 * Versions of the on-device tagging models (face tagging and scene classification) that the app
 * info text shows; 0 while no model is loaded.
 */
public final class TagConfig {
    private static volatile int face;
    private static volatile int tf;

    private TagConfig() {
    }

    public static int getFace() {
        return face;
    }

    public static int getTf() {
        return tf;
    }
}
