/*
 * Collects a typed image captcha. Construction loads the layout, starts two loading spinners with
 * opposite animations, and wires OK and Cancel from the dialog parameters. The caller then
 * supplies the image through setVcodeImageBitmap or either setVcodeImageResource overload, which
 * stop the spinners and show the image. While fetching a new image the caller can return to the
 * spinners with showLoadingImage. The caller reads, clears and filters the input, sets the refresh
 * link's listener and toggles the buttons.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

public class CaptchaDialog extends BaseDialog {

    /**
     * Loaded once in setupView and restarted by showLoadingImage.
     */
    Animation hyperspaceJumpAnimation1, hyperspaceJumpAnimation2;
    /**
     * mOkButton and mCancelButton come from the same ids that setupButton uses for mButtonPositive
     * and mButtonNegative.
     */
    Button mCancelButton;
    Button mOkButton;

    ImageView mVcodeImageView;
    ImageView mLoading1;
    ImageView mLoading2;
    TextView mNextVcodeTextView;
    EditText mVcodeEditText;

    public CaptchaDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
        installContent();
        setupView();
        setupButton();
    }

    private void hideLoadingImage() {
        mLoading1.clearAnimation();
        mLoading2.clearAnimation();
        mLoading1.setVisibility(View.GONE);
        mLoading2.setVisibility(View.GONE);
    }

    private void installContent() {
        mWindow.setContentView(R.layout.dialog_login_vcode);
    }

    private void setupButton() {
        final CharSequence okText = mDialogParams.positiveText;
        if(null != okText) {
            // A button gets a click handler only when its text is set. The message pairs
            // BUTTON_POSITIVE with the caller's listener, and clicks go to the inherited
            // mButtonListener.
            mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE, mDialogParams.positiveListener);
            mButtonPositive = (Button) mWindow.findViewById(R.id.Button_Vcode_OK);
            mButtonPositive.setText(okText);
            mButtonPositive.setOnClickListener(mButtonListener);
        }

        final CharSequence cancelText = mDialogParams.negativeText;
        if(null != cancelText) {
            // Same for Cancel: without negativeText, mButtonNegative is not assigned here.
            mButtonNegativeMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, mDialogParams.negativeListener);
            mButtonNegative = (Button) mWindow.findViewById(R.id.Button_Vcode_Cancel);
            mButtonNegative.setText(cancelText);
            mButtonNegative.setOnClickListener(mButtonListener);
        }
    }

    private void setupView(){
        mVcodeEditText = (EditText) mWindow.findViewById(R.id.EditText_VCode);
        mVcodeImageView = (ImageView) mWindow.findViewById(R.id.ImageView_VCode);
        mNextVcodeTextView = (TextView) mWindow.findViewById(R.id.TextView_Next);
        mOkButton = (Button) mWindow.findViewById(R.id.Button_Vcode_OK);
        mCancelButton = (Button) mWindow.findViewById(R.id.Button_Vcode_Cancel);

        mLoading1 = (ImageView) mWindow.findViewById(R.id.vcode_loading_image1);
        mLoading2 = (ImageView) mWindow.findViewById(R.id.vcode_loading_image2);

        hyperspaceJumpAnimation1 = AnimationUtils.loadAnimation(mContext, R.anim.loading_animation);
        hyperspaceJumpAnimation2 = AnimationUtils.loadAnimation(mContext, R.anim.loading_animation_reverse);

        // With select-all on focus, a new attempt overwrites the previous input in one go. The
        // field starts empty and focused.
        mVcodeEditText.setSelectAllOnFocus(true);
        mVcodeEditText.requestFocus();
        mVcodeEditText.setText("");
        // The spinners run from construction, so the dialog shows loading until an image is set.
        mLoading1.startAnimation(hyperspaceJumpAnimation1);
        mLoading2.startAnimation(hyperspaceJumpAnimation2);
    }

    public void clearInputText(){
        mVcodeEditText.setText("");
    }

    public String getInputText(){
        return mVcodeEditText.getText().toString();
    }

    public void requestInputFocus(){
        mVcodeEditText.requestFocus();
    }

    public void setCancelButtonEnable(boolean enable) {
        // Needs negativeText in the dialog parameters, because mButtonNegative is assigned only
        // then.
        mButtonNegative.setEnabled(enable);
    }

    public void setNextVcodeListener(View.OnClickListener listener) {
        mNextVcodeTextView.setOnClickListener(listener);
    }

    public void setOkButtonEnable(boolean enable) {
        // Needs positiveText in the dialog parameters, because mButtonPositive is assigned only
        // then.
        mButtonPositive.setEnabled(enable);
    }

    public void setVcodeImageBitmap(Bitmap image){
        // Each image setter stops and hides both spinners before showing the image view.
        hideLoadingImage();
        mVcodeImageView.setImageBitmap(image);
        mVcodeImageView.setVisibility(View.VISIBLE);
    }

    public void setVcodeImageResource(int image){
        hideLoadingImage();
        mVcodeImageView.setImageResource(image);
        mVcodeImageView.setVisibility(View.VISIBLE);
    }

    public void setVcodeInputFilter(InputFilter[] filters){
        // Replaces any filters the field already has.
        mVcodeEditText.setFilters(filters);
    }

    public void showLoadingImage(){
        // Restarts both animations and hides the current image, the reverse of the image setters.
        mLoading1.startAnimation(hyperspaceJumpAnimation1);
        mLoading2.startAnimation(hyperspaceJumpAnimation2);
        mLoading1.setVisibility(View.VISIBLE);
        mLoading2.setVisibility(View.VISIBLE);
        mVcodeImageView.setVisibility(View.GONE);
    }

    public void setVcodeImageResource(Drawable image){
        hideLoadingImage();
        mVcodeImageView.setImageDrawable(image);
        mVcodeImageView.setVisibility(View.VISIBLE);
    }
}
