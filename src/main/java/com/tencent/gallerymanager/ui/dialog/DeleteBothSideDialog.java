package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;

import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;

/**
 * Asks whether to delete on the phone and in the cloud (dialog type 13). Title, message and buttons come from the builder's params.
 */
public class DeleteBothSideDialog extends ButtonDialog {
    public DeleteBothSideDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
    }
}
