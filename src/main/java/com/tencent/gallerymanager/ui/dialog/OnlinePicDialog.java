/*
 * Shows one picture loaded from a URL in a dialog with a transparent background that closes on any
 * tap. The constructor inflates the layout and sends taps on the root, the picture and the close
 * icon to onClick. The URL, from the constructor or setUrl, is read only in show, and each show
 * starts a new Glide bitmap load. A failed load or an empty URL shows a toast and dismisses the
 * dialog it just opened.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.util.ToastUtils;

public class OnlinePicDialog extends BaseDialog implements View.OnClickListener {

    private ImageView mImageView;
    private ImageView mCloseView;
    private String mUrl;
    private View mRootView;

    public OnlinePicDialog(Context context, String url) {
        super(context);
        mWindow.setBackgroundDrawableResource(R.color.transparent);
        mWindow.setContentView(R.layout.dialog_online_pic);
        mRootView = mWindow.findViewById(R.id.rl_online_pic_root);
        mImageView = mWindow.findViewById(R.id.iv_online_pic);
        mCloseView = mWindow.findViewById(R.id.iv_online_close);
        mRootView.setOnClickListener(this);
        mImageView.setOnClickListener(this);
        mWindow.findViewById(R.id.iv_online_close).setOnClickListener(this);
        mUrl = url;
    }

    @Override
    public void onClick(View view) {
        // All three ids dismiss, so a tap anywhere on the dialog closes it; any other id falls
        // through and does nothing.
        switch (view.getId()) {
            case R.id.rl_online_pic_root:
            case R.id.iv_online_pic:
            case R.id.iv_online_close:
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public void show() {
        // super.show runs first, so the window is already visible when the load starts, and both
        // failure paths dismiss a dialog that is showing.
        super.show();
        // The close icon stays hidden during loading and is revealed only in onResourceReady, so
        // it never appears for a failed or still pending load.
        mCloseView.setVisibility(View.GONE);
        // A null URL and an empty URL both take the else branch.
        if (!TextUtils.isEmpty(mUrl)) {
            // asBitmap hands a decoded Bitmap to the SimpleTarget instead of binding it straight
            // into the ImageView, so the two callbacks below decide what is shown; AUTOMATIC lets
            // Glide choose the disk caching for the source.
            Glide.with(mContext).asBitmap().apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)).load(Uri.parse(mUrl))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // Shows a long failure toast and closes the dialog rather than leaving
                            // an empty frame.
                            ToastUtils.showCustomToast("\u56fe\u7247\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_LONG);
                            dismiss();
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            mImageView.setImageBitmap(resource);
                            mCloseView.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            ToastUtils.showCustomToast("\u56fe\u7247\u52a0\u8f7d\u9519\u8bef", Toast.LENGTH_LONG);
            dismiss();
        }
    }
}
