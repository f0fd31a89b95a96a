/*
 * Shows a centered coupon prompt, raised by 8% of the container height, with a title, a
 * sub-message and two buttons whose texts and listeners come from DialogParams. The layout is
 * installed before any view lookup.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

/**
 * 获取优惠券对话框
 */
public class GetCouponDialog extends BaseDialog {

    public GetCouponDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
        installContent();
        setupView();
        setupButton();
    }

    private void installContent() {
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setContentView(R.layout.dialog_get_coupon);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.verticalMargin = -0.08f;
        mWindow.setAttributes(lp);
    }

    private void setupButton() {
        // The mapping is crosswise. The main button dialog_btn carries the negative text and
        // listener under BUTTON_POSITIVE, while dialog_btn_sub carries the positive text and
        // listener under BUTTON_NEGATIVE.
        mButtonPositiveMessage = mHandler.obtainMessage(BUTTON_POSITIVE, mDialogParams.negativeListener);
        mButtonNegativeMessage = mHandler.obtainMessage(BUTTON_NEGATIVE, mDialogParams.positiveListener);
        mButtonPositive = (Button) mWindow.findViewById(R.id.dialog_btn);
        mButtonNegative = (Button) mWindow.findViewById(R.id.dialog_btn_sub);
        mButtonPositive.setText(mDialogParams.negativeText);
        mButtonPositive.setOnClickListener(mButtonListener);
        mButtonNegative.setText(mDialogParams.positiveText);
        mButtonNegative.setOnClickListener(mButtonListener);
        ((TextView) findViewById(R.id.dialog_msg)).setText(mDialogParams.message);
        ((TextView) findViewById(R.id.dialog_sub_msg)).setText(mDialogParams.contentText);
    }

    private void setupView() {
        // Back-key cancel follows the params' canceledOnTouchOutside flag.
        setCancelable(mDialogParams.canceledOnTouchOutside);
    }
}
