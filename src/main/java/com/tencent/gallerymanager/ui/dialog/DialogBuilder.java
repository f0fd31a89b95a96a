package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;

import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

/**
 * Dialog settings filled in field by field by the older screens and handed to a dialog such as
 * {@link ConfirmDialog}; the fields are those of {@link DialogParams}.
 */
public class DialogBuilder extends DialogParams {
    public DialogBuilder(Context context) {
        super(context);
    }
}
