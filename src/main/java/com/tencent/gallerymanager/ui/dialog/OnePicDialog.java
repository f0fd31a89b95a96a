/*
 * Shows a dialog with an image, a message, a sub-message and two buttons, all taken from
 * DialogParams. Button clicks go through BaseDialog's handler messages and mButtonListener. setPic
 * and the setMessage overloads change the image and the sub-message after construction.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

public class OnePicDialog extends BaseDialog {


    private ImageView mImageView;

    public OnePicDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
        installContent();
        setupView();
    }

    private void installContent() {
        mWindow.setContentView(R.layout.dialog_one_pic);
    }

    private void setupView() {
        mImageView = (ImageView) mWindow.findViewById(R.id.dialog_icon);
        // A cancel listener is registered only when one is supplied.
        if (mDialogParams.cancelListener != null) {
            setOnCancelListener(mDialogParams.cancelListener);
        }
        setCancelable(mDialogParams.cancelable);
        // The dialog_btn view is stored as mButtonPositive but carries negativeText and
        // negativeListener; dialog_btn_sub carries positiveText and positiveListener.
        mButtonPositiveMessage = mHandler.obtainMessage(BUTTON_POSITIVE, mDialogParams.negativeListener);
        mButtonNegativeMessage = mHandler.obtainMessage(BUTTON_NEGATIVE, mDialogParams.positiveListener);
        mButtonPositive = (Button) mWindow.findViewById(R.id.dialog_btn);
        mButtonNegative = (Button) mWindow.findViewById(R.id.dialog_btn_sub);
        mButtonPositive.setText(mDialogParams.negativeText);
        mButtonPositive.setOnClickListener(mButtonListener);
        mButtonNegative.setText(mDialogParams.positiveText);
        mButtonNegative.setOnClickListener(mButtonListener);
        ((TextView) findViewById(R.id.dialog_msg)).setText(mDialogParams.message);
        ((TextView) findViewById(R.id.dialog_sub_msg)).setText(mDialogParams.contentText);

    }

    public void setMessage(int resId) {
        // Replaces the sub-message set from contentText; the main message text is not changed.
        TextView msg = (TextView) mWindow.findViewById(R.id.dialog_sub_msg);
        msg.setText(resId);
    }

    public void setMessage(String text) {
        TextView msg = (TextView) mWindow.findViewById(R.id.dialog_sub_msg);
        msg.setText(text);
    }

    public void setPic(int resId) {
        mImageView.setImageResource(resId);
    }

}
