package com.tencent.ep.vipui.api.welfare;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.framework.core.ui.page.UiThreadRunner;
import app.welfare.WelfareGroup;

import java.util.List;

import vip.pay.ProductListLoader;
import vip.pay.VipPacksListener;
import vip.pay.WelfarePagerAdapter;
import vip.pay.WelfareTabViewPager;

/**
 * Welfare block of the VIP pages: one tab per welfare group above a pager of item grids. The groups
 * are queried with the listener's source each time doResumeRunnable runs.
 */
public class WelfareView extends LinearLayout {
    private final LinearLayout tabRow;
    private final WelfareTabViewPager pager;
    private final WelfarePagerAdapter adapter;
    private WelfareListener welfareListener;
    private int tabSelectBg;
    private int tabUnSelectBg;
    private String tabTextSelectColor;
    private String tabTextUnSelectColor;

    public WelfareView(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        tabRow = new LinearLayout(activity);
        tabRow.setOrientation(HORIZONTAL);
        addView(tabRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pager = new WelfareTabViewPager(activity);
        adapter = new WelfarePagerAdapter(activity);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    public void setWelfareListener(WelfareListener listener) {
        welfareListener = listener;
        adapter.setListener(listener);
    }

    public void setTabSelectBg(int res) {
        tabSelectBg = res;
    }

    public void setTabUnSelectBg(int res) {
        tabUnSelectBg = res;
    }

    public void setTabTextSelectColor(String color) {
        tabTextSelectColor = color;
    }

    public void setTabTextUnSelectColor(String color) {
        tabTextUnSelectColor = color;
    }

    /**
     * Queries the groups on the calling thread and shows them on the UI thread; without a listener
     * nothing is queried.
     */
    public void doResumeRunnable() {
        if (welfareListener == null) {
            return;
        }
        new ProductListLoader(new VipPacksListener() {
            @Override
            public void onPacksLoaded(final List<WelfareGroup> list) {
                UiThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        bindGroups(list);
                    }
                });
            }
        }).loadProducts(welfareListener.getSource());
    }

    private void bindGroups(List<WelfareGroup> groups) {
        tabRow.removeAllViews();
        if (groups == null || groups.isEmpty()) {
            adapter.setPages(groups);
            adapter.notifyDataSetChanged();
            setVisibility(GONE);
            return;
        }
        for (int i = 0; i < groups.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(groups.get(i).groupName);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(index);
                }
            });
            tabRow.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // A single group needs no tab row.
        tabRow.setVisibility(groups.size() > 1 ? VISIBLE : GONE);
        adapter.setPages(groups);
        adapter.notifyDataSetChanged();
        pager.setCurrentItem(0);
        selectTab(0);
        setVisibility(VISIBLE);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabRow.getChildCount(); i++) {
            TextView tab = (TextView) tabRow.getChildAt(i);
            boolean selected = i == position;
            int bg = selected ? tabSelectBg : tabUnSelectBg;
            if (bg != 0) {
                tab.setBackgroundResource(bg);
            }
            String color = selected ? tabTextSelectColor : tabTextUnSelectColor;
            if (!TextUtils.isEmpty(color)) {
                tab.setTextColor(Color.parseColor(color));
            }
        }
    }
}
