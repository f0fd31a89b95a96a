/*
 * Possible outcomes of a network check, each carrying a fixed int code that toInt returns.
 */
package com.tencent.gallerymanager.transmitcore.network;

public enum NetStatus {
    available(1), disable(-1), need_pass(2), no_network(3), unknowable(0);

    int value = 0;

    NetStatus(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }
}
