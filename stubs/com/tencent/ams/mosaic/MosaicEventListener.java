// Stand-in for the Mosaic ad engine's event listener (com.tencent.ams.mosaic.MosaicEventListener).
package com.tencent.ams.mosaic;

public interface MosaicEventListener {
    void onEvent(MosaicEvent event);
}
