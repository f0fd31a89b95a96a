/*
 * Binds a list of AnimationItem filters to circular thumbnail cells and reports taps through a
 * ViewClickCallback. The owner supplies the list with setFilters and the highlighted position with
 * setSelectedIndex, then refreshes the adapter. onBindViewHolder then picks one of two binding
 * paths by item type. Each holder is an inner class so it can start the adapter's single shared
 * rotation animation on its loading icon. Neither setter notifies the adapter, so changes show
 * only after the caller triggers a rebind.
 */
package com.tencent.gallerymanager.ui.main.moment.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.smartbeauty.FilterFactory;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.main.moment.model.AnimationItem;
import com.tencent.gallerymanager.ui.main.moment.model.MomentResource;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    /**
     * Position whose cell shows the selected look; starts at the first item.
     */
    private int selectedIndex = 0;

    /**
     * Held by reference, not copied; while null the adapter reports zero items.
     */
    private ArrayList<AnimationItem> filters;

    private ViewClickCallback listener;

    private GlideImageLoader imageLoader;

    /**
     * One RotateAnimation instance shared by every holder that shows a download in progress.
     */
    private Animation loadingAnimation;

    public class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameText;
        private CircleImageView filterImage;
        private View maskView;
        public ImageView loadingView;

        private ViewClickCallback listener;

        public FilterViewHolder(View itemView, ViewClickCallback listener) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_share_filter_text);
            itemView.setOnClickListener(this);
            filterImage = (CircleImageView) itemView.findViewById(R.id.iv_share_holder_filter_bg);
            maskView = itemView.findViewById(R.id.iv_share_holder_filter_mask);
            this.listener = listener;
            loadingView = (ImageView) itemView.findViewById(R.id.loading_view);
        }

        /**
         * Binds cells for downloadable resources: the name and cover URL come from the item's
         * resource, and its status decides whether the corner icon spins, shows the failed image
         * or hides.
         */
        public void bindAnimationItem(GlideImageLoader imageLoader, AnimationItem item, boolean isSelected) {
            nameText.setText(item.resource.resourceName);
            imageLoader.displayUrlPriority(this.filterImage, item.resource.coverImage);
            if (!isSelected) {
                maskView.setVisibility(View.INVISIBLE);
            } else {
                maskView.setVisibility(View.VISIBLE);
            }
            // Every branch sets both visibility and animation because a recycled holder may still
            // carry the spinner from an earlier item.
            short status = item.resource.status;
            if (status == MomentResource.STATUS_LOADING) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setImageResource(R.mipmap.loading_purple_left);
                loadingView.startAnimation(loadingAnimation);
            } else if (status == MomentResource.STATUS_FAILED) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setImageResource(R.mipmap.tab_icon_zhuan_gray);
                loadingView.clearAnimation();
            } else {
                loadingView.setVisibility(View.GONE);
                loadingView.clearAnimation();
            }
        }

        /**
         * Binds local items from a drawable resource, loaded straight through Glide into the
         * circular view; the loading icon is always hidden and stopped.
         */
        public void bindOriginal(GlideImageLoader imageLoader, String text, @DrawableRes int res,
                                 boolean isSelected) {
            nameText.setText(text);
            Glide.with(filterImage.getContext()).asDrawable()
                    .load(res)
                    .into(filterImage);
            if (!isSelected) {
                maskView.setVisibility(View.INVISIBLE);
            } else {
                maskView.setVisibility(View.VISIBLE);
            }
            loadingView.setVisibility(View.GONE);
            loadingView.clearAnimation();
        }

        /**
         * Reports the layout position, which can differ from the adapter position while changes
         * are still waiting for layout.
         */
        @Override
        public void onClick(View v) {
            listener.onItemClick(v, getLayoutPosition());
        }
    }

    public FilterAdapter(Activity activity, ViewClickCallback listener) {
        this.listener = listener;
        imageLoader = new GlideImageLoader(activity);
        // Pivot values are absolute pixels, half of 20dp, so the icon spins about the centre of a
        // 20dp square; one turn takes 3000 ms and repeats forever at constant speed.
        loadingAnimation = new RotateAnimation(0.0f, 360.0f,
                GalleryActionUtils.dpToPxNoActivity(20) / 2, GalleryActionUtils.dpToPxNoActivity(20) / 2);
        LinearInterpolator lin = new LinearInterpolator();
        loadingAnimation.setInterpolator(lin);
        loadingAnimation.setRepeatMode(Animation.RESTART);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setDuration(3000);
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_moment_filter_light, parent, false);
        return new FilterViewHolder(v, listener);
    }

    @Override
    public int getItemCount() {
        if (filters != null) {
            return filters.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        final String TAG = "mCurrentIndex: " + selectedIndex;
        AnimationItem item = filters.get(position);
        // -1: original image, 0: light filter, otherwise a downloadable resource
        if (item.type == -1) {
            // The original-image cell never shows the mask; its selection is shown instead by
            // switching between the default and pressed icons.
            holder.bindOriginal(imageLoader, "原图", selectedIndex != position ? R.mipmap.btn_yuantu_def
                    : R.mipmap.btn_yuantu_pre, false);
        } else if (item.type == 0) {
            // Built-in filters look up their name and thumbnail in FilterFactory by item.index.
            holder.bindOriginal(imageLoader,
                    FilterFactory.getFilterName(item.index), FilterFactory.getFilterThumbRes(item.index),
                    selectedIndex == position);
        } else {
            holder.bindAnimationItem(imageLoader, item, selectedIndex == position);
        }
    }

    /**
     * Only stores the index; call a notify method afterwards so the old and new cells rebind.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setFilters(ArrayList<AnimationItem> filters) {
        this.filters = filters;
    }
}
