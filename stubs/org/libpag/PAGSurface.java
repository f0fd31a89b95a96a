// Stand-in for the PAG animation SDK (org.libpag.PAGSurface): a render target over a GL texture; no PAG engine draws into it.
package org.libpag;

public class PAGSurface {
    private final int textureId;
    private final int width;
    private final int height;

    private PAGSurface(int textureId, int width, int height) {
        this.textureId = textureId;
        this.width = width;
        this.height = height;
    }

    public static PAGSurface FromTexture(int textureId, int width, int height) {
        return new PAGSurface(textureId, width, height);
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public void release() {
    }
}
