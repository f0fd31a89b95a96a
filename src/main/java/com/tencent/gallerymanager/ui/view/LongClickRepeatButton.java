/*
 * Button that sends repeated callbacks while it is held. A press posts a Runnable that calls the
 * OnRepeatListener right away and then every repeatInterval ms, while the button stays pressed and
 * the repeat count is within repeatLimit. Releasing, cancelling or moving past the touch slop
 * stops the cycle and sends one final callback with repeat id -1. The button also shows an
 * optional left icon scaled to attribute sizes and centres the icon and text horizontally as one
 * group.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;

import com.tencent.gallerymanager.R;

/**
 * 能长按连触的按钮
 */
public class LongClickRepeatButton extends Button {

    /**
     * Elapsed-realtime start of the current press; 0 means no press is being tracked, which guards
     * both the start and the final callback.
     */
    private long lastPressTime;

    // 重复计数，从0开始
    private int repeatCount;

    /**
     * Delay in ms between repeats, passed to postDelayed.
     */
    private long repeatInterval;

    private int repeatLimit;

    private OnRepeatListener repeatListener;

    private float downX;

    private float downY;

    private int touchSlop;

    // drawable绘制的参数
    private int iconWidth;
    private int iconHeight;
    private Drawable icon;

    public LongClickRepeatButton(Context context) {
        this(context, null);
    }

    public LongClickRepeatButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public LongClickRepeatButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);
        setLongClickable(true);

        // 获取touch的响应阀值
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // 获取属性值
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LongClickRepeatButton);
        // Indices are positions in the LongClickRepeatButton styleable array; sizes are in px and
        // are 0 when missing.
        iconWidth = a.getDimensionPixelSize(1, 0);
        iconHeight = a.getDimensionPixelSize(0, 0);
        icon = a.getDrawable(2);
        a.recycle();

        // 应用属性值
        applyIconSize();
    }

    public interface OnRepeatListener {

        /**
         * 执行重复操作
         *
         * @param view     重复按钮
         * @param duration 持续的时间
         * @param repeatId 重复次数
         * @return 重复时该值应该为ture，即重复次数应该自增，否则为false
         */
        boolean onRepeat(View view, long duration, int repeatId);
    }

    /**
     * Example with limit 2 and a listener that returns true: the runs send ids 0, 1 and 2, then
     * the count reaches 3 and no further run is posted. If the listener returns false, the count
     * is put back, so the same id is sent on each run while the button stays pressed.
     */
    private Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            fireRepeat(false);
            if (isPressed() && repeatCount <= repeatLimit) {
                postDelayed(this, repeatInterval);
            }
        }
    };

    /**
     * Duration is the ms since the press began. On finish the id is -1, and if no repeat was
     * counted (for instance, the press ended before the first run), id 1 is sent just before it.
     */
    private void fireRepeat(boolean finished) {
        long now = SystemClock.elapsedRealtime();
        // listener
        if (null != repeatListener) {
            // 率先通知开始
            if (finished && 0 == repeatCount) {
                repeatListener.onRepeat(this, now - lastPressTime, 1);
            }

            if (!repeatListener.onRepeat(this, now - lastPressTime, finished ? -1 : repeatCount++)) {
                repeatCount--;
            }
        }
    }

    private void applyIconSize() {
        if (null != icon) {
            // The icon must be a BitmapDrawable for this cast; it is used unscaled when either
            // size is 0 or its bitmap is recycled.
            Bitmap oldBitmap = ((BitmapDrawable) icon).getBitmap();
            Drawable newDrawable;
            if (0 == iconWidth || 0 == iconHeight || oldBitmap.isRecycled()) {
                newDrawable = icon;
            } else {
                Bitmap newBitmap = scaleBitmap(oldBitmap, iconWidth, iconHeight);
                newDrawable = new BitmapDrawable(getResources(), newBitmap);
            }
            this.setCompoundDrawablesWithIntrinsicBounds(newDrawable, null, null, null);
        }
    }

    private Bitmap scaleBitmap(Bitmap source, int newWidth, int newHeight) {
        if (null == source) {
            return null;
        }

        int width = source.getWidth();
        int height = source.getHeight();
        Matrix matrix = new Matrix();
        // Each axis is scaled separately, so the aspect ratio is not kept: 96x64 to 48x48 gives
        // factors of 0.5 and 0.75.
        matrix.postScale((float) newWidth / (float) width, (float) newHeight / (float) height);
        return Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
    }

    public void setRepeatConfig(OnRepeatListener listener, long interval, int limit) {
        repeatListener = listener;
        repeatInterval = interval;
        repeatLimit = limit;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Shifts the canvas so the icon, padding and text are centred as one group. Example: width
        // 200, text 60, padding 8 and icon 32 give a group of 100 and a shift of 50.
        Drawable drawable[] = getCompoundDrawables();
        if (null != drawable[0]) {
            Paint textPaint = getPaint();
            String text = getText().toString();
            float textWidth = textPaint.measureText(text) + getCompoundDrawablePadding() + drawable[0].getIntrinsicWidth();
            canvas.translate((getWidth() - textWidth) / 2, 0);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The pending run is removed first, so no repeat follows the final callback.
                removeCallbacks(repeatRunnable);
                if (0 != lastPressTime) {
                    fireRepeat(true);
                    lastPressTime = 0;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // A press that is already being tracked is not restarted.
                if (0 == lastPressTime) {
                    lastPressTime = SystemClock.elapsedRealtime();
                    repeatCount = 0;
                    post(repeatRunnable);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float newx = event.getX();
                float newy = event.getY();
                // Moving past the slop on either axis ends repeating like a release; the later UP
                // finds lastPressTime at 0 and sends nothing more.
                if (Math.abs(newx - downX) > touchSlop || Math.abs(newy - downY) > touchSlop) {
                    removeCallbacks(repeatRunnable);
                    if (0 != lastPressTime) {
                        fireRepeat(true);
                        lastPressTime = 0;
                    }
                }
                break;
        }
        // The superclass still handles every event, so normal press state and clicks keep working
        // alongside repeating.
        return super.onTouchEvent(event);
    }
}
