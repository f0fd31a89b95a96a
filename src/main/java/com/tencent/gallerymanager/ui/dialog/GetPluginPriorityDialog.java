/*
 * Shows a centered dialog, raised by 8% of the container height, whose content is fixed by its
 * layout and whose single button takes the params' negative text and listener. The constructor
 * installs the layout first, then applies cancelability, then wires the button.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

/**
 * 获取插件最高权限的对话框
 */
public class GetPluginPriorityDialog extends BaseDialog {

    public GetPluginPriorityDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
        installContent();
        setupView();
        setupButton();
    }

    private void installContent() {
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setContentView(R.layout.dialog_get_plugin_priority);

        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.verticalMargin = -0.08f;
        mWindow.setAttributes(lp);
    }

    private void setupButton() {
        // The negative listener is stored under BUTTON_POSITIVE because dialog_btn is registered
        // as the positive button.
        mButtonPositiveMessage = mHandler.obtainMessage(BUTTON_POSITIVE, mDialogParams.negativeListener);
        mButtonPositive = (Button) mWindow.findViewById(R.id.dialog_btn);
        mButtonPositive.setText(mDialogParams.negativeText);
        mButtonPositive.setOnClickListener(mButtonListener);
    }

    private void setupView() {
        setCancelable(mDialogParams.canceledOnTouchOutside);
    }
}
