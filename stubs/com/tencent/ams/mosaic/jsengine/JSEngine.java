// Stand-in for the Mosaic ad engine's script engine (com.tencent.ams.mosaic.jsengine.JSEngine): its event center.
package com.tencent.ams.mosaic.jsengine;

import com.tencent.ams.mosaic.MosaicEventCenter;

public interface JSEngine {
    MosaicEventCenter getEventCenter();
}
