/*
 * Converts a float position into a value of type T.
 */
package com.tencent.gallerymanager.ui.components.damufastscroller.base;

public interface OffsetConverter<T> {
    T convertOffset(float position);
}
