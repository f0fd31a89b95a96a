package com.tencent.gallerymanager.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;

/**
 * Asks before a paid action: a picture, a title, a line below it and two buttons (the builder's
 * image dialog, {@link com.tencent.gallerymanager.ui.dialog.ButtonDialog.ImageTwoBtnDialog}).
 */
public class PayConfirmDialog {
    private static final int TYPE_IMAGE_TWO_BUTTONS = 54;

    public static void show(Context context, String title, String subTitle, String positiveText, String negativeText,
                            int imageResId, DialogInterface.OnClickListener positiveListener,
                            DialogInterface.OnClickListener negativeListener,
                            DialogInterface.OnCancelListener cancelListener) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(context,
                context instanceof Activity ? ((Activity) context).getClass() : null);
        // The image dialog shows the message as its title and the content text below it.
        builder.setMessage(title)
                .setContentText(subTitle)
                .setIconRes(imageResId)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setOnCancelListener(cancelListener);
        builder.createDialog(TYPE_IMAGE_TWO_BUTTONS).show();
    }
}
