// Stand-in for the Mosaic ad engine's configuration (com.tencent.ams.mosaic.MosaicConfig): only the image loader hook.
package com.tencent.ams.mosaic;

public class MosaicConfig {
    public interface ImageLoader {
    }
}
