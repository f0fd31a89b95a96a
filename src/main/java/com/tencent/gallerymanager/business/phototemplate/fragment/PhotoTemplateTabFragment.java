/*
 * Hosts the template screen: a tab strip bound to a ViewPager whose pages come from
 * TemplatePagerAdapter, which is given the child fragment manager. initViews registers a
 * TemplateManager listener and then starts a template load. When the manager reports templates
 * loaded, the category id list is pushed into the pager adapter and the tabs are refreshed on the
 * UI thread. Page selection is reported as an analytics event.
 */
package com.tencent.gallerymanager.business.phototemplate.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.phototemplate.adapter.TemplatePagerAdapter;
import com.tencent.gallerymanager.business.phototemplate.cache.TemplateManager;
import com.tencent.gallerymanager.ui.base.BaseFragment;
import com.tencent.gallerymanager.ui.components.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class PhotoTemplateTabFragment extends BaseFragment {

    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;
    private TemplatePagerAdapter pagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_photo_template_tab;
    }

    @Override
    protected void onInitArguments(Bundle bundle) {

    }

    @Override
    protected void initViews(View v) {
        tabIndicator = v.findViewById(R.id.tab_photo_template);
        viewPager = v.findViewById(R.id.make_beauty_photo_viewpager);
        pagerAdapter = new TemplatePagerAdapter(getChildFragmentManager());
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                String positionInfo = "position = " + pos;
                ReportFacade.addItem(85130);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Bound after setAdapter, so the indicator reads titles from the adapter that is already
        // attached.
        tabIndicator.setViewPager(viewPager);
        // The listener is added before loadTemplates is called. onDestroyView removes it.
        TemplateManager.getInstance().addListener(dataListener);
        TemplateManager.getInstance().loadTemplates();
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TemplateManager.getInstance().removeListener(dataListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private TemplateManager.TemplateListener dataListener = new TemplateManager.TemplateListener() {

        @Override
        public void onTemplatesLoaded() {
            // The reload is skipped once the activity is no longer alive. Otherwise it is posted
            // to the UI thread because it touches the pager and the indicator.
            if (isActivityAlive()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshTabs();
                    }
                });
            }
        }

    };

    private void refreshTabs() {
        ArrayList<Integer> categoryIds = TemplateManager.getInstance().getCategoryIds();
        // An empty category list leaves the current tabs in place. Otherwise both the adapter and
        // the indicator are told to redraw.
        if (!categoryIds.isEmpty()) {
            pagerAdapter.setCategoryIds(categoryIds);
            pagerAdapter.notifyDataSetChanged();
            if (tabIndicator != null) {
                tabIndicator.notifyDataSetChanged();
            }
        }
    }

}
