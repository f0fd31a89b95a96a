/*
 * Base dialog that routes key, cancel, show and dismiss events through its own dispatchers. These
 * dispatchers call the listeners taken from DialogParams and keep DialogManager's per-activity
 * registry in step. show and dismiss check the window state and swallow exceptions. Button clicks
 * travel as Message objects: mButtonListener sends a copy of the button's message, then queues a
 * what=1 message that DialogMessageHandler turns into dismiss.
 */
package com.tencent.gallerymanager.ui.dialog.Base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.tencent.gallerymanager.R;

import java.lang.ref.WeakReference;

/**
 * 对话框基类
 *
 */
public class BaseDialog extends Dialog {
    /**
     * Set only when the constructor receives an Activity context; without it the dialog is never
     * registered with DialogManager.
     */
    public Activity mActivity= null;
    public Context mContext;
    public Dialog mDialog;
    public Window mWindow;
    public Handler mHandler= null;
    public DialogParams mDialogParams;
    public OnKeyListener mOnKeyListener;
    public OnCancelListener mOnCancelListener;
    public DialogInterface.OnShowListener mOnShowListener;
    public OnDismissListener mOnDismissListener;
    public Button mButtonPositive = null;
    public Message mButtonPositiveMessage = null;
    public Button mButtonNegative = null;
    public Message mButtonNegativeMessage = null;


    public BaseDialog(Context context) {
        this(context, null , R.style.base_dialog_style);
    }
    public BaseDialog(Context context, int themeResId) {
        this(context, null , themeResId);
    }

    public BaseDialog(Context context, DialogParams dialogParams) {
        this(context, dialogParams , R.style.base_dialog_style);
    }

    public BaseDialog(Context context, DialogParams dialogParams, int themeResId) {
        super(context, themeResId);
        mDialogParams = dialogParams;
        mDialog = this;
        mContext = context;
        if(context instanceof Activity){
            mActivity = (Activity)context;
        }
        mWindow = this.getWindow();
        // Created on the constructing thread, so handler messages, including the deferred dismiss,
        // run on that thread's Looper.
        mHandler = new DialogMessageHandler(this);

        if(dialogParams!=null){
            if(dialogParams.keyListener!=null){
                mOnKeyListener = dialogParams.keyListener;
            }
            if(dialogParams.cancelListener!=null){
                mOnCancelListener = dialogParams.cancelListener;
            }
            if(dialogParams.showListener!=null){
                mOnShowListener = dialogParams.showListener;
            }
            if(dialogParams.dismissListener!=null){
                mOnDismissListener = dialogParams.dismissListener;
            }
        }

        // The dispatchers read the listener fields when each event fires, so assigning one of
        // those fields later also takes effect.
        super.setOnKeyListener((dialog, keyCode, event) -> dispatchKey(dialog, keyCode, event));

        super.setOnCancelListener((dialog) -> dispatchCancel(dialog));

        super.setOnShowListener((dialog) -> dispatchShow(dialog));

        super.setOnDismissListener((dialog) -> dispatchDismiss(dialog));

    }


    /**
     * Always returns false, so the event is never consumed here and the listener's own return
     * value is ignored.
     */
    private boolean dispatchKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (mOnKeyListener != null) {
            mOnKeyListener.onKey(dialog, keyCode, event);
        }
        return false;
    }

    private void dispatchCancel(DialogInterface dialog) {
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialog);
        }
    }


    /**
     * Registers this dialog under the activity's class on every show; dispatchDismiss removes it
     * under the same key.
     */
    private void dispatchShow(DialogInterface dialog) {
        if (mOnShowListener != null) {
            mOnShowListener.onShow(dialog);
        }

        if(mActivity!= null){
            DialogManager.addDialog(mActivity.getClass(), mDialog);
        }
    }

    private void dispatchDismiss(DialogInterface dialog) {
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
        if(mActivity!= null){
            DialogManager.removeDialog(mActivity.getClass(), mDialog);
        }
    }

    /**
     * With an Activity context super.dismiss is called directly; otherwise it is called only while
     * the dialog is showing. Exceptions are caught and printed.
     */
    @Override
    public void dismiss() {

        try{
            if(mContext instanceof Activity){
                super.dismiss();
            }
            else{
                if(isShowing()) {
                    super.dismiss();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Shows nothing when the context is null, or when the host activity is finishing or has no
     * window. A non-Activity context with no owner activity is shown without checks.
     */
    @Override
    public void show() {
        try{
            if(mContext == null){
                return;
            }
            Activity activity = getOwnerActivity();
            if(mContext instanceof Activity){
                activity = (Activity)mContext;
            }
            if(activity!=null){
                if(!activity.isFinishing() && activity.getWindow()!=null)
                    super.show();
            }
            else{
                super.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Holds the dialog weakly so queued messages do not keep it alive; once the reference is
     * cleared, what=1 does nothing.
     */
    private static class DialogMessageHandler extends Handler {
        private final WeakReference<DialogInterface> dialogRef;

        public DialogMessageHandler(DialogInterface dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The DialogInterface button constants are negative, so they never collide with
                // the what=1 dismiss request. msg.obj must be a DialogInterface.OnClickListener or
                // the cast throws.
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) msg.obj;
                    if (listener != null) {
                        listener.onClick(dialogRef.get(), msg.what);
                    }
                    break;
                case 1:
                    if((dialogRef != null) && (dialogRef.get() != null)) {
                        dialogRef.get().dismiss();
                    }
                    break;
            }
        }
    }

    public DialogParams getDialogParams(){
        return mDialogParams;
    }


    /**
     * Calling this replaces the dispatchCancel wrapper set in the constructor, so the stored
     * cancel listener is no longer called.
     */
    @Override
    public void setOnCancelListener(@Nullable OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }


    /**
     * Calling this replaces dispatchDismiss, so after that neither the stored listener nor
     * DialogManager.removeDialog runs.
     */
    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    @Override
    public void setOnKeyListener(@Nullable OnKeyListener listener) {
        super.setOnKeyListener(listener);
    }

    /**
     * Calling this replaces dispatchShow, so after that the dialog is no longer registered with
     * DialogManager.
     */
    @Override
    public void setOnShowListener(@Nullable DialogInterface.OnShowListener listener) {
        super.setOnShowListener(listener);
    }

    /**
     * Message.obtain copies the stored template, so the template itself is never sent and can fire
     * on every click. A click on any other view sends no button message but still dismisses the
     * dialog.
     */
    public View.OnClickListener mButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message m = null;
            if ((v == mButtonPositive) && (mButtonPositiveMessage != null)) {
                m = Message.obtain(mButtonPositiveMessage);
            } else if ((v == mButtonNegative) && (mButtonNegativeMessage != null)) {
                m = Message.obtain(mButtonNegativeMessage);
            }

            if (m != null) {
                m.sendToTarget();
            }

            // Post a message so we dismiss after the above handlers are executed
            mHandler.obtainMessage(1).sendToTarget();
        }
    };
}
