// Stand-in for the PAG animation SDK (org.libpag.PAGLayer): a layer of a PAG composition; no PAG engine runs here.
package org.libpag;

public class PAGLayer {
    public static final int LayerTypeUnknown = 0;
    public static final int LayerTypeImage = 5;

    private final String name;
    private final int editableIndex;
    private final int layerType;
    private final long startTime;
    private final long duration;
    private final PAGLayer parent;

    protected PAGLayer(String name, int editableIndex, int layerType, long startTime, long duration, PAGLayer parent) {
        this.name = name;
        this.editableIndex = editableIndex;
        this.layerType = layerType;
        this.startTime = startTime;
        this.duration = duration;
        this.parent = parent;
    }

    public String layerName() {
        return name;
    }

    public int editableIndex() {
        return editableIndex;
    }

    public int layerType() {
        return layerType;
    }

    /** Start time in microseconds. */
    public long startTime() {
        return startTime;
    }

    /** Duration in microseconds. */
    public long duration() {
        return duration;
    }

    public PAGLayer parent() {
        return parent;
    }
}
