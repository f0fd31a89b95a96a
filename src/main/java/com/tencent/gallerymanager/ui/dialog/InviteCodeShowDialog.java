/*
 * Shows an invite code, taken from the dialog params' message, in a centered dialog with two share
 * icons. Each icon hands the click back to the caller through the params' listeners, so the dialog
 * itself only displays the code.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

/**
 * 邀请码展示弹窗
 */
public final class InviteCodeShowDialog extends BaseDialog {

    public InviteCodeShowDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
        installContent();
        setupView();
        setupBtn();
    }

    private void installContent() {
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setContentView(R.layout.dialog_invite_code);
        setCanceledOnTouchOutside(mDialogParams.canceledOnTouchOutside);
    }

    private void setupBtn() {
        ImageView ivWX = mWindow.findViewById(R.id.iv_dia_invite_wx);
        ImageView ivQQ = mWindow.findViewById(R.id.iv_dia_invite_qq);
        // ivWX calls negativeListener and ivQQ calls positiveListener, both with which = 0. Both
        // listeners must be set in the params before either icon is tapped.
        ivWX.setOnClickListener(v -> mDialogParams.negativeListener.onClick(this, 0));
        ivQQ.setOnClickListener(v -> mDialogParams.positiveListener.onClick(this, 0));
    }

    private void setupView() {
        TextView inviteCode = mWindow.findViewById(R.id.dialog_invite_code);
        inviteCode.setText(mDialogParams.message);
    }
}
