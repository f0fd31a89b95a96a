package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.main.sharespace.MemberSpaceItemInfo;

/**
 * Asks before removing a member from a shared space (dialog type 59). The left button runs the
 * negative listener (remove), the right one the positive listener.
 */
public class DeleteMemberDialog extends BaseDialog {

    public DeleteMemberDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
        mWindow.setContentView(R.layout.dialog_delete_member);
        mButtonNegative = (Button) mWindow.findViewById(R.id.dialog_button_button1);
        mButtonPositive = (Button) mWindow.findViewById(R.id.dialog_button_button2);
        mButtonNegativeMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, dialogParams.negativeListener);
        mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE, dialogParams.positiveListener);
        mButtonNegative.setOnClickListener(mButtonListener);
        mButtonPositive.setOnClickListener(mButtonListener);
        mButtonNegative.setText(TextUtils.isEmpty(dialogParams.negativeText) ? context.getString(R.string.delete_member) : dialogParams.negativeText);
        mButtonPositive.setText(TextUtils.isEmpty(dialogParams.positiveText) ? context.getString(R.string.cancel) : dialogParams.positiveText);
        if (dialogParams.title != null) {
            ((TextView) mWindow.findViewById(R.id.tv_title)).setText(dialogParams.title);
        }
        if (dialogParams.message != null) {
            ((TextView) mWindow.findViewById(R.id.tv_content)).setText(dialogParams.message);
        }
    }

    /** Shows the member's picture and name. */
    public void setData(MemberSpaceItemInfo member) {
        ((TextView) mWindow.findViewById(R.id.tv_name)).setText(member.getText());
        ImageView avatar = (ImageView) mWindow.findViewById(R.id.head_circle_image);
        if (!TextUtils.isEmpty(member.getUrl())) {
            Glide.with(getContext()).load(member.getUrl()).into(avatar);
        } else {
            avatar.setVisibility(View.GONE);
        }
    }

    public void setText(String title, String content, String leftButton) {
        ((TextView) mWindow.findViewById(R.id.tv_title)).setText(title);
        ((TextView) mWindow.findViewById(R.id.tv_content)).setText(content);
        mButtonNegative.setText(leftButton);
    }
}
