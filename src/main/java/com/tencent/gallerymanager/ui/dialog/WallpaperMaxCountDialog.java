/*
 * Shows a centred, slightly raised warning dialog with a title, a content text and two buttons.
 * The texts do not come from DialogParams: callers set them through setText after construction,
 * because the views are found only in setupView. Button presses work through BaseDialog's handler
 * messages and shared listener.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

public class WallpaperMaxCountDialog extends BaseDialog {
    private TextView mContentTv;
    private TextView mTitleTv;

    public WallpaperMaxCountDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
        // Sets mDialogParams to the caller's object again before the setup steps read it.
        this.mDialogParams = dialogParams;
        installContent();
        setupView();
        setupButton();
    }

    private void installContent() {
        // The -0.08 margin lifts the centred window by 8% of the container
        // height.
        this.mWindow.setGravity(Gravity.CENTER);
        this.mWindow.setContentView(R.layout.dialog_wallpaper_max_count_warn);
        WindowManager.LayoutParams attributes = this.mWindow.getAttributes();
        attributes.verticalMargin = -0.08f;
        this.mWindow.setAttributes(attributes);
    }

    private void setupButton() {
        // -1 and -2 equal BUTTON_POSITIVE and BUTTON_NEGATIVE. dialog_btn is paired with the
        // negative listener and dialog_btn_sub with the positive one, and the button labels come
        // from the layout, not from the params.
        this.mButtonPositiveMessage = this.mHandler.obtainMessage(-1, this.mDialogParams.negativeListener);
        this.mButtonNegativeMessage = this.mHandler.obtainMessage(-2, this.mDialogParams.positiveListener);
        this.mButtonPositive = (Button) this.mWindow.findViewById(R.id.dialog_btn);
        this.mButtonNegative = (Button) this.mWindow.findViewById(R.id.dialog_btn_sub);
        this.mButtonPositive.setOnClickListener(this.mButtonListener);
        this.mButtonNegative.setOnClickListener(this.mButtonListener);
    }

    private void setupView() {
        setCancelable(this.mDialogParams.canceledOnTouchOutside);
        this.mTitleTv = (TextView) this.mWindow.findViewById(R.id.tv_title);
        this.mContentTv = (TextView) this.mWindow.findViewById(R.id.tv_have);
    }

    /**
     * content1 goes to the title view and content2 to tv_have. A null argument makes TextView show
     * empty text.
     */
    public void setText(String content1, String content2) {
        this.mTitleTv.setText(content1);
        this.mContentTv.setText(content2);
    }
}
