/*
 * Two-button guide dialog whose only texts from DialogParams are the button labels. The
 * constructor inflates the layout, applies cancelability, and binds both buttons and the optional
 * cancel listener.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

public class ScoreGuideDialog extends BaseDialog{
    public ScoreGuideDialog(Context context, DialogParams params) {
        super(context, params);
        installContent();
        setupView();
        setupButton();
    }

    private void installContent() {
        mWindow.setContentView(R.layout.layout_score_guide);
    }

    private void setupButton(){
        // button2 posts BUTTON_NEGATIVE with positiveListener and shows positiveText, while
        // button1 posts BUTTON_POSITIVE with negativeListener and shows negativeText. A null text
        // leaves that button blank.
        mButtonNegativeMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, mDialogParams.positiveListener);
        mButtonNegative = (Button) mWindow.findViewById(R.id.dialog_button_button2);
        mButtonNegative.setText(mDialogParams.positiveText);
        mButtonNegative.setOnClickListener(mButtonListener);

        mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE,  mDialogParams.negativeListener);
        mButtonPositive = (Button) mWindow.findViewById(R.id.dialog_button_button1);
        mButtonPositive.setText(mDialogParams.negativeText);
        mButtonPositive.setOnClickListener(mButtonListener);

        if (mDialogParams.cancelListener != null) {
            setOnCancelListener(mDialogParams.cancelListener);
        }


    }

    private void setupView() {
        setCancelable(mDialogParams.cancelable);
    }
}
