/*
 * A TextView with the three standard view constructors plus setStrList, which accepts a list but
 * leaves the view's text and state unchanged, so the displayed text comes only from ordinary
 * TextView calls.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

public class PlaygroundTextView extends TextView {
    @SuppressWarnings("unused")
    public PlaygroundTextView(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public PlaygroundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public PlaygroundTextView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
    }

    public void setStrList(ArrayList<String> strList) {
        // Intentionally does nothing.
    }
}
