/*
 * Shows a title, a message and one button from DialogParams, placed slightly above the screen
 * center. The constructor installs the layout first so setupView can cache the title and message
 * views that setTitle and setMessage later update. setupButton routes the button through the
 * inherited mButtonListener with a BUTTON_POSITIVE message.
 */
package com.tencent.gallerymanager.ui.dialog.ButtonDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

public class TextButtonDialog extends BaseDialog {
    private TextView mTitle;
    private TextView mMessage;

    public TextButtonDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
        installContent();
        setupView();
        setupButton();
    }

    private void installContent() {
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setContentView(R.layout.dialog_title_button);

        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // verticalMargin is a fraction of the container height. With center gravity, -0.08 shifts
        // the window up by 8% of that height.
        lp.verticalMargin = (float) (-0.08);
        mWindow.setAttributes(lp);
    }

    private void setupView() {
        setCancelable(mDialogParams.cancelable);
        mTitle = mWindow.findViewById(R.id.dialog_title);
        mTitle.setText(mDialogParams.title);
        mMessage = mWindow.findViewById(R.id.dialog_message);
        mMessage.setText(mDialogParams.message);
    }

    private void setupButton() {
        mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE, mDialogParams.positiveListener);

        mButtonPositive = mWindow.findViewById(R.id.dialog_button);
        mButtonPositive.setText(mDialogParams.positiveText);
        mButtonPositive.setOnClickListener(mButtonListener);

    }

    public void setTitle(String text) {
        mTitle.setText(text);
    }

    public void setMessage(String text) {
        mMessage.setText(text);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * A view holds only one click listener, so this replaces mButtonListener, and the positive
     * message from setupButton no longer takes effect on click.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        mWindow.findViewById(R.id.dialog_button).setOnClickListener(listener);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
