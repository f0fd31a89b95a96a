/*
 * Wraps one int number set at construction and left publicly mutable.
 */
package com.tencent.gallerymanager.event2;

public class NumberEvent {
    public int number;

    public NumberEvent(int number) {
        this.number = number;
    }
}
