// Stand-in for the Mosaic ad engine's event (com.tencent.ams.mosaic.MosaicEvent): a named event.
package com.tencent.ams.mosaic;

public class MosaicEvent {
    private final String name;

    public MosaicEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
