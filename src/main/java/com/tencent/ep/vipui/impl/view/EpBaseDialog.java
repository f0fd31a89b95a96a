package com.tencent.ep.vipui.impl.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Base of the VIP module's dialogs: a title-less dialog that tells its subclass when it has been
 * shown ({@link #onShow()}) and when it has gone ({@link #onDismiss()}).
 */
public class EpBaseDialog extends Dialog {

    public EpBaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void show() {
        super.show();
        onShow();
    }

    @Override
    public void dismiss() {
        boolean wasShowing = isShowing();
        super.dismiss();
        if (wasShowing) {
            onDismiss();
        }
    }

    /** Called after the dialog is shown. */
    protected void onShow() {
    }

    /** Called once the showing dialog is dismissed. */
    protected void onDismiss() {
    }
}
