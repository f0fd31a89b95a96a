package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

/**
 * Shows a photo before and after high-quality compression during album slimming (dialog type 18).
 */
public class CompressDialog extends BaseDialog {

    public CompressDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
        mWindow.setContentView(R.layout.dialog_compress);
    }

    /**
     * Loads the photo into the before and the after image.
     */
    public void setImageInfo(ImageInfo imageInfo) {
        if (imageInfo == null) {
            return;
        }
        ImageView before = (ImageView) mWindow.findViewById(R.id.iv_compress_before);
        ImageView after = (ImageView) mWindow.findViewById(R.id.iv_compress_after);
        Glide.with(getContext()).load(imageInfo.getDisplayPath()).into(before);
        Glide.with(getContext()).load(imageInfo.getDisplayPath()).into(after);
    }
}
