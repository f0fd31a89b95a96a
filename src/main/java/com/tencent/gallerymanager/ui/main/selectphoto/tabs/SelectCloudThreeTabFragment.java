/*
 * Shows a pager of two or three child pages (a photo timeline, an optional video timeline and a
 * folder list) under a row of tab labels. Swipes and tab taps keep the pager, the tab styling and
 * the host activity's title-bar right button in step. onViewCreated picks the page set once from
 * the showVideo config and must size pageCount, pageTags and pageKinds before initViews installs
 * the adapter. pageKinds maps each position to a kind (0 timeline, 1 video, 2 folder), so with
 * video hidden, position 1 holds the folder kind. pageTags lets a title-bar button click reach
 * whichever child page is visible.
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
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;

/***********************************************************************
 * 选择内容面板
 ***********************************************************************/
public class SelectCloudThreeTabFragment extends BaseFragment2 implements View.OnClickListener {
    /**
     * Tab labels for kinds 0, 1 and 2 in that order; updateTabSelection and updateTabStyle address
     * them by kind, not by pager position.
     */
    private TextView timelineTab;
    private TextView videoTab;
    private TextView folderTab;

    private ViewPager viewPager;

    /**
     * Sizes pageTags, pageKinds and the adapter's getCount, so it is only reassigned in
     * onViewCreated, before the arrays are allocated.
     */
    private int pageCount = 3;
    /**
     * Indexed by page position. pageTags is filled in instantiateItem and pageKinds in getItem and instantiateItem, so
     * an entry stays null or 0 until that page exists.
     */
    private String[] pageTags;
    private int[] pageKinds;

    /**
     * Stays null when the host activity does not implement ResultCallback; every title-bar update
     * then becomes a no-op.
     */
    private ResultCallback listener;

    private boolean showVideoTab = true;

    /**
     * Both are updated in onPageSelected just before notifyPageChanged reads them; previousPage
     * lets the page being left be told to reset.
     */
    private int currentPage = 0;
    private int previousPage = 0;

    /**
     * Works only once instantiateItem has recorded the tag for currentPage; the lookup goes
     * through the child fragment manager because the pager's fragments are nested in this one.
     */
    private Fragment currentFragment() {
        return getChildFragmentManager().findFragmentByTag(pageTags[currentPage]);
    }

    /**
     * Linear scan from kind to position, falling back to position 0 when no page has that kind.
     * Example: with video hidden pageKinds is {0, 2}, so kind 2 gives 1 and kind 1 finds nothing
     * and gives 0.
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
     * Forwards the title-bar view only when the visible child implements ViewKeyCallback;
     * otherwise the click is dropped.
     */
    private void dispatchEditorClick(View v) {
        Fragment current = currentFragment();
        if (current != null && current instanceof ViewKeyCallback) {
            ((ViewKeyCallback) current).onViewBound(v);
        }
    }

    /**
     * Chooses the highlighted tab by the page's kind rather than its position, so with video
     * hidden, position 1 highlights the folder tab. Kinds other than 0–2 leave the tabs unchanged.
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
            case 2:
                timelineTab.setSelected(false);
                videoTab.setSelected(false);
                folderTab.setSelected(true);
                updateTabStyle(2);
                break;
            default:
                break;
        }
    }

    /**
     * Calls resetPendingLoad on the page being left (skipped when it is the same page) and
     * markContentLoaded on the newly selected one. The null and range checks let this run safely
     * before the arrays exist or before a tag is recorded. Only BaseFragment2 children are
     * notified.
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
     * Re-sends the title-bar state for the visible page on every resume: right button shown for
     * timeline and video kinds and hidden for the folder kind, matching onPageSelected. viewPager
     * and pageKinds must already be set by onViewCreated.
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
            case 2:
                if (listener != null) {
                    listener.onTextResult("", SelectCloudPhotoActivity.ACTION_HIDE_RIGHT);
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

        // Example: showVideo false gives pageCount 2 with pages {timeline, folder}; true gives 3
        // with {timeline, video, folder}.
        if (!SelectPhotoManager.getInstance().config.showVideo) {
            showVideoTab = false;
            pageCount = 2;
        } else {
            showVideoTab = true;
            pageCount = 3;
        }

        // Allocated here so every position the adapter reports (0 to pageCount−1) indexes inside
        // both arrays.
        pageTags = new String[pageCount];
        pageKinds = new int[pageCount];

        initViews(view);
    }

    private void initViews(View view) {
        timelineTab = view.findViewById(R.id.tab_timeline);
        videoTab = view.findViewById(R.id.tab_video);
        folderTab = view.findViewById(R.id.tab_folder);

        // The video tab also gets a listener, but when it is GONE below it cannot be tapped.
        timelineTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);
        folderTab.setOnClickListener(this);

        // 视频标签是否显示
        if (!showVideoTab) {
            videoTab.setVisibility(View.GONE);
        } else {
            videoTab.setVisibility(View.VISIBLE);
        }

        // ViewPager配置
        viewPager = view.findViewById(R.id.vp_select);
        // Built on the child fragment manager so the page fragments live inside this fragment and
        // can be found by tag there.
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
                        Bundle args = new Bundle();
                        // The timeline and video pages use the same fragment class; only the
                        // EXTRA_FOLDER_DIR argument tells them which media to list.
                        args.putString(SelectTimelineFragment.EXTRA_FOLDER_DIR, "xx_media_type_timeline_photo");
                        pageKinds[i] = 0;
                        fragment.setArguments(args);
                        return fragment;
                    }
                    case 1: {
                        // 如果没有开放视频功能，直接加载文件夹
                        if (!showVideoTab) {
                            // 0:photo 1:video 2:folder
                            Fragment fragment = new SelectFolderFragment();
                            pageKinds[i] = 2;
                            return fragment;
                        } else {
                            Fragment fragment = new SelectTimelineFragment();
                            Bundle args = new Bundle();
                            args.putString(SelectTimelineFragment.EXTRA_FOLDER_DIR, "xx_media_type_all_video");
                            pageKinds[i] = 1;
                            fragment.setArguments(args);
                            return fragment;
                        }
                    }
                    case 2: {
                        Fragment fragment = new SelectFolderFragment();
                        pageKinds[i] = 2;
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
                    // Repeats getItem's rule so restored pages get a kind too: 0→0, 1→1 if video
                    // is shown else 2, and anything else→2. Example: video off, position 1 → 2.
                    pageKinds[position] = position == 0 ? 0 : (position == 1 && showVideoTab ? 1 : 2);
                }
                return fragment;
            }
        });
        // A limit equal to pageCount keeps every page built and attached, so all tags and kinds
        // are recorded early and pages are not rebuilt on swipes.
        viewPager.setOffscreenPageLimit(pageCount);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                // previousPage must take the old value before currentPage changes, or
                // notifyPageChanged would reset nothing.
                previousPage = currentPage;
                currentPage = i;
                notifyPageChanged();
                updateTabSelection(i);

                // The right title-bar button is shown on timeline and video pages and hidden on
                // the folder page.
                if (pageKinds[i] == 0) {
                    if (listener != null) {
                        listener.onTextResult("", SelectCloudPhotoActivity.ACTION_SHOW_RIGHT);
                    }
                } else if (pageKinds[i] == 1) {
                    if (listener != null) {
                        listener.onTextResult("", SelectCloudPhotoActivity.ACTION_SHOW_RIGHT);
                    }
                } else if (pageKinds[i] == 2) {
                    if (listener != null) {
                        listener.onTextResult("", SelectCloudPhotoActivity.ACTION_HIDE_RIGHT);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // pageKinds[0] is 0 by array default even before page 0 is built, so this highlights the
        // timeline tab at start.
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
            case R.id.tab_folder:
                viewPager.setCurrentItem(pageIndexForKind(2));
                updateTabStyle(2);
                break;
        }
    }

    /**
     * 更新标签栏样式
     *
     * @param index 0 == 照片  1 == 视频  2 == 文件夹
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
            folderPaint.setFakeBoldText(false);
            folderTab.setTextColor(getResources().getColor(R.color.standard_font_sub_color));
        } else if (index == 1) {
            timelinePaint.setFakeBoldText(false);
            timelineTab.setTextColor(getResources().getColor(R.color.standard_font_sub_color));
            videoPaint.setFakeBoldText(true);
            videoTab.setTextColor(getResources().getColor(R.color.standard_black));
            folderPaint.setFakeBoldText(false);
            folderTab.setTextColor(getResources().getColor(R.color.standard_font_sub_color));
        } else if (index == 2) {
            timelinePaint.setFakeBoldText(false);
            timelineTab.setTextColor(getResources().getColor(R.color.standard_font_sub_color));
            videoPaint.setFakeBoldText(false);
            videoTab.setTextColor(getResources().getColor(R.color.standard_font_sub_color));
            folderPaint.setFakeBoldText(true);
            folderTab.setTextColor(getResources().getColor(R.color.standard_black));
        }
    }
}
