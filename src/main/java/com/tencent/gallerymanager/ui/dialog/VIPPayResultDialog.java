/*
 * Shows a payment result dialog with a title, a subtitle, a positive button and an optional
 * negative button. Each click dismisses the dialog before calling the caller's listener. When both
 * buttons are visible, the positive button gets extra bottom spacing. showDialog disables cancel
 * on outside touch before showing, so the cancel listener is reached only through other cancel
 * paths such as back.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class VIPPayResultDialog extends Dialog {

    private Window mWindow;

    public VIPPayResultDialog(Context context, String title, String subTitle, String positiveBtnContent, String cancelBtnContent, int bgId , View.OnClickListener positiveBtnListener, View.OnClickListener negativeBtnListener, DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.base_dialog_style);
        mWindow = getWindow();
        mWindow.setContentView(R.layout.dialog_vip_pay_result);
        // A bgId of 0 leaves the layout's own background in place.
        if (bgId != 0) mWindow.findViewById(R.id.iv_bg).setBackgroundResource(bgId);

        TextView title1 = (TextView) mWindow.findViewById(R.id.tv_title);
        title1.setText(title);

        TextView content = (TextView) mWindow.findViewById(R.id.tv_subtitle);
        content.setText(subTitle);

        // Clicks on the buttons dismiss rather than cancel, so this listener does not run for
        // them.
        setOnCancelListener(cancelListener);

        TextView positive = (TextView) mWindow.findViewById(R.id.tv_positive);
        positive.setText(positiveBtnContent);
        positive.setOnClickListener(v -> {
            notifyPositiveClick(positiveBtnListener, v);
        });


        TextView cnacel = (TextView) mWindow.findViewById(R.id.tv_negative);
        // A null or empty cancel text hides the negative button, and negativeBtnListener is then
        // never attached.
        if (!TextUtils.isEmpty(cancelBtnContent)) {
            cnacel.setVisibility(View.VISIBLE);
            cnacel.setText(cancelBtnContent);
            cnacel.setOnClickListener(v -> {
                notifyNegativeClick(negativeBtnListener, v);
            });
            // With both buttons shown, the positive button's bottom margin grows by 10 dp
            // converted to pixels, for example 30 px at a density of 3. The params object is
            // changed in place before the dialog is shown.
            RelativeLayout.LayoutParams params  = (RelativeLayout.LayoutParams) positive.getLayoutParams();
            params.bottomMargin += GalleryActionUtils.dpToPxNoActivity(10.0F);
        } else {
            cnacel.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog is dismissed first, then the listener is called if it is not null; the negative
     * path below does the same.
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

    /**
     * Builds a new dialog on each call, so repeated calls stack separate dialogs.
     */
    public static void showDialog(Context context, String title, String subTitle, String positiveBtnContent, String cancelBtnContent, int bgId, View.OnClickListener positiveBtnListener, View.OnClickListener negativeBtnListener, DialogInterface.OnCancelListener cancellistener) {
        Dialog dialog = new VIPPayResultDialog(context, title, subTitle, positiveBtnContent, cancelBtnContent, bgId, positiveBtnListener, negativeBtnListener, cancellistener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
