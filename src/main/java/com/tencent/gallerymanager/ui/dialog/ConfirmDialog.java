package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;

import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;

/**
 * Asks the user to confirm: title, message and the two buttons of the params.
 */
public class ConfirmDialog extends ButtonDialog {
    public ConfirmDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
    }
}
