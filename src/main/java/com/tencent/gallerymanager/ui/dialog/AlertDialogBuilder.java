package com.tencent.gallerymanager.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;

/**
 * The older screens' dialog builder whose buttons take a View.OnClickListener: the same builder
 * as {@link DialogManager.DialogBuilder}, each button calling its listener (with no view); the
 * dialog closes itself after a button as it does for the other builders.
 */
public class AlertDialogBuilder extends DialogManager.DialogBuilder {
    public AlertDialogBuilder(Context context, Class<? extends Activity> activityClass) {
        super(context, activityClass);
    }

    public AlertDialogBuilder setPositiveButton(int resId, View.OnClickListener listener) {
        setPositiveButton(resId, toDialogListener(listener));
        return this;
    }

    public AlertDialogBuilder setNegativeButton(int resId, View.OnClickListener listener) {
        setNegativeButton(resId, toDialogListener(listener));
        return this;
    }

    private static DialogInterface.OnClickListener toDialogListener(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(null);
                }
            }
        };
    }
}
