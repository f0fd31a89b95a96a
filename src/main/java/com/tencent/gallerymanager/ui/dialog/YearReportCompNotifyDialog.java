/*
 * Year report dialog. installContent sets up the centered, cancelable window and its layout.
 * initView then finds the views, loads a rounded banner image with Glide and wires the close
 * button. The commit button does nothing until a caller supplies a listener through
 * setCommitOnClickListener.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.RoundedTransformation;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class YearReportCompNotifyDialog extends BaseDialog implements View.OnClickListener {

    private ImageView mImageIv;
    private ImageView mCloseBtn;
    private Button mCommitBtn;

    public YearReportCompNotifyDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
        installContent();
        // initView must follow installContent because it looks up views inside the layout set
        // there.
        initView();
    }

    private void initView() {
        mImageIv = (ImageView) mWindow.findViewById(R.id.image_iv);
        mCloseBtn = (ImageView) mWindow.findViewById(R.id.close_btn);
        mCommitBtn = (Button) mWindow.findViewById(R.id.commit_btn);
        mCommitBtn.setText(R.string.launch_2);
        // Converts 4 dp to pixels; this value is passed to two of RoundedTransformation's four
        // radius arguments.
        int radius = GalleryActionUtils.dpToPxNoActivity(4.0F);
        Glide.with(getContext())
                .asDrawable()
                .load(R.mipmap.img_year_report_entry_bg)
                .apply(RequestOptions.bitmapTransform(new RoundedTransformation(getContext(), radius, 0,
                        radius, 0)))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(mImageIv);
        mCloseBtn.setOnClickListener(this);
    }


    private void installContent() {
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setContentView(R.layout.dialog_year_report_complete);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.verticalMargin = -0.08F;
        mWindow.setAttributes(lp);
        setCancelable(true);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_btn) {
            dismiss();
        }
    }

    /**
     * Replaces any listener on the commit button; a caller must set it after construction for taps
     * to do anything.
     */
    public void setCommitOnClickListener(View.OnClickListener onClickListener) {
        if (mCommitBtn != null) {
            mCommitBtn.setOnClickListener(onClickListener);
        }
    }
}
