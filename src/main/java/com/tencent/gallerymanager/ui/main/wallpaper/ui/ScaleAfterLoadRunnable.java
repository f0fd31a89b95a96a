/*
 * Fits a freshly loaded image to its PhotoView and restores a saved zoom where one exists. It then
 * clears the activity's busy flag and hides the page's loading overlay. It runs on the UI thread
 * through PhotoLoadListener's postDelayed and reaches the view, adapter and position only through
 * that listener.
 */
package com.tencent.gallerymanager.ui.main.wallpaper.ui;

import com.tencent.gallerymanager.ui.main.wallpaper.object.WallpaperViewState;
import com.tencent.gallerymanager.ui.view.FullScreenLoadingView;

class ScaleAfterLoadRunnable implements Runnable {
    final PhotoLoadListener listener;

    ScaleAfterLoadRunnable(PhotoLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        float scaleFactor, imageWidth, imageHeight;
        // With no display rect the fitting is skipped, but the busy flag and the overlay are still
        // handled below.
        if (listener.photoView.getDisplayRect() != null) {
            imageWidth = listener.photoView.getDisplayRect().width();
            imageHeight = listener.photoView.getDisplayRect().height();
            // A landscape image is scaled so its height fills the view. For example, a 1000x500
            // display rect in a 1080x1920 view gives 1920 / 500 = 3.84.
            if (imageWidth > imageHeight) { // 图片宽度大于高度,适配图片高度
                scaleFactor = listener.photoView.getMeasuredHeight() / imageHeight;
            } else {//图片高度大于宽度
                // A portrait image first fits the width. If either scaled side still falls short
                // of the view, the height is fitted instead. For example, 500x800 in 1080x1920
                // gives 1080 / 500 = 2.16, which scales the height to 1728, short of 1920, so the
                // factor becomes 1920 / 800 = 2.4.
                scaleFactor = 1f * listener.photoView.getMeasuredWidth() / imageWidth;
                // 如果进行了缩放后，宽小于布局宽度,适配进行适配宽度
                if ((imageWidth * scaleFactor) < listener.photoView.getMeasuredWidth()
                // 如果进行了缩放后，高小于布局高度,适配进行适配高度
                        || (imageHeight * scaleFactor) < listener.photoView.getMeasuredHeight()) {
                    scaleFactor = listener.photoView.getMeasuredHeight() / imageHeight;
                }
            }

            //更改缩放系数
            listener.photoView.setMaximumScale(listener.photoView.getMaximumScale() + scaleFactor);
            // The maximum scale (the line above) and the medium scale are raised by the fit
            // factor, so both stay above the new minimum. That minimum is the fit itself, so the
            // user cannot zoom out below a covering size.
            listener.photoView.setMediumScale(listener.photoView.getMediumScale() + scaleFactor);
            listener.photoView.setMinimumScale(scaleFactor);
            // With fromType 48 the fit is always applied. Otherwise the entry's saved base and
            // overlay matrices are restored when both exist, so a previous zoom returns when the
            // page is rebuilt.
            if (listener.adapter.activity.fromType == 48) {
                listener.photoView.setScale(scaleFactor, true);
            } else {
                WallpaperViewState viewState = listener.adapter.activity.wallpaperList.get(listener.position);
                // 恢复上次缩放状态
                if (viewState.baseMatrix != null && viewState.overlayMatrix != null) {
                    listener.photoView.setMatrices(viewState.baseMatrix, viewState.overlayMatrix);
                } else {
                    //按照缩放的系数进行缩放
                    listener.photoView.setScale(scaleFactor, true);
                }
            }
        }

        // Clearing busy here re-enables the arrow, complete and delete clicks that the activity
        // ignores while a page is loading.
        listener.adapter.activity.busy.set(false);
        FullScreenLoadingView loadingView = listener.adapter.findLoadingView(listener.photoView);
        if (loadingView != null) {
            if (listener.adapter.activity.isActivityAlive()) {
                loadingView.hide();
            }
        }
    }
}
