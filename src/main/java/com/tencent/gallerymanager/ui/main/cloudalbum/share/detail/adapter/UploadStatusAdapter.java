/*
 * Binds a single upload-status row in the shared album detail list: a progress bar, a tinted
 * status icon, a status line and an action text whose click behaviour depends on the status code.
 * Depending on status and ownership, clicks lead to payment or storage, launch WeChat, request a
 * retry from the view model, or open a confirmation dialog that cancels the upload through the
 * view model. The adapter shares one rotation animator and moves it to whichever icon is bound
 * with status 1, so only one icon spins at a time.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.adapter;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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

import common.feed.list.ItemBinder;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.wechat.WechatManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.ShareAlbumDetailActivity;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.ShareAlbumDetailViewModel;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.UploadStatusBean;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.ToastUtils;

public final class UploadStatusAdapter
        implements ItemBinder<UploadStatusAdapter.UploadStatusViewHolder, UploadStatusBean> {

    private final Activity activity;
    /**
     * Receives the retry and cancel requests issued from action, row and dialog clicks.
     */
    private final ShareAlbumDetailViewModel viewModel;

    /**
     * Created lazily and shared by all bound holders; stays null until some row with status 1 is
     * bound.
     */
    private ObjectAnimator rotateAnimator;

    public UploadStatusAdapter(Activity activity, ShareAlbumDetailViewModel viewModel) {
        this.activity = activity;
        this.viewModel = viewModel;
    }

    public static final class UploadStatusViewHolder extends RecyclerView.ViewHolder {

        private final ProgressBar progressBar;
        private final TextView statusText;
        private final ImageView statusIcon;
        private final TextView nextText;

        public UploadStatusViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.pb_upload);
            statusText = view.findViewById(R.id.tv_status);
            statusIcon = view.findViewById(R.id.iv_status);
            nextText = view.findViewById(R.id.tv_next);
        }

        public TextView getNextText() {
            return nextText;
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }

        public TextView getStatusText() {
            return statusText;
        }

        public ImageView getStatusIcon() {
            return statusIcon;
        }
    }

    @Override
    public UploadStatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.share_item_upload_status,
                parent,
                false
        );
        return new UploadStatusViewHolder(view);
    }

    /**
     * Built once, then pointed at the view passed on each call. One linear turn per second,
     * repeating until cancelled.
     */
    private ObjectAnimator getRotateAnimator(View view) {
        // Because the instance is shared, pointing it at a new view takes the spin away from the
        // icon it targeted before.
        if (rotateAnimator == null) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(
                    view,
                    "rotation",
                    0f,
                    360f
            );
            animator.setRepeatMode(ObjectAnimator.RESTART);
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(1000L);
            rotateAnimator = animator;
        }
        rotateAnimator.setTarget(view);
        return rotateAnimator;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(UploadStatusViewHolder holder, UploadStatusBean data) {
        // Chooses the action text's click behaviour per status; each branch sets or clears a
        // listener, so a recycled holder never keeps the action of an earlier status.
        switch (data.getStatus()) {
            case -10086:
            case 1018:
                // Owners add one report entry each time this row binds, and another when they tap
                // the action.
                if (data.isOwner()) {
                    ReportFacade.addItem(84434);
                }
                holder.getNextText().setOnClickListener(v -> {
                    if (data.isOwner()) {
                        ReportFacade.addItem(84435);
                        GalleryActionUtils.openVipPayOrStorage(activity, "share_album");
                    } else {
                        // The status is read again from the captured bean at click time; for
                        // non-owners -10086 opens WeChat and 1018 falls to the default branch.
                        switch (data.getStatus()) {
                            case -10086:
                                WechatManager.launchWechat(activity);
                                break;
                            default:
                                //否则就是取消上传
                                promptCancelUpload();
                                break;
                        }
                    }
                });
                break;
            case 3:
                holder.getNextText().setOnClickListener(v -> {
                    // A retry is only requested while a network is connected; otherwise the user
                    // sees an orange tip and the view model is not called.
                    if (!NetworkUtils.isNetConnected(holder.itemView.getContext())) {
                        ToastUtils.showBottomTip(
                                GalleryActionUtils.getStringRes(R.string.no_network_go_to_check),
                                ToastUtils.TipType.TYPE_ORANGE
                        );
                    } else {
                        viewModel.tryUploadTask();
                    }
                });
                break;

            default:
                holder.getNextText().setOnClickListener(null);
                break;
        }

        // Tapping the whole row offers cancellation only for statuses 3 and 1018; for every other
        // status the row listener is cleared, so only the action text reacts.
        switch (data.getStatus()) {
            case 3:
            case 1018:
                holder.itemView.setOnClickListener(v -> promptCancelUpload());
                break;
            default:
                holder.itemView.setOnClickListener(null);
                break;
        }

        // Max is set before progress so the value is checked against the current total; with total
        // 10 and current 3 the bar is 30% filled.
        holder.getProgressBar().setMax(data.getTotalCount());
        holder.getProgressBar().setProgress(data.getCurrent());

        Drawable iconDraw = GalleryActionUtils.getDrawableRes(data.getStatusIcon());
        // mutate() gives this drawable its own state, so tinting it leaves other drawables loaded
        // from the same resource unchanged.
        DrawableCompat.setTint(iconDraw.mutate(), Color.parseColor("#4966FE"));
        iconDraw.setBounds(
                0,
                0,
                GalleryActionUtils.dpToPxNoActivity(12f),
                GalleryActionUtils.dpToPxNoActivity(12f)
        );
        holder.getStatusIcon().setImageDrawable(iconDraw);
        String statusDes;
        // status 1: uploading, spin the icon and show the progress count
        if (data.getStatus() == 1) {
            getRotateAnimator(holder.getStatusIcon()).start();
            // With current 3 and total 10 the text becomes the description followed by " 3/10".
            statusDes = data.getDes() + " " + data.getCurrent() + "/" + data.getTotalCount();
        } else {
            // Resetting the rotation clears any angle left on this icon by an earlier spin when
            // the holder is reused.
            holder.getStatusIcon().setRotation(0f);
            // The animator is cancelled only when it targets this icon, so a spin running on
            // another row keeps going.
            if (rotateAnimator != null && rotateAnimator.getTarget() == holder.getStatusIcon()) {
                rotateAnimator.cancel();
            }
            statusDes = data.getDes();
        }
        holder.getStatusText().setText(statusDes);

        holder.getNextText().setText(data.getMoreDes());
        // While uploading, the action text carries no icon; in every other state it gets a tinted
        // 14 dp icon on its right side.
        if (data.getStatus() == 1) {
            holder.getNextText().setCompoundDrawables(null, null, null, null);
        } else {
            Drawable moreDraw = GalleryActionUtils.getDrawableRes(data.getMoreIcon());
            DrawableCompat.setTint(moreDraw.mutate(), Color.parseColor("#4966FE"));
            // setCompoundDrawables draws with the drawable's own bounds, so they must be set first
            // or the icon has no size.
            moreDraw.setBounds(
                    0,
                    0,
                    GalleryActionUtils.dpToPxNoActivity(14f),
                    GalleryActionUtils.dpToPxNoActivity(14f)
            );
            holder.getNextText().setCompoundDrawables(null, null, moreDraw, null);
        }
    }

    /**
     * Builds and shows a new two-button dialog on each call. The positive button, labelled with
     * the cancel string, only dismisses; the negative button, labelled confirm, dismisses and then
     * asks the view model to cancel the upload task.
     */
    private void promptCancelUpload() {
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(activity, ShareAlbumDetailActivity.class);
        dialogBuilder.setTitle("取消上传");
        dialogBuilder.setMessage("是否取消上传照片?");
        dialogBuilder.setPositiveButton(
                R.string.cancel,
                DismissClickListener.INSTANCE
        );
        dialogBuilder.setNegativeButton(
                R.string.confirm,
                (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                    viewModel.cancelUploadTask();
                }
        );
        Dialog dialog = dialogBuilder.createDialog(DialogManager.DialogBuilder.TYPE_TWO_BUTTON);
        dialog.show();
    }
}
