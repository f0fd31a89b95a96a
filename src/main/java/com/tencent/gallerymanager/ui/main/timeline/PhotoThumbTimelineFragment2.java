/*
 * Shows the device's local photos as a grid timeline with full-width date headers and ad rows, and
 * runs a selection mode for backing up or acting on chosen photos. Image lists come from
 * ImageManager, from the magic box or from EventBus events, and reach LocalTimelineAdapter as
 * queued ItemTag actions such as init, add and delete; the adapter reports back through
 * onTaskComplete, which decides whether the empty view is shown. setEditMode switches the adapter
 * between browsing and selection and hides or restores the ad bars and tool strip, while
 * MagicBoxView is inflated lazily, mirrors the current selection and reports its bar heights for
 * margin updates. Deferred work waits in flags (pendingRefresh, pendingVisibleCheck,
 * desktopBackupPending) until the fragment is resumed or the adapter finishes. Event bus
 * registration starts in onViewCreated after initViews and ends in onDestroyView.
 */
package com.tencent.gallerymanager.ui.main.timeline;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.report.operation.CloudOperationReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.bigphotoview.BigPhotoActivity;
import com.tencent.gallerymanager.event2.CloudImagesEvent;
import com.tencent.gallerymanager.event2.EventMessage;
import com.tencent.gallerymanager.event2.IdEvent;
import com.tencent.gallerymanager.event2.ImageEvent;
import com.tencent.gallerymanager.event2.ImageItemEvent;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.event2.MediaEvent;
import com.tencent.gallerymanager.event2.SimpleEvent;
import com.tencent.gallerymanager.event2.TitleHolder;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ad.cache.AdCacheManager;
import com.tencent.gallerymanager.facerect.FaceImageList;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.notification.CleanNotiTask;
import com.tencent.gallerymanager.notification.ShortcutNotifier;
import com.tencent.gallerymanager.promo.task.TaskManager;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.TimeLineItem;
import com.tencent.gallerymanager.prefs.CloudSpacePrefs;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.ui.adapter.BaseTaskAdapter;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.LocalTimelineAdapter;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionCounter;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.callback.IndexCallback;
import com.tencent.gallerymanager.ui.callback.ItemActionCallback;
import com.tencent.gallerymanager.ui.callback.ResultCallback;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.components.damufastscroller.TimeLineFastScroller;
import com.tencent.gallerymanager.ui.components.damufastscroller.base.OffsetConverter;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.export.ExportRequest;
import com.tencent.gallerymanager.ui.export.ItemViewState;
import com.tencent.gallerymanager.ui.holder.CloudPhotoViewHolder;
import com.tencent.gallerymanager.ui.holder.PhotoDateViewHolder;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.cloudspace.cards.GuideTipsReporter;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCommonPhotoViewActivity;
import com.tencent.gallerymanager.ui.main.timeline.magicbox.MagicBoxView;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.SeniorToolManager;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.event.ToolResultEvent;
import com.tencent.gallerymanager.ui.main.tips.TipsPopItem;
import com.tencent.gallerymanager.ui.main.tips.TransmitTipsManager;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;
import com.tencent.gallerymanager.ui.view.RecyclerViewHeader;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NetworkDialogs;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements four callback interfaces: adapter task progress, fast-scroller offset conversion,
 * magic box events and per-item export actions. One instance is registered as task callback and
 * scroller with the adapter and as listener with MagicBoxView.
 */
public class PhotoThumbTimelineFragment2 extends BaseFragment2 implements BaseTaskAdapter.TaskCallbacks, OffsetConverter<TimeLineItem>, MagicBoxView.MagicBoxViewListener, ItemActionCallback<AbsImageInfo> {

    /**
     * Glide-backed loader with preloading on; it is attached as preloader to the grid in initViews
     * and also handed to MagicBoxView, so both draw thumbnails through the same loader.
     */
    private GlideImageLoader<TimeLineItem> glideRequests;
    private LocalTimelineAdapter adapter;
    /**
     * Read from the view_type argument; 1 makes loadLocalImages read the images for viewPath, any
     * other value reads the full timeline list, and several reports branch on it too.
     */
    private int viewType;
    /**
     * Folder key read from the view_path argument; ImageListEvent id 5 compares event names with
     * it case-insensitively.
     */
    private String viewPath;
    private NCGridLayoutManager layoutManager;
    /**
     * Set when a visibility check could not read the range because the tool strip was not mostly
     * shown; the next idle scroll then retries the check even if paths are already held.
     */
    private boolean needsScrollLoad = false;
    /**
     * Images waiting to be added in one batch; guarded by its own monitor because queueImages
     * fills it and refreshRunnable drains it.
     */
    private ArrayList<ImageInfo> pendingImages = new ArrayList<>();
    /**
     * Counts how often the pending batch was postponed since the last run; volatile so the reset
     * inside refreshRunnable is seen by queueImages.
     */
    private volatile int refreshCount = 0;
    // Adds the queued images that the adapter does not hold yet
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Reset first so that calls arriving after this run starts may postpone a fresh batch
            // again.
            refreshCount = 0;
            ArrayList<ImageInfo> snapshot = null;

            // The list is copied and cleared under the lock and processed outside it, so
            // queueImages waits only for the copy, not for the adapter lookups.
            synchronized (pendingImages) {
                if (pendingImages.size() > 0) {
                    snapshot = new ArrayList<>();
                    snapshot.addAll(pendingImages);
                    pendingImages.clear();
                }
            }

            if (snapshot != null && snapshot.size() > 0) {
                ArrayList<AbsImageInfo> filtered = new ArrayList<>();
                for (AbsImageInfo image : snapshot) {
                    // A negative position means the adapter has no item with this key; images
                    // already shown are dropped so a repeated event does not add duplicates.
                    if (adapter.getPositionByPath(image.getKey()) < 0) {
                        filtered.add(image);
                    }
                }

                if (filtered.size() > 0) {
                    ItemTag action = new ItemTag("add");
                    action.tag = filtered;
                    adapter.enqueue(action);
                }
            }
        }
    };
    /**
     * Set when a tool result asked for a visible-item check while the fragment was not resumed or
     * was paused; onResume or markContentLoaded runs the check later and clears it.
     */
    private boolean pendingVisibleCheck = false;
    /**
     * Routes item clicks by selection mode, adapter view type and the clicked child view id. View
     * type 1 is a photo cell, 3 and 4 carry item and banner ads, and other types react only to the
     * tv_backup view.
     */
    private ViewClickCallback itemClickListener = new ViewClickCallback() {
        @Override
        public synchronized void onItemClick(View view, int pos) {
            if (adapter != null && adapter.isSelectMode()) {
                // In selection mode the tv_backup view toggles the item at pos whatever its type,
                // and the magic box is refreshed with the new selection.
                if (view.getId() == R.id.tv_backup) {
                    selectItem(pos);
                    if (magicBoxView != null) {
                        magicBoxView.refreshImages(adapter.getSelectedImageInfos());
                    }
                } else if (1 == adapter.getItemViewType(pos)) {
                    if (view.getId() == R.id.img_photo_select_mark) {
                        selectItem(pos);
                        if (magicBoxView != null) {
                            magicBoxView.refreshImages(adapter.getSelectedImageInfos());
                        }
                    } else {
                        // The preview gets every type-1 item of the adapter, so it can page
                        // through all photo cells, and reports each toggle back through the
                        // listener below.
                        String path = adapter.getItem(pos).imageInfo.getKey();
                        ArrayList<GalleryItem> clouds = new ArrayList<>();
                        for (GalleryItem galleryItem : adapter.getDataList()) {
                            if (galleryItem.itemType == 1) {
                                clouds.add(galleryItem);
                            }
                        }
                        // Both flags are true unless the adapter sort type is UPLOAD, which in
                        // this class is set only by setEditMode option 3.
                        SelectCommonPhotoViewActivity.startDefault(getActivity(), path, adapter
                                        .sortType != OptionType.UPLOAD,
                                adapter.sortType != OptionType.UPLOAD, clouds, new SelectCommonPhotoViewActivity
                                        .OnImageSelectListener() {
                                    @Override
                                    public void onSelectionChanged(AbsImageInfo abc, boolean selected) {
                                        // The preview reports images, not positions, so the
                                        // position is looked up again by key; selectItem ignores a
                                        // negative result, so an image no longer in the grid is
                                        // skipped.
                                        int pos = adapter.getPositionByPath(abc.getKey());
                                        selectItem(pos);
                                        if (magicBoxView != null) {
                                            magicBoxView.refreshImages(adapter.getSelectedImageInfos());
                                        }
                                    }
                                });
                    }
                }
            } else if (adapter != null) {
                int itemViewType = adapter.getItemViewType(pos);
                if (1 == itemViewType) {
                    try {
                        AbsImageInfo mainFileId = adapter.getItem(pos).imageInfo;
                        String path = mainFileId.getKey();
                        // Opens the full-screen viewer at the tapped photo with the adapter's
                        // image list; any exception while reading the item is printed and the
                        // click is dropped.
                        BigPhotoActivity.startWithList(getActivity(), path, adapter.getSelectedImageInfoList(), 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (4 == itemViewType) {
                    TimeLineItem timelineItem = adapter.getItem(pos);
                    if (timelineItem.bannerAd != null) {
                        if (view.getId() == R.id.remark_tv) {
                            AdCacheManager.getInstance().removeAd(timelineItem.bannerAd);
                            ArrayList<TimeLineItem> removeListTmp = new ArrayList<>();
                            removeListTmp.add(timelineItem);
                            // The list_item subtitle goes with lists of TimeLineItem rows, while
                            // the event handlers below use image_info with lists of images.
                            ItemTag addTag = new ItemTag("delete", "list_item");
                            addTag.tag = removeListTmp;
                            adapter.enqueue(addTag);
                        } else {
                            AdCacheManager.getInstance().handleAdClick(getActivity(), timelineItem.bannerAd);
                        }
                    }
                } else if (3 == itemViewType) {
                    TimeLineItem timelineItem = adapter.getItem(pos);
                    if (view.getId() == R.id.iv_ad_close && timelineItem != null && timelineItem.itemAd != null) {
                        AdCacheManager.getInstance().removeAd(timelineItem.itemAd);
                        ArrayList<TimeLineItem> removeListTmp = new ArrayList<>();
                        removeListTmp.add(timelineItem);
                        ItemTag addTag = new ItemTag("delete", "list_item");
                        addTag.tag = removeListTmp;
                        adapter.enqueue(addTag);

                    } else if (view.getId() == R.id.img_photo_thumb && timelineItem != null) {
                        AdCacheManager.getInstance().handleAdClick(getActivity(), timelineItem.itemAd);
                    }
                } else {
                    // Any other view type reacts only to tv_backup, which enters backup selection
                    // (option 3) and selects the item at pos.
                    if (view.getId() == R.id.tv_backup) {
                        // The first row may be highlighted by the EventMessage 200 handler;
                        // tapping it clears the highlight and stores a second flag so that handler
                        // never turns it on again.
                        if (pos == 0) {
                            PrefStore.getInstance().putBoolean("R_D_B_T_R", false);
                            PrefStore.getInstance().putBoolean("R_D_B_T_R_H_C", true);
                            adapter.setFirstItemHighlight(false);
                            adapter.notifyItemChanged(0);
                        }
                        // setEditMode must run first because option 3 clears the selection;
                        // selecting before it would be undone.
                        setEditMode(pos, 3);
                        selectItem(pos);
                        if (magicBoxView != null) {
                            magicBoxView.show();
                            magicBoxView.refreshImages(adapter.getSelectedImageInfos());
                            updateSelectAllText();
                        }
                        ReportFacade.addItem(82614);
                        ReportFacade.addItem(82616);
                        ReportFacade.addItem(80636);
                        TaskManager.getInstance().recordShow(2000);
                    }
                }
            }
            // Reported after every click, in both modes and for every view type.
            TimelineReporter.reportFirstUse(84461);
        }
    };
    /**
     * A long press in selection mode toggles the item like a tap; outside it enters selection with
     * option 4 and opens the magic box with the current selection.
     */
    private ViewLongClickCallback itemLongClickListener = new ViewLongClickCallback() {
        @Override
        public synchronized void onItemLongClick(View view, int pos) {
            if (adapter != null) {
                GalleryActionUtils.vibrate(100L);
                if (adapter.isSelectMode()) {
                    selectItem(pos);
                    if (magicBoxView != null) {
                        magicBoxView.refreshImages(adapter.getSelectedImageInfos());
                    }
                } else {
                    ReportFacade.addItem(82614);
                    ReportFacade.addItem(82615);
                    // Option 4 selects pos itself, or shows a toast instead when the adapter is
                    // empty; the magic box is opened in either case.
                    setEditMode(pos, 4);
                    ensureMagicBoxView();
                    if (magicBoxView != null) {
                        magicBoxView.setImages(adapter.getSelectedImageInfos());
                    }
                    updateSelectAllText();
                }

                TaskManager.getInstance().recordShow(2000);
            }
        }
    };
    /**
     * Ensures the shortcut extra of the activity intent is handled once per fragment instance,
     * since the same intent is read on every resume.
     */
    private boolean shortcutHandled = false;
    /**
     * A backup selection requested by the desktop argument or the shortcut while the adapter was
     * busy; onTaskComplete performs it once the adapter finishes.
     */
    private boolean desktopBackupPending = false;
    /**
     * Hold the list's original margins, captured on the first onBarHeightsChanged; -1 means not
     * captured yet.
     */
    private int savedTopMargin = -1;
    private int savedBottomMargin = -1;
    /**
     * Cached pixel size of the sticker dimension, read once on demand; -1 means not read yet.
     */
    private int stickerHeight = -1;
    /**
     * The select-all label is shown only in the magic box's ALL state, or while no box exists, and
     * hidden in other states; its text also decides what toggleSelectAll does, so the two must
     * stay in step.
     */
    private void updateSelectAllText() {
        if (adapter == null || editRightText == null) {
            return;
        }
        if (magicBoxView != null && magicBoxView.getViewState() != MagicBoxView.ViewState.VIEW_STATE_ALL) {
            editRightText.setVisibility(View.INVISIBLE);
            return;
        }
        editRightText.setVisibility(View.VISIBLE);
        String title = getString(adapter.isAllSelected() ? R.string.choose_no_all : R.string.choose_all);
        editRightText.setText(title);
    }

    /**
     * Posts a cloud-space guide tip on the event bus when cloud space is available with less than
     * 800 free, unless the stored flag, which defaults to true, was turned off.
     */
    private void showCloudSpaceTip() {
        if (CloudSpacePrefs.isAvailable() && CloudSpacePrefs.getFreeSpace() < 800) {
            boolean result = PrefStore.getInstance().getBoolean("spkey_qwwds", true);
            String log = "showNewCloudSpaceGuid:" + result;
            if (result) {
                TipsPopItem item = new TipsPopItem();
                item.popType = 9;
                item.text = "云空间搬到这里来啦~";
                item.setFlags(24);

                EventBus.getDefault().post(item);
            }
        }
    }

    /**
     * Marks which magic box category was active when an item got toggled, so reportEditorEvent can
     * tell one category from several; the flags are not cleared anywhere in this class.
     */
    private void recordViewState() {
        if (magicBoxView == null) {
            return;
        }
        MagicBoxView.ViewState state = magicBoxView.getViewState();
        switch (state) {
            case VIEW_STATE_CLASSIFY:
                editorCategoryShown[0] = true;
                ReportFacade.addItem(82624);
                break;
            case VIEW_STATE_PEOPLE:
                editorCategoryShown[1] = true;
                ReportFacade.addItem(82622);
                break;
            case VIEW_STATE_LOCATION:
                editorCategoryShown[2] = true;
                ReportFacade.addItem(82623);
                break;
            case VIEW_STATE_ALL:
                editorCategoryShown[3] = true;
                ReportFacade.addItem(82621);
                break;
            default:
                break;
        }
    }

    /**
     * Reports one item when two or more categories were used and another when exactly one was;
     * with none, nothing is reported. Example: flags {true, false, true, false} count 2 and send
     * the first report.
     */
    private void reportEditorEvent() {
        int count = 0;
        for (boolean b : editorCategoryShown) {
            if (b) {
                count++;
            }
        }

        if (count >= 2) {
            ReportFacade.addItem(82625);
        } else if (count == 1) {
            ReportFacade.addItem(82626);
        }
    }

    private void reportEmptyStateShown() {
        ReportFacade.addItem(84038);
    }

    /**
     * Debounces incoming images: each call adds to the pending list and pushes the run back by 800
     * ms, but only three postponements are allowed before the run fires.
     */
    private void queueImages(ArrayList<ImageInfo> images) {
        synchronized (pendingImages) {
            pendingImages.addAll(images);
        }
        // The host must be a FrameActivity; its handler runs the batch.
        Handler handler = ((FrameActivity) getActivity()).getHandler();
        // Example: calls at 0, 100, 200 and 300 ms post the run for 800, 900 and 1000 ms; the
        // fourth call finds the count at 3, leaves the post in place, and the run at 1000 ms
        // drains all four batches.
        if (refreshCount < 3) {
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 800L);
            refreshCount++;
        }
    }

    /**
     * Copies the ImageManager list into a new list, for the folder at viewPath when viewType is 1
     * and for the whole timeline otherwise.
     */
    private ArrayList<ImageInfo> loadLocalImages() {
        ArrayList<ImageInfo> images = new ArrayList<>();
        if (viewType == 1) {
            images.addAll(ImageManager.getInstance().getLocalImages(viewPath));
        } else {
            images.addAll(ImageManager.getInstance().getLocalImages("xx_media_type_timeline"));
        }
        return images;
    }

    /**
     * Estimates the scrolled distance in pixels from the first child, taking every row as tall as
     * that child; returns 0 without adapter data or when the estimate is negative.
     */
    private int getScrollOffset() {
        if (recyclerView == null || layoutManager == null || adapter == null || adapter.getItemCount() <= 0) {
            return 0;
        }
        View view = recyclerView.getChildAt(0);
        // Example: first visible position 3, child height 200 and decorated bottom 150 give (3 +
        // 1) * 200 - 150 = 650.
        int offset = view == null ? 0 : (layoutManager.findFirstVisibleItemPosition() + 1) * view.getHeight() -
                layoutManager.getDecoratedBottom(view);
        return offset > -1 ? offset : 0;
    }

    /**
     * Refreshes selectedPaths from the grid's visible range and posts them as tool result 10004.
     * The posted result is a list, so this fragment's own ToolResultEvent handler, which acts only
     * on Boolean results, ignores it.
     */
    private void checkVisibleItems(RecyclerView recyclerView, boolean aggressive) {
        if (seniorTool == null || !seniorTool.isRecyclerViewMostlyShown()) {
            // When the tool strip is not mostly shown the range is not read; an aggressive call
            // instead flags a retry for the next idle scroll and republishes the current paths
            // unchanged.
            if (aggressive) {
                needsScrollLoad = true;
                EventBus.getDefault().post(new ToolResultEvent(10004, copySelectedPaths()));
            }
            return;
        }
        if (recyclerView == null || layoutManager == null || adapter == null || adapter.getItemCount() <= 0) {
            return;
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();

        // Needs at least two visible positions; otherwise the stored paths are left as they are.
        if (first < last) {
            List<String> paths = new ArrayList<>();
            List<AbsImageInfo> images = adapter.getSelectedImageInfoList();
            // Paths come from the start of the adapter's image list, one per visible position, and
            // only when that list is longer than last - first; otherwise an empty list replaces
            // the stored paths. Example: first 2 and last 13 need more than 11 images and take the
            // first 12 paths.
            if (images != null && images.size() > last - first) {
                for (int i = 0; i <= last - first; i++) {
                    paths.add(images.get(i).path);
                }
            }
            setSelectedPaths(paths);
        }
        // Cleared once the tool strip was mostly shown and the adapter had items, even when too
        // few positions were visible to read a range.
        needsScrollLoad = false;
    }

    /**
     * Runs an aggressive check after 500 ms, giving the list time to lay out; nothing happens
     * while handler is null.
     */
    private void scheduleDelayedCheck() {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkVisibleItems(recyclerView, true);
                }
            }, 500L);
        }
    }

    /**
     * A null list is ignored. The list is replaced under its monitor, and a snapshot rather than
     * the live list is posted.
     */
    private void setSelectedPaths(List<String> temp) {
        if (selectedPaths != null && temp != null) {
            synchronized (selectedPaths) {
                selectedPaths.clear();
                selectedPaths.addAll(temp);
            }
            EventBus.getDefault().post(new ToolResultEvent(10004, copySelectedPaths()));
        }
    }

    /**
     * Returns a copy taken under the list's monitor, so callers such as the tool strip predicate
     * iterate without holding the lock.
     */
    private List<String> copySelectedPaths() {
        List<String> temp = new ArrayList<>();
        if (selectedPaths != null) {
            synchronized (selectedPaths) {
                for (String path : selectedPaths) {
                    temp.add(path);
                }
            }
        }
        return temp;
    }

    /**
     * Decides on a worker thread whether to remind the user of photos not backed up yet, and posts
     * an ImageItemEvent plus a shortcut notification task when it does.
     */
    private void checkBackupNotification() {
        // The adapter list is read on the calling thread before the task is submitted; the worker
        // only sees this reference.
        final ArrayList<AbsImageInfo> datas = (adapter == null ? new ArrayList<AbsImageInfo>() : adapter
                .getSelectedImageInfoList());
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                long beginTime = System.currentTimeMillis();
                boolean isLogin = AccountInfoManager.getInstance().isLoggedIn();
                if (isLogin) {
                    long lastPushTime = PrefStore.getInstance().getLong("L_B_P_T_S_T", 0L);
                    // True when no push was recorded or the last one is more than 24 hours
                    // (86,400,000 ms) old.
                    boolean time24 = (lastPushTime == 0) || (System.currentTimeMillis() - lastPushTime > 24 * 60 * 60 *
                            1000);
                    // A stored time in the future, for example after the clock was set back, also
                    // counts as expired so the reminder is not blocked for good.
                    if (lastPushTime > System.currentTimeMillis()) {
                        time24 = true;
                    }
                    // Serialises this check with any other code that locks on
                    // LocalTimelineAdapter.class.
                    synchronized (LocalTimelineAdapter.class) {
                        // Works only with a non-empty list and cloud cache state 3; otherwise
                        // nothing is checked or posted.
                        if (datas != null && datas.size() > 0 && CloudImageManager.getInstance().getCacheState() == 3) {
                            long lastModified = 0;
                            long lastPushModified = PrefStore.getInstance().getLong("L_F_P_T", 0L);
                            for (int i = 0; i < datas.size(); ++i) {
                                AbsImageInfo info = datas.get(i);
                                // Takes the taken date of the first local, non-hidden item in list
                                // order and stops there; with none found lastModified stays 0.
                                if (info != null && !info.isCloud() && !ImageInfoUtils.isHidden(info)) {
                                    lastModified = ImageInfoUtils.getTakenDate(info);
                                    break;
                                }
                            }
                            // A stored photo time later than now is replaced by the one just
                            // found, so a wrong value cannot suppress later reminders.
                            if (lastPushModified > System.currentTimeMillis()) {
                                PrefStore.getInstance().putLong("L_F_P_T", lastModified);
                                lastPushModified = lastModified;
                            }
                            // Passes when U_P_T_C has been stored as false, or when a newer local
                            // photo exists and the 24-hour window has passed.
                            if (!PrefStore.getInstance().getBoolean("U_P_T_C", true) || (lastPushModified < lastModified &&
                                    time24)) {
                                // Element 0 is the candidate count and element 1 their total size;
                                // the reminder is sent only when the count is positive.
                                long[] notBackupCount = countBackupCandidates(datas);
                                if (notBackupCount[0] > 0) {
                                    ImageItemEvent event = new ImageItemEvent(0, ((int) notBackupCount[0]), notBackupCount[1]);
                                    AbsImageInfo firstInfo = datas.get(0);
                                    event.imageInfo = firstInfo;
                                    EventBus.getDefault().post(event);
                                    // Stored as false after a reminder, which makes the first half
                                    // of the check above pass on later runs.
                                    PrefStore.getInstance().putBoolean("U_P_T_C", false);
                                    String bodyDes = String.format(GalleryActionUtils.getStringRes(R.string
                                            .short_cut_no_back_photos), (int) notBackupCount[0]);

                                    ArrayList<AbsImageInfo> notInCloudInfoList = new ArrayList<>();
                                    // The preview list is filled only when the adapter list has at
                                    // least 6 items, and then holds the first 6 images that are
                                    // not backed up; with fewer items the task gets an empty list.
                                    if (!CollectionUtils.isCollectionEmpty(datas) && datas.size() >= 6) {
                                        int maxCount = 6;
                                        int count = 0;
                                        for (AbsImageInfo info : datas) {
                                            if (ImageInfoUtils.isNotBackedUp(info)) {
                                                if (count == maxCount) {
                                                    break;
                                                }
                                                count++;
                                                notInCloudInfoList.add(info);
                                            }
                                        }
                                    }

                                    // Notification task whose body carries the candidate count and
                                    // whose action label offers an immediate backup.
                                    ShortcutNotifier.getInstance().addTask(new CleanNotiTask(notInCloudInfoList, 15, 0
                                            , bodyDes, null, GalleryActionUtils.getStringRes(R.string.shot_cut_back_right_now), -1, ""));

                                }
                            }
                            String log = " push backup image time = " + (System.currentTimeMillis() - beginTime);
                        }
                    }
                }
            }
        }, "noti_push_timeline_check");
    }

    /**
     * Counts items with a non-empty display name that are not ready and sums their sizes. Example:
     * sizes 100 and 250 not ready plus one ready item give {2, 350}; an empty list gives {0, 0}.
     */
    private long[] countBackupCandidates(ArrayList<AbsImageInfo> infoList) {
        long[] result = new long[2];
        for (AbsImageInfo info : infoList) {
            if (!TextUtils.isEmpty(info.displayName) && !info.isReady()) {
                result[0] += 1L;
                result[1] += info.size;
            }
        }
        return result;
    }

    /**
     * Reloads at once when resumed, also clearing the selection; otherwise onResume does the
     * reload later through pendingRefresh.
     */
    private void refreshOnResume() {
        if (isResumed()) {
            updateData(null);
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
            pendingRefresh = false;
            return;
        }
        pendingRefresh = true;
    }

    /**
     * Shows the selected count in the title, or the zero-select hint, and passes code 10 or 11 to
     * onCountChanged; the right-hand label is looked up in the activity on first use.
     */
    private void updateEditorTitle(boolean animate, int count) {
        if (editorCallback != null && isViewAlive()) {
            if (count > 0) {
                editorCallback.onTextResult(String.format(getString(R.string.select_count), count), 2);
                editorCallback.onCountChanged(10);
            } else {
                editorCallback.onCountChanged(11);
                editorCallback.onTextResult(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips), 2);
            }
            if (editRightText == null) {
                editRightText = (TextView) getActivity().findViewById(R.id.tv_editor_right);
            }
            updateSelectAllText();
        }
    }

    /**
     * Acts by comparing the label text: choose_all selects everything and hands the selection to
     * the magic box, choose_no_all clears it and empties the box; each branch first checks the
     * current state so a stale label cannot invert it.
     */
    private void toggleSelectAll(View view) {
        TextView selectAll = (TextView) view;
        if (selectAll.getText().equals(getString(R.string.choose_all))) {
            if (!adapter.isAllSelected()) {
                adapter.toggleSelectAll();
                if (magicBoxView != null) {
                    magicBoxView.setImages(adapter.getSelectedImageInfoList());
                }
            }
        } else if (selectAll.getText().equals(getString(R.string.choose_no_all))) {
            if (adapter.isAllSelected()) {
                adapter.toggleSelectAll();
                if (magicBoxView != null) {
                    magicBoxView.setImages(null);
                }
            }
        }
    }

    /**
     * Hiding touches only views that exist. Showing depends on the host: a FrameActivity without
     * storage permission gets the permission layout instead of the no-photo view.
     */
    private void showEmptyView(boolean show) {
        if (!show) {
            if (noPhotoLayout != null && noPhotoLayout.getVisibility() == View.VISIBLE) {
                noPhotoLayout.setVisibility(View.GONE);
            }
            if (noPermissionLayout != null) {
                noPermissionLayout.setVisibility(View.GONE);
            }
        } else if (getActivity() instanceof FrameActivity) {
            if (((FrameActivity) getActivity()).hasStoragePermission()) {
                // A ViewStub inflates only once, so the layout is kept and reused; its text
                // reflects whether ImageManager was loading at that first inflation and is not
                // updated on later calls.
                if (noPhotoLayout == null) {
                    noPhotoLayout = noPhotoViewStub.inflate();
                    noPhotoText = (TextView) noPhotoLayout.findViewById(R.id.none_photo_tv);
                    noPhotoImage = (ImageView) noPhotoLayout.findViewById(R.id.none_photo_iv);
                    noPhotoImage.setImageResource(R.mipmap.no_photo_timelist);
                    if (ImageManager.getInstance().isLoading()) {
                        noPhotoText.setText(getString(R.string.loading));
                    } else {
                        noPhotoText.setText(getString(R.string.photo_thumb_none_photo));
                    }
                }
                if (noPhotoLayout.getVisibility() != View.VISIBLE) {
                    noPhotoLayout.setVisibility(View.VISIBLE);
                }
                TransmitTipsManager.getInstance().removeTasksByType(9);
            } else {
                if (noPermissionLayout != null) {
                    noPermissionLayout.setVisibility(View.VISIBLE);
                    reportEmptyStateShown();
                }
                if (noPhotoLayout != null && noPhotoLayout.getVisibility() == View.VISIBLE) {
                    noPhotoLayout.setVisibility(View.GONE);
                }
            }
        } else {
            if (noPhotoLayout == null) {
                noPhotoLayout = noPhotoViewStub.inflate();
                noPhotoText = (TextView) noPhotoLayout.findViewById(R.id.none_photo_tv);
                noPhotoImage = (ImageView) noPhotoLayout.findViewById(R.id.none_photo_iv);
                noPhotoImage.setImageResource(R.mipmap.no_photo_timelist);
                noPhotoText.setText(getString(R.string.photo_thumb_none_photo));
            }
            if (noPhotoLayout.getVisibility() != View.VISIBLE) {
                noPhotoLayout.setVisibility(View.VISIBLE);
            }
            TransmitTipsManager.getInstance().removeTasksByType(9);
        }
    }

    /**
     * Negative positions, such as a failed path lookup, are ignored; the active magic box category
     * is recorded before the toggle.
     */
    private void selectItem(int pos) {
        if (pos > -1) {
            recordViewState();
            adapter.toggleItemSelected(pos);
        }
    }

    /**
     * True between resetPendingLoad and markContentLoaded; while set, tool results defer their
     * visibility check.
     */
    boolean paused = false;
    private String tag = PhotoThumbTimelineFragment2.class.getSimpleName();
    private ResultCallback editorCallback;
    private TimeLineFastScroller fastScroller;
    private View noPhotoLayout;
    private ViewStub noPhotoViewStub;
    private TextView noPhotoText;
    private ImageView noPhotoImage;
    private RecyclerViewHeader recyclerHeader;
    private MagicBoxView magicBoxView;
    private ViewStub magicBoxViewStub;
    private String tipText;
    private TimelineAdCard adBarHelper;
    private View noPermissionLayout;
    /**
     * Indexes 0 to 3 stand for the CLASSIFY, PEOPLE, LOCATION and ALL magic box states, as set in
     * recordViewState.
     */
    private boolean[] editorCategoryShown = new boolean[4];
    private SeniorToolManager seniorTool;
    /**
     * Paths currently published to the tool strip; every access synchronizes on the list itself.
     */
    private List<String> selectedPaths = new ArrayList<>();
    private TextView editRightText;
    /**
     * Set when a reload was requested while not resumed; onResume reloads and clears it.
     */
    private boolean pendingRefresh;
    private RecyclerView recyclerView;
    /**
     * Spacer above the list whose height follows the magic box bar; see onBarHeightsChanged.
     */
    private View placeholder;

    /**
     * Builds the views, the adapter with its per-sort selection styles, the grid layout and the
     * scroll and recycle listeners, then starts the first load. adapter, recyclerView and
     * layoutManager must exist before updateData and the event handlers run.
     */
    private void initViews(View rootView, int editType) {
        NetworkDialogs.handleNetworkState(getActivity(), 1);
        adBarHelper = new TimelineAdCard(getContext(), handler);

        ViewStub topAdStub = (ViewStub) rootView.findViewById(R.id.vs_timeline_ad_bar_s1);
        ViewStub imageAdStub = (ViewStub) rootView.findViewById(R.id.vs_timeline_ad_bar_s2);
        adBarHelper.setTopStub(topAdStub);
        adBarHelper.setImageStub(imageAdStub);
        ViewStub tipStub = (ViewStub) rootView.findViewById(R.id.vs_timeline_tips_view);
        fastScroller = (TimeLineFastScroller) rootView.findViewById(R.id.fast_scroller);
        // Stops parent views from intercepting the drag on the fast scroller; returning false
        // still lets the scroller handle the touch itself.
        fastScroller.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        noPhotoViewStub = (ViewStub) rootView.findViewById(R.id.vs_none_photo_layout);

        noPermissionLayout = rootView.findViewById(R.id.no_permission_layout);
        View jumpStep = noPermissionLayout.findViewById(R.id.jump_to_apply_permission);
        TextView tipTip = (TextView) noPermissionLayout.findViewById(R.id.no_permission_content);
        tipTip.setText(GalleryActionUtils.fromHtmlRes(R.string.no_permission_content_sub_tips));
        // Opens the permission guide only while a FrameActivity host is present and not finishing.
        jumpStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportFacade.addItem(84039);
                Activity activity = getActivity();
                if (activity != null && activity instanceof FrameActivity && !activity.isFinishing()) {
                    ((FrameActivity) activity).checkPermissionGuide(0);
                }
            }
        });

        glideRequests = new GlideImageLoader<>(this);
        glideRequests.setPreloadEnabled(true);

        adapter = new LocalTimelineAdapter(getActivity(), glideRequests, true, true);
        // Selection changes update the editor title only while a sort type other than NONE is set,
        // which setEditMode does only in selection mode.
        adapter.setStateListener(new BaseTaskAdapter.StateListener() {
            @Override
            public void onStateChanged(boolean selected, int count) {
                if (adapter.sortType != OptionType.NONE) {
                    updateEditorTitle(selected, count);
                }
            }
        });

        // Selection styles keyed by sort type: matches decides which items may be selected, and
        // bindViewHolder masks the others and sets each header's button text. Under UPLOAD_ALL
        // every type-1 cell matches.
        adapter.putStyle(OptionType.UPLOAD_ALL, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType sort) {
                if (adapter == null)
                    return false;

                if (item == null)
                    return false;

                if (item.itemType == 1) {
                    return true;
                }

                return false;
            }

            @Override
            public void bindViewHolder(GalleryItem data, OptionType sort, RecyclerView.ViewHolder holder) {
                // Type-1 cells are masked when they do not match, with no description.
                if (data.itemType == 1) {
                    boolean match = matches(data, sort);
                    ((CloudPhotoViewHolder) holder).showMask(!match, "");
                }
                if (data.itemType == 0) {
                    String text;
                    // The header button is hidden unless the header's counter for this sort equals
                    // its flagged count.
                    boolean invisible = (data.checkedState.getCountForKey(sort) != data.checkedState.flaggedCount);
                    switch (sort) {
                        case NONE:
                            text = getContext().getString(R.string.str_section_backup_text);
                            break;
                        default:
                            int passNum = data.checkedState.getCountForKey(sort);
                            // The section counts as fully chosen when the count for the sort plus
                            // the selected count equals the flagged count, and the label then
                            // offers to clear. Example: flagged 10, count 4 and selected 6 give
                            // choose-none; selected 5 gives choose-all.
                            boolean allCheked = (passNum + data.checkedState.selectedCount ==
                                    data.checkedState.flaggedCount);
                            text = getString(allCheked ? R.string.str_section_choose_none : R.string
                                    .str_section_choose_all);
                            break;
                    }
                    ((PhotoDateViewHolder) holder).setBackupText(invisible, text);
                }

            }
        });

        // Under UPLOAD only type-1 cells with backup status -1 or 3 match, and the mask shows a
        // description for the other statuses.
        adapter.putStyle(OptionType.UPLOAD, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType sort) {
                if (adapter == null)
                    return false;

                if (item == null)
                    return false;

                if (item.itemType == 1) {
                    int backupState = item.imageInfo.status;
                    if (backupState == -1 || backupState == 3) {
                        return true;
                    }
                }

                return false;
            }

            @Override
            public void bindViewHolder(GalleryItem data, OptionType sort, RecyclerView.ViewHolder holder) {
                if (data.itemType == 1) {
                    boolean match = matches(data, sort);
                    String desc = "";
                    int backState = data.imageInfo.status;
                    // Statuses 0, 1 and 4 show the in-queue text, 2 the already-backed-up text,
                    // and any other status an empty one.
                    if (backState != -1 && backState != 3) {
                        if (backState == 0 || backState == 1 || backState == 4) {
                            desc = PhotoThumbTimelineFragment2.this.getString(R.string.in_backup_queue);
                        } else if (backState == 2) {
                            desc = PhotoThumbTimelineFragment2.this.getString(R.string.had_backup);
                        }
                    }
                    ((CloudPhotoViewHolder) holder).showMask(!match, desc);
                }

                if (data.itemType == 0) {
                    boolean invisible = (data.checkedState.getCountForKey(sort) != data.checkedState.flaggedCount);
                    String logTag = PhotoThumbTimelineFragment2.this.tag;
                    String logContent = data.checkedState.getCountForKey(sort) + ";" + data.checkedState
                            .flaggedCount + ";" + data.checkedState.selectedCount;
                    String text;
                    switch (sort) {
                        case NONE:
                            text = getContext().getString(R.string.str_section_backup_text);
                            break;
                        default:
                            int passNum = data.checkedState.getCountForKey(sort);
                            boolean allCheked = (passNum + data.checkedState.selectedCount ==
                                    data.checkedState.flaggedCount);
                            text = allCheked ? getContext().getString(R.string.str_section_choose_none) : getContext
                                    ().getString(R.string.str_section_choose_all);
                            break;
                    }
                    if (holder instanceof PhotoDateViewHolder) {
                        ((PhotoDateViewHolder) holder).setBackupText(invisible, text);
                    }
                }
            }
        });

        // Under NONE cells are never masked and headers show the backup label; matches uses the
        // same status rule as UPLOAD.
        adapter.putStyle(OptionType.NONE, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType sort) {
                if (adapter == null)
                    return false;

                if (item == null)
                    return false;

                if (item.itemType == 1) {
                    int backupState = item.imageInfo.status;
                    if (backupState == -1 || backupState == 3) {
                        return true;
                    }
                }

                return false;
            }

            @Override
            public void bindViewHolder(GalleryItem data, OptionType sort, RecyclerView.ViewHolder holder) {
                if (data.itemType == 1) {
                    ((CloudPhotoViewHolder) holder).showMask(false, "");
                }

                if (data.itemType == 0) {
                    SelectionCounter checkedState = data.checkedState;
                    // A header without a counter keeps its button hidden instead of failing on the
                    // count.
                    boolean invisible = (checkedState == null || checkedState.getCountForKey(sort) !=
                            data.checkedState.flaggedCount);
                    String text = "";
                    switch (sort) {
                        case NONE:
                            text = getContext().getString(R.string.str_section_backup_text);
                            break;
                        default:
                            break;
                    }
                    if (holder instanceof PhotoDateViewHolder) {
                        ((PhotoDateViewHolder) holder).setBackupText(invisible, text);
                    }
                }
            }
        });

        // The first row's highlight persists through the stored flag, which the click and
        // EventMessage handlers write.
        adapter.setFirstItemHighlight(PrefStore.getInstance().getBoolean("R_D_B_T_R", false));
        adapter.setClickListener(itemClickListener);
        adapter.setCallbacks(this);
        adapter.setLongClickListener(itemLongClickListener);
        // On a range reset the list stops scrolling; every index is reported as safe.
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
        adapter.setScroller(this);

        layoutManager = new NCGridLayoutManager(getActivity(), ThumbLayoutConfig.getInstance(getActivity()).getColumnCount());
        layoutManager.setModuleName("time_line");
        // Types 0, 2 and 4, and positions without an item, span the full row; all other types take
        // one column. Example: with 4 columns a type-0 date header takes 4 spans and a photo 1.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                GalleryItem item = adapter.getItem(position);
                if (item != null) {
                    int itemType = item.itemType;
                    if (itemType != 0 && itemType != 2 && itemType != 4) {
                        return 1;
                    }
                    return ThumbLayoutConfig.getInstance(getActivity()).getColumnCount();
                }
                return ThumbLayoutConfig.getInstance(getActivity()).getColumnCount();
            }
        });

        magicBoxViewStub = (ViewStub) rootView.findViewById(R.id.magicbox_view_stub);

        recyclerHeader = (RecyclerViewHeader) rootView.findViewById(R.id.header);
        placeholder = rootView.findViewById(R.id.placeholder);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        fastScroller.setRecyclerView(recyclerView);
        recyclerView.setHasFixedSize(true);

        recyclerView.addItemDecoration(new GridSpacingDecoration3(true,
                ThumbLayoutConfig.getInstance(getActivity()).getSpacing(), false));
        // The header scrolls with the list; it is attached before the tool strip inside it is set
        // up.
        recyclerHeader.attachTo(recyclerView, 1);
        // The tool strip in the header; its recent-favourite entry skips photos the grid already shows.
        seniorTool = new SeniorToolManager(getActivity(), (BaseFragmentActivity) getActivity(), handler,
                (RecyclerView) rootView.findViewById(R.id.rv_recycler_view_senior_enter), path -> copySelectedPaths().contains(path));
        // With change animations off, notifyItemChanged rebinds a cell in place instead of
        // cross-fading it, so selection toggles do not flicker.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // lastReportTime lives in this listener, so the 30-second throttle below belongs to this
        // listener instance.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            long lastReportTime = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    String log = "onScrollStateChanged:" + newState;
                    // When the list settles, the visible-item check reruns if a retry is pending
                    // or no paths were published yet; the non-aggressive form neither flags a
                    // retry nor republishes when the tool strip is hidden.
                    if (needsScrollLoad || copySelectedPaths().isEmpty()) {
                        checkVisibleItems(PhotoThumbTimelineFragment2.this.recyclerView, false);
                    }
                    // Reports 85081 at most once every 30 seconds, and only when the tool strip is
                    // mostly scrolled away.
                    if (seniorTool != null && (System.currentTimeMillis() - lastReportTime > 30 * 1000)) {
                        if (seniorTool.isRecyclerViewMostlyHidden()) {
                            ReportFacade.addItem(85081);
                            lastReportTime = System.currentTimeMillis();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scroll deltas and the total vertical offset go to the magic box only while
                // resumed and in selection mode.
                if (PhotoThumbTimelineFragment2.this.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    if (adapter != null && adapter.isSelectMode()) {
                        if (magicBoxView != null) {
                            magicBoxView.onScrollOutside(dx, dy,
                                    PhotoThumbTimelineFragment2.this.recyclerView.computeVerticalScrollOffset());
                        }
                        String log = "onRVScrollOutside dx = " + dx + ", dy = " + dy + ", dis = "
                                + PhotoThumbTimelineFragment2.this.recyclerView.computeVerticalScrollOffset();
                    }
                }
            }
        });

        // Cancels the Glide load of a photo cell's thumbnail when its holder is recycled, as long
        // as the view is alive.
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                if (holder.getItemViewType() == 1 && isViewAlive()) {
                    CloudPhotoViewHolder oldHolder = (CloudPhotoViewHolder) holder;
                    Glide.with(PhotoThumbTimelineFragment2.this).clear(oldHolder.thumb);
                    String logTag = tag;
                }
            }
        });

        // Pool size is the rows that fit the screen height divided by the album item width, times
        // columns, times 2. For example 2400 / 200 = 12 rows at 4 columns gives 96 type-1 views.
        int size = getResources().getDisplayMetrics().heightPixels
                / ThumbLayoutConfig.getInstance(getActivity()).getAlbumItemWidth();

        recyclerView.getRecycledViewPool().setMaxRecycledViews(1,
                ThumbLayoutConfig.getInstance(getActivity()).getColumnCount() * size * 2);
        // With no view cache, rows leaving the screen go straight to the recycled pool, which
        // triggers the Glide clear above.
        recyclerView.setItemViewCacheSize(0);
        glideRequests.attachPreloader(recyclerView, adapter, adapter);
        // First load; with no list passed, updateData reads from ImageManager.
        updateData(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loads a list into the adapter as an init action, reading the local list when the argument is
     * null or empty, and toggles the empty view. A non-empty argument, as from onImagesSelected,
     * replaces the whole grid content.
     */
    public void updateData(ArrayList<ImageInfo> imageInfoList) {
        long start = System.currentTimeMillis();
        if (CollectionUtils.isCollectionEmpty(imageInfoList)) {
            imageInfoList = loadLocalImages();
        }
        String log = "PhotoThumbTimelineFragment updateData getLocalImages time elapse = " + (System.currentTimeMillis() - start) + " imagesize:" + imageInfoList.size();

        // While ImageManager is idle an empty list means no photos, so the grid is cleared and the
        // empty view shown.
        if (!ImageManager.getInstance().isLoading()) {
            if (CollectionUtils.isCollectionEmpty(imageInfoList)) {
                clearAdapterData();
                showEmptyView(true);
            } else {
                showEmptyView(false);
            }
        } else {
            // While loading, a non-empty list is dropped when the FrameActivity host lacks storage
            // permission; this branch returns before the init action, so no photos are shown.
            if (imageInfoList != null && imageInfoList.size() > 0) {
                FrameActivity activity = (FrameActivity) getActivity();
                if (!activity.hasStoragePermission()) {
                    clearAdapterData();
                    showEmptyView(true);
                    return;
                }
                showEmptyView(false);
            } else {
                showEmptyView(true);
            }
        }

        // Ads are cleared and re-applied from the cache on each load, so ad rows follow the
        // cache's current state.
        if (adapter != null && imageInfoList != null && imageInfoList.size() > 0) {
            adapter.clearAds();
            if (AdCacheManager.getInstance().isLoaded()) {
                adapter.setAds(AdCacheManager.getInstance().getTimeLineBannerAds(), AdCacheManager.getInstance().getTimeLineItemAds());
            }
            // The init action hands the complete list to the adapter queue; clearAdapterData sends
            // the same action with a null tag.
            ItemTag action = new ItemTag("init");
            action.tag = imageInfoList;
            adapter.enqueue(action);
        }

        String log2 = "PhotoThumbTimelineFragment updateData startProcessData time elapse = " + (System.currentTimeMillis() - start);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_thumb_timeline, container, false);
    }

    /**
     * Inflates the magic box from its stub on the first call and wires this fragment as its
     * listener; later calls only show it.
     */
    public void ensureMagicBoxView() {
        if (magicBoxView == null) {
            magicBoxView = (MagicBoxView) magicBoxViewStub.inflate();
            magicBoxView.init(getActivity(), glideRequests);
            magicBoxView.setMagicBoxViewListener(this);
        }
        magicBoxView.show();
    }

    /**
     * Shifts the list and fast scroller around the magic box bar and the bottom ad. The
     * placeholder takes the full bar height when the box reports TOP_BAR_TOTAL_HEIGHT, is removed
     * at 0, and takes the short height for any other value.
     */
    @Override
    public void onBarHeightsChanged(int magicBoxHeight, int adHeight) {
        RelativeLayout.LayoutParams recyclerParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        RelativeLayout.LayoutParams placeholderParams = (RelativeLayout.LayoutParams) placeholder.getLayoutParams();
        // Captured only once so later calls measure from the layout's original margins.
        if (savedTopMargin == -1) {
            savedTopMargin = recyclerParams.topMargin;
        }
        if (savedBottomMargin == -1) {
            savedBottomMargin = recyclerParams.bottomMargin;
        }

        if (magicBoxHeight == MagicBoxView.TOP_BAR_TOTAL_HEIGHT) {
            placeholder.setVisibility(View.VISIBLE);
            placeholderParams.height = MagicBoxView.TOP_BAR_TOTAL_HEIGHT;
            placeholder.setLayoutParams(placeholderParams);

        } else if (magicBoxHeight == 0) {
            placeholder.setVisibility(View.GONE);
            recyclerParams.topMargin = magicBoxHeight;

        } else {
            placeholder.setVisibility(View.VISIBLE);
            placeholderParams.height = MagicBoxView.TOP_BAR_SHORT_HEIGHT;
            placeholder.setLayoutParams(placeholderParams);
        }
        // The bottom margin is rebuilt from the saved original each time, so repeated calls do not
        // stack. Example: saved 0 and ad 150 give 150; a later call with ad 0 gives 0 again.
        recyclerParams.bottomMargin = savedBottomMargin + adHeight;

        recyclerView.setLayoutParams(recyclerParams);

        RelativeLayout.LayoutParams fastParams = (RelativeLayout.LayoutParams) fastScroller.getLayoutParams();
        if (stickerHeight == -1) {
            stickerHeight = GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen
                    .photo_thumb_timeline_main_sticker_height);
        }
        // With the box hidden the fast scroller starts below the sticker, otherwise right below
        // the box; its bottom always matches the list's.
        if (magicBoxHeight == 0) {
            fastParams.topMargin = stickerHeight;
        } else {
            fastParams.topMargin = magicBoxHeight;
        }
        fastParams.bottomMargin = recyclerParams.bottomMargin;

        fastScroller.setLayoutParams(fastParams);
    }

    /**
     * The magic box supplies a filtered list; updateData shows it in place of the full timeline
     * until closing the editor outside the ALL state reloads.
     */
    @Override
    public void onImagesSelected(ArrayList<ImageInfo> selectedImagePaths) {
        updateData(selectedImagePaths);
    }

    /**
     * Ignored while the adapter is still processing, so an in-flight load is not replaced by the
     * empty view; the select-all label is hidden or shown only in the ALL state.
     */
    @Override
    public void showEmptyState(boolean show) {
        if (!adapter.isProcessing() && show) {
            showEmptyView(true);
            clearAdapterData();

            if (magicBoxView != null && magicBoxView.getViewState() == MagicBoxView.ViewState.VIEW_STATE_ALL) {
                editRightText.setVisibility(View.INVISIBLE);
            }
        } else {
            if (magicBoxView != null && magicBoxView.getViewState() == MagicBoxView.ViewState.VIEW_STATE_ALL) {
                editRightText.setVisibility(View.VISIBLE);
            }
        }
    }

    public void clearAdapterData() {
        ItemTag action = new ItemTag("init");
        action.tag = null;
        adapter.enqueue(action);
    }

    public LocalTimelineAdapter getAdapter() {
        return adapter;
    }

    /**
     * Maps a fast-scroller offset to the item under it by probing the child view at x = 10 px and
     * y = offset.
     */
    @Override
    public TimeLineItem convertOffset(float offset) {
        if (recyclerView == null || adapter == null || adapter.getItemCount() <= 0) {
            return null;
        }

        int position = recyclerView.getChildLayoutPosition(recyclerView.findChildViewUnder(10.0F, offset));
        return adapter.getItem(position);
    }

    @Override
    public void onTaskStart(String option) {

    }

    @Override
    public void onTaskRunning(String option) {

    }

    /**
     * After each adapter task other than refresh_coord_info, shows the empty view when the
     * adapter's count is zero and it is idle. Then performs a backup selection deferred by
     * handleBackupIntent or the desktop argument.
     */
    @Override
    public void onTaskComplete(String option) {
        String log = "onProcessDataFinish count = " + adapter.getSelectedCount() + ", option = " + option + ", " +
                "isFragmentAlive = " + isViewAlive() + " isProcessing = " + adapter.isProcessing();
        if (isViewAlive() && !TextUtils.isEmpty(option) && !option.equals("refresh_coord_info")) {
            if (adapter.getSelectedCount() <= 0 && !adapter.isProcessing()) {
                showEmptyView(true);
            } else {
                showEmptyView(false);
            }
        }

        // Runs once: the flag is cleared so later task completions do not re-enter backup
        // selection.
        if (desktopBackupPending) {
            setEditMode(-1, 3);
            if (adapter != null) {
                dismissMagicBox();
            }
            desktopBackupPending = false;
        }
    }

    /**
     * Adds the current selection to the export request, then records a report per option; options
     * 2 and 4 also set the request's sort order, and 2 marks it private. Returns false for the
     * handled options and true for any other.
     */
    @Override
    public boolean onItemAction(int option, ExportRequest args) {
        List<AbsImageInfo> selectedImages = adapter.getSelectedImageInfos();
        ArrayList<AbsImageInfo> imageInfos = new ArrayList<>(selectedImages);
        // The request receives a copy of the selection, so this call does not hand out the
        // adapter's own list.
        args.addImages(getActivity(), imageInfos);

        if (option == 3) {
            ReportFacade.addItem(82627);
            reportEditorEvent();
            return false;
        } else if (option == 17) {
            return false;
        } else if (option == 16) {
            return false;
        } else if (option == 5) {
            ReportFacade.addItem(82629);
            reportEditorEvent();

            if (!imageInfos.isEmpty() && 1 == viewType) {
                TimelineReporter.reportFolderEvent(viewPath);
            }
            return false;
        } else if (option == 6) {
            ReportFacade.addItem(82630);
            return false;
        } else if (option == 4) {
            ReportFacade.addItem(82628);
            args.sortOrder = 15;
            reportEditorEvent();
            return false;
        } else if (option == 2) {
            args.sortOrder = 1;
            args.isPrivate = true;
            return false;
        } else if (option == 7) {
            ReportFacade.addItem(82631);
            reportEditorEvent();
            return false;
        }
        return true;
    }

    public void dismissMagicBox() {
        if (magicBoxView != null) {
            magicBoxView.reset();
        }
    }

    /**
     * Handles the editor bar's close and select-all views.
     */
    @Override
    public void onViewBound(View view) {
        int id = view.getId();
        if (id == R.id.iv_close_editor) {
            if (magicBoxView != null) {
                // Outside the ALL state the grid holds a magic box subset, so the full list is
                // reloaded before leaving selection mode.
                if (magicBoxView.getViewState() != MagicBoxView.ViewState.VIEW_STATE_ALL) {
                    updateData(null);
                }
            }
            setEditMode(-1, 5);
            reportEditorEvent();
        } else if (id == R.id.tv_editor_right) {
            toggleSelectAll(view);
            reportEditorEvent();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results for request 50000 are forwarded to the magic box; others are
        // ignored here.
        if (requestCode == 50000 && resultCode == Activity.RESULT_OK) {
            if (magicBoxView != null) {
                magicBoxView.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (adapter != null) {
            // Rebinds every row after a configuration change.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Cancels adapter tasks and scrolling as the view goes away, frees the tool strip and Glide's
     * memory cache, and unregisters from the event bus that onViewCreated registered.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.cancelAll();
        }
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }

        if (seniorTool != null) {
            seniorTool.release();
        }
        Glide.get(getActivity()).clearMemory();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Drops tip tasks of type 21 when Wi-Fi or mobile data is reported, otherwise shows the
     * no-network tip.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MediaEvent event) {
        if (event != null) {
            NetworkUtils.NetworkType2 netType = event.mediaInfo;
            if (netType == NetworkUtils.NetworkType2.WIFI || netType == NetworkUtils.NetworkType2.MOBILE) {
                TransmitTipsManager.getInstance().removeTasksByType(21);
            } else {
                NetworkDialogs.sendNoNetworkTip(GalleryActionUtils.getStringRes(R.string.no_network));
            }
        }
    }

    /**
     * Back leaves selection mode and consumes the key; in browsing mode it is left to the host.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (adapter != null && adapter.isSelectMode()) {
                setEditMode(-1, 5);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
    }

    /**
     * Runs work deferred while the fragment was not resumed: a pending reload, the shortcut backup
     * from the activity intent and a pending visible-item check.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter == null) {
            return;
        }

        if (pendingRefresh) {
            updateData(null);
            pendingRefresh = false;
        }

        if (seniorTool != null) {
            seniorTool.refreshActivityTools();
        }

        try {
            Intent intent = getActivity().getIntent();
            String from = intent.getStringExtra("extra_from");
            // The extra names a notification or desktop backup shortcut; shortcutHandled stops a
            // later resume with the same intent from repeating it. Any failure reading the intent
            // is swallowed.
            if (!TextUtils.isEmpty(from) && (from.equals("back_up_from_notification") || from.equals
                    ("back_up_from_desktop")) && !shortcutHandled) {
                handleBackupIntent();
                shortcutHandled = true;
            }
        } catch (Throwable e) {
        }

        // A check stays pending while paused; markContentLoaded picks it up then.
        if (pendingVisibleCheck && !paused) {
            scheduleDelayedCheck();
            pendingVisibleCheck = false;
        }
    }

    /**
     * Reads the arguments, builds the views, then registers for events and starts loading;
     * registering after initViews means the handlers find the adapter already created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int editorType = 5;

        Bundle arguments = getArguments();
        if (arguments != null) {
            viewType = arguments.getInt("view_type", 0);
            viewPath = arguments.getString("view_path");
            editorType = arguments.getInt("edit_type", 5);
            // A true DESKTOP_NOTIFICATION_BACK_UP argument makes the first onTaskComplete open
            // backup selection.
            desktopBackupPending = arguments.getBoolean("DESKTOP_NOTIFICATION_BACK_UP", false);
        }

        if (getActivity() instanceof ResultCallback) {
            editorCallback = (ResultCallback) getActivity();
        }

        initViews(view, editorType);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Starts ImageManager loading only when it holds no images.
        if (ImageManager.getInstance().getImageCount() <= 0) {
            ImageManager.getInstance().startLoad();
        }

        adBarHelper.loadAd();
        showCloudSpaceTip();
    }

    /**
     * Opens backup selection at once when the adapter is idle; otherwise the request is parked in
     * desktopBackupPending for onTaskComplete.
     */
    public void handleBackupIntent() {
        if (adapter != null && !adapter.isProcessing()) {
            setEditMode(-1, 3);
            if (adapter != null) {
                dismissMagicBox();
            }
            desktopBackupPending = false;
        } else {
            desktopBackupPending = true;
        }
    }

    /**
     * A removed image still in the grid is toggled by position; one not in the grid is deselected
     * by object.
     */
    @Override
    public void onImageRemoved(AbsImageInfo info) {
        if (adapter != null && info != null) {
            int pos = adapter.getPositionByPath(info.getKey());
            if (pos >= 0) {
                adapter.toggleItemSelected(pos);
            } else {
                adapter.deselectImage(info);
            }
            adapter.notifyItemChanged(pos);
        }
    }

    /**
     * Switches the adapter between browsing and selection. Option 3 starts backup selection with
     * sort UPLOAD, 4 starts general selection with UPLOAD_ALL and selects position, 5 returns to
     * browsing; any other option only updates the editor title.
     */
    public void setEditMode(int position, int option) {

        if (adapter == null) {
            return;
        }

        // The callback receives the option code and the zero-select hint before the mode changes.
        if (editorCallback != null) {
            editorCallback.onCountChanged(option);
            editorCallback.onTextResult(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips), 2);
        }

        View adTopView = null;
        View adImageView = null;

        if (adBarHelper != null) {
            adTopView = adBarHelper.getTopAdView();
            adImageView = adBarHelper.getImageAdView();
        }

        switch (option) {
            case 3:
                if (adTopView != null && adBarHelper != null) {
                    // Ad visibility is saved before hiding, so leaving selection restores only the
                    // ads that were showing.
                    adBarHelper.setTopAdVisible(adTopView.getVisibility() == View.VISIBLE);
                    adTopView.setVisibility(View.GONE);
                }
                if (adImageView != null && adBarHelper != null) {
                    adBarHelper.setImageAdVisible(adImageView.getVisibility() == View.VISIBLE);
                    adImageView.setVisibility(View.GONE);
                }
                if (seniorTool != null) {
                    seniorTool.setVisibleState(false);
                }
                adapter.clearSelection();
                adapter.setSelectMode(true);
                adapter.setSortType(OptionType.UPLOAD);
                break;

            case 5:
                if (seniorTool != null) {
                    seniorTool.setVisibleState(true);
                }
                // Ads come back only if they were visible when selection started.
                if (adTopView != null) {
                    if (adBarHelper != null && adBarHelper.isTopAdVisible()) {
                        adTopView.setVisibility(View.VISIBLE);
                    }
                }
                if (adImageView != null) {
                    if (adBarHelper != null && adBarHelper.isImageAdVisible()) {
                        adImageView.setVisibility(View.VISIBLE);
                    }
                }
                // The magic box is reset and the selection cleared before select mode is switched
                // off.
                dismissMagicBox();
                adapter.clearSelection();
                adapter.setSelectMode(false);
                adapter.setSortType(OptionType.NONE);

                break;

            case 4:
                // An empty grid cannot be edited: a toast is shown and the mode stays as is,
                // though the callback was already told about option 4.
                if (adapter.getItemCount() < 1) {
                    ToastUtils.showBottomTipByRes(R.string.cloud_album_can_not_editor, ToastUtils.TipType.TYPE_ORANGE);
                } else {
                    if (adTopView != null && adBarHelper != null) {
                        adBarHelper.setTopAdVisible(adTopView.getVisibility() == View.VISIBLE);
                        adTopView.setVisibility(View.GONE);
                    }
                    if (adImageView != null && adBarHelper != null) {
                        adBarHelper.setImageAdVisible(adImageView.getVisibility() == View.VISIBLE);
                        adImageView.setVisibility(View.GONE);
                    }
                    if (seniorTool != null) {
                        seniorTool.setVisibleState(false);
                    }
                    adapter.clearSelection();
                    adapter.setSelectMode(true);
                    adapter.setSortType(OptionType.UPLOAD_ALL);
                    selectItem(position);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reacts to phases of an export action, where viewState.position carries the phase number;
     * several finishing phases return to browsing through option 5.
     */
    @Override
    public void onItemState(int action, ItemViewState viewState) {
        // Actions 3, 17 and 4 return to browsing at phase 3; action 16 does so at phase 1.
        if (action == 3 || action == 17 || action == 4) {
            if (viewState != null) {
                if (viewState.position == 3) {
                    setEditMode(-1, 5);
                }
            }
        } else if (action == 16) {
            if (viewState != null) {
                if (viewState.position == 1) {
                    setEditMode(-1, 5);
                }
            }
        } else if (action == 7) {
            // Action 7 at phase 1 empties the magic box and leaves selection only when the box
            // exists.
            if (viewState != null) {
                if (viewState.position == 1) {
                    if (magicBoxView != null) {
                        magicBoxView.setImages(null);
                        setEditMode(-1, 5);
                    }
                }
            }
        } else if (action == 6) {
            // Action 6 at phase 3 clears the selection and the box, reports, then leaves selection
            // mode.
            if (viewState != null) {
                if (viewState.position == 3) {
                    if (magicBoxView != null) {
                        adapter.clearSelection();
                        magicBoxView.setImages(null);
                    }

                    reportEditorEvent();
                    setEditMode(-1, 5);
                }
            }
        } else if (action == 5) {
            // For action 5, phase 1 leaves selection, phase 4 reports a delete, and phase 3
            // reports the deleted list and may show the clean-up guide.
            if (viewState != null) {
                if (viewState.position == 1) {
                    if (magicBoxView != null) {
                        magicBoxView.setImages(null);
                    }
                    setEditMode(-1, 5);
                } else if (viewState.position == 4) {
                    ReportFacade.addItem(80588);
                    BeaconReporter.reportUserAction(2, 0, "delete", viewState.spanSize, 0);
                } else if (viewState.position == 3) {
                    ArrayList<AbsImageInfo> list = new ArrayList<>();
                    if (viewState.tag != null && viewState.tag instanceof ArrayList) {
                        list = (ArrayList<AbsImageInfo>) viewState.tag;
                    }
                    ReportFacade.addItem(80588);
                    BeaconReporter.reportUserAction(2, 0, "delete", viewState.spanSize, 0);
                    CloudOperationReporter.getInstance().reportOperation(getActivity(), list, 3, 4);
                    // The counter rises only on deletes more than a day (86,400,000 ms) after the
                    // stored time; when it already stands at 4, the guide is shown, the time is
                    // stamped and the counter restarts at 0. Example: counter 3 and two days since
                    // the stamp become 4; the next delete shows the guide.
                    long sinceLastDeleted = System.currentTimeMillis() - PrefStore.getInstance().readLong("L_T_I_E_D", 0L);
                    int deletedCount = PrefStore.getInstance().getInt("D_T_I_E_D", 0);
                    if (deletedCount == 4) {
                        PrefStore.getInstance().writeLong("L_T_I_E_D", System.currentTimeMillis());
                        GalleryActionUtils.showVideoCleanGuide(getActivity(), tipText);
                        PrefStore.getInstance().putInt("D_T_I_E_D", 0);
                        ReportFacade.addItem(82937);
                    } else {
                        if (sinceLastDeleted > 86400000L) {
                            PrefStore.getInstance().putInt("D_T_I_E_D", deletedCount + 1);
                        }
                    }
                }
            }
        } else if (action == 2) {
            // For action 2, phase 1 only reports; phase 3 leaves selection, passes spanSize to the
            // host's page callback and resets the adapter to browsing.
            if (viewState != null) {
                if (viewState.position == 1) {
                    reportEditorEvent();
                    if (viewState.isHeader) {
                        ReportFacade.addItem(82633);
                    } else {
                        ReportFacade.addItem(82632);
                    }
                    if (1 == viewType) {
                        TimelineReporter.reportFolderEventSimple(viewPath);
                    }
                } else if (viewState.position == 3) {
                    // Reported before setEditMode clears the selection.
                    CloudOperationReporter.getInstance().reportOperation(getActivity(), adapter.getSelectedImageInfos(), 3, 6);
                    // Selection ends before the host, which must implement IndexCallback for the
                    // cast to succeed, is told to change page.
                    setEditMode(-1, 5);
                    ((IndexCallback) (getActivity())).onPageChanged(viewState.spanSize);

                    if (viewState.spanSize > 0) {
                        ReportFacade.addItem(80638);
                    }
                    ReportFacade.addItem(80129);
                    if (viewType == 1) {
                        ReportFacade.addItem(80394);
                    } else if (viewType == 0) {
                        ReportFacade.addItem(80391);
                        ReportFacade.addItem(80587);

                        BeaconReporter.reportUserAction(2, 0, "backup", viewState.spanSize,
                                0);
                    }
                    adapter.clearSelection();
                    adapter.setSelectMode(false);
                    adapter.setSortType(OptionType.NONE);
                }
            }
        }
    }

    /**
     * Marks the fragment paused so tool results defer their visibility check.
     */
    @Override
    public void resetPendingLoad() {
        super.resetPendingLoad();
        paused = true;
    }

    /**
     * Clears paused, tells the editor callback whether the list is scrolled (result 3 with 0 at
     * the top, 1 otherwise), runs a deferred visibility check and reports a still-visible
     * permission layout.
     */
    @Override
    public void markContentLoaded() {
        super.markContentLoaded();
        paused = false;
        GuideTipsReporter.reportGuideSkip();
        if (editorCallback != null) {
            if (getScrollOffset() == 0) {
                editorCallback.onResult(3, 0, 0);
            } else {
                editorCallback.onResult(3, 0, 1);
            }
        }

        if (pendingVisibleCheck) {
            scheduleDelayedCheck();
            pendingVisibleCheck = false;
        }
        if (noPermissionLayout != null && noPermissionLayout.getVisibility() == View.VISIBLE) {
            reportEmptyStateShown();
        }
    }

    /**
     * Applies image list changes by event id, only while the view is alive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageListEvent event) {
        if (event != null && isViewAlive()) {
            String log = "onEventMainThread ImageModifyEvent event = " + event.getEventId();
            switch (event.getEventId()) {
                // Id 1 reloads in every case; id 0 reloads only when the grid is empty.
                case 1:
                    updateData(null);
                    break;
                case 0:
                    if (adapter.getItemCount() == 0) {
                        updateData(null);
                    }
                    break;
                // Id 2 adds only images found in the current timeline list, using that list's
                // instances matched by equals; it hides the empty view even when nothing is added.
                case 2:
                    if (event.imageList != null) {
                        ArrayList<AbsImageInfo> imageInfos = new ArrayList<>(event.imageList);
                        ArrayList<ImageInfo> userImageInfo = ImageManager.getInstance()
                                .getLocalImages("xx_media_type_timeline");
                        ArrayList<AbsImageInfo> changed = new ArrayList<>();
                        for (AbsImageInfo image : imageInfos) {
                            int pos = userImageInfo.indexOf(image);
                            if (pos != -1) {
                                changed.add(userImageInfo.get(pos));
                            }
                        }
                        if (CollectionUtils.isCollectionNotEmpty(changed)) {
                            ItemTag action = new ItemTag("add");
                            action.tag = changed;
                            adapter.enqueue(action);
                        }
                    }
                    showEmptyView(false);
                    break;
                // Id 4 queues deletes of the given images; id 3 rebinds all rows unless a task is
                // running.
                case 4:
                    if (event.imageList != null) {
                        ArrayList<AbsImageInfo> imageInfos = new ArrayList<>(event.imageList);
                        ItemTag action = new ItemTag("delete");
                        action.tag = imageInfos;
                        action.subtitle = "image_info";
                        adapter.enqueue(action);
                    }
                    break;
                case 3:
                    if (!adapter.isProcessing()) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // Id 5 concerns folder views only: a case-insensitive match of the event name with
                // viewPath reloads now or on resume.
                case 5:
                    if (viewType == 1 && !TextUtils.isEmpty(event.name) && !TextUtils.isEmpty(viewPath) && event.name
                            .equalsIgnoreCase(viewPath)) {
                        refreshOnResume();
                    }
                    break;
                // Id 6 rebinds each image still in the grid and queues a section count refresh
                // marked no_refresh.
                case 6:
                    if (event.imageList != null && event.imageList.size() > 0) {
                        for (int i = 0; i < event.imageList.size(); ++i) {
                            AbsImageInfo info = event.imageList.get(i);
                            int sectionPos = adapter.getPositionByPath(info.getKey());
                            if (sectionPos >= 0) {
                                adapter.notifyItemChanged(sectionPos);
                            }
                        }
                        ItemTag action = new ItemTag("refresh_section_count", "no_refresh");
                        action.tag = new ArrayList<>(event.imageList);
                        adapter.enqueue(action);
                    }
                    break;
                // Id 7 adds images through the debounced batch in queueImages.
                case 7:
                    if (event.imageList != null && event.imageList.size() > 0) {
                        queueImages(event.imageList);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Asks the adapter to refresh coordinate info only when its count is positive; onTaskComplete
     * skips the empty-view check for this option.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SimpleEvent event) {
        if (event.value == 1) {
            if (adapter != null && isViewAlive()) {
                if (adapter.getSelectedCount() > 0) {
                    ItemTag action = new ItemTag("refresh_coord_info");
                    adapter.enqueue(action);
                }
            }
        }
    }

    /**
     * Removes the event's images from the grid when its count field is 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudImagesEvent event) {
        if (event.count == 2 && isViewAlive()) {
            ArrayList<AbsImageInfo> list = new ArrayList<>(event.images);

            ItemTag action = new ItemTag("delete", "image_info");
            action.tag = list;
            adapter.enqueue(action);
        }
    }

    /**
     * Turns on the first-row highlight unless the user already dismissed it by tapping that row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage event) {
        if (event.getId() == 200) {

            if (PrefStore.getInstance().getBoolean("R_D_B_T_R_H_C", false)) {
                return;
            }

            PrefStore.getInstance().putBoolean("R_D_B_T_R", true);
            adapter.setFirstItemHighlight(true);
            adapter.notifyItemChanged(0);
        }
    }

    /**
     * Rebinds the row of each image named in a face data update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FaceImageList event) {
        if (event != null && event.images != null && event.images.size() >= 1) {
            for (ImageInfo image : event.images) {
                int sectionPos = adapter.getPositionByPath(image.getKey());
                adapter.notifyItemChanged(sectionPos);
            }
        }
    }

    /**
     * Id 1 reloads the whole grid from ImageManager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IdEvent idEvent) {
        if (idEvent != null && idEvent.getEventId() == 1) {
            updateData(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(TitleHolder titleHolder) {
        if (titleHolder != null) {
            titleHolder.getTitle();
            throw null;
        }
    }

    /**
     * Events 26, 12 and 15 rebind every row; a successful 26, with retCode 0 or more, also runs
     * the backup reminder check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageEvent event) {
        if (event != null) {
            int eventId = event.eventId;
            if (eventId == 26 || eventId == 12 || eventId == 15) {
                adapter.notifyDataSetChanged();
                String log = " notifyNoBackupTips  " + event.eventId + ",  state = " + CloudImageManager.getInstance().getCacheState()
                        + ", retcode = " + event.retCode;

                if (event.eventId == 26 && event.retCode >= 0) {
                    checkBackupNotification();
                }
            }
        }
        String log = " AlbumEvent.EVENT_REFRESH_CLOUD_IMAGES " + pendingRefresh;

    }

    /**
     * A Boolean result for tool 10004 asks for a visible-item check: scheduled now when resumed
     * and not paused, otherwise deferred through pendingVisibleCheck. The list results this
     * fragment posts itself fail the instanceof test, so they do not loop back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ToolResultEvent event) {
        if (event == null) {
            return;
        }
        if (event.toolId == 10004 && event.result instanceof Boolean) {
            if ((getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) && !paused) {
                scheduleDelayedCheck();
            } else {
                pendingVisibleCheck = true;
            }
        }
    }
}
