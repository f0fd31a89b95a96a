package com.cydanix.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Banner pages of the contact screen, one image and one caption each. The pager auto-scrolls one
 * page forward without end, so the page count is unbounded and position % count picks the banner.
 */
class BannerAdapter extends PagerAdapter {

    interface OnBannerPageListener {
        void onPageSelected(int index);
    }

    private final Context context;
    private final int[] images;
    private final int[] texts;
    private OnBannerPageListener listener;

    BannerAdapter(Context context, ViewPager pager, int[] images, int[] texts) {
        this.context = context;
        this.images = images;
        this.texts = texts;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (listener != null) {
                    listener.onPageSelected(position % BannerAdapter.this.images.length);
                }
            }
        });
    }

    void setOnBannerPageListener(OnBannerPageListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return images.length == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int index = position % images.length;
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        ImageView image = new ImageView(context);
        image.setImageResource(images[index]);
        page.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView caption = new TextView(context);
        if (index < texts.length) {
            caption.setText(texts[index]);
        }
        page.addView(caption);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
