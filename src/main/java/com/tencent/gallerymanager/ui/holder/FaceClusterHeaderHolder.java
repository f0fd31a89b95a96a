/*
 * Header of the face cluster detail screen. It loads the cluster cover into a rounded head image
 * and picks title and subtitle text from the cluster name, tag and person name. Tapping the title
 * opens the activity's cluster info dialog. The activity reference serves both as the Glide
 * context and as the dialog host.
 */
package com.tencent.gallerymanager.ui.holder;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.glide.ModelKey;
import com.tencent.gallerymanager.glide.RoundedTransformation;
import com.tencent.gallerymanager.model.FaceClusterItem;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.main.classification.FaceClusterDetailActivity;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.util.GalleryActionUtils;

/**
 * 人脸相册详情的头部
 */
public class FaceClusterHeaderHolder extends BaseViewHolder<FaceClusterItem> {

    private TextView titleView;
    private TextView subTitleView;
    private FaceClusterDetailActivity activity;
    private CircleImageView headView;
    /**
     * Captured once so bind can restore the layout color after the fallback branch paints the
     * title blue. Without it a recycled header would stay blue.
     */
    private ColorStateList titleDefaultColors;

    public FaceClusterHeaderHolder(FaceClusterDetailActivity activity, View itemView, ViewClickCallback listener, ViewLongClickCallback longClickCallback) {
        super(itemView, listener, longClickCallback);
        this.activity = activity;
        subTitleView = itemView.findViewById(R.id.foot_print_sub_title_tv);
        titleView = itemView.findViewById(R.id.tv_head_title);
        titleDefaultColors = titleView.getTextColors();
        headView = itemView.findViewById(R.id.iv_head);

        // Both views start with the base listener; bind later replaces the title's listener with a
        // lambda, so only the head keeps this one.
        titleView.setOnClickListener(this);
        headView.setOnClickListener(this);
    }

    private void openDetail(ClusterItem clusterItem, View anchorView) {
        // clusterItem may be null here, since bind passes whatever it received.
        activity.showClusterInfoDialog(clusterItem);
    }

    public void bind(FaceClusterItem item, GlideImageLoader<FaceClusterItem> binder, ClusterItem clusterItem) {

        // The cover is loaded only when clusterItem has a non-empty coverPath. Memory and disk
        // caches are both skipped, so it is decoded again on every bind. The key uses the head
        // view's current width and height, and all four RoundedTransformation values are 8dp.
        if (clusterItem != null && !TextUtils.isEmpty(clusterItem.coverPath)) {
            Glide.with(activity).load(new ModelKey(clusterItem.coverPath, headView.getWidth(), headView.getHeight()))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .apply(RequestOptions.bitmapTransform(new RoundedTransformation(headView.getContext(), GalleryActionUtils.dpToPxNoActivity(8.0f), GalleryActionUtils.dpToPxNoActivity(8.0f), GalleryActionUtils.dpToPxNoActivity(8.0f), GalleryActionUtils.dpToPxNoActivity(8.0f))))
                    .into(headView);
        }

        // Text is set only for itemType 5. Example: name "A", tag "B", person "C" gives title A
        // and subtitle "B C". An empty name gives title B and subtitle C; an empty tag gives title
        // A and subtitle C; both empty gives the prompt strings with a blue title.
        if (item != null && item.itemType == 5) {
            titleView.setTextColor(titleDefaultColors);
            if (!TextUtils.isEmpty(item.getClusterName()) && !TextUtils.isEmpty(item.getClusterTag())) {
                titleView.setText(item.getClusterName());
                subTitleView.setText(item.getClusterTag() + " " + item.getPersonName());
                subTitleView.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color));
            } else if (TextUtils.isEmpty(item.getClusterName()) && !TextUtils.isEmpty(item.getClusterTag())) {
                titleView.setText(item.getClusterTag());
                subTitleView.setText(item.getPersonName());
                subTitleView.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color));
            } else if (!TextUtils.isEmpty(item.getClusterName()) && TextUtils.isEmpty(item.getClusterTag())) {
                titleView.setText(item.getClusterName());
                subTitleView.setText(item.getPersonName());
                subTitleView.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color));
            } else {
                // This branch sets no subtitle color, so the subtitle keeps its previous color.
                titleView.setText(R.string.who_is_this);
                titleView.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_blue));
                subTitleView.setText(R.string.add_name_easy_to_find);
            }
        }
        // Runs on every bind so the lambda captures this bind's clusterItem, even when item is
        // null or of another type.
        titleView.setOnClickListener(v -> openDetail(clusterItem, v));
    }
}
