package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;

import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;

/**
 * Asks the user to allow the app to start on its own (dialog type 26). Title, message and buttons come from the builder's params.
 */
public class AutoRunAuthorityDialog extends ButtonDialog {
    public AutoRunAuthorityDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
    }
}
