/*
 * Builds a shake-scroll widget variant that adds a slide gesture and its on-screen hints on top of
 * the parent widget's views. setupViews sets a 68dp size in y and gives the button k a translucent
 * rounded background. It then adds the guide view inside k, then either a slide icon or an
 * animated arrow above k, then either n(...) or a dashed circle, and finally a one-line caption.
 * Once a SlideListener is set, dispatchTouchEvent takes every touch itself. A gesture that begins
 * and ends inside k's bounds clicks k, and any other gesture reports its down and up points to the
 * listener. k's bounds are read only in a runnable posted from onAttachedToWindow, so buttonRect
 * is null until that runs.
 */
package com.tencent.ams.music.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ams.fusion.widget.actionbanner.SlideArrowAnimationOtherHelper;
import com.tencent.ams.fusion.widget.actionbanner.SlideArrowAnimatorView;

public class ShakeScrollAndSlideWidget extends ShakeScrollWidget {

    /**
     * Created at most once and reused; hideCircleView makes it invisible.
     */
    private CircleView circleView;
    private SlideArrowAnimatorView slideArrowView;
    /**
     * downX and downY are taken on ACTION_DOWN in this view's coordinates and passed to onSlide at
     * ACTION_UP.
     */
    private float downX;
    private float downY;
    /**
     * k's left, top, right and bottom, captured once in the runnable posted after attachment.
     */
    private RectF buttonRect;
    /**
     * True only while the gesture has stayed inside buttonRect since ACTION_DOWN; once cleared
     * during a move it is not set again.
     */
    private boolean pressedInButton;

    private SlideListener slideListener;

    public ShakeScrollAndSlideWidget(Context context) {
        super(context);
    }

    public ShakeScrollAndSlideWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShakeScrollAndSlideWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ShakeScrollAndSlideWidget(Context context, ShakeScrollConfig config) {
        super(context, config);
    }

    /**
     * The view is a y-by-y square at the right edge, centred vertically. The circle is centred in
     * it with radius y/2 minus 2dp, so the stroke stays inside the bounds. For example, at y =
     * 204px on a 3x screen, the centre is (102, 102) and the radius is 102 - 6 = 96px.
     */
    private void addCircleView(Context context, ViewGroup viewGroup) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(y, y);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        if (circleView == null) {
            circleView = new CircleView(context);
        }
        circleView.setCenterX(y / 2);
        circleView.setCenterY(y / 2);
        circleView.setRadius(y / 2 - BitmapUtils.dpToPx(getContext(), 2));
        v(viewGroup, circleView, params);
    }

    /**
     * The arrow area is 174 by 142dp at the bottom centre. Its bottom margin lifts it above the
     * button by y plus 18dp plus k's own bottom margin: with y = 204, 18dp = 54 and a margin of
     * 30, that is 288px.
     */
    private void addArrowView(Context context) {
        try {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    BitmapUtils.dpToPx(context, 174), BitmapUtils.dpToPx(context, 142));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            int dpToPx = BitmapUtils.dpToPx(context, 18);
            int margin = 0;
            // The margin stays 0 when k or its params are absent. The cast requires k's params to
            // be RelativeLayout params.
            if (k != null && k.getLayoutParams() != null) {
                margin = ((RelativeLayout.LayoutParams) k.getLayoutParams()).bottomMargin;
            }
            params.bottomMargin = y + dpToPx + margin;

            slideArrowView = new SlideArrowAnimatorView(context,
                    new SlideArrowAnimationOtherHelper());
            slideArrowView.setSlideIconShape(2);

            v(this, slideArrowView, params);
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    /**
     * Returns without adding anything when there is no context, config or drawable. The size comes
     * from config t() and s(), and the bottom margin follows the same rule as addArrowView.
     */
    private void addSlideIconView(Context context) {
        if (context == null || getConfig() == null || getConfig().r() == null) {
            return;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                getConfig().t(), getConfig().s());
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        int dpToPx = BitmapUtils.dpToPx(context, 18);
        int margin = 0;
        if (k != null && k.getLayoutParams() != null) {
            margin = ((RelativeLayout.LayoutParams) k.getLayoutParams()).bottomMargin;
        }
        params.bottomMargin = y + dpToPx + margin;
        ShakeScrollSlideIconView slideArrowView = new ShakeScrollSlideIconView(context);
        slideArrowView.setSlideDrawable(getConfig().r());
        v(this, slideArrowView, params);
    }

    @Override
    protected void hideCircleView() {
        super.hideCircleView();
        if (circleView != null) {
            // INVISIBLE rather than GONE keeps the view's layout space, so siblings placed
            // relative to it do not move.
            circleView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With no listener set, events take the normal dispatch path to children.
        if (slideListener == null) {
            return super.dispatchTouchEvent(event);
        }
        // Only down, move and up are handled. Other actions, such as cancel, fall through and are
        // still consumed by the return below.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                pressedInButton = BitmapUtils
                        .isInRect(event.getX(), event.getY(), buttonRect);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Each move re-checks only while the flag is still set, so leaving the button once
                // is final for the gesture.
                if (pressedInButton) {
                    pressedInButton = BitmapUtils
                            .isInRect(event.getX(), event.getY(), buttonRect);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // A click needs both an unbroken press and a release inside the rect. Anything
                // else, including a tap outside the button, becomes a slide: down (10,10) and up
                // (10,10) give onSlide(10, 10, 10, 10).
                if (pressedInButton && BitmapUtils
                        .isInRect(event.getX(), event.getY(), buttonRect)) {
                    k.performClick();
                } else {
                    this.slideListener.onSlide(downX, downY, event.getX(), event.getY());
                }
                break;
            }
        }
        // Returning true without calling super means children never get these events, so k is
        // clicked only through the performClick above.
        return true;
    }

    public View getButtonView() {
        return k;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (k != null) {
            k.post(new Runnable() {
                @Override
                public void run() {
                    buttonRect = new RectF(k.getLeft(), k.getTop(), k.getRight(),
                            k.getBottom());
                }
            });
        }
    }

    /**
     * Passing null restores normal dispatch to children.
     */
    public void setSlideListener(SlideListener listener) {
        slideListener = listener;
    }

    public interface SlideListener {

        void onSlide(float downX, float downY, float upX, float upY);
    }


    @Override
    protected void addAutoGuideView(Context context) {
        if (d == null) {
            d = new AutoGuideShakeScrollView(context,
                    getConfig().m(),
                    getConfig().o(), getConfig().x(), getConfig().y(),
                    getConfig().z());
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.topMargin = BitmapUtils.dpToPx(context, 2);
        params.bottomMargin = BitmapUtils.dpToPx(context, 2);
        params.leftMargin = BitmapUtils.dpToPx(context, 2);
        params.rightMargin = BitmapUtils.dpToPx(context, 2);
        v(k, d, params);
        super.addAutoGuideView(context);
    }

    @Override
    protected void addTextView(Context context, ViewGroup viewGroup) {
        // h is created even when d is missing, but it is only added when d exists, because the
        // left margin reads d's scroll ball radius.
        if (h == null) {
            h = new TextView(context);
        }
        if (d == null) {
            return;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Shifting left by the ball radius lines the text up with the ball's edge rather than its
        // centre.
        params.leftMargin = getTextMarginLeft() - d.getScrollBallRadius();
        params.bottomMargin = BitmapUtils.dpToPx(getContext(), 15);
        // The top margin is a raw 2 pixels, not dp.
        params.topMargin = 2;
        params.addRule(RelativeLayout.LEFT_OF, s);
        h.setText(getConfig().u());
        h.setMaxLines(1);
        h.setEllipsize(TextUtils.TruncateAt.END);
        // ARGB white with alpha 0xCC, about 80% opacity.
        h.setTextColor(Color.parseColor("#CCFFFFFF"));
        h.setTextSize(12);
        v(viewGroup, h,
                params);
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void setupViews(Context context) {
        // 宽高均为68dp
        y = BitmapUtils.dpToPx(context, 68);
        o(context);
        // The start and end colours are equal, so the fill is a flat half-transparent black with
        // 33.5dp corners.
        GradientDrawable buttonGradientDrawable = BitmapUtils
                .createGradientDrawable(Color.parseColor("#80000000"),
                        Color.parseColor("#80000000"), 0,
                        BitmapUtils.dpToPx(context, 33.5f));
        k.setBackground(buttonGradientDrawable);

        // 添加自动交互View
        this.addAutoGuideView(context);
        s(context);

        // A configured slide drawable wins, and the arrow is used only when there is none and B()
        // is true.
        if (getConfig().r() != null) {
            addSlideIconView(context);
        } else if (getConfig().B()) {
            addArrowView(context);
        }

        // A() chooses n(...) over the dashed circle; only one of the two is added.
        if (getConfig().A()) {
            n(context, l);
        } else {
            addCircleView(context, l);
        }

        r(context, l);
        this.addTextView(context, l);
    }

    @Override
    public void release() {
        try {
            if (slideArrowView != null) {
                slideArrowView.stopAnimation(true, true);
                if (getConfig().C()) {
                    String msg = "destroy() indexOfChild(arrowAnimatorView) = " + indexOfChild(slideArrowView);
                    if (indexOfChild(slideArrowView) > 0) {
                        removeView(slideArrowView);
                    }
                }
            }
        } catch (Throwable e) {
        }
        super.release();
    }

    /**
     * Draws a dashed circle outline. The setters do not invalidate, so centre and radius must be
     * set before the first draw.
     */
    private class CircleView extends View {

        private float centerX;
        private float centerY;
        private float radius;

        public CircleView(Context context) {
            super(context);
        }

        public void setCenterX(float centerX) {
            this.centerX = centerX;
        }

        public void setCenterY(float centerY) {
            this.centerY = centerY;
        }

        public void setRadius(float radius) {
            this.radius = radius;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#B2FFFFFF"));
            paint.setStrokeWidth(BitmapUtils.dpToPx(getContext(), 0.5f));
            // Dashes are 10px on and 10px off, starting with a phase of 1px.
            DashPathEffect effect = new DashPathEffect(new float[]{10, 10}, 1);
            paint.setPathEffect(effect);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }
}
