/*
 * Shows a centered dialog with a title, a message and one positive button, all from a
 * DialogConfig. By default the button goes through BaseDialog's template message, so a click calls
 * positiveListener and then dismisses. setOnClickListener replaces that path.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.gallerymanager.R;

public class TextButtonDialog extends BaseDialog {


    private TextView mTitle;
    private TextView mMessage;

    public TextButtonDialog(Context context, DialogConfig dialogParams) {
        super(context, dialogParams);
        installContent();
        setupView();
        setupButton();
    }

    private void installContent() {
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setContentView(R.layout.dialog_title_button);
        WindowManager.LayoutParams windowParams = mWindow.getAttributes();
        // A negative vertical margin of 0.08 of the container size offsets the window from the
        // exact center.
        windowParams.verticalMargin = -0.08f;
        mWindow.setAttributes(windowParams);
    }

    private void setupView() {
        setCancelable(mDialogParams.cancelable);
        mTitle = (TextView) mWindow.findViewById(R.id.dialog_title);
        mTitle.setText(mDialogParams.title);
        mMessage = (TextView) mWindow.findViewById(R.id.dialog_message);
        mMessage.setText(mDialogParams.message);
    }

    /**
     * Title and message can be changed after construction because setupView has already looked up
     * both views.
     */
    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    private void setupButton() {
        mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE, mDialogParams.positiveListener);
        mButtonPositive = (Button) mWindow.findViewById(R.id.dialog_button);
        mButtonPositive.setText(mDialogParams.positiveText);
        mButtonPositive.setOnClickListener(mButtonListener);
    }

    @Override
    public void show() {
        super.show();

    }

    public void setOnClickListener(View.OnClickListener listener) {
        // Replaces mButtonListener on the same button, so clicks no longer reach positiveListener
        // and no longer dismiss the dialog automatically.
        mWindow.findViewById(R.id.dialog_button).setOnClickListener(listener);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
