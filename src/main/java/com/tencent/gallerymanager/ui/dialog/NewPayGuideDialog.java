/*
 * Shows a guide dialog with a title, a subtitle rendered from HTML, a go-to button and a close
 * button. Both buttons dismiss the dialog first and then pass the clicked view to the caller's
 * listener. showDialog builds and shows one that cannot be closed by touching outside.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tencent.gallerymanager.R;

public class NewPayGuideDialog extends Dialog {
    private Window mWindow;

    /**
     * The json argument is rendered with Html.fromHtml as the subtitle. cancelListener runs when
     * the dialog is cancelled, for example with the back key.
     */
    public NewPayGuideDialog(Context context, String json, String title,String gotoString, View.OnClickListener
            gotoListener, final View.OnClickListener closeListener, OnCancelListener cancelListener) {
        super(context, R.style.base_dialog_style);
        mWindow = getWindow();
        mWindow.setContentView(R.layout.dialog_pay_new_guide);
        TextView gotoText = (TextView) mWindow.findViewById(R.id.tv_goto);
        gotoText.setText(gotoString);
        mWindow.findViewById(R.id.iv_goto).setOnClickListener(v -> onGotoClick(gotoListener, v));
        TextView titleText = (TextView) mWindow.findViewById(R.id.tv_title);
        titleText.setText(title);
        TextView subTitle = (TextView) mWindow.findViewById(R.id.tv_subtitle);
        subTitle.setText(Html.fromHtml(json));
        setOnCancelListener(cancelListener);
        mWindow.findViewById(R.id.iv_close).setOnClickListener(v -> onCloseClick(closeListener, v));

    }

    /**
     * The dialog is dismissed before the listener runs; a null listener just dismisses.
     */
    private void onGotoClick(View.OnClickListener listener, View v) {
        dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }

    private void onCloseClick(View.OnClickListener listener, View v) {
        dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }

    /**
     * Builds and shows the dialog in one call, with outside touches turned off.
     */
    public static void showDialog(Activity activity,String json, String title, String gotoString,View.OnClickListener
            gotoListener, View.OnClickListener closeListener, OnCancelListener cancelListener){
        Dialog dialog = new NewPayGuideDialog(activity, json, title, gotoString,gotoListener, closeListener, cancelListener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
