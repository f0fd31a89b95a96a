package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;

import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;

/**
 * Recommends backing up photos (dialog type 35). Title, message and buttons come from the builder's params.
 */
public class BackupRecommandDialog extends ButtonDialog {
    public BackupRecommandDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
    }
}
