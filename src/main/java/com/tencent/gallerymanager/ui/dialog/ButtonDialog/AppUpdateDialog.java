/*
 * Shows a centered dialog with a bold message, a sub-message, a title image and two buttons, all
 * filled from the DialogParams passed in. The constructor stores the params before the setup steps
 * because each step reads them. The layout is installed first so that the later findViewById
 * lookups resolve. Each button forwards its click to the matching listener in the params with
 * which set to 0, and the dialog stays open unless that listener closes it.
 */
package com.tencent.gallerymanager.ui.dialog.ButtonDialog;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

public class AppUpdateDialog extends BaseDialog {

    public AppUpdateDialog(Context context, DialogParams dialogParams) {
        super(context);
        this.mDialogParams = dialogParams;
        installContent();
        setupView();
        setupButton();
    }

    private void installContent() {
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setContentView(R.layout.dialog_app_update);
        // Window.setClipToOutline only exists from API 22, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mWindow.setClipToOutline(false);
        }
    }

    private void setupView() {
        TextView tv_title = mWindow.findViewById(R.id.dialog_msg);
        tv_title.setText(mDialogParams.message);
        tv_title.setTypeface(Typeface.DEFAULT_BOLD);

        TextView tv_subMsg = mWindow.findViewById(R.id.dialog_sub_msg);
        tv_subMsg.setText(mDialogParams.contentText);

        ImageView titleImg = mWindow.findViewById(R.id.dialog_title_image);
        titleImg.setImageResource(mDialogParams.iconRes);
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
        // positiveListener and negativeListener must both be non-null, since they are invoked
        // without a check.
        mDialogParams.positiveListener.onClick(this, 0);
    }

    private void onNegativeClick(View v) {
        mDialogParams.negativeListener.onClick(this, 0);
    }
}
