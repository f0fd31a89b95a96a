/*
 * Shows a permission explanation with a title, a message and one button, all filled from
 * DialogParams. The constructor inflates the layout and offsets the window, then sets the texts
 * and cancelability, then binds the button and the optional cancel listener. installContent must
 * come first, because the later lookups need the inflated layout.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

public class PermissionMainSDCardDialog extends BaseDialog {
    public PermissionMainSDCardDialog(Context context, DialogParams params) {
        super(context,params);
        installContent();
        setupView();
        setupButton();
    }

    private void installContent() {
        mWindow.setContentView(R.layout.dialog_permission_main_rationale);

        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // A negative vertical margin offsets the window from its gravity position by 8% of the
        // container height, toward the top.
        lp.verticalMargin = -0.08f;
        mWindow.setAttributes(lp);
    }

    private void setupButton() {
        // The only button posts BUTTON_POSITIVE with negativeListener and shows negativeText.
        mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE,  mDialogParams.negativeListener);
        mButtonPositive = (Button) mWindow.findViewById(R.id.dialog_btn);
        mButtonPositive.setText(mDialogParams.negativeText);
        mButtonPositive.setOnClickListener(mButtonListener);

        if (mDialogParams.cancelListener != null) {
            setOnCancelListener(mDialogParams.cancelListener);
        }
    }

    private void setupView() {
        setCancelable(mDialogParams.cancelable);

        TextView title = (TextView) findViewById(R.id.dialog_msg);
        TextView message = (TextView) findViewById(R.id.dialog_sub_msg);
        title.setText(mDialogParams.title);
        message.setText(mDialogParams.message);
    }
}
