// Stand-in for the PAG animation SDK (org.libpag.PAGFile): PAG files can't be decoded without the engine, so Load gives null.
package org.libpag;

public class PAGFile extends PAGLayer {
    private PAGFile() {
        super("", -1, LayerTypeUnknown, 0, 0, null);
    }

    public static PAGFile Load(String path) {
        return null;
    }

    public int numImages() {
        return 0;
    }

    public PAGLayer[] getLayersByEditableIndex(int editableIndex, int layerType) {
        return new PAGLayer[0];
    }

    public void replaceImage(int editableIndex, PAGImage image) {
    }
}
