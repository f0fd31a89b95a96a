/*
 * Hosts one cloud-photo fragment in the time-line container and drives the top bar, the editor
 * bars and a tag search panel around it. Clicks and hardware keys are handled by the activity
 * first, then passed to the current page's fragment once it reports it is ready. The fragment
 * reports back through onAction and onStateChanged, which toggle bars and buttons. Picking or
 * removing a tag runs a CloudDataManager query on one background thread, then posts the result to
 * the UI thread, where an "init" PageEvent reloads the fragment. viewMode and selectedTags are the
 * state these handlers share.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.exposure.ExposureStats;
import com.tencent.gallerymanager.report.usage.UsageStats;
import com.tencent.gallerymanager.business.classify.CloudDataManager;
import com.tencent.gallerymanager.util.AppUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.TagData;
import com.tencent.gallerymanager.service.classification.obj.ClassifyResult;
import com.tencent.gallerymanager.ui.adapter.ListCallbacks;
import com.tencent.gallerymanager.ui.adapter.AlbumPresenter;
import com.tencent.gallerymanager.ui.adapter.SelectedTagAdapter;
import com.tencent.gallerymanager.ui.adapter.event.PageEvent;
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.base.BaseFragment;
import com.tencent.gallerymanager.ui.listener.DataChangeListener;
import com.tencent.gallerymanager.ui.listener.ItemClickListener;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.ui.main.selectphoto.PhotoSelectBuilder;
import com.tencent.gallerymanager.ui.main.selectphoto.PhotoSelectCallback;
import com.tencent.gallerymanager.ui.view.TagItemDecoration;
import com.tencent.gallerymanager.ui.view.TagSearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全部云端照片界面
 */
public class AllCloudPhotoActivity extends BaseActivity implements View.OnClickListener, ListCallbacks.Listener, DataChangeListener {

    // 视图mode, 0:普通mode 1:tag筛选mode 2:已选tag mode
    private static final int VIEW_MODE_NORMAL = 0;
    private static final int VIEW_MODE_TAG_CHOOSING = 1;
    private static final int VIEW_MODE_TAG_CHOSEN = 2;


    /**
     * Fragments indexed by page number; only the album fragment is ever added, so every lookup
     * checks currentPage against the list size before using it.
     */
    private List<BaseFragment> fragments;
    /**
     * Single-thread executor for tag queries, so fetch and refetch requests run one at a time in
     * the order they were submitted; it is shut down in onDestroy.
     */
    private ExecutorService executor;

    // 当前页面：0=时光轴模式， 1=相册模式
    private int currentPage = -1;

    private boolean initialized = false;

    private View downloadCountBottom;

    private View timeLineContent;

    // 右上角的iv
    private ImageView cloudSearch;
    private View cloudDownloadBtn;
    private ImageView cloudAdd;

    // 编辑模式下的确认按钮
    private View editorCenterAlone;

    private TextView rightTv;

    private TextView selectedCountText;
    private View editorTopBar;
    private View mainTopBar;

    // 搜索组件
    private View mainTopBarSearch;
    private View topBar;
    private View titleExpand;
    private View titleBackBtn;
    private ImageView titleMoreBtn;
    private ImageView contentShade;
    /**
     * One of the VIEW_MODE constants, starting at 0 (normal) as the int default; only setViewMode
     * changes it, keeping the fragment and bars in step.
     */
    private int viewMode;
    private TagSearchView tagSearchView;
    private ImageView editorCenter;
    private ImageView editorDelete;
    private ImageView editorShare;
    private LoadingDialog loadingDialog;
    private View editorBottomBar;
    private View chooseAllBtn;
    /**
     * Set when the intent carried a non-empty jump_unique extra; finish then also starts the cloud
     * album screen.
     */
    private boolean hasJumpUnique = false;
    /**
     * Static, so the last value parsed by any instance stays readable after this activity
     * finishes; every parseIntent overwrites it, including with null.
     */
    public static String jumpUnique;

    private View chosenWording;

    private RecyclerView chosenTagList;
    /**
     * Keys of the chosen tags; backs tagAdapter, is mutated in place when a tag is removed, and is
     * replaced by the new keys list in onTagSelected.
     */
    private ArrayList<String> selectedTags;
    private SelectedTagAdapter tagAdapter;

    // 遮罩层
    private View leftTagMask;
    private View rightTagMask;
    private View tagUpMask;
    private View tagDownMask;

    private View topBarShadow;

    /**
     * Guards addAlbumFragment so a second call neither adds another fragment nor resets the page.
     */
    private boolean fragmentAdded = false;
    private boolean pendingFlag = false;
    /**
     * Most handlers dereference this fragment without a null check, so it must exist before any
     * click, key or tag callback arrives.
     */
    private AllCloudPhotoFragment albumFragment;

    /**
     * Order matters: views are bound first because addAlbumFragment shows timeLineContent, and the
     * executor and fragment list must exist before addAlbumFragment appends to the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_photo);

        initViews();

        parseIntent();

        executor = Executors.newSingleThreadExecutor();
        fragments = new ArrayList<>(1);

        addAlbumFragment();

        ExposureStats.trackPage("0");
    }

    private void parseIntent() {
        // Any failure reading the intent is swallowed, leaving hasJumpUnique false so finish
        // behaves as a plain close.
        try {
            Intent intent = getIntent();
            jumpUnique = intent.getStringExtra("jump_unique");
            if (!TextUtils.isEmpty(jumpUnique)) {
                hasJumpUnique = true;
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Binds every view and listener; it must run before any other method, since they all assume
     * these fields are non-null.
     */
    private void initViews() {
        timeLineContent = findViewById(R.id.time_line_content);

        titleBackBtn = findViewById(R.id.main_title_back_btn);
        findViewById(R.id.search_title_back_btn).setOnClickListener(this);
        titleBackBtn.setOnClickListener(this);

        cloudDownloadBtn = findViewById(R.id.cloud_download);
        cloudDownloadBtn.setVisibility(View.GONE);
        cloudDownloadBtn.setOnClickListener(this);

        titleMoreBtn = (ImageView) findViewById(R.id.main_title_more_btn);
        titleMoreBtn.setImageResource(R.drawable.btn_backup_album_mode);
        titleMoreBtn.setVisibility(View.GONE);
        titleMoreBtn.setOnClickListener(this);

        contentShade = (ImageView) findViewById(R.id.iv_content_shade);
        contentShade.setVisibility(View.GONE);
        // Touching the dim layer drops back to the chosen-tags bar when tags exist, or leaves tag
        // search entirely; returning false lets the touch continue to other handlers.
        contentShade.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (selectedTags.size() > 0) {
                    setViewMode(VIEW_MODE_TAG_CHOSEN);
                } else {
                    clearSelection();
                }
                return false;
            }
        });

        topBarShadow = findViewById(R.id.iv_top_bar_shadow);
        setShadowAnimate(topBarShadow);

        shadowAnimate = true;

        tagSearchView = (TagSearchView) findViewById(R.id.rv_tag);
        // Maps tag types 1 to 3 to their icons for the search panel.
        HashMap<Integer, Integer> map = new HashMap<>();
        map.put(1, R.mipmap.icon_classify_location);
        map.put(2, R.mipmap.icon_classify_type);
        map.put(3, R.mipmap.icon_classify_something);
        tagSearchView.setResourceMap(map);
        tagSearchView.setDataChangeListener(this);
        // Fade masks are recomputed after each expand or collapse animation and on every scroll,
        // since both change whether more tags lie above or below.
        tagSearchView.setAnimListener(new TagSearchView.AnimListener() {
            @Override
            public void onAnimEnd() {
                super.onAnimEnd();
                updateTagScrollButtons();
            }
        });
        tagSearchView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateTagScrollButtons();
            }
        });

        findViewById(R.id.photo_editor_share_button_thumb).setVisibility(View.GONE);

        rightTv = (TextView) findViewById(R.id.tv_right);
        rightTv.setOnClickListener(this);

        // 接入搜索和上传功能
        cloudSearch = (ImageView) findViewById(R.id.cloud_search);
        cloudSearch.setVisibility(View.VISIBLE);
        cloudSearch.setOnClickListener(this);

        cloudAdd = (ImageView) findViewById(R.id.cloud_add);
        cloudAdd.setVisibility(View.VISIBLE);
        cloudAdd.setOnClickListener(this);

        selectedCountText = (TextView) findViewById(R.id.photo_selected_count_text);

        // 初始化EditorTopBar控件
        editorTopBar = findViewById(R.id.main_editor_top_bar);
        editorTopBar.findViewById(R.id.photo_editor_delete_button_thumb).setVisibility(View.GONE);

        // 初始化TopBar控件
        mainTopBar = findViewById(R.id.main_top_bar);
        mainTopBarSearch = findViewById(R.id.main_top_bar_search);
        topBar = findViewById(R.id.top_bar);
        titleExpand = findViewById(R.id.title_expand);
        titleExpand.setOnClickListener(this);

        // 初始化编辑栏的bottombar控件
        editorBottomBar = findViewById(R.id.include_editor_bottom_bar);
        editorBottomBar.setVisibility(View.GONE);
        editorCenterAlone = findViewById(R.id.iv_editor_center_alone);
        editorCenterAlone.setVisibility(View.GONE);
        editorCenterAlone.setOnClickListener(this);
        editorCenter = (ImageView) findViewById(R.id.iv_editor_center);
        editorCenter.setImageDrawable(getResources().getDrawable(R.drawable.bottom_big_download));
        editorDelete = (ImageView) findViewById(R.id.iv_editor_delete);
        editorShare = (ImageView) findViewById(R.id.iv_editor_share);

        editorCenter.setOnClickListener(this);
        editorDelete.setOnClickListener(this);
        editorShare.setOnClickListener(this);

        leftTagMask = findViewById(R.id.iv_left_selected_tag_mask);
        rightTagMask = findViewById(R.id.iv_right_selected_tag_mask);
        tagUpMask = findViewById(R.id.iv_tag_up_mask);
        tagDownMask = findViewById(R.id.iv_tag_down_mask);
        leftTagMask.setVisibility(View.GONE);
        rightTagMask.setVisibility(View.GONE);
        tagUpMask.setVisibility(View.GONE);
        tagDownMask.setVisibility(View.GONE);

        downloadCountBottom = findViewById(R.id.download_count_bottom);

        // 加一个全部选择的按钮
        chooseAllBtn = findViewById(R.id.download_choose_all);
        chooseAllBtn.setOnClickListener(this);

        titleBackBtn.setOnClickListener(this);
        findViewById(R.id.photo_editor_close_button).setOnClickListener(this);

        TextView tv = (TextView) findViewById(R.id.main_title_tv);
        tv.setText(getString(R.string.str_all_cloud_pic));

        chosenWording = findViewById(R.id.tv_chosen_wording);

        chosenTagList = (RecyclerView) findViewById(R.id.rv_chosen_tag);
        chosenTagList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateChosenScrollButtons();
            }
        });
        NCLinearLayoutManager manager = new NCLinearLayoutManager(this);
        manager.setModuleName("all_cloud_photo");
        manager.setOrientation(NCLinearLayoutManager.HORIZONTAL);
        chosenTagList.setLayoutManager(manager);
        chosenTagList.setHasFixedSize(true);
        chosenTagList.addItemDecoration(new TagItemDecoration(this));
        selectedTags = new ArrayList<>();
        tagAdapter = new SelectedTagAdapter(this, R.layout.holder_tag_selected, R.id.tv_tag_selected, selectedTags);
        // Tapping a chosen tag deselects it in the panel, drops it from the list and reruns the
        // search with the remaining keys, switching to tag-choosing mode when results arrive.
        // Nothing happens if the panel no longer knows the tag.
        tagAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                TagData t = tagSearchView.findTag(selectedTags.get(position));
                if (t != null) {
                    t.selected = false;
                    selectedTags.remove(position);
                    // The adapter's list is the same selectedTags object mutated just above, so a
                    // refresh is needed for the removal to show.
                    tagAdapter.refresh();
                    refreshTagSearch(selectedTags, t, VIEW_MODE_TAG_CHOOSING);
                }
            }
        });
        chosenTagList.setAdapter(tagAdapter);
    }

    /**
     * Shows the up and down masks only when the tag list can scroll that way; while an animation
     * runs both stay hidden because the scroll offsets are not settled.
     */
    private void updateTagScrollButtons() {
        if (tagSearchView.isAnimating()) {
            tagUpMask.setVisibility(View.GONE);
            tagDownMask.setVisibility(View.GONE);
        } else {
            if (canScrollVertically(tagSearchView, -1)) {
                tagUpMask.setVisibility(View.VISIBLE);
            } else {
                tagUpMask.setVisibility(View.GONE);
            }
            if (canScrollVertically(tagSearchView, 1)) {
                tagDownMask.setVisibility(View.VISIBLE);
            } else {
                tagDownMask.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Right mask when more chosen tags lie to the right, left mask when the strip is scrolled away
     * from its start.
     */
    private void updateChosenScrollButtons() {
        if (canScrollHorizontally(chosenTagList, 1)) {
            rightTagMask.setVisibility(View.VISIBLE);
        } else {
            rightTagMask.setVisibility(View.GONE);
        }
        if (canScrollHorizontally(chosenTagList, -1)) {
            leftTagMask.setVisibility(View.VISIBLE);
        } else {
            leftTagMask.setVisibility(View.GONE);
        }
    }

    /**
     * Derives scrollability from RecyclerView scroll metrics. With range 1000 and extent 400 the
     * largest offset is 600; at offset 0, direction -1 gives false and direction 1 gives 0 < 599,
     * true; at offset 599 direction 1 gives false, so the last pixel already counts as the end. A
     * zero largest offset means everything fits, and both directions return false.
     */
    private boolean canScrollHorizontally(RecyclerView listView, int x) {
        int h = listView.computeHorizontalScrollOffset();
        int extent = listView.computeHorizontalScrollRange() - listView.computeHorizontalScrollExtent();
        if (0 == extent) {
            return false;
        }
        if (x < 0) {
            return h > 0;
        } else {
            return h < extent - 1;
        }
    }

    /**
     * Vertical twin of canScrollHorizontally, with the same zero-range and one-pixel rules.
     */
    private boolean canScrollVertically(RecyclerView listView, int x) {
        int h = listView.computeVerticalScrollOffset();
        int extent = listView.computeVerticalScrollRange() - listView.computeVerticalScrollExtent();
        if (0 == extent) {
            return false;
        }
        if (x < 0) {
            return h > 0;
        } else {
            return h < extent - 1;
        }
    }

    /**
     * The placeholder wording shows only while no tag is chosen.
     */
    private void updateChosenPlaceholder() {
        if (selectedTags.isEmpty()) {
            chosenWording.setVisibility(View.VISIBLE);
        } else {
            chosenWording.setVisibility(View.GONE);
        }
    }

    /**
     * 切换页面
     */
    private void switchPage(int page) {
        // Negative pages are ignored. Page 0 shows the container, page 1 hides it but keeps its
        // space, and any other value only updates currentPage. onPageShown fires only when a
        // fragment exists at that index.
        if (page < 0)
            return;

        if (page == 0) {
            timeLineContent.setVisibility(View.VISIBLE);
        } else if (page == 1) {
            timeLineContent.setVisibility(View.INVISIBLE);
        }

        currentPage = page;

        if (fragments != null && currentPage < fragments.size() && currentPage >= 0)
            fragments.get(currentPage).onPageShown();
    }

    /**
     * 清除选择
     */
    private void clearSelection() {
        // Statistics are recorded first, while the presenter still holds the photo selection that
        // resetSelection then clears. Each chosen tag is requeried with view mode -1 so the reload
        // does not switch modes again, and the key list is emptied last.
        reportSelectionStat();
        setViewMode(VIEW_MODE_NORMAL);
        albumFragment.resetSelection();
        if (selectedTags.size() > 0) {
            for (String k : selectedTags) {
                TagData t = tagSearchView.findTag(k);
                if (t != null) {
                    refreshTagSearch(selectedTags, t, -1);
                }
            }
            selectedTags.clear();
        }
    }

    private void reportSelectionStat() {
        // Nothing is reported when no tag was chosen; otherwise the recorded event depends on
        // whether any photo is still selected in the presenter.
        if (selectedTags == null || selectedTags.size() <= 0) {
            return;
        }
        if (albumFragment.getPresenter().getSelectedCount() > 0) {
            UsageStats.recordEvent(80562);
        } else {
            UsageStats.recordEvent(80561);
        }
    }

    // 结束Activity
    @Override
    public void finish() {
        // When opened through startWithJump, a cloud album screen is started as this one closes.
        if (hasJumpUnique) {
            CloudAlbumActivity.startCloudAlbum(this);
        }

        super.finish();
    }

    @Override
    public void onClick(View v) {
        // The back, search-back and mode buttons are handled directly; every other click takes the
        // else branch.
        if (v.getId() == R.id.main_title_back_btn) {
            finish();
        } else if (v.getId() == R.id.search_title_back_btn) {
            clearSelection();
        } else if (v.getId() == R.id.main_title_more_btn) {
            if (currentPage == 0) {
                switchPage(1);
                titleMoreBtn.setImageResource(R.drawable.btn_backup_flow_mode);
            } else {
                switchPage(0);
                titleMoreBtn.setImageResource(R.drawable.btn_backup_album_mode);
            }
            UsageStats.recordEvent(80487);
        } else {
            // The expand arrow toggles between tag-choosing mode and either chosen-tags or normal
            // mode; the click is not consumed here, so it also reaches the fragment below through
            // the default case.
            if (v.getId() == titleExpand.getId()) {
                if (titleExpand.isSelected()) {
                    if (selectedTags.size() > 0) {
                        setViewMode(VIEW_MODE_TAG_CHOSEN);
                    } else {
                        clearSelection();
                    }
                } else {
                    setViewMode(VIEW_MODE_TAG_CHOOSING);
                }
            }

            BaseFragment f = null;
            // The remaining buttons act only once the current fragment says its page is ready;
            // earlier clicks are dropped.
            if (fragments != null && currentPage > -1 && currentPage < fragments.size()) {
                f = fragments.get(currentPage);
            }
            if (f != null && f.isPageReady()) {
                switch (v.getId()) {
                    case R.id.cloud_search:
                        // Search first cancels the fragment's current search, then builds tags
                        // from the selected photos.
                        clearAlbumSelection();
                        applyTagSearch();
                        break;
                    case R.id.cloud_add:
                        // Opens a multi-choice picker; the picked photos go to
                        // AppUtils.startUpload, and the upload's progress callback shows the
                        // upload-started toast.
                        PhotoSelectBuilder.getInstance().setMultiChoice(true).setShowOriginal(true).open(this, new PhotoSelectCallback() {
                            @Override
                            public void onPhotosSelected(Context context, List<AbsImageInfo> selectedItems) {
                                AppUtils.startUpload(AllCloudPhotoActivity.this, null, selectedItems, 25, new AppUtils.UploadCallback() {
                                    @Override
                                    public void onProgress(int progress, long size) {
                                        ToastUtils.show(R.string.begin_upload, ToastUtils.TipType.TYPE_GREEN);
                                    }
                                });
                                UsageStats.recordEvent(80579);
                            }
                        });
                        UsageStats.recordEvent(80099);
                        break;
                    case R.id.cloud_download:
                        f.onViewClick(v);

                        // The download click is forwarded to the fragment; the recorded event
                        // depends on which page is showing.
                        if (currentPage == 0) {
                            UsageStats.recordEvent(80484);
                        } else if (currentPage == 1) {
                            UsageStats.recordEvent(80488);
                        }
                        break;
                    case R.id.tv_right:
                        f.onViewClick(v);
                        break;
                    default:
                        f.onViewClick(v);
                        break;
                }
            }
        }
    }

    private void clearAlbumSelection() {
        albumFragment.cancelSearch();
    }

    /**
     * Classifies the photos selected in the fragment with a CloudDataManager call made on the UI
     * thread, fills the panel with the resulting tags and opens it by switching to tag-choosing
     * mode.
     */
    private void applyTagSearch() {
        ArrayList<AbsImageInfo> l = albumFragment.getPresenter().getSelectedImages();
        ClassifyResult r = CloudDataManager.getInstance().selectPhotos(l);
        tagSearchView.setData(TagData.fromList(r.items));
        titleExpand.setSelected(true);
        setViewMode(VIEW_MODE_TAG_CHOOSING);

        UsageStats.recordEvent(80560);

        ExposureStats.trackEvent("tagSearch", tagSearchView.getItemTypeTagCount());
    }

    /**
     * On expand, the down mask is set from hasOverflow at once, because no scroll event has fired
     * yet to compute it. Collapsing hides both masks.
     */
    private void setTagSearchMode(boolean enable) {
        if (enable) {
            tagSearchView.expand();
            if (tagSearchView.hasOverflow()) {
                tagDownMask.setVisibility(View.VISIBLE);
            } else {
                tagDownMask.setVisibility(View.GONE);
            }
        } else {
            tagSearchView.collapse();
            tagUpMask.setVisibility(View.GONE);
            tagDownMask.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the mode is unchanged, so repeated calls do not rerun animations. The
     * fragment learns the new mode before bars, panel and shade follow. Example: going from mode 2
     * to mode 0 gives hideMasks false, so only the masks are hidden, since mode 2 already
     * collapsed the panel; going from mode 1 to mode 0 collapses the panel.
     */
    private void setViewMode(int mode) {
        if (viewMode != mode) {
            // 从已选tag模式回到普通模式时只隐藏遮罩，不收起tag列表
            boolean hideMasks = !(viewMode == VIEW_MODE_TAG_CHOSEN && mode == VIEW_MODE_NORMAL);
            viewMode = mode;
            albumFragment.setViewMode(viewMode);
            updateChosenPlaceholder();
            switch (viewMode) {
                case 0:
                    mainTopBar.setVisibility(View.VISIBLE);
                    mainTopBarSearch.setVisibility(View.INVISIBLE);
                    if (hideMasks) {
                        setTagSearchMode(false);
                    } else {
                        hideTagMasks();
                    }
                    contentShade.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    mainTopBar.setVisibility(View.INVISIBLE);
                    mainTopBarSearch.setVisibility(View.VISIBLE);
                    setTagSearchMode(true);
                    contentShade.setVisibility(View.VISIBLE);
                    // Mode 1 marks the expand arrow selected so the next tap on it closes the
                    // panel; mode 2 clears that mark so the next tap reopens it.
                    titleExpand.setSelected(true);
                    break;
                case 2:
                    mainTopBar.setVisibility(View.INVISIBLE);
                    mainTopBarSearch.setVisibility(View.VISIBLE);
                    setTagSearchMode(false);
                    contentShade.setVisibility(View.INVISIBLE);
                    titleExpand.setSelected(false);
                    break;
            }
        }
    }

    private void hideTagMasks() {
        tagUpMask.setVisibility(View.GONE);
        tagDownMask.setVisibility(View.GONE);
    }

    /**
     * 接收物理按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The current fragment gets the key first when its page is ready; only keys it leaves
        // unhandled reach the back-button logic.
        boolean processed = false;
        BaseFragment f = null;
        if (fragments != null && currentPage > -1 && currentPage < fragments.size()) {
            f = fragments.get(currentPage);
        }

        if (f != null && f.isPageReady()) {
            processed = f.onKeyEvent(keyCode, event);
        }

        // 该Activity处理
        if (!processed) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // 处理下按下的逻辑
                if (viewMode != VIEW_MODE_NORMAL) {
                    // Back leaves any tag mode and clears the selection instead of closing the
                    // screen.
                    clearSelection();
                    processed = true;
                } else {
                    processed = super.onKeyDown(keyCode, event);
                }
            } else {
                processed = super.onKeyDown(keyCode, event);
            }
        }

        return processed;
    }

    @Override
    protected void onDestroy() {
        // Dismisses any loading dialog, interrupts pending tag queries with shutdownNow and
        // releases CloudDataManager.
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
        CloudDataManager.getInstance().release();
    }

    /**
     * Adds the album fragment as page 0 and makes it current. commit is asynchronous, so the
     * fragment's views may not exist yet when onCreate returns.
     */
    private void addAlbumFragment() {
        if (!fragmentAdded) {
            fragmentAdded = true;
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            albumFragment = new AllCloudPhotoFragment();
            fragments.add(albumFragment);
            ft.add(R.id.time_line_content, albumFragment);
            ft.commit();

            currentPage = 0;
            timeLineContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Launch failures are printed and otherwise ignored; the key_staytime extra is added on every
     * launch.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, AllCloudPhotoActivity.class);
        intent.putExtra("key_staytime", "CloudAlbum_Whole");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like start, but the jump_unique extra makes parseIntent set hasJumpUnique when the value is
     * non-empty.
     */
    public static void startWithJump(Activity context, String jumpUnique) {
        Intent intent = new Intent(context, AllCloudPhotoActivity.class);
        intent.putExtra("key_staytime", "CloudAlbum_Whole");
        intent.putExtra("jump_unique", jumpUnique);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only action code 3 is handled: a non-zero p1 shows the top-bar shadow and zero hides it.
     */
    @Override
    public void onAction(int x, int action, int p1) {
        if (x == 3) {
            showTopBarShadow(p1 != 0);
        }
    }

    /**
     * Applies bar layouts for states posted by the fragment. States 4 and 7 both enter the editor
     * layout, bind the selection count view and label the right button by whether everything is
     * selected; they differ only in showing the full bottom bar or the single centre button. State
     * 5 restores the normal bars and dismisses loading. States 10 and 11 enable or disable the
     * editor buttons, and 9 and 8 show or hide the top-right buttons. Any other state is ignored.
     */
    @Override
    public void onStateChanged(int state) {
        switch (state) {
            case 4:
                editorBottomBar.setVisibility(View.VISIBLE);
                editorCenterAlone.setVisibility(View.GONE);
                editorTopBar.setVisibility(View.VISIBLE);
                rightTv.setVisibility(View.VISIBLE);
                mainTopBar.setVisibility(View.GONE);
                // The expand arrow stops taking clicks while editing, so tag search cannot open
                // over the editor bars; state 5 makes it clickable again.
                titleExpand.setClickable(false);
                albumFragment.bindCountView(selectedCountText);
                if (albumFragment.getPresenter().isAllSelected()) {
                    rightTv.setText(getString(R.string.choose_no_all));
                } else {
                    rightTv.setText(getString(R.string.choose_all));
                }
                setBackground(R.drawable.primary_blue_gradient, false);
                break;
            case 5:
                editorBottomBar.setVisibility(View.GONE);
                editorCenterAlone.setVisibility(View.GONE);
                downloadCountBottom.setVisibility(View.GONE);
                rightTv.setVisibility(View.GONE);
                editorTopBar.setVisibility(View.GONE);
                mainTopBar.setVisibility(View.VISIBLE);
                titleExpand.setClickable(true);

                dismissLoading();
                break;
            case 7:
                editorBottomBar.setVisibility(View.GONE);
                editorCenterAlone.setVisibility(View.VISIBLE);
                editorTopBar.setVisibility(View.VISIBLE);
                rightTv.setVisibility(View.VISIBLE);
                mainTopBar.setVisibility(View.GONE);
                titleExpand.setClickable(false);
                albumFragment.bindCountView(selectedCountText);
                if (albumFragment.getPresenter().isAllSelected()) {
                    rightTv.setText(getString(R.string.choose_no_all));
                } else {
                    rightTv.setText(getString(R.string.choose_all));
                }
                setBackground(R.drawable.primary_blue_gradient, false);
                break;
            case 10:
                editorDelete.setEnabled(true);
                editorShare.setEnabled(true);
                editorDelete.setAlpha(1.0f);
                editorShare.setAlpha(1.0f);
                editorCenter.setEnabled(true);
                break;
            case 11:
                editorDelete.setEnabled(false);
                editorShare.setEnabled(false);
                editorDelete.setAlpha(0.3f);
                editorShare.setAlpha(0.3f);
                editorCenter.setEnabled(false);
                break;
            case 9:
                cloudSearch.setVisibility(View.VISIBLE);
                cloudDownloadBtn.setVisibility(View.VISIBLE);
                cloudAdd.setVisibility(View.VISIBLE);
                break;
            case 8:
                cloudSearch.setVisibility(View.GONE);
                cloudDownloadBtn.setVisibility(View.GONE);
                cloudAdd.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onTextChanged(String text, int type) {

    }

    /**
     * On the executor, type 1 tags are queried by name and other types by id. On the UI thread,
     * the panel gets the narrowed tags, keys replaces selectedTags and feeds the adapter, and
     * non-null page data is posted as an init event that reloads the fragment's list. The view
     * mode is left unchanged.
     */
    @Override
    public void onTagSelected(final ArrayList<String> keys, final TagData t) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final ClassifyResult r;
                if (t.type == 1) {
                    r = CloudDataManager.getInstance().fetchTags(t.name);
                } else {
                    r = CloudDataManager.getInstance().fetchTags(t.id);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tagSearchView.updateTags(TagData.fromList(r.items));
                        updateTagScrollButtons();
                        // selectedTags now refers to the caller's list, so later in-place removals
                        // here change that same list.
                        selectedTags = keys;
                        updateChosenPlaceholder();
                        tagAdapter.setData(selectedTags);
                        tagAdapter.refresh();
                        updateChosenScrollButtons();
                        AlbumPresenter presenter = albumFragment.getPresenter();
                        if (r.pageData != null) {
                            PageEvent p = new PageEvent("init");
                            p.data = r.pageData;
                            presenter.post(p);
                        }
                    }
                });
            }
        });
    }

    /**
     * Uses refetchTags rather than fetchTags, after a tag is removed or during clearSelection. The
     * placeholder updates at once because the key list has already changed; the panel and photo
     * list update when the query returns. A viewMode of -1 leaves the mode alone, which
     * clearSelection relies on after it has already switched to normal.
     */
    public void refreshTagSearch(final ArrayList<String> keys, final TagData t, final int viewMode) {
        updateChosenPlaceholder();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final ClassifyResult r;
                if (t.type == 1) {
                    r = CloudDataManager.getInstance().refetchTags(t.name);
                } else {
                    r = CloudDataManager.getInstance().refetchTags(t.id);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tagSearchView.updateTags(TagData.fromList(r.items));
                        updateTagScrollButtons();
                        AlbumPresenter presenter = albumFragment.getPresenter();
                        if (r.pageData != null) {
                            PageEvent p = new PageEvent("init");
                            p.data = r.pageData;
                            presenter.post(p);
                        }
                        if (viewMode != -1) {
                            setViewMode(viewMode);
                        }
                    }
                });
            }
        });
    }
}
