package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;

import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

/**
 * The dialog settings under the name the older screens use; the fields are those of
 * {@link DialogParams}.
 */
public class DialogConfig extends DialogParams {
    public DialogConfig(Context context) {
        super(context);
    }
}
