/*
 * Centered two-button dialog with a message taken from DialogParams. installContent sets gravity,
 * layout and an upward offset; setupView applies cancelability; setupButton binds both buttons and
 * the message text.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

public class QQVipGiftDialog extends BaseDialog {
    TextView mMsgTv;

    public QQVipGiftDialog(Context context, DialogParams params) {
        super(context,params);
        installContent();
        setupView();
        setupButton();
    }

    private void installContent() {
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setContentView(R.layout.dialog_qq_vip_gift);

        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // Offsets the window from its gravity position by 10% of the container height, toward the
        // top.
        lp.verticalMargin = -0.1f;
        mWindow.setAttributes(lp);
    }

    private void setupButton() {
        // The pairing is crossed: button2 posts BUTTON_NEGATIVE with positiveListener and
        // positiveText, while button1 posts BUTTON_POSITIVE with negativeListener and
        // negativeText. Keep listener, label and view together when editing.
        mButtonNegativeMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, mDialogParams.positiveListener);
        mButtonNegative = (Button) mWindow.findViewById(R.id.dialog_button_button2);
        mButtonNegative.setText(mDialogParams.positiveText);
        mButtonNegative.setOnClickListener(mButtonListener);

        mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE,  mDialogParams.negativeListener);
        mButtonPositive = (Button) mWindow.findViewById(R.id.dialog_button_button1);
        mButtonPositive.setText(mDialogParams.negativeText);
        mButtonPositive.setOnClickListener(mButtonListener);


        // The message lookup lives here, so it relies on installContent having already set the
        // layout.
        mMsgTv = (TextView) findViewById(R.id.dialog_qq_vip_gift_message);

        mMsgTv.setText(mDialogParams.message);

    }

    private void setupView() {
        setCancelable(mDialogParams.cancelable);
    }
}
