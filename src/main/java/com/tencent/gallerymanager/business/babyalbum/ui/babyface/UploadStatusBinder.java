/*
 * Draws the upload status row of a shared album and wires its taps to the view model.
 * onCreateViewHolder inflates the row. onBindViewHolder reads an UploadStatusBean to choose the
 * click actions, fill the progress bar and texts, tint the icons and, for status 1, spin the
 * status icon. Because holders are recycled, each bind sets or clears both listeners and stops any
 * earlier spin before starting anew. Cancelling and retrying the upload go through the view model
 * passed to the constructor.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babyface;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.babyalbum.ui.babyshare.BabyShareAlbumDetailViewModel;
import com.tencent.gallerymanager.wechat.WechatManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.ShareAlbumDetailActivity;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.UploadStatusBean;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import common.feed.list.ItemBinder;

/**
 * Binds the upload status row of a shared album.
 */
public final class UploadStatusBinder implements ItemBinder<UploadStatusBinder.UploadStatusViewHolder, UploadStatusBean> {
    /**
     * Looks up the row's views once so that binding does not search the view tree each time.
     */
    public static final class UploadStatusViewHolder extends RecyclerView.ViewHolder {
        private final TextView nextText;

        public final TextView getNextText() {
            return this.nextText;
        }

        private final ProgressBar progressBar;

        public final ProgressBar getProgressBar() {
            return this.progressBar;
        }

        private final TextView statusText;

        public final TextView getStatusText() {
            return this.statusText;
        }

        private final ImageView statusIcon;

        public final ImageView getStatusIcon() {
            return this.statusIcon;
        }

        /**
         * Kept on the holder so that a later bind of the same recycled row can stop a spin started
         * for an earlier bean.
         */
        private ObjectAnimator rotateAnimator;

        public UploadStatusViewHolder(View view) {
            super(view);
            View progressView = view.findViewById(R.id.pb_upload);
            this.progressBar = (ProgressBar) progressView;
            View statusView = view.findViewById(R.id.tv_status);
            this.statusText = (TextView) statusView;
            View iconView = view.findViewById(R.id.iv_status);
            this.statusIcon = (ImageView) iconView;
            View nextView = view.findViewById(R.id.tv_next);
            this.nextText = (TextView) nextView;
        }
    }

    private final Activity activity;
    private final BabyShareAlbumDetailViewModel viewModel;

    public UploadStatusBinder(Activity activity, BabyShareAlbumDetailViewModel babyShareAlbumDetailViewModel) {
        this.activity = activity;
        this.viewModel = babyShareAlbumDetailViewModel;
    }

    /**
     * Turns the view through a full circle every second and starts over without end. The linear
     * interpolator keeps the speed even, with no easing at each turn. Nothing stops it except a
     * cancel, which onBindViewHolder does on every rebind.
     */
    private final ObjectAnimator createRotateAnimator(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0.0f, 360.0f);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1000L);
        return animator;
    }

    /**
     * The positive button, labelled cancel, only closes the dialog. The negative button, labelled
     * confirm, closes it and then asks the view model to cancel the upload task.
     */
    private final void showCancelDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this.activity, ShareAlbumDetailActivity.class);
        builder.setTitle("取消上传");
        builder.setMessage("是否取消上传照片?");
        builder.setPositiveButton(R.string.cancel, DismissClickListener.instance);
        builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                UploadStatusBinder.this.viewModel.cancelUploadTask();
            }
        });
        Dialog dialog = builder.createDialog(2);
        dialog.show();
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    public void onBindViewHolder(UploadStatusViewHolder uploadStatusViewHolder, final UploadStatusBean uploadStatusBean) {
        // The tap action on the next text depends on the status. Status 3 retries the upload.
        // Statuses -10086 and 1018 call openVipPayOrStorage for an owner; for anyone else they
        // launch WechatManager on -10086 or show the cancel dialog on 1018. Any other status
        // clears the listener, so a recycled row keeps no stale action.
        int status = uploadStatusBean.getStatus();
        if (status == 3) {
            uploadStatusViewHolder.getNextText().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    UploadStatusBinder.this.viewModel.tryUploadTask();
                }
            });
        } else if (status != -10086 && status != 1018) {
            uploadStatusViewHolder.getNextText().setOnClickListener(null);
        } else {
            uploadStatusViewHolder.getNextText().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The status is read again at click time, from the bean captured when the row
                    // was bound.
                    if (uploadStatusBean.isOwner()) {
                        GalleryActionUtils.openVipPayOrStorage(activity, "share_album");
                    } else if (uploadStatusBean.getStatus() == -10086) {
                        WechatManager.launchWechat(activity);
                    } else {
                        showCancelDialog();
                    }
                }
            });
        }
        int status2 = uploadStatusBean.getStatus();
        // Only statuses 3 and 1018 make a tap on the whole row open the cancel dialog. Every other
        // status clears that listener, for the same recycling reason.
        if (status2 == 3 || status2 == 1018) {
            uploadStatusViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    showCancelDialog();
                }
            });
        } else {
            uploadStatusViewHolder.itemView.setOnClickListener(null);
        }
        // Max is set first because setProgress clamps to the current max. With an old max of 5,
        // setting progress 8 before raising max to 10 would show 5.
        uploadStatusViewHolder.getProgressBar().setMax(uploadStatusBean.getTotalCount());
        uploadStatusViewHolder.getProgressBar().setProgress(uploadStatusBean.getCurrent());
        Drawable statusDrawable = GalleryActionUtils.getDrawableRes(uploadStatusBean.getStatusIcon());
        // mutate gives this drawable its own state, so the tint does not spread to other users of
        // the same resource.
        DrawableCompat.setTint(statusDrawable.mutate(), Color.parseColor("#4966FE"));
        statusDrawable.setBounds(0, 0, GalleryActionUtils.dpToPxNoActivity(12.0F), GalleryActionUtils.dpToPxNoActivity(12.0F));
        uploadStatusViewHolder.getStatusIcon().setImageDrawable(statusDrawable);
        // Any spin from an earlier bind is stopped and the icon is set back upright, so a row that
        // leaves status 1 stops turning at angle zero.
        if (uploadStatusViewHolder.rotateAnimator != null) {
            uploadStatusViewHolder.rotateAnimator.cancel();
            uploadStatusViewHolder.rotateAnimator = null;
        }
        uploadStatusViewHolder.getStatusIcon().setRotation(0.0f);
        if (uploadStatusBean.getStatus() == 1) {
            uploadStatusViewHolder.rotateAnimator = createRotateAnimator(uploadStatusViewHolder.getStatusIcon());
            uploadStatusViewHolder.rotateAnimator.start();
            // For example, with des "X", current 3 and total 10, the text reads "X 3/10".
            uploadStatusViewHolder.getStatusText().setText(uploadStatusBean.getDes() + " " + uploadStatusBean.getCurrent() + "/" + uploadStatusBean.getTotalCount());
        } else {
            uploadStatusViewHolder.getStatusText().setText(uploadStatusBean.getDes());
        }
        uploadStatusViewHolder.getNextText().setText(uploadStatusBean.getMoreDes());
        // While the status is 1, the next text shows no icon and the method ends here.
        if (uploadStatusBean.getStatus() == 1) {
            uploadStatusViewHolder.getNextText().setCompoundDrawables(null, null, null, null);
            return;
        }
        Drawable moreDrawable = GalleryActionUtils.getDrawableRes(uploadStatusBean.getMoreIcon());
        DrawableCompat.setTint(moreDrawable.mutate(), Color.parseColor("#4966FE"));
        // setCompoundDrawables draws with the bounds the drawable already has, which is why they
        // are set to 14dp first. The icon is placed after the text.
        moreDrawable.setBounds(0, 0, GalleryActionUtils.dpToPxNoActivity(14.0F), GalleryActionUtils.dpToPxNoActivity(14.0F));
        uploadStatusViewHolder.getNextText().setCompoundDrawables(null, null, moreDrawable, null);
    }

    @Override
    public UploadStatusViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.share_item_upload_status, viewGroup, false);
        return new UploadStatusViewHolder(rootView);
    }
}
