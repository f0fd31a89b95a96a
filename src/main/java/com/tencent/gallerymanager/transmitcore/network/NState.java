/*
 * Network states, each with a fixed integer code that toInt returns; unknowable maps to 0.
 */
package com.tencent.gallerymanager.transmitcore.network;

public enum NState {

    available(1),

    disable(-1),

    need_pass(2),

    no_network(3),

    unknowable(0);

    int value = 0;

    private NState(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }

}
