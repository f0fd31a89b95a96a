/*
 * Wraps a single int index in a mutable public field.
 */
package com.tencent.gallerymanager.ui.main.moment.data;

public class IndexHolder {
    public int index;

    public IndexHolder(int index) {
        this.index = index;
    }
}
