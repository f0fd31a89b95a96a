/*
 * Shows a fixed-layout payment prompt with a title, a subtitle, a positive button and an optional
 * negative button; each click dismisses the dialog before calling the caller's listener.
 * showDialog builds the dialog, turns off cancel on outside touch and shows it, so only other
 * cancel paths, such as back, reach the cancel listener.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tencent.gallerymanager.R;

public class VIPPayCommonDialog extends Dialog {

    private Window mWindow;

    public VIPPayCommonDialog(Context context, String title, String subTitle, String positiveBtnContent, String cancelBtnContent, int bgId ,View.OnClickListener positiveBtnListener, View.OnClickListener negativeBtnListener, DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.base_dialog_style);
        mWindow = getWindow();
        mWindow.setContentView(R.layout.dialog_vip_pay_common);
        // A bgId of 0 keeps the layout's own background.
        if (bgId != 0) mWindow.findViewById(R.id.iv_bg).setBackgroundResource(bgId);
        TextView positive = (TextView) mWindow.findViewById(R.id.tv_positive);
        positive.setText(positiveBtnContent);
        positive.setOnClickListener(v -> {
            notifyPositiveClick(positiveBtnListener, v);
        });


        TextView titleView = (TextView) mWindow.findViewById(R.id.tv_title);
        titleView.setText(title);

        TextView content = (TextView) mWindow.findViewById(R.id.tv_subtitle);
        content.setText(subTitle);

        // The buttons go through dismiss, which does not fire this listener; it runs only when the
        // dialog is cancelled. A null listener is allowed.
        setOnCancelListener(cancelListener);

        TextView cnacel = (TextView) mWindow.findViewById(R.id.tv_negative);
        // A null or empty cancel text hides the negative button and attaches nothing to it, so
        // negativeBtnListener is then ignored.
        if (!TextUtils.isEmpty(cancelBtnContent)) {
            cnacel.setVisibility(View.VISIBLE);
            cnacel.setText(cancelBtnContent);
            cnacel.setOnClickListener(v -> {
                notifyNegativeClick(negativeBtnListener, v);
            });
        } else {
            cnacel.setVisibility(View.GONE);
        }
    }

    /**
     * Dismissal happens before the listener runs, and a null listener just closes the dialog.
     * notifyNegativeClick follows the same order.
     */
    private void notifyPositiveClick(View.OnClickListener listener, View v) {
        dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }

    private void notifyNegativeClick(View.OnClickListener listener, View v) {
        dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }

    public static void showDialog(Context context, String title, String subTitle, String positiveBtnContent, String cancelBtnContent, int bgId, View.OnClickListener positiveBtnListener, View.OnClickListener negativeBtnListener, DialogInterface.OnCancelListener cancellistener) {
        Dialog dialog = new VIPPayCommonDialog(context, title, subTitle, positiveBtnContent, cancelBtnContent, bgId, positiveBtnListener, negativeBtnListener, cancellistener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
