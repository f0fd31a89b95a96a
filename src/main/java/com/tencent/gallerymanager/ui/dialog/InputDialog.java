/*
 * Provides a text-entry dialog with a title, an EditText, an image area for a verification picture
 * with a two-part loading indicator, and OK and Cancel buttons. The constructor installs the
 * layout, prefills and focuses the field, wires whichever buttons have text, and schedules the
 * soft keyboard. Callers then drive it through the public methods. showLoadingImage runs while an
 * image is fetched, one of the setVcodeImage methods runs once it arrives, and getInputText reads
 * what the user typed.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

public class InputDialog extends BaseDialog {
    EditText mVcodeEditText;
    ImageView mVcodeImageView;
    TextView mNextVcodeTextView;

    /**
     * These refer to the same views as the inherited mButtonPositive and mButtonNegative, but they
     * are looked up even when the matching text is null.
     */
    Button mOkButton;
    Button mCancelButton;
    ImageView mLoading1;
    ImageView mLoading2;
    Animation hyperspaceJumpAnimation1, hyperspaceJumpAnimation2;

    public InputDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
        this.installContent();
        this.setupView();
        this.setupButton();
        // Runs 800 ms later on mHandler and asks for the keyboard on the code field, which
        // setupView has already focused. The application context is used to reach
        // InputMethodManager.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mVcodeEditText.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mVcodeEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 800);
    }

    /**
     * Animations are cleared before hiding so that both loader images stop running.
     */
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
        // Each button is wired only when its text is non-null, with the negative text and listener
        // going to the OK button under BUTTON_POSITIVE. setOkButtonEnable and
        // setCancelButtonEnable therefore need the matching text to have been given.
        if (null != mDialogParams.negativeText) {
            mButtonPositiveMessage = mHandler.obtainMessage(BUTTON_POSITIVE, mDialogParams.negativeListener);
            mButtonPositive = (Button) mWindow.findViewById(R.id.Button_Vcode_OK);
            mButtonPositive.setText(mDialogParams.negativeText);
            mButtonPositive.setOnClickListener(mButtonListener);
        }

        if (null != mDialogParams.positiveText) {
            mButtonNegativeMessage = mHandler.obtainMessage(BUTTON_NEGATIVE, mDialogParams.positiveListener);
            mButtonNegative = (Button) mWindow.findViewById(R.id.Button_Vcode_Cancel);
            mButtonNegative.setText(mDialogParams.positiveText);
            mButtonNegative.setOnClickListener(mButtonListener);
        }
    }

    private void setupView() {
        ((TextView) mWindow.findViewById(R.id.TextView_Title)).setText(mDialogParams.title);
        mVcodeEditText = (EditText) mWindow.findViewById(R.id.EditText_VCode);
        mVcodeImageView = (ImageView) mWindow.findViewById(R.id.ImageView_VCode);
        mNextVcodeTextView = (TextView) mWindow.findViewById(R.id.TextView_Next);
        mOkButton = (Button) mWindow.findViewById(R.id.Button_Vcode_OK);
        mCancelButton = (Button) mWindow.findViewById(R.id.Button_Vcode_Cancel);
        mLoading1 = (ImageView) mWindow.findViewById(R.id.vcode_loading_image1);
        mLoading2 = (ImageView) mWindow.findViewById(R.id.vcode_loading_image2);

        hyperspaceJumpAnimation1 = AnimationUtils.loadAnimation(mContext, R.anim.loading_animation);
        hyperspaceJumpAnimation2 = AnimationUtils.loadAnimation(mContext, R.anim.loading_animation_reverse);

        // Select-all on focus lets typing replace the prefilled message, while contentText serves
        // only as the hint for an empty field.
        mVcodeEditText.setSelectAllOnFocus(true);
        mVcodeEditText.setFocusable(true);
        mVcodeEditText.requestFocus();
        mVcodeEditText.setText(mDialogParams.message);
        mVcodeEditText.setHint(mDialogParams.contentText);
        mOkButton.setText(mDialogParams.negativeText);
        mCancelButton.setText(mDialogParams.positiveText);
        // The next-code link starts hidden; setNextVcodeListener only attaches a click handler and
        // never makes it visible.
        mNextVcodeTextView.setVisibility(View.GONE);
        // The dialog starts with both loaders stopped and hidden.
        hideLoadingImage();
    }

    public void clearInputText() {
        mVcodeEditText.setText("");
    }

    public EditText getInput() {
        return mVcodeEditText;
    }

    public String getInputText() {
        return mVcodeEditText.getText().toString();
    }

    public void requestInputFocus() {
        mVcodeEditText.requestFocus();
    }

    public void setCancelButtonEnable(boolean enable) {
        mButtonNegative.setEnabled(enable);
    }

    public void setNextVcodeListener(View.OnClickListener mNextVcodeListener) {
        mNextVcodeTextView.setOnClickListener(mNextVcodeListener);
    }

    public void setOkButtonEnable(boolean ebable) {
        mButtonPositive.setEnabled(ebable);
    }



    /**
     * Ends any loading state and shows the new picture; the resource and drawable variants below
     * do the same.
     */
    public void setVcodeImageBitmap(Bitmap bmp) {
        hideLoadingImage();
        mVcodeImageView.setImageBitmap(bmp);
        mVcodeImageView.setVisibility(View.VISIBLE);
    }

    public void setVcodeImageResource(int vcodeImageResource) {
        hideLoadingImage();
        mVcodeImageView.setImageResource(vcodeImageResource);
        mVcodeImageView.setVisibility(View.VISIBLE);
    }

    /**
     * setFilters replaces any filters already on the field.
     */
    public void setVcodeInputFilter(InputFilter[] filters) {
        mVcodeEditText.setFilters(filters);
    }

    /**
     * The two loader images spin with the forward and reverse animations while the picture area is
     * hidden, and any setVcodeImage call undoes this.
     */
    public void showLoadingImage() {
        mLoading1.startAnimation(hyperspaceJumpAnimation1);
        mLoading2.startAnimation(hyperspaceJumpAnimation2);
        mLoading1.setVisibility(View.VISIBLE);
        mLoading2.setVisibility(View.VISIBLE);
        mVcodeImageView.setVisibility(View.GONE);
    }

    public void setVcodeImageResource(Drawable drawable) {
        hideLoadingImage();
        mVcodeImageView.setImageDrawable(drawable);
        mVcodeImageView.setVisibility(View.VISIBLE);
    }
}
