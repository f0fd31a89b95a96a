package com.tencent.gallerymanager.smartbeauty.vertex;

/**
 * Quad data for the GL filters: the full-screen vertex strip (x, y per corner, in
 * triangle-strip order bottom-left, bottom-right, top-left, top-right) and helpers that turn or
 * flip it.
 */
public final class BeautyVertices {
    public static final float[] VERTICES = {
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f};

    private BeautyVertices() {
    }

    /**
     * The quad turned by flipType, then mirrored left-right (flipHorizontal) and/or upside down
     * (flipVertical). Returns a new array.
     */
    public static float[] getVertices(BeautyFlipType flipType, boolean flipHorizontal, boolean flipVertical) {
        float[] result = VERTICES.clone();
        int turns = flipType == null ? 0 : flipType.ordinal();
        for (int t = 0; t < turns; t++) {
            for (int i = 0; i < result.length; i += 2) {
                // 90 degrees counter-clockwise: (x, y) -> (-y, x).
                float x = result[i];
                result[i] = -result[i + 1];
                result[i + 1] = x;
            }
        }
        for (int i = 0; i < result.length; i += 2) {
            if (flipHorizontal) {
                result[i] = -result[i];
            }
            if (flipVertical) {
                result[i + 1] = -result[i + 1];
            }
        }
        return result;
    }

    /**
     * Flips texture coordinates (s, t pairs in 0..1) upside down in place when flipVertical, so a
     * bitmap uploaded top row first shows the right way up in GL's bottom-up space.
     */
    public static void transformTexCoords(float[] texCoords, boolean flipVertical) {
        if (texCoords == null || !flipVertical) {
            return;
        }
        for (int i = 1; i < texCoords.length; i += 2) {
            texCoords[i] = 1f - texCoords[i];
        }
    }
}
