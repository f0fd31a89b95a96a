package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;

import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;

/**
 * Offers a home screen shortcut (dialog type 49). Title, message and buttons come from the builder's params.
 */
public class CreateShortCutDialog extends ButtonDialog {
    public CreateShortCutDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
    }
}
