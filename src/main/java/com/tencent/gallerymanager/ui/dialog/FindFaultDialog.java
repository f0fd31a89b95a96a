/*
 * Shows a centered dialog with a title, a sub-message, one button and up to two photo thumbnails
 * taken from the front of a supplied list. The static show builds a DialogParams from its
 * arguments and passes it to the constructor. The constructor then sets the layout, applies
 * cancelability, and binds text, button and thumbnails, in that order, because every view lookup
 * needs the content view installed first. The params' negative text and listener drive the single
 * button, which is registered in the base class's positive slot.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

import java.util.ArrayList;

public class FindFaultDialog extends BaseDialog {

    private Activity mActivity;
    private ImageView mImageView1;
    private View mIconRelView1;
    private ImageView mImageView2;
    private View mIconRelView2;
    private GlideImageLoader<String> mImageLoader;
    private ArrayList<AbsImageInfo> mPhotoList;

    public FindFaultDialog(Activity context, DialogParams mDialogParams, ArrayList<AbsImageInfo> photoList) {
        super(context, mDialogParams);
        mPhotoList = photoList;
        mActivity = context;
        // The Glide-backed loader is bound to the activity and is used only for the two thumbnails
        // set up in setupButton.
        mImageLoader = new GlideImageLoader<String>(mActivity);
        installContent();
        setupView();
        setupButton();
    }

    private void installContent() {
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setContentView(R.layout.dialog_find_fault);
    }

    private void setupButton() {
        // The negative listener goes into a Handler message tagged BUTTON_POSITIVE, kept in the
        // inherited field for the shared mButtonListener attached to the button below.
        mButtonPositiveMessage = mHandler.obtainMessage(BUTTON_POSITIVE, mDialogParams.negativeListener);
        mButtonPositive = (Button) mWindow.findViewById(R.id.dialog_btn);
        mButtonPositive.setText(mDialogParams.negativeText);
        mButtonPositive.setOnClickListener(mButtonListener);
        ((TextView) findViewById(R.id.dialog_msg)).setText(mDialogParams.message);
        ((TextView) findViewById(R.id.dialog_sub_msg)).setText(mDialogParams.contentText);
        mImageView1 = (ImageView) findViewById(R.id.dialog_icon1);
        mImageView2 = (ImageView) findViewById(R.id.dialog_icon2);
        mIconRelView1 = findViewById(R.id.rel_dialog_icon1);
        mIconRelView2 = findViewById(R.id.rel_dialog_icon2);
        // A null or empty list hides both frames, and INVISIBLE rather than GONE keeps their space
        // in the layout. With one photo only the second frame is hidden. With two or more, the
        // first two are shown and the rest are ignored.
        if (null == mPhotoList || mPhotoList.size() <= 0) {
            mIconRelView1.setVisibility(View.INVISIBLE);
            mIconRelView2.setVisibility(View.INVISIBLE);
        } else {
            if (mPhotoList.size() > 1) {
                mImageLoader.displayThumbnail(mImageView2, mPhotoList.get(1));
            } else {
                mIconRelView2.setVisibility(View.INVISIBLE);
            }
            mImageLoader.displayThumbnail(mImageView1, mPhotoList.get(0));
        }
    }

    private void setupView() {
        // setCancelable governs Back-key cancel; show() separately turns off outside-touch cancel
        // after construction.
        setCancelable(mDialogParams.canceledOnTouchOutside);
    }

    public static void show(Activity activity, String title, String contentText, String negativeBtnText, ArrayList<AbsImageInfo> fileList,
                            DialogInterface.OnClickListener negativeBtnListener,
                            final DialogInterface.OnCancelListener cancelListener) {

        // With no activity, nothing is built or shown.
        if (null == activity) {
            return;
        }

        DialogParams mDialogParams = new DialogParams(activity);
        mDialogParams.message = title;
        mDialogParams.contentText = contentText;
        mDialogParams.message = title;
        mDialogParams.negativeListener = negativeBtnListener;
        mDialogParams.negativeText = negativeBtnText;
        mDialogParams.cancelListener = cancelListener;
        FindFaultDialog exitDialog = new FindFaultDialog(activity, mDialogParams, fileList);
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.show();
    }
}
