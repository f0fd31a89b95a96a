/*
 * Draws a horizontal slider that splits volume between two channels and lets the user drag its
 * handle. The handle position is a fraction from 0 to 1 held in volume. Touches go to a
 * GestureDetector whose scroll callback moves that fraction by the drag distance over the view
 * width, clamps it and requests a redraw, then reports the left and right shares to each
 * VolumeListener in the list. The scroll math divides by the width that the most recent onDraw
 * saved in viewWidth.
 */
package com.tencent.gallerymanager.ui.main.moment.music.audioedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * custom volume control view
 */

public class VolumeBar extends View {

    // handle position, 0~1; the right volume ratio
    private float volume = 0.5f;

    // current view's width and height
    private int viewWidth, viewHeight;

    // listener on volume change
    private List<VolumeListener> volumeListeners = new ArrayList<>();

    public VolumeBar(Context context) {
        super(context);
        // Both constructors end here, so the gesture detector exists before any touch event
        // reaches onTouchEvent.
        init(context);
    }

    public VolumeBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    // set gesture detector
    private void init(Context context) {
        gestureDetector = new GestureDetector(context, scrollListener);
    }

    /**
     * Clamps the fraction to [0, 1] (1.3 becomes 1, -0.2 becomes 0), then schedules a redraw;
     * postInvalidate also works when called off the UI thread.
     */
    private void setHandlePosition(float position) {
        if (position < 0) {
            position = 0;
        }
        volume = position > 1 ? 1 : position;
        postInvalidate();
    }

    public Pair<Float, Float> getVolume() {
        // Returns (left, right) as (1 - volume, volume), so the two always add up to 1: volume 0.3
        // gives (0.7, 0.3), and the default 0.5 gives equal shares.
        return new Pair<>(1.0f - volume, volume);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The size is stored here for the scroll listener, which turns pixel distances into
        // fractions using viewWidth.
        viewWidth = getWidth();
        viewHeight = getHeight();

        // rectangle of bg rect
        float lineHeight = GalleryActionUtils.dpToPxNoActivity(2);
        float centerX = viewWidth / 2f;
        float centerY = viewHeight / 2f;
        float radius = GalleryActionUtils.dpToPxNoActivity(1);

        Paint noSelectedPaint = new Paint();
        noSelectedPaint.setAntiAlias(true);
        noSelectedPaint.setColor(GalleryActionUtils.getColorCompat(R.color.volume_bg_bar_color));

        // Background track: a thin rounded bar across the full width, centered vertically.
        canvas.drawRoundRect(new RectF(0,
                centerY - lineHeight / 2f,
                viewWidth,
                centerY + lineHeight / 2f), radius, radius, noSelectedPaint);


        // rectangle of selected rect
        Paint selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);
        RectF selectedRect;
        // The filled segment runs from the view's center to the handle, to the left when volume is
        // below 0.5 and to the right when above; width 400 and volume 0.25 give handleCenterX 100
        // and a fill from 100 to 200.
        float handleCenterX = viewWidth * volume;
        if (centerX > handleCenterX) {
            selectedRect = new RectF(handleCenterX,
                    centerY - lineHeight / 2f,
                    centerX,
                    centerY + lineHeight / 2f);
        } else {
            selectedRect = new RectF(centerX,
                    centerY - lineHeight / 2f,
                    handleCenterX,
                    centerY + lineHeight / 2f);
        }
        int gradientStartColor = GalleryActionUtils.getColorCompat(R.color.moment_blue_gradient_start);
        int gradientEndColor = GalleryActionUtils.getColorCompat(R.color.moment_blue_gradient_end);
        // The gradient starts at the center and ends at the handle, so its direction flips with
        // the side the handle is on.
        selectedPaint.setShader(new LinearGradient(centerX, centerY, handleCenterX, centerY, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(selectedRect, radius, radius, selectedPaint);

        // handler drawn between two line
        float handleInnerRadius = GalleryActionUtils.dpToPxNoActivity(4);
        float handleOuterRadius = GalleryActionUtils.dpToPxNoActivity(7);

        // The handle is pulled inward so its outer circle stays inside the view; this happens
        // after the fill was drawn, so at volume 1 with width 400 and an outer radius of 20 px the
        // fill reaches 400 while the handle center sits at 380.
        if ((handleCenterX + handleOuterRadius) > viewWidth) {
            handleCenterX = viewWidth - handleOuterRadius;
        } else if ((handleCenterX - handleOuterRadius) < 0) {
            handleCenterX = handleOuterRadius;
        }

        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setShader(new LinearGradient(
                handleCenterX - handleOuterRadius, centerY,
                handleCenterX + handleOuterRadius, centerY,
                gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));
        // Handle: an outer disc with the gradient, then a smaller white disc drawn on top of it.
        canvas.drawCircle(handleCenterX, centerY, handleOuterRadius, selectedPaint);

        Paint handlePaint = new Paint();
        handlePaint.setAntiAlias(true);
        handlePaint.setColor(GalleryActionUtils.getColorCompat(R.color.standard_white));
        selectedPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(handleCenterX, centerY, handleInnerRadius, handlePaint);


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is returned, so the true from onDown keeps the rest of the gesture
        // coming to this view.
        return gestureDetector.onTouchEvent(event);
    }

    private GestureDetector.SimpleOnGestureListener scrollListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // GestureDetector gives distanceX as previous minus current x, so a drag to the right
            // is negative and is negated into a positive fraction of the width: a 40 px drag right
            // on a 400 px view gives 0.1.
            float pos = -distanceX / viewWidth;

            // The step is trimmed so volume + pos stays in [0, 1]: at volume 0.95 a step of 0.1
            // overshoots by 0.05 and is cut to 0.05.
            if (pos < 0) {
                float posX = (volume + pos);
                if (posX < 0) {
                    pos -= posX;// 减去超出的值
                }
            } else if (pos > 0) {
                float posX = volume + pos;
                if ((posX - 1) > 0) {
                    pos -= (posX - 1);// 减去超出的值
                }
            }

            // A step trimmed to zero means the handle already sits at that end, so there is no
            // redraw and no listener call.
            if (pos == 0) {
                // 已达到临界点
                return true;
            }

            setHandlePosition(volume + pos);

            if (volumeListeners != null) {
                // The shares are read once after clamping and passed to each listener in list
                // order.
                Pair<Float, Float> volume = getVolume();
                for (VolumeListener listener : volumeListeners) {
                    listener.onVolumeChanged(volume.first, volume.second);
                }
            }

            return true;
        }
    };

    /**
     * Callback for drags; it receives the two shares from getVolume, which sum to 1.
     */
    public static abstract class VolumeListener {

        public abstract void onVolumeChanged(float leftVolume, float rightVolume);

    }


    private GestureDetector gestureDetector;
}
