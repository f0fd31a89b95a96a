/*
 * Shows a grid of photos handed in by another screen, lets the user select them in an upload,
 * upload-all or plain mode, and runs bottom-bar actions on the selection: backup, share, delete,
 * add to album, save, lock, story moment and send to a shared baby album. start or
 * startWithEditMode put the items (and an optional ItemListener) into IntentDataStore and the
 * parent position into the intent. onCreate then runs parseIntent, initViews (which builds the
 * adapter) and sendInitTag, in that order, before registering for EventBus. The adapter processes
 * queued ItemTag tasks: "init" at startup, then "delete" and "refresh_section_count" from
 * ImageListEvent. Every selection toggle goes through onItemSelected, which reports it to the
 * ItemListener, and most finished actions call setEditorState(-1, 5) to leave editor mode and
 * clear the selection.
 */
package com.tencent.gallerymanager.business.babyalbum.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.report.operation.CloudOperationReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.bigphotoview.BigPhotoActivity;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyCloudAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.FeedInfo;
import com.tencent.gallerymanager.cloudshare.ShareManager;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbumKey;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.TimeLineItem;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.smartbeauty.PhotoShareAndProcessActivity;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.ui.adapter.BaseTaskAdapter;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.TimeLineAdapter;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.holder.CloudPhotoViewHolder;
import com.tencent.gallerymanager.ui.holder.PhotoDateViewHolder;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.addtoalbum.AddToAlbumDialogHelper;
import com.tencent.gallerymanager.ui.main.controller.PhotoDeleter;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCommonPhotoViewActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.tabs.SelectTimelineFragment;
import com.tencent.gallerymanager.ui.main.timeline.magicbox.MagicBoxView;
import com.tencent.gallerymanager.ui.view.BottomEditorBar;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.IntentDataStore;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity that also serves as the adapter's task callback target and the magic box listener; its
 * own click handling covers the back button and the bottom and top editor bar ids.
 */
public class BabyAlbumSimilarActivity extends BaseFragmentTintBarActivity implements View.OnClickListener,
        BaseTaskAdapter.TaskCallbacks, MagicBoxView.MagicBoxViewListener {

    /**
     * Receives each toggled item with its selected flag after the toggle and the itemPosition
     * given at launch, so the launching screen can mirror the selection in its own list.
     */
    public interface ItemListener {
        void onItemChecked(GalleryItem item, boolean isChecked, int parentPosition);
    }

    /**
     * Optional extra; when absent editMode stays 0, which applyEditMode treats like any unmatched
     * value and leaves the adapter as constructed.
     */
    private static final String KEY_EDIT_MODE = "key_edit_mode";
    /**
     * Required extra; parseIntent finishes the screen if it is missing or negative.
     */
    private static final String KEY_ITEM_POS = "key_item_pos";

    /**
     * Image info of every passed item in the order received; it becomes the payload of the "init"
     * tag that fills the adapter.
     */
    private ArrayList<AbsImageInfo> imageInfos;
    /**
     * Handed to the adapter at construction, so items whose childChecked was set arrive already
     * selected; the LinkedHashSet keeps insertion order and the synchronized wrapper guards each
     * single call.
     */
    private Set<TimeLineItem> selectedItems;
    /**
     * Only 3, 4 and 5 change the adapter in applyEditMode; setEditorState uses the same three
     * codes.
     */
    private int editMode;
    /**
     * -1 marks "not supplied"; it is also passed as parentPosition to ItemListener.
     */
    private int itemPosition = -1;

    private RecyclerView recyclerView;
    private NCGridLayoutManager layoutManager;
    private GlideImageLoader<TimeLineItem> glideLoader;
    private TimeLineAdapter adapter;
    private BottomEditorBar bottomEditorBar;
    private MagicBoxView magicBoxView;
    private ItemListener itemListener;

    //-------------------------------------------- 🚀 生命周期 --------------------------------------------//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class runs first so finish() inside parseIntent acts on a fully created
        // activity.
        super.onCreate(savedInstanceState);
        parseIntent();
        // parseIntent() finishes the screen when its items or position are missing.
        if (isFinishing()) {
            return;
        }
        // Layout, views and adapter must exist before sendInitTag, which enqueues into the adapter
        // built in initViews.
        setContentView(R.layout.activity_baby_similar);
        initViews();
        sendInitTag();

        // Registration comes last because onEvent uses the adapter; the isRegistered check avoids
        // the exception EventBus throws on a second register of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops events reaching a destroyed screen and its adapter.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    //-------------------------------------------- 🚀 初始化 --------------------------------------------//

    private void parseIntent() {
        // Every early return below follows finish(), which onCreate detects through isFinishing().
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // The item list travels through the static IntentDataStore rather than the intent bundle,
        // and the cast to ArrayList<GalleryItem> is unchecked.
        ArrayList<GalleryItem> bundleItems = (ArrayList<GalleryItem>) IntentDataStore.get(IntentDataStore.KEY_ITEMS);
        if (null == bundleItems || bundleItems.isEmpty()) {
            finish();
            return;
        }

        // Sized to the incoming list since one info is added per item.
        imageInfos = new ArrayList<>(bundleItems.size());

        selectedItems = Collections.synchronizedSet(new LinkedHashSet<>());
        for (GalleryItem item : bundleItems) {
            AbsImageInfo imageInfo = item.imageInfo;
            imageInfos.add(imageInfo);
            // Checked items must be TimeLineItem instances; any other GalleryItem subtype with
            // childChecked set would throw ClassCastException here.
            if (item.childChecked) {
                selectedItems.add((TimeLineItem) item);
            }
        }

        // With a non-empty input list, imageInfos has the same size, so this only finishes when
        // the earlier check would already have done so.
        if (null == imageInfos || imageInfos.isEmpty()) {
            finish();
            return;
        }

        // Read only when present so an absent extra keeps the field's default instead of the
        // fallback argument.
        if (intent.hasExtra(KEY_EDIT_MODE)) {
            editMode = intent.getIntExtra(KEY_EDIT_MODE, 0);
        }
        if (intent.hasExtra(KEY_ITEM_POS)) {
            itemPosition = intent.getIntExtra(KEY_ITEM_POS, -1);
        }
        // A caller passing a negative position ends up here too, not only a missing extra.
        if (itemPosition < 0) {
            finish();
            return;
        }
        // Stays null when launched through start(); onItemSelected checks before calling it.
        itemListener = (ItemListener) IntentDataStore.get(IntentDataStore.KEY_LISTENER);
    }

    private void initViews() {
        // The three ViewStub lookups below only obtain references; nothing here inflates them.
        recyclerView = findViewById(R.id.baby_album_similar_recycler_view);
        ViewStub topEditorBarStub = findViewById(R.id.vs_include_top_editor_bar);
        ViewStub magicBoxStub = findViewById(R.id.baby_album_main_magicbox_view_stub);
        ViewStub bottomEditorBarStub = findViewById(R.id.vs_bottom_editor_bar);
        // The back button shares onClick with the editor bar buttons.
        findViewById(R.id.baby_similar_back).setOnClickListener(this);

        // Rows that fit in one screen height. For example, 2340 px / a gap of 30 = 78 rows; with 4
        // columns and 3 pages, the pool holds 4 * 78 * 3 = 936 views of type 1. getAlbumItemWidth() must
        // not be 0.
        int renderLine = getResources().getDisplayMetrics().heightPixels / ThumbLayoutConfig.getInstance(this).getAlbumItemWidth();
        int renderPage = 3;
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1,
                ThumbLayoutConfig.getInstance(this).getColumnCount() * renderLine * renderPage);
        // With no position-keyed cache, off-screen views go straight to the recycled pool sized
        // above.
        recyclerView.setItemViewCacheSize(0);

        // The adapter has to exist before the span lookup and setAdapter below refer to it.
        initAdapter();

        layoutManager = new NCGridLayoutManager(this, ThumbLayoutConfig.getInstance(this).getColumnCount());
        layoutManager.setModuleName("time_line");
        // Item types 0, 2 and 4, and any position with no item, fill a whole row; every other type
        // takes one column. With 4 columns, a type 0 date header spans 4 cells and the type 1
        // photos after it sit four to a row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                GalleryItem item = adapter.getItemAt(position);
                if (item == null) {
                    return ThumbLayoutConfig.getInstance(BabyAlbumSimilarActivity.this).getColumnCount();
                }
                switch (item.itemType) {
                    case 0:
                    case 2:
                    case 4:
                        return ThumbLayoutConfig.getInstance(BabyAlbumSimilarActivity.this).getColumnCount();
                }
                return 1;
            }
        });

        // Fixed size is declared because item changes do not resize the RecyclerView itself.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpacingDecoration3(true, ThumbLayoutConfig.getInstance(this).getSpacing(), false));
        recyclerView.setAdapter(adapter);
    }

    private void initAdapter() {
        // Preloading lets the loader fetch thumbnails ahead of scrolling.
        glideLoader = new GlideImageLoader<>(this);
        glideLoader.setPreloadEnabled(true);
        // selectedItems is shared here, which is how the pre-checked items from parseIntent show
        // as selected.
        adapter = new TimeLineAdapter(this, glideLoader,
                true, true, selectedItems);

        // The launch mode is applied right after construction; styles are registered next, one per
        // OptionType the page uses.
        applyEditMode();
        // The refresh/empty state report is ignored on this page.
        adapter.setStateListener(new BaseTaskAdapter.StateListener() {
            @Override
            public void onStateChanged(boolean needShowRefreshView, int itemCount) {
            }
        });

        // In UPLOAD_ALL mode every type 1 item matches whatever its status, so the photo mask is
        // always hidden and any photo can be picked.
        adapter.putStyle(OptionType.UPLOAD_ALL, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType option) {
                if (adapter == null) {
                    return false;
                }
                if (item == null) {
                    return false;
                }
                if (item.itemType == 1) {
                    return true;
                }
                return false;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType option, RecyclerView.ViewHolder holder) {
                // matches is true for every type 1 item here, so showMask receives false.
                if (item.itemType == 1) {
                    boolean selectable = matches(item, option);
                    CloudPhotoViewHolder cloudHolder = (CloudPhotoViewHolder) holder;
                    cloudHolder.showMask(!selectable, "");
                }
                if (item.itemType == 0) {
                    // The header stays selectable while its option count differs from
                    // flaggedCount.
                    boolean selectable = item.checkedState.getCountForKey(option) != item.checkedState.flaggedCount;
                    String text;
                    switch (option) {
                        case NONE:
                            text = getString(R.string.str_section_backup_text);
                            break;
                        default:
                            // Picks the header label from the counts: with flaggedCount 10, an
                            // option count of 3 and selectedCount 7, 3 + 7 == 10 so the header
                            // offers choose-none; with selectedCount 5 it offers choose-all.
                            boolean choosedAll = item.checkedState.getCountForKey(option) + item.checkedState.selectedCount == item.checkedState.flaggedCount;
                            text = getString(choosedAll ? R.string.str_section_choose_none : R.string.str_section_choose_all);
                            break;
                    }
                    ((PhotoDateViewHolder) holder).setBackupText(selectable, text);
                }
            }
        });

        // In UPLOAD mode only type 1 items whose imageInfo.status is -1 or 3 match; every other
        // photo is masked and cannot be picked.
        adapter.putStyle(OptionType.UPLOAD, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType option) {
                if (adapter == null) {
                    return false;
                }
                if (item == null) {
                    return false;
                }
                if (item.itemType == 1) {
                    switch (item.imageInfo.status) {
                        case -1:
                        case 3:
                            return true;
                    }
                }
                return false;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType option, RecyclerView.ViewHolder holder) {
                if (item.itemType == 1) {
                    boolean selectable = matches(item, option);
                    String mark = "";
                    // Status -1 and 3 leave the mark empty; 1, 4 and 0 show the in_backup_queue
                    // string and 2 the had_backup string. Any other status gets an empty mark but
                    // is still masked, since matches returned false.
                    switch (item.imageInfo.status) {
                        case -1:
                        case 3:
                            break;
                        case 1:
                        case 4:
                        case 0:
                            mark = getString(R.string.in_backup_queue);
                            break;
                        case 2:
                            mark = getString(R.string.had_backup);
                            break;
                    }
                    CloudPhotoViewHolder cloudHolder = (CloudPhotoViewHolder) holder;
                    cloudHolder.showMask(!selectable, mark);
                }
                if (item.itemType == 0) {
                    boolean selectable = item.checkedState.getCountForKey(option) != item.checkedState.flaggedCount;
                    String key = item.checkedState.getCountForKey(option) + ";" + item.checkedState.flaggedCount + ";" + item.checkedState.selectedCount;
                    String text;
                    switch (option) {
                        case NONE:
                            text = getString(R.string.str_section_backup_text);
                            break;
                        default:
                            boolean choosedAll = item.checkedState.getCountForKey(option) + item.checkedState.selectedCount == item.checkedState.flaggedCount;
                            text = choosedAll ? getString(R.string.str_section_choose_none) : getString(R.string.str_section_choose_all);
                            break;
                    }
                    // The instanceof check skips the label when the bound holder is not a
                    // PhotoDateViewHolder, where the UPLOAD_ALL style casts directly.
                    if (holder instanceof PhotoDateViewHolder) {
                        ((PhotoDateViewHolder) holder).setBackupText(selectable, text);
                    }
                }
            }
        });

        // The NONE style shares the UPLOAD match rule, but its binding always clears the photo
        // mask and only shows header text when the option is NONE.
        adapter.putStyle(OptionType.NONE, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType option) {
                if (adapter == null) {
                    return false;
                }
                if (item == null) {
                    return false;
                }
                if (item.itemType == 1) {
                    switch (item.imageInfo.status) {
                        case -1:
                        case 3:
                            return true;
                    }
                }
                return false;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType option, RecyclerView.ViewHolder holder) {
                if (item.itemType == 1) {
                    CloudPhotoViewHolder cloudHolder = (CloudPhotoViewHolder) holder;
                    cloudHolder.showMask(false, "");
                }
                if (item.itemType == 0) {
                    boolean selectable = true;
                    // selectable defaults to true when the item has no checkedState.
                    if (item != null && item.checkedState != null) {
                        selectable = item.checkedState.getCountForKey(option) != item.checkedState.flaggedCount;
                    }
                    String text = "";
                    switch (option) {
                        case NONE:
                            text = getString(R.string.str_section_backup_text);
                            break;
                    }
                    if (holder instanceof PhotoDateViewHolder) {
                        ((PhotoDateViewHolder) holder).setBackupText(selectable, text);
                    }
                }
            }
        });

        // Whether the first header is shown comes from a stored boolean that defaults to false.
        adapter.setShowFirstHeader(PrefStore.getInstance().getBooleanValue("R_D_B_T_R", false));
        adapter.setClickListener(clickCallback);
        adapter.setCallbacks(this);
        adapter.setLongClickListener(longClickCallback);
        // Every index counts as safe, and a range reset halts any scroll or fling in progress.
        adapter.setSafeRangeListener(new BaseTaskAdapter.SafeRangeListener() {
            @Override
            public void onRangeReset() {
                recyclerView.stopScroll();
            }

            @Override
            public boolean isSafeIndex(int index) {
                return true;
            }
        });
    }

    /**
     * The adapter builds its rows from this queued "init" task, which carries every image info
     * parsed from the launch items.
     */
    private void sendInitTag() {
        ItemTag tag = new ItemTag("init");
        tag.tag = imageInfos;
        adapter.enqueue(tag);
    }

    /**
     * 5 leaves editor mode and drops any selection (including the pre-checked items), 3 enters
     * editor mode with UPLOAD styling, 4 with UPLOAD_ALL styling.
     */
    private void applyEditMode() {
        switch (editMode) {
            case 5:
                adapter.setEditorMode(false);
                adapter.clearSelection();
                adapter.setMode(OptionType.NONE);
                break;

            case 3:
                adapter.setEditorMode(true);
                adapter.setMode(OptionType.UPLOAD);
                break;

            case 4:
                adapter.setEditorMode(true);
                adapter.setMode(OptionType.UPLOAD_ALL);
                break;
            default:
                break;
        }
    }

    //-------------------------------------------- 🚀 事件监听 --------------------------------------------//

    @Override
    public void onTaskStart(String tagName) {
    }

    /**
     * The adapter's task hooks, empty state and removal callbacks have no work to do on this page.
     */
    @Override
    public void onTaskRunning(String tagName) {
    }

    @Override
    public void onTaskComplete(String tagName) {
    }

    @Override
    public void showEmptyState(boolean show) {
    }

    @Override
    public void onImageRemoved(AbsImageInfo imageInfo) {
    }

    /**
     * In editor mode, a tap on the select mark toggles that item, and any other tap opens a
     * selection viewer over the photos only. Outside editor mode, a tap on a type 1 photo opens
     * the full-screen viewer over all images.
     */
    private ViewClickCallback clickCallback = new ViewClickCallback() {
        @Override
        public void onItemClick(View view, int position) {
            if (adapter != null && adapter.isEditorMode()) {
                // 多选模式
                if (view.getId() == R.id.img_photo_select_mark) {
                    // 选中/取消某一个子项
                    onItemSelected(position);
                    if (null != magicBoxView) {
                        magicBoxView.setImages(adapter.getSelectedImageInfos());
                    }
                } else {
                    // Assumes the tapped position has an item; only type 1 rows are collected
                    // below so headers never reach the viewer.
                    String key = adapter.getItemAt(position).imageInfo.getKey();
                    ArrayList<GalleryItem> dataList = new ArrayList<>();
                    for (GalleryItem item : adapter.getItems()) {
                        if (item.itemType == 1) {
                            dataList.add(item);
                        }
                    }
                    // Both flags are true in every mode except UPLOAD.
                    SelectCommonPhotoViewActivity.startDefault(BabyAlbumSimilarActivity.this, key,
                            adapter.mode != OptionType.UPLOAD,
                            adapter.mode != OptionType.UPLOAD, dataList, new SelectCommonPhotoViewActivity.OnImageSelectListener() {
                                @Override
                                public void onSelectionChanged(AbsImageInfo item, boolean selectState) {
                                    // Selections made in the viewer are mapped back by key; a key
                                    // not found gives -1, which onItemSelected ignores.
                                    onItemSelected(adapter.findPositionByPath(item.getKey()));
                                    if (null != magicBoxView) {
                                        magicBoxView.setImages(adapter.getSelectedImageInfos());
                                    }
                                }
                            });
                }
            } else {
                // 正常浏览模式
                if (adapter != null && adapter.getItemViewType(position) == 1) {
                    try {
                        // Any exception from a missing item or from launching the viewer is caught
                        // and printed so the tap does nothing.
                        String key = adapter.getItemAt(position).imageInfo.getKey();
                        //多张全屏
                        BigPhotoActivity.startWithList(BabyAlbumSimilarActivity.this, key, adapter.getAllImageInfos(), 89);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    // Long press has no action on this page
    private ViewLongClickCallback longClickCallback = new ViewLongClickCallback() {
        @Override
        public void onItemLongClick(View view, int position) {
        }
    };

    /**
     * Delivered on the main thread because both branches touch the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageListEvent event) {
        int modifyType = event.getEventId();
        switch (modifyType) {
            // Event id 4 queues a "delete" task whose subtitle "image_info" accompanies the list
            // of AbsImageInfo.
            case 4: {
                if (null != event.imageList) {
                    // A copy is queued so later changes to the event's list do not alter the
                    // pending task.
                    ArrayList<AbsImageInfo> deleteList = new ArrayList<>(event.imageList);
                    ItemTag tag = new ItemTag("delete");
                    tag.tag = deleteList;
                    tag.subtitle = "image_info";
                    adapter.enqueue(tag);
                }
            }
            break;
            // Event id 6 rebinds each affected row that is on the page, then queues a section
            // count refresh tagged "no_refresh" with a copy of the list.
            case 6:
                if (null != event.imageList && event.imageList.size() > 0) {
                    for (int i = 0; i < event.imageList.size(); i++) {
                        ImageInfo info = event.imageList.get(i);
                        int position = adapter.findPositionByPath(info.getKey());
                        // findPositionByPath returns a negative index for keys not in this
                        // adapter, and those are skipped.
                        if (0 <= position) {
                            adapter.notifyItemChanged(position);
                        }
                    }
                    ItemTag tag = new ItemTag("refresh_section_count", "no_refresh");
                    tag.tag = new ArrayList<>(event.imageList);
                    adapter.enqueue(tag);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        final View view = v;
        switch (view.getId()) {
            case R.id.baby_similar_back:
                finish();
                break;

            case R.id.bottom_bar_menu_id_11:
                // Every editor bar action records the same first report item; some add
                // action-specific ones after it.
                ReportFacade.addItem(84277);
                if (bottomEditorBar.getVisibility() == View.VISIBLE) {
                    bottomEditorBar.setBottomBarVisible(true);
                }
                break;

            case R.id.bottom_bar_menu_id_16:
                ReportFacade.addItem(84277);
                if (bottomEditorBar.getVisibility() == View.VISIBLE) {
                    bottomEditorBar.setBottomBarVisible(false);
                }
                break;
            case R.id.bottom_bar_menu_id_17://添加到相册
                // getSelectedImages returns null when nothing is selected, which the helper then
                // receives.
                AddToAlbumDialogHelper.addImagesToAlbum(this, getSelectedImages(),
                        new AddToAlbumDialogHelper.AddToAlbumResultListener() {
                            @Override
                            public void onAlbumSelected(CloudAlbum album) {
                                if (magicBoxView != null) {
                                    magicBoxView.refreshImages(null);
                                    // Passing -1 is fine because mode 5 never uses the position.
                                    setEditorState(-1, 5);
                                }
                            }

                            @Override
                            public void onAddResult(boolean ok) {

                            }
                        });
                break;
            case R.id.bottom_bar_menu_id_2:
                ReportFacade.addItem(84277);
                ReportFacade.addItem(84278);
                ReportFacade.addItem(84282);
                // The view id is carried through to the upload so it can set the upload flag and
                // choose the follow-up report.
                requestBackup(R.id.bottom_bar_menu_id_2);
                break;
            case R.id.bottom_editor_bar_backup_layout:
                ReportFacade.addItem(84277);
                ReportFacade.addItem(84278);
                ReportFacade.addItem(84280);
                requestBackup(R.id.bottom_editor_bar_backup_layout);
                break;
            case R.id.bottom_bar_menu_id_3:
                ReportFacade.addItem(84277);
                ReportFacade.addItem(84286);
                shareSelected();
                break;
            case R.id.bottom_bar_menu_id_4:
                ReportFacade.addItem(84277);
                ReportFacade.addItem(84290);

                openStoryMoment();
                break;
            case R.id.bottom_bar_menu_id_5:
                ReportFacade.addItem(84277);
                ReportFacade.addItem(84288);

                deleteSelected();
                break;
            case R.id.bottom_bar_menu_id_6:
                ReportFacade.addItem(84277);
                saveToAlbum();
                break;
            case R.id.bottom_bar_menu_id_7:
                ReportFacade.addItem(84277);
                lockSelected();
                break;

            case R.id.tv_editor_right:
                ReportFacade.addItem(84277);
                // The tapped view is the select-all label, whose text decides the direction.
                toggleSelectAll(view);
                break;
            case R.id.iv_close_editor:
                ReportFacade.addItem(84277);
                if (null != magicBoxView) {
                    magicBoxView.getViewState();
                }
                // Leaves editor mode and clears the selection.
                setEditorState(-1, 5);
                break;
            case R.id.bottom_bar_menu_id_10://发送到共享相册
                List<AbsImageInfo> selectedImageInfos = adapter.getSelectedImageInfos();
                // Nothing happens with an empty selection.
                if (null == selectedImageInfos || selectedImageInfos.isEmpty()) {
                    break;
                }
                // Without login the prompt is shown and the action ends; the login result is
                // ignored, so the user has to tap again.
                if (!AccountInfoManager.getInstance().isLoggedIn()) {
                    LoginPrompt.fromActivity(BabyAlbumSimilarActivity.this).show(new LoginCallback() {
                        @Override
                        public void onLoginResult(boolean ok) {
                        }
                    });
                    return;
                }

                // Adds up the size of every selected video as an int. With a 10 MB and a 5 MB
                // video selected it becomes 15,728,640; with no videos it stays 0 and the upload
                // check below is skipped.
                int followVideoLen = 0;
                for (AbsImageInfo info : selectedImageInfos) {
                    if (ImageInfoUtils.isVideo(info)) {
                        followVideoLen = (int) (followVideoLen + info.size);
                    }
                }

                // 获取已加入的共享相册，如果没有，跳过提示流程
                BabyCloudAccount selectedBabyAccount;
                // Sending needs the current baby account to be a BabyCloudAccount; any other
                // account type gets the sync toast and stops.
                BabyAccount account = BabyAlbumManager.getInstance().getCurrentAccount();
                if (account instanceof BabyCloudAccount) {
                    selectedBabyAccount = (BabyCloudAccount) account;
                } else {
                    ToastUtils.showBottomTipByRes(R.string.baby_album_data_sync, ToastUtils.TipType.TYPE_ORANGE);
                    // 前置保护--当前的BabyAccount不是透传的CloudAccount
                    break;
                }

                // The shared album is looked up by the account's uin and album id; when it is not
                // found the button does nothing.
                ShareAlbumKey key = new ShareAlbumKey(selectedBabyAccount.uin, selectedBabyAccount.albumId);

                ShareAlbum login = ShareManager.obtainInstance().getAlbum(key);
                if (null != login) {
                    // The check runs only when videos are selected; a true result returns before
                    // the editor opens.
                    if (followVideoLen > 0
                            && SelectTimelineFragment.checkAlbumUploadAllowed(this, followVideoLen, true, login, true, true, new HashSet<AbsImageInfo>(selectedImageInfos))) {
                        return;
                    }

                    // Opens the feed editor with the selected images and then leaves editor mode.
                    FeedInfo.launchEditor(BabyAlbumSimilarActivity.this, selectedBabyAccount.uin, selectedBabyAccount.albumId, selectedImageInfos);
                    setEditorState(-1, 5);
                }
                break;
        }
    }

    //-------------------------------------------- 🚀 业务类方法 --------------------------------------------//

    public static void start(Context context, ArrayList<? extends GalleryItem> items, int itemPosition) {
        // Items go to the static store before launch; FLAG_ACTIVITY_NEW_TASK lets a non-Activity
        // context start the screen. No edit mode is sent, so editMode stays 0.
        Intent intent = new Intent(context, BabyAlbumSimilarActivity.class);
        IntentDataStore.put(IntentDataStore.KEY_ITEMS, items);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_ITEM_POS, itemPosition);
        context.startActivity(intent);
    }

    public static void startWithEditMode(Context context, int editMode, ArrayList<? extends GalleryItem> items,
                                         int itemPosition, ItemListener itemListener) {
        // The listener and items are stored before the intent is sent so parseIntent finds them in
        // onCreate.
        IntentDataStore.put(IntentDataStore.KEY_LISTENER, itemListener);
        IntentDataStore.put(IntentDataStore.KEY_ITEMS, items);
        Intent intent = new Intent(context, BabyAlbumSimilarActivity.class);
        intent.putExtra(KEY_EDIT_MODE, editMode);
        intent.putExtra(KEY_ITEM_POS, itemPosition);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    //𝐵𝑎𝑐𝑘𝑢𝑝
    private void requestBackup(final int id) {
        // A null list stops the flow; an empty list still goes on to the login prompt.
        final List<AbsImageInfo> items = adapter.getSelectedImageInfos();
        if (items == null) {
            return;
        }

        LoginPrompt prompt = LoginPrompt.fromActivity(BabyAlbumSimilarActivity.this);
        prompt.setTitle(getString(R.string.dialog_login_msg_backup));
        // uploadToBackup is called from the login callback with the captured list and id, without
        // consulting the result flag.
        prompt.show(new LoginCallback() {
            @Override
            public void onLoginResult(boolean success) {
                uploadToBackup(items, id);
            }
        });
    }
    //𝐷𝑒𝑙𝑒𝑡𝑒

    private void deleteSelected() {
        // Nothing happens with an empty selection.
        final List<AbsImageInfo> selected = adapter.getSelectedImageInfos();
        if (selected == null || selected.size() <= 0) {
            return;
        }

        // The count is captured now so the reports in the callbacks use the number that was
        // requested.
        final int size = selected.size();
        getStatusBarHelper().getPresenter().deleteWithDefaultTips(PhotoDeleter.PhotoSource.LOCAL, true,
                this, selected, new PhotoDeleter.DeleteCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError() {
                        ReportFacade.addItem(80588);
                        BeaconReporter.reportUserAction(2, 0, "delete", size, 0);
                    }

                    @Override
                    public void onSuccess() {
                        //发送事件埋点使用
                        ReportFacade.addItem(80588);
                        ReportFacade.addItem(84289);
                        BeaconReporter.reportUserAction(2, 0, "delete", size, 0);
                        CloudOperationReporter.getInstance().reportOperation(BabyAlbumSimilarActivity.this, selected, 3, 4);
                        // Keeps a stored counter and timestamp. If the counter has reached 4, it
                        // is reset to 0, the time is stamped and a report item is sent. Otherwise
                        // the counter goes up by one only when more than 24 hours (86,400,000 ms)
                        // have passed since the stamp. Stored count 2 with a stamp 30 hours old
                        // becomes 3; with a stamp 5 hours old it stays 2.
                        long deletedLastInevaluatedTime = System.currentTimeMillis() - PrefStore.getInstance().getLongValue("L_T_I_E_D", 0);
                        int deletedCountInevaluated = PrefStore.getInstance().getIntValue("D_T_I_E_D", 0);
                        if (deletedCountInevaluated == 4) {
                            PrefStore.getInstance().putLongValue("L_T_I_E_D", System.currentTimeMillis());
                            PrefStore.getInstance().putIntValue("D_T_I_E_D", 0);
                            ReportFacade.addItem(82937);
                        } else if (deletedLastInevaluatedTime > 24 * 60 * 60 * 1000) {
                            PrefStore.getInstance().putIntValue("D_T_I_E_D", deletedCountInevaluated + 1);
                        }
                    }

                    @Override
                    public void onResult(ArrayList<AbsImageInfo> deletePhotoList) {
                        // Editor mode is left once the delete result arrives, whatever was
                        // removed.
                        setEditorState(-1, 5);
                        if (magicBoxView != null) {
                            magicBoxView.refreshImages(null);
                        }
                    }
                });
    }

    /**
     * 上传全选的图片
     *
     * @param items 上传的图片
     */
    private void uploadToBackup(final List<AbsImageInfo> items, final int id) {
        // Both callers of this method pass one of the two backup ids, so the fourth argument is
        // true on every path here.
        GalleryActionUtils.uploadImagesWithWifiCheck(this, items, 1, id == R.id.bottom_editor_bar_backup_layout || id == R.id.bottom_bar_menu_id_2, new GalleryActionUtils.UploadProgressCallback() {
            @Override
            public void onError(int succ) {
                // An error code of -3 has its own report item; other codes are not reported.
                if (succ == -3) {
                    ReportFacade.addItem(80130);
                }
            }

            @Override
            public void onSuccess(int succ, long size) {
                setEditorState(-1, 5);
                // Reports are sent only when at least one item succeeded, and the last one depends
                // on which button started the upload.
                if (succ > 0) {
                    ReportFacade.addItem(80638);
                    ReportFacade.addItem(84279);
                    if (id == R.id.bottom_editor_bar_backup_layout) {
                        ReportFacade.addItem(84281);
                    } else {
                        ReportFacade.addItem(84283);
                    }
                }
                adapter.clearSelection();
                adapter.setEditorMode(false);
                adapter.setMode(OptionType.NONE);
                // The operation is reported with the list captured before the selection was
                // cleared.
                CloudOperationReporter.getInstance().reportOperation(BabyAlbumSimilarActivity.this, items, 3, 6);
            }
        });
    }

    //保存至相册
    private void saveToAlbum() {
        if (adapter == null) {
            return;
        }
        // getSelectedImages may hand null to the helper when nothing is selected; a non-null
        // message is shown as a green tip.
        String msg = GalleryActionUtils.saveImagesToAlbum(getSelectedImages());
        if (magicBoxView != null) {
            // The selection is cleared only when a magic box view exists.
            adapter.clearSelection();
            magicBoxView.refreshImages(null);
        }
        if (msg != null) {
            ToastUtils.showBottomTip(msg, ToastUtils.TipType.TYPE_GREEN);
        }
    }

    //保险箱
    private void lockSelected() {
        List<AbsImageInfo> infoList = adapter.getSelectedImageInfos();
        if (CollectionUtils.isCollectionEmpty(infoList)) {
            return;
        }
        // Copied into an ArrayList because the tip helper takes that type.
        ArrayList<AbsImageInfo> list = new ArrayList<>();
        for (AbsImageInfo info : infoList) {
            list.add(info);
        }
        GalleryActionUtils.showLockPhotoTips(this, list, new GalleryActionUtils.ActionCallback() {
            @Override
            public void onAction() {
                // Editor mode is left only once the lock action runs and a magic box view exists.
                if (magicBoxView != null) {
                    magicBoxView.refreshImages(null);
                    setEditorState(-1, 5);
                }
            }
        });

    }

    //时空相册
    private void openStoryMoment() {
        List<AbsImageInfo> infoList = adapter.getSelectedImageInfos();

        // Nothing happens with an empty selection.
        if (CollectionUtils.isCollectionEmpty(infoList)) {
            return;
        }

        ArrayList<ImageInfo> images = new ArrayList<>();
        for (AbsImageInfo info : infoList) {
            // Each selected info must be an ImageInfo; any other subtype throws
            // ClassCastException.
            images.add((ImageInfo) info);
        }
        GalleryActionUtils.startStoryMomentLimited(this, images, 16);
        ReportFacade.addItem(84291);
    }

    //分享
    private void shareSelected() {
        List<AbsImageInfo> infoList = adapter.getSelectedImageInfos();
        // The copy is taken before setEditorState clears the selection, so the list passed to
        // sharing is fixed first; an empty selection does nothing.
        ArrayList images = new ArrayList<>(infoList);
        if (images.size() > 0) {
            setEditorState(-1, 5);
            PhotoShareAndProcessActivity.startShare(this, images);
            ReportFacade.addItem(84287);
        }
    }

    //全选
    private void toggleSelectAll(View view) {
        // The direction comes from the label's current text, and toggleSelectAll is only called
        // when the adapter's state differs, so a label out of step with the state does nothing.
        TextView textView = (TextView) view;
        if (textView.getText().equals(getString(R.string.choose_all))) {
            if (!adapter.isAllSelected()) {
                adapter.toggleSelectAll();
                if (null != magicBoxView) {
                    magicBoxView.refreshImages(adapter.getAllImageInfos());
                }
            }
        } else if (textView.getText().equals(getString(R.string.choose_no_all))) {
            if (adapter.isAllSelected()) {
                adapter.toggleSelectAll();
                if (null != magicBoxView) {
                    magicBoxView.refreshImages(null);
                }
            }
        }
    }

    /**
     * Negative positions, such as -1 from setEditorState or a key not found, are ignored.
     * Otherwise the item is toggled first and its updated selected flag is reported to the
     * listener.
     */
    private void onItemSelected(int position) {
        if (position > -1) {
            adapter.setSelectedItem(position);
            if (itemListener != null) {
                GalleryItem item = adapter.getItemAt(position);
                if (item != null) {
                    itemListener.onItemChecked(item, item.selected, itemPosition);
                }

            }
        }
    }

    /**
     * The position is used only for modes 3 and 4, to toggle that item after entering editor mode;
     * mode 5 resets the magic box, clears the selection and leaves editor mode; other values do
     * nothing.
     */
    public void setEditorState(int position, int mode) {
        if (adapter != null) {
            switch (mode) {
                case 3:
                    adapter.setEditorMode(true);
                    adapter.setMode(OptionType.UPLOAD);
                    adapter.notifyDataSetChanged();
                    onItemSelected(position);
                    break;

                case 4:
                    // UPLOAD_ALL mode is refused with a toast when nothing is selected yet.
                    if (adapter.getSelectedCount() < 1) {
                        ToastUtils.showBottomTipByRes(R.string.cloud_album_can_not_editor, ToastUtils.TipType.TYPE_ORANGE);
                        return;
                    }
                    adapter.setEditorMode(true);
                    adapter.setMode(OptionType.UPLOAD_ALL);
                    adapter.notifyDataSetChanged();
                    onItemSelected(position);
                    break;
                case 5:
                    resetMagicBox();
                    adapter.clearSelection();
                    adapter.setEditorMode(false);
                    adapter.setMode(OptionType.NONE);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * No-op when no magic box view is present.
     */
    public void resetMagicBox() {
        if (magicBoxView != null) {
            magicBoxView.reset();
        }
    }

    /**
     * Returns null rather than an empty list when nothing is selected; each selected info must be
     * an ImageInfo for the cast below.
     */
    public ArrayList<ImageInfo> getSelectedImages() {
        List<AbsImageInfo> infoList = adapter.getSelectedImageInfos();
        if (CollectionUtils.isCollectionEmpty(infoList)) {
            return null;
        }
        ArrayList<ImageInfo> images = new ArrayList<>();
        for (AbsImageInfo info : infoList) {
            images.add((ImageInfo) info);
        }
        return images;
    }

    /**
     * The magic box selection and bar height callbacks need no handling on this page.
     */
    @Override
    public void onImagesSelected(ArrayList<ImageInfo> items) {

    }

    @Override
    public void onBarHeightsChanged(int imageMagicBoxHeight, int selectIvHeight) {

    }
}
