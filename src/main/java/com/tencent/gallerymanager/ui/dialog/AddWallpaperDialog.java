package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;

/**
 * Tells, the first time the wallpapers page opens, what it does (dialog type 29): one button (the
 * caller's "Got it"); title and message the builder's, else the page's own words.
 */
public class AddWallpaperDialog extends ButtonDialog {
    public AddWallpaperDialog(Context context, DialogParams dialogParams) {
        super(context, withWords(context, dialogParams));
    }

    private static DialogParams withWords(Context context, DialogParams params) {
        params.singleButton = true;
        if (params.title == null) {
            params.title = context.getString(R.string.str_tips_wallpaper);
        }
        if (params.message == null) {
            params.message = context.getString(R.string.add_wallpaper_intro);
        }
        return params;
    }
}
