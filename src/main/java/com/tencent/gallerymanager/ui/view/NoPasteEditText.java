/*
 * An EditText whose context-menu paste action is swallowed, so paste from that menu leaves the
 * text unchanged.
 */
package com.tencent.gallerymanager.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class NoPasteEditText extends EditText {

    public NoPasteEditText(Context context) {
        super(context);
    }

    public NoPasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoPasteEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Returning true marks paste as handled without inserting anything. Cut, copy and other
        // items go through to EditText.
        if (id == android.R.id.paste) {
            return true;
        }
        return super.onTextContextMenuItem(id);
    }
}
