/*
 * Permission explanation dialog with a title, a message, one button and a close control. setupView
 * sets the texts and applies mDialogParams.cancelable, then setupButton runs and calls
 * setCancelable(true), so the back key can always cancel whatever the params say. Outside taps
 * never cancel it.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

public class PermissionRationaleDialog extends BaseDialog {

    public PermissionRationaleDialog(Context context, DialogParams dialogParams) {
        super(context,dialogParams);
        installContent();
        setupView();
        setupButton();
    }

    private void installContent() {
        mWindow.setContentView(R.layout.dialog_permission_rationale);

        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // Offsets the window from its gravity position by 8% of the container height, toward the
        // top.
        lp.verticalMargin = -0.08f;
        mWindow.setAttributes(lp);
    }

    private void setupButton() {
        mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE,  mDialogParams.negativeListener);
        mButtonPositive = (Button) mWindow.findViewById(R.id.dialog_btn);

        // The close control calls cancel, not dismiss, so the cancel listener registered below
        // also runs when it is tapped.
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        mButtonPositive.setText(mDialogParams.negativeText);
        mButtonPositive.setOnClickListener(mButtonListener);

        if (mDialogParams.cancelListener != null) {
            setOnCancelListener(mDialogParams.cancelListener);
        }

        // These calls must stay after setupView; if they moved earlier, the params' cancelable
        // value would win instead.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    private void setupView() {
        setCancelable(mDialogParams.cancelable);

        TextView title = (TextView) findViewById(R.id.dialog_msg);
        TextView message = (TextView) findViewById(R.id.dialog_sub_msg);
        title.setText(mDialogParams.title);
        message.setText(mDialogParams.message);

    }
}
