/*
 * Handles the outcome of one pager page's Glide bitmap load. On success it schedules a
 * ScaleAfterLoadRunnable on the page's PhotoView, and that runnable reads this listener's adapter,
 * position and photoView fields. On failure it hides that page's loading overlay and shows a
 * failure tip.
 */
package com.tencent.gallerymanager.ui.main.wallpaper.ui;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.components.photoview.PhotoView;
import com.tencent.gallerymanager.ui.view.FullScreenLoadingView;
import com.tencent.gallerymanager.util.ToastUtils;

class PhotoLoadListener implements RequestListener<Bitmap> {
	final WallPaperCutActivity.PhotoPagerAdapter adapter;
	final int position;
	final PhotoView photoView;

	PhotoLoadListener(WallPaperCutActivity.PhotoPagerAdapter adapter, int position, PhotoView photoView) {
		this.adapter = adapter;
		this.position = position;
		this.photoView = photoView;
	}

	@Override
	public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource
			dataSource, boolean isFirstResource) {
		// The 150 ms delay lets the PhotoView lay out the new bitmap, so the display rect and
		// measured sizes are usable when the runnable fits the scale. Returning false leaves Glide
		// to put the bitmap into the target as usual.
		photoView.postDelayed(new ScaleAfterLoadRunnable(this), 150);
		return false;
	}

	@Override
	public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
		// The view comes from the failed target rather than the photoView field. The overlay is
		// hidden only while the activity is alive, and the tip is shown in every case.
		if (target != null && target instanceof com.bumptech.glide.request.target.ImageViewTarget) {
			ViewTarget lt = (com.bumptech.glide.request.target.ImageViewTarget) target;
			if (lt.getView() != null) {
				PhotoView photoView = (PhotoView) lt.getView();
				// 加载失败 ,取消loading 提示 加载失败
				FullScreenLoadingView loadingView = adapter.findLoadingView(photoView);
				if (loadingView != null) {
					if (adapter.activity.isActivityAlive()) {
						loadingView.hide();
					}
				}
			}
		}
		ToastUtils.showTopTipByRes(R.string.load_online_wallpaper_fail, ToastUtils.TipType.TYPE_ORANGE);
		return false;
	}
}
