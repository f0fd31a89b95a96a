/*
 * Shows the user's cloud photos in one CloudPhotoFragment timeline page, with a tag-search panel
 * and a horizontal strip of chosen tags above it. onCreate finds the views, starts a single-thread
 * executor for tag add and remove tasks, registers with EventBus and adds the fragment. Clicks and
 * key presses first go through the page and mode logic here, then pass to the current fragment
 * once its view is alive. setMode switches among three header states, and onCountChanged maps
 * numeric state codes to the editor and action bars. setMode calls timeLineFragment, so it only
 * works after initTimeLineFragment has run in onCreate.
 */
package com.tencent.gallerymanager.ui;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.FileKey;
import com.tencent.gallerymanager.ui.callback.ResultCallback;
import com.tencent.gallerymanager.event.DataChangeEvent;
import com.tencent.gallerymanager.event.RefreshEvent;
import com.tencent.gallerymanager.n.e.message.StatusEvent;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudClassifyCache;
import com.tencent.gallerymanager.ui.adapter.ChosenTagAdapter;
import com.tencent.gallerymanager.ui.adapter.TagAdapter;
import com.tencent.gallerymanager.ui.base.TopBarActivity;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.ui.main.cloudspace.faceclassify.CloudPhotoFragment;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.view.TagItemDecoration;
import com.tencent.gallerymanager.ui.view.TagSearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackupPhotoActivity extends TopBarActivity implements View.OnClickListener, ResultCallback, TagAdapter.OnTagSelectListener {

    /**
     * Single worker thread, so ChooseTagTask and RemoveTagTask jobs run one at a time in the order
     * they were submitted; shut down in onDestroy.
     */
    private ExecutorService executor;
    /**
     * Header state set by setMode: 0 is the main title bar, 1 the search bar with the tag panel
     * open, 2 the search bar with the panel closed. Any non-zero value makes Back commit the
     * chosen tags instead of leaving.
     */
    private int currentMode;
    private View titleExpandView;
    TagSearchView tagSearchView;
    private View leftTagMask;
    private View rightTagMask;
    private View tagUpMask;
    private View tagDownMask;
    /**
     * Raw list of chosen tag strings; chosenTagAdapter is built over it, commitChosenTags empties
     * it, and whether it is empty decides the hint's visibility.
     */
    ArrayList chosenTagList;
    ChosenTagAdapter chosenTagAdapter;
    private RecyclerView chosenTagRecyclerView;
    private View chosenTagHint;
    private ImageView contentShadeImage;
    private View topBarShadow;
    /**
     * Pages indexed by currentPage. Only the timeline fragment is ever added, so for page 1 the
     * bounds checks fail and nothing is passed to a fragment.
     */
    private List fragments;
    CloudPhotoFragment timeLineFragment;
    /**
     * Source of the tag-search list, which openTagSearch builds only once; cleared in onDestroy.
     */
    private final CloudClassifyCache tagData = new CloudClassifyCache();
    /**
     * -1 until initTimeLineFragment selects page 0; every lookup in fragments checks it against
     * the list bounds first.
     */
    private int currentPage = -1;
    /**
     * Set after the first openTagSearch so later openings reuse the list already loaded into
     * tagSearchView.
     */
    private boolean tagSearchLoaded = false;
    private View timeLineContent, albumContent;
    private boolean fragmentInitialized = false;
    private boolean pendingFlag = false;

    /**
     * ------------------------- 头部 -------------------------
     **/
    private View titleBackButton;
    private View cloudDownloadButton;
    private ImageView titleMoreImage;
    private TextView rightTextView;
    private ImageView cloudSearchImage;
    private ImageView cloudAddImage;
    private View mainTopBar;
    /**
     * 编辑模式的topBar
     **/
    private View editorTopBar;
    private TextView selectedCountText;

    private View mainTopBarSearch;
    private View topBar;
    private View downloadCountBar;
    private View chooseAllView;

    /**
     * ------------------------- 底部 -------------------------
     **/
    /**
     * 编辑模式使用到
     **/
    private View editorBottomBar;
    private View editorCenterAloneView;
    private ImageView editorCenterImage;
    private ImageView editorDeleteImage;
    private ImageView editorShareImage;

    private LoadingDialog loadingDialog;

    /**
     * Static bridge that lets code outside this class call the private setMode on a given
     * activity.
     */
    static void access$2300(BackupPhotoActivity activity, int mode) {
        activity.setMode(mode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_photo);
        initViews();
        initPlaceholder();
        // Created after the views and before any tag can be chosen, because onTagSelected and
        // onTagRemoved submit to it.
        executor = Executors.newSingleThreadExecutor();
        // Paired with EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this, 2);
        // The list must exist before initTimeLineFragment, which adds the only page to it.
        fragments = new ArrayList(1);
        initTimeLineFragment();
    }

    private void initPlaceholder() {
    }


    /**
     * Finds and wires every header, footer, editor and tag view. Most controls report to this
     * activity's onClick, and the tag panel and chosen-tag strip get helper listeners built with
     * this activity.
     */
    private void initViews() {
        timeLineContent = findViewById(R.id.time_line_content);
        albumContent = findViewById(R.id.album_content);
        titleBackButton = findViewById(R.id.main_title_back_btn);
        findViewById(R.id.search_title_back_btn).setOnClickListener(this);
        titleBackButton.setOnClickListener(this);
        cloudDownloadButton = findViewById(R.id.cloud_download);
        cloudDownloadButton.setVisibility(View.VISIBLE);
        cloudDownloadButton.setOnClickListener(this);
        titleMoreImage = (ImageView) findViewById(R.id.main_title_more_btn);
        titleMoreImage.setImageResource(R.drawable.btn_backup_album_mode);
        titleMoreImage.setVisibility(View.GONE);
        titleMoreImage.setOnClickListener(this);
        contentShadeImage = (ImageView) findViewById(R.id.iv_content_shade);
        contentShadeImage.setVisibility(View.GONE);
        contentShadeImage.setOnTouchListener(new ContentShadeTouchListener(this));
        topBarShadow = findViewById(R.id.iv_top_bar_shadow);
        setShadowAnimate(topBarShadow);
        shadowShown = true;
        tagSearchView = (TagSearchView) findViewById(R.id.rv_tag);
        tagSearchView.setDataChangeListener(this);
        tagSearchView.setAnimListener(new TagSearchAnimListener(this));
        tagSearchView.addOnScrollListener(new TagSearchScrollListener(this));


        findViewById(R.id.photo_editor_share_button_thumb).setVisibility(View.GONE);
        rightTextView = (TextView) findViewById(R.id.tv_right);
        rightTextView.setOnClickListener(this);
        cloudSearchImage = (ImageView) findViewById(R.id.cloud_search);
        cloudSearchImage.setVisibility(View.VISIBLE);
        cloudSearchImage.setOnClickListener(this);
        cloudAddImage = (ImageView) findViewById(R.id.cloud_add);
        cloudAddImage.setVisibility(View.VISIBLE);
        cloudAddImage.setOnClickListener(this);
        selectedCountText = (TextView) findViewById(R.id.photo_selected_count_text);


        editorTopBar = findViewById(R.id.main_editor_top_bar);
        editorTopBar.findViewById(R.id.photo_editor_delete_button_thumb).setVisibility(View.GONE);

        mainTopBar = findViewById(R.id.main_top_bar);
        mainTopBarSearch = findViewById(R.id.main_top_bar_search);

        topBar = findViewById(R.id.top_bar);
        titleExpandView = findViewById(R.id.title_expand);
        titleExpandView.setOnClickListener(this);
        /**
         * 编辑模式使用到
         **/
        editorBottomBar = findViewById(R.id.include_editor_bottom_bar);
        editorBottomBar.setVisibility(View.GONE);
        editorCenterAloneView = findViewById(R.id.iv_editor_center_alone);
        editorCenterAloneView.setVisibility(View.GONE);
        editorCenterAloneView.setOnClickListener(this);
        editorCenterImage = (ImageView) findViewById(R.id.iv_editor_center);
        // The center editor button shows a download icon on this screen.
        editorCenterImage.setImageDrawable(getResources().getDrawable(R.drawable.bottom_big_download));
        editorDeleteImage = (ImageView) findViewById(R.id.iv_editor_delete);
        editorShareImage = (ImageView) findViewById(R.id.iv_editor_share);
        editorCenterImage.setOnClickListener(this);
        editorDeleteImage.setOnClickListener(this);
        editorShareImage.setOnClickListener(this);


        leftTagMask = findViewById(R.id.iv_left_selected_tag_mask);
        rightTagMask = findViewById(R.id.iv_right_selected_tag_mask);
        tagUpMask = findViewById(R.id.iv_tag_up_mask);
        tagDownMask = findViewById(R.id.iv_tag_down_mask);
        // All four scroll masks start hidden; updateTagUpDownMasks, updateChosenTagMasks and
        // setTagSearchEnabled show them later from the scroll state.
        leftTagMask.setVisibility(View.GONE);
        rightTagMask.setVisibility(View.GONE);
        tagUpMask.setVisibility(View.GONE);
        tagDownMask.setVisibility(View.GONE);



        downloadCountBar = findViewById(R.id.download_count_bottom);
        chooseAllView = findViewById(R.id.download_choose_all);
        chooseAllView.setOnClickListener(this);
        titleBackButton.setOnClickListener(this);
        findViewById(R.id.photo_editor_close_button).setOnClickListener(this);
        TextView titleTv = (TextView) findViewById(R.id.main_title_tv);
        titleTv.setText(getString(R.string.str_all_cloud_pic));

        chosenTagHint = findViewById(R.id.tv_chosen_wording);
        chosenTagRecyclerView = (RecyclerView) findViewById(R.id.rv_chosen_tag);
        // Tapping the chosen-tag strip reopens the tag panel, since onClick switches to mode 1 for
        // this view.
        chosenTagRecyclerView.setOnClickListener(this);
        chosenTagRecyclerView.addOnScrollListener(new ChosenTagScrollListener(this));
        // Chosen tags are laid out in one horizontal row, so the left and right masks depend on
        // horizontal scroll.
        LinearLayoutManager horizontalLayout = new LinearLayoutManager(this);
        horizontalLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        chosenTagRecyclerView.setLayoutManager(horizontalLayout);
        chosenTagRecyclerView.setHasFixedSize(true);
        chosenTagRecyclerView.addItemDecoration(new TagItemDecoration(this));
        chosenTagList = new ArrayList();
        chosenTagAdapter = new ChosenTagAdapter(this, R.layout.holder_tag_selected, R.id.tv_tag_selected, chosenTagList);
        chosenTagAdapter.setOnTagClickListener(new ChosenTagClickListener(this));
        chosenTagRecyclerView.setAdapter(chosenTagAdapter);
        setAutoHideEnabled(true);
    }

    /**
     * Shows the top mask only while the tag panel can scroll up, and the bottom mask only while it
     * can scroll down.
     */
    final void updateTagUpDownMasks() {
        boolean upCan = canScrollVertical(tagSearchView, -1);
        if (!upCan) {
            tagUpMask.setVisibility(View.GONE);
        } else {
            tagUpMask.setVisibility(View.VISIBLE);
        }
        boolean downCan = canScrollVertical(tagSearchView, 1);
        if (!downCan) {
            tagDownMask.setVisibility(View.GONE);
        } else {
            tagDownMask.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rule for the chosen-tag strip: the right mask shows while more tags lie to the right,
     * the left mask while more lie to the left.
     */
    final void updateChosenTagMasks() {
        boolean rightCan = canScrollHorizontal(chosenTagRecyclerView, 1);
        if (!rightCan) {
            rightTagMask.setVisibility(View.GONE);
        } else {
            rightTagMask.setVisibility(View.VISIBLE);
        }
        boolean leftCan = canScrollHorizontal(chosenTagRecyclerView, -1);
        if (!leftCan) {
            leftTagMask.setVisibility(View.GONE);
        } else {
            leftTagMask.setVisibility(View.VISIBLE);
        }
    }

    /**
     * range is the largest scroll offset, the content width minus the visible width. Example:
     * content 1000 and view 400 give range 600. Offset 0 means left is false and right is true (0
     * < 599). Offset 599 means right is false, so the last pixel counts as the end. A range of 0
     * means the content fits, so both directions are false.
     */
    private boolean canScrollHorizontal(RecyclerView recyclerView, int direction) {
        final int offset = recyclerView.computeHorizontalScrollOffset();
        final int range = recyclerView.computeHorizontalScrollRange() - recyclerView.computeHorizontalScrollExtent();
        if (range == 0) return false;
        if (direction < 0) {
            return offset > 0;
        } else {
            return offset < range - 1;
        }
    }

    /**
     * Vertical form of canScrollHorizontal with the same offset rule. With range 500, offset 499
     * already counts as the bottom.
     */
    private boolean canScrollVertical(RecyclerView recyclerView, int direction) {
        final int offset = recyclerView.computeVerticalScrollOffset();
        final int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        if (range == 0) return false;
        if (direction < 0) {
            return offset > 0;
        } else {
            return offset < range - 1;
        }
    }

    /**
     * The hint is shown only when no tag is chosen, so setMode and onTagRemoved call this after
     * the list may have changed.
     */
    final void updateChosenHintVisibility() {
        if (chosenTagList.isEmpty()) {
            chosenTagHint.setVisibility(View.VISIBLE);
        } else {
            chosenTagHint.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(RefreshEvent event) {

    }

    /**
     * Index 0 shows the timeline container and 1 the album container. Any other non-negative index
     * only updates currentPage, and a negative one is ignored. The page's fragment then gets
     * onResume called directly, but only if a fragment exists at that index.
     */
    private void switchPage(int index) {
        if (index < 0) return;
        if (index == 0) {
            timeLineContent.setVisibility(View.VISIBLE);
            albumContent.setVisibility(View.INVISIBLE);
        } else if (index == 1) {
            timeLineContent.setVisibility(View.INVISIBLE);
            albumContent.setVisibility(View.VISIBLE);
        }
        currentPage = index;
        if (fragments == null || currentPage >= fragments.size() || currentPage < 0) return;
        Object fragment = fragments.get(currentPage);
        ((BaseFragment2) fragment).onResume();
    }


    /**
     * Moves the top bar down by the given offset through its top margin.
     */
    @Override
    protected void onTopBarOffset(final View actionbar, final int offset) {
        if (topBar != null) {
            RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
            barParams.setMargins(0, offset, 0, 0);
            topBar.setLayoutParams(barParams);
        }
    }

    /**
     * Raises the download bar, the editor bar and the center button by the offset, and pads the
     * bottom of both content containers by the same amount so their last rows stay above the bars.
     */
    @Override
    protected void onBottomBarOffset(final View topTabLayout, final int offset) {
        if (downloadCountBar != null) {
            RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams) downloadCountBar.getLayoutParams();
            barParams.setMargins(0, 0, 0, offset);
            downloadCountBar.setLayoutParams(barParams);
        }
        if (timeLineContent != null) {
            timeLineContent.setPadding(0, 0, 0, offset);
        }
        if (albumContent != null) {
            albumContent.setPadding(0, 0, 0, offset);
        }
        if (editorBottomBar != null) {
            RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams) editorBottomBar.getLayoutParams();
            barParams.setMargins(0, 0, 0, offset);
            editorBottomBar.setLayoutParams(barParams);
        }
        if (editorCenterAloneView != null) {
            RelativeLayout.LayoutParams centerParams = (RelativeLayout.LayoutParams) editorCenterAloneView.getLayoutParams();
            centerParams.setMargins(0, 0, 0, offset);
            editorCenterAloneView.setLayoutParams(centerParams);
        }
    }

    /**
     * The two bar views handed to TopBarActivity.
     */
    @Override
    protected View getTopBar() {
        return topBar;
    }

    @Override
    protected View getBottomBar() {
        return downloadCountBar;
    }

    /**
     * Reports first, while chosenTagList still holds the tags, because reportTagActions does
     * nothing for an empty list. It then returns to mode 0 and queues a removal with index -1 for
     * each chosen tag that tagSearchView can still find, skipping unknown ones. Finally it clears
     * the list; the queued tasks receive only the tag and the index, not the list.
     */
    private void commitChosenTags() {
        reportTagActions();
        setMode(0);
        for (String m : (ArrayList<String>) chosenTagList) {
            FileKey tag = tagSearchView.findTagItem(m);
            if (tag == null) {
                continue;
            }
            onTagRemoved(chosenTagList, tag, -1);
        }
        chosenTagList.clear();
    }

    /**
     * Sends one of two event codes when at least one tag is chosen, picked by whether the timeline
     * adapter's total count is above zero.
     */
    private void reportTagActions() {
        if (chosenTagList != null && chosenTagList.size() > 0) {
            if (timeLineFragment.getAdapter().getTotalCount() > 0) {
                ReportFacade.report(80562);
            } else {
                ReportFacade.report(80561);
            }
        }
    }

    /**
     * The main back button finishes the activity. Every other view first passes the mode and page
     * checks below, and after that it is handled for the current fragment only if that fragment's
     * view is alive.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_title_back_btn) {
            finish();
        } else {
            if (v.getId() == R.id.rv_chosen_tag) {
                setMode(1);
            }
            // Leaving search commits the chosen tags and stops here, so this click is never passed
            // to the fragment.
            if (v.getId() == R.id.search_title_back_btn) {
                commitChosenTags();
                return;
            }
            /**
             * 时间模式和相册模式的切换
             */
            else if (v.getId() == R.id.main_title_more_btn) {
                // Swaps between page 0 and page 1 and sets the icon to the other mode's button.
                if (currentPage == 0) {
                    switchPage(1);
                    titleMoreImage.setImageResource(R.drawable.btn_backup_flow_mode);
                } else {
                    switchPage(0);
                    titleMoreImage.setImageResource(R.drawable.btn_backup_album_mode);
                }
                ReportFacade.report(80487);
                return;
            } else if (v.getId() == R.id.title_expand) {
                // A selected expand view means the panel is open. Closing it with, say, two chosen
                // tags goes to mode 2, so the search bar stays up; with none it goes to mode 0. An
                // unselected view opens the panel with mode 1.
                if (titleExpandView.isSelected()) {
                    if (chosenTagList.size() > 0) {
                        setMode(2);
                    } else {
                        setMode(0);
                    }
                } else {
                    setMode(1);
                }
            }
            // Clicks on the chosen-tag strip and the expand view fall through to here, so they
            // also reach the fragment's onViewBound through the default case.
            if (fragments == null || currentPage <= -1 || currentPage >= fragments.size()) return;
            BaseFragment2 currentPageFragment = (BaseFragment2) fragments.get(currentPage);
            if (currentPageFragment == null || !currentPageFragment.isViewAlive()) {
                return;
            }
            switch (v.getId()) {
                case R.id.tv_right:
                    currentPageFragment.onViewBound(v);
                    return;
                case R.id.cloud_search:
                    openTagSearch();
                    return;
                case R.id.cloud_download:
                    currentPageFragment.onViewBound(v);
                    if (currentPage == 0) {
                        ReportFacade.report(80484);
                    } else if (currentPage == 1) {
                        ReportFacade.report(80488);
                    }
                    return;
                case R.id.cloud_add:
                    // Opens the cloud photo picker with sort and edit shown; the picker's result
                    // goes to a SelectPhotoCallback built with this activity.
                    SelectPhotoManager.getInstance().setShowSort(true).setShowEdit(true).startCloudSelect(this, new SelectPhotoCallback(this));
                    ReportFacade.report(80099);
                    break;
                default:
                    currentPageFragment.onViewBound(v);
            }
        }
    }

    /**
     * Loads the tag list into the panel on the first call only, then opens the panel in mode 1 and
     * reports how many tag items it holds.
     */
    private void openTagSearch() {
        if (!tagSearchLoaded) {
            tagSearchView.setData(tagData.buildDisplayList());
            tagSearchLoaded = true;
        }
        titleExpandView.setSelected(true);
        setMode(1);
        ReportFacade.report(80560);
        BeaconReporter.reportCount("tagSearch",tagSearchView.getItemTypeTagCount());
    }

    /**
     * Animates only when the panel's state actually changes. Opening sets the bottom mask from
     * whether the panel can scroll down and leaves the top mask alone; closing hides both masks.
     */
    private void setTagSearchEnabled(boolean toggle) {
        if (toggle) {
            if (!tagSearchView.isExpanded()) {
                tagSearchView.showWithAnimation();
                if (tagSearchView.canScrollVertically(1)) {
                    tagDownMask.setVisibility(View.VISIBLE);
                } else {
                    tagDownMask.setVisibility(View.GONE);
                }
            }
        } else {
            if (tagSearchView.isExpanded()) {
                tagSearchView.hideWithAnimation();
                tagUpMask.setVisibility(View.GONE);
                tagDownMask.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passes the mode to the timeline fragment before changing any views, then refreshes the
     * chosen-tag hint. Mode 0 leaves the expand view's selection as it was, while modes 1 and 2
     * set it to match the panel.
     */
    private void setMode(int mode) {
        currentMode = mode;
        timeLineFragment.setViewType(mode);
        updateChosenHintVisibility();
        switch (currentMode) {
            case 0:
                mainTopBar.setVisibility(View.VISIBLE);
                mainTopBarSearch.setVisibility(View.INVISIBLE);
                setTagSearchEnabled(false);
                contentShadeImage.setVisibility(View.INVISIBLE);
                break;
            case 1:
                mainTopBar.setVisibility(View.INVISIBLE);
                mainTopBarSearch.setVisibility(View.VISIBLE);
                setTagSearchEnabled(true);
                contentShadeImage.setVisibility(View.VISIBLE);
                titleExpandView.setSelected(true);
                break;
            case 2:
                mainTopBar.setVisibility(View.INVISIBLE);
                mainTopBarSearch.setVisibility(View.VISIBLE);
                setTagSearchEnabled(false);
                contentShadeImage.setVisibility(View.INVISIBLE);
                titleExpandView.setSelected(false);
                break;
        }
    }

    /**
     * The live current fragment gets the key first. If it does not take it, Back in any mode other
     * than 0 commits the chosen tags and is consumed. Everything else goes to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handledByChild = false;
        if (fragments != null && currentPage > -1 && currentPage < fragments.size()) {
            BaseFragment2 currentPageFragment = (BaseFragment2) fragments.get(currentPage);
            if (currentPageFragment != null && currentPageFragment.isViewAlive()) {
                handledByChild = currentPageFragment.onKeyDown(keyCode, event);
            }
        }
        if (handledByChild) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentMode != 0) {
                commitChosenTags();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onEventMainThread(StatusEvent event) {

    }

    public void onEventMainThread(DataChangeEvent event) {
        if (isActivityAlive()) {
            int type = event.type;
        }
    }

    /**
     * shutdownNow drops tag tasks still waiting in the queue and interrupts the one running, so
     * they cannot touch a destroyed activity's views afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
        tagData.clear();
    }

    /**
     * The flag ensures the fragment is added only once. FragmentTransaction.commit is carried out
     * later, so timeLineFragment exists at once but its view does not, which is why click and key
     * forwarding check isViewAlive.
     */
    private void initTimeLineFragment() {
        if (!fragmentInitialized) {
            fragmentInitialized = true;
            androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            timeLineFragment = new CloudPhotoFragment();
            fragments.add(timeLineFragment);
            transaction.add(R.id.time_line_content, timeLineFragment);
            transaction.commit();
            currentPage = 0;
            timeLineContent.setVisibility(View.VISIBLE);
            albumContent.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Launches this screen with a stay-time label extra. A failure to start is caught and printed,
     * so the calling activity does not crash.
     */
    public static void start(Activity activity) {
        Intent i = new Intent(activity, BackupPhotoActivity.class);
        i.putExtra("key_staytime", "CloudAlbum_Whole");
        try {
            activity.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only result type 3 is used: the top-bar shadow is shown when sizeResourceId is non-zero and
     * hidden when it is zero.
     */
    @Override
    public void onResult(int i, int count, int sizeResourceId) {
        if (i == 3) {
            setShadowVisible(sizeResourceId != 0);
        }
    }

    /**
     * 状态改变
     */
    @Override
    public void onCountChanged(int state) {
        // States 4 and 7 enter editing: 4 shows the full editor bottom bar and 7 shows only the
        // center button, and both lock the expand view and set the select-all label from the
        // adapter. State 5 leaves editing and restores the main bar. States 8 and 9 hide or show
        // the three title actions. States 10 and 11 enable or disable the editor actions, dimming
        // delete and share to 0.3 alpha.
        switch (state) {
            case 4:
                editorBottomBar.setVisibility(View.VISIBLE);
                editorCenterAloneView.setVisibility(View.GONE);
                editorTopBar.setVisibility(View.VISIBLE);
                rightTextView.setVisibility(View.VISIBLE);
                mainTopBar.setVisibility(View.GONE);
                titleExpandView.setClickable(false);
                timeLineFragment.setSelectedCountView((TextView) null);
                if (timeLineFragment.getAdapter().isAllSelected()) // 当前处于“全选”状态
                {

                    rightTextView.setText(getString(R.string.choose_no_all));
                } else {

                    rightTextView.setText(getString(R.string.choose_all));
                }
                break;
            case 5:
                editorBottomBar.setVisibility(View.GONE);
                editorCenterAloneView.setVisibility(View.GONE);
                downloadCountBar.setVisibility(View.GONE);
                rightTextView.setVisibility(View.GONE);
                editorTopBar.setVisibility(View.GONE);
                mainTopBar.setVisibility(View.VISIBLE);
                titleExpandView.setClickable(true);
                break;
            case 7:
                editorBottomBar.setVisibility(View.GONE);
                editorCenterAloneView.setVisibility(View.VISIBLE);
                editorTopBar.setVisibility(View.VISIBLE);
                rightTextView.setVisibility(View.VISIBLE);
                mainTopBar.setVisibility(View.GONE);
                titleExpandView.setClickable(false);
                timeLineFragment.setSelectedCountView((TextView) null);
                if (timeLineFragment.getAdapter().isAllSelected()) // 当前处于“全选”状态
                {
                    rightTextView.setText(getString(R.string.choose_no_all));
                } else {
                    rightTextView.setText(getString(R.string.choose_all));
                }
                break;
            case 8:
                cloudSearchImage.setVisibility(View.GONE);
                cloudDownloadButton.setVisibility(View.GONE);
                cloudAddImage.setVisibility(View.GONE);
                break;
            case 9:
                cloudSearchImage.setVisibility(View.VISIBLE);
                cloudDownloadButton.setVisibility(View.VISIBLE);
                cloudAddImage.setVisibility(View.VISIBLE);
                break;
            case 10:
                editorDeleteImage.setEnabled(true);
                editorShareImage.setEnabled(true);
                editorDeleteImage.setAlpha(1.0f);
                editorShareImage.setAlpha(1.0f);
                editorCenterImage.setEnabled(true);
                break;
            case 11:
                editorDeleteImage.setEnabled(false);
                editorShareImage.setEnabled(false);
                editorDeleteImage.setAlpha(0.3f);
                editorShareImage.setAlpha(0.3f);
                editorCenterImage.setEnabled(false);
                break;
        }
    }

    @Override
    public void onTextResult(String text, int result) {
    }

    public void onSearchHit(String hitString, int count) {

    }

    @Override
    public void onTagSelected(ArrayList<String> list, FileKey data) {
        // The tag is applied on the worker thread, in order after any earlier add or remove task.
        executor.execute(new ChooseTagTask(this, data, list));
    }

    /**
     * The hint is updated at once from the current list, before the removal task queued here has
     * run.
     */
    public void onTagRemoved(ArrayList list, FileKey data, final int needDeleteIndex) {
        updateChosenHintVisibility();
        executor.execute(new RemoveTagTask(this, data, needDeleteIndex));
    }

}
