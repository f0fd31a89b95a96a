/*
 * Mutable holder for one int, starting at 0, passed between CloudConfigCmdHandler's steps.
 */
package com.tencent.gallerymanager.verify.state;

public final class ValueHolder {

    private int value;

    public ValueHolder() {
    }

    public final int getValue() {
        return value;
    }

    public final void setValue(final int value) {
        this.value = value;
    }
}
