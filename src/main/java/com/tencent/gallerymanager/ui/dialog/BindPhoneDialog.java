package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;

import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;

/**
 * Asks the user to bind a phone number (dialog type 22). Title, message and buttons come from the builder's params.
 */
public class BindPhoneDialog extends ButtonDialog {
    public BindPhoneDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
    }
}
