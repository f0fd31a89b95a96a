/*
 * Dialog base that shows and dismisses defensively and routes button clicks through a Handler. A
 * click sends any stored button message and then queues a what==1 message, which makes the handler
 * dismiss the dialog. show returns early once dismiss has cleared the stored context. It also
 * skips showing when the owning activity is finishing or has no window.
 */
package com.cydanix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.lang.ref.WeakReference;

public class BaseDialog extends Dialog {

    protected Context mContext = null;
    protected Window mWindow = null;
    protected DialogParams mDialogParams = null;
    protected Handler mHandler = null;
    protected Button mButtonPositive = null, mButtonNegative = null;
    protected Message mButtonPositiveMessage = null, mButtonNegativeMessage = null;
    /**
     * Handles either button. A copy of the stored message is sent so the template can be reused on
     * later clicks. A dismiss request is queued after it whichever view was clicked.
     */
    final View.OnClickListener mButtonListener = new View.OnClickListener() {

        public void onClick(View v) {
            Message m = null;
            if (v == mButtonPositive && mButtonPositiveMessage != null) {
                m = Message.obtain(mButtonPositiveMessage);
            } else if (v == mButtonNegative && mButtonNegativeMessage != null) {
                m = Message.obtain(mButtonNegativeMessage);
            }
            if (m != null) {
                m.sendToTarget();
            }
            // what == 1 asks the handler to dismiss this dialog
            mHandler.obtainMessage(1, BaseDialog.this).sendToTarget();
        }
    };

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        mWindow = getWindow();
        mHandler = new DialogHandler(this);
    }

    /**
     * Static, with a weak dialog reference, so queued messages do not keep the dialog alive.
     * Button codes call the OnClickListener carried in obj with the dialog and the code; what==1
     * dismisses the dialog carried in obj.
     */
    static class DialogHandler extends Handler {
        private final WeakReference<DialogInterface> dialogRef;

        public DialogHandler(DialogInterface dialog) {
            dialogRef = new WeakReference<DialogInterface>(dialog);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
                    break;
                case 1:
                    ((DialogInterface) msg.obj).dismiss();
            }
        }
    }
    ;

    public void dismiss() {
        try {
            // With an Activity context the dismiss is attempted directly; with other contexts only
            // a showing dialog is dismissed. Any exception is printed and swallowed.
            if (mContext instanceof Activity) {
                super.dismiss();
            } else {
                if (isShowing()) {
                    super.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing the context makes every later show return early, so a dismissed instance is not
        // shown again.
        mContext = null;
    }

    public void show() {
        try {
            if (mContext == null)
                return;

            // An Activity passed as the context takes precedence over the owner activity.
            Activity ownerActivity = getOwnerActivity();
            if (mContext instanceof Activity) {
                ownerActivity = (Activity) mContext;
            }

            if (ownerActivity != null) {
                // Does not show over a finishing activity or one without a window, and does not
                // show a dialog that is already showing.
                if (!ownerActivity.isFinishing() && ownerActivity.getWindow() != null) {
                    if (!isShowing()) {
                        super.show();
                    }
                }
            } else {
                // With no activity to check, the dialog is shown without further checks.
                super.show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
