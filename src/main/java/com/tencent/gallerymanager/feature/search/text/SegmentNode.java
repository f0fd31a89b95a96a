package com.tencent.gallerymanager.feature.search.text;

/**
 * One step of a Viterbi path: the state chosen for a character and the path before it.
 */
public class SegmentNode {
    public final char state;
    public final SegmentNode prev;

    public SegmentNode(char state, SegmentNode prev) {
        this.state = state;
        this.prev = prev;
    }
}
