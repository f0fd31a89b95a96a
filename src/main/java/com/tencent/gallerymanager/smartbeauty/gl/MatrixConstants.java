package com.tencent.gallerymanager.smartbeauty.gl;

/**
 * The identity transform the GL filters start from (column-major 4x4).
 */
public final class MatrixConstants {
    public static final float[] ORIGINAL_MATRIX = {
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1};

    private MatrixConstants() {
    }

    /** A fresh identity matrix the caller may change. */
    public static float[] getOriginalMatrix() {
        return ORIGINAL_MATRIX.clone();
    }
}
