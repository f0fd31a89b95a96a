/*
 * Shows a bottom sheet styled by R.style.BottomDialogs, full width and sized to its content, with
 * a bold message and two buttons from DialogParams. Each click calls the matching listener with
 * which set to 0 and then dismisses the dialog, so the listener runs while the dialog is still
 * showing.
 */
package com.tencent.gallerymanager.ui.dialog.ButtonDialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

public class TwoBtnBottomDialog extends BaseDialog {

    public TwoBtnBottomDialog(Context context, DialogParams dialogParams) {
        super(context, R.style.BottomDialogs);
        // The params are assigned here instead of being passed to super, and they must be set
        // before the setup steps read them.
        this.mDialogParams = dialogParams;
        installContent();
        setupView();
        setupButton();
    }

    private void installContent() {
        mWindow.setContentView(R.layout.dialog_two_btn_bottom);
        mWindow.setGravity(Gravity.BOTTOM);
        // setLayout stretches the window to MATCH_PARENT width, so the bottom-gravity sheet spans
        // the screen.
        mWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void setupView() {
        TextView tv_title = mWindow.findViewById(R.id.dialog_msg);
        tv_title.setText(mDialogParams.message);
        tv_title.setTypeface(Typeface.DEFAULT_BOLD);

    }

    private void setupButton() {
        TextView btn_positive = mWindow.findViewById(R.id.dialog_positive_btn);
        btn_positive.setText(mDialogParams.positiveText);
        btn_positive.setOnClickListener(view -> {
            onPositiveClick(view);
        });

        TextView btn_negative = mWindow.findViewById(R.id.dialog_negative_btn);
        btn_negative.setText(mDialogParams.negativeText);
        btn_negative.setOnClickListener(view -> {
            onNegativeClick(view);
        });
    }

    private void onPositiveClick(View v) {
        mDialogParams.positiveListener.onClick(this, 0);
        // Both listeners must be non-null, since they are called before dismiss without a check.
        dismiss();
    }

    private void onNegativeClick(View v) {
        mDialogParams.negativeListener.onClick(this, 0);
        dismiss();
    }
}
