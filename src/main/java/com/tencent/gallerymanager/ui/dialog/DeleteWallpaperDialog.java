package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;

import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;

/**
 * Asks before removing a wallpaper (dialog type 32). Title, message and buttons come from the builder's params.
 */
public class DeleteWallpaperDialog extends ButtonDialog {
    public DeleteWallpaperDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
    }
}
