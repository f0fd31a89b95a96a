/*
 * Text span that recolours the characters it covers with the colour last passed to setColor;
 * before any call the colour is 0, which Android treats as fully transparent.
 */
package com.tencent.gallerymanager.ui.view;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public class HighlightColorSpan extends CharacterStyle implements UpdateAppearance {
    private int color;

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setColor(color);
    }
}
