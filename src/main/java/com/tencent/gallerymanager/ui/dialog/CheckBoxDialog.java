/*
 * Builds a confirmation dialog with a checkbox from the values in a DialogParams. The constructor
 * sets the layout first, then fills the title, message and sub text, and then binds the buttons,
 * because both later steps look up views inside that layout. The cancelable flag chooses between a
 * one-button row and a two-button row. Each bound button stores a Message from the inherited
 * handler that carries its listener, and shares one click listener. Callers read the checkbox
 * state through isChecked, and the checkbox starts out checked.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

/**
 * 带有checkbox的dialog
 */
public class CheckBoxDialog extends BaseDialog {

    public CheckBoxDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
        // This must run first, because setupView and setupButton call findViewById on views that
        // only exist once this layout is set.
        installContent();
        setupView();
        setupButton();
    }

    /**
     * 设置按钮属性
     */
    private void setupButton() {
        // When cancelable is set, only the single-button row shows and at most one button is
        // bound. negativeText wins over positiveText, and if both are null no button gets text or
        // a listener.
        if (mDialogParams.cancelable) {
            mWindow.findViewById(R.id.dialog_checkbox_one_button_layout)
                    .setVisibility(View.VISIBLE);
            mWindow.findViewById(R.id.dialog_checkbox_two_button_layout).setVisibility(View.GONE);

            if (mDialogParams.negativeText != null) {
                // The field named positive holds the negative text and listener here, and both
                // branches use the same view id.
                mButtonPositiveMessage = mHandler
                        .obtainMessage(BUTTON_POSITIVE, mDialogParams.negativeListener);
                mButtonPositive = mWindow.findViewById(R.id.dialog_checkbox_button_button);
                mButtonPositive.setText(mDialogParams.negativeText);
                mButtonPositive.setOnClickListener(mButtonListener);
            } else if (mDialogParams.positiveText != null) {
                mButtonNegativeMessage = mHandler
                        .obtainMessage(BUTTON_NEGATIVE, mDialogParams.positiveListener);
                mButtonNegative = mWindow.findViewById(R.id.dialog_checkbox_button_button);
                mButtonNegative.setText(mDialogParams.positiveText);
                mButtonNegative.setOnClickListener(mButtonListener);
            }
        } else {
            mWindow.findViewById(R.id.dialog_checkbox_one_button_layout).setVisibility(View.GONE);
            mWindow.findViewById(R.id.dialog_checkbox_two_button_layout)
                    .setVisibility(View.VISIBLE);

            // In the two-button row each side is bound on its own, so a null text leaves that
            // button with its layout defaults and no listener.
            if (mDialogParams.negativeText != null) {
                mButtonPositiveMessage = mHandler
                        .obtainMessage(BUTTON_POSITIVE, mDialogParams.negativeListener);
                mButtonPositive = mWindow.findViewById(R.id.dialog_checkbox_button_button1);
                mButtonPositive.setText(mDialogParams.negativeText);
                mButtonPositive.setOnClickListener(mButtonListener);
            }

            if (mDialogParams.positiveText != null) {
                mButtonNegativeMessage = mHandler
                        .obtainMessage(BUTTON_NEGATIVE, mDialogParams.positiveListener);
                mButtonNegative = mWindow.findViewById(R.id.dialog_checkbox_button_button2);
                mButtonNegative.setText(mDialogParams.positiveText);
                mButtonNegative.setOnClickListener(mButtonListener);
            }
        }
    }

    /**
     * 设置内容
     */
    private void setupView() {
        if (mDialogParams.title != null) {
            TextView titleTv = mWindow.findViewById(R.id.dialog_checkbox_title);
            titleTv.setText(mDialogParams.title);
        }
        // A message of only whitespace counts as empty: "  " trims to "", which hides the message
        // view and shows the placeholder view instead.
        if (mDialogParams.message != null && !mDialogParams.message.toString().trim()
                .equals("")) {
            TextView messageTv = mWindow.findViewById(R.id.dialog_checkbox_message);
            messageTv.setText(mDialogParams.message);
            if (mDialogParams.clickListener != null) {
                messageTv.setOnClickListener(mDialogParams.clickListener);
            }
        } else {
            mWindow.findViewById(R.id.dialog_checkbox_message).setVisibility(View.GONE);
            mWindow.findViewById(R.id.dialog_checkbox_nonecontent).setVisibility(View.VISIBLE);
        }
        if (mDialogParams.contentText != null) {
            TextView contentTv = mWindow.findViewById(R.id.dialog_checkbox_sub_message);
            contentTv.setVisibility(View.VISIBLE);
            contentTv.setText(mDialogParams.contentText);
        }
        // The back-key cancel flag comes from canceledOnTouchOutside, not from cancelable.
        setCancelable(mDialogParams.canceledOnTouchOutside);
        CheckBox cb = findViewById(R.id.dialog_checkbox_radio_button);
        // The checkbox starts checked every time one of these dialogs is built.
        cb.setChecked(true);
    }

    /**
     * 安装布局
     */
    public final void installContent() {
        mWindow.setContentView(R.layout.dialog_checkbox);
    }

    public boolean isChecked() {
        CheckBox cb = findViewById(R.id.dialog_checkbox_radio_button);
        // Returns false instead of throwing when the layout has no checkbox view.
        if (cb == null) {
            return false;
        }
        return cb.isChecked();
    }
}
