/*
 * Shows the recently deleted photos held on the device as a grid timeline, lets the user pick
 * items, and restores them or removes them for good. initViews builds a
 * RecentDeleteTimelineAdapter and the grid, loads the list on a worker thread and hands it to the
 * adapter as a queued ItemTag task. Later list changes arrive the same way through onEvent on
 * EventBus. Taps and long presses switch select mode through setEditMode, and selection counts
 * flow back through the adapter's state listener to the host activity's ResultCallback editor bar.
 * Recover and thorough delete run on RecentDeleteManager's executor, post a status-4 event that
 * removes the chosen rows, save a delete flag, then close a loading dialog.
 */
package com.tencent.gallerymanager.recentdelete.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.database.RecentDeleteDao;
import com.tencent.gallerymanager.event.RecentDeleteResult;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.RecentDeleteInfo;
import com.tencent.gallerymanager.model.RecentItem;
import com.tencent.gallerymanager.ad.cache.AdCacheManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.recentdelete.business.RecentDeleteManager;
import com.tencent.gallerymanager.ui.adapter.BaseTaskAdapter;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.RecentDeleteTimelineAdapter;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.callback.ResultCallback;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.components.damufastscroller.base.OffsetConverter;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.ui.holder.CloudPhotoHolder;
import com.tencent.gallerymanager.ui.holder.ExpiringItemViewHolder;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCommonPhotoViewActivity;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the adapter's task callback, so the empty-state layout follows each finished task. It
 * is also the fast scroller's OffsetConverter, mapping a y offset to the row under it. The views
 * and the adapter stay null until onViewCreated calls initViews, and several methods guard on
 * that.
 */
public class LocalRecycleFragment extends BaseFragment2 implements BaseTaskAdapter.TaskCallbacks, OffsetConverter<RecentItem> {

    private String tag = LocalRecycleFragment.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private NCGridLayoutManager mGridLayoutManager;
    private RecentDeleteTimelineAdapter mAdapter;
    /**
     * Set to the host activity when it implements ResultCallback, otherwise null. It receives
     * selection text, count codes and scroll deltas.
     */
    private ResultCallback mEditorBar;
    /**
     * Found in the activity's layout, not the fragment's. Its text also serves as the select-all
     * state that onViewBound reads back.
     */
    private TextView mEditorRightText;

    private TextView mNoPhotoText;
    private ImageView mNoPhotoIcon;
    private View mNoPhotoLayout;

    /**
     * Glide loader created in initViews with a preload size of 30, then attached to the recycler
     * view and the adapter.
     */
    private GlideImageLoader<RecentItem> preloader;

    /**
     * Wall-clock time when the latest load worker started. markContentLoaded reloads only when
     * more than 10 seconds have passed since then.
     */
    private long lastLoadTime = 0;

    /**
     * True while a load worker runs. loadRecentDeleteData checks it before submitting another
     * load.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);

    /**
     * Estimates the scrolled distance in pixels. It treats the first visible position as a row
     * index and assumes every row is as tall as the first child. With first visible position 2,
     * child height 300 and decorated bottom 120, the result is 3*300-120 = 780. It returns 0 while
     * any part is missing, the adapter is empty or nothing is laid out, and negative results
     * become 0.
     */
    private int getScrollOffset() {
        if (mRecyclerView == null || mGridLayoutManager == null || mAdapter == null || mAdapter.getItemCount() <= 0) {
            return 0;
        }
        View itemView = mRecyclerView.getChildAt(0);
        if (itemView == null) {
            return 0;
        }
        int firstVisibleItem = mGridLayoutManager.findFirstVisibleItemPosition();
        int offset = (firstVisibleItem + 1) * itemView.getHeight() - mGridLayoutManager.getDecoratedBottom(itemView);
        return offset > -1 ? offset : 0;
    }

    /**
     * Routes taps by select mode first, then by adapter view type and the id of the tapped child.
     * Type 1 rows hold photos, type 3 rows an itemAd and type 4 rows a bannerAd. The synchronized
     * method runs taps one at a time on this listener.
     */
    private ViewClickCallback itemClickListener = new ViewClickCallback() {
        @Override
        public synchronized void onItemClick(View view, int position) {
            if (mAdapter != null && mAdapter.isSelectMode()) {
                // In select mode, the tv_backup button toggles the row at this position, just as a
                // photo's select mark does.
                if (view.getId() == R.id.tv_backup) {
                    toggleItemSelection(position);
                } else if (1 == mAdapter.getItemViewType(position)) {
                    if (view.getId() == R.id.img_photo_select_mark) {
                        toggleItemSelection(position);
                    } else {
                        String firstPath = mAdapter.getItemAt(position).imageInfo.getKey();
                        ArrayList<GalleryItem> datas = new ArrayList<>();
                        for (GalleryItem item : mAdapter.getDisplayList()) {
                            if (item.itemType == 1) {
                                datas.add(item);
                            }
                        }
                        // Both boolean flags are off only when the select type is UPLOAD. Each
                        // change made in the preview maps back to an adapter position by key, and
                        // toggleItemSelection ignores a negative position.
                        SelectCommonPhotoViewActivity.startDefault(getActivity(), firstPath, mAdapter.selectType != OptionType.UPLOAD, mAdapter.selectType != OptionType.UPLOAD, datas, new SelectCommonPhotoViewActivity.OnImageSelectListener() {
                            @Override
                            public void onSelectionChanged(AbsImageInfo imageInfo, boolean isChecked) {
                                toggleItemSelection(mAdapter.getPositionByPath(imageInfo.getKey()));
                            }
                        });
                    }
                }
            } else {
                // Outside select mode a tap opens, removes or follows an item, depending on the
                // row type.
                if (mAdapter == null) {
                    return;
                }
                if (1 == mAdapter.getItemViewType(position)) {
                    try {
                        AbsImageInfo imageInfo = mAdapter.getItemAt(position).imageInfo;
                        String firstPath = mAdapter.getItemAt(position).imageInfo.getKey();
                        // Opens the viewer over the adapter's full recent-delete list at the
                        // tapped key. A failure is only printed, so the tap then does nothing.
                        RecentDeletePhotoViewActivity.startWithoutAlbum(getActivity(), firstPath, mAdapter.getRecentDeleteList(), 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (4 == mAdapter.getItemViewType(position)) {
                    RecentItem recentItem = mAdapter.getItemAt(position);
                    if (recentItem.bannerAd != null) {
                        // Tapping remark_tv drops the banner from the ad cache and queues a
                        // list_item delete, so the adapter removes this row. Any other tap on the
                        // banner goes to the ad click handler.
                        if (view.getId() == R.id.remark_tv) {
                            AdCacheManager.getInstance().removeAd(recentItem.bannerAd);
                            ArrayList<RecentItem> list = new ArrayList<>();
                            list.add(recentItem);
                            ItemTag removeTask = new ItemTag("delete", "list_item");
                            removeTask.tag = list;
                            mAdapter.enqueue(removeTask);
                        } else {
                            AdCacheManager.getInstance().handleAdClick(getActivity(), recentItem.bannerAd);
                        }
                    }
                } else if (3 == mAdapter.getItemViewType(position)) {
                    RecentItem item = mAdapter.getItemAt(position);
                    // The close icon removes the item ad from the cache and queues a delete. That
                    // delete holds a single new ImageInfo whose sourceId is the ad id. Tapping the
                    // thumbnail opens the ad instead.
                    if (view.getId() == R.id.iv_ad_close && null != item && item.itemAd != null) {
                        AdCacheManager.getInstance().removeAd(item.itemAd);
                        ArrayList<ImageInfo> infos = new ArrayList<>();
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.sourceId = item.itemAd.id;
                        infos.add(imageInfo);
                        ItemTag removeTask = new ItemTag("delete", "list_item");
                        removeTask.tag = infos;
                        mAdapter.enqueue(removeTask);
                    } else if (view.getId() == R.id.img_photo_thumb && null != item) {
                        AdCacheManager.getInstance().handleAdClick(getActivity(), item.itemAd);
                    }

                } else if (view.getId() == R.id.tv_backup) {
                    // Pressing tv_backup on row 0 also turns off the header tip for good by
                    // writing both preference flags. It then redraws only that row.
                    if (position == 0) {
                        PrefStore.getInstance().putBoolean("R_D_B_T_R", false);
                        PrefStore.getInstance().putBoolean("R_D_B_T_R_H_C", true);
                        mAdapter.setShowHeaderTip(false);
                        mAdapter.notifyItemChanged(0);
                    }
                    // Action 3 only updates the editor bar, because setEditMode's switch acts only
                    // on 4 and 5. Select mode is not switched on by this call.
                    setEditMode(position, 3);
                    toggleItemSelection(position);
                    ReportFacade.addItem(80636);
                }
            }
        }
    };

    /**
     * A long press vibrates for 100 ms. In select mode it toggles the pressed row; otherwise
     * action 4 enters select mode with that row already selected.
     */
    private ViewLongClickCallback itemLongClickListener = new ViewLongClickCallback() {
        @Override
        public synchronized void onItemLongClick(View view, int position) {

            if (mAdapter == null) {
                return;
            }
            GalleryActionUtils.vibrate(100);
            if (mAdapter.isSelectMode()) {
                toggleItemSelection(position);
            } else {
                setEditMode(position, 4);
                ReportFacade.addItem(80082);
                ReportFacade.addItem(80385);
            }

        }
    };

    /**
     * Asks for confirmation, then restores the selected items. The selection is copied first
     * because setEditMode(-1, 5) on the worker path clears it. An empty selection shows a tip and
     * opens no dialog.
     */
    private void showRecoverDialog() {
        List<RecentItem> result = new ArrayList<>(mAdapter.getSelectedSet());

        if (result.size() < 1) {
            ToastUtils.showBottomTipByRes(R.string.photo_view_delete_photo_none_tips, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
        builder.setTitle(getString(R.string.recover_to_loacal));
        builder.setMessage(getString(R.string.recover_to_loacal_wording));
        // The negative button carries the recover action. The positive button is cancel and only
        // closes the dialog.
        builder.setNegativeButton(getString(R.string.recover), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                DialogParams params = new DialogParams(getActivity());
                params.message = GalleryActionUtils.getStringRes(R.string.please_wait);
                params.canceledOnTouchOutside = false;
                // The loading dialog ignores outside touches and stays up until recoverItems
                // reports onFinish.
                final BaseDialog dialog = new LoadingDialog(getActivity(), params);
                dialog.show();
                RecentDeleteManager.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // This runnable runs on the executor, so select mode is left on the UI
                        // thread, and only while the activity is alive.
                        if (isActivityAlive()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setEditMode(-1, 5);
                                }
                            });
                        }
                        System.currentTimeMillis();
                        // onEvent receives status 4 on the main thread and queues a list_item
                        // delete of these rows. The rows therefore leave the list before the
                        // recover completes.
                        RecentDeleteResult recentDeleteResult = new RecentDeleteResult();
                        recentDeleteResult.status = 4;
                        recentDeleteResult.albumItems = new ArrayList<>(result);
                        EventBus.getDefault().post(recentDeleteResult);

                        ArrayList<RecentDeleteInfo> infos = new ArrayList<>();
                        // Only RecentDeleteInfo entries are saved and recovered; other image types
                        // are skipped. Recover stores deleteFlag 2, while thorough delete stores
                        // 1.
                        for (RecentItem item : result) {
                            AbsImageInfo abs = item.imageInfo;
                            if (!(abs instanceof RecentDeleteInfo)) {
                                continue;
                            }
                            RecentDeleteInfo info = (RecentDeleteInfo) abs;
                            info.deleteFlag = 2;
                            infos.add(info);

                        }
                        // The flags are written to the database before recoverItems runs.
                        RecentDeleteDao.getInstance().updateByHidePath(infos);

                        ArrayList<RecentDeleteInfo> deleteInfos = new ArrayList<>();
                        for (RecentItem item : result) {
                            AbsImageInfo abs = item.imageInfo;
                            if (!(abs instanceof RecentDeleteInfo)) {
                                continue;
                            }
                            RecentDeleteInfo info = (RecentDeleteInfo) abs;
                            deleteInfos.add(info);

                        }

                        // Of the callback methods, only onFinish does anything: it closes the
                        // loading dialog.
                        RecentDeleteManager.recoverItems(deleteInfos, new ImageManager.ImageOperationCallback() {
                            @Override
                            public void onItemProcessed(ImageInfo item) {

                            }

                            @Override
                            public void onComplete(ArrayList<ImageInfo> items) {

                            }

                            @Override
                            public void onFinish() {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        ReportFacade.addItem(81136);
                    }
                });
            }
        });

        builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        BaseDialog dialog = (BaseDialog) builder.createDialog(2);
        dialog.show();
    }

    /**
     * Updates the editor bar from the adapter's state listener. It is skipped while this page is
     * not visible or its view is gone, so a hidden page cannot overwrite the bar. With 3 items
     * selected it shows the formatted select_count text; with 0 it shows the zero-selection tip.
     */
    private void updateSelectState(boolean isAll, int selectCount) {
        if (!userVisibleHint) {
            return;
        }

        if (mEditorBar == null || !isViewAlive()) {
            return;
        }

        if (selectCount > 0) {
            mEditorBar.onTextResult(String.format(getString(R.string.select_count), selectCount), 2);
            mEditorBar.onCountChanged(10);
        } else {
            mEditorBar.onCountChanged(11);
            mEditorBar.onTextResult(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips), 2);
        }

        if (mEditorRightText != null) {
            // The right-hand label reads choose_no_all when everything is selected and choose_all
            // otherwise. onViewBound later reads this label as the toggle state.
            if (isAll) {
                mEditorRightText.setText(getString(R.string.choose_no_all));
            } else {
                mEditorRightText.setText(getString(R.string.choose_all));
            }
        }
    }

    /**
     * Negative positions are ignored, such as the -1 passed through setEditMode.
     */
    private void toggleItemSelection(int position) {
        if (position > -1) {
            mAdapter.toggleItem(position);
        }
    }

    @Override
    public void onTaskStart(String tag) {
    }

    @Override
    public void onTaskRunning(String tag) {
    }

    /**
     * Runs after each adapter task. The empty layout is updated only while the view is alive.
     */
    @Override
    public void onTaskComplete(String tag) {
        if (isViewAlive()) {
            // The empty layout is hidden only while the list has items.
            if (mAdapter.getItemCount() > 0) {
                mNoPhotoLayout.setVisibility(View.GONE);
            } else {
                mNoPhotoLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Builds the adapter, its selection styles, the grid and the listeners, then starts the first
     * load and applies the starting edit mode. The adapter must exist before the recycler view and
     * the preloader are attached to it. Loading comes after attaching, so queued results have a
     * list to appear in.
     */
    private void initViews(View root, int fromAction) {
        mNoPhotoLayout = root.findViewById(R.id.none_photo_layout);
        mNoPhotoText = (TextView) root.findViewById(R.id.none_photo_tv);
        mNoPhotoIcon = (ImageView) root.findViewById(R.id.none_photo_iv);

        mEditorRightText = (TextView) getActivity().findViewById(R.id.tv_editor_right);
        preloader = new GlideImageLoader<>(this);
        preloader.setPreloadSize(30);
        mAdapter = new RecentDeleteTimelineAdapter(getActivity(), preloader, false, false);
        // Every selection change in the adapter comes back here as the all-selected flag and the
        // selected count.
        mAdapter.setStateListener(new BaseTaskAdapter.StateListener() {
                                      @Override
                                      public void onStateChanged(boolean isAllSelected, int selectedCount) {
                                          updateSelectState(isAllSelected, selectedCount);
                                      }
                                  }

        );
        // NORMAL style, used in select mode: every type 1 row matches, and type 0 rows show a
        // choose-all or choose-none button.
        mAdapter.putStyle(OptionType.NORMAL, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType optionType) {
                if (mAdapter == null) {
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
            public void bindViewHolder(GalleryItem item, OptionType optionType, RecyclerView.ViewHolder holder) {
                //在非选择模式时候也需要必须要把 show 的状态重置了
                if (item.itemType == 1) {
                    boolean isChecked = matches(item, optionType);
                    ((CloudPhotoHolder) holder).setMaskState(!isChecked, "");
                }
                //选择模式下的顶部布局显示状态
                if (item.itemType == 0) {
                    // The button shows while the count for this option type differs from
                    // flaggedCount.
                    boolean show = item.checkedState.getCountForKey(optionType) != item.checkedState.flaggedCount;
                    String btnText;
                    switch (optionType) {
                        case NONE:
                            btnText = getContext().getString(R.string.str_section_backup_text);
                            break;
                        default:
                            // With flaggedCount 5, a count for the type of 2 and selectedCount 3,
                            // the sum 2+3 equals 5, so the label becomes choose-none. With
                            // selectedCount 1 the sum is 3 and the label stays choose-all.
                            boolean remainingSelected = (item.checkedState.getCountForKey(optionType) + item.checkedState.selectedCount) == item.checkedState.flaggedCount;
                            btnText = remainingSelected ? getContext().getString(R.string.str_section_choose_none) : getContext().getString(R.string.str_section_choose_all);
                            break;
                    }

                    ((ExpiringItemViewHolder) holder).setBackupText(show, btnText);
                }
            }
        });
        // NONE style, set when select mode ends: type 1 rows match only for status -1 or 3, photo
        // masks are cleared, and type 0 rows get the backup label.
        mAdapter.putStyle(OptionType.NONE, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem entry, OptionType optionType) {
                if (mAdapter == null) {
                    return false;
                }
                if (entry == null) {
                    return false;
                }
                if (entry.itemType == 1) {
                    int status = entry.imageInfo.status;
                    return status == -1 || status == 3;
                }
                return false;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType optionType, RecyclerView.ViewHolder holder) {
                //在非选择模式时候也需要必须要把 show 的状态重置了
                if (item.itemType == 1) {
                    ((CloudPhotoHolder) holder).setMaskState(false, "");
                }
                //选择模式下的顶部布局显示状态
                if (item.itemType == 0) {
                    boolean show = item.checkedState.getCountForKey(optionType) != item.checkedState.flaggedCount;
                    // For any option type other than NONE, the label stays empty.
                    String btnText = "";
                    switch (optionType) {
                        case NONE:
                            btnText = getContext().getString(R.string.str_section_backup_text);
                            break;
                    }
                    if (holder instanceof ExpiringItemViewHolder) {
                        ((ExpiringItemViewHolder) holder).setBackupText(show, btnText);
                    }
                }
            }
        });
        // The header tip starts from the stored preference and is off by default.
        mAdapter.setShowHeaderTip(PrefStore.getInstance().getBoolean("R_D_B_T_R", false));
        mAdapter.setClickListener(itemClickListener);
        mAdapter.setCallbacks(this);
        mAdapter.setLongClickListener(itemLongClickListener);
        // Every index counts as safe. When the adapter resets its range, any scroll in progress is
        // stopped.
        mAdapter.setSafeRangeListener(new BaseTaskAdapter.SafeRangeListener() {
                                          @Override
                                          public boolean isSafeIndex(int position) {
                                              return true;
                                          }

                                          @Override
                                          public void onRangeReset() {
                                              mRecyclerView.stopScroll();
                                          }
                                      }

        );
        // Makes this fragment the fast scroller's offset converter through convertOffset.
        mAdapter.setFastScroller(this);
        mNoPhotoIcon.setImageResource(R.mipmap.no_photo_timelist);
        mNoPhotoText.setText(getString(R.string.photo_thumb_none_photo));
        mGridLayoutManager = new NCGridLayoutManager(getActivity(), ThumbLayoutConfig.getInstance(getActivity()).getColumnCount());
        mGridLayoutManager.setModuleName("Recent_delete_local");
        // Rows of type 0, 2 and 4, and positions with no item, span the full width; all other rows
        // take one column. With 4 columns, a type 4 row gets span 4 and a photo gets span 1.
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                RecentItem item = mAdapter.getItemAt(position);
                if (item != null) {
                    int type = item.itemType;
                    switch (type) {
                        case 0:
                        case 2:
                        case 4:
                            return ThumbLayoutConfig.getInstance(getActivity()).getColumnCount();
                    }
                    return 1;
                }
                return ThumbLayoutConfig.getInstance(getActivity()).getColumnCount();
            }
        });
        mRecyclerView = (RecyclerView) root.findViewById(R.id.rv_recycler_view);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.addItemDecoration(new GridSpacingDecoration3(true, ThumbLayoutConfig.getInstance(getActivity()).getSpacing(), false));
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        // Change animations are turned off, so in-place updates such as notifyItemChanged redraw
        // without a crossfade.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        // Scroll events reach the editor bar only while this page is visible and the adapter and
        // bar exist. Outside select mode, the code-3 call carries the absolute offset from
        // getScrollOffset; in select mode it carries the raw dx and dy.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!userVisibleHint || mAdapter == null || mEditorBar == null) {
                    return;
                }
                if (!mAdapter.isSelectMode()) {

                    mEditorBar.onResult(recyclerView.getScrollState(), dx, dy);
                    mEditorBar.onResult(3, 0, getScrollOffset());

                } else {
                    mEditorBar.onResult(recyclerView.getScrollState(), dx, dy);
                    mEditorBar.onResult(3, dx, dy);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
                if (mEditorBar != null) {
                    // Reaching idle sends (0, 0, 0), without the visibility check used in
                    // onScrolled.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        mEditorBar.onResult(0, 0, 0);
                    }
                }
            }
        });

        //释放掉item bitmap的引用
        mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                // Only type 1 holders have their Glide request cleared, and only while the
                // fragment's view is alive.
                if (holder.getItemViewType() == 1) {
                    if (isViewAlive()) {
                        CloudPhotoHolder holder1 = (CloudPhotoHolder) holder;
                        Glide.with(LocalRecycleFragment.this).clear(holder1.thumbView);
                    }
                }
            }
        });
        // Sets the pool size for type 1 holders: screen height divided by album item width, times
        // the column count, times 3. A 2000-pixel screen with 500-pixel items and 4 columns gives
        // 2000/500 = 4, then 4*4*3 = 48 holders. Integer division truncates, so an item wider than
        // the screen gives 0.
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int rowHeight = screenHeight / ThumbLayoutConfig.getInstance(getActivity()).getAlbumItemWidth();
        int count = ThumbLayoutConfig.getInstance(getActivity()).getColumnCount() * rowHeight * 3;
        mRecyclerView.getRecycledViewPool().setMaxRecycledViews(1, count);
        // With no view cache, detached rows go straight to the pool sized above, where
        // onViewRecycled clears their images.
        mRecyclerView.setItemViewCacheSize(0);


        preloader.attachPreloader(mRecyclerView, mAdapter, mAdapter);

        // The starting mode comes from the edit_type argument; the default 5 leaves select mode
        // off.
        loadRecentDeleteData();
        setEditMode(-1, fromAction);

    }

    /**
     * Follows the same flow as showRecoverDialog, but stores deleteFlag 1 and calls
     * deleteThoroughly. The title and message are formatted with the number of selected items. The
     * all-selected flag is read before the dialog opens, so reporting reflects the selection
     * before setEditMode clears it.
     */
    private void showThoroughDeleteDialog() {
        List<RecentItem> result = new ArrayList<>(mAdapter.getSelectedSet());
        if (result.size() < 1) {
            ToastUtils.showBottomTipByRes(R.string.photo_view_delete_photo_none_tips, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        final boolean isAll = mAdapter.isAllSelected();
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
        builder.setTitle(String.format(getString(R.string.thorough_delete_content), result.size()));
        builder.setMessage(String.format(getString(R.string.thorough_delete_content_wording), result.size()));
        builder.setNegativeButton(getString(R.string.thorough_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                DialogParams params = new DialogParams(getActivity());
                params.message = GalleryActionUtils.getStringRes(R.string.please_wait);
                params.canceledOnTouchOutside = false;
                final BaseDialog dialog = new LoadingDialog(getActivity(), params);
                dialog.show();
                RecentDeleteManager.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {

                        if (isActivityAlive()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setEditMode(-1, 5);
                                }
                            });
                        }

                        RecentDeleteResult recentDeleteResult = new RecentDeleteResult();
                        recentDeleteResult.status = 4;
                        recentDeleteResult.albumItems = new ArrayList<>(result);
                        EventBus.getDefault().post(recentDeleteResult);

                        ArrayList<RecentDeleteInfo> infos = new ArrayList<>();
                        for (RecentItem item : result) {
                            AbsImageInfo abs = item.imageInfo;
                            if (!(abs instanceof RecentDeleteInfo)) {
                                continue;
                            }
                            RecentDeleteInfo info = (RecentDeleteInfo) abs;
                            info.deleteFlag = 1;
                            infos.add(info);

                        }

                        RecentDeleteDao.getInstance().updateByHidePath(infos);

                        ArrayList<RecentDeleteInfo> deleteInfos = new ArrayList<>();
                        for (RecentItem item : result) {
                            AbsImageInfo abs = item.imageInfo;
                            if (!(abs instanceof RecentDeleteInfo)) {
                                continue;
                            }
                            RecentDeleteInfo info = (RecentDeleteInfo) abs;
                            deleteInfos.add(info);
                        }
                        // deleteThoroughly runs only when at least one selected item is a
                        // RecentDeleteInfo.
                        if (deleteInfos.size() > 0) {
                            RecentDeleteManager.deleteThoroughly(deleteInfos, new ImageManager.ImageOperationCallback() {
                                @Override
                                public void onItemProcessed(ImageInfo item) {

                                }

                                @Override
                                public void onComplete(ArrayList<ImageInfo> items) {

                                }

                                @Override
                                public void onFinish() {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                        }
                        // The extra report is sent only when every item was selected at confirm
                        // time.
                        if (isAll) {
                            ReportFacade.addItem(81135);
                        }
                        ReportFacade.addItem(81134);
                    }
                });
            }
        });

        builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        BaseDialog dialog = (BaseDialog) builder.createDialog(2);
        dialog.show();
    }

    /**
     * Loads the list off the main thread and hands it to the adapter as an init task. A null list
     * leaves the adapter unchanged.
     */
    private void loadRecentDeleteData() {
        //不相等则为并没有在执行，执行映射到true
        if (loading.compareAndSet(true, true)) {
            return;
        }
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                // The flag is set when the worker starts and cleared when it ends, so a call
                // during a running load returns early. lastLoadTime is stamped at the same moment.
                loading.compareAndSet(false, true);
                lastLoadTime = System.currentTimeMillis();
                List<RecentDeleteInfo> localRecentDeleteInfos = RecentDeleteManager.getRecentDeleteList(false);
                if (localRecentDeleteInfos != null) {
                    ItemTag task = new ItemTag("init");
                    task.tag = localRecentDeleteInfos;
                    // The task is queued from the worker thread; the adapter applies it and
                    // reports back through onTaskComplete.
                    mAdapter.enqueue(task);
                }
                loading.compareAndSet(true, false);
            }
        });
    }

    /**
     * Public entry point for switching modes. fromAction 4 enters select mode with NORMAL style
     * and selects the given position. Action 5 clears the selection and leaves select mode with
     * NONE style. Other codes only reach the editor bar. The bar always gets the code and the
     * zero-selection tip first, even when action 4 then stops on an empty list with a tip and
     * keeps the old mode.
     */
    public void setEditMode(int position, int fromAction) {
        if (mAdapter == null) {
            return;
        }
        if (mEditorBar != null) {
            mEditorBar.onCountChanged(fromAction);
            mEditorBar.onTextResult(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips), 2);
        }
        switch (fromAction) {
            case 4:
                if (mAdapter.getItemCount() < 1) {
                    ToastUtils.showBottomTipByRes(R.string.cloud_album_can_not_editor, ToastUtils.TipType.TYPE_ORANGE);
                    return;
                }
                // The selection is cleared before the mode changes, so entering select mode never
                // carries over old picks.
                mAdapter.clearSelection();
                mAdapter.setSelectMode(true);
                mAdapter.setSelectType(OptionType.NORMAL);
                toggleItemSelection(position);
                break;
            case 5:
                mAdapter.clearSelection();
                mAdapter.setSelectMode(false);
                mAdapter.setSelectType(OptionType.NONE);
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_recycle, container, false);
    }

    /**
     * Cancels queued adapter tasks and stops scrolling as the view goes away. Unregistering here
     * pairs with the registration in onViewCreated, so a recreated view registers again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAdapter != null) {
            mAdapter.cancelAll();
        }
        if (mRecyclerView != null) {
            mRecyclerView.stopScroll();
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Handles clicks on controls in the host's editor bar. The select-all button compares its own
     * text with choose_all and choose_no_all, so updateSelectState must keep that text in step.
     * toggleSelectAll runs only when the adapter's state disagrees with the label.
     */
    @Override
    public void onViewBound(View view) {
        switch (view.getId()) {
            case R.id.iv_close_editor:
                setEditMode(-1, 5);

                break;
            case R.id.tv_editor_right:
                TextView tv = (TextView) view;
                if (tv.getText().equals(getString(R.string.choose_all))) {
                    if (!mAdapter.isAllSelected()) {
                        mAdapter.toggleSelectAll();
                    }
                } else if (tv.getText().equals(getString(R.string.choose_no_all))) {
                    if (mAdapter.isAllSelected()) {
                        mAdapter.toggleSelectAll();
                    }
                }
                break;
            case R.id.tv_recent_delete_recover:
                showRecoverDialog();
                break;
            case R.id.tv_recent_delete_thorough:
                showThoroughDeleteDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Applies list changes posted on the bus, on the main thread and only while the view is alive.
     * Status 1 queues an image_info delete of the given items, and 2 reloads from storage. Status
     * 3 queues an image_info init task with the recovered items, and 4 queues a list_item delete
     * of the given rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final RecentDeleteResult recentDeleteResult) {
        if (recentDeleteResult == null) {
            return;
        }
        if (!isViewAlive()) {
            return;
        }

        switch (recentDeleteResult.status) {
            case 1:
                // Each list is copied before queuing, so the adapter's task holds its own list.
                ArrayList removedList = new ArrayList<>(recentDeleteResult.recentItems);
                ItemTag removeTask = new ItemTag("delete", "image_info");
                removeTask.tag = removedList;
                mAdapter.enqueue(removeTask);
                break;
            case 2:
                loadRecentDeleteData();
                break;
            case 3:
                ArrayList recoveredList = new ArrayList<>(recentDeleteResult.recentItems);
                ItemTag initTask = new ItemTag("init", "image_info");
                initTask.tag = recoveredList;
                mAdapter.enqueue(initTask);
                break;
            case 4:
                ItemTag task = new ItemTag("delete", "list_item");
                task.tag = new ArrayList<>(recentDeleteResult.albumItems);
                mAdapter.enqueue(task);
                break;
            default:
                break;
        }
    }

    /**
     * Back leaves select mode and consumes the key. Otherwise false lets the host handle it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mAdapter != null && mAdapter.isSelectMode()) {
                setEditMode(-1, 5);

                return true;
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mRecyclerView != null) {
            mRecyclerView.stopScroll();
        }
    }

    /**
     * Rebinds every row, then purges expired entries on the recent-delete executor.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter == null) {
            return;
        }
        mAdapter.notifyDataSetChanged();
        RecentDeleteManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                RecentDeleteManager.deleteExpired();
            }
        });
    }

    /**
     * Fast-scroll hook: returns the item under x = 10 at the given y, or null when the list is
     * empty or not set up.
     */
    @Override
    public RecentItem convertOffset(float offset) {
        RecentItem entry = null;
        if (mRecyclerView != null && mAdapter != null && mAdapter.getItemCount() > 0) {
            View view = mRecyclerView.findChildViewUnder(10, offset);
            int pos = mRecyclerView.getChildLayoutPosition(view);
            entry = mAdapter.getItemAt(pos);
        }
        return entry;
    }

    /**
     * Reads the start action from edit_type, defaulting to 5, and takes the activity as the editor
     * bar when it implements ResultCallback. It then builds the views and registers for events.
     * The bar must be set before initViews, so the initial setEditMode can reach it.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int action = 5;

        if (getArguments() != null) {
            action = getArguments().getInt("edit_type", 5);
        }
        if (getActivity() instanceof ResultCallback) {
            mEditorBar = (ResultCallback) getActivity();
        }

        initViews(view, action);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Called when the page's content is shown. It reloads when the last load started more than 10
     * seconds ago: 12000 ms since lastLoadTime triggers a reload, 8000 ms does not. It then sends
     * the editor bar the timeline label and whether the list is scrolled, as code 3 with 0 at the
     * top and 1 otherwise.
     */
    @Override
    public void markContentLoaded() {
        super.markContentLoaded();
        if ((System.currentTimeMillis() - lastLoadTime) > 10 * 1000) {
            loadRecentDeleteData();
        }
        if (mEditorBar != null) {
            mEditorBar.onTextResult(getString(R.string.str_bottom_bar_time_line), 1);
        }
        if (mEditorBar != null) {
            if (getScrollOffset() == 0) {
                mEditorBar.onResult(3, 0, 0);
            } else {
                mEditorBar.onResult(3, 0, 1);
            }

        }
    }
}
