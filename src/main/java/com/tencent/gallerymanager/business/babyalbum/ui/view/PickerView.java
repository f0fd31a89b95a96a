/*
 * Draws a vertical wheel of strings centered on the entry at selectedIndex, with rows scaled and
 * faded by their distance from the middle. Touch moves update scrollOffset. Once a drag passes
 * half a row spacing, the list itself is rotated by one entry while selectedIndex stays fixed, so
 * a different string lands in the middle. On release a Timer fires RefreshTask every 10 ms, and
 * each tick messages the handler to step scrollOffset back toward zero and redraw. When the offset
 * settles, the task is cancelled and the listener receives the centered string; drawing waits
 * until onMeasure has derived text sizes from the view height.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickerView extends View {

    public interface OnSelectListener {
        void onItemSelected(String item);
    }

    /**
     * Size and alpha limits: the centered row is drawn at the max values and rows fade toward the
     * min ones. onMeasure overwrites both sizes from the view height.
     */
    private float maxTextSize = 80f;
    private float minTextSize = 40f;
    private float maxAlpha = 255f;
    private float minAlpha = 120f;
    private int textColor = 0x333333;

    private int viewHeight;
    private int viewWidth;

    private float lastTouchY;
    /**
     * Vertical drag of the whole list from its resting position, in pixels. onTouchMove keeps it
     * within half a row spacing (1.4 * minTextSize), and the handler eases it back to zero.
     */
    private float scrollOffset = 0f;

    private Timer timer;
    private RefreshTask refreshTask;

    private int selectedIndex;
    private List<String> items;
    private Paint paint;
    private OnSelectListener onSelectListener;
    private boolean measured = false;

    /**
     * Runs one settling step per RefreshTask tick, so scrollOffset, refreshTask and the redraw are
     * changed on this handler's thread rather than on the Timer thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Math.abs(scrollOffset) < 2.0f) {
                scrollOffset = 0f;
                if (refreshTask != null) {
                    refreshTask.cancel();
                    refreshTask = null;
                    // Notification sits inside the null check, so ticks already queued after the
                    // task was cancelled snap to zero without reporting the same selection again.
                    notifySelected();
                }
            } else {
                // Moves 2 px toward zero while keeping the sign. From 70 px this takes about 35
                // ticks, roughly 350 ms at the 10 ms period.
                scrollOffset = scrollOffset - scrollOffset / Math.abs(scrollOffset) * 2.0f;
            }
            invalidate();
        }

    };

    public PickerView(Context context) {
        super(context);
        init();
    }

    public PickerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void onTouchDown(MotionEvent event) {
        if (null != refreshTask) {
            refreshTask.cancel();
            refreshTask = null;
        }

        lastTouchY = event.getY();
    }

    private void onTouchMove(MotionEvent event) {
        scrollOffset += event.getY() - lastTouchY;
        // Row spacing is 2.8 * minTextSize. With a 400 px tall view, minTextSize is 50, spacing is
        // 140 and the switch point is 70. Crossing it rotates the list one entry and removes a
        // full spacing, so an offset of 75 becomes -65 and the text stays under the finger.
        if (scrollOffset > 2.8f * minTextSize / 2.f) {
            rotateBackward();
            scrollOffset -= 2.8f * minTextSize;
        } else if (scrollOffset < -2.8f * minTextSize / 2.f) {
            rotateForward();
            scrollOffset += 2.8f * minTextSize;
        }

        lastTouchY = event.getY();
        invalidate();
    }

    private void onTouchUp(MotionEvent event) {
        // A tap without movement leaves nothing to settle, so no animation starts and no selection
        // is reported.
        if (Math.abs(scrollOffset) < 0.0001) {
            scrollOffset = 0f;
            return;
        }

        if (null != refreshTask) {
            refreshTask.cancel();
            refreshTask = null;
        }

        refreshTask = new RefreshTask(handler);
        // The timer is recreated here because onDetachedFromWindow cancels and clears it, and a
        // cancelled Timer cannot schedule again.
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(refreshTask, 0, 10);
    }

    private void drawItems(Canvas g) {
        // A quarter of the view height is the fade distance. With height 400 and offset 50, rate
        // is 1 - (50/100)^2 = 0.75, giving text size 50 + 50 * 0.75 = 87.5 and alpha 120 + 135 *
        // 0.75, truncated to 221.
        float rate = calcScale(viewHeight / 4.f, scrollOffset);
        paint.setTextSize(minTextSize + (maxTextSize - minTextSize) * rate);
        paint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * rate));
        float xPosition = (float) (viewWidth / 2.);
        float yPosition = (float) (viewHeight / 2. + scrollOffset);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Shifts the baseline by half of (bottom + top) so the glyphs are vertically centered on
        // the computed y instead of sitting on it.
        yPosition -= (metrics.bottom / 2. + metrics.top / 2.);
        g.drawText(items.get(selectedIndex), xPosition, yPosition, paint);

        // Draws every entry above the center, then every entry below it. Rows beyond the fade
        // distance are still drawn, at minimum size and alpha.
        int index = 1;
        while ((selectedIndex - index) >= 0) {
            drawItem(g, index, -1);
            ++index;
        }

        index = 1;
        while ((selectedIndex + index) < items.size()) {
            drawItem(g, index, 1);
            ++index;
        }
    }

    private void drawItem(Canvas g, int offset, int direction) {
        // Distance of this row from the center: offset rows of spacing, corrected by the drag in
        // the row's direction. Row 1 above (direction -1), with a drag of +30 and spacing 140, is
        // 110 from center, so it grows as the list moves down toward it.
        float scaleValue = minTextSize * 2.8f * offset + direction * scrollOffset;
        float rate = calcScale(viewHeight / 4.f, scaleValue);
        paint.setTextSize(minTextSize + (maxTextSize - minTextSize) * rate);
        paint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * rate));
        float yPosition = (float) (viewHeight / 2. + direction * scaleValue);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        yPosition -= (metrics.bottom / 2. + metrics.top / 2.);
        g.drawText(items.get(selectedIndex + offset * direction), (float) (viewWidth / 2.),
                yPosition, paint);
    }

    private void init() {
        timer = new Timer();
        items = new ArrayList<String>();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
    }

    private void rotateForward() {
        // Moves the first entry to the end. Because selectedIndex does not change, the entry after
        // the old selection becomes centered.
        String o = items.get(0);
        items.remove(0);
        items.add(o);
    }

    private void rotateBackward() {
        // Moves the last entry to the front, so the entry before the old selection becomes
        // centered.
        String o = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, o);
    }

    private float calcScale(float maxOffset, float offset) {
        // Parabolic falloff: 1 at the center, 0 at maxOffset, with negative values beyond it
        // clamped to 0.
        float ret = (float) (1.f - Math.pow((offset / maxOffset), 2));
        return ret < 0 ? 0 : ret;
    }

    class RefreshTask extends TimerTask {
        Handler handler;

        public RefreshTask(Handler handler) {
            this.handler = handler;
        }

        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }

    public void setData(List<String> items) {
        this.items = items;
        // Starts at the middle entry, e.g. index 2 for four or five items. The passed list itself
        // is kept and is rotated in place by drags.
        selectedIndex = items.size() / 2;
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    private void notifySelected() {
        if (onSelectListener != null)
            onSelectListener.onItemSelected(items.get(selectedIndex));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        // Drops ticks already queued, so no settle step or selection callback runs after
        // detachment.
        handler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDraw(Canvas g) {
        super.onDraw(g);
        if (measured)
            drawItems(g);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // Sizes follow the view height: the center row can reach a quarter of it, and the minimum
        // is half of that, which also sets the row spacing.
        maxTextSize = viewHeight / 4.f;
        minTextSize = maxTextSize / 2.f;
        measured = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
        }
        // Consumes every event so the view keeps getting the move and up events of a gesture it
        // started.
        return true;
    }

    public void setSelected(int selected) {
        // Takes effect on the next draw; the index refers to the list as currently rotated.
        selectedIndex = selected;
    }
}
