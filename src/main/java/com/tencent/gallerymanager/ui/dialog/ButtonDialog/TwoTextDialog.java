/*
 * Builds a centered dialog from dialog_two_text_bottom with a title, optional content text and a
 * positive button, plus a negative button only when the params carry negativeListener. Neither
 * click dismisses the dialog; each forwards to its listener with which set to 0. A cancelListener
 * is attached when present, and cancelable governs only touches outside the window.
 */
package com.tencent.gallerymanager.ui.dialog.ButtonDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

public final class TwoTextDialog extends BaseDialog {

    private TextView positiveBtn;
    /**
     * Assigned only when negativeListener is non-null, so otherwise it stays null.
     */
    private TextView negativeBtn;

    public TwoTextDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
        installContent();
        setupView();
        setupButton();
    }

    private final void installContent() {
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setContentView(R.layout.dialog_two_text_bottom);
    }

    private final void setupButton() {
        // Positive sits on dialog_button_button2 and negative on dialog_button_button1, the
        // reverse of the two-button mapping in ButtonDialog.
        View positiveView = mWindow.findViewById(R.id.dialog_button_button2);
        positiveBtn = (TextView) positiveView;
        positiveBtn.setText(mDialogParams.positiveText);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                BaseDialog baseDialog = TwoTextDialog.this;
                // positiveListener must be non-null, since it is invoked without a check.
                baseDialog.mDialogParams.positiveListener.onClick(baseDialog, 0);
            }
        });
        if (mDialogParams.negativeListener != null) {
            View negativeView = mWindow.findViewById(R.id.dialog_button_button1);
            negativeBtn = (TextView) negativeView;
            negativeBtn.setVisibility(View.VISIBLE);
            negativeBtn.setText(mDialogParams.negativeText);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    BaseDialog baseDialog = TwoTextDialog.this;
                    baseDialog.mDialogParams.negativeListener.onClick(baseDialog, 0);
                }
            });
        }
    }

    private final void setupView() {
        // mDialogParams.message, not title, fills the dialog_button_title view, while contentText
        // fills dialog_message only when it is non-null.
        View titleView = mWindow.findViewById(R.id.dialog_button_title);
        ((TextView) titleView).setText(mDialogParams.message);
        View messageView = mWindow.findViewById(R.id.dialog_message);
        TextView content_tv = (TextView) messageView;
        if (mDialogParams.contentText != null) {
            content_tv.setVisibility(View.VISIBLE);
            content_tv.setText(mDialogParams.contentText);
        }
        DialogInterface.OnCancelListener onCancelListener = mDialogParams.cancelListener;
        if (onCancelListener != null) {
            setOnCancelListener(onCancelListener);
        }
        setCanceledOnTouchOutside(mDialogParams.cancelable);
    }
}
