// Stand-in for the PAG animation SDK (org.libpag.PAGImage): wraps a GL texture and its scale mode; no PAG engine runs here.
package org.libpag;

public class PAGImage {
    private final int textureId;
    private final int width;
    private final int height;
    private int scaleMode = PAGScaleMode.LetterBox;

    private PAGImage(int textureId, int width, int height) {
        this.textureId = textureId;
        this.width = width;
        this.height = height;
    }

    public static PAGImage FromTexture(int textureId, int textureTarget, int width, int height) {
        return new PAGImage(textureId, width, height);
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public int scaleMode() {
        return scaleMode;
    }

    public void setScaleMode(int mode) {
        this.scaleMode = mode;
    }
}
