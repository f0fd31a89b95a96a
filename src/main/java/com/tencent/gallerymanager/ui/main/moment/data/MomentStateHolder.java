/*
 * Mutable holder with three int slots and an untyped payload object.
 */
package com.tencent.gallerymanager.ui.main.moment.data;

public class MomentStateHolder {
    public int first;
    public int second;
    public int third;
    public Object payload;
}
