/*
 * Shows a centered dialog with an image, a bold message, a sub-message and two buttons, all taken
 * from a DialogConfig. Each button calls its configured listener directly with which set to 0, and
 * neither button dismisses the dialog.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;

public class ImageTwoBtnDialog extends BaseDialog {

    public ImageTwoBtnDialog(Context context, DialogConfig dialogParams) {
        // The one-argument base constructor runs with null params, so none of the config's key,
        // cancel, show or dismiss listeners are copied; mDialogParams is assigned only afterwards.
        super(context);
        mDialogParams = dialogParams;
        installContent();
        setupView();
        setupButton();
    }


    private void installContent() {
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setContentView(R.layout.dialog_image_two_btn);
        // Window.setClipToOutline exists only from API 22, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mWindow.setClipToOutline(false);
        }
    }

    private void setupView() {
        TextView tv = (TextView) mWindow.findViewById(R.id.dialog_msg);
        tv.setText(mDialogParams.message);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        ((TextView) mWindow.findViewById(R.id.dialog_sub_msg)).setText(mDialogParams.contentText);
        ((ImageView) mWindow.findViewById(R.id.dialog_title_image)).setImageResource(mDialogParams.iconRes);
    }

    private void setupButton() {
        TextView btn_positive = (TextView) mWindow.findViewById(R.id.dialog_positive_btn);
        btn_positive.setText(mDialogParams.positiveText);
        btn_positive.setOnClickListener(v ->
                mDialogParams.positiveListener.onClick(ImageTwoBtnDialog.this, 0));
        TextView btn_negative = (TextView) mWindow.findViewById(R.id.dialog_negative_btn);
        btn_negative.setText(mDialogParams.negativeText);
        btn_negative.setOnClickListener(v ->
                mDialogParams.negativeListener.onClick(ImageTwoBtnDialog.this, 0));
    }
}
