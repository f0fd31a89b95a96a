/*
 * Animates a fast-scroll handle between short, common and full widths and shows or hides its two
 * date labels. show() and hide() are driven by touch and onScrollState() by list scrolling; all of
 * them go through animate(), which picks start and end widths by mode and updates the visible and
 * expanded flags. A task on the main looper shrinks the handle to short width 1500 ms after
 * scrolling or a drag ends, unless it is pressed or selected by then.
 */
package com.tencent.gallerymanager.ui.components.damufastscroller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.components.damufastscroller.base.FastScrollHandle;

public class DamuScrollHandle extends FastScrollHandle {

    private TextView dateText;
    private TextView subDateText;
    private Context context;
    /**
     * Bound to the main looper, so the delayed hide task runs on the UI thread, where the handle's
     * layout params may be changed.
     */
    private final MainLooperHandler mainHandler;

    public DamuScrollHandle(View background, int handleResID, int dateTextViewResID, int subDateTextViewResID) {
        super(background, handleResID);
        this.dateText = getHandleView().findViewById(dateTextViewResID);
        this.subDateText = getHandleView().findViewById(subDateTextViewResID);
        this.context = background.getContext();
        this.mainHandler = new MainLooperHandler(Looper.getMainLooper());
    }

    /**
     * visible becomes true only when the mode 1 animation ends, and modes 2, 3 and 4 clear it when
     * they end; show() and hide() test it.
     */
    private boolean visible = false;
    private boolean expanded = false;

    /**
     * Checks pressed and selected when it fires, not when it was queued, so a drag that starts
     * during the delay keeps the handle wide.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isPressed() && !isSelected()) {
                animate(DamuScrollHandle.this, 3);
            }
        }
    };

    private void cancelHide() {
        mainHandler.removeCallbacks(hideRunnable);
    }

    /**
     * Removing the pending task first keeps at most one hide queued, so each call restarts the
     * 1500 ms countdown.
     */
    private void scheduleHide() {
        cancelHide();

        mainHandler.postDelayed(hideRunnable, 1500);
    }

    /**
     * 带有特效
     */
    private synchronized void animate(final DamuScrollHandle handle, final int mode) {
        // Each mode runs from a fixed start width, not the current one: 1 goes common to full, 2
        // full to common, 3 common to short, 4 short to common. Modes 1 and 2 do nothing when the
        // width is already full or already common. For example, at full width mode 1 leaves
        // animator null and returns.
        ValueAnimator animator = null;
        int duration = 300;
        final ViewGroup.LayoutParams layoutParams = handle.getHandleView().getLayoutParams();
        int s = this.context.getResources().getDimensionPixelSize(R.dimen.short_length_section_selector);
        int l = this.context.getResources().getDimensionPixelSize(R.dimen.all_length_section_selector);
        int c = context.getResources().getDimensionPixelSize(R.dimen.common_length_section_selector);
        switch (mode) {
            case 1: // 显示隐藏的，增大到完全长度
                if (layoutParams.width < l) {
                    animator = ValueAnimator.ofInt(c, l);
                    // The expanded flag is set when the animation is built, so isExpanded()
                    // already reports the target state while it runs.
                    handle.setExpanded(true);
                    duration = 200;
                }
                break;
            case 2: // 隐藏展开的，减小到短的长度
                if (layoutParams.width != c) {
                    animator = ValueAnimator.ofInt(l, c);
                    handle.setExpanded(false);
                    duration = 100;
                }
                break;
            case 3:
                animator = ValueAnimator.ofInt(c, s);
                handle.setExpanded(false);
                break;
            case 4:
                animator = ValueAnimator.ofInt(s, c);
                handle.setExpanded(true);
                break;
        }
        if (animator == null) {
            return;
        }
        if (animator.isRunning()) {
            return;
        }
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator(2));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                // Writing each animated value into the same params object and reapplying it
                // resizes the handle on every frame.
                layoutParams.width = val;
                handle.getHandleView().setLayoutParams(layoutParams);
            }

        });
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                switch (mode) {
                    case 1: // 显示隐藏的，增大到完全长度
                        handle.setVisible(true);
                        handle.setExpanded(true);
                        break;
                    case 2: // 隐藏展开的，减小到短的长度
                        // After a release, the handle ends unpressed and the delayed hide is
                        // queued, so it drops to common width now and to short width 1500 ms
                        // later.
                        setVisible(false);
                        handle.setPressed(false);
                        handle.setExpanded(false);
                        scheduleHide();
                        break;
                    case 3:
                        setVisible(false);
                        handle.setExpanded(false);
                        break;
                    case 4:
                        setVisible(false);
                        handle.setExpanded(true);
                        break;
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Only mode 1 shows the labels as it starts; the other modes hide them, so text
                // appears only on the full-width handle.
                switch (mode) {
                    case 1: // 显示隐藏的，增大到完全长度
                        handle.setTextsVisibility(View.VISIBLE);
                        break;
                    case 2: // 隐藏展开的，减小到短的长度
                        handle.setTextsVisibility(View.INVISIBLE);
                        break;
                    case 3:
                        handle.setTextsVisibility(View.INVISIBLE);
                        break;
                    case 4:
                        handle.setTextsVisibility(View.INVISIBLE);
                        break;
                }
            }
        });
        animator.start();
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Expands only from the not-visible state, so repeated calls while shown start nothing.
     */
    public void show() {
        if (!isVisible()) {
            animate(this, 1);
        }
    }

    public void hide() {
        if (isVisible()) {
            animate(this, 2);
        }
    }

    /**
     * Dragging or settling marks the handle pressed, which blocks the hide task, and grows it from
     * short to common if it is not expanded. Idle releases it and restarts the hide countdown.
     */
    public void onScrollState(int newState) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
            setPressed(true);

            if (!isExpanded()) {
                animate(this, 4);
            }
        }
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            setPressed(false);
            scheduleHide();
        }
    }


    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }


    public void setDates(String title, String subTitle) {
        dateText.setText(title);
        subDateText.setText(subTitle);
    }

    private static class MainLooperHandler extends Handler {
        public MainLooperHandler(Looper looper) {
            super(looper);
        }
    }

    /**
     * View.INVISIBLE from animate() keeps the labels' layout space while hiding them.
     */
    public void setTextsVisibility(int visibility) {
        dateText.setVisibility(visibility);
        subDateText.setVisibility(visibility);
    }
}
