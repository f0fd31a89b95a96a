/*
 * Shows one timeline thumbnail with a GIF badge, shrinking it to 0.8 scale when it is selected.
 * The static selectedPosition, shared by all instances, records the last tapped position; when
 * that row is rebound, the change is animated instead of jumping straight to the new scale. The
 * animation then resets selectedPosition to -1, so only one rebind after each tap animates.
 */
package com.tencent.gallerymanager.ui.holder;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.TimeLineItem;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;

public class PhotoThumbHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Shared by every PhotoThumbHolder; onClick writes it, and bindPhoto reads it and animateScale
     * clears it.
     */
    public static int selectedPosition;
    private ImageView thumbView, gifMark;
    private TimeLineItem photoItem;
    private ViewClickCallback clickListener;
    private ScaleAnimation zoomInAnimation;
    private ScaleAnimation zoomOutAnimation;
    private Animation.AnimationListener animationListener;
    private ViewLongClickCallback longClickListener;


    public PhotoThumbHolder(View itemView, ViewClickCallback viewClickCallback, ViewLongClickCallback longClickListener, Animation.AnimationListener animationListener) {
        super(itemView);
        thumbView = (ImageView) itemView.findViewById(R.id.img_photo_thumb);
        gifMark = (ImageView) itemView.findViewById(R.id.photo_gif_iv);
        clickListener = viewClickCallback;
        this.longClickListener = longClickListener;
        this.animationListener = animationListener;
        ThumbLayoutConfig.getInstance(itemView.getContext()).getTimelineItemWidth();
        ThumbLayoutConfig.getInstance(itemView.getContext()).getAlbumItemWidth();
        itemView.setOnLongClickListener(this);
        itemView.setOnClickListener(this);
    }

    /**
     * Builds the two 100ms scale animations once per holder, pivoting on the view's centre;
     * setFillAfter keeps the final frame, so the view stays at 0.8 or 1 after the run. The select
     * argument picks zoom-in, which runs from 0.8 to 1.
     */
    private synchronized void animateScale(View v, boolean select) {
        if (zoomInAnimation == null) {
            zoomInAnimation = new ScaleAnimation(0.8f, 1, 0.8f, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            zoomInAnimation.setFillEnabled(true);
            zoomInAnimation.setFillAfter(true);
            zoomInAnimation.setDuration(100L);
            if (animationListener != null)
                zoomInAnimation.setAnimationListener(animationListener);
        }

        if (zoomOutAnimation == null) {
            zoomOutAnimation = new ScaleAnimation(1, 0.8f, 1, 0.8f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            zoomOutAnimation.setFillEnabled(true);
            zoomOutAnimation.setFillAfter(true);
            zoomOutAnimation.setDuration(100L);
            if (animationListener != null)
                zoomOutAnimation.setAnimationListener(animationListener);
        }
        if (select)
            v.startAnimation(zoomInAnimation);
        else
            v.startAnimation(zoomOutAnimation);
        // Cleared after one use so that later binds of the same position apply the scale directly,
        // without animating.
        selectedPosition = -1;
    }

    public void bindPhoto(TimeLineItem timeLineItem, GlideImageLoader<TimeLineItem> glideImageLoader) {
        photoItem = timeLineItem;
        glideImageLoader.displayThumbnail(thumbView, timeLineItem.imageInfo);
        if (ImageInfoUtils.isGif(photoItem.imageInfo)) {
            gifMark.setVisibility(View.VISIBLE);
        } else {
            gifMark.setVisibility(View.GONE);
        }
        // A selected item that was just tapped animates from 1 down to 0.8; any other selected
        // item is set straight to 0.8 scale, with any leftover animation cleared.
        if (photoItem.selected) {
            if (selectedPosition == getLayoutPosition()) {
                animateScale(thumbView, false);
            } else {
                thumbView.clearAnimation();
                thumbView.setScaleX(0.8f);
                thumbView.setScaleY(0.8f);
            }
        } else {
            // An unselected item that was just tapped animates from 0.8 back to 1; in every case
            // the view's own scale is set to 1.
            if (selectedPosition == getLayoutPosition()) {
                animateScale(thumbView, true);
            } else {
                thumbView.clearAnimation();
            }
            thumbView.setScaleX(1);
            thumbView.setScaleY(1);
        }
    }


    @Override
    public void onClick(View v) {
        // The position is recorded before the callback runs, so that a rebind triggered by the
        // callback will animate this row.
        selectedPosition = getLayoutPosition();
        if (clickListener != null)
            clickListener.onItemClick(v, getLayoutPosition());
    }

    @Override
    public boolean onLongClick(View v) {
        if (longClickListener != null)
            longClickListener.onItemLongClick(v, getLayoutPosition());
        // Returning false leaves the long press unconsumed, so the framework can still deliver a
        // click when the finger lifts.
        return false;
    }
}
