/*
 * Shows a centred VIP upgrade dialog with a title, content and two text buttons, all filled from
 * DialogParams. Each button calls its listener from the params first and then dismisses. Empty
 * texts leave the layout's defaults in place.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

public final class VipUpgradeDialog extends BaseDialog {
    public VipUpgradeDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
        installContent();
        setupBtn();
    }

    private final void installContent() {
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setContentView(R.layout.dialog_vip_upgrade);
    }

    private final void setupBtn() {
        // tv_positive is bound to the params' negative listener and negative text and passes 0 as
        // the which argument; tv_negative gets the positive ones and passes 1.
        View view = mWindow.findViewById(R.id.tv_positive);
        TextView textView = (TextView) view;
        textView.setOnClickListener(new View.OnClickListener() {
            // Both listeners are called without a null check, so the params must carry
            // negativeListener and positiveListener. The listener runs before dismiss.
            public final void onClick(View view) {
                VipUpgradeDialog vipUpgradeDialog = VipUpgradeDialog.this;
                vipUpgradeDialog.mDialogParams.negativeListener.onClick(vipUpgradeDialog, 0);
                VipUpgradeDialog.this.dismiss();
            }
        });
        CharSequence charSequence = this.mDialogParams.negativeText;
        boolean hasMessage = false;
        // Null or zero-length text keeps whatever text the layout defines.
        boolean empty = charSequence == null || charSequence.length() == 0;
        if (!empty) {
            textView.setText(this.mDialogParams.negativeText);
        }
        View view2 = this.mWindow.findViewById(R.id.tv_negative);
        TextView textView2 = (TextView) view2;
        textView2.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                VipUpgradeDialog vipUpgradeDialog = VipUpgradeDialog.this;
                vipUpgradeDialog.mDialogParams.positiveListener.onClick(vipUpgradeDialog, 1);
                VipUpgradeDialog.this.dismiss();
            }
        });
        charSequence = this.mDialogParams.positiveText;
        empty = charSequence == null || charSequence.length() == 0;
        if (!empty) {
            textView2.setText(this.mDialogParams.positiveText);
        }
        // Outside-touch cancel is switched on only when a cancel listener is given; otherwise the
        // BaseDialog setting stays.
        if (this.mDialogParams.cancelListener != null) {
            setCanceledOnTouchOutside(true);
            setOnCancelListener(this.mDialogParams.cancelListener);
        }
        charSequence = this.mDialogParams.title;
        if (!(charSequence == null || charSequence.length() == 0)) {
            view2 = this.mWindow.findViewById(R.id.tv_title);
            ((TextView) view2).setText(this.mDialogParams.title);
        }
        // The title and message follow the same rule: only non-empty values replace the layout
        // text.
        charSequence = this.mDialogParams.message;
        if (!(charSequence == null || charSequence.length() == 0)) {
            hasMessage = true;
        }
        if (hasMessage) {
            View findViewById = this.mWindow.findViewById(R.id.tv_content);
            ((TextView) findViewById).setText(this.mDialogParams.message);
        }
    }
}
