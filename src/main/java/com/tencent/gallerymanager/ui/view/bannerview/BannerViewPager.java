package com.tencent.gallerymanager.ui.view.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

/**
 * Banner of pages (a ViewPager2) that turns to the next page every auto-play interval while
 * started, with a row of dots showing the current page.
 */
public class BannerViewPager<T, VH extends BaseBannerViewHolder<T>> extends FrameLayout {

    public interface OnBannerClickListener {
        void onBannerClick(int position);
    }

    private final ViewPager2 viewPager;
    private final DotsView dots;
    private BannerPagerAdapter<T, VH> adapter;
    private OnBannerClickListener clickListener;
    private int autoPlayInterval = 3000;
    private boolean playing;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getItemCount();
            if (count > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
            }
            if (playing) {
                postDelayed(this, autoPlayInterval);
            }
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager2(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new DotsView(context);
        addView(dots, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                dots.current = position;
                dots.invalidate();
            }
        });
    }

    /** The dots are always centred (gravity 0). */
    public void setIndicatorGravity(int gravity) {
    }

    public void setIndicatorRadius(int radius) {
        dots.radius = radius;
    }

    /** Dots are always drawn as circles. */
    public void setIndicatorStyle(int style) {
    }

    /** Dots always move without animation. */
    public void setIndicatorMode(int mode) {
    }

    public void setIndicatorSize(int normalWidth, int checkedWidth) {
        dots.normalRadius = normalWidth / 2f;
        dots.checkedRadius = checkedWidth / 2f;
    }

    public void setIndicatorColors(int normalColor, int checkedColor) {
        dots.normalColor = normalColor;
        dots.checkedColor = checkedColor;
    }

    public void setIndicatorMargin(int margin) {
        dots.margin = margin;
    }

    public void setOrientation(int orientation) {
        viewPager.setOrientation(orientation);
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        clickListener = listener;
    }

    public void setAutoPlayInterval(int interval) {
        autoPlayInterval = interval;
    }

    public void setAdapter(BannerPagerAdapter<T, VH> adapter) {
        this.adapter = adapter;
    }

    public BannerPagerAdapter<T, VH> getAdapter() {
        return adapter;
    }

    /** Puts the adapter into the pager; call after the setters. */
    public void create() {
        if (adapter == null) {
            return;
        }
        adapter.setPageClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && v.getTag() instanceof Integer) {
                    clickListener.onBannerClick((Integer) v.getTag());
                }
            }
        });
        viewPager.setAdapter(adapter);
    }

    public void setBanners(List<? extends T> banners) {
        if (adapter == null) {
            return;
        }
        adapter.setData(banners);
        dots.count = adapter.getItemCount();
        dots.current = viewPager.getCurrentItem();
        dots.setVisibility(dots.count > 1 ? VISIBLE : GONE);
        dots.requestLayout();
    }

    public void addOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        viewPager.registerOnPageChangeCallback(callback);
    }

    /** Starts turning the pages. */
    public void start() {
        stop();
        playing = true;
        postDelayed(nextPage, autoPlayInterval);
    }

    public void stop() {
        playing = false;
        removeCallbacks(nextPage);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playing) {
            start();
        }
    }

    private static class DotsView extends View {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int count;
        int current;
        float radius;
        float normalRadius;
        float checkedRadius;
        int normalColor = 0x80FFFFFF;
        int checkedColor = 0xFFFFFFFF;
        int margin;

        DotsView(Context context) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            normalRadius = checkedRadius = 3 * density;
            radius = 6 * density;
        }

        private float gap() {
            return Math.max(radius, Math.max(normalRadius, checkedRadius) * 2);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = (int) (Math.max(normalRadius, checkedRadius) * 2 + margin * 2);
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (count <= 1) {
                return;
            }
            float step = gap() * 1.5f;
            float start = getWidth() / 2f - step * (count - 1) / 2f;
            float cy = getHeight() / 2f;
            for (int i = 0; i < count; i++) {
                boolean checked = i == current;
                paint.setColor(checked ? checkedColor : normalColor);
                canvas.drawCircle(start + step * i, cy, checked ? checkedRadius : normalRadius, paint);
            }
        }
    }
}
