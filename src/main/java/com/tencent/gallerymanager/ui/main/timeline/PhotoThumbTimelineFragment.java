/*
 * Shows local images as a date-grouped thumbnail grid and runs its selection (edit) mode, passing
 * scroll and selection state to the host activity when it implements ResultCallback. onViewCreated
 * reads view_type, view_path, edit_type and a desktop-backup flag from the arguments. initViews
 * then builds the fast scroller, the adapter, the grid layout manager and the recycler view, and
 * the fragment registers on EventBus; onDestroyView cancels adapter tasks and unregisters. List
 * content changes go to the adapter as ItemTag tasks through enqueue ("init", "delete",
 * "refresh_section_count", "refresh_coord_info"), and onTaskComplete reacts when one ends.
 * setEditMode switches among edit types 3, 4 and 5 by clearing the selection and setting the
 * adapter's select mode and OptionType. Clicks, long clicks, the back key, export results and bus
 * events all lead into these same adapter calls.
 */
package com.tencent.gallerymanager.ui.main.timeline;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.bigphotoview.BigPhotoActivity;
import com.tencent.gallerymanager.ad.cache.AdCacheManager;
import com.tencent.gallerymanager.facerect.FaceImageList;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.event2.CloudImagesEvent;
import com.tencent.gallerymanager.event2.EventMessage;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.event2.SimpleEvent;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.FolderInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.TimeLineItem;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.adapter.BaseTaskAdapter;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.LocalTimelineAdapter;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.callback.IndexCallback;
import com.tencent.gallerymanager.ui.callback.ItemActionCallback;
import com.tencent.gallerymanager.ui.callback.ResultCallback;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.components.damufastscroller.FastScrollListener;
import com.tencent.gallerymanager.ui.components.damufastscroller.TimeLineFastScroller;
import com.tencent.gallerymanager.ui.components.damufastscroller.base.OffsetConverter;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.export.ExportRequest;
import com.tencent.gallerymanager.ui.export.ItemViewState;
import com.tencent.gallerymanager.ui.holder.CloudPhotoViewHolder;
import com.tencent.gallerymanager.ui.holder.PhotoDateViewHolder;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCommonPhotoViewActivity;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoThumbTimelineFragment extends BaseFragment2 implements BaseTaskAdapter.TaskCallbacks, OffsetConverter<TimeLineItem>, ItemActionCallback<AbsImageInfo> {
    private String TAG = PhotoThumbTimelineFragment.class.getSimpleName();
    /**
     * Placeholder for an empty list, inflated from noPhotoStub on the first showEmptyView(true)
     * call and null until then.
     */
    private View noPhotoView;
    private ViewStub noPhotoStub;


    private ArrayList<ImageInfo> imageList = new ArrayList<>();
    private RecyclerView recyclerView;
    private NCGridLayoutManager layoutManager;
    private LocalTimelineAdapter adapter;
    private TextView nonePhotoText;

    /**
     * Handles taps on any row. Outside select mode it branches on the adapter view type: 1 opens
     * the photo viewer, 4 and 3 handle ad rows, and a tv_backup tap on any other row starts edit
     * type 4. In select mode, taps toggle selection or open the select-photo viewer.
     */
    private ViewClickCallback itemClickListener = new ViewClickCallback() {
        @Override
        public synchronized void onItemClick(View view, final int pos) {
            // Returns before any branch when initViews has not built the adapter yet.
            if (adapter == null) return;

            if (adapter == null || !adapter.isSelectMode()) {

                // Type 1 rows hold a CloudPhotoViewHolder thumbnail, the same type the recycler
                // listener and both selection styles cast to that holder.
                final int type = adapter.getItemViewType(pos);
                if (1 == type) {
                    try {
                        AbsImageInfo imageInfo = adapter.getItem(pos).imageInfo;
                        String photoPath = adapter.getItem(pos).imageInfo.getKey();
                        // Opens the viewer at the tapped item's key with the adapter's selected
                        // image list. Any exception from the lookup or the launch is printed and
                        // swallowed, and the report below still runs.
                        BigPhotoActivity.startWithList(getActivity(), photoPath, adapter.getSelectedImageInfoList(), 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ReportFacade.addItem(81749);
                    return;
                }

                // Type 4 rows carry a banner ad. A tap on remark_tv removes the ad from the cache
                // and queues a "delete" task with subtitle "list_item" whose tag holds the
                // TimeLineItem itself; any other tap goes to the ad click handler.
                if (4 == type) {
                    TimeLineItem timeLineItem = adapter.getItem(pos);
                    if (null != timeLineItem.bannerAd) {
                        if (view.getId() == R.id.remark_tv) {
                            AdCacheManager.getInstance().removeAd(timeLineItem.bannerAd);
                            ArrayList<TimeLineItem> images = new ArrayList<>();
                            images.add(timeLineItem);
                            final ItemTag itemTag = new ItemTag("delete", "list_item");
                            itemTag.tag = images;
                            adapter.enqueue(itemTag);
                        } else {
                            AdCacheManager.getInstance().handleAdClick(getActivity(), timeLineItem.bannerAd);
                        }
                    }
                    return;
                }

                // Type 3 rows carry an item ad. The close icon removes it and queues a delete, the
                // thumbnail forwards the click, and other views in the row do nothing.
                if (3 == type) {
                    TimeLineItem timeLineItem = adapter.getItem(pos);
                    if (view.getId() == R.id.iv_ad_close && timeLineItem != null && timeLineItem.itemAd != null) {
                        AdCacheManager.getInstance().removeAd(timeLineItem.itemAd);
                        ArrayList<AbsImageInfo> images = new ArrayList<>();
                        // The delete task receives a new ImageInfo whose sourceId is the closed
                        // ad's adType, not the ad row itself.
                        AbsImageInfo imageInfo = new ImageInfo();
                        imageInfo.sourceId = timeLineItem.itemAd.adType;
                        images.add(imageInfo);
                        final ItemTag itemTag = new ItemTag("delete", "list_item");
                        itemTag.tag = images;
                        adapter.enqueue(itemTag);
                    } else if (view.getId() == R.id.img_photo_thumb && timeLineItem != null) {
                        AdCacheManager.getInstance().handleAdClick(getActivity(), timeLineItem.itemAd);
                    }
                    return;
                }

                // Rows of any other type reach here. Their tv_backup button enters edit type 4
                // with pos -1, so nothing is preselected there, and then toggles the tapped row
                // itself.
                if (view.getId() == R.id.tv_backup) {
                    if (0 == pos) {
                        adapter.notifyItemChanged(0);
                    }
                    setEditMode(-1, 4);
                    toggleSelectAt(pos);
                    ReportFacade.addItem(81750);
                    return;
                }
            } else {
                // In select mode, tv_backup on a row toggles that row, the select mark on a
                // thumbnail toggles that photo, and a tap elsewhere on a thumbnail opens the
                // select viewer.
                if (view.getId() == R.id.tv_backup) {
                    toggleSelectAt(pos);
                } else if (1 == adapter.getItemViewType(pos)) {
                    if (view.getId() == R.id.img_photo_select_mark) {
                        toggleSelectAt(pos);
                    } else {

                        // The viewer receives only the type 1 items of the data list, so header
                        // and ad rows are not paged. Both flags are true unless sortType is
                        // UPLOAD, which setEditMode sets only for edit type 3.
                        String filePath = adapter.getItem(pos).imageInfo.getKey();
                        ArrayList<GalleryItem> spanBeans = new ArrayList<>();
                        for (GalleryItem abstractSpanBean : adapter.getDataList()) {
                            if (abstractSpanBean.itemType == 1) {
                                spanBeans.add(abstractSpanBean);
                            }
                        }
                        SelectCommonPhotoViewActivity.startDefault(getActivity(), filePath, adapter.sortType != OptionType.UPLOAD, adapter.sortType != OptionType.UPLOAD, spanBeans, new SelectCommonPhotoViewActivity.OnImageSelectListener() {
                            @Override
                            public void onSelectionChanged(AbsImageInfo imageInfo, boolean isSelected) {
                                // Selection changes made in the viewer are mapped back to list
                                // positions by key; toggleSelectAt ignores a negative position.
                                toggleSelectAt(adapter.getPositionByPath(imageInfo.getKey()));
                            }
                        });
                    }
                }


            }
        }
    };
    /**
     * A long press vibrates, then toggles the row if select mode is already on, or enters edit
     * type 4 with this row preselected.
     */
    private ViewLongClickCallback itemLongClickListener = new ViewLongClickCallback() {
        @Override
        public synchronized void onItemLongClick(View view, int pos) {
            if (adapter == null) return;
            GalleryActionUtils.vibrate(100L);
            if (adapter.isSelectMode()) {
                toggleSelectAt(pos);
            } else {
                setEditMode(pos, 4);
            }
        }
    };

    /**
     * Created in initViews bound to this fragment, then attached to the recycler view with the
     * adapter passed as both of its last two arguments.
     */
    private GlideImageLoader<TimeLineItem> imagePreloader;

    /**
     * The host activity when it implements ResultCallback, set in onViewCreated. When it is null,
     * every bottom-bar update in this class is skipped.
     */
    private ResultCallback bottomBarCallback;

    /**
     * Checked in onResume, which runs reload() once when it is set and then clears it.
     */
    private boolean needsReload;
    /**
     * From the view_type argument, default 0. Value 1 enables the folder-category reports, and 0
     * selects the other backup reports in onItemState.
     */
    private int viewType;
    /**
     * From the view_path argument. It is read only to build a FolderInfo for the two report
     * methods.
     */
    private String viewPath;

    /**
     * Picks one report code from the folder category of viewPath. The FolderInfo checks run in a
     * fixed order, from isCamera to isGif, so the first check that returns true wins and a path
     * matching none gets the final default code.
     */
    private void reportViewEvent() {
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.path = viewPath;
        if (folderInfo.isCamera()) {
            ReportFacade.addItem(80210);
        } else if (folderInfo.isVideo()) {
            ReportFacade.addItem(80202);
        } else if (folderInfo.isWeiXin()) {
            ReportFacade.addItem(80204);
        } else if (folderInfo.isQQ()) {
            ReportFacade.addItem(80206);
        } else if (folderInfo.isWeiBo()) {
            ReportFacade.addItem(80214);
        } else if (folderInfo.isScreenShot()) {
            ReportFacade.addItem(80208);
        } else if (folderInfo.isGif()) {
            ReportFacade.addItem(80212);
        } else {
            ReportFacade.addItem(80216);
        }
    }

    /**
     * Same ordered check as reportViewEvent but without an isVideo branch, so a video path falls
     * through to the later checks or to the default code.
     */
    private void reportBackupEvent() {
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.path = viewPath;
        if (folderInfo.isCamera()) {
            ReportFacade.addItem(80209);
        } else if (folderInfo.isWeiXin()) {
            ReportFacade.addItem(80203);
        } else if (folderInfo.isQQ()) {
            ReportFacade.addItem(80205);
        } else if (folderInfo.isWeiBo()) {
            ReportFacade.addItem(80213);
        } else if (folderInfo.isScreenShot()) {
            ReportFacade.addItem(80207);
        } else if (folderInfo.isGif()) {
            ReportFacade.addItem(80211);
        } else {
            ReportFacade.addItem(80215);
        }
    }

    /**
     * Swaps the list for the empty placeholder. The stub is inflated and its image and text are
     * set only on the first show=true call; later calls just toggle visibility. Hiding before any
     * inflate only makes the list visible, and recyclerView must already exist, so this runs only
     * after initViews.
     */
    private void showEmptyView(boolean show) {
        if (show) {
            recyclerView.setVisibility(View.GONE);
            if (null == noPhotoView) {
                noPhotoView = noPhotoStub.inflate();
                nonePhotoText = noPhotoView.findViewById(R.id.none_photo_tv);
                nonePhotoImage = noPhotoView.findViewById(R.id.none_photo_iv);
                nonePhotoImage.setImageResource(R.mipmap.no_photo_timelist);
                nonePhotoText.setText(getString(R.string.photo_thumb_none_photo));
            }

            if (noPhotoView.getVisibility() != View.VISIBLE) {
                noPhotoView.setVisibility(View.VISIBLE);
            }
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            if (null != noPhotoView && View.VISIBLE == noPhotoView.getVisibility()) {
                noPhotoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stored by setTouchListener and applied only in initViews, so it takes effect only if set
     * before the view is created.
     */
    private View.OnTouchListener touchListener;
    private ImageView nonePhotoImage;
    /**
     * Looked up in the host activity's layout on the first updateSelectionTitle call; stays null
     * if the activity has no tv_editor_right.
     */
    private TextView editorRightText;
    private TimeLineFastScroller fastScroller;

    /**
     * Estimates pixels scrolled by treating the first visible position as a count of rows as tall
     * as the first child: (position + 1) * height - decorated bottom. For example, position 0,
     * height 300 and bottom 300 gives 0; position 5, height 300 and bottom 120 gives 1800 - 120 =
     * 1680. A negative result, an empty list or an unbuilt list gives 0.
     */
    private int computeScrollOffset() {
        if (null == recyclerView || null == layoutManager || null == adapter || adapter.getItemCount() <= 0) {
            return 0;
        }
        View v = recyclerView.getChildAt(0);
        if (null != v) {
            int offset = (layoutManager.findFirstVisibleItemPosition() + 1) * v.getHeight() - layoutManager.getDecoratedBottom(v);
            if (offset > -1) {
                return offset;
            }
        }
        return 0;
    }

    private void initViews(View v, final int editType) {

        fastScroller = v.findViewById(R.id.fast_scroller);
        // While the fast scroller is dragged, the bottom bar gets SETTLING with dy 60; when
        // dragging ends it gets state 0 with zero deltas.
        fastScroller.setFastScrollerListener(new FastScrollListener() {
            @Override
            public void onScrollStart() {
                if (bottomBarCallback != null) {
                    bottomBarCallback.onResult(
                            RecyclerView.SCROLL_STATE_SETTLING, 0, 60);
                }
            }

            @Override
            public void onScrollEnd() {
                if (bottomBarCallback != null) {
                    bottomBarCallback.onResult(0, 0, 0);
                }
            }
        });

        noPhotoStub = (ViewStub) v.findViewById(R.id.vs_none_photo_layout);
        imagePreloader = new GlideImageLoader<>(this);

        adapter = new LocalTimelineAdapter(getActivity(), imagePreloader, true, true);
        adapter.setStateListener(new BaseTaskAdapter.StateListener() {
            @Override
            public void onStateChanged(boolean isSelection, int count) {
                // No selection title is pushed while sortType is NONE, the value setEditMode sets
                // when it leaves edit mode with type 5.
                if (adapter.sortType == OptionType.NONE) {
                    return;
                }

                updateSelectionTitle(isSelection, count);
            }
        });

        // Style for edit type 4. Every type 1 photo matches, so none are masked. Date headers
        // (type 0) get a button whose label is computed from their checkedState counts.
        adapter.putStyle(OptionType.UPLOAD_ALL, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem galleryItem, OptionType type) {
                if (adapter == null) {
                    return false;
                }

                if (galleryItem == null) {
                    return false;
                }

                return galleryItem.itemType == 1;
            }

            @Override
            public void bindViewHolder(GalleryItem galleryItem, OptionType type, RecyclerView.ViewHolder holder) {
                if (galleryItem.itemType == 1) {
                    boolean matches = matches(galleryItem, type);
                    ((CloudPhotoViewHolder) holder).showMask(!matches, "");
                }

                if (galleryItem.itemType == 0) {
                    // The header button is shown unless the count stored for this OptionType
                    // already equals flaggedCount.
                    boolean isShowBtn = galleryItem.checkedState.getCountForKey(type) != galleryItem.checkedState.flaggedCount;
                    String subTitle = "";
                    switch (type) {
                        case NONE:
                            subTitle = getContext().getString(R.string.str_section_choose_all);
                            break;
                        default:
                            int selectedCount = galleryItem.checkedState.getCountForKey(type);
                            // The label flips to choose-none only when the count for this type
                            // plus selectedCount equals flaggedCount. For example, 2 + 3 against 5
                            // shows choose-none, and 2 + 2 against 5 shows choose-all.
                            int bindCount = selectedCount + galleryItem.checkedState.selectedCount;

                            subTitle = getString(
                                    bindCount == galleryItem.checkedState.flaggedCount
                                            ? R.string.str_section_choose_none
                                            : R.string.str_section_choose_all);
                            break;
                    }

                    ((PhotoDateViewHolder) holder).setBackupText(isShowBtn, subTitle);
                }
            }
        });

        // Style for normal browsing. Only type 1 items match, every thumbnail is unmasked, and
        // headers get the choose-all label when type is NONE. Unlike the UPLOAD_ALL style, a null
        // checkedState is handled here by showing the button, and the holder type is checked
        // before the cast.
        adapter.putStyle(OptionType.NONE, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem galleryItem, OptionType type) {
                if (adapter == null) {
                    return false;
                }

                if (galleryItem == null) {
                    return false;
                }

                if (galleryItem.itemType == 0) {
                    return false;
                }

                if (galleryItem.itemType == 1) {
                    return true;
                }

                return false;
            }

            @Override
            public void bindViewHolder(GalleryItem galleryItem, OptionType type, RecyclerView.ViewHolder holder) {
                if (galleryItem.itemType == 1) {
                    ((CloudPhotoViewHolder) holder).showMask(false, "");
                }

                if (galleryItem.itemType == 0) {
                    boolean isShowBtn = false;
                    if (galleryItem.checkedState == null
                            || galleryItem.checkedState.getCountForKey(type) != galleryItem.checkedState.flaggedCount) {
                        isShowBtn = true;
                    }

                    String subTitle = "";
                    switch (type) {
                        case NONE:
                            subTitle = getContext().getString(R.string.str_section_choose_all);
                            break;
                        default:
                            break;
                    }

                    if (holder instanceof PhotoDateViewHolder) {
                        ((PhotoDateViewHolder) holder).setBackupText(isShowBtn, subTitle);
                    }
                }
            }
        });

        // Restores the first-item highlight from the preference flag that the EventMessage type
        // 200 handler writes.
        adapter.setFirstItemHighlight(PrefStore.getInstance().getBoolean("R_D_B_T_R", false));

        adapter.setClickListener(itemClickListener);
        adapter.setCallbacks(this);
        adapter.setLongClickListener(itemLongClickListener);
        adapter.setSafeRangeListener(new BaseTaskAdapter.SafeRangeListener() {
            @Override
            public void onRangeReset() {
                // Stops any fling when the adapter resets its range, so scrolling does not
                // continue over changed data. Every index is reported safe.
                recyclerView.stopScroll();
            }

            @Override
            public boolean isSafeIndex(int index) {
                return true;
            }
        });
        adapter.setScroller(this);

        // ============================================================================== RecyclerView和LayoutManager ============================================================================== //
        layoutManager = new NCGridLayoutManager(getActivity(), ThumbLayoutConfig.getInstance(getActivity()).getColumnCount());
        layoutManager.setModuleName("time_line");
        // Types 0, 2 and 4, and any position without an item, span the full row; every other type,
        // thumbnails included, takes one column. The column count is read from ThumbLayoutConfig
        // again on each call.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                GalleryItem galleryItem = adapter.getItem(position);
                if (null == galleryItem) {
                    return ThumbLayoutConfig.getInstance(getActivity()).getColumnCount();
                }
                if (0 == galleryItem.itemType
                        || 2 == galleryItem.itemType
                        || 4 == galleryItem.itemType) {
                    return ThumbLayoutConfig.getInstance(getActivity()).getColumnCount();
                }
                return 1;
            }
        });

        recyclerView = (RecyclerView) v.findViewById(R.id.rv_recycler_view);
        if (null != touchListener) {
            recyclerView.setOnTouchListener(touchListener);
        }
        recyclerView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        fastScroller.setRecyclerView(recyclerView);
        recyclerView.setHasFixedSize(true);

        recyclerView.addItemDecoration(new GridSpacingDecoration3(
                true,
                ThumbLayoutConfig.getInstance(getActivity()).getSpacing(),
                false));
        // With change animations off, the notifyItemChanged calls from selection toggles and event
        // refreshes rebind rows in place without a cross-fade.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // Forwards scrolling to the bottom bar only when the page is visible to the user, the
        // adapter and the callback exist, and the fast scroller is hidden. Outside select mode it
        // sends the raw state and deltas, then code 3 with the estimated offset; in select mode
        // code 3 carries the raw deltas instead.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (!userVisibleHint || adapter == null || bottomBarCallback == null) {
                    return;
                }
                if (!fastScroller.isScrollerVisible()) {
                    if (!adapter.isSelectMode()) {
                        bottomBarCallback.onResult(recyclerView.getScrollState(), dx, dy);
                        bottomBarCallback.onResult(
                                3,
                                0,
                                computeScrollOffset());
                    } else {
                        bottomBarCallback.onResult(recyclerView.getScrollState(), dx, dy);
                        bottomBarCallback.onResult(3, dx, dy);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && bottomBarCallback != null) {
                    bottomBarCallback.onResult(0, 0, 0);
                }
            }
        });
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                int viewType = holder.getItemViewType();
                // When a type 1 holder is recycled while the view is alive, its Glide request on
                // the thumb is cleared, so a late load cannot land in a reused holder.
                if (viewType == 1 && isViewAlive()) {
                    CloudPhotoViewHolder cloudPhotoViewHolder = (CloudPhotoViewHolder) holder;
                    if (getContext() != null) {
                        Glide.with(PhotoThumbTimelineFragment.this).clear(cloudPhotoViewHolder.thumb);
                    }
                }

            }
        });

        // Sizes the view-type-1 pool as two screens of thumbnails. Rows per screen come from the
        // screen height divided by the album item width, so a 2000px screen with an item width of 200 and 4
        // columns allows 4 * 10 * 2 = 80 pooled holders.
        int row = getResources().getDisplayMetrics().heightPixels / ThumbLayoutConfig.getInstance(getActivity()).getAlbumItemWidth();
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, ThumbLayoutConfig.getInstance(getActivity()).getColumnCount() * row * 2);
        // With the view cache at 0, off-screen holders go straight to the pool sized above, where
        // the recycler listener clears their loads.
        recyclerView.setItemViewCacheSize(0);

        imagePreloader.attachPreloader(recyclerView, adapter, adapter);

        reload();

    }


    /**
     * Sends the selected count to the bottom bar in text slot 2 with count code 10, or the
     * zero-selection tip with code 11 when nothing is selected. It then sets the host's right
     * editor label to choose-none when isSelectAll is true, otherwise to choose-all. onViewBound
     * reads that label back to decide which way to toggle.
     */
    private void updateSelectionTitle(boolean isSelectAll, int selectedCount) {
        if (bottomBarCallback == null || !isViewAlive()) return;

        if (selectedCount > 0) {
            bottomBarCallback.onTextResult(String
                            .format(getString(R.string.select_count), selectedCount),
                    2);
            bottomBarCallback.onCountChanged(10);
        } else {
            bottomBarCallback.onCountChanged(11);
            bottomBarCallback.onTextResult(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips),
                    2);
        }

        if (editorRightText == null) {
            editorRightText = (TextView) getActivity().findViewById(R.id.tv_editor_right);
        }

        if (editorRightText != null) {
            if (isSelectAll) {
                editorRightText.setText(getString(R.string.choose_no_all));
            } else {
                editorRightText.setText(getString(R.string.choose_all));
            }
        }


    }

    private void reload() {
    }


    /**
     * Returns null until initViews has run.
     */
    public LocalTimelineAdapter getAdapter() {
        return adapter;
    }

    /**
     * Finds the child under x = 10 at height y and returns the adapter item at its layout
     * position; returns null when the list is empty or not built.
     */
    @Override
    public TimeLineItem convertOffset(float y) {
        if (recyclerView == null || adapter == null || adapter.getItemCount() <= 0) {
            return null;
        }
        View v = recyclerView.findChildViewUnder(10.0F, y);
        int pos = recyclerView.getChildLayoutPosition(v);

        return adapter.getItem(pos);
    }

    /**
     * If the adapter is idle, enters backup edit type 3 and toggles select-all at once. If a task
     * is still running, it sets backUpFromDesktop instead, and onTaskComplete repeats these steps
     * when the task ends.
     */
    public void exitEditModeIfIdle() {
        if (null != adapter && (null == adapter || !adapter.isProcessing())) {
            setEditMode(-1, 3);
            if (null != adapter) {
                adapter.toggleSelectAll();
            }
            backUpFromDesktop = false;
        } else {
            backUpFromDesktop = true;
        }
    }

    /**
     * Each call first sends editType to the bottom bar as a count code and resets its title to the
     * zero-selection tip, even for types with no case below. Type 3 enters select mode with
     * UPLOAD, 4 with UPLOAD_ALL and pos preselected, and 5 leaves select mode; each of these
     * clears the selection first. A pos of -1 preselects nothing.
     */
    public void setEditMode(int pos, int editType) {
        if (adapter == null) return;
        if (bottomBarCallback != null) {
            bottomBarCallback.onCountChanged(editType);
            bottomBarCallback.onTextResult(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips), 2);
        }

        switch (editType) {
            case 3: {//备份
                adapter.clearSelection();
                adapter.setSelectMode(true);
                adapter.setSortType(OptionType.UPLOAD);

            } break;

            case 4:{

                // On an empty list, type 4 shows a toast and leaves the adapter's mode unchanged,
                // even though the bottom bar was already updated above.
                if (adapter.getItemCount() < 1) {
                    ToastUtils.show(R.string.cloud_album_can_not_editor, ToastUtils.TipType.TYPE_ORANGE);
                } else {
                    adapter.clearSelection();
                    adapter.setSelectMode(true);
                    adapter.setSortType(OptionType.UPLOAD_ALL);
                    toggleSelectAt(pos);
                } break;

            }

            case 5: {//退出
                adapter.clearSelection();
                adapter.setSelectMode(false);
                adapter.setSortType(OptionType.NONE);
                break;
            }

            default:
                break;

        }
    }

    /**
     * Negative positions are ignored, such as the -1 passed through setEditMode or a failed path
     * lookup.
     */
    private void toggleSelectAt(int position) {
        if (position > -1) {
            adapter.toggleItemSelected(position);
        }
    }

    /**
     * A non-empty list hides the placeholder and queues an "init" task that carries the list; a
     * null or empty list shows the placeholder and queues nothing.
     */
    public void setImages(ArrayList<ImageInfo> images) {
        if (!CollectionUtils.isCollectionEmpty(images)) {
            showEmptyView(false);
            final ItemTag itemTag = new ItemTag("init");
            itemTag.tag = images;
            adapter.enqueue(itemTag);
        } else {
            showEmptyView(true);
        }

        if (null != images && images.size() > 0) {
            showEmptyView(false);
        }
    }


    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void onTaskStart(String taskName) {

    }

    @Override
    public void onTaskRunning(String taskName) {

    }

    /**
     * After any named task except "refresh_coord_info", the placeholder's visibility is recomputed
     * from the adapter's selected count and its processing flag.
     */
    @Override
    public void onTaskComplete(String taskName) {
        if (isViewAlive() && !TextUtils.isEmpty(taskName) && !taskName.equals("refresh_coord_info")) {
            if (adapter.getSelectedCount() <= 0 && !adapter.isProcessing()) {
                showEmptyView(true);
            } else {
                showEmptyView(false);
            }
        }

        // Carries out a pending backup request, set from the DESKTOP_NOTIFICATION_BACK_UP argument
        // or by exitEditModeIfIdle while busy, then clears it so it runs once.
        if (backUpFromDesktop) {
            setEditMode(-1, 3);
            if (null != adapter) {
                adapter.toggleSelectAll();
            }
            backUpFromDesktop = false;
        }
    }

    @Override
    public boolean onItemAction(int result, ExportRequest req) {
        // The current selection is added to the request before any branch, so it is attached
        // whatever the result code.
        List selections = adapter.getSelectedImageInfos();
        ArrayList images = new ArrayList<>(selections);
        req.addImages(getActivity(), images);

        // Codes 3, 6, 5, 16, 4, 7 and 2 return false; 16 and 4 also set sortOrder 15, and 2 sets
        // sortOrder 1 and isPrivate. Any other code returns true.
        if (result == 3 ||
                result == 6 ||
                result == 5)
        {

            // Only result 5 on view type 1 with a non-empty selection triggers the folder view
            // report.
            if (5 == result && 1 == viewType && images.size() > 0) {
                reportViewEvent();
            }
            return false;
        }

        if (result == 16 || result == 4) {
            req.sortOrder = 15;
            return false;
        }
        if (result == 7) {
            return false;
        }
        if (result == 2) {
            req.sortOrder = 1;
            req.isPrivate = true;
            return false;
        }

        return true;
    }

    @Override
    public void onViewBound(View v) {
        // The close icon leaves edit mode with type 5. The right label toggles select-all only
        // when the shown choose-all or choose-no-all text disagrees with the adapter's current
        // all-selected state.
        int id = v.getId();
        if (id == R.id.iv_close_editor) {
            setEditMode(-1, 5);
        } else if (id == R.id.tv_editor_right) {
            TextView textView = (TextView) v;
            if (textView.getText().equals(getString(R.string.choose_all))) {
                if (!adapter.isAllSelected()) {//不是全选状态
                    adapter.toggleSelectAll();
                }
            } else if (textView.getText().equals(getString(R.string.choose_no_all))) {
                if (adapter.isAllSelected()) {
                    adapter.toggleSelectAll();
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_thumb_timeline, container, false);
    }

    @Override
    public void onDestroyView() {
        // Cancels queued adapter tasks and stops scrolling, clears Glide's memory cache, and
        // unregisters from EventBus. onViewCreated registers again if the view is recreated.
        super.onDestroyView();
        if (null != adapter) {
            adapter.cancelAll();
        }

        if (null != recyclerView)
            recyclerView.stopScroll();

        Glide.get(getActivity()).clearMemory();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageListEvent event) {
        // Events arrive on the main thread and are ignored once the view is gone.
        if (event == null || !isViewAlive()) {
            return;
        }
        String message = "onEventMainThread ImageModifyEvent event = " + event.getEventId();
        switch (event.getEventId()) {
            // Id 4 queues a "delete" task with subtitle "image_info" on a new list built from the
            // event's images, so the task does not hold the event's own list.
            case 4: {
                final ArrayList<ImageInfo> images;
                images = new ArrayList<>(event.imageList);
                final ItemTag itemTag = new ItemTag("delete");
                itemTag.tag = images;
                itemTag.subtitle = "image_info";
                adapter.enqueue(itemTag);
            } break;

            case 3:{

                // Id 3 redraws everything, but not while the adapter is processing a task.
                if (!adapter.isProcessing()) {
                    adapter.notifyDataSetChanged();
                }

            } break;

            // Id 6 rebinds each listed image that the adapter can find by key, then queues
            // "refresh_section_count" with "no_refresh" on a copy of the list.
            case 6: {
                if (event.imageList == null || event.imageList.size() <= 0) {
                    return;
                }

                for (int i = 0; i < event.imageList.size(); i++) {
                    ImageInfo info = event.imageList.get(i);
                    int position = adapter.getPositionByPath(info.getKey());
                    if (position >= 0) {
                        adapter.notifyItemChanged(position);
                    }
                }

                final ItemTag itemTag = new ItemTag("refresh_section_count", "no_refresh");
                itemTag.tag = new ArrayList<>(event.imageList);
                adapter.enqueue(itemTag);

            } break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In edit mode, back leaves edit mode and is consumed, so the
        // activity does not close.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && this.adapter != null && this.adapter.isSelectMode()) {
            this.setEditMode(-1, 5);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPause() {
        // Stops any fling so the list does not keep scrolling while the fragment is paused.
        super.onPause();
        if (null != recyclerView) {
            recyclerView.stopScroll();
        }
    }

    @Override
    public void onResume() {
        // Nothing runs before initViews has created the adapter.
        super.onResume();

        if (null == adapter)
            return;

        if (needsReload) {
            reload();
            needsReload = false;
        }

        // When the host was started with extra_from set to either backup source, this enters
        // backup mode through exitEditModeIfIdle. backupTriggered limits that to the first resume,
        // and any exception while reading the intent is swallowed.
        try {
            String fromPage = getActivity().getIntent().getStringExtra("extra_from");
            if (!TextUtils.isEmpty(fromPage) && (fromPage.equals("back_up_from_notification") || fromPage.equals("back_up_from_desktop"))
                    && !backupTriggered) {
                exitEditModeIfIdle();
                backupTriggered = true;
            }
        } catch (Throwable ee) {

        }
    }


    /**
     * Set after the first backup entry from the intent, so later resumes do not select everything
     * again.
     */
    private boolean backupTriggered = false;
    /**
     * Pending request to enter backup edit mode with everything selected, consumed and cleared in
     * onTaskComplete.
     */
    private boolean backUpFromDesktop = false;

    /**
     * Arguments are read before initViews; with no arguments, viewType stays 0 and the edit type
     * stays 5. The host callback is bound before initViews wires the listeners that use it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();

        int photoEditType = 5;
        if (null != arguments) {
            viewType = arguments.getInt("view_type", 0);
            viewPath = arguments.getString("view_path");
            photoEditType = arguments.getInt("edit_type", 5);
            backUpFromDesktop = arguments.getBoolean("DESKTOP_NOTIFICATION_BACK_UP", false);
        }

        if (getActivity() instanceof ResultCallback) {
            bottomBarCallback = (ResultCallback) getActivity();
        }

        initViews(view, photoEditType);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Starts an image load only when ImageManager holds no images yet.
        if (ImageManager.getInstance().getImageCount() <= 0) {
            ImageManager.getInstance().startLoad();
        }
    }

    /**
     * Reacts to export progress by type, keyed on the state's position value. Types 3, 4 and 6
     * leave edit mode at position 3, and 16 at position 1. Type 5 reports a delete with spanSize
     * at positions 3 or 4. Type 2 is handled below.
     */
    @Override
    public void onItemState(int type, ItemViewState operationState) {
        switch (type) {
            case 3:
            case 4:
            case 6:
                if (operationState != null && operationState.position == 3) {
                    setEditMode(-1, 5);
                }
                break;

            case 16:
                if (operationState != null && operationState.position == 1) {
                    setEditMode(-1, 5);
                }
                break;

            case 5:
                if (operationState != null && operationState.position == 4) {
                    ReportFacade.addItem(80588);
                    BeaconReporter.reportUserAction(2, 0, "delete", operationState.spanSize, 0);
                } else if (operationState != null && operationState.position == 3) {
                    ReportFacade.addItem(80588);
                    BeaconReporter.reportUserAction(2, 0, "delete", operationState.spanSize, 0);

                }

                break;

            // At position 1, type 2 leaves edit mode and reports the backup when viewType is 1. At
            // position 3, it changes the host's page by spanSize, sends reports chosen by
            // viewType, and leaves select mode.
            case 2: {
                if (operationState != null && operationState.position == 1) {
                    setEditMode(-1, 5);
                    if (1 == viewType) {
                        reportBackupEvent();
                    }
                } else if (operationState != null && operationState.position == 3) {
                    ((IndexCallback) getActivity()).onPageChanged(operationState.spanSize);
                    if (0 < operationState.spanSize) {
                        ReportFacade.addItem(80638);
                    }

                    ReportFacade.addItem(80129);
                    if (1 == viewType) {
                        ReportFacade.addItem(80394);
                    } else if (0 == viewType) {
                        ReportFacade.addItem(80391);
                        ReportFacade.addItem(80587);
                        BeaconReporter.reportUserAction(2, 0, "backup", operationState.spanSize, 0);
                    }

                    // Select mode is left directly rather than through setEditMode, so no count
                    // code or reset title is sent to the bottom bar at this point.
                    adapter.clearSelection();
                    adapter.setSelectMode(false);
                    adapter.setSortType(OptionType.NONE);
                }
            } break;

            default:
                break;
        }
    }

    @Override
    public void markContentLoaded() {
        super.markContentLoaded();

        // Sets title slot 1 to the timeline label, then sends code 3 with dy 0 when the list is at
        // its top and 1 otherwise.
        if (bottomBarCallback != null) {
            bottomBarCallback.onTextResult(getString(R.string.str_bottom_bar_time_line), 1);
        }

        if (bottomBarCallback != null) {
            if (computeScrollOffset() == 0) {
                bottomBarCallback.onResult(3, 0, 0);
            } else {
                bottomBarCallback.onResult(3, 0, 1);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SimpleEvent event) {
        // Value 1 queues "refresh_coord_info" only while something is selected; onTaskComplete
        // skips its placeholder update for this task name.
        if (event.value == 1) {
            if (adapter != null && isViewAlive() && adapter.getSelectedCount() > 0) {
                final ItemTag itemTag = new ItemTag("refresh_coord_info");
                adapter.enqueue(itemTag);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudImagesEvent event) {
        // Count 2 queues a "delete" with subtitle "image_info" on a copy of the event's images.
        if (event.count == 2 && isViewAlive()) {
            final ArrayList images = new ArrayList<>(event.images);
            final ItemTag itemTag = new ItemTag("delete", "image_info");
            itemTag.tag = images;

            adapter.enqueue(itemTag);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage eventMessage) {
        switch (eventMessage.getType()) {
            // Type 200 turns the first-item highlight on and rebinds row 0, unless the separate
            // shown-flag preference is already true. The stored flag is read back by initViews on
            // the next build.
            case 200: {
                boolean hasShown = PrefStore.getInstance().getBoolean("R_D_B_T_R_H_C", false);
                if (hasShown) {
                    return;
                }

                PrefStore.getInstance().putBoolean("R_D_B_T_R", true);
                adapter.setFirstItemHighlight(true);
                adapter.notifyItemChanged(0);
                break;

            } default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final FaceImageList faceInfoList) {

        // Null or empty face lists are ignored; otherwise each listed image's row is rebound by
        // key.
        if (faceInfoList == null || faceInfoList.images == null || faceInfoList.images.size() < 1) {
            return;
        }

        for (ImageInfo faceInfo : faceInfoList.images) {
            int position = adapter.getPositionByPath(faceInfo.getKey());
            adapter.notifyItemChanged(position);
        }
    }
}
