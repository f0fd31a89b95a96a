/*
 * Shows a centred dialog with an icon, a message, a sub-message and a single button whose click
 * goes straight to positiveListener. The icon loads from iconUrl through Glide with rounded
 * corners, or falls back to a built-in image when no URL is given.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

public class CenterImgDialog extends BaseDialog {

    private ImageView mIcon;

    public CenterImgDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
        installContent();
        setupView();
        setupButton();
        // setupIcon must follow setupView, which assigns mIcon.
        setupIcon();
    }

    private void onPositiveClick(View view) {
        // positiveListener must be set, or a click throws. The listener receives 0 as the
        // button index.
        this.mDialogParams.positiveListener.onClick(this, 0);
    }

    private void installContent() {
        this.mWindow.setGravity(Gravity.CENTER);
        this.mWindow.setContentView(R.layout.dialog_resign);
    }

    private void setupButton() {
        TextView button = (TextView) this.mWindow.findViewById(R.id.dialog_btn);
        button.setText(this.mDialogParams.positiveText);
        // The click skips the base button handling and does not dismiss the dialog; the listener
        // must dismiss it if needed.
        button.setOnClickListener((view) -> {
            this.onPositiveClick(view);
        });
    }

    /**
     * Returns the dialog itself, but the constructor ignores the value.
     */
    private BaseDialog setupIcon() {
        CharSequence iconUrl = this.mDialogParams.iconUrl;
        // A null or empty URL both fall back to the built-in icon.
        if(!TextUtils.isEmpty(iconUrl)) {
            // Loads the URL as a drawable into mIcon, with corners rounded to a 20-pixel radius.
            Glide.with(this.mIcon).asDrawable().load(iconUrl)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(20))).into(this.mIcon);
        } else {
            this.mIcon.setImageResource(R.mipmap.dialog_resign_icon_video);
        }

        return this;
    }

    private void setupView() {
        TextView messageView = (TextView) this.mWindow.findViewById(R.id.dialog_msg);
        messageView.setText(this.mDialogParams.message);
        TextView subMessageView = (TextView) this.mWindow.findViewById(R.id.dialog_sub_msg);
        subMessageView.setText(this.mDialogParams.contentText);
        this.mIcon = (ImageView) this.mWindow.findViewById(R.id.dialog_icon);
    }
}
