/*
 * Serves as the base for the app's dialogs. It copies four listeners from an optional DialogConfig
 * into public fields and installs fixed wrappers on the underlying Dialog; each wrapper calls the
 * matching field when its event fires. Buttons set up by subclasses send template Messages to a
 * private handler, which calls the button's listener and then dismisses the dialog in queue order.
 * show and dismiss are guarded: a finishing activity blocks show, a non-Activity dialog that isn't
 * showing skips dismiss, and exceptions from either are printed instead of thrown.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;

import java.lang.ref.WeakReference;

/**
 * Caller listeners are wrapped so that, for an Activity context, each show and dismiss is also
 * reported to DialogManager.
 */
public class BaseDialog extends Dialog {
    /**
     * This differs from DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL (-1,
     * -2, -3), which share the same handler switch, so a dismiss request is never taken for a
     * click.
     */
    private static final int MSG_DISMISS_DIALOG = 1;

    /**
     * This is null when the dialog is built through the one-argument constructor; then every
     * listener field starts null and the wrappers only do DialogManager bookkeeping.
     */
    DialogConfig mDialogParams;

    Context mContext;
    Activity mActivity = null;
    Handler mHandler = null;
    Window mWindow;
    /**
     * Alias for this, passed to DialogManager by the show and dismiss wrappers so the same object
     * is added and later removed.
     */
    Dialog mDialog;

    /**
     * The wrappers read these fields each time an event fires, so assigning one after construction
     * changes what runs, as long as its wrapper is still installed.
     */
    public OnKeyListener mOnKeyListener;
    public OnShowListener mOnShowListener;
    public OnDismissListener mOnDismissListener;
    public DialogInterface.OnCancelListener mOnCancelListener;

    /**
     * The positive button and its listener
     */
    Button mButtonPositive = null;
    /**
     * Template whose target is mHandler, whose what is the button constant and whose obj is the
     * caller's DialogInterface.OnClickListener; each click sends a copy, so the template stays
     * usable for later clicks.
     */
    Message mButtonPositiveMessage = null;
    /**
     * The negative button and its listener
     */
    Button mButtonNegative = null;
    Message mButtonNegativeMessage = null;

    public BaseDialog(Context context, DialogConfig dialogParams) {
        super(context, R.style.base_dialog_style);
        mDialogParams = dialogParams;
        mDialog = this;
        mContext = context;
        if (mContext instanceof Activity) {
            mActivity = (Activity) mContext;
        }
        mWindow = getWindow();
        // Created without a Looper argument, so its messages run on the Looper of the thread that
        // constructs the dialog.
        mHandler = new DialogMessageHandler(this);

        if (mDialogParams != null) {

            if (mDialogParams.keyListener != null) {
                mOnKeyListener = mDialogParams.keyListener;
            }

            if (mDialogParams.cancelListener != null) {
                mOnCancelListener = mDialogParams.cancelListener;
            }

            if (mDialogParams.showListener != null) {
                mOnShowListener = mDialogParams.showListener;
            }

            if (mDialogParams.dismissListener != null) {
                mOnDismissListener = mDialogParams.dismissListener;
            }
        }

        // The listener's result is returned, so it may consume the key
        super.setOnKeyListener((dialog, keyCode, event) -> {
            if (mOnKeyListener != null) {
                return mOnKeyListener.onKey(dialog, keyCode, event);
            }
            return false;
        });
        super.setOnCancelListener(dialog -> {
            if (mOnCancelListener != null) {
                mOnCancelListener.onCancel(dialog);
            }
        });
        // The caller's listener runs before the dialog is registered with DialogManager under the
        // activity's class.
        super.setOnShowListener(dialog -> {
            if (mOnShowListener != null) {
                mOnShowListener.onShow(dialog);
            }
            if (mActivity != null) {
                DialogManager.addDialog(mActivity.getClass(), mDialog);
            }
        });
        // Mirrors the show wrapper: the caller's listener runs first, then the dialog is removed
        // from the entry for the same activity class.
        super.setOnDismissListener(dialog -> {
            if (mOnDismissListener != null) {
                mOnDismissListener.onDismiss(dialog);
            }
            if (mActivity != null) {
                DialogManager.removeDialog(mActivity.getClass(), mDialog);
            }
        });

    }

    public BaseDialog(Context context) {
        this(context, null);
    }

    /**
     * Holds the dialog only weakly; if the dialog has been collected before a click message is
     * handled, the listener receives null as its dialog.
     */
    private static class DialogMessageHandler extends Handler {
        private final WeakReference<DialogInterface> dialogRef;

        public DialogMessageHandler(DialogInterface dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
                    break;

                // Here msg.obj is the dialog itself, as queued by mButtonListener.
                case MSG_DISMISS_DIALOG:
                    ((DialogInterface) msg.obj).dismiss();
            }
        }
    }

    /****
     * 做了一些hook，防止出错
     *
     */
    @Override
    public void dismiss() {
        try {
            // With an Activity context the dismiss always goes through; with any other context it
            // happens only while showing. Any exception is printed and swallowed, so a failed
            // dismiss is silent to the caller.
            if (mContext instanceof Activity) {
                super.dismiss();
            } else if (isShowing()) {
                super.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setOnDismissListener keeps the wrapper installed in the constructor. The other setters replace
     * theirs; after a call, that event no longer reaches DialogManager.
     */
    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    public void setOnKeyListener(OnKeyListener listener) {
        super.setOnKeyListener(listener);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }

    public void setOnShowListener(OnShowListener listener) {
        super.setOnShowListener(listener);
    }

    @Override
    public void show() {
        try {
            // A null context makes show a silent no-op.
            if (mContext == null) {
                return;
            }
            Activity activity = getOwnerActivity();
            // An Activity context takes precedence over the owner activity. The dialog is shown
            // only if that activity is not finishing and still has a window; with no activity at
            // all it is shown unconditionally.
            if (mContext instanceof Activity) {
                activity = (Activity) mContext;
            }
            if (activity != null) {
                if (!activity.isFinishing() && activity.getWindow() != null) {
                    super.show();
                }
            } else {
                super.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The on click listener for when any of the buttons are clicked
     */
    final View.OnClickListener mButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            Message m = null;
            // Only the clicked button's copy is sent, and only if a template exists for that
            // button; a click on any other view sends nothing but still reaches the dismiss below.
            if (v == mButtonPositive && mButtonPositiveMessage != null) {
                m = Message.obtain(mButtonPositiveMessage);
            } else if (v == mButtonNegative && mButtonNegativeMessage != null) {
                m = Message.obtain(mButtonNegativeMessage);
            }
            // Example: a positive click queues a message with what -1 and then one with what 1 on
            // the same handler, so the listener runs before the dialog is dismissed.
            if (m != null) {
                m.sendToTarget();
            }
            // Post a message so we dismiss after the above handlers are
            // executed
            mHandler.obtainMessage(MSG_DISMISS_DIALOG, BaseDialog.this).sendToTarget();

        }
    };
}
