/*
 * Abstract ViewPager adapter that creates each page view once per real position, caches it, and
 * binds data to it only the first time, so later visits reuse the same view. Pager positions are
 * reduced with a modulo to a real position and then to a data index. When pageCount is 2 the
 * modulo uses 4, so two cache slots can map to each index. destroyItem keeps views, and
 * instantiateItem detaches a cached view from any old parent before adding it. Subclasses supply
 * createItemView and bindItemView and may override getViewType and onRealPageSelected.
 */
package com.tencent.gallerymanager.taiji.pager;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public abstract class LoopPagerAdapter extends PagerAdapter {

    // 缓存的view
    private SparseArray<View> viewCache;
    // view是否已绑定数据
    private SparseBooleanArray initializedFlags;
    /**
     * Real page count. getCount returns it, and it is the divisor for all position mapping.
     */
    private int pageCount;

    LoopPagerAdapter(ViewPager viewPager, int pageCount) {
        viewCache = new SparseArray<>(pageCount);
        initializedFlags = new SparseBooleanArray(pageCount);
        this.pageCount = pageCount;
        // Registered once per adapter, so selection callbacks arrive as real data indexes rather
        // than raw pager positions.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int realPosition = getRealPosition(LoopPagerAdapter.this.pageCount, position);
                int realIndex = getRealIndex(LoopPagerAdapter.this.pageCount, realPosition);
                onRealPageSelected(realIndex);
            }
        });
    }

    /**
     * 获取真实个数
     *
     * @return
     */
    protected int getPageCount() {
        return pageCount;
    }

    /**
     * 获取view类型
     *
     * @param realIndex
     * @return
     */
    protected int getViewType(int realIndex) {
        return 0;
    }

    /**
     * 页面选中，返回真实位置
     *
     * @param realPosition
     */
    protected void onRealPageSelected(int realPosition) {
    }

    /**
     * 获取真实index
     *
     * @param pageCount
     * @param realPosition
     * @return
     */
    private int getRealIndex(int pageCount, int realPosition) {
        boolean isTwoPageCount2 = (pageCount == 2);
        if (isTwoPageCount2) {
            // With two pages, real positions 0 to 3 fold back to indexes 0, 1, 0, 1.
            return realPosition % 2;
        }
        return realPosition;
    }

    /**
     * 获取真实位置
     *
     * @param pageCount
     * @param position
     * @return
     */
    private int getRealPosition(int pageCount, int position) {
        boolean isTwoPageCount2 = (pageCount == 2);
        if (isTwoPageCount2) {
            // For example, with pageCount 2 and position 3, the modulo uses 4, giving real
            // position 3 and then index 1.
            pageCount *= 2;
        }
        // pageCount must be non-zero, or the modulo throws ArithmeticException.
        return position % pageCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int realPosition = getRealPosition(pageCount, position);
        int realIndex = getRealIndex(pageCount, realPosition);

        StringBuffer debug = new StringBuffer();
        debug.append("position=")
                .append(position)
                .append(", realPosition=")
                .append(realPosition)
                .append(", realIndex=")
                .append(realIndex);

        // The cache is keyed by real position, not index, so with two pages each index can have
        // two separate views.
        View view = viewCache.get(realPosition);
        if (view == null) {
            int viewType = getViewType(realIndex);
            view = createItemView(realIndex, viewType);
            viewCache.put(realPosition, view);
        }
        // Binding happens only once per real position; later data changes are not rebound to a
        // cached view.
        if (!initializedFlags.get(realPosition)) {
            initializedFlags.put(realPosition, true);
            // 绑定数据
            int viewType = getViewType(realIndex);
            bindItemView(realIndex, view, viewType);
        }
        // Needed because destroyItem never detaches views, and ViewGroup.addView throws
        // IllegalStateException for a child that already has a parent.
        ViewParent parent = view.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(view);
        }
        container.addView(view);
        return view;
    }

    /**
     * With nothing removed, a view stays in the container until instantiateItem moves it.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // view被缓存复用，这里不移除
    }

    /**
     * 创建view
     *
     * @param realPosition
     * @param viewType
     * @return
     */
    protected abstract View createItemView(int realPosition, int viewType);

    /**
     * 绑定数据
     *
     * @param realPosition
     */
    protected abstract void bindItemView(int realPosition, View view, int viewType);

}
