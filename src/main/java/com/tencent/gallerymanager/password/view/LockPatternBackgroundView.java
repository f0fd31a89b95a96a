/*
 * Hosts an inflated layout with bar, header and footer slots and two background panels, one above
 * and one below. Callers fill the slots with setBarView, setHeaderView and setFooterView. On each
 * layout pass the upper panel is pushed down by the bar height, and the lower panel by the bar
 * height, the header height and an offset taken from the screen's shorter side. startAnim then
 * loads both panel images and slides the upper panel up and the lower panel down, each by its own
 * height.
 */
package com.tencent.gallerymanager.password.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.ScreenUtils;

public class LockPatternBackgroundView extends LinearLayout {

    public static final float RATE_X_BORDER_TO_FIRST_HOLE = 1f / 10;
    public static final float RATE_Y_BORDER_TO_FIRST_HOLE = 0.0646f;
    //九宫格相邻点的水平距离
    public static final float RATE_X_DISTANCE_BETWEEN_HOLE = 1f / 10;
    //九宫格相邻点的竖直距离
    public static final float RATE_Y_DISTANCE_BETWEEN_HOLE = 1f / 10;
    //九宫格每个点的直径
    public static final float RATE_HOLE_DIAMETER = 1f / 5;

    /**
     * Fraction of the screen's shorter side that onLayout adds to the lower panel's top padding.
     */
    public static final float RATE_PADDING_TOP_FROM_WIDTH = 0.333f;

    /**
     * Kept for inflating the layout and later loading the panel drawables in startAnim.
     */
    private Context mContext;

    private FrameLayout barContainer;
    private LinearLayout headerContainer;
    private LinearLayout footerContainer;

    private LockPatternBackgroundImage imageAbove;
    private LockPatternBackgroundImage imageBelow;

    private LinearLayout layoutAbove;
    private LinearLayout layoutBelow;

    public LockPatternBackgroundView(Context context) {
        super(context);
        this.mContext = context;
        initViews();
    }

    public LockPatternBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initViews();
    }

    /**
     * The layout must contain every id below with the cast type; otherwise the casts throw, or
     * later calls dereference null.
     */
    private void initViews() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.psw_layout_lockpattern, null);
        // Inflated with no parent, so the root's own layout attributes are dropped; explicit
        // MATCH_PARENT params are supplied here instead.
        addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        headerContainer = (LinearLayout) view.findViewById(R.id.layout_header_view);
        footerContainer = (LinearLayout) view.findViewById(R.id.layout_footer_view);
        barContainer = (FrameLayout) view.findViewById(R.id.layout_bar_view);
        imageAbove = (LockPatternBackgroundImage)view.findViewById(R.id.item_background_above);
        imageBelow = (LockPatternBackgroundImage)view.findViewById(R.id.item_background_below);
        layoutAbove = (LinearLayout) view.findViewById(R.id.layout_above);
        layoutBelow = (LinearLayout) view.findViewById(R.id.layout_below);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Measured heights are read because onMeasure has already run, while getHeight may still
        // be 0 on the first pass.
        int barHeight = barContainer.getMeasuredHeight();
        int headerHeight = headerContainer.getMeasuredHeight();
        // For example, a shorter side of 1080 gives (int)(1080 * 0.333) = 359.
        int offset = (int) ((ScreenUtils.getScreenWidth() < ScreenUtils.getScreenHeight() ? ScreenUtils.getScreenWidth() : ScreenUtils.getScreenHeight()) * RATE_PADDING_TOP_FROM_WIDTH);
        layoutAbove.setPadding(0 ,barHeight, 0, 0);
        // With a bar of 150 and a header of 200, the lower panel's top padding becomes 150 + 200 +
        // 359 = 709. Padding is set before super.onLayout so children are placed with it.
        layoutBelow.setPadding(0 ,barHeight + headerHeight + offset, 0, 0);
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * A null view is ignored, and each call adds another child rather than replacing the previous
     * one.
     */
    public void setBarView(View view) {
        if (view != null) {
            LinearLayout.LayoutParams lp = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            barContainer.addView(view, lp);
        }
    }

    public void setHeaderView(View view) {
        if (view != null) {
            LinearLayout.LayoutParams lp = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            headerContainer.addView(view, lp);
            // The header is made visible only on screens taller than 320 px; otherwise its
            // visibility stays as the layout sets it, and this never hides it.
            if (ScreenUtils.getScreenHeight() > 320) {
                headerContainer.setVisibility(VISIBLE);
            }
        }
    }

    public void setFooterView(View view) {
        if (view != null) {
            LinearLayout.LayoutParams lp = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            footerContainer.addView(view, lp);
        }
    }

    /**
     * Returns 0 until the view has been laid out.
     */
    public int getBarHeight() {
        return barContainer.getHeight();
    }

    public int getHeaderHeight() {
        return headerContainer.getHeight();
    }

    /**
     * Distances come from the current panel heights, so this must be called after layout. The
     * listener is attached only to the upper, 1000 ms animation, so its end callback fires while
     * the lower, 1200 ms animation is still running.
     */
    public void startAnim(Animation.AnimationListener listener) {

        imageAbove.setImageDrawable(mContext.getResources().getDrawable(R.drawable.drawing_bg_1));
        imageBelow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.drawing_bg_2));

        TranslateAnimation anim = new TranslateAnimation(
                Animation.ABSOLUTE,0
                ,Animation.ABSOLUTE,0
                ,Animation.ABSOLUTE,0
                ,Animation.ABSOLUTE,-layoutAbove.getHeight());
        anim.setDuration(1000L);
        anim.setFillAfter(true);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setAnimationListener(listener);
        layoutAbove.startAnimation(anim);

        TranslateAnimation anim2 = new TranslateAnimation(
                Animation.ABSOLUTE,0
                ,Animation.ABSOLUTE,0
                ,Animation.ABSOLUTE,0
                ,Animation.ABSOLUTE,layoutBelow.getHeight());
        anim2.setDuration(1200L);
        anim2.setFillAfter(true);
        anim2.setInterpolator(new AccelerateDecelerateInterpolator());
        layoutBelow.startAnimation(anim2);
    }
}
