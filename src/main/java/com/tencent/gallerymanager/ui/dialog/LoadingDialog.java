/*
 * Shows a loading dialog with a spinner view and a message, both filled once from DialogParams at
 * construction. setMessage can change the text afterwards, and show makes the spinner visible.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.view.TrafficLightLoading;

public class LoadingDialog extends BaseDialog {
    /**
     * Spinner view looked up in setupView; show checks it for null before making it visible.
     */
    private TrafficLightLoading mTLoadingView;

    public LoadingDialog(Context context, DialogParams params) {
        super(context, params);
        installContent();
        setupView();
    }

    private void installContent() {
        mWindow.setContentView(R.layout.dialog_loading);
    }

    private void setupView() {
        mTLoadingView = (TrafficLightLoading) mWindow.findViewById(R.id.traffic_light);
        CharSequence message = mDialogParams.message;
        // A null message, or one whose text is empty, falls back to the please-wait string
        // resource.
        if (message != null && !message.toString().equals("")) {
            ((TextView) mWindow.findViewById(R.id.dialog_loading_text)).setText(message);
        } else {
            ((TextView) mWindow.findViewById(R.id.dialog_loading_text)).setText(R.string.dialog_please_wait);
        }
        // A cancel listener is attached only when one was given, and cancelling the dialog then
        // calls it.
        final DialogInterface.OnCancelListener cancelListener = mDialogParams.cancelListener;
        if (cancelListener != null) {
            setOnCancelListener(cancelListener);
        }
        setCancelable(mDialogParams.canceledOnTouchOutside);
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After creation the width is stretched to fill the screen, overriding the layout width,
        // and the height wraps the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setMessage(String msg) {
        ((TextView) mWindow.findViewById(R.id.dialog_loading_text)).setText(msg);
    }

    /**
     * TextView treats this int as a string resource id, not as a number to print.
     */
    public void setMessage(int msg) {
        ((TextView) mWindow.findViewById(R.id.dialog_loading_text)).setText(msg);
    }

    @Override
    public void show() {
        // The spinner is made visible only after the dialog itself is shown.
        super.show();
        if (mTLoadingView != null) {
            mTLoadingView.setVisibility(View.VISIBLE);
        }
    }
}
