package com.tencent.gallerymanager.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;

/**
 * Shows a message with two buttons (a {@link com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog}).
 */
public class MessageDialog {

    public static void show(Context context, String title, String message,
                            String positiveText, DialogInterface.OnClickListener positiveListener,
                            String negativeText, DialogInterface.OnClickListener negativeListener,
                            DialogInterface.OnCancelListener cancelListener) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(context,
                context instanceof Activity ? ((Activity) context).getClass() : null);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setOnCancelListener(cancelListener);
        builder.createDialog(DialogManager.DialogBuilder.TYPE_TWO_BUTTON).show();
    }
}
