/*
 * Sets its height to fit the current page and reports a statistics exposure each time a page is
 * selected. onMeasure builds the current page through the adapter and measures it with unlimited
 * height. It then removes that page and measures the pager at exactly the page's height. It needs
 * an adapter whose instantiateItem returns a LinearLayout.
 */
package vip.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.framework.core.common.util.PushLogger;
import vip.pay.core.StatHelper;

public class WelfareTabViewPager extends ViewPager {

    public WelfareTabViewPager(Context context) {
        this(context, null);
    }

    public WelfareTabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                StatHelper.reportExposure(275551);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        PushLogger.log("WelfareTabViewPager", String.format("onLayout:%d;%d;%d;%d", l, t, r,  b) + ";changed:" + changed);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the current page is measured, so moving to a taller or shorter page changes the
        // pager height on the next measure. With WelfarePagerAdapter, an empty page list gives a
        // bare layout and a height of 0.
        int child = getCurrentItem();
        LinearLayout linearLayout = (LinearLayout) getAdapter().instantiateItem(this, child);
        int maxHeight = 0;
        if (linearLayout != null) {
            linearLayout.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            maxHeight = linearLayout.getMeasuredHeight();
            // Release the page built only for measuring so it does not stay in this pager.
            getAdapter().destroyItem(this, child, linearLayout);
        }
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
