package com.tencent.gallerymanager.ui.components.photoview;

import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

/**
 * What a zoomable photo offers ({@link PhotoView}, {@link PhotoViewAttacher}) and the listeners
 * it calls.
 */
public interface PhotoViewListeners {
    float DEFAULT_MAX_SCALE = 3.0f;
    float DEFAULT_MID_SCALE = 1.75f;
    float DEFAULT_MIN_SCALE = 1.0f;
    int DEFAULT_ZOOM_DURATION = 200;

    /** A tap anywhere on the view, in view pixels. */
    interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /** Gesture progress; every callback is optional. */
    interface OnScaleChangeListener {
        default void onScaleChange(float scaleFactor, float focusX, float focusY) {
        }

        default void onScaleBegin() {
        }

        default void onScaleEnd() {
        }

        /** The photo went back to its minimum scale after being zoomed out below it. */
        default void onScaleReset() {
        }

        default void onDrag() {
        }

        default void onDragEnd() {
        }

        /** Dragged right while the photo's left edge is showing. */
        default void onScrollLeftOut() {
        }

        /** Dragged left while the photo's right edge is showing. */
        default void onScrollRightOut() {
        }

        /** Dragged down while the photo's top edge is showing. */
        default void onScrollReachBottom() {
        }

        default void onGestureBegin() {
        }

        default void onGestureEnd() {
        }

        default void onMatrixChanged() {
        }

        default void onPhotoTap() {
        }
    }

    ImageView getImageView();

    RectF getDisplayRect();

    OnPhotoTapListener getOnPhotoTapListener();

    OnViewTapListener getOnViewTapListener();

    float getScale();

    float getMinimumScale();

    float getMediumScale();

    float getMaximumScale();

    void setMinimumScale(float minimumScale);

    void setMediumScale(float mediumScale);

    void setMaximumScale(float maximumScale);

    void setScale(float scale);

    void setScale(float scale, boolean animate);

    void setScale(float scale, float focalX, float focalY, boolean animate);

    void setZoomTransitionDuration(int milliseconds);

    void setOnPhotoTapListener(OnPhotoTapListener listener);

    void setOnViewTapListener(OnViewTapListener listener);

    void setOnScaleChangeListener(OnScaleChangeListener listener);
}
