/*
 * Holds one mutable int that several callers can share and update.
 */
package com.tencent.gallerymanager.classify.model;

public class IntBox{
    public int value;
    public IntBox(int value) {
        this.value = value;
    }
}
