/*
 * Shows two timeline pages under two tab labels, reusing the three-tab layout with its folder tab
 * hidden. Swipes and tab taps keep the pager, the tab styling and the host activity's title-bar
 * right button in step. pageCount is fixed at 2, and onViewCreated must allocate pageTags and
 * pageKinds before initViews installs the adapter. Here a page's kind always equals its position,
 * and pageTags lets a title-bar click reach the visible child.
 */
package com.tencent.gallerymanager.ui.main.selectphoto.tabs;

import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.callback.ResultCallback;
import com.tencent.gallerymanager.ui.callback.ViewKeyCallback;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCloudPhotoActivity;

/***********************************************************************
 * 选择内容面板
 ***********************************************************************/
public class SelectCloudTwoTabFragment extends BaseFragment2 implements View.OnClickListener {
    /**
     * folderTab is only looked up so it can be hidden; just the timeline and video tabs are tied
     * to pages.
     */
    private TextView timelineTab;
    private TextView videoTab;
    private TextView folderTab;

    private ViewPager viewPager;

    /**
     * Sizes the arrays and the adapter's getCount; onViewCreated sets it to 2 again before
     * allocating the arrays.
     */
    private int pageCount = 2;
    /**
     * Indexed by page position. pageTags is filled in instantiateItem and pageKinds in getItem and
     * instantiateItem, so an entry stays null or 0 until that page exists.
     */
    private String[] pageTags;
    private int[] pageKinds;

    /**
     * Null when the host activity does not implement ResultCallback, in which case title-bar
     * updates are skipped.
     */
    private ResultCallback listener;

    /**
     * Both are updated in onPageSelected before notifyPageChanged reads them.
     */
    private int currentPage = 0;
    private int previousPage = 0;

    /**
     * Depends on instantiateItem having recorded the tag for currentPage in the child fragment
     * manager.
     */
    private Fragment currentFragment() {
        return getChildFragmentManager().findFragmentByTag(pageTags[currentPage]);
    }

    /**
     * Since kind equals position here, kinds 0 and 1 map to themselves; any other kind falls back
     * to 0.
     */
    private int pageIndexForKind(int kind) {
        for (int i = 0; i < pageCount; i++) {
            if (pageKinds[i] == kind) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The title-bar view reaches the visible child only if it implements ViewKeyCallback.
     */
    private void dispatchEditorClick(View v) {
        Fragment current = currentFragment();
        if (current != null && current instanceof ViewKeyCallback) {
            ((ViewKeyCallback) current).onViewBound(v);
        }
    }

    /**
     * Only kinds 0 and 1 occur here; folderTab is always deselected, and other values change
     * nothing.
     */
    private void updateTabSelection(int position) {
        switch (pageKinds[position]) {
            case 0:
                timelineTab.setSelected(true);
                videoTab.setSelected(false);
                folderTab.setSelected(false);
                updateTabStyle(0);
                break;
            case 1:
                timelineTab.setSelected(false);
                videoTab.setSelected(true);
                folderTab.setSelected(false);
                updateTabStyle(1);
                break;
            default:
                break;
        }
    }

    /**
     * Tells the page being left to resetPendingLoad (skipped when the page did not change) and the
     * new page to markContentLoaded. Null and range checks cover calls before the arrays or tags
     * exist.
     */
    private void notifyPageChanged() {
        FragmentManager fm = getChildFragmentManager();
        if (pageTags != null && previousPage != currentPage && previousPage >= 0 && previousPage < pageTags.length) {
            Fragment prev = fm.findFragmentByTag(pageTags[previousPage]);
            if (prev instanceof BaseFragment2) {
                ((BaseFragment2) prev).resetPendingLoad();
            }
        }
        if (pageTags != null && currentPage >= 0 && currentPage < pageTags.length) {
            Fragment cur = fm.findFragmentByTag(pageTags[currentPage]);
            if (cur instanceof BaseFragment2) {
                ((BaseFragment2) cur).markContentLoaded();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_cloud, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Both page kinds show the right title-bar button, so resuming on either page restores it.
     * viewPager and pageKinds must already be set by onViewCreated.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 恢复 TitleBar 状态
        int currentPos = viewPager.getCurrentItem();
        switch (pageKinds[currentPos]) {
            case 0:
                if (listener != null) {
                    listener.onTextResult("", SelectCloudPhotoActivity.ACTION_SHOW_RIGHT);
                }
                break;
            case 1:
                if (listener != null) {
                    listener.onTextResult("", SelectCloudPhotoActivity.ACTION_SHOW_RIGHT);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() instanceof ResultCallback) {
            listener = (ResultCallback) getActivity();
        }

        // Set before the arrays so their length matches getCount.
        pageCount = 2;

        pageTags = new String[pageCount];
        pageKinds = new int[pageCount];

        initViews(view);
    }

    private void initViews(View view) {
        timelineTab = view.findViewById(R.id.tab_timeline);
        videoTab = view.findViewById(R.id.tab_video);
        folderTab = view.findViewById(R.id.tab_folder);

        // The folder tab gets no click listener because it is hidden below.
        timelineTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);

        // 设置文字
        timelineTab.setText(R.string.baby_album_select_tab_1);
        videoTab.setText(R.string.baby_album_select_tab_2);

        // 不显示文件夹
        folderTab.setVisibility(View.GONE);

        // ViewPager配置
        viewPager = view.findViewById(R.id.vp_select);
        // Pages are created lazily. getItem and instantiateItem record each position's kind, so
        // pageKinds only holds real values for pages built or restored so far.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public Fragment getItem(int i) {
                switch (i) {
                    case 0: {
                        Fragment fragment = new SelectTimelineFragment();
                        pageKinds[i] = 0;
                        return fragment;
                    }
                    case 1: {
                        Fragment fragment = new SelectTimelineFragment();
                        Bundle args = new Bundle();
                        args.putString(SelectTimelineFragment.EXTRA_FOLDER_DIR, "xx_media_type_timeline");
                        pageKinds[i] = 1;
                        fragment.setArguments(args);
                        return fragment;
                    }
                    default:
                        return null;
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // FragmentPagerAdapter reuses a fragment it finds by tag without calling getItem.
                // The tag and kind are therefore recorded here for every page, including restored ones.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                String tag = fragment.getTag();
                if (pageTags != null && position >= 0 && position < pageTags.length) {
                    pageTags[position] = tag;
                    // Kind equals position here, consistent with getItem's 0 and 1.
                    pageKinds[position] = position;
                }
                return fragment;
            }
        });
        // Keeps both pages built so their tags are recorded before the user switches pages.
        viewPager.setOffscreenPageLimit(pageCount);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                // Order matters: previousPage takes the old value before currentPage changes and
                // notifyPageChanged runs.
                previousPage = currentPage;
                currentPage = i;
                notifyPageChanged();
                updateTabSelection(i);

                // Both kinds show the right button; there is no folder page that would hide it.
                if (pageKinds[i] == 0) {
                    if (listener != null) {
                        listener.onTextResult("", SelectCloudPhotoActivity.ACTION_SHOW_RIGHT);
                    }
                } else if (pageKinds[i] == 1) {
                    if (listener != null) {
                        listener.onTextResult("", SelectCloudPhotoActivity.ACTION_SHOW_RIGHT);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // pageKinds[0] is 0 by default, so the first tab is highlighted even before page 0 is
        // built.
        updateTabSelection(0);
        viewPager.setCurrentItem(0);
    }

    // 顶部 TitleBar 按钮回调
    @Override
    public void onViewBound(View v) {
        switch (v.getId()) {
            case R.id.tv_editor_right:
                dispatchEditorClick(v);
                break;
        }
    }

    // 标签点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_timeline:
                viewPager.setCurrentItem(pageIndexForKind(0));
                updateTabStyle(0);
                break;
            case R.id.tab_video:
                viewPager.setCurrentItem(pageIndexForKind(1));
                updateTabStyle(1);
                break;
        }
    }

    /**
     * 更新标签栏样式
     *
     * @param index 选中标签的类型
     */
    private void updateTabStyle(int index) {
        TextPaint timelinePaint = timelineTab.getPaint();
        TextPaint videoPaint = videoTab.getPaint();
        TextPaint folderPaint = folderTab.getPaint();

        if (index == 0) {
            timelinePaint.setFakeBoldText(true);
            timelineTab.setTextColor(getResources().getColor(R.color.standard_black));
            videoPaint.setFakeBoldText(false);
            videoTab.setTextColor(getResources().getColor(R.color.standard_font_sub_color));
        } else if (index == 1) {
            timelinePaint.setFakeBoldText(false);
            timelineTab.setTextColor(getResources().getColor(R.color.standard_font_sub_color));
            videoPaint.setFakeBoldText(true);
            videoTab.setTextColor(getResources().getColor(R.color.standard_black));
        }
    }
}
