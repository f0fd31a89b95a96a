/*
 * Shows the user's whole cloud photo collection in one timeline page and lets them narrow it by
 * tags. onCreate builds and wires the views, reads an optional jump extra, creates a single-thread
 * executor and adds the timeline fragment. Clicks and key presses go first to the activity for
 * back, search and tag controls, and the rest go to the current page fragment once it reports
 * ready. A mode field (normal, tag search, tag selected) decides which top bar, shade and tag
 * arrows show. The selectedTags list is shared by the chosen-tag strip and the tag tasks queued on
 * the executor, while editor-state callbacks toggle the selection bars and buttons.
 */
package com.tencent.gallerymanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.bean.AbsImageInfo;
import com.tencent.gallerymanager.bean.TagInfo;
import com.tencent.gallerymanager.c.EventReporter;
import com.tencent.gallerymanager.d.OnDataChangeListener;
import com.tencent.gallerymanager.e.ImageDataManager;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.selectphoto.PhotoSelector;
import com.tencent.gallerymanager.ui.a.TagSelectedAdapter;
import com.tencent.gallerymanager.ui.a.TagSelectionListener;
import com.tencent.gallerymanager.ui.b.BaseActivity2;
import com.tencent.gallerymanager.ui.c.LoadingDialog;
import com.tencent.gallerymanager.ui.d.TimeLineFragment;
import com.tencent.gallerymanager.ui.d.a.PageFragment;
import com.tencent.gallerymanager.ui.view.ItemSpaceDecoration;
import com.tencent.gallerymanager.ui.view.TagSearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves as the click listener for every title, editor and cloud button, receives item and editor
 * events from the tag view and fragment through OnDataChangeListener, and receives tag picks
 * through TagSelectionListener.
 */
public class AllCloudPhotoActivity extends BaseActivity2 implements View.OnClickListener, OnDataChangeListener,
        TagSelectionListener {
    /**
     * Page fragments indexed by page number. Only the timeline fragment is ever added, so index 1
     * (album) has no entry and the bounds checks in switchPage, onClick and onKeyDown skip it.
     */
    private List<PageFragment> pageFragments;
    /**
     * -1 means no page has been chosen yet; initFragments sets it to 0.
     */
    private int currentPage = -1; // 当前位置
    private View mainTitleBackButton; // 后退按钮
    private View mainTopBar; // 主导航条
    private View mainTopBarSearch; // 搜索导航
    private TextView selectedCountText; // 选择文字
    private TextView rightTitleText; // 选择按钮
    private ImageView moreButton; // 更多按钮
    private ImageView contentShade; // 内容区阴影
    private View titleExpand; // 搜索的展开和收缩
    TagSearchView tagSearchView;
    private View editorTopBar;
    private View editorBottomBar;
    private View editorCenterAlone;
    private ImageView editorCenterButton;
    private ImageView editorDeleteButton;
    private ImageView editorShareButton;
    private View cloudDownloadButton;
    private ImageView cloudAddButton;
    private ImageView cloudSearchButton;
    private View timeLineContent; // 时间线分页
    private View albumContent; // 相册分页
    TimeLineFragment timeLineFragment; // 分页fragment
    private View topBar;
    private View topBarShadow;
    private View leftSelectedTagMask;
    private View rightSelectedTagMask;
    private View tagUpMask;
    private View tagDownMask;
    private View downloadCountBottom;
    private View downloadChooseAll;
    private LoadingDialog loadingDialog;

    private boolean pendingSearch = false;
    /**
     * Static, so each new instance's parseIntent overwrites it and it can be read without an
     * instance.
     */
    public static String jumpUnique;
    /**
     * True when the launching intent carried a non-empty jump_unique; finish() then opens
     * CloudAlbumActivity.
     */
    private boolean fromJump = false;

    /**
     * One worker thread, so tag load and apply tasks run one at a time in the order they were
     * submitted; shut down in onDestroy.
     */
    private ExecutorService singleExecutor;

    private RecyclerView chosenTagView;
    private View chosenWordingView;
    TagSelectedAdapter chosenTagAdapter;
    /**
     * The same list object is handed to chosenTagAdapter in initViews, so it is only mutated
     * (resetSearch clears it in place) and never replaced.
     */
    ArrayList<String> selectedTags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_photo);
        // Must run first: the other methods dereference these view fields without null checks, and
        // initFragments toggles timeLineContent and albumContent.
        initViews();
        parseIntent();
        singleExecutor = Executors.newSingleThreadExecutor();
        // Created before initFragments, which adds to it; a capacity of 1 matches the single
        // fragment added.
        pageFragments = new ArrayList<>(1);
        initFragments();
    }

    /**
     * A missing or empty extra leaves fromJump false, so finish() behaves normally.
     */
    private void parseIntent() {
        jumpUnique = getIntent().getStringExtra("jump_unique");
        if (!TextUtils.isEmpty(jumpUnique)) {
            fromJump = true;
        }
    }

    /**
     * Looks up and wires every view, hides the editor bars and tag masks until events show them,
     * and builds the chosen-tag strip with its adapter.
     */
    private void initViews() {
        timeLineContent = findViewById(R.id.time_line_content);
        albumContent = findViewById(R.id.album_content);

        mainTitleBackButton = findViewById(R.id.main_title_back_btn);
        findViewById(R.id.search_title_back_btn).setOnClickListener(this);
        mainTitleBackButton.setOnClickListener(this);

        cloudDownloadButton = findViewById(R.id.cloud_download);
        cloudDownloadButton.setVisibility(View.VISIBLE);
        cloudDownloadButton.setOnClickListener(this);

        moreButton = (ImageView) findViewById(R.id.main_title_more_btn);
        moreButton.setImageResource(R.drawable.btn_backup_album_mode);
        moreButton.setVisibility(View.GONE);
        moreButton.setOnClickListener(this);

        contentShade = (ImageView) findViewById(R.id.iv_content_shade);
        contentShade.setVisibility(View.GONE);
        // Touches on the shade are handled by a helper given this activity; the shade is shown
        // only in MODE_TAG_SEARCH.
        contentShade.setOnTouchListener(new ContentShadeTouchListener(this));

        topBarShadow = findViewById(R.id.iv_top_bar_shadow);
        setTopBarShadow(topBarShadow);
        topBarShadowEnabled = true;

        tagSearchView = (TagSearchView) findViewById(R.id.rv_tag);
        tagSearchView.setDataChangeListener(this);
        tagSearchView.setAnimListener(new TagSearchAnimListener(this));
        tagSearchView.addOnScrollListener(new TagScrollListener(this));

        findViewById(R.id.photo_editor_share_button_thumb).setVisibility(View.GONE);
        rightTitleText = (TextView) findViewById(R.id.tv_right);
        rightTitleText.setOnClickListener(this);

        cloudSearchButton = (ImageView) findViewById(R.id.cloud_search);
        cloudSearchButton.setVisibility(View.VISIBLE);
        cloudSearchButton.setOnClickListener(this);

        cloudAddButton = (ImageView) findViewById(R.id.cloud_add);
        cloudAddButton.setVisibility(View.VISIBLE);
        cloudAddButton.setOnClickListener(this);

        selectedCountText = (TextView) findViewById(R.id.photo_selected_count_text);

        editorTopBar = findViewById(R.id.main_editor_top_bar);
        editorTopBar.findViewById(R.id.photo_editor_delete_button_thumb).setVisibility(View.GONE);
        mainTopBar = findViewById(R.id.main_top_bar);
        mainTopBarSearch = findViewById(R.id.main_top_bar_search);
        topBar = findViewById(R.id.top_bar);
        titleExpand = findViewById(R.id.title_expand);
        titleExpand.setOnClickListener(this);

        editorBottomBar = findViewById(R.id.include_editor_bottom_bar);
        editorBottomBar.setVisibility(View.GONE);
        editorCenterAlone = findViewById(R.id.iv_editor_center_alone);
        editorCenterAlone.setVisibility(View.GONE);
        editorCenterAlone.setOnClickListener(this);
        editorCenterButton = (ImageView) findViewById(R.id.iv_editor_center);
        // The centre editor button uses the download drawable, and its click is forwarded to the
        // fragment by onClick's default branch.
        editorCenterButton.setImageDrawable(getResources().getDrawable(R.drawable.bottom_big_download));
        editorDeleteButton = (ImageView) findViewById(R.id.iv_editor_delete);
        editorShareButton = (ImageView) findViewById(R.id.iv_editor_share);

        editorCenterButton.setOnClickListener(this);
        editorDeleteButton.setOnClickListener(this);
        editorShareButton.setOnClickListener(this);

        leftSelectedTagMask = findViewById(R.id.iv_left_selected_tag_mask);
        rightSelectedTagMask = findViewById(R.id.iv_right_selected_tag_mask);
        tagUpMask = findViewById(R.id.iv_tag_up_mask);
        tagDownMask = findViewById(R.id.iv_tag_down_mask);

        leftSelectedTagMask.setVisibility(View.GONE);
        rightSelectedTagMask.setVisibility(View.GONE);
        tagUpMask.setVisibility(View.GONE);
        tagDownMask.setVisibility(View.GONE);

        downloadCountBottom = findViewById(R.id.download_count_bottom);
        downloadChooseAll = findViewById(R.id.download_choose_all);
        downloadChooseAll.setOnClickListener(this);

        mainTitleBackButton.setOnClickListener(this);
        findViewById(R.id.photo_editor_close_button).setOnClickListener(this);

        ((TextView) findViewById(R.id.main_title_tv)).setText(getString(R.string.str_all_cloud_pic));

        chosenWordingView = findViewById(R.id.tv_chosen_wording);
        chosenTagView = (RecyclerView) findViewById(R.id.rv_chosen_tag);
        chosenTagView.addOnScrollListener(new ChosenScrollListener(this));
        LinearLayoutManager chosenLayoutManager = new LinearLayoutManager(this);
        // Horizontal layout, so updateChosenArrows tests horizontal scroll for the left and right
        // masks.
        chosenLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        chosenTagView.setLayoutManager(chosenLayoutManager);
        chosenTagView.setHasFixedSize(true);
        chosenTagView.addItemDecoration(new ItemSpaceDecoration(this));
        // Created before the adapter so the adapter is built around this exact list.
        selectedTags = new ArrayList<>();
        chosenTagAdapter =
                new TagSelectedAdapter(this, R.layout.holder_tag_selected, R.id.tv_tag_selected, selectedTags);
        chosenTagAdapter.setItemListener(new ChosenItemListener(this));
        chosenTagView.setAdapter(chosenTagAdapter);

        // Enabled last, after topBar, downloadCountBottom and the editor bars are assigned; the
        // inset callbacks still null-check them.
        setInsetsEnabled(true);
    }

    /**
     * While the tag view animates, both masks are hidden and the method returns early. Otherwise
     * the up mask shows when the list can scroll up (-1) and the down mask when it can scroll down
     * (1).
     */
    final void updateTagArrows() {
        if (tagSearchView.isAnimating()) {
            tagUpMask.setVisibility(View.GONE);
            tagDownMask.setVisibility(View.GONE);
            return;
        } else if (!canScrollVertical(tagSearchView, -1)) {
            tagUpMask.setVisibility(View.GONE);
        } else {
            tagUpMask.setVisibility(View.VISIBLE);
        }
        if (!canScrollVertical(tagSearchView, 1)) {
            tagDownMask.setVisibility(View.GONE);
        } else {
            tagDownMask.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The right mask shows when the chosen-tag strip can still scroll right, and the left mask
     * when it can scroll left.
     */
    final void updateChosenArrows() {
        if (!canScrollHorizontal(chosenTagView, 1)) {
            rightSelectedTagMask.setVisibility(View.GONE);
        } else {
            rightSelectedTagMask.setVisibility(View.VISIBLE);
        }
        if (!canScrollHorizontal(chosenTagView, -1)) {
            leftSelectedTagMask.setVisibility(View.GONE);
        } else {
            leftSelectedTagMask.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Computes scrollable range as content width minus visible width. Example: content 1000 and
     * extent 400 give range 600; at offset 0, left is false and right is true (0 < 599); at offset
     * 599, right is false. The -1 counts an offset one pixel short of the end as the end. If the
     * content fits, range is 0 and both directions report false.
     */
    private boolean canScrollHorizontal(RecyclerView view, int direction) {
        // The actual scroll offset of the content.
        final int offset = view.computeHorizontalScrollOffset();
        // The maximum distance that can be scrolled.
        final int range = view.computeHorizontalScrollRange() - view.computeHorizontalScrollExtent();

        if (range == 0) return false;

        if (direction < 0) {
            return offset > 0;
        } else {
            return offset < range - 1;
        }
    }

    /**
     * Same test as canScrollHorizontal on the vertical axis. For example, range 300 at offset 299
     * reports no more scrolling down.
     */
    private boolean canScrollVertical(RecyclerView view, int direction) {
        // The actual scroll offset of the content.
        final int offset = view.computeVerticalScrollOffset();
        // The maximum distance that can be scrolled.
        final int range = view.computeVerticalScrollRange() - view.computeVerticalScrollExtent();

        if (range == 0) return false;

        if (direction < 0) {
            return offset > 0;
        } else {
            return offset < range - 1;
        }
    }

    /**
     * The hint wording shows only while no tag is chosen.
     */
    final void updateChosenWording() {
        if (selectedTags.isEmpty()) {
            chosenWordingView.setVisibility(View.VISIBLE);
        } else {
            chosenWordingView.setVisibility(View.GONE);
        }
    }

    /**
     * Negative pages are ignored. Page 0 shows the timeline and page 1 the album; any other value
     * updates currentPage without changing visibility. onPageSelected fires only when the index
     * has a fragment in the list, so page 1 gets no callback.
     */
    private void switchPage(int whichPage) {
        if (whichPage < 0) {
            return;
        }
        if (whichPage == 0) { // 时间
            timeLineContent.setVisibility(View.VISIBLE);
            albumContent.setVisibility(View.INVISIBLE);
        } else if (whichPage == 1) { // 相册
            timeLineContent.setVisibility(View.INVISIBLE);
            albumContent.setVisibility(View.VISIBLE);
        }
        currentPage = whichPage;

        if (pageFragments == null) {
            return;
        }
        if (currentPage < pageFragments.size() && currentPage >= 0) {
            pageFragments.get(currentPage).onPageSelected();
        }
    }

    /**
     * Pushes the top bar below the top inset with a top margin. Its layout params must be
     * RelativeLayout params, or the cast throws.
     */
    @Override
    protected void onTopInsetChanged(View instance, int inset) {
        if (topBar != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
            layoutParams.setMargins(0, inset, 0, 0);
            topBar.setLayoutParams(layoutParams);
        }
    }

    /**
     * Lifts the download count bar and both editor bars by the bottom inset and pads both content
     * areas, so none of them sit under the system bar.
     */
    @Override
    protected void onBottomInsetChanged(View view, int inset) {
        if (downloadCountBottom != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) downloadCountBottom.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, inset);
            downloadCountBottom.setLayoutParams(layoutParams);
        }

        if (timeLineContent != null) {
            timeLineContent.setPadding(0, 0, 0, inset);
        }

        if (albumContent != null) {
            albumContent.setPadding(0, 0, 0, inset);
        }

        if (editorBottomBar != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editorBottomBar.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, inset);
            editorBottomBar.setLayoutParams(layoutParams);
        }
        if (editorCenterAlone != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editorCenterAlone.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, inset);
            editorCenterAlone.setLayoutParams(layoutParams);
        }

    }

    @Override
    protected View getTopBar() {
        return topBar;
    }

    @Override
    protected View getBottomBar() {
        return downloadCountBottom;
    }


    /**
     * Guards initFragments so a repeated call cannot add a second timeline fragment.
     */
    private boolean initialized = false;

    /**
     * commit() only schedules the transaction, so the fragment attaches later. Callers therefore
     * check isPageReady before forwarding to it.
     */
    private void initFragments() {
        if (initialized) {
            return;
        }
        initialized = true;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        timeLineFragment = new TimeLineFragment();
        pageFragments.add(timeLineFragment);
        ft.add(R.id.time_line_content, timeLineFragment);
        ft.commit();
        currentPage = 0;
        timeLineContent.setVisibility(View.VISIBLE);
        albumContent.setVisibility(View.INVISIBLE);
    }


    /**
     * Reports the search outcome first, while selectedTags is still filled and the adapter still
     * holds the filtered result; clearing first would report nothing. It then returns to normal
     * mode, clears the fragment's search and queues an apply task with from -1 for each selected
     * tag still known to the tag view before emptying the list.
     */
    final void resetSearch() {
        reportTagSearchResult();

        switchMode(MODE_NORMAL);
        timeLineFragment.clearSearch();

        if (selectedTags.size() > 0) {
            for (String tagFullName : selectedTags) {
                TagInfo tag = tagSearchView.findTag(tagFullName);
                if (tag != null) {
                    applyTagSelection(selectedTags, tag, -1);
                }
            }
            selectedTags.clear();
        }
    }

    /**
     * Sends one of two report events depending on whether the filtered timeline has any images. It
     * sends nothing when no tag is selected.
     */
    private void reportTagSearchResult() {
        if (selectedTags != null && selectedTags.size() > 0) {
            if (timeLineFragment.getDataAdapter().getImageCount() > 0) {
                ReportFacade.report(80562);
            } else {
                ReportFacade.report(80561);
            }
        }
    }

    /**
     * When opened through launchWithJump, the cloud album screen is started before this one
     * closes.
     */
    @Override
    public void finish() {
        if (fromJump) {
            // 如果是跳转过来的走CloudAlbumActivity
            CloudAlbumActivity.launch(this);
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        // Back, search-back and page toggle are handled here. Every other click goes through the
        // optional title_expand handling below and is then forwarded to the current fragment.
        if (v.getId() == R.id.main_title_back_btn) { // 后退
            finish();
        } else if (v.getId() == R.id.search_title_back_btn) { // 搜索后退
            resetSearch();
        } else if (v.getId() == R.id.main_title_more_btn) { // 切换
            // Flips between page 0 and page 1 and swaps the icon to match. On page 1 there is no
            // fragment in the list, so later forwarded clicks are skipped.
            if (currentPage == 0) { // 到相册
                switchPage(1);
                moreButton.setImageResource(R.drawable.btn_backup_flow_mode);
            } else { // 到时间
                switchPage(0);
                moreButton.setImageResource(R.drawable.btn_backup_album_mode);
            }
            ReportFacade.report(80487);
        } else {
            if (v.getId() == R.id.title_expand) {
                // A selected titleExpand means the tag panel is expanded. Collapsing keeps the
                // choice in MODE_TAG_SELECTED when tags are chosen and resets the search
                // otherwise. The click still falls through to the fragment's default branch.
                if (titleExpand.isSelected()) {
                    if (selectedTags.size() > 0) {
                        switchMode(MODE_TAG_SELECTED);
                    } else {
                        resetSearch();
                    }
                } else {
                    switchMode(MODE_TAG_SEARCH);
                }
            }

            // Forwarding needs a valid index and a fragment that reports ready; otherwise the
            // click is dropped.
            if (pageFragments != null && (currentPage > -1 && currentPage < pageFragments.size())) {
                PageFragment fragment = pageFragments.get(currentPage);
                if (fragment != null && fragment.isPageReady()) {
                    switch (v.getId()) {
                        case R.id.tv_right:
                            fragment.onViewClick(v);
                            break;
                        case R.id.cloud_search:
                            // Puts the fragment into search first, then loads the tag list and
                            // switches to MODE_TAG_SEARCH.
                            showTagSearch();
                            hideTagArrows();
                            break;
                        case R.id.cloud_download:
                            fragment.onViewClick(v);
                            if (currentPage == 0) {
                                ReportFacade.report(80484);
                            } else if (currentPage == 1) {
                                ReportFacade.report(80488);
                            }
                            break;
                        case R.id.cloud_add:
                            // The chosen photos come back through PhotoSelectCallback, which is
                            // given this activity.
                            PhotoSelector.getInstance().selectPhotos(this, new PhotoSelectCallback(this));
                            ReportFacade.report(80099);
                            break;
                        default:
                            fragment.onViewClick(v);
                            break;
                    }
                }
            }
        }
    }

    private void showTagSearch() {
        timeLineFragment.enterSearch();
    }

    /**
     * Builds the tag list from every image now in the timeline adapter and feeds it to the tag
     * view. It then marks the panel expanded, enters MODE_TAG_SEARCH and reports how many tag-type
     * items the view holds.
     */
    private void hideTagArrows() {
        ArrayList<AbsImageInfo> imageList =
                timeLineFragment.getDataAdapter().getAllImages();
        tagSearchView.setData(TagInfo.fromTags(ImageDataManager.getInstance().analyzeTags(imageList).tags));

        titleExpand.setSelected(true);
        switchMode(MODE_TAG_SEARCH);

        ReportFacade.report(80560);

        EventReporter.reportCount("tagSearch", tagSearchView.getItemTypeTagCount());
    }

    /**
     * Expanding shows the down mask only if the expanded list can scroll further down. Collapsing
     * hides both masks.
     */
    private void setTagSearchMode(boolean isSearchMode) {
        if (isSearchMode) {
            tagSearchView.expandTags();
            if (tagSearchView.canScrollDown()) {
                tagDownMask.setVisibility(View.VISIBLE);
            } else {
                tagDownMask.setVisibility(View.GONE);
            }
        } else {
            tagSearchView.collapseTags();
            tagUpMask.setVisibility(View.GONE);
            tagDownMask.setVisibility(View.GONE);
        }
    }

    /**
     * Search modes, passed to the fragment through setSearchMode and compared in onKeyDown, where
     * anything but MODE_NORMAL makes back reset the search.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_TAG_SEARCH = 1;
    private static final int MODE_TAG_SELECTED = 2;
    private int mode;

    /**
     * Does nothing when the mode is unchanged, so repeated calls do not re-run expand or collapse.
     * Going from MODE_TAG_SELECTED to MODE_NORMAL skips collapseTags because MODE_TAG_SELECTED
     * already collapsed them; only the masks are hidden.
     */
    private void switchMode(int newMode) {
        if (mode != newMode) {
            boolean needCleanSearch = true;
            if (mode == MODE_TAG_SELECTED && newMode == MODE_NORMAL) {
                needCleanSearch = false;
            }

            mode = newMode;
            // The fragment learns the new mode before the bars and tag view are changed.
            timeLineFragment.setSearchMode(mode);
            updateChosenWording();
            switch (mode) {
                case MODE_NORMAL:
                    mainTopBar.setVisibility(View.VISIBLE);
                    mainTopBarSearch.setVisibility(View.INVISIBLE);
                    if (needCleanSearch) {
                        setTagSearchMode(false);
                    } else {
                        hideTagsArrowsNow();
                    }
                    contentShade.setVisibility(View.INVISIBLE);
                    break;
                case MODE_TAG_SEARCH:
                    mainTopBar.setVisibility(View.INVISIBLE);
                    mainTopBarSearch.setVisibility(View.VISIBLE);
                    setTagSearchMode(true);
                    contentShade.setVisibility(View.VISIBLE);
                    titleExpand.setSelected(true);
                    break;
                case MODE_TAG_SELECTED:
                    mainTopBar.setVisibility(View.INVISIBLE);
                    mainTopBarSearch.setVisibility(View.VISIBLE);
                    setTagSearchMode(false);
                    contentShade.setVisibility(View.INVISIBLE);
                    titleExpand.setSelected(false);
                    break;
            }
        }
    }

    /**
     * Hides both masks without touching the tag view's expanded state.
     */
    private void hideTagsArrowsNow() {
        tagUpMask.setVisibility(View.GONE);
        tagDownMask.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean h = false;
        if (pageFragments != null) {
            if (currentPage > -1 && currentPage < pageFragments.size()) {
                PageFragment fragment = pageFragments.get(currentPage);
                if (fragment != null && fragment.isPageReady()) {
                    h = fragment.onKeyDown(keyCode, event);
                }
            }
        }
        if (h) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && mode != MODE_NORMAL) {
            resetSearch();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog if one exists. shutdownNow interrupts a running tag task and drops
        // queued ones. The ImageDataManager singleton is then released.
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (singleExecutor != null && !singleExecutor.isShutdown()) {
            singleExecutor.shutdownNow();
        }
        ImageDataManager.getInstance().release();
    }

    /**
     * Tags the intent with a key_staytime extra. Start failures are caught and printed, so the
     * caller gets no sign that the launch failed.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, AllCloudPhotoActivity.class);
        intent.putExtra("key_staytime", "CloudAlbum_Whole");
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like launch, but also passes jump_unique, so the new instance sets fromJump and opens the
     * cloud album screen on finish.
     */
    public static void launchWithJump(Activity activity, String unique) {
        Intent intent = new Intent(activity, AllCloudPhotoActivity.class);
        intent.putExtra("key_staytime", "CloudAlbum_Whole");
        intent.putExtra("jump_unique", unique);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 监听
    @Override
    public void onItemEvent(int event, int position, int data) {
        // Only event 3 is acted on: non-zero data expands the tag panel and zero collapses it.
        // Every other event is ignored.
        switch (event) {
            case 3:
                setTagSearchMode(data != 0);
            default:
                break;
        }
    }

    @Override
    public void onEditorStateChanged(int state) {
        // States 4 and 7 enter selection with either the full bottom bar or only the centre
        // button; 5 leaves selection; 8 and 9 hide or show the cloud buttons; 10 and 11 enable or
        // disable the editor actions, dimming delete and share to alpha 0.3. Other states are
        // ignored.
        switch (state) {
            case 4:
                editorBottomBar.setVisibility(View.VISIBLE);
                editorCenterAlone.setVisibility(View.GONE);
                editorTopBar.setVisibility(View.VISIBLE);
                rightTitleText.setVisibility(View.VISIBLE);
                mainTopBar.setVisibility(View.GONE);
                titleExpand.setClickable(false);

                // Clears the fragment's own count view. The right title then reads select-none
                // when everything is already selected and select-all otherwise.
                timeLineFragment.setSelectedCountView((TextView) null);

                if (timeLineFragment.getDataAdapter().isAllSelected()) {
                    rightTitleText.setText(getString(R.string.choose_no_all));
                } else {
                    rightTitleText.setText(getString(R.string.choose_all));
                }
                break;
            case 5:
                editorBottomBar.setVisibility(View.GONE);
                editorCenterAlone.setVisibility(View.GONE);
                downloadCountBottom.setVisibility(View.GONE);
                rightTitleText.setVisibility(View.GONE);
                editorTopBar.setVisibility(View.GONE);
                mainTopBar.setVisibility(View.VISIBLE);
                titleExpand.setClickable(true);
                break;
            case 7:
                editorBottomBar.setVisibility(View.GONE);
                editorCenterAlone.setVisibility(View.VISIBLE);
                editorTopBar.setVisibility(View.VISIBLE);
                rightTitleText.setVisibility(View.VISIBLE);
                mainTopBar.setVisibility(View.GONE);
                titleExpand.setClickable(false);

                timeLineFragment.setSelectedCountView((TextView) null);

                if (timeLineFragment.getDataAdapter().isAllSelected()) {
                    rightTitleText.setText(getString(R.string.choose_no_all));
                } else {
                    rightTitleText.setText(getString(R.string.choose_all));
                }
                break;
            case 8:
                cloudSearchButton.setVisibility(View.GONE);
                cloudDownloadButton.setVisibility(View.GONE);
                cloudAddButton.setVisibility(View.GONE);
                break;
            case 9:
                cloudSearchButton.setVisibility(View.VISIBLE);
                cloudDownloadButton.setVisibility(View.VISIBLE);
                cloudAddButton.setVisibility(View.VISIBLE);
                break;
            case 10:
                editorDeleteButton.setEnabled(true);
                editorShareButton.setEnabled(true);
                editorDeleteButton.setAlpha(1.0f);
                editorShareButton.setAlpha(1.0f);
                editorCenterButton.setEnabled(true);
                break;
            case 11:
                editorDeleteButton.setEnabled(false);
                editorShareButton.setEnabled(false);
                editorDeleteButton.setAlpha(0.3f);
                editorShareButton.setAlpha(0.3f);
                editorCenterButton.setEnabled(false);
                break;
        }
    }

    @Override
    public void onTagChanged(String tag, int from) {
    }

    @Override
    public void onTagsSelected(ArrayList<String> tags, TagInfo clicked) {
        // Queued on the single worker, so a load for this pick runs only after any earlier tag
        // task finishes.
        singleExecutor.execute(new TagLoadTask(this, clicked, tags));
    }

    /**
     * Updates the hint wording on the calling thread, then queues the apply task. resetSearch
     * passes from -1 for each tag it clears.
     */
    public void applyTagSelection(ArrayList<String> tags, TagInfo tag, int from) {
        updateChosenWording();
        singleExecutor.execute(new TagApplyTask(this, tag, from));
    }
}
