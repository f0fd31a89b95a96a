/*
 * Turns raw touches on a BigPhotoPageView into calls on that view's handle methods. The
 * constructor builds a gesture detector and a scale detector and registers itself as the view's
 * touch listener. onTouch feeds each event to both detectors, whose inner listeners call back into
 * the shared photoView. After release nulls the detectors, onTouch returns false for every event.
 */
package com.tencent.gallerymanager.bigphotoview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Routes the view's touch events to a gesture detector and a scale detector and forwards each
 * recognised gesture to BigPhotoPageView.
 */
public class BigPhotoTouchHandler implements View.OnTouchListener {

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    private BigPhotoPageView photoView;

    public BigPhotoTouchHandler(BigPhotoPageView photoView) {
        this.photoView = photoView;

        // binding listeners
        Context context = photoView.getContext();
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleGestureHandler());
        this.gestureDetector = new GestureDetector(context, new SimpleGestureListener());
        photoView.setOnTouchListener(this);

    }

    /**
     * The handler stays registered as the view's listener after this call, but onTouch then
     * declines every event.
     */
    public void release() {
        gestureDetector = null;
        scaleDetector = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector == null || scaleDetector == null) {
            return false;
        }
        // With two or more pointers down, ancestor views are told not to intercept the rest of the
        // gesture, so a pinch stays with this view.
        if (event.getPointerCount() >= 2) {
            photoView.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The non-short-circuit | makes both detectors see every event; with || the scale detector
        // would miss any event the gesture detector reported as handled.
        return gestureDetector.onTouchEvent(event) | scaleDetector.onTouchEvent(event);
    }

    private class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            photoView.handleSingleTap(e.getX(), e.getY());
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            photoView.handleDoubleTap(event.getX(), event.getY());
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            photoView.handleLongPress(event.getX(), event.getY());
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            photoView.handleScroll(distanceX, distanceY);
            return true;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            // Returning true makes the detector report the down event as handled, so onTouch
            // claims it and the view keeps getting the move and up events that drive scroll, fling
            // and taps.
            photoView.handleDown(event.getX(), event.getY());
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Scroll distances are old minus new position, while fling velocities point the way
            // the finger moves. Negating them gives handleFling the same sign convention as
            // handleScroll.
            photoView.handleFling(-velocityX, -velocityY);
            return true;
        }
    }

    private class ScaleGestureHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The scale factor is relative to the previous scale event, not to the start of the
            // pinch, so handleScale gets a run of small factors such as 1.03 and then 1.02.
            photoView.handleScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            photoView.handleScaleEnd();
        }
    }
}
