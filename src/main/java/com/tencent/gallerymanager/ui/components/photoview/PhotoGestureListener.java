/*
 * Interprets taps on a photo view reached through PhotoViewListeners. A single tap inside the
 * displayed image rectangle is reported to the photo tap listener as fractions of the image's
 * width and height; any other single tap goes to the view tap listener in raw view coordinates. A
 * double tap switches between maximum and minimum scale, centred on the tap point. Every callback
 * returns early when no photo view is set.
 */
package com.tencent.gallerymanager.ui.components.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoGestureListener implements GestureDetector.OnDoubleTapListener {

    private PhotoViewListeners photoView;

    public PhotoGestureListener(PhotoViewListeners photoView) {
        this.setPhotoView(photoView);
    }

    public void setPhotoView(PhotoViewListeners photoView) {
        this.photoView = photoView;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {

        if (photoView == null) {
            return false;
        }

        ImageView imageView = photoView.getImageView();

        if (photoView.getOnPhotoTapListener() != null) {
            RectF displayRect = photoView.getDisplayRect();

            if (null != displayRect) {
                final float x = e.getX(), y = e.getY();

                // Check to see if the user tapped on the photo
                if (displayRect.contains(x, y)) {

                    // Example: rect left 100 and width 400 with a tap at x 300 gives (300 - 100) /
                    // 400 = 0.5.
                    float xResult = (x - displayRect.left)
                            / displayRect.width();
                    float yResult = (y - displayRect.top)
                            / displayRect.height();

                    photoView.getOnPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
                    // Returning here means the view tap listener is not called for a tap on the
                    // photo.
                    return true;
                }
            }
        }
        // Reached when there is no photo listener, no display rect, or the tap fell outside the
        // image; false is returned even if this listener runs.
        if (photoView.getOnViewTapListener() != null) {
            photoView.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());
        }

        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        if (photoView == null) {
            return false;
        }

        try {
            float scale = photoView.getScale();
            float x = ev.getX();
            float y = ev.getY();

            // Any scale below maximum jumps to maximum and anything else drops to minimum, so
            // repeated double taps alternate between the two.
            if (scale < photoView.getMaximumScale()) {
                photoView.setScale(photoView.getMaximumScale(), x, y, true);
            } else {
                photoView.setScale(photoView.getMinimumScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // ignored
        }

        // The double tap counts as consumed even when setting the scale threw.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // Events within the double-tap gesture are left unconsumed here.
        return false;
    }
}
