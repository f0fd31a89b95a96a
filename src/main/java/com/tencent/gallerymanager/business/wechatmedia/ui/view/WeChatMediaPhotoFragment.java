/*
 * Shows the images returned by WeChatMediaSyncManager in a date-grouped grid backed by
 * LocalTimelineAdapter, with a horizontal strip of face-cluster heads above it; tapping a head
 * narrows the grid to that cluster's images and tapping it again restores the full list.
 * onViewCreated builds the head adapter, then the views, then calls loadTimeLineData. That method
 * hands the list to the adapter as an "init" task and counts face clusters on a pool thread, and
 * the head paths are then posted back through the host activity's handler. Selection is driven by
 * changeEditMode, whose modes 3, 4 and 5 set the adapter's select mode and OptionType. Deletions
 * reported through onItemState leave pendingDeleteList, hasPendingRefresh and isLargeBatch set,
 * and a later WxMediaImageGroup event reads them to refresh the grid. EventBus registration is
 * taken in onViewCreated and dropped in onDestroyView.
 */
package com.tencent.gallerymanager.business.wechatmedia.ui.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.bigphotoview.BigPhotoActivity;
import com.tencent.gallerymanager.business.facecluster.ClusterImageUtil;
import com.tencent.gallerymanager.business.facecluster.FaceClusterFacade;
import com.tencent.gallerymanager.business.facecluster.OneFaceClusterInfo;
import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaImageGroup;
import com.tencent.gallerymanager.event2.FaceClusterEvent;
import com.tencent.gallerymanager.event2.ImageEvent;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.TimeLineItem;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ad.cache.AdCacheManager;
import com.tencent.gallerymanager.cloud.FaceClusterHelper;
import com.tencent.gallerymanager.feature.chatfile.ClsInfoReader;
import com.tencent.gallerymanager.wechatsync.WeChatMediaSyncManager;
import com.tencent.gallerymanager.ui.adapter.BaseTaskAdapter;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.LocalTimelineAdapter;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.IndexCallback;
import com.tencent.gallerymanager.ui.callback.ItemActionCallback;
import com.tencent.gallerymanager.ui.callback.ResultCallback;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.components.damufastscroller.FastScrollListener;
import com.tencent.gallerymanager.ui.components.damufastscroller.TimeLineFastScroller;
import com.tencent.gallerymanager.ui.components.damufastscroller.base.OffsetConverter;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.export.ExportRequest;
import com.tencent.gallerymanager.ui.export.ItemViewState;
import com.tencent.gallerymanager.ui.holder.CloudPhotoViewHolder;
import com.tencent.gallerymanager.ui.holder.PhotoDateViewHolder;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.moment.adapter.HeadPhotoAdapter;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCommonPhotoViewActivity;
import com.tencent.gallerymanager.ui.view.EdgeSpacingDecoration;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;
import com.tencent.gallerymanager.ui.view.RecyclerViewHeader;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the timeline adapter's task callback, the fast scroller's offset converter, the head
 * strip's click listener and the host's item-action handler.
 */
public class WeChatMediaPhotoFragment extends BaseFragment2 implements BaseTaskAdapter.TaskCallbacks, OffsetConverter<TimeLineItem>
        , HeadPhotoAdapter.OnHeadPhotoClickListener, ItemActionCallback<AbsImageInfo> {
    /**
     * Copied into the export request's maxCount for action 2 and kept across recreation through
     * the saved state; the no-arg constructor leaves it at -1.
     */
    private int maxCount;
    /**
     * Copied into the export request's isMultiSelect for action 2, and also required, with
     * isVipMode, for one report when onItemState action 2 hits position 1.
     */
    private boolean multiSelect;
    /**
     * Picks one of two report ids in onItemState action 2 and is kept in the saved state.
     */
    private boolean isVipMode;
    /**
     * Set in onViewCreated only when the host activity implements ResultCallback; otherwise it
     * stays null.
     */
    private ResultCallback resultCallback;
    /**
     * Inflated at most once, by showEmptyView, which then keeps the result in noPhotoView.
     */
    private ViewStub noPhotoStub;
    private View noPhotoView;
    private TextView noPhotoText;
    private ImageView noPhotoImage;
    private boolean isRefreshing;
    /**
     * When true, onViewCreated switches the edit type to 4 and the first buildClusterData
     * pre-selects the paths from ClsInfoReader, after which it is set to false.
     */
    private boolean selectCommonMode;
    private TimeLineFastScroller fastScroller;
    private RecyclerView recyclerView;
    private RecyclerView headRecyclerView;
    private LocalTimelineAdapter timelineAdapter;
    /**
     * Assigned twice: first in initHeadAdapter with the activity, and that instance goes to
     * HeadPhotoAdapter; then again in initViews with this fragment, and that instance serves the
     * timeline adapter and its preloader.
     */
    private GlideImageLoader<TimeLineItem> imageLoader;
    private NCGridLayoutManager gridLayoutManager;
    private RecyclerViewHeader mHeaderView;
    private View bottomView;
    /**
     * Cluster ids ordered by hit count, highest first; rebuilt on the pool thread by
     * updateHeadPhotos only when it receives a non-empty count map.
     */
    CopyOnWriteArrayList<Integer> sortedClusterIds = null;
    private String TAG = WeChatMediaPhotoFragment.class.getSimpleName();
    //人脸Id,人脸信息
    private ConcurrentHashMap<Integer, HashSet<OneFaceClusterInfo>> clusterFacesById = null;
    /**
     * Holds the map taken from FaceClusterFacade on each filterByHeadPosition call; the head strip
     * is drawn from clusterFacesById instead.
     */
    private ConcurrentHashMap<Integer, CopyOnWriteArraySet<OneFaceClusterInfo>> faceClusterMap;
    //人脸Id,聚类信息
    private ConcurrentHashMap<Integer, OneFaceClusterInfo> clusterInfoById = null;
    /**
     * Maps each saved head bitmap path to its cluster id, so a tapped head can be turned back into
     * a cluster; created lazily, and filterByHeadPosition does nothing while it is null.
     */
    private Map<String, Integer> pathClusterMap;
    private HeadPhotoAdapter headPhotoAdapter;
    private TextView editRightText;
    /**
     * True only once filterByHeadPosition has loaded a subset; it decides whether deletions shrink
     * selectedImages or trigger a full reload.
     */
    private Boolean isFiltered = false; //是否是filter的数据
    /**
     * The deduplicated list from the last loadTimeLineData; filterByHeadPosition looks up
     * instances in it with indexOf, so a filter only shows images present here.
     */
    private ArrayList<ImageInfo> allImages = null; //所有的微信图片
    /**
     * The subset shown while filtered; removeDeletedImages shrinks it and reloads the grid from
     * it.
     */
    private ArrayList<ImageInfo> selectedImages = null; //选定的人物照片

    /**
     * Set when onItemState reports a delete (action 5, position 1) and used by the
     * WxMediaImageGroup handler while a filter is shown.
     */
    private ArrayList<AbsImageInfo> pendingDeleteList = null; //暂时缓存要删除的照片
    /**
     * Set whenever a head is selected, even if filterByHeadPosition returned early; isFiltered is
     * set only when a subset was loaded.
     */
    private boolean isFilterActive = false; //是否是filter数据
    private int selectedPosition = -1; //头部选中的position
    /**
     * True when the last reported delete held more than 200 images; while unfiltered, the
     * WxMediaImageGroup handler then skips its reload.
     */
    private boolean isLargeBatch = false; //是否是批量删除
    /**
     * Set on a reported delete and cleared by the next WxMediaImageGroup event; while set,
     * FaceClusterEvent does not rebuild the cluster data.
     */
    private boolean hasPendingRefresh = false; //是否有刷新缓存
    /**
     * Set by onItemState action 7 at position 1; nothing in this class resets it, so from then on
     * FaceClusterEvent no longer starts a rebuild.
     */
    private boolean isBlocked = false; //是否被阻塞

    /**
     * 构造方法
     *
     * @param isMultiSelect  是否多选
     * @param selectedCommon 是否选图片
     */
    public WeChatMediaPhotoFragment(boolean isMultiSelect, boolean selectedCommon, int maxCount, final boolean isVipMode) {
        // A recreated fragment comes back through the no-arg constructor with defaults, so
        // onViewCreated restores these four values from the saved state.
        this.selectCommonMode = selectedCommon;
        this.maxCount = maxCount;
        this.isVipMode = isVipMode;
        this.multiSelect = isMultiSelect;
    }

    /**
     * Defaults: single select, no select-common mode, maxCount -1 and not VIP.
     */
    public WeChatMediaPhotoFragment() {
        this(false, false, -1, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The keys match the ones written in onSaveInstanceState; each read falls back to the
        // current field value.
        if (savedInstanceState != null) {
            multiSelect = savedInstanceState.getBoolean("state_multi_select", multiSelect);
            selectCommonMode = savedInstanceState.getBoolean("state_select_common", selectCommonMode);
            maxCount = savedInstanceState.getInt("state_max_count", maxCount);
            isVipMode = savedInstanceState.getBoolean("state_vip_mode", isVipMode);
        }
        int editType = 5;
        int viewType = 0;
        String viewPath = null;
        Bundle bundle = getArguments();

        if (bundle != null) {
            editType = bundle.getInt("edit_type", 5);
            viewType = bundle.getInt("view_type", 0);
            viewPath = bundle.getString("view_path");
        }

        // An activity that is not a ResultCallback leaves resultCallback null.
        if (getActivity() instanceof ResultCallback) {
            resultCallback = (ResultCallback) getActivity();
        }

        if (selectCommonMode) {
            editType = 4;
        }

        // Must run before initViews, which attaches headPhotoAdapter to the head recycler and sets
        // its click listener, and before loadTimeLineData, whose pool task writes into the maps
        // created here.
        initHeadAdapter();

        initViews(view, editType);
        // Runs after initViews because it enqueues to timelineAdapter and may toggle the empty
        // view, which uses recyclerView and noPhotoStub.
        loadTimeLineData();

        // The isRegistered guard matters because EventBus throws if the same subscriber registers
        // twice, for example when the view is created again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    /**
     * Wires the fast scroller, builds the timeline adapter with one selection style per
     * OptionType, sets up the grid and its recycling limits, and attaches the head strip and
     * header; editType is accepted but not read here.
     */
    private void initViews(View view, int editType) {
        bottomView = view.findViewById(R.id.view_rv_bottom);
        fastScroller = (TimeLineFastScroller) view.findViewById(R.id.fast_scroller);
        // Scroll start and end are forwarded to resultCallback as fixed code and value triples.
        fastScroller.setFastScrollerListener(new FastScrollListener() {
            @Override
            public void onScrollStart() {
                resultCallback.onResult(2, 0, 60);
            }

            @Override
            public void onScrollEnd() {
                resultCallback.onResult(RecyclerView.SCROLL_STATE_IDLE, 0, 0);
            }
        });
        noPhotoStub = (ViewStub) view.findViewById(R.id.vs_none_photo_layout);
        imageLoader = new GlideImageLoader<>(this);
        timelineAdapter = new LocalTimelineAdapter(this.getActivity(), imageLoader, true, true);
        // Selection counts only reach the title while the adapter is in an edit sort type, that
        // is, when sortType is not NONE.
        timelineAdapter.setStateListener(new BaseTaskAdapter.StateListener() {
            @Override
            public void onStateChanged(boolean isAllChecked, int checkedCount) {
                if (timelineAdapter.sortType != OptionType.NONE)
                    updateEditorTitle(isAllChecked, checkedCount);
            }
        });

        // In UPLOAD_ALL every photo item (type 1) is selectable, so no photo is masked. A date
        // header (type 0) shows its button unless getCountForKey equals flaggedCount. The label is
        // "choose none" when getCountForKey plus selectedCount equals flaggedCount: for example 2
        // + 8 against 10 gives "choose none" with the button visible, while 0 + 3 against 10 gives
        // "choose all".
        timelineAdapter.putStyle(OptionType.UPLOAD_ALL, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType type) {
                if (timelineAdapter == null) return false;
                if (item == null) {
                    return false;
                }

                return item.itemType == 1;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType type, RecyclerView.ViewHolder holder) {
                if (item.itemType == 1) {
                    boolean isEnable = matches(item, type);

                    ((CloudPhotoViewHolder) holder).showMask(!isEnable, "");
                }
                if (item.itemType == 0) {
                    boolean isBtnVisible = item.checkedState.getCountForKey(type) != item.checkedState.flaggedCount;
                    String btnStr = "";
                    switch (type) {
                        case NONE:
                            btnStr = getContext().getString(R.string.str_section_backup_text);
                            break;
                        default:
                            btnStr = getString(item.checkedState.getCountForKey(type) + item.checkedState.selectedCount == item.checkedState.flaggedCount ?
                                    R.string.str_section_choose_none : R.string.str_section_choose_all);
                            break;
                    }

                    ((PhotoDateViewHolder) holder).setBackupText(isBtnVisible, btnStr);
                }
            }

        });

        // In UPLOAD only photos with status -1 or 3 are selectable; every other photo is masked.
        // Statuses 0, 1 and 4 are labelled as in the backup queue, 2 as already backed up, and any
        // other status gets an empty tip.
        timelineAdapter.putStyle(OptionType.UPLOAD, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType type) {
                if (timelineAdapter == null) return false;
                if (item == null) {
                    return false;
                }

                // Date headers and all other item types never match in this style.
                if (item.itemType == 1) {
                    int state = item.imageInfo.status;
                    if (state == -1 || state == 3) {
                        return true;
                    } else {
                        return false;
                    }
                }

                return false;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType type, RecyclerView.ViewHolder holder) {
                if (item.itemType == 1) {
                    boolean isEnable = matches(item, type);

                    int state = item.imageInfo.status;
                    String tip = "";
                    switch (state) {
                        case -1:
                        case 3:
                            tip = "";
                            break;
                        case 0:
                        case 1:
                        case 4:
                            tip = getString(R.string.in_backup_queue);
                            break;
                        case 2:
                            tip = getString(R.string.had_backup);
                            break;
                    }

                    ((CloudPhotoViewHolder) holder).showMask(!isEnable, tip);
                }
                if (item.itemType == 0) {
                    boolean isBtnVisible = item.checkedState.getCountForKey(type) != item.checkedState.flaggedCount;
                    String btnStr = "";
                    switch (type) {
                        case NONE:
                            btnStr = getContext().getString(R.string.str_section_backup_text);
                            break;
                        default:
                            btnStr = getString(item.checkedState.getCountForKey(type) + item.checkedState.selectedCount == item.checkedState.flaggedCount ?
                                    R.string.str_section_choose_none : R.string.str_section_choose_all);
                            break;
                    }

                    // The instanceof check keeps a header bound to another holder class from
                    // throwing a ClassCastException.
                    if (holder instanceof PhotoDateViewHolder) {
                        ((PhotoDateViewHolder) holder).setBackupText(isBtnVisible, btnStr);
                    }
                }
            }

        });
        // NONE is the browsing style: photos are never masked, and only status -1 photos count as
        // matching. Headers show the backup label, and a null checkedState is treated as "button
        // visible".
        timelineAdapter.putStyle(OptionType.NONE, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType type) {
                if (timelineAdapter == null) return false;
                if (item == null) {
                    return false;
                }

                return item.itemType == 1
                        && item.imageInfo.status == -1;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType type, RecyclerView.ViewHolder holder) {
                if (item.itemType == 1) {
                    ((CloudPhotoViewHolder) holder).showMask(false, "");
                }

                if (item.itemType == 0) {
                    boolean isBtnVisible = item.checkedState == null || item.checkedState.getCountForKey(type) != item.checkedState.flaggedCount;
                    String btnStr = "";
                    switch (type) {
                        case NONE:
                            btnStr = getContext().getString(R.string.str_section_backup_text);
                            break;
                    }
                    if (holder instanceof PhotoDateViewHolder) {
                        ((PhotoDateViewHolder) holder).setBackupText(isBtnVisible, btnStr);
                    }
                }
            }

        });
        // Whether the first item is highlighted comes from a stored preference, false when it was
        // never written.
        timelineAdapter.setFirstItemHighlight(PrefStore.getInstance().getBoolean("R_D_B_T_R", false));
        timelineAdapter.setClickListener(clickCallback);
        timelineAdapter.setCallbacks(this);
        timelineAdapter.setLongClickListener(longClickCallback);
        // Every index is reported as safe; when the adapter resets its range, any fling in
        // progress is stopped.
        timelineAdapter.setSafeRangeListener(new BaseTaskAdapter.SafeRangeListener() {
            @Override
            public void onRangeReset() {
                recyclerView.stopScroll();
            }

            @Override
            public boolean isSafeIndex(int index) {
                return true;
            }

        });
        timelineAdapter.setScroller(this);
        gridLayoutManager = new NCGridLayoutManager(getActivity(), ThumbLayoutConfig.getInstance(getActivity()).getColumnCount());
        gridLayoutManager.setModuleName("wx_time_line_grid");
        // Positions of types 0, 2 and 4, and positions with no item, span the full row; photo
        // cells (type 1) and any other type take one column.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                GalleryItem item = timelineAdapter.getItem(position);
                if (item != null) {
                    switch (item.itemType) {
                        case 0:
                        case 2:
                        case 4:
                            return ThumbLayoutConfig.getInstance(getActivity()).getColumnCount();
                        default:
                            return 1;
                    }
                }
                return ThumbLayoutConfig.getInstance(getActivity()).getColumnCount();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_recycler_view);
        if (touchListener != null) {
            recyclerView.setOnTouchListener(touchListener);
        }
        recyclerView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(timelineAdapter);
        // setHasFixedSize tells RecyclerView that content changes never alter the list's own size.
        recyclerView.setHasFixedSize(true);
        fastScroller.setRecyclerView(recyclerView);
        recyclerView.addItemDecoration(new GridSpacingDecoration3(true, ThumbLayoutConfig.getInstance(getActivity()).getSpacing(), false));
        // Turning off change animations makes notifyItemChanged rebind a cell in place, without
        // the default cross-fade.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        // In the idle state resultCallback is told the scroll has stopped.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    resultCallback.onResult(RecyclerView.SCROLL_STATE_IDLE, 0, 0);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scroll updates are dropped while the fragment is not visible to the user, before
                // the adapter or callback exists, and while the fast scroller is showing, since
                // that scroller sends its own start and end events.
                if (!userVisibleHint || timelineAdapter == null) return;
                if (resultCallback == null) return;
                if (fastScroller.isScrollerVisible()) return;

                // Outside select mode the second report carries the estimated offset from the top
                // (see computeScrollOffset); in select mode it carries the raw dx and dy.
                if (!timelineAdapter.isSelectMode()) {
                    resultCallback.onResult(recyclerView.getScrollState(), dx, dy);
                    resultCallback.onResult(3, 0, computeScrollOffset());
                } else {
                    resultCallback.onResult(recyclerView.getScrollState(), dx, dy);
                    resultCallback.onResult(3, dx, dy);
                }
            }
        });

        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                if (holder.getItemViewType() == 1 && isViewAlive()) {
                    CloudPhotoViewHolder viewHolder = (CloudPhotoViewHolder) holder;
                }
            }
        });

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Integer division: getAlbumItemWidth() must be non-zero. For example, a 2000 px high screen
        // with a gap of 250 gives 8, and with 4 columns the pool for view type 1 keeps 4 * 8 * 2 =
        // 64 holders.
        int rowNum = displayMetrics.heightPixels / ThumbLayoutConfig.getInstance(getActivity()).getAlbumItemWidth();

        // Only view type 1 (photo cells) gets the larger pool. With the view cache set to 0,
        // off-screen holders go straight to this pool.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1,
                ThumbLayoutConfig.getInstance(getActivity()).getColumnCount() * rowNum * 2);
        recyclerView.setItemViewCacheSize(0);
        imageLoader.attachPreloader(recyclerView, timelineAdapter, timelineAdapter);
        // The head strip is a horizontal list with 7.5 dp of padding at its outer edges.
        headRecyclerView = (RecyclerView) view.findViewById(R.id.rl_head_photo);
        NCLinearLayoutManager layoutManager = new NCLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setModuleName("wx_head");
        headRecyclerView.setLayoutManager(layoutManager);
        headRecyclerView.setAdapter(headPhotoAdapter);
        headPhotoAdapter.setOnHeadPhotoClickListener(this);
        headRecyclerView.addItemDecoration(new EdgeSpacingDecoration(
                        GalleryActionUtils.dpToPxNoActivity(7.5f), GalleryActionUtils.dpToPxNoActivity(7.5f),
                        0, 0),
                0);
        mHeaderView = (RecyclerViewHeader) view.findViewById(R.id.header);
        mHeaderView.attachTo(recyclerView, 1);

    }


    private View.OnTouchListener touchListener;

    /**
     * The callback is synchronized on this anonymous instance. In select mode, a section's backup
     * button or a photo's select mark toggles that item, and a tap on the photo body opens
     * SelectCommonPhotoViewActivity with only the photo items. Outside select mode, a tap opens a
     * photo, handles a banner or in-grid ad, or starts upload selection from a section header.
     */
    private ViewClickCallback clickCallback = new ViewClickCallback() {
        @Override
        public synchronized void onItemClick(View view, int pos) {
            if (timelineAdapter != null && timelineAdapter.isSelectMode()) {
                if (view.getId() == R.id.tv_backup) {
                    selectItem(pos);
                } else if (1 == timelineAdapter.getItemViewType(pos)) {
                    if (view.getId() == R.id.img_photo_select_mark) {
                        selectItem(pos);
                    } else {

                        String key = timelineAdapter.getItem(pos).imageInfo.getKey();
                        ArrayList<GalleryItem> dataList = new ArrayList<>();
                        for (GalleryItem cloudAlbumGroup : timelineAdapter.getDataList()) {
                            if (cloudAlbumGroup.itemType == 1)
                                dataList.add(cloudAlbumGroup);
                        }
                        // Both flags passed here are true in every sort type except UPLOAD.
                        SelectCommonPhotoViewActivity.startDefault(
                                getActivity(),
                                key,
                                timelineAdapter.sortType != OptionType.UPLOAD,
                                timelineAdapter.sortType != OptionType.UPLOAD,
                                dataList,
                                new SelectCommonPhotoViewActivity.OnImageSelectListener() {
                                    @Override
                                    public void onSelectionChanged(AbsImageInfo absImageInfo, boolean isChecked) {
                                        // getPositionByPath may return a negative position, and
                                        // selectItem ignores it.
                                        selectItem(timelineAdapter.getPositionByPath(absImageInfo.getKey()));
                                    }
                                });
                    }
                }
            } else if (timelineAdapter != null) {
                int openPosition = pos;
                int viewType = timelineAdapter.getItemViewType(openPosition);
                if (1 == viewType) {
                    // Any exception while reading the item or starting the viewer is printed and
                    // the tap is ignored.
                    try {
                        AbsImageInfo item = timelineAdapter.getItem(openPosition).imageInfo;
                        String path = timelineAdapter.getItem(openPosition).imageInfo.getKey();
                        // The viewer gets the adapter's selected image list, not only the tapped
                        // image.
                        BigPhotoActivity.startWithList(getActivity(), path, timelineAdapter.getSelectedImageInfoList(), 0x47);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (4 == viewType) {
                    TimeLineItem lineItem = timelineAdapter.getItem(pos);
                    if (lineItem.bannerAd != null) {
                        // The remark view dismisses the banner: the ad is removed from the cache
                        // and its TimeLineItem is queued as a "list_item" delete.
                        if (view.getId() == R.id.remark_tv) {
                            AdCacheManager.getInstance().removeAd(lineItem.bannerAd);
                            ArrayList<TimeLineItem> deleted = new ArrayList<>();
                            deleted.add(lineItem);
                            ItemTag itemTag = new ItemTag("delete", "list_item");
                            itemTag.tag = deleted;
                            timelineAdapter.enqueue(itemTag);
                        } else {
                            AdCacheManager.getInstance().handleAdClick(getActivity(), lineItem.bannerAd);
                        }
                    }
                } else if (3 == viewType) {
                    TimeLineItem lineItem = timelineAdapter.getItem(pos);
                    //点击关闭按钮
                    if (view.getId() == R.id.iv_ad_close && lineItem != null && lineItem.itemAd != null) {
                        AdCacheManager.getInstance().removeAd(lineItem.itemAd);
                        ArrayList<AbsImageInfo> deleted = new ArrayList<>();
                        // An ImageInfo whose sourceId is the ad id stands for the ad cell in the
                        // delete task.
                        AbsImageInfo info = new ImageInfo();
                        info.sourceId = lineItem.itemAd.adId;
                        deleted.add(info);
                        ItemTag tag = new ItemTag("delete", "list_item");
                        tag.tag = deleted;
                        timelineAdapter.enqueue(tag);
                    } else if (view.getId() == R.id.img_photo_thumb && lineItem != null) {
                        AdCacheManager.getInstance().handleAdClick(getActivity(), lineItem.itemAd);
                    }
                } else {
                    if (view.getId() == R.id.tv_backup) {
                        // Header 0 is rebound before entering mode 3, then the header's own
                        // position is toggled so its section is selected.
                        if (pos == 0) {
                            timelineAdapter.notifyItemChanged(0);
                        }
                        changeEditMode(pos, 3);
                        selectItem(pos);

                    }
                }
            }

        }
    };

    /**
     * Vibrates 100 ms. In select mode it toggles the pressed item; otherwise it enters mode 4 with
     * that item already selected.
     */
    private ViewLongClickCallback longClickCallback = new ViewLongClickCallback() {
        @Override
        public synchronized void onItemLongClick(View view, int pos) {
            if (timelineAdapter != null) {
                GalleryActionUtils.vibrate(100L);
                if (timelineAdapter.isSelectMode()) {
                    selectItem(pos);
                } else {
                    changeEditMode(pos, 4);
                }
            }
        }
    };

    /**
     * Negative positions, such as a path lookup that found nothing, are ignored.
     */
    private void selectItem(int position) {
        if (position > -1) {
            timelineAdapter.toggleItemSelected(position);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wechat_media_photo, container, false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Cancels the adapter's queued tasks, stops any fling, clears Glide's memory cache and
     * releases the EventBus registration taken in onViewCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timelineAdapter != null) {
            timelineAdapter.cancelAll();
        }
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
        com.bumptech.glide.Glide.get(getActivity()).clearMemory();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Back closes the activity, the close icon leaves edit mode, and the right-hand editor text
     * toggles select all.
     */
    @Override
    public void onViewBound(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finishActivity();
                break;
            case R.id.iv_close_editor:
                changeEditMode(-1, 5);
                break;
            case R.id.tv_editor_right:
                toggleSelectAllClick(view);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys must match the reads in onViewCreated.
        super.onSaveInstanceState(outState);
        outState.putBoolean("state_multi_select", multiSelect);
        outState.putBoolean("state_select_common", selectCommonMode);
        outState.putInt("state_max_count", maxCount);
        outState.putBoolean("state_vip_mode", isVipMode);
    }

    /**
     * Back in select mode only leaves selection and consumes the key; any other case returns false
     * so the host handles it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (timelineAdapter != null && timelineAdapter.isSelectMode()) {
                changeEditMode(-1, 5);
                return true;
            }

        }
        return false;
    }

    /**
     * Event ids 26, 12 and 15 rebind the whole grid; other ids are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageEvent imageEvent) {
        if (imageEvent != null) {
            switch (imageEvent.eventId) {
                case 26:
                case 12:
                case 15:
                    timelineAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The group's content is not read; the event only triggers the refresh for a pending delete.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WxMediaImageGroup wxMediaImageGroup) {
        if (!isViewAlive() || wxMediaImageGroup == null) return;
        if (isFiltered) {
            removeDeletedImages(pendingDeleteList);
        } else {
            // Outside a filter, a reload happens only after a pending delete that was not a large
            // batch (more than 200 images, set in onItemState).
            if (!isLargeBatch && hasPendingRefresh) {
                loadTimeLineData();
            }
        }
        // Cleared on every delivery that passes the first check, whether or not a reload happened.
        hasPendingRefresh = false;
    }


    /**
     * Returns null when the activity is gone or is not a BaseFragmentTintBarActivity; callers then
     * skip their main-thread work.
     */
    private Handler getHostHandler() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseFragmentTintBarActivity) {
            return ((BaseFragmentTintBarActivity) activity).getHandler();
        }
        return null;
    }

    /**
     * 更新人像info
     */
    private void updateHeadPhotos(Map<Integer, Integer> clusterCount) {
        // Runs on a pool thread from buildClusterData; view changes are posted to the host
        // handler. For example, counts {7:3, 2:5, 9:1} give the order [2, 7, 9].
        final ArrayList<String> clipPathList = new ArrayList<>();
        if (clusterCount != null && clusterCount.size() > 0) {
            sortedClusterIds = new CopyOnWriteArrayList<>();
            List<Map.Entry<Integer, Integer>> entryArrayList = new ArrayList<Map.Entry<Integer, Integer>>(clusterCount.entrySet());
            Collections.sort(entryArrayList, new Comparator<Map.Entry<Integer, Integer>>() {
                @Override
                public int compare(Map.Entry<Integer, Integer> o1, Map.Entry<Integer, Integer> o2) {
                    return o2.getValue().compareTo(o1.getValue());
                }
            });
            for (Map.Entry<Integer, Integer> entry : entryArrayList) {
                // The cap is Integer.MAX_VALUE, so in practice every entry is added.
                if (sortedClusterIds != null && sortedClusterIds.size() >= Integer.MAX_VALUE) {
                    break;
                }
                sortedClusterIds.add(entry.getKey());
            }
        }
        if (!CollectionUtils.isCollectionEmpty(sortedClusterIds) && !CollectionUtils.isMapEmpty(clusterInfoById)) {
            // Starts as a single space and keeps its last value when a cluster has no info. A
            // cluster without info therefore reuses the previous path, or " " if it is first, and
            // the contains check skips it as a duplicate.
            String path = " ";

            for (Integer clusterId : sortedClusterIds) {
                OneFaceClusterInfo faceClusterInfo = clusterInfoById.get(clusterId);
                if (faceClusterInfo != null) {
                    path = ClusterImageUtil.saveClusterBitmap(faceClusterInfo);

                }
                // Empty paths from saveClusterBitmap are skipped. Each kept path is mapped to its
                // cluster so filterByHeadPosition can resolve a tap.
                if (!clipPathList.contains(path) && !TextUtils.isEmpty(path)) {
                    clipPathList.add(path);
                    if (pathClusterMap == null) {
                        pathClusterMap = new HashMap<>();
                    }
                    pathClusterMap.put(path, clusterId);
                }
            }
            Handler handler = getHostHandler();
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (clipPathList.size() > 0) {
                            // A list holding only the " " placeholder hides the strip, header and
                            // bottom view just like an empty list.
                            if (clipPathList.size() == 1 && clipPathList.get(0).equals(" ")) {
                                bottomView.setVisibility(View.GONE);
                                headRecyclerView.setVisibility(View.GONE);
                                mHeaderView.setVisibility(View.GONE);
                            } else {
                                bottomView.setVisibility(View.VISIBLE);
                                headRecyclerView.setVisibility(View.VISIBLE);
                                mHeaderView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            headRecyclerView.setVisibility(View.GONE);
                            mHeaderView.setVisibility(View.GONE);
                            bottomView.setVisibility(View.GONE);
                        }
                        headPhotoAdapter.setPaths(clipPathList);
                    }
                });
            }
        }
    }

    private ArrayList<ImageInfo> loadAllImages() {
        // 得到微信File数据信息
        ArrayList<ImageInfo> allImages = WeChatMediaSyncManager.getInstance().getImageList(0, true);
        //去重
        LinkedHashSet<ImageInfo> set = new LinkedHashSet<>(allImages);
        ArrayList<ImageInfo> imageInfos = new ArrayList<>(set);
        return imageInfos;
    }

    /**
     * Loads the list and hands it to the adapter on the calling thread, then counts clusters on a
     * pool thread.
     */
    private void loadTimeLineData() {
        long startMillseconds = System.currentTimeMillis();
        allImages = loadAllImages();

        loadImagesToAdapter(allImages);

        //计算头像的分类头像
        long startMillseconds2 = System.currentTimeMillis();
        //根据照片获取头像照片
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                // allImages is the field read when the task runs, not a value captured at
                // submission, so a later reload can change which list is scanned.
                buildClusterData(allImages);
            }
        });
    }

    /**
     * 统计每个聚类Id出现的次数
     */
    private Map<Integer, Integer> countClusterHits(HashMap<AbsImageInfo, ArrayList<Integer>> imgMap) {
        // TreeMap keeps the ids in ascending order; updateHeadPhotos re-sorts them by count. A hit
        // is counted per face, so an image with two faces in cluster 5 adds 2 to cluster 5.
        Map<Integer, Integer> sortMap = new TreeMap<>();
        for (Map.Entry<AbsImageInfo, ArrayList<Integer>> mapEntry : imgMap.entrySet()) {
            AbsImageInfo image = mapEntry.getKey();
            for (Integer clusterId : mapEntry.getValue()) {
                // Negative ids mark faces that have no cluster and are not counted.
                if (clusterId < 0) continue;

                Integer clusterHit = sortMap.get(clusterId);
                if (clusterHit == null) clusterHit = 0;
                sortMap.put(clusterId, clusterHit + 1);
            }
        }
        return sortMap;
    }

    /**
     * For each image, reads the face records stored for its key. Each face goes into
     * clusterFacesById, and the first face seen per cluster goes into clusterInfoById. The cluster
     * ids are grouped by the face's own imageInfo, then counted and passed to updateHeadPhotos.
     * Does nothing for a null or empty list.
     */
    private void buildClusterData(List<? extends AbsImageInfo> localDataList) {
        if (CollectionUtils.isCollectionEmpty(localDataList))
            return;
        HashMap<AbsImageInfo, ArrayList<Integer>> imgMap = new HashMap<>();
        for (AbsImageInfo image : localDataList) {
            ArrayList<OneFaceClusterInfo> clusterFaceList = FaceClusterHelper.getClusterInfosByPath(image.getKey());
            if (clusterFaceList == null) continue;

            for (OneFaceClusterInfo faceRect : clusterFaceList) {
                addClusterFace(faceRect.clusterId, faceRect);
                if (clusterInfoById.get(faceRect.clusterId) == null) {
                    clusterInfoById.put(faceRect.clusterId, faceRect);
                }
                ImageInfo imageInfo = faceRect.imageInfo;
                // Both branches append the cluster id to the image's list, creating the list on
                // first sight.
                if (imgMap.containsKey(imageInfo)) {
                    imgMap.get(imageInfo).add(faceRect.clusterId);
                } else {
                    ArrayList<Integer> clusterIds = imgMap.get(imageInfo);
                    if (clusterIds == null) {
                        clusterIds = new ArrayList<>();
                    }
                    clusterIds.add(faceRect.clusterId);
                    imgMap.put(imageInfo, clusterIds);
                }

            }
        }

        Map<Integer, Integer> sortMap = countClusterHits(imgMap);

        // 得到排序过后的ClusterId数组，并更新头像items
        updateHeadPhotos(sortMap);


        Handler mHandler = getHostHandler();
        // Pre-selection runs at most once, because selectCommonMode is cleared below. It needs a
        // host handler and an adapter not yet in select mode.
        if (mHandler != null && selectCommonMode && timelineAdapter != null && !timelineAdapter.isSelectMode()) {
            // Called on the pool thread before posting, so the posted loop normally finds select
            // mode on and toggles each path. The changeEditMode branch only runs if select mode
            // was turned off in between.
            timelineAdapter.setSelectMode(true);
            final List<String> paths = ClsInfoReader.readClsInfo();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (String path : paths) {
                        // The lookup uses the upper-cased path.
                        int position = timelineAdapter.getPositionByPath(path.toUpperCase());
                        if (timelineAdapter.isSelectMode()) {
                            selectItem(position);
                        } else {
                            changeEditMode(position, 3);
                        }
                    }
                    if (resultCallback != null)
                        resultCallback.onCountChanged(3);
                }
            });
            selectCommonMode = false;
        }
    }


    /**
     * 计算距离顶部的距离
     */
    private int computeScrollOffset() {
        // Estimates the distance scrolled from (first visible position + 1) × first child's height
        // − that child's decorated bottom. For example, position 4, height 300 and bottom 120 give
        // 5 × 300 − 120 = 1380. A negative result is clamped to 0, and 0 is returned when there
        // are no items or children.
        int scrollOffset = 0;
        if (recyclerView != null && gridLayoutManager != null && timelineAdapter != null && timelineAdapter.getItemCount() > 0) {
            View child = recyclerView.getChildAt(0);
            if (child != null) {
                scrollOffset = (gridLayoutManager.findFirstVisibleItemPosition() + 1) * child.getHeight()
                        - gridLayoutManager.getDecoratedBottom(child);
                if (scrollOffset <= -1) {
                    scrollOffset = 0;
                }
            }
        }
        return scrollOffset;
    }

    @Override
    public void onTaskStart(String identifier) {

    }

    @Override
    public void onTaskRunning(String identifier) {

    }

    /**
     * Empty identifiers are ignored. Otherwise the empty view is shown when the adapter reports a
     * selected count of zero or less and is not processing, and hidden in every other case.
     */
    @Override
    public void onTaskComplete(String identifier) {
        if (isViewAlive()) {
            if (TextUtils.isEmpty(identifier)) {
                return;
            }

            if (timelineAdapter.getSelectedCount() <= 0 && !timelineAdapter.isProcessing()) {
                showEmptyView(true);
                ReportFacade.addItem(83762);

            } else {
                showEmptyView(false);
            }
        }
    }

    @Override
    public boolean onItemAction(int action, ExportRequest exportRequest) {
        // Every action first copies the current selection into the export request, so later
        // changes to the selection do not change the request.
        List<AbsImageInfo> mSelectImageInfos = timelineAdapter.getSelectedImageInfos();
        final ArrayList<AbsImageInfo> selectedImageInfos = new ArrayList<>(mSelectImageInfos);

        exportRequest.addImages(this.getActivity(), selectedImageInfos);

        // Actions 3 and 2 return false, with 2 also filling multi-select, sort order, privacy and
        // maxCount. Actions 16, 4, 5 and 7 set sort order 17 and return false. Any other action
        // returns true, and action 6 also saves the selection and leaves edit mode.
        if (action == 3) {
            return false;
        } else if (action == 16 || action == 4 || action == 5
                || action == 7) {
            exportRequest.sortOrder = 17;
        } else if (action == 2) {
            ReportFacade.addItem(82535);
            ReportFacade.addItem(83757);
            exportRequest.isMultiSelect = multiSelect;
            exportRequest.sortOrder = 1;
            exportRequest.isPrivate = true;
            exportRequest.maxCount = maxCount;
            return false;
        } else {
            if (action == 6) {
                saveSelectedImages();
                changeEditMode(-1, 5);
            }
            return true;
        }

        return false;
    }

    @Override
    public TimeLineItem convertOffset(float pos) {
        if (recyclerView != null && timelineAdapter != null && timelineAdapter.getItemCount() > 0) {
            int childPosition = recyclerView.getChildLayoutPosition(recyclerView.findChildViewUnder(10, pos));
            return timelineAdapter.getItem(childPosition);
        }
        return null;
    }

    /**
     * Before switching, resultCallback always gets the mode and the zero-selection tip, even when
     * mode 4 then stops on an empty grid. Mode 3 starts upload selection, mode 4 starts general
     * selection with pos selected, and mode 5 leaves selection; other modes only notify.
     */
    public void changeEditMode(int pos, int mode) {
        if (timelineAdapter == null || getContext() == null) return;
        if (resultCallback != null) {
            resultCallback.onCountChanged(mode);
            resultCallback.onTextResult(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips),
                    2);
        }
        switch (mode) {
            case 3:
                timelineAdapter.clearSelection();
                timelineAdapter.setSelectMode(true);
                timelineAdapter.setSortType(OptionType.UPLOAD);
                break;
            case 4:
                if (timelineAdapter.getItemCount() < 1) {
                    ToastUtils.showBottomTipByRes(R.string.cloud_album_can_not_editor, ToastUtils.TipType.TYPE_ORANGE);
                    return;
                }
                timelineAdapter.clearSelection();
                timelineAdapter.setSelectMode(true);
                timelineAdapter.setSortType(OptionType.UPLOAD_ALL);
                selectItem(pos);
                break;
            case 5:
                timelineAdapter.clearSelection();
                timelineAdapter.setSelectMode(false);
                timelineAdapter.setSortType(OptionType.NONE);
                break;
            default:
                break;
        }

    }

    private void finishActivity() {
        getActivity().finish();
    }

    /**
     * Negative cluster ids are ignored, and each cluster's set is created the first time that id
     * is seen.
     */
    private void addClusterFace(int clusterId, OneFaceClusterInfo faceClusterInfo) {
        if (clusterId < 0) return;
        HashSet<OneFaceClusterInfo> faceRects = clusterFacesById.get(clusterId);
        if (faceRects == null) {
            faceRects = new HashSet<>();
            clusterFacesById.put(clusterId, faceRects);
        }
        faceRects.add(faceClusterInfo);
    }

    /**
     * HeadPhotoAdapter is given the clusterFacesById instance itself, so faces that
     * buildClusterData adds later are visible to it.
     */
    private void initHeadAdapter() {
        imageLoader = new GlideImageLoader<>(getActivity());
        this.clusterFacesById = new ConcurrentHashMap<>();
        this.clusterInfoById = new ConcurrentHashMap<>();
        headPhotoAdapter = new HeadPhotoAdapter(getActivity(), this.imageLoader, this.clusterFacesById);
        headPhotoAdapter.setWechatStyle(true);
    }

    /**
     * Formats the count into the select_count string and sends code 10 or 11 depending on whether
     * anything is checked. The right-hand editor label is found in the activity once and cached,
     * and its text must match the strings toggleSelectAllClick compares.
     */
    private void updateEditorTitle(boolean isAllChecked, int checkedCount) {
        if (resultCallback == null || !isViewAlive()) {
            return;
        }
        String label;

        if (checkedCount > 0) {
            label = String.format(getString(R.string.select_count), checkedCount);

            resultCallback.onTextResult(label, 2);
            resultCallback.onCountChanged(10);
        } else {
            resultCallback.onCountChanged(11);
            resultCallback.onTextResult(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips),
                    2);
        }


        if (editRightText == null) {
            editRightText = (TextView) getActivity().findViewById(R.id.tv_editor_right);
        }
        if (editRightText != null) {
            if (isAllChecked) {
                editRightText.setText(getString(R.string.choose_no_all));
            } else {
                editRightText.setText(getString(R.string.choose_all));
            }
        }

    }

    /**
     * The negative button, labelled confirm, saves the images on the click thread and shows any
     * non-null message; the positive button, labelled cancel, only dismisses.
     */
    private void showSaveDialog(ArrayList<ImageInfo> images) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(
                getActivity(), getActivity().getClass());
        builder.setTitleRes(R.string.save_select_wxmedia);
        builder.setMessageRes(R.string.wxmedia_photo_video_save);
        builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                String tipMsg = GalleryActionUtils.saveImagesToAlbum(images);
                if (tipMsg != null) {
                    ToastUtils.showBottomTip(tipMsg, ToastUtils.TipType.TYPE_GREEN);
                }
            }
        });
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        builder.createDialog(2).show();
    }

    private void saveSelectedImages() {
        // getSelectedImages returns null when nothing is selected, which the empty check below
        // handles.
        ArrayList<ImageInfo> selectedImages = getSelectedImages();
        if (CollectionUtils.isCollectionEmpty(selectedImages)) {
            ToastUtils.showBottomTip(getString(R.string.select_images_first), ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        showSaveDialog(selectedImages);
    }

    /**
     * 移除已删除的图片
     */
    private void removeDeletedImages(ArrayList<AbsImageInfo> deletedimages) {
        if (!CollectionUtils.isCollectionEmpty(deletedimages)
                && !CollectionUtils.isCollectionEmpty(selectedImages)) {
            selectedImages.removeAll(deletedimages);
            if (CollectionUtils.isCollectionEmpty(selectedImages)) {
                //重置
                if (headPhotoAdapter.getItemCount() != 0 && selectedPosition != -1) {
                    headPhotoAdapter.setSelected(selectedPosition, false);
                }
                isFilterActive = false;
                isFiltered = false;
                loadImagesToAdapter(loadAllImages());
            } else {
                loadImagesToAdapter(selectedImages);
            }
        }
    }

    /**
     * Acts according to the label currently shown and toggles only when the selection state
     * differs, so a second tap before the label updates does not reverse the first.
     */
    private void toggleSelectAllClick(View view) {
        TextView textView = (TextView) view;
        if (textView.getText().equals(getString(R.string.choose_all))) {
            //全选
            if (!timelineAdapter.isAllSelected())
                timelineAdapter.toggleSelectAll();

        } else if (textView.getText().equals(getString(R.string.choose_no_all))) {
            //全不选
            if (timelineAdapter.isAllSelected())
                timelineAdapter.toggleSelectAll();
        }
    }

    /**
     * Returns null rather than an empty list when nothing is selected, and casts each entry to
     * ImageInfo.
     */
    public ArrayList<ImageInfo> getSelectedImages() {
        List<AbsImageInfo> selectedImages = timelineAdapter.getSelectedImageInfos();
        if (CollectionUtils.isCollectionEmpty(selectedImages)) {
            return null;
        }
        ArrayList<ImageInfo> imageInfos = new ArrayList<>();
        for (AbsImageInfo image : selectedImages) {
            imageInfos.add((ImageInfo) image);
        }
        return imageInfos;
    }

    //过滤分类
    private void onHeadPhotoSelected(int position) {
        if (isFilterActive) {
            if (selectedPosition == position) {
                //deSelect过滤
                headPhotoAdapter.setSelected(position, false);
                loadImagesToAdapter(loadAllImages());
                isFilterActive = false;
                isFiltered = false;
            } else {
                headPhotoAdapter.setSelected(position, true);
                filterByHeadPosition(position);
                isFilterActive = true;
            }
        } else {
            //新增filter
            headPhotoAdapter.setSelected(position, true);
            filterByHeadPosition(position);
            isFilterActive = true;
        }
        selectedPosition = position;
        ReportFacade.addItem(82537);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (view.getId() == R.id.head_photo_iv_first) {
            onHeadPhotoSelected(position);
        }
    }

    /**
     * Reacts to a stage of an item action, identified by action and state.position. Most branches
     * leave edit mode. A delete (action 5, position 1) records the pending refresh and queues the
     * removal.
     */
    @Override
    public void onItemState(int action, ItemViewState state) {
        if (action == 3 || action == 4) {
            if (state != null && state.position == 3) {
                changeEditMode(-1, 5);
            }
        } else if (action == 16) {
            if (state != null && state.position == 1) {
                changeEditMode(-1, 5);
            }
        } else if (action == 7) {
            if (state != null && state.position == 1) {
                isBlocked = true;
            } else if (state != null && state.position == 3) {
                changeEditMode(-1, 5);
                if (isFiltered) {
                    ArrayList<AbsImageInfo> mRestoreImages = new ArrayList<>();
                    if (state.tag != null && state.tag instanceof ArrayList) {
                        // Unchecked cast: the tag is assumed to hold AbsImageInfo entries.
                        mRestoreImages = (ArrayList<AbsImageInfo>) state.tag;
                        removeDeletedImages(mRestoreImages);
                    }
                } else
                    loadTimeLineData();
            }
        } else if (action == 2) {
            if (state != null && state.position == 3) {
                ReportFacade.addItem(isVipMode ? 83834 : 83831);
                // The host activity is cast to IndexCallback, so for this branch it must implement
                // that interface.
                IndexCallback callback = (IndexCallback) getActivity();
                callback.onPageChanged(state.spanSize);
                // Leaves selection directly, so unlike changeEditMode no count or tip is sent to
                // resultCallback.
                timelineAdapter.clearSelection();
                timelineAdapter.setSelectMode(false);
                timelineAdapter.setSortType(OptionType.NONE);
            } else if (state != null && state.position == 1) {
                changeEditMode(-1, 5);
                if (multiSelect && isVipMode)
                    ReportFacade.addItem(83833);
            }
        } else if (action == 5) {
            if (state != null && state.position == 1) {
                ArrayList<AbsImageInfo> mDeletedImages = new ArrayList<>();
                if (state.tag != null && state.tag instanceof ArrayList) {
                    mDeletedImages = (ArrayList<AbsImageInfo>) state.tag;
                }
                //更新头像数据
                if (headPhotoAdapter != null && headPhotoAdapter.getItemCount() == 1 && !CollectionUtils.isCollectionEmpty(selectedImages) && selectedImages.containsAll(mDeletedImages)) {
                    headRecyclerView.setVisibility(View.GONE);
                    bottomView.setVisibility(View.GONE);
                }

                hasPendingRefresh = true;
                pendingDeleteList = mDeletedImages;
                ReportFacade.addItem(82536);
                changeEditMode(-1, 5);
                ItemTag itemTag = new ItemTag("delete");
                itemTag.tag = mDeletedImages;
                timelineAdapter.enqueue(itemTag);

                // For example, 250 deleted images set isLargeBatch, so while unfiltered the
                // following WxMediaImageGroup event does not reload the grid; 200 or fewer will
                // reload it.
                if (mDeletedImages.size() > 200) {
                    isLargeBatch = true;
                } else {
                    isLargeBatch = false;
                }
            }
        }
    }

    @Override
    public void markContentLoaded() {
        super.markContentLoaded();
        if (resultCallback != null)
            resultCallback.onTextResult(getString(R.string.str_bottom_bar_time_line), 1);
        // Reports 0 when the grid is at the top and 1 when it is scrolled.
        int offset = computeScrollOffset();
        if (offset == 0) {
            resultCallback.onResult(3, 0, 0);
        } else {
            resultCallback.onResult(3, 0, 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FaceClusterEvent faceClusterEvent) {
        // For ids 1 to 5 the image list is reloaded on the main thread even when the rebuild below
        // is then skipped.
        if (faceClusterEvent.id == 1 || faceClusterEvent.id == 2
                || faceClusterEvent.id == 3
                || faceClusterEvent.id == 4
                || faceClusterEvent.id == 5) {
            final ArrayList<ImageInfo> allImages = loadAllImages();
            // The pool task works on its own copy of the list, separate from the allImages field.
            final CopyOnWriteArrayList<ImageInfo> list = new CopyOnWriteArrayList<>(allImages);
            if (!hasPendingRefresh && !isBlocked) {
                ThreadPoolManager.getInstance().submitLegacyCommon(() -> buildClusterDataFromList(list));
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageListEvent event) {
        if (event != null && isViewAlive()) {
            // Id 4 queues the images for deletion and asks the sync manager to rescan. Id 3
            // rebinds everything unless the adapter is busy. Id 6 rebinds each changed image that
            // is still in the grid, then queues a section-count refresh that does not reload the
            // list.
            switch (event.getEventId()) {
                case 4:
                    ArrayList<AbsImageInfo> deleted = new ArrayList<>(event.imageList);
                    ItemTag itemTag = new ItemTag("delete");
                    itemTag.tag = deleted;
                    itemTag.subtitle = "image_info";
                    timelineAdapter.enqueue(itemTag);
                    WeChatMediaSyncManager.triggerScan();
                    break;
                case 3:
                    if (!timelineAdapter.isProcessing()) {
                        timelineAdapter.notifyDataSetChanged();
                    }
                    break;
                case 6:
                    if (event.imageList != null && event.imageList.size() > 0) {
                        for (int i = 0; i < event.imageList.size(); i++) {
                            ImageInfo imageInfo = event.imageList.get(i);
                            final int pos = timelineAdapter.getPositionByPath(imageInfo.getKey());
                            if (pos >= 0) {
                                timelineAdapter.notifyItemChanged(pos);
                            }
                        }

                        ItemTag refreshTag = new ItemTag("refresh_section_count", "no_refresh");
                        refreshTag.tag = new ArrayList<>(event.imageList);
                        timelineAdapter.enqueue(refreshTag);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 通过点击头像数据filter人像数据
     */
    private void filterByHeadPosition(int position) {
        if (headPhotoAdapter == null || pathClusterMap == null) {
            return;
        }
        String path = headPhotoAdapter.getPath(position);
        faceClusterMap = FaceClusterFacade.getInstance().getFaceInfoMap();
        if (CollectionUtils.isMapEmpty(faceClusterMap)) return;
        int clusterMapId = pathClusterMap.get(path);
        //遍历
        CopyOnWriteArraySet<OneFaceClusterInfo> oneFaceClusterInfos = faceClusterMap.get(clusterMapId);
        final ArrayList<ImageInfo> imageList = new ArrayList<>();
        if (CollectionUtils.isCollectionEmpty(oneFaceClusterInfos)) {
            // An empty cluster only shows the empty view; selectedImages and isFiltered keep their
            // previous values.
            showEmptyView(true);
            return;
        }
        for (OneFaceClusterInfo faceClusterInfo : oneFaceClusterInfos) {
            // The contains check keeps an image once when several of its faces belong to this
            // cluster.
            if (!imageList.contains(faceClusterInfo.imageInfo)) {
                imageList.add(faceClusterInfo.imageInfo);
            }
        }
        if (!CollectionUtils.isCollectionEmpty(imageList)) {
            //查询出原先数据
            ArrayList<ImageInfo> queryList = new ArrayList<>();
            for (ImageInfo imageInfo : imageList) {
                int index = allImages.indexOf(imageInfo);
                if (index != -1)
                    queryList.add(allImages.get(index));
            }
            selectedImages = queryList;
            isFiltered = true;
            loadImagesToAdapter(queryList);
        }
    }

    private void buildClusterDataFromList(CopyOnWriteArrayList<? extends AbsImageInfo> copyOnWriteArrayList) {
        // Receives the copy-on-write snapshot that the FaceClusterEvent handler built.
        buildClusterData(copyOnWriteArrayList);
    }

    /**
     * A non-empty list is queued to the adapter as an "init" task and the grid is shown. A null or
     * empty list only shows the empty view, and the adapter is not told.
     */
    public void loadImagesToAdapter(ArrayList<ImageInfo> imageInfos) {
        if (!CollectionUtils.isCollectionEmpty(imageInfos)) {
            showEmptyView(false);
            ItemTag itemTag = new ItemTag("init");
            itemTag.tag = imageInfos;
            timelineAdapter.enqueue(itemTag);

        } else {
            showEmptyView(true);
        }
        if (imageInfos != null && imageInfos.size() > 0) {
            showEmptyView(false);
        }
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view is cached in noPhotoView and only
     * its visibility changes afterwards.
     */
    private void showEmptyView(boolean isEmpty) {
        if (isEmpty) {
            recyclerView.setVisibility(View.GONE);
            if (noPhotoView == null) {
                noPhotoView = noPhotoStub.inflate();
                noPhotoText = (TextView) noPhotoView.findViewById(R.id.none_photo_tv);
                noPhotoImage = (ImageView) noPhotoView.findViewById(R.id.none_photo_iv);
                noPhotoImage.setImageResource(R.mipmap.no_photo_timelist);
                noPhotoText.setText(getString(R.string.photo_thumb_none_photo));
            }
            if (noPhotoView.getVisibility() != View.VISIBLE) {
                noPhotoView.setVisibility(View.VISIBLE);
            }

        } else {
            recyclerView.setVisibility(View.VISIBLE);
            if (noPhotoView != null) {
                if (noPhotoView.getVisibility() == View.VISIBLE) {
                    noPhotoView.setVisibility(View.GONE);
                }
            }
        }
    }

}
