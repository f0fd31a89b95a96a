package com.tencent.gallerymanager.bigphotoview;

/**
 * Callbacks of BigPhotoPageView.
 */
public interface BigPhotoListeners {

    interface OnSingleTapListener {
        /**
         * @param isScaled whether the photo is zoomed in at the time of the tap
         */
        void onSingleTap(boolean isScaled);
    }

    interface OnLoadListener {
        /**
         * Called on the main thread once a load of the photo ends.
         */
        void onLoad(boolean success);
    }
}
