// Stand-in for the Mosaic ad engine's event center (com.tencent.ams.mosaic.MosaicEventCenter): hands each event to its listeners.
package com.tencent.ams.mosaic;

import java.util.concurrent.CopyOnWriteArrayList;

public class MosaicEventCenter {
    private final CopyOnWriteArrayList<MosaicEventListener> listeners = new CopyOnWriteArrayList<>();

    public void addEventListener(MosaicEventListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeEventListener(MosaicEventListener listener) {
        listeners.remove(listener);
    }
}
