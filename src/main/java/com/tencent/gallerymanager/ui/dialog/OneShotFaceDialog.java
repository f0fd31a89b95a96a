/*
 * Shows a centered dialog, raised slightly, with a looping GIF at 160 dp square and a single wired
 * button driven by DialogParams. The GIF is released when the dialog is dismissed.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.view.gifview.GifView;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class OneShotFaceDialog extends BaseDialog {

    private GifView mGifView;

    public OneShotFaceDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
        installContent();
        setupView();
        setupButton();
    }

    private void installContent() {
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setContentView(R.layout.dialog_one_shot_face);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // The margin is a fraction of the screen height, so -0.08 moves the centered window up by
        // 8% of that height.
        lp.verticalMargin = -0.08f;
        mWindow.setAttributes(lp);
    }

    private void setupButton() {
        // Only dialog_btn gets text and a click listener; it shows negativeText and posts
        // negativeListener through BaseDialog's button message.
        mButtonPositiveMessage = mHandler.obtainMessage(BUTTON_POSITIVE, mDialogParams.negativeListener);
        mButtonNegativeMessage = mHandler.obtainMessage(BUTTON_NEGATIVE, mDialogParams.positiveListener);
        mButtonPositive = (Button) mWindow.findViewById(R.id.dialog_btn);
        mButtonNegative = (Button) mWindow.findViewById(R.id.dialog_btn_sub);
        mButtonPositive.setText(mDialogParams.negativeText);
        mButtonPositive.setOnClickListener(mButtonListener);
    }

    private void setupView() {
        setCancelable(mDialogParams.cancelable);

        mGifView = (GifView) mWindow.findViewById(R.id.dialog_icon);
        mGifView.setGifImage(R.mipmap.gif_shawdow_avatar_yuyu);
        // Scales the GIF to 160 dp by 160 dp, converted to pixels for the current screen density.
        mGifView.setShowDimension(GalleryActionUtils.dpToPxNoActivity(160), GalleryActionUtils.dpToPxNoActivity(160));

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Releases the GIF after the window has closed.
        mGifView.release();
    }
}
