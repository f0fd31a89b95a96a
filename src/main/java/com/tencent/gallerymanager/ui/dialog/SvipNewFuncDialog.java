/*
 * Centered promotion dialog with one action button and a close button, both wired in setupBtn
 * after installContent has set the layout. The action button passes the dialog and 0 to the
 * params' negativeListener, so that listener must be set. The close button cancels the dialog.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

public final class SvipNewFuncDialog extends BaseDialog {

    public SvipNewFuncDialog(Context mContext, DialogParams mDialogParams) {
        super(mContext, mDialogParams);
        installContent();
        setupBtn();
    }

    private final void setupBtn() {
        View view = mWindow.findViewById(R.id.tv_snf_positive);
        ((TextView) view).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BaseDialog dialog = SvipNewFuncDialog.this;
                DialogParams dialogParams = dialog.mDialogParams;
                // The click does not dismiss the dialog itself; closing is left to the listener.
                OnClickListener onClickListener = dialogParams.negativeListener;
                onClickListener.onClick(dialog, 0);
            }
        });

        // Outside taps cancel the dialog only when a cancel listener is supplied, so an outside
        // cancel always reaches that listener.
        if (mDialogParams.cancelListener != null) {
            setCanceledOnTouchOutside(true);
            setOnCancelListener(mDialogParams.cancelListener);
        }

        View view2 = mWindow.findViewById(R.id.ib_close);
        view2.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // cancel() fires the cancel listener when one is set, then dismisses.
                cancel();
            }
        });
    }

    private final void installContent() {
        // CENTER centres the dialog both ways.
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setContentView(R.layout.dialog_svip_new_func);
    }
}
