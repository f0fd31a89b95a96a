/*
 * Centered, full-width dialog whose one button carries the negative listener from DialogParams.
 * installContent sets the window and content before initView looks up the button.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

public class ShareWxTimeLineDialog extends BaseDialog {
    public ShareWxTimeLineDialog(Context self, DialogParams dialogParams) {
        super(self, dialogParams);
        installContent();
        initView();
    }

    private void initView() {
        // The touch-outside flag from the params is what decides whether the back key may cancel
        // this dialog.
        this.setCancelable(mDialogParams.canceledOnTouchOutside);
        // Message code -1 is paired with the negative listener and stored as the positive button's
        // message; the click handler shared from the base class is attached to the button.
        mButtonPositiveMessage = mHandler.obtainMessage(-1,
            mDialogParams.negativeListener);
        mButtonPositive = (Button) findViewById(R.id.wx_open_btn);
        mButtonPositive.setOnClickListener(mButtonListener);
    }

    private void installContent() {
        mWindow = getWindow();
        mWindow.setGravity(Gravity.CENTER);
        LayoutParams lp = mWindow.getAttributes();
        lp.width = LayoutParams.MATCH_PARENT;
        // verticalMargin is a fraction of the screen height, so -0.05 lifts the centered window by
        // 5%, for example about 96 px on a 1920 px tall screen.
        lp.verticalMargin = -0.05f;
        mWindow.setAttributes(lp);
        this.setContentView(R.layout.dialog_share_wx_timeline);
    }
}
