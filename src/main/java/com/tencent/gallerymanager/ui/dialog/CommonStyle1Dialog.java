/*
 * Builds the default-style dialog from DialogParams: an optional icon, a message and sub text that
 * hide when missing, and one or two buttons. The constructor sets the layout, fills the content,
 * and then binds the buttons, because both later steps find views in that layout. The cancelable
 * flag picks a one-button row or a two-button row, and each bound button stores a handler Message
 * carrying its listener. A static show helper turns an empty positive title into a cancelable
 * single-action dialog.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

/**
 * 默认样式的dialog
 */
public class CommonStyle1Dialog extends BaseDialog {


    public CommonStyle1Dialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
        installContent();
        setupView();
        setupButton();
    }

    /**
     * 安装布局
     */
    private void installContent() {
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setContentView(R.layout.dialog_common_style1);
        WindowManager.LayoutParams p = mWindow.getAttributes();
        // The margin is a fraction of the container height, so -0.08 moves the window 8% of that
        // height away from the center.
        p.verticalMargin = -0.08f;
        mWindow.setAttributes(p);
    }

    /**
     * 设置按钮属性
     */
    private void setupButton() {

        // The unused row is made INVISIBLE, so it still takes space and the dialog height is the
        // same for both rows.
        if (mDialogParams.cancelable) {
            mWindow.findViewById(R.id.dialog_one_button_layout).setVisibility(View.VISIBLE);
            mWindow.findViewById(R.id.dialog_two_button_layout).setVisibility(View.INVISIBLE);

            // Only one button is bound in the single-button row: negativeText takes priority, and
            // positiveText is used only when negativeText is null.
            if (mDialogParams.negativeText != null) {
                mButtonPositiveMessage = mHandler.obtainMessage(BUTTON_POSITIVE,
                        mDialogParams.negativeListener);
                mButtonPositive = (Button) mWindow.findViewById(R.id.dialog_button_button);
                mButtonPositive.setText(mDialogParams.negativeText);
                mButtonPositive.setOnClickListener(mButtonListener);
            } else if (mDialogParams.positiveText != null) {
                mButtonNegativeMessage = mHandler.obtainMessage(BUTTON_NEGATIVE,
                        mDialogParams.positiveListener);
                mButtonNegative = (Button) mWindow.findViewById(R.id.dialog_button_button);
                mButtonNegative.setText(mDialogParams.positiveText);
                mButtonNegative.setOnClickListener(mButtonListener);
            }

        } else {
            mWindow.findViewById(R.id.dialog_one_button_layout).setVisibility(View.INVISIBLE);
            mWindow.findViewById(R.id.dialog_two_button_layout).setVisibility(View.VISIBLE);

            // In the two-button row each side is bound independently, and the field named positive
            // carries the negative text and listener.
            if (mDialogParams.negativeText != null) {
                mButtonPositiveMessage = mHandler.obtainMessage(BUTTON_POSITIVE,
                        mDialogParams.negativeListener);
                mButtonPositive = (Button) mWindow.findViewById(R.id.dialog_button_button1);
                mButtonPositive.setText(mDialogParams.negativeText);
                mButtonPositive.setOnClickListener(mButtonListener);
            }

            if (mDialogParams.positiveText != null) {
                mButtonNegativeMessage = mHandler.obtainMessage(BUTTON_NEGATIVE,
                        mDialogParams.positiveListener);
                mButtonNegative = (Button) mWindow.findViewById(R.id.dialog_button_button2);
                mButtonNegative.setText(mDialogParams.positiveText);
                mButtonNegative.setOnClickListener(mButtonListener);
            }
        }
        // A cancel listener is attached only when one was given, so a null value leaves any
        // existing listener in place.
        if (mDialogParams.cancelListener != null) {
            setOnCancelListener(mDialogParams.cancelListener);
        }
    }

    /**
     * 设置内容
     */
    private void setupView() {
        // A whitespace-only message such as " " trims to "" and hides the message view.
        if (mDialogParams.message != null && !mDialogParams.message.toString().trim().equals("")) {
            TextView messageTv = (TextView) mWindow.findViewById(R.id.dialog_msg);
            messageTv.setText(mDialogParams.message);
        } else {
            mWindow.findViewById(R.id.dialog_msg).setVisibility(View.GONE);
        }
        // Unlike the message, the sub text is checked only for null, so "" still shows an empty
        // sub text view.
        if (mDialogParams.contentText != null) {
            TextView contentTv = (TextView) mWindow.findViewById(R.id.dialog_sub_msg);
            contentTv.setVisibility(View.VISIBLE);
            contentTv.setText(mDialogParams.contentText);
        } else {

            mWindow.findViewById(R.id.dialog_sub_msg).setVisibility(View.GONE);
        }

        ImageView icon = (ImageView) findViewById(R.id.dialog_icon);

        // With iconRes 0 the icon keeps whatever image the layout gives it.
        if (mDialogParams.iconRes != 0) {
            icon.setImageResource(mDialogParams.iconRes);
        }
        // Back-key cancel follows canceledOnTouchOutside.
        setCancelable(mDialogParams.canceledOnTouchOutside);
    }

    /**
     * Takes CharSequence texts, so styled message and sub text reach the dialog unchanged.
     */
    public static void show(final Activity mActivity, CharSequence message, CharSequence context, String canceltitle, String positivetitle,
                            int iconres, OnClickListener negative, OnClickListener postive, final DialogInterface.OnCancelListener cancelListener, boolean iscanel) {
        if (mActivity == null) return;
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(mActivity, mActivity.getClass());
        builder.setMessage(message);
        builder.setContentText(context);
        builder.setIconRes(iconres);
        builder.setNegativeButton(canceltitle, negative);
        builder.setOnCancelListener(cancelListener);
        // When positivetitle is null or "", the builder is marked cancelable instead of getting a
        // positive button.
        if (TextUtils.isEmpty(positivetitle)) {
            builder.setCancelable(true);
        } else {
            builder.setPositiveButton(positivetitle, postive);
        }

        // The value 48 goes to the builder unchanged, and iscanel then sets whether a touch
        // outside cancels the dialog.
        Dialog alertDialog = builder.createDialog(48);
        alertDialog.setCanceledOnTouchOutside(iscanel);
        alertDialog.show();
    }
}
