/*
 * Holder whose constructor takes a single text string.
 */
package com.tencent.gallerymanager.ui.main.moment.data;

public class TextHolder {
    public TextHolder(String text) {
    }
}
