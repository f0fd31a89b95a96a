/*
 * Two-page container in which a pull on the content reveals a page stacked above it. `horizontal`
 * is false and no shown code sets it, so the vertical paths run. Children are laid out from
 * -height, so child 0 sits above the view and child 1 shows at scroll 0. onTouchEvent first offers
 * touches on page 1 to the gl_root_view view; unconsumed ones go to onMyTouchEvent, which drags
 * within [-height, 0]. On release, velocity or distance snaps to page 0 or back to 1. Once a
 * 1-to-0 animation ends, computeScroll reports onPageSelected and 500 ms later resets to page 1.
 */
package com.tencent.gallerymanager.gallery.ui.imp;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.DebugLog;
import com.tencent.gallerymanager.util.DensityUtil;

public class MultiViewGroup extends RelativeLayout {

    private static String TAG = "MultiViewGroup";

    /**
     * onScrolled and invalidate fire on each drag step, isScrollEnabled gates all custom touch
     * handling, and onPageSelected fires after an animated switch from page 1 to page 0.
     */
    public static interface ScrollerListener {
        void onPageSelected(int index);

        void onScrolled();

        boolean isScrollEnabled();

        void invalidate();
    }

    private ScrollerListener scrollerListener;

    private Context mContext;
    /**
     * 默认滑屏阀速度
     */
    public static int SNAP_VELOCITY = 1600;
    /**
     * 滑动两个屏幕之间的 距离
     */
    private final static int snapDistance = DensityUtil.dpToPx(15);

    private int touchMode = 0;
    private int touchSlop = 0;
    /**
     * Pointer position from the previous handled event; each move scrolls by the difference.
     */
    private float lastX = 0;
    private float lastY = 0;
    /**
     * Obtained on the first event routed to onMyTouchEvent and recycled on cancel and on the
     * normal up path.
     */
    private VelocityTracker velocityTracker = null;
    /**
     * 当前页
     */
    private int currentPage = 1;

    private Scroller scroller = null;
    /**
     * 是否水平滑屏
     */
    private boolean horizontal = false;


    /**
     * Created on the constructing thread's looper; it carries the page-selected callback and the
     * delayed reset.
     */
    private Handler mHandler = new Handler();

    private View rootView;


    /**
     * Y at touch-down, or Float.MAX_VALUE when the gesture touched during an animation, which
     * excludes it from distance-based snapping on release.
     */
    private float downY = 0;

    /**
     * Set if any move had more than one pointer; on page 1 a fast pull-down fling changes page
     * only when this is true.
     */
    private boolean multiTouch = false;

    public MultiViewGroup(Context context) {
        super(context);
        this.mContext = context;
        initScroller();
    }

    public MultiViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initScroller();
    }

    /**
     * Returns to page 1 instantly, without animation or listener callback.
     */
    public void resetToDefault() {
        currentPage = 1;
        scrollTo(0, 0);
        requestLayout();
    }

    /**
     * Called by the framework while drawing. Each animated step applies the offset and posts
     * another invalidate until the scroller ends; only then is a pending page change handled.
     */
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            requestLayout();
        } else {
            // 处理page变化.
            if (pendingPageChange) {
                pendingPageChange = false;

                // The listener receives currentPage, which is 0 here because pendingPageChange is
                // only set for a 1-to-0 switch.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (scrollerListener != null) {
                            scrollerListener.onPageSelected(currentPage);
                        }
                    }
                });

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetToDefault();
                    }
                }, 500);

            }
        }
    }

    public boolean onMyTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        if (scroller != null) {
            // While a snap animation runs, every event is swallowed and downY is marked, so a
            // touch cannot interrupt it.
            if (!scroller.isFinished() || scroller.computeScrollOffset()) {
                downY = Float.MAX_VALUE;
                return true;
            }
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.lastX = x;
                this.lastY = y;
                downY = y;
                multiTouch = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    multiTouch = true;
                }
                if (horizontal)
                    scrollBy((int) (lastX - x), 0);
                else {
                    // lastY - y is negative when the finger moves down, which lowers scrollY and
                    // reveals page 0 above.
                    int byvalue = (int) (lastY - y);
                    // A single-pointer downward move is consumed without scrolling, and
                    // lastX/lastY are not updated, so only a multi-pointer drag pulls page 0 into
                    // view.
                    if (byvalue < 0 && event.getPointerCount() <= 1) {
                        return true;
                    }
                    scrollByClamped(byvalue);
                }
                if (scrollerListener != null) {
                    scrollerListener.invalidate();
                    scrollerListener.onScrolled();
                }
                requestLayout();
                this.lastX = x;
                this.lastY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
                // Animates back to the current page; false means no page-change callback is armed.
                scrollToPage(currentPage, false);
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                touchMode = 0;
                break;
            case MotionEvent.ACTION_UP:
                final VelocityTracker velocityTracker = this.velocityTracker;
                // Units of 1000 make velocity pixels per second, the units SNAP_VELOCITY is
                // compared in; positive Y means the finger moved down.
                velocityTracker.computeCurrentVelocity(1000);

                int velocity;
                if (horizontal) {
                    velocity = (int) velocityTracker.getXVelocity();
                } else {
                    velocity = (int) velocityTracker.getYVelocity();
                }

                if (velocity > SNAP_VELOCITY && currentPage == 1) {
                    if (!multiTouch && event.getPointerCount() <= 1) {
                        return true;
                    }
                    scrollToPage(currentPage - 1, true);
                } else if (velocity < -SNAP_VELOCITY && currentPage == 0) {
                    scrollToPage(currentPage + 1, true);
                } else if (Math.abs(downY - Float.MAX_VALUE) > 1 && Math.abs(y - downY) > snapDistance) {
                    snapToDestination(true);
                } else {
                    // Short or animation-interrupted gestures on page 1 snap back without arming a
                    // callback.
                    if (currentPage == 1) {
                        snapToDestination(false);
                    }
                }

                String ss = (Math.abs(y - downY) + "");

                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                touchMode = 0;
                break;
        }

        super.onTouchEvent(event);
        return true;
    }

    /**
     * Keeps scrollY within [-height, 0]. With height 1000: at scrollY -900, a delta of -300
     * becomes -100 (reaching -1000); at -50, a delta of 200 becomes 50 (reaching 0).
     */
    private void scrollByClamped(int byvalue) {
        final int scrollY = getScrollY();
        final int viewMeasuredHeight = getHeight();
        if (byvalue < 0) {
            if (byvalue + scrollY < -viewMeasuredHeight) {
                byvalue = -viewMeasuredHeight - scrollY;
            }
        } else {
            if (byvalue + scrollY > 0) {
                byvalue = -scrollY;
            }
        }
        // Scrolls only if the current position is already in range; at exactly -height a further
        // downward pull is ignored.
        if ((scrollY > -viewMeasuredHeight && scrollY <= 0 && byvalue <= 0) || (byvalue >= 0 && scrollY >= -viewMeasuredHeight && scrollY < 0)) {
            scrollBy(0, byvalue);
        }
    }

    /**
     * Vertically, page 1 goes to page 0 once pulled past a third of the height, and page 0 stays
     * unless pushed back within a third. For example, with height 1200, on page 1 a scrollY of
     * -500 goes to page 0 and -300 stays on page 1.
     */
    public void snapToDestination(boolean canStarActivity) {
        int destScreen = currentPage;
        if (horizontal) {
            destScreen = (getScrollX() + getWidth() / 2) / getWidth();
        } else {
            if (currentPage == 0) {
                if (getScrollY() < 0 && -getScrollY() <= getHeight() / 3) {
                    destScreen = 1;
                }
            } else if (getScrollY() < 0 && -getScrollY() > getHeight() / 3) {
                destScreen = 0;
            }
        }
        DebugLog.logDebug(TAG, "snapToDestination: " + currentPage + "->" + destScreen + " scrolly: " + getScrollY());
        scrollToPage(destScreen, canStarActivity);
    }

    /**
     * Armed by scrollToPage for an animated 1-to-0 switch and cleared by computeScroll once the
     * scroller finishes.
     */
    private boolean pendingPageChange = false;

    /**
     * Only the upper bound is clamped to the last child. The target scroll is (page - 1) * size,
     * so page 1 is 0 and page 0 is -height. Duration is 1000 ms per full page, at least 300. For
     * example, height 1200 from -500 to page 0 gives a delta of -700 and 583 ms.
     */
    private void scrollToPage(int whichScreen, boolean canStartActivity) {
        if (whichScreen > getChildCount() - 1) {
            whichScreen = getChildCount() - 1;
        }
        // With canStartActivity false, pendingPageChange keeps its previous value.
        if (canStartActivity) {
            if (currentPage == 1 && whichScreen == 0) {
                pendingPageChange = true;
            } else {
                pendingPageChange = false;
            }
        }

        currentPage = whichScreen;
        if (horizontal) {
            final int newX = (currentPage - 1) * getWidth();
            final int delta = newX - getScrollX();
            float absDelta = Math.abs(delta) * 1.0f;
            int duration = (int) ((absDelta / getWidth()) * 1000);
            scroller.startScroll(getScrollX(), 0, delta, 0, duration <= 300 ? 300 : duration);
        } else {
            final int newY = (currentPage - 1) * getHeight();
            final int delta = newY - getScrollY();
            float absDelta = Math.abs(delta) * 1.0f;
            int duration = (int) ((absDelta / getHeight()) * 1000);
            scroller.startScroll(0, getScrollY(), 0, delta, duration <= 300 ? 300 : duration);
        }
        // Starts the frame chain in which computeScroll advances the scroller.
        invalidate();
    }

    private void initScroller() {
        scroller = new Scroller(mContext);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Replaces RelativeLayout positioning by stacking visible children one view-size apart from
     * -height. With height 1200, child 0 spans -1200..0 and child 1 spans 0..1200; GONE children
     * take no slot.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childLeft = 0;
        int childTop = -getHeight();
        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View childView = getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                if (horizontal) {
                    childView.layout(childLeft, childTop, childLeft + getWidth(), childTop + getHeight());
                    childLeft += getWidth();
                } else {
                    childView.layout(childLeft, childTop, childLeft + getWidth(), childTop + getHeight());
                    childTop += getHeight();
                }
            }
        }
    }

    public int getScrollPos() {
        return 0;
    }

    /**
     * Scroller treats the second number as a distance, not an end position; nothing here
     * invalidates, so the animation only advances when a draw calls computeScroll.
     */
    public void startScroll(int pos, int dest, int duration) {
        scroller.startScroll(0, pos, 0, dest, duration);
    }

    /**
     * computeScrollOffset also advances the scroller's current position, so this check has that
     * side effect.
     */
    public boolean isScrollFinished() {
        return !scroller.computeScrollOffset();
    }

    /**
     * Redraws of this view are mirrored to the listener and the root view.
     */
    public void invalidate() {
        super.invalidate();
        if (scrollerListener != null) {
            scrollerListener.invalidate();
        }
        if (rootView != null) {
            rootView.invalidate();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Only the reported value is clamped to [-height, 0]; the real scroll offset is not
        // changed.
        int ot = t;
        if (t > 0) {
            ot = 0;
        } else if (t < -getHeight()) {
            ot = -getHeight();
        }

        super.onScrollChanged(l, ot, oldl, oldt);
        if (scrollerListener != null) {
            scrollerListener.invalidate();
        }
    }

    public void setScrollerListener(ScrollerListener scrollerListener) {
        this.scrollerListener = scrollerListener;
    }

    private void initRootView() {
        // Searches from the hierarchy root; the result is null if no view with that id exists.
        rootView = getRootView().findViewById(R.id.gl_root_view);
    }

    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (rootView == null) {
            initRootView();
        }
        boolean isHandled = false;

        // On page 1 the root view gets the event first, and the pull gesture runs only for events
        // it did not consume; with no listener or scrolling disabled, RelativeLayout handles the
        // event.
        if (event.getPointerCount() >= 1 && scrollerListener != null && scrollerListener.isScrollEnabled()) {
            if (currentPage == 1) {
                isHandled = rootView.dispatchTouchEvent(event);
            }

            if (!isHandled) {
                isHandled = onMyTouchEvent(event);
            }
        } else {
            isHandled = super.onTouchEvent(event);
        }

        return isHandled;
    }
}
