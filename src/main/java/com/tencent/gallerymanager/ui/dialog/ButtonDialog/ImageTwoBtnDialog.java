/*
 * Builds a centered dialog from the dialog_image_two_btn layout with a bold message, an optional
 * sub-message, an optional image and a positive button, plus a negative button when the params
 * carry its listener. The constructor installs the layout before setupView and setupButton because
 * both look up views in it. setupButton fills the two button fields that changeVipStatus later
 * restyles.
 */
package com.tencent.gallerymanager.ui.dialog.ButtonDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

/**
 * Image-topped dialog. The negative button is shown only when mDialogParams.negativeListener is set, and neither
 * click dismisses the dialog.
 */
public final class ImageTwoBtnDialog extends BaseDialog {

    /**
     * Assigned in setupButton; changeVipStatus relies on it, and the constructor always runs
     * setupButton first.
     */
    private TextView positiveBtn;
    /**
     * Stays null unless negativeListener was non-null at construction.
     */
    private TextView negativeBtn;

    public ImageTwoBtnDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
        installContent();
        setupView();
        setupButton();
    }

    private final void installContent() {
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setContentView(R.layout.dialog_image_two_btn);
    }

    private final void setupButton() {
        View positiveView = mWindow.findViewById(R.id.dialog_positive_btn);
        positiveBtn = (TextView) positiveView;
        positiveBtn.setText(mDialogParams.positiveText);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                BaseDialog baseDialog = ImageTwoBtnDialog.this;
                // positiveListener must be non-null. which is passed as 0 here, not as a
                // DialogInterface button constant.
                baseDialog.mDialogParams.positiveListener.onClick(baseDialog, 0);
            }
        });
        if (mDialogParams.negativeListener != null) {
            View negativeView = mWindow.findViewById(R.id.dialog_negative_btn);
            negativeBtn = (TextView) negativeView;
            negativeBtn.setVisibility(View.VISIBLE);
            negativeBtn.setText(mDialogParams.negativeText);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    BaseDialog baseDialog = ImageTwoBtnDialog.this;
                    baseDialog.mDialogParams.negativeListener.onClick(baseDialog, 0);
                }
            });
        }
    }

    private final void setupView() {
        View msgView = mWindow.findViewById(R.id.dialog_msg);
        TextView tv_title = (TextView) msgView;
        tv_title.setText(mDialogParams.message);
        tv_title.setTypeface(Typeface.DEFAULT_BOLD);
        View subMsgView = mWindow.findViewById(R.id.dialog_sub_msg);
        TextView tv_subMsg = (TextView) subMsgView;
        // A null contentText leaves the sub-message at the layout's own visibility.
        if (mDialogParams.contentText != null) {
            tv_subMsg.setVisibility(View.VISIBLE);
            tv_subMsg.setText(mDialogParams.contentText);
        }
        ImageView titleImg = (ImageView) mWindow.findViewById(R.id.dialog_title_image);
        int imageResId = mDialogParams.iconRes;
        // An iconRes of 0 means no resource, so the layout's own image is kept.
        if (imageResId != 0) {
            titleImg.setImageResource(imageResId);
        }
        DialogInterface.OnCancelListener onCancelListener = mDialogParams.cancelListener;
        if (onCancelListener != null) {
            setOnCancelListener(onCancelListener);
        }
        // Only outside touches follow cancelable; back-key cancellation is not changed here.
        setCanceledOnTouchOutside(mDialogParams.cancelable);
    }

    /**
     * Switches the positive button to the gold gradient and, when the negative button exists, dims
     * its text to the sub-font color. The listener check mirrors the one in setupButton, since
     * negativeBtn is only assigned there.
     */
    public final void changeVipStatus() {
        positiveBtn.setBackgroundResource(R.drawable.dialog_gradient_gold_selector);
        if (mDialogParams.negativeListener != null) {
            negativeBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.standard_font_sub_color));
        }
    }
}
