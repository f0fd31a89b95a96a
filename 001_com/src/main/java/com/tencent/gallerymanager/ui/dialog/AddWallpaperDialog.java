package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;

import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;

/**
 * Asks before adding photos as wallpapers (dialog type 29). Title, message and buttons come from the builder's params.
 */
public class AddWallpaperDialog extends ButtonDialog {
    public AddWallpaperDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
    }
}
