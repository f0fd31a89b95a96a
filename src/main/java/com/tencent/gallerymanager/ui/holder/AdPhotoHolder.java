/*
 * Binds one ad thumbnail in a RecyclerView row. The constructor finds the thumbnail and close
 * views, fixes the image size from the shared thumb layout config, and sends clicks on both views
 * to the holder. bindItem then loads the ad's high-resolution image at that size.
 */
package com.tencent.gallerymanager.ui.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.advertisement.ads.ClassifyItemAd;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AdItem;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;

public class AdPhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	private ViewClickCallback listener;
	public ImageView thumbView;
	public ImageView closeView;
	private int imageWidth;
	private int imageHeight;

	public AdPhotoHolder(View itemView, ViewClickCallback callback) {
		super(itemView);
		thumbView = itemView.findViewById(R.id.img_photo_thumb);
		closeView = itemView.findViewById(R.id.iv_ad_close);
		listener = callback;
		// The width comes from the timeline item width and the height from the album item width.
		// Both are read once here, so every bind uses the same size.
		imageWidth = ThumbLayoutConfig.getInstance(itemView.getContext()).getTimelineItemWidth();
		imageHeight = ThumbLayoutConfig.getInstance(itemView.getContext()).getAlbumItemWidth();
		closeView.setOnClickListener(this);
		thumbView.setOnClickListener(this);
	}

	public void bindItem(ClassifyItemAd item, GlideImageLoader<AdItem> glideLoader) {
		glideLoader.displayCustomSized(thumbView, imageWidth, imageHeight, item.highImageUrl);
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// Both the thumbnail and the close view report here. The callback gets the clicked
			// view itself and the row's current layout position.
			listener.onItemClick(v, getLayoutPosition());
		}
	}

}
