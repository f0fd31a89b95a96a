/*
 * Draws a vertical volume slider, empty at the bottom and full at the top, and turns vertical
 * drags into a volume between 0 and 1. The value lives in volume. onDraw turns it into a handle y
 * position and a filled segment from the handle down to the bottom, and stores the view size that
 * the scroll callback divides by. Drags reach a GestureDetector whose scroll callback clamps the
 * new value, saves it through setVolume and then notifies each VerticalVolumeListener added by
 * addListener. When adjustEnable is false the bar is drawn in a flat gray and onDown declines new
 * touches.
 */
package com.tencent.gallerymanager.ui.main.moment.music.audioedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical volume bar, full volume at the top.
 */

public class VolumeBarVertical extends View {

    // volume, 0~1
    private float volume = 0.0f;

    // current view's width and height
    private int viewWidth, viewHeight;

    /**
     * Controls both the colors used by onDraw and whether onDown claims the touch.
     */
    private boolean adjustEnable = true;

    // listener on volume change
    private List<VerticalVolumeListener> volumeListeners = new ArrayList<>();

    private GestureDetector gestureDetector;

    public VolumeBarVertical(Context context) {
        this(context, null);
    }

    public VolumeBarVertical(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, scrollListener);
    }

    /**
     * Null listeners are ignored; a listener added twice is notified twice.
     */
    public void addListener(VerticalVolumeListener l) {
        if (l != null) {
            volumeListeners.add(l);
        }
    }

    public float getVolume() {
        return volume;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getWidth();
        viewHeight = getHeight();

        // rectangle of bg rect
        float lineWidth = GalleryActionUtils.dpToPxNoActivity(2);
        float lineHeight = viewHeight;
        float centerX = viewWidth / 2f;
        float radius = GalleryActionUtils.dpToPxNoActivity(1);

        Paint noSelectedPaint = new Paint();
        noSelectedPaint.setAntiAlias(true);
        // 音量进度条背景
        noSelectedPaint.setColor(GalleryActionUtils.getColorCompat(R.color.volume_bg_bar_color));

        canvas.drawRoundRect(new RectF(centerX - lineWidth / 2f, 0, centerX + lineWidth / 2f, lineHeight), radius, radius, noSelectedPaint);

        // rectangle of selected rect
        Paint selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);
        RectF selectedRect;
        // Volume maps to y measured up from the bottom: height 200 and volume 0.25 give
        // handleCenterY 150, and the fill covers y 150 to 200.
        float handleCenterY = viewHeight - viewHeight * volume;
        if (centerX - lineWidth / 2f > centerX + lineWidth / 2f) {
            selectedRect = new RectF(centerX + lineWidth / 2f, handleCenterY, centerX - lineWidth / 2f, lineHeight);
        } else {
            selectedRect = new RectF(centerX - lineWidth / 2f, handleCenterY, centerX + lineWidth / 2f, lineHeight);
        }
        int startColor, endColor;
        // Enabled bars use the blue gradient; disabled ones use one gray for both ends, so the
        // gradient shows as a solid color.
        if (adjustEnable) {
            startColor = GalleryActionUtils.getColorCompat(R.color.moment_blue_gradient_start);
            endColor = GalleryActionUtils.getColorCompat(R.color.moment_blue_gradient_end);
        } else {
            startColor = GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color);
            endColor = GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color);
        }
        // The gradient runs from the handle down to the bottom of the track.
        selectedPaint.setShader(new LinearGradient(centerX, handleCenterY, centerX, lineHeight, startColor, endColor, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(selectedRect, radius, radius, selectedPaint);

        // handler drawn between two line
        float handleInnerRadius = GalleryActionUtils.dpToPxNoActivity(4);
        float handleOuterRadius = GalleryActionUtils.dpToPxNoActivity(7);

        // The handle center is moved inward by its outer radius so the disc stays inside the view;
        // the fill was already drawn from the unclamped position.
        if ((handleCenterY + handleOuterRadius) > viewHeight) {
            handleCenterY = viewHeight - handleOuterRadius;
        } else if ((handleCenterY - handleOuterRadius) < 0) {
            handleCenterY = handleOuterRadius;
        }

        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setShader(new LinearGradient(
                centerX, handleCenterY + handleOuterRadius,
                centerX, handleCenterY - handleOuterRadius,
                startColor, endColor, Shader.TileMode.CLAMP));
        // The outer disc with the gradient is drawn first, then the smaller white disc on top,
        // both centered on the track.
        canvas.drawCircle(centerX, handleCenterY, handleOuterRadius, selectedPaint);

        Paint handlePaint = new Paint();
        handlePaint.setAntiAlias(true);
        handlePaint.setColor(GalleryActionUtils.getColorCompat(R.color.standard_white));
        handlePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, handleCenterY, handleInnerRadius, handlePaint);


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is returned, so a false from onDown lets the view decline the
        // gesture.
        return gestureDetector.onTouchEvent(event);
    }

    private GestureDetector.SimpleOnGestureListener scrollListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false while adjusting is off makes onTouchEvent decline the down event, so
            // no scroll for that gesture reaches this listener.
            if (adjustEnable) {
                return true;
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // 下往上滑，静音减小
            float pos = distanceY / viewHeight;

            // The step is trimmed so volume + pos stays in [0, 1]: at volume 0.1 a step of -0.3 is
            // cut to -0.1.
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

            // A step trimmed to zero means an end was reached, so there is no redraw and no
            // listener call.
            if (pos == 0) {
                // 已达到临界点
                return true;
            }

            // setVolume clamps again and requests the redraw; listeners then read the stored value
            // through getVolume.
            setVolume(volume + pos);

            if (volumeListeners != null) {
                for (VerticalVolumeListener listener : volumeListeners) {
                    listener.onVolumeChanged(getVolume());
                }
            }

            return true;
        }
    };

    /**
     * 设置是否能被调节工具条是否能调节
     *
     * @param adjustEnable
     */
    public void setIsAjustEnable(boolean adjustEnable) {
        // Only the flag is stored, so the new colors appear on the next draw; onScroll does not
        // check the flag, so a gesture already accepted by onDown keeps changing the volume.
        this.adjustEnable = adjustEnable;
    }

    /**
     * Callback that receives the clamped volume, from 0 to 1, after each drag step that changes
     * it.
     */
    public static abstract class VerticalVolumeListener {

        public abstract void onVolumeChanged(float volume);

    }

    /**
     * 设置音量 0~1
     *
     * @param v 音量值
     */
    public void setVolume(float v) {
        // Clamps to [0, 1] (1.5 becomes 1) and redraws; it does not notify listeners, so only
        // drags reach them.
        if (v < 0) {
            v = 0;
        }
        volume = v > 1 ? 1 : v;
        postInvalidate();
    }
}
