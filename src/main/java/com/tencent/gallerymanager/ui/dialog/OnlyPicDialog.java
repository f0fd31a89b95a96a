/*
 * Shows one picture and a single button, built from DialogParams. The constructor inflates the
 * layout, then wires cancel handling and the button; the picture is set afterward through either
 * setPic overload, and the path overload downsamples large files by powers of two.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Button;
import android.widget.ImageView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class OnlyPicDialog extends BaseDialog {

    private ImageView mImageView;

    public OnlyPicDialog(Context context, DialogParams params) {
        super(context,params);
        installContent();
        setupView();
    }

    private void installContent() {
        mWindow.setContentView(R.layout.dialog_only_pic);
    }

    private void setupView() {
        mImageView = mWindow.findViewById(R.id.iv_content_pic);
        if (mDialogParams.cancelListener != null) {
            setOnCancelListener(mDialogParams.cancelListener);
        }
        setCancelable(mDialogParams.cancelable);
        // The BUTTON_POSITIVE message carries negativeListener and the BUTTON_NEGATIVE message
        // carries positiveListener; only mButtonPositive is bound to a view here, and its label
        // comes from negativeText to match.
        mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE, mDialogParams.negativeListener);
        mButtonNegativeMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, mDialogParams.positiveListener);
        mButtonPositive = (Button) mWindow.findViewById(R.id.dialog_btn);
        mButtonPositive.setText(mDialogParams.negativeText);
        mButtonPositive.setOnClickListener(mButtonListener);
    }


    public void setPic(int resId) {
        mImageView.setImageResource(resId);
    }

    public void setPic(String picPath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        final int targetWidth = GalleryActionUtils.dpToPxNoActivity(310.0F);
        // The first decode only fills in the image dimensions on options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picPath, options);
        options.inSampleSize = 1;
        // Doubles inSampleSize while the next halving still keeps the width at or above
        // targetWidth, so the decoded width never drops below the target. Example: outWidth 4000
        // and targetWidth 930 give 2000 (size 2), then 1000 (size 4), then 500 stops, so the
        // picture decodes 1000 px wide. A non-positive targetWidth skips the loop and decodes at
        // full size.
        while (targetWidth > 0 && options.outWidth / (options.inSampleSize * 2) >= targetWidth) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap mBitmap = BitmapFactory.decodeFile(picPath, options);
        mImageView.setImageBitmap(mBitmap);
    }

}
