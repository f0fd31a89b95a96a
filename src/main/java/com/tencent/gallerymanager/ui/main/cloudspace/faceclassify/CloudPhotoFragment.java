/*
 * Shows the signed-in user's cloud photos as a date-grouped grid and lets the user select,
 * preview, download, upload and delete them. onViewCreated builds the views and adapter, registers
 * on EventBus and calls refreshCloudData, which makes this fragment the CloudImageManager listener
 * and starts a sync. Sync results come back through filter, onStep and onStatus, and displayData
 * pushes the items into CloudTimelineAdapter as queued ItemTag tasks. viewMode picks between the
 * full timeline, a keyword-filtered list from the host activity's KeywordSearchPresenter, and a
 * tag-search preview shown when nothing is found. setEditMode switches the adapter between
 * browsing and the select styles registered in setupAdapter, and onDestroyView undoes the EventBus
 * and listener wiring.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.faceclassify;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloud.core.cache.callback.ItemListener;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.privacy.sync.RecycleDataManager;
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.loader.CloudImageLoader;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.classify.ClassifyResultCache;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.event2.ImageEvent;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.FileKey;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.TimeLineItem;
import com.tencent.gallerymanager.event.IntPairEvent;
import com.tencent.gallerymanager.ui.adapter.BaseTaskAdapter;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.CloudTimelineAdapter;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.callback.ItemActionCallback;
import com.tencent.gallerymanager.ui.callback.ResultCallback;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.components.damufastscroller.TimeLineFastScroller;
import com.tencent.gallerymanager.ui.components.damufastscroller.base.OffsetConverter;
import com.tencent.gallerymanager.ui.components.recyclerview.PagerRecyclerView;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.export.ExportRequest;
import com.tencent.gallerymanager.ui.export.ItemViewState;
import com.tencent.gallerymanager.ui.holder.MediaItemHolder;
import com.tencent.gallerymanager.ui.holder.PhotoDateViewHolder;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.cloudspace.AllCloudPhotoActivity;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudPhotoViewActivity;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudSpaceMainActivity;
import com.tencent.gallerymanager.ui.main.cloudspace.cards.GuideTipsReporter;
import com.tencent.gallerymanager.ui.main.cloudspace.presenter.KeywordSearchPresenter;
import com.tencent.gallerymanager.ui.main.cloudspace.search.CloudSearchManager;
import com.tencent.gallerymanager.ui.main.cloudspace.search.SearchHistory;
import com.tencent.gallerymanager.ui.main.controller.PhotoDeleter;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCommonPhotoViewActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.ui.view.CloudTagSearchView;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts at once as the adapter's task and safe-range callback, the fast scroller's offset
 * converter, the empty view's click listener, the cloud sync listener and the export action
 * callback, so most entry points below are invoked from outside this class.
 */
public class CloudPhotoFragment extends BaseFragment2 implements BaseTaskAdapter.SafeRangeListener,
        BaseTaskAdapter.TaskCallbacks,
        OffsetConverter<TimeLineItem>, View.OnClickListener,
        ItemListener<CloudImageItem>, ItemActionCallback<AbsImageInfo> {
    private String tag = CloudPhotoFragment.class.getSimpleName();
    private NCGridLayoutManager layoutManager;
    private CloudTimelineAdapter adapter;
    private ResultCallback resultCallback;
    /**
     * Set by setViewType, false only in mode 2; onScrolled flips it to true on the first scroll in
     * that mode.
     */
    private boolean reportedScroll = false;
    private PagerRecyclerView recyclerView;
    private TextView selectedCountText;
    private TextView rightText;
    private GlideImageLoader<TimeLineItem> imageLoader;
    private View emptyView;
    private TextView noPhotoText, noPhotoSmallText;
    private ImageView noPhotoImage;
    private TimeLineFastScroller fastScroller;
    /**
     * Chosen by setViewType: 0 enqueues every item and shows the upload link when empty, 1 filters
     * through the host presenter and hides the upload link, 2 keeps data only in displayList and
     * shows the tag preview when empty.
     */
    private int viewMode;
    private TextView jumpUploadText;
    private View tagPreviewView;
    private ViewStub emptyStub;
    private ViewStub tagPreviewStub;
    /**
     * Snapshot that restoreDisplayList re-enqueues; written by updateAdapterData in modes other
     * than 0, by onCloudImageAdded outside mode 0 and by saveDisplayList. It stays null until one
     * of those runs.
     */
    private ArrayList<CloudImageItem> displayList;
    /**
     * Read once in initViews from AccountInfoManager with argument 2; only showEmptyView uses it,
     * to choose the empty-state image and text colours.
     */
    private boolean hasPrivilege = false;

    /**
     * The listener is set before the sync starts so every result of this sync reaches this
     * fragment; also called again after a recycle-bin event reports success.
     */
    private synchronized void refreshCloudData() {
        CloudImageManager.getInstance().setListener(this);
        CloudImageManager.getInstance().syncCloudData();
    }

    /**
     * Builds the history list as one header entry (sourceType 1, recent_search text in filePath)
     * followed by keyword entries (sourceType 2, keyword in thumbPath). With six stored keywords
     * the view gets five entries: the header and the first four words. With no keywords it gets an
     * empty list, so no header is shown.
     */
    private void buildSearchHistory(SearchHistory searchHistory, CloudTagSearchView view) {
        List<String> keywords = searchHistory.keywords;
        ArrayList<FileKey> list = new ArrayList<>();
        if (!CollectionUtils.isCollectionEmpty(keywords)) {
            FileKey headerKey = new FileKey();
            headerKey.filePath = GalleryActionUtils.getStringRes(R.string.recent_search);
            headerKey.fileId = 0;
            headerKey.sourceType = 1;
            list.add(headerKey);
            int count = 0;
            for (String word : keywords) {
                FileKey key = new FileKey();
                key.thumbPath = word;
                key.visible = true;
                key.fileId = 0;
                key.sourceType = 2;
                list.add(key);

                // Pre-increment means the loop breaks right after adding the fourth keyword.
                if (++count >= 4) {
                    break;
                }
            }
        }
        view.setData(list);
    }

    /**
     * Handles taps on grid cells; what a tap does depends on whether the adapter is in select mode
     * and on the view type at the tapped position.
     */
    private ViewClickCallback clickListener = new ViewClickCallback() {
        @Override
        public synchronized void onItemClick(View view, int pos) {
            if (adapter != null && adapter.isSelectMode()) {
                // 1.在批量操作模式下，点击日期去选中
                if (view.getId() == R.id.tv_backup) {
                    // In select mode a tap on a section's date button toggles that section's
                    // selection through the adapter.
                    toggleSelection(pos);
                } else if (1 == adapter.getItemViewType(pos)) {
                    // 2.在批量操作模式下，点击选择标记去选中，点击图片去预览
                    if (view.getId() == R.id.img_photo_select_mark) {
                        toggleSelection(pos);
                    } else {
                        // The item's URL is used as the key that tells the preview which page to
                        // open first.
                        String clickSha = adapter.getItem(pos).dataSource.getUrl();
                        ArrayList<GalleryItem> images = new ArrayList<>();
                        // Only items of type 1 (photos) become preview pages; date headers and
                        // other row types are dropped.
                        for (GalleryItem item : adapter.getItems()) {
                            //过滤可以显示的
                            if (item.itemType == 1) {
                                images.add(item);
                            }
                        }
                        if (viewMode == 1) {
                            CloudSearchManager.getInstance().recordOperation(0);
                        }
                        String logMsg = "sha=" + clickSha + " rsha=" + adapter.getItem(pos).dataSource.getRemoteSha();
                        // Both boolean flags are true unless the adapter is in the UPLOAD option,
                        // and the listener keeps the grid's selection in step with selection
                        // changes made inside the preview.
                        SelectCommonPhotoViewActivity.startShellMode(getActivity(), clickSha, adapter.viewMode != OptionType.UPLOAD, adapter.viewMode != OptionType.UPLOAD, 0, images, new SelectCommonPhotoViewActivity.OnImageSelectListener() {
                            @Override
                            public void onSelectionChanged(AbsImageInfo imageInfo, boolean isSelected) {
                                if (adapter == null || imageInfo == null) return;
                                // isSelected is not read: each callback flips the item's state
                                // once, and findPositionById returning -1 for an unknown key is
                                // ignored by toggleSelection.
                                toggleSelection(adapter.findPositionById(imageInfo.getKey()));
                            }
                        });
                    }
                }
            } else {
                if (adapter == null) return;
                // 4.非批量模式下，点击日期什么都不干
                if (adapter.getItemViewType(pos) == 0) {
                    return;
                }

                // 5.非批量模式下，点击图片去预览
                try {
                    if (viewMode == 2) {
                        ReportFacade.addItem(80564);
                    }

                    if (isActivityAlive()) {
                        try {
                            // Glide's memory cache is cleared before the preview opens; a failure
                            // here is only printed so the preview still starts.
                            Glide.get(getActivity().getApplicationContext()).clearMemory();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (viewMode == 1) {
                        CloudSearchManager.getInstance().recordOperation(0);
                    }
                    String clickSha = adapter.getItem(pos).dataSource.getUrl();
                    String logMsg = "sha=" + clickSha + " rsha=" + adapter.getItem(pos).dataSource.getRemoteSha();
                    // The preview list passed below is whatever adapter.getSelectedImages()
                    // returns, with the clicked photo's URL as the start key.
                    ArrayList<CloudImageItem> selectList = adapter.getSelectedImages();

                    // The preview receives every photo of the timeline, selected or not, as its pages.
                    CloudPhotoViewActivity.startSharedPreview(getActivity(), clickSha, "", selectList,
                            20, false, false);
                } catch (Exception e) {
                    // Any exception while opening the preview is printed and swallowed, so a bad
                    // item never crashes the grid.
                    e.printStackTrace();
                }
            }
        }
    };

    private ViewLongClickCallback longClickListener = new ViewLongClickCallback() {
        @Override
        public synchronized void onItemLongClick(View view, int pos) {
            // A long press vibrates for 100 ms before acting.
            if (adapter == null) return;
            GalleryActionUtils.vibrate(100L);
            if (adapter.isSelectMode()) {
                // 1.处于批量模式时，长按的逻辑是选择其他图片
                toggleSelection(pos);
            } else {
                // 2.非批量模式，长按图片，开启批量模式
                String tagName = tag;
                String logMsg = "mViewType:" + viewMode;
                // Mode 4 first clears every selection and enters DOWNLOAD_ALL select mode; the
                // pressed item is toggled afterwards, so reversing these two calls would leave it
                // unselected.
                setEditMode(pos, 4);
                toggleSelection(pos);
                if (viewMode == 2) {
                    ReportFacade.addItem(80564);
                }
            }
        }
    };


    /**
     * Converts the selected grid items into CloudImageInfo objects asynchronously, then asks the
     * presenter to confirm and delete them; on success it drops them from the classify cache and
     * resyncs, so the grid refreshes from the server.
     */
    private void deleteSelected() {
        if (viewMode == 1) {
            CloudSearchManager.getInstance().recordOperation(4);
        }

        ArrayList<CloudImageItem> deleteItems = adapter.getSelectedItems();

        // With nothing selected only an orange tip is shown and no loader or dialog is created.
        if (deleteItems == null || deleteItems.size() <= 0) {
            ToastUtils.showBottomTip(getString(R.string.photo_view_delete_photo_none_tips), ToastUtils.TipType.TYPE_ORANGE);
        } else {
            CloudImageLoader loader = new CloudImageLoader(PhotoStatus.NORMAL);
            loader.loadItems(deleteItems, false, new com.tencent.gallerymanager.loader.ResultCallback<CloudImageInfo>() {
                @Override
                public void onResult(ArrayList<CloudImageInfo> fileKeys) {
                    if (fileKeys != null && fileKeys.size() > 0) {
                        // The results are copied into a new list so the dialog and the success
                        // handler work on the same fixed snapshot.
                        final ArrayList list = new ArrayList<>(fileKeys.size());
                        list.addAll(fileKeys);

                        // The loader's callback may arrive off the main thread, so the dialog is
                        // built on the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog title is formatted with the number of loaded items,
                                // for example 7 selected photos give the title with 7 in it.
                                String dialogTitle = String.format(GalleryActionUtils.getStringRes(R.string.cloud_delete_title), list.size());
                                getLifecycleHelper().getPresenter().deleteImages(PhotoDeleter.PhotoSource.COMMON_CLOUD, getActivity(), list, dialogTitle, GalleryActionUtils.getStringRes(R.string.cloud_delete_sub_title), new PhotoDeleter.DeleteCallback() {
                                    @Override
                                    public void onResult(ArrayList<AbsImageInfo> deleteList) {

                                    }

                                    @Override
                                    public void onSuccess() {
                                        // The user may leave while the dialog is open, so cache
                                        // and sync updates are skipped once the activity or
                                        // fragment is gone.
                                        if (!isActivityAlive() || isDetached()) {
                                            return;
                                        }
                                        ClassifyResultCache.getInstance().removeImagesAndBuild(list);
                                        CloudImageManager.getInstance().syncCloudData();
                                    }

                                    @Override
                                    public void onCancel() {
                                    }

                                    @Override
                                    public void onError() {
                                    }
                                });
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * A null list and an empty list both end with the empty state; only a non-null list also goes
     * through updateAdapterData, which for an empty list in mode 0 still enqueues an empty init
     * task.
     */
    private synchronized void displayData(ArrayList<CloudImageItem> items) {
        if (!isActivityAlive() || !isViewAlive()) return;

        boolean empty = (items == null || items.size() <= 0);
        if (items != null) {
            //有数据
            updateAdapterData(items);
            new StringBuilder().append("seq displayData boolean A :")
                    .append(items == null || items.size() <= 0).toString();

            empty = (items == null || items.size() <= 0);
            updateEmptyState(empty);
        } else {
            //没有数据时显示空布局
            updateEmptyState(true);
        }
    }

    /**
     * 滚动到待定位的图片位置
     */
    private void scrollToPendingPosition() {
        // CloudSpaceMainActivity.sourcePage holds the key of a photo to scroll to; it is cleared
        // only after the key is found in the adapter, so later state changes keep retrying until
        // the item has loaded.
        if (!TextUtils.isEmpty(CloudSpaceMainActivity.sourcePage)) {
            int position = adapter.findPositionById(CloudSpaceMainActivity.sourcePage);
            if (position > -1 && position < adapter.getItemCount()) {
                CloudSpaceMainActivity.sourcePage = null;
                layoutManager.scrollToPositionWithOffset(position, 0);
            }
        }
    }

    /**
     * Estimates the scrolled distance by assuming every position above has the first child's
     * height. Example: first visible position 10, child height 200 and decorated bottom 150 give
     * (10 + 1) × 200 − 150 = 2050. Negative results are clamped to 0, and a missing view, layout
     * manager or empty adapter gives 0.
     */
    private int computeScrollOffset() {
        if (recyclerView == null || layoutManager == null ||
                adapter == null || adapter.getItemCount() <= 0) {
            return 0;
        }

        int offset = 0;
        View child = recyclerView.getChildAt(0);
        if (child != null) {
            int realHeight = (layoutManager.findFirstVisibleItemPosition() + 1) * child.getHeight();
            int lastBottom = layoutManager.getDecoratedBottom(child);
            offset = realHeight - lastBottom;
            if (offset < 0) {
                offset = 0;
            }
        }

        return offset;
    }

    /**
     * Loads the saved keywords and, when the host is AllCloudPhotoActivity with a presenter, lets
     * the presenter record searches into this history and receive data changes from the tag view.
     * Key 0 of the resource map is given the yellow triangle icon before the history list is
     * built.
     */
    private void setupTagSearch(CloudTagSearchView tagSearchView) {
        SearchHistory searchHistory = new SearchHistory();
        searchHistory.loadKeywords();
        if (getActivity() != null && getActivity() instanceof AllCloudPhotoActivity) {
            KeywordSearchPresenter presenter = ((AllCloudPhotoActivity) getActivity()).photoPresenter;
            if (presenter != null) {
                presenter.setSearchListener(searchHistory);
                tagSearchView.setDataChangeListener(presenter.classifyListener);
            }
        }
        HashMap<Integer, Integer> resourceMap = new HashMap<>(5);
        resourceMap.put(0, R.mipmap.ic_tri_lite_yellow);
        tagSearchView.setResourceMap(resourceMap);
        tagSearchView.setOneClick(true);
        buildSearchHistory(searchHistory, tagSearchView);
    }

    /**
     * Must run before setupAdapter, which uses the adapter, recycler view and fast scroller found
     * or created here.
     */
    private void initViews(View v) {
        hasPrivilege = AccountInfoManager.getInstance().hasPrivilege(2);
        imageLoader = new GlideImageLoader<>(this);
        noPhotoText = (TextView) v.findViewById(R.id.none_photo_tv);
        // resultCallback is only set when the host activity implements ResultCallback; otherwise
        // it stays null.
        if (getActivity() != null && getActivity() instanceof ResultCallback) {
            resultCallback = (ResultCallback) getActivity();
        }

        fastScroller = v.findViewById(R.id.fast_scroller);
        selectedCountText = v.findViewById(R.id.photo_selected_count_text);
        // A detached TextView stands in when the layout has no count view, so later setText calls
        // have a target.
        if (selectedCountText == null) {
            selectedCountText = new TextView(getActivity());
        }
        // The select-all label lives in the activity's title bar, so it is looked up on the
        // activity rather than in this fragment's view.
        rightText = getActivity().findViewById(R.id.tv_right);

        emptyStub = v.findViewById(R.id.vs_none_photo_layout);
        tagPreviewStub = v.findViewById(R.id.vs_tag_preview_layout);
        recyclerView = v.findViewById(R.id.rv_recycler_view);

        adapter = new CloudTimelineAdapter(getActivity(), imageLoader, false, false);
        adapter.setSelectEnabled(true);
    }

    /**
     * Opens the multi-select photo picker with sort and edit enabled; confirmed photos go to
     * GalleryActionUtils.uploadImages, and a green tip plus a guide-progress report follow each
     * success callback.
     */
    private void openUploadSelector() {
        final Activity hostActivity = getActivity();
        SelectPhotoManager.getInstance()
                .setShowSort(true)
                .setShowEdit(true)
                .setMultiSelect(true)
                .startCloudSelect(hostActivity, new SelectListener() {
                    @Override
                    public void onConfirm(FragmentActivity activity, List<AbsImageInfo> imageInfos) {
                        GalleryActionUtils.uploadImages((FragmentActivity) hostActivity, null, imageInfos, 25,
                                new GalleryActionUtils.UploadProgressCallback() {
                                    @Override
                                    public void onSuccess(int uploadCount, long imageId) {
                                        ToastUtils.showBottomTipByRes(R.string.begin_upload, ToastUtils.TipType.TYPE_GREEN);
                                        GuideTipsReporter.reportGuideProgress(5, uploadCount);
                                    }
                                }, false);
                        ReportFacade.addItem(80579);
                    }
                });
    }

    /**
     * In mode 0 the adapter gets the caller's list directly as an init task; in mode 1 it gets the
     * presenter-filtered list while displayList keeps the full unfiltered copy; in other modes
     * only displayList is updated and the adapter is not touched.
     */
    private void updateAdapterData(ArrayList<CloudImageItem> items) {
        final ArrayList<CloudImageItem> copyList = new ArrayList<>();
        if (items != null && items.size() > 0) {
            copyList.addAll(items);
            // Existing selections are cleared only when new data is non-empty; an empty result
            // leaves the selection as it was.
            adapter.unselectAll();
        }

        if (viewMode == 0) {
            ItemTag tag = new ItemTag("init");
            tag.tag = items;
            adapter.enqueue(tag);
        } else if (viewMode == 1) {
            // In mode 1 nothing at all happens unless the host is AllCloudPhotoActivity with a
            // presenter.
            if (getActivity() != null && getActivity() instanceof AllCloudPhotoActivity) {
                KeywordSearchPresenter presenter = ((AllCloudPhotoActivity) getActivity()).photoPresenter;
                if (presenter != null) {
                    List<CloudImageItem> filtered = presenter.filterByKeys(items, getAdapter().getCoordinateList());
                    ItemTag tag = new ItemTag("init");
                    tag.tag = filtered;
                    adapter.enqueue(tag);
                    displayList = new ArrayList<>(copyList);
                }
            }
        } else {
            displayList = new ArrayList<>(copyList);
        }
    }

    /**
     * Adds a newly pending cloud image that the grid does not hold yet: in mode 0 through an "add"
     * task on the adapter, otherwise by appending it to displayList for a later
     * restoreDisplayList.
     */
    private void onCloudImageAdded(ImageEvent imageEvent) {
        ImageEvent event = imageEvent;
        //增加或者修改云端
        if (event.isSuccess()) {
            // Events carrying any of these four flags are ignored entirely.
            switch (event.flag) {
                case 9100000:
                case 9100001:
                case 9100002:
                case 9200002:
                    return;
            }

            if (event.data instanceof CloudImageInfo) {
                CloudImageInfo pi = (CloudImageInfo) event.data;
                // 只处理列表中还没有的图片
                int pos = adapter.findPositionById(pi.getKey());
                // Images already present in the adapter are skipped, so repeated events for the
                // same key add nothing.
                if (pos == -1) {
                    ArrayList<CloudImageInfo> toHoldList = new ArrayList<>();
                    // Only pending images are kept and cached in CloudImageManager; for any other
                    // image the list stays empty and nothing is added.
                    if (pi.isPending()) {
                        toHoldList.add(pi);
                        CloudImageManager.getInstance().cacheImage(pi);
                    }
                    if (toHoldList.size() > 0) {
                        ArrayList<CloudImageItem> adding = new ArrayList<>(toHoldList.size());
                        for (CloudImageInfo info : toHoldList) {
                            adding.add(new CloudImageItem(info));
                        }
                        if (viewMode == 0) {
                            ItemTag tag = new ItemTag("add");
                            tag.tag = adding;
                            adapter.enqueue(tag);
                        } else {
                            if (displayList == null) {
                                displayList = new ArrayList<>();
                            }
                            displayList.addAll(adding);
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates the count text as selected/total, for example 3 of 120 gives "3/120", and with no
     * selection "0/120". The host is told 10 when something is selected and 11 when nothing is,
     * and the title-bar label switches between choose-none and choose-all to match allSelect.
     */
    private void updateSelectCount(boolean allSelect, int count) {
        if (!isActivityAlive() || adapter == null) {
            return;
        }
        if (count > 0) {
            resultCallback.onCountChanged(10);
            String text = count + "/" + adapter.getTotalCount();
            selectedCountText.setText(text);
        } else {
            resultCallback.onCountChanged(11);
            String text = "0/" + adapter.getTotalCount();
            // This text is replaced on the next line, so "0/total" is what remains shown.
            selectedCountText.setText(this.getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips));
            selectedCountText.setText( text);
        }

        if (rightText != null) {
            if (allSelect) {
                rightText.setText(this.getString(R.string.choose_no_all));
            } else {
                rightText.setText(this.getString(R.string.choose_all));
            }
        }
    }

    /**
     * Acts by the label's current text: clicks are ignored while it reads delete or
     * update-download, and select-all is toggled only when the adapter's state differs from what
     * the label asks for, so a stale label never inverts the selection.
     */
    private void onSelectAllClick(View view) {
        TextView textView = (TextView) view;
        if (!textView.getText().equals(getString(R.string.delete)) && !textView.getText().equals(getString(R.string.str_update_download))) {
            if (textView.getText().equals(getString(R.string.choose_all))) {
                if (!adapter.isAllSelected()) {
                    adapter.toggleSelectAll();
                }
            } else if (textView.getText().equals(getString(R.string.choose_no_all))) {
                if (adapter.isAllSelected()) {
                    adapter.toggleSelectAll();
                }
            }
        }
    }

    /**
     * Registers one SelectionMatcher per OptionType, wires listeners and callbacks, then builds
     * the grid; setEditMode later picks which of these styles the adapter applies.
     */
    private void setupAdapter() {
        adapter.setStateListener(new BaseTaskAdapter.StateListener() {
            @Override
            public void onStateChanged(boolean allSelected, int count) {
                updateSelectCount(allSelected, count);
                scrollToPendingPosition();
            }
        });

        // DOWNLOAD_ALL treats every non-null photo as selectable, so photos are never masked in
        // this mode.
        adapter.putStyle(OptionType.DOWNLOAD_ALL, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType tag) {
                return adapter != null && item != null && (item.itemType == 1);
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType tag, RecyclerView.ViewHolder holder) {
                if (item.itemType == 1) {
                    boolean canSelect = this.matches(item, tag);
                    MediaItemHolder imageHolder = (MediaItemHolder) holder;
                    imageHolder.setMaskState(!canSelect, "");
                }

                if (item.itemType == 0) {
                    // Date headers derive their labels from the section's counters: allSelect is
                    // true when the count for this option differs from flaggedCount, and the
                    // choose-none label is used when that count plus selectedCount equals
                    // flaggedCount. Example: flaggedCount 5, count 0 and selectedCount 5 give
                    // allSelect true and the choose-none label.
                    boolean allSelect = item.checkedState.getCountForKey(tag) != item.checkedState.flaggedCount;
                    String temp = "";
                    switch (tag) {
                        case NONE: {
                            // The NONE option always shows the backup text whatever the counters
                            // hold.
                            temp = CloudPhotoFragment.this.getContext().getString(R.string.str_section_backup_text);
                            break;
                        }
                        default: {
                            boolean flag = item.checkedState.getCountForKey(tag) + item.checkedState.selectedCount == item.checkedState.flaggedCount;
                            temp = (flag ? CloudPhotoFragment.this.getContext().getString(R.string.str_section_choose_none) : CloudPhotoFragment.this
                                    .getContext().getString(R.string.str_section_choose_all));
                        }
                    }
                    PhotoDateViewHolder dateViewHolder = (PhotoDateViewHolder) holder;
                    dateViewHolder.setBackupText(allSelect, temp);

                }
            }
        });

        // In DOWNLOAD, matches yields false in every case, so every photo is masked and labelled
        // by its status.
        adapter.putStyle(OptionType.DOWNLOAD, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType tag) {
                if (adapter == null || item == null) {
                    return false;
                }
                return false;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType tag, RecyclerView.ViewHolder holder) {
                if (item.itemType == 1) {
                    boolean canSelect = this.matches(item, tag);
                    MediaItemHolder imageHolder = (MediaItemHolder) holder;
                    // Status -1 and 3 give no label, 0, 1 and 4 give the in-backup-queue label, 2
                    // gives the had-backup label, and any other value leaves the label empty.
                    int status = item.imageInfo.status;
                    String temp = "";
                    switch (status) {
                        case -1:
                        case 3:
                            temp = "";
                            break;
                        case 0:
                        case 1:
                        case 4:
                            temp = getString(R.string.in_backup_queue);
                            break;
                        case 2:
                            temp = getString(R.string.had_backup);
                            break;
                        default:
                            String tagName = CloudPhotoFragment.this.tag;
                            break;
                    }
                    imageHolder.setMaskState(!canSelect, temp);
                }

                if (item.itemType == 0) {
                    boolean allSelect = item.checkedState.getCountForKey(tag) != item.checkedState.flaggedCount;
                    String temp = "";
                    switch (tag) {
                        case NONE: {
                            temp = CloudPhotoFragment.this.getContext().getString(R.string.str_section_backup_text);
                            break;
                        }
                        default: {
                            boolean flag = item.checkedState.getCountForKey(tag) + item.checkedState.selectedCount == item.checkedState.flaggedCount;
                           temp = (flag ? CloudPhotoFragment.this.getContext().getString(R.string.str_section_choose_none) : CloudPhotoFragment.this
                                    .getContext().getString(R.string.str_section_choose_all));
                        }
                    }
                    PhotoDateViewHolder dateViewHolder = (PhotoDateViewHolder) holder;
                    dateViewHolder.setBackupText(allSelect, temp);

                }
            }
        });

        // NONE is the browsing style: photos are never masked and headers always pass allSelect
        // false.
        adapter.putStyle(OptionType.NONE, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType tag) {
                return adapter != null && item != null && (item.itemType == 1);
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType tag, RecyclerView.ViewHolder holder) {
                if (item.itemType == 1) {
                    MediaItemHolder imageHolder = (MediaItemHolder) holder;
                    imageHolder.setMaskState(false, "");
                }

                if (item.itemType == 0) {
                    boolean allSelect = false;
                    String temp = "";
                    switch (tag) {
                        case NONE: {
                            temp = CloudPhotoFragment.this.getContext().getString(R.string.str_section_backup_text);
                            break;
                        }
                        default: {
                            boolean flag = item.checkedState.getCountForKey(tag) + item.checkedState.selectedCount == item.checkedState.flaggedCount;
                          temp = (flag ? CloudPhotoFragment.this.getContext()
                                    .getString(R.string.str_section_choose_none) : CloudPhotoFragment.this.getContext()
                                    .getString(R.string.str_section_choose_all));
                        }
                    }
                    PhotoDateViewHolder dateViewHolder = (PhotoDateViewHolder) holder;
                    dateViewHolder.setBackupText(allSelect, temp);
                }
            }
        });

        // The adapter's callbacks, click handlers and fast-scroll converter all point back at this
        // fragment.
        adapter.setCacheEnabled(false);
        adapter.setCallbacks(this);
        adapter.setClickListener(clickListener);
        adapter.setLongClickListener(longClickListener);
        adapter.setFastScroller(this);

        layoutManager = new NCGridLayoutManager(getActivity(), ThumbLayoutConfig.getInstance(getActivity()).getColumnCount());
        layoutManager.setModuleName("cloud_timeline_fragment");
        // Date headers (type 0), types 2 and 4, and positions with no item span the full row;
        // every other type takes one column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                GalleryItem item = adapter.getItem(position);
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
        // The fast scroller is bound to the same recycler view that the scroll-offset reports are
        // measured on.
        fastScroller.setRecyclerView(recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpacingDecoration3(true,
                ThumbLayoutConfig.getInstance(getActivity()).getSpacing(), false));

        // Change animations are turned off so selection rebinds redraw in place instead of
        // cross-fading.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) animator;
            simpleItemAnimator.setSupportsChangeAnimations(false);
        }

        // Scroll listener to track current state
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                String tagName = tag;
                String logMsg = viewMode + " ," + reportedScroll;
                // In mode 2 the first scroll flips reportedScroll; no other branch reads it here.
                if (viewMode == 2 && !reportedScroll) {
                    reportedScroll = true;
                }
                if (adapter == null || resultCallback == null) {
                    return;
                }

                // Outside select mode the host gets the estimated offset; in select mode it always
                // gets 1.
                if (!adapter.isSelectMode()) {
                    resultCallback.onResult(3, 0, computeScrollOffset());
                } else {
                    resultCallback.onResult(3, 0, 1);
                }
            }
        });

        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                // Recycled photo holders have their Glide request cleared so a reused cell cannot
                // show the previous image; the clear only runs while the activity is alive.
                if (holder.getItemViewType() == 1) {
                    MediaItemHolder imageHolder = (MediaItemHolder) holder;
                    if (isActivityAlive()) {
                        try {
                            Glide.with(CloudPhotoFragment.this).clear(imageHolder.thumbView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // Pool size is screen height divided by the album item width, times columns times 2. Example:
        // 2400 px, item width 300 and 4 columns give 8 × 4 × 2 = 64 image holders. The integer division
        // happens before the multiply.
        int maxCount = getResources().getDisplayMetrics().heightPixels / ThumbLayoutConfig.getInstance(getActivity()).getAlbumItemWidth();
        maxCount *= ThumbLayoutConfig.getInstance(getActivity()).getColumnCount() * 2;

        // The larger pool applies to view type 1 (photo cells) only.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, maxCount);
        // With no item view cache, off-screen holders go straight to the pool and through the
        // recycler listener above, which clears their images.
        recyclerView.setItemViewCacheSize(0);

        imageLoader.attachPreloader(recyclerView, adapter, adapter);
        // Reports an initial offset of 0 to the host before any scrolling happens.
        resultCallback.onResult(3, 0, 0);
    }

    public CloudTimelineAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onRangeReset() {
        // Called when the adapter resets its safe range; stopping the scroll keeps a running fling
        // from binding positions against the reset range.
        recyclerView.stopScroll();
    }

    /**
     * Inflates the empty layout once from its ViewStub and styles it by hasPrivilege; later calls
     * only switch its visibility. After inflation noPhotoText points at the view inside the stub.
     */
    private void showEmptyView(boolean shouldShow) {
        if (shouldShow) {
            if (this.emptyView == null) {
                this.emptyView = emptyStub.inflate();
                noPhotoSmallText = (TextView) this.emptyView.findViewById(R.id.none_photo_small_tv);
                noPhotoText = (TextView) this.emptyView.findViewById(R.id.none_photo_tv);
                noPhotoImage = (ImageView) this.emptyView.findViewById(R.id.none_photo_iv);
                if (hasPrivilege) {
                    noPhotoImage.setImageResource(R.mipmap.no_photo_timelist_gold_1);
                } else {
                    noPhotoImage.setImageResource(R.mipmap.no_photo_timelist);
                }
                noPhotoText.setText(getString(R.string.no_cloud_photo));
                noPhotoSmallText.setText(getString(R.string.cloud_all_photo_empty_add_sub));
                noPhotoText.setTextColor(GalleryActionUtils.getColorCompat(R.color.primary_dark_black));
                jumpUploadText = (TextView) this.emptyView.findViewById(R.id.jump_to_upload_tv);
                jumpUploadText.setOnClickListener(this);
                if (hasPrivilege) {
                    jumpUploadText.setBackgroundResource(R.drawable.btn_add_cloud_storage_black_theme);
                    noPhotoSmallText.setTextColor(GalleryActionUtils.getColorCompat(R.color.vip_text_color));
                    noPhotoText.setTextColor(GalleryActionUtils.getColorCompat(R.color.vip_text_color));
                }
            }
            if (this.emptyView.getVisibility() != View.VISIBLE) {
                this.emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.emptyView != null && this.emptyView.getVisibility() == View.VISIBLE) {
                this.emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the field itself, which may be null before any data has been stored.
     */
    public List<CloudImageItem> getDisplayList() {
        return displayList;
    }

    @Override
    public void onTaskStart(String tag) {

    }

    /**
     * After each finished task except "refresh_coord_info" the empty state is recomputed: the grid
     * counts as non-empty if it has items or is still processing, so an in-progress load never
     * flashes the empty layout.
     */
    @Override
    public void onTaskComplete(String tag) {
        if (!isViewAlive() || TextUtils.isEmpty(tag)) return;

        if (!tag.equals("refresh_coord_info")) {
            if (adapter.getTotalCount() > 0 || adapter.isProcessing()) {
                updateEmptyState(false);
            } else {
                updateEmptyState(true);
            }
        }
    }

    private void toggleSelection(int pos) {
        // Negative positions, such as -1 from findPositionById or setEditMode(-1, ...), are
        // ignored.
        if (pos > -1) {
            adapter.toggleItemSelection(pos);
        }
    }

    @Override
    public void onTaskRunning(String tag) {

    }

    /**
     * The selected items are attached to every request before the action is examined. In mode 1
     * each known action is also recorded with CloudSearchManager; action 7 marks the request
     * completed and action 4 shows a waiting dialog and sets sortOrder 14. Known actions return
     * false and any other action returns true.
     */
    @Override
    public boolean onItemAction(int action, ExportRequest request) {
        ArrayList<CloudImageItem> selectList = adapter.getSelectedItems();
        request.setActivityWithShareItems(getActivity(), selectList);
        if (action == 3) {
            if (viewMode == 1) {
                CloudSearchManager.getInstance().recordOperation(2);
            }
            return false;
        } else if (action == 17 || action == 16) {
            return false;
        } else if (action == 5) {
            if (viewMode == 1) {
                CloudSearchManager.getInstance().recordOperation(4);
            }
            return false;
        } else if (action == 7) {
            if (viewMode == 1) {
                CloudSearchManager.getInstance().recordOperation(5);
            }
            request.isCompleted = true;
            return false;
        } else if (action == 1) {
            if (viewMode == 1) {
                CloudSearchManager.getInstance().recordOperation(1);
            }
            return false;
        } else if (action == 4) {
            if (viewMode == 1) {
                CloudSearchManager.getInstance().recordOperation(3);
            }
            showLoading(this.getString(R.string.waiting_process));
            request.sortOrder = 14;
            return false;
        }
        return true;
    }

    @Override
    public TimeLineItem convertOffset(float offset) {
        if (recyclerView != null && adapter != null && adapter.getItemCount() > 0) {
            int pos = recyclerView.getChildLayoutPosition(recyclerView.findChildViewUnder(10, offset));
            return adapter.getItem(pos);
        }
        return null;
    }

    @Override
    public void onViewBound(View view) {
        // Title and editor buttons drive setEditMode: "more" enters mode 4 and "download" mode 7
        // only when there are photos, otherwise an orange tip is shown.
        switch (view.getId()) {
            //批量操作
            case R.id.main_title_more_btn:
                if (adapter.getTotalCount() > 0) {
                    setEditMode(-1, 4);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showBottomTipByRes(R.string.photo_thumb_none_photo_edit_tips, ToastUtils.TipType.TYPE_ORANGE);
                }
                break;
            case R.id.cloud_download:
                if (adapter.getTotalCount() > 0) {
                    // Mode 7 is handled by setEditMode's default branch, which enters DOWNLOAD_ALL
                    // select mode; toggleSelection(-1) there selects nothing.
                    setEditMode(-1, 7);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showBottomTipByRes(R.string.photo_thumb_none_photo_edit_tips, ToastUtils.TipType.TYPE_ORANGE);
                }
                break;
            case R.id.main_title_upload_btn:
                setEditMode(-1, 3);
                break;
            //按钮关闭批量操作
            case R.id.photo_editor_close_button:
                setEditMode(-1, 5);
                break;
            case R.id.photo_editor_delete_button_thumb:
                deleteSelected();
                break;
            case R.id.tv_right: {
                onSelectAllClick(view);
            }
            break;

            case R.id.download_choose_all:
                adapter.toggleSelectAll();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the empty layout's upload link is handled: it reports exposure and opens the upload
        // picker.
        switch (v.getId()) {
            case R.id.jump_to_upload_tv:
                GuideTipsReporter.reportGuideExposure();
                openUploadSelector();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_cloud_photo, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Adapter tasks are cancelled and scrolling stopped before the view is gone, so no queued
        // result binds into a destroyed view.
        dismissLoading();
        if (adapter != null) {
            adapter.cancelAll();
            adapter.clearCache();
        }
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Clearing the listener keeps later sync callbacks from reaching this fragment after its
        // view is destroyed.
        CloudImageManager.getInstance().setListener(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageEvent imageEvent) {
        if (!isActivityAlive()) {
            return;
        }

        ImageEvent event = imageEvent;
        String logMsg = "AlbumEvent " + event.eventId;
        // Event 1 may add a pending upload to the grid; event 12 shows a failure tip unless
        // retCode is 0, -3 or -4.
        switch (event.eventId) {
            case 1: {
                //云相册缓存变更
                onCloudImageAdded(imageEvent);
            }
            break;

            case 12: {
                //刷新相册
                if (event.retCode != 0 && event.retCode != -3 && event.retCode != -4) {
                    dismissLoading();
                    ToastUtils.showBottomTip(getString(R.string.sync_data_fail), ToastUtils.TipType.TYPE_ORANGE);
                }
            }
            break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntPairEvent event) {
        if (!isActivityAlive()) {
            return;
        }

        String logMsg = "CloudRecycleEvent " + event.code;
        // Codes 29 and 30 resync the recycle bin and then the cloud list when value is 0; any
        // other value dismisses the loading dialog and shows a failure tip.
        if (event.code == 29 || event.code == 30) {
            if (event.value == 0) {
                RecycleDataManager.getInstance().syncRecycleData2();
                refreshCloudData();
            } else {
                dismissLoading();
                ToastUtils.showBottomTip(getString(R.string.sync_data_fail), ToastUtils.TipType.TYPE_ORANGE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves select mode and consumes the key; outside select mode it returns false so
        // the host handles it.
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
        // Stops any fling so no further scroll callbacks run while paused.
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adapter == null) return;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and adapter must exist before EventBus events or sync results arrive, so both
        // setup steps run before registering and starting the sync.
        initViews(view);
        setupAdapter();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        refreshCloudData();
    }

    /**
     * 用之前保存的列表数据刷新列表
     */
    public void restoreDisplayList() {
        // Re-enqueues displayList as an init task tagged "sub_refresh"; a null or empty list
        // leaves the adapter unchanged.
        if (adapter != null) {
            ItemTag itemTag = new ItemTag("init", "sub_refresh");
            if (!CollectionUtils.isCollectionEmpty(displayList)) {
                itemTag.tag = displayList;
                adapter.enqueue(itemTag);
            }
        }
    }

    /**
     * 保存当前列表数据
     */
    public void saveDisplayList() {
        // Every photo of the adapter is saved, selected or not.
        if (adapter != null) {
            // The copy is built from adapter.getSelectedImages(), and a later restoreDisplayList
            // re-enqueues exactly that list.
            displayList = new ArrayList<>(adapter.getSelectedImages());
        }
    }

    /**
     * Mode 3 enters DOWNLOAD select style, 4 enters DOWNLOAD_ALL, 5 leaves select mode with NONE,
     * and 10 and 11 change nothing in the adapter. Each of 3, 4 and 5 clears the selection first.
     * Any other mode enters DOWNLOAD_ALL and toggles pos, but only when the adapter has at least
     * one item.
     */
    public void setEditMode(int pos, int mode) {
        if (adapter == null) return;
        //默认初始化为0
        selectedCountText.setText(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips));
        switch (mode) {
            case 3: {
                adapter.unselectAll();
                adapter.setSelectMode(true);
                adapter.setViewMode(OptionType.DOWNLOAD);
            }
            break;
            case 4: {
                adapter.unselectAll();
                adapter.setSelectMode(true);
                adapter.setViewMode(OptionType.DOWNLOAD_ALL);
            }
            break;
            case 5: {
                adapter.unselectAll();
                adapter.setSelectMode(false);
                adapter.setViewMode(OptionType.NONE);
            }
            break;
            case 10:
            case 11:
                break;

            default: {
                if (adapter.getItemCount() < 1) {
                    ToastUtils.showBottomTipByRes(R.string.cloud_album_can_not_editor, ToastUtils.TipType.TYPE_ORANGE);
                    // This early return also skips the onCountChanged report at the end.
                    return;
                }

                adapter.setSelectMode(true);
                adapter.setViewMode(OptionType.DOWNLOAD_ALL);
                toggleSelection(pos);
            }
            break;
        }

        if (resultCallback != null) {
            // Every handled mode is forwarded unchanged to the host so it can update its own bars.
            resultCallback.onCountChanged(mode);
        }
    }

    @Override
    public void onStatus(final boolean isWorking, final int msgResId, final int doneCount, final int totalCount) {
        String logMsg = "seq onLoadingStateChange 1 show?" + isWorking + " donecount:" + doneCount;
        if (!isActivityAlive() || !isViewAlive()) {
            return;
        }
        String logMsg2 = "seq onLoadingStateChange 2 show?" + isWorking;
        if (isWorking) {
            String logMsg3 = "seq onLoadingStateChange 3-1 show?" + isWorking;
            // With more than two items the message resource is formatted with done and total, for
            // example done 3 and total 10 fill both placeholders with 3 and 10; with two or fewer
            // the plain string is shown.
            if (totalCount > 2) {
                showLoading(String.format(getString(msgResId), doneCount, totalCount));
            } else {
                showLoading(this.getString(msgResId));
            }
        } else {
            String logMsg4 = "seq onLoadingStateChange 3-2 show?" + isWorking;
            dismissLoading();
        }
        String logMsg5 = "seq onLoadingStateChange 4 show?" + isWorking;
    }

    @Override
    public boolean filter(ArrayList<CloudImageItem> list) {
        // Returns false only when the fragment can no longer display; otherwise the list is
        // displayed and true is returned.
        if (!isActivityAlive() || !isViewAlive()) {
            return false;
        }

        String logMsg = "onDisplayData:size=" + (list != null ? list.size() : 0);
        if (list != null) {
            this.displayData(list);
            if (list.size() < 1) {
                this.updateEmptyState(true);
            }
            String logMsg2 = "seq onSyncResult onDisplayData size:" + list.size();
        } else {
            this.updateEmptyState(true);
        }
        // Every sync result ends by leaving select mode, which also clears any selection.
        this.setEditMode(-1, 5);
        String logMsg3 = "seq onSyncResult onDisplayData:" + hashCode();

        return true;
    }

    @Override
    public void onStep(int step) {
        if (!isActivityAlive() || !this.isViewAlive()) {
            return;
        }
        String logMsg = "onSyncResult:retCode=" + step;
        // A zero step changes nothing. Codes 1010 and 1002 and unknown codes show their tip and
        // force the non-empty state, which hides the empty layout and tag preview; -3 only
        // dismisses the loading dialog.
        if (step != 0) {
            if (step == 1010) {
                ToastUtils.showBottomTipByRes(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
                this.updateEmptyState(false);
            } else if (step == 1002) {
                ToastUtils.showBottomTipByRes(R.string.cloud_album_expire, ToastUtils.TipType.TYPE_ORANGE);
                this.updateEmptyState(false);
            } else if (step == -3) {
                this.dismissLoading();
            } else {
                ToastUtils.showBottomTipByRes(R.string.cloud_album_get_pic_fail_tips, ToastUtils.TipType.TYPE_ORANGE);
                this.updateEmptyState(false);
            }
        }

        String logMsg2 = "seq onSyncResult retCode?" + step;
    }

    // 设置隐藏和显示 tag search页面
    private void showTagPreview(boolean shouldShow) {
        // Inflates the tag preview on first show; every show reruns setupTagSearch so the history
        // reflects keywords saved since the last time.
        if (shouldShow) {
            if (tagPreviewView == null) {
                tagPreviewView = tagPreviewStub.inflate();
            } else {
                tagPreviewView.setVisibility(View.VISIBLE);
            }

            setupTagSearch((CloudTagSearchView) tagPreviewView.findViewById(R.id.rv_tag_cloud_search));
        } else {
            if (tagPreviewView != null) {
                tagPreviewView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only mode 2 starts with reportedScroll false; any other mode sets it true.
     */
    public void setViewType(int type) {
        int lastType = viewMode;
        viewMode = type;
        if (viewMode == 2) {
            reportedScroll = false;
        } else {
            reportedScroll = true;
        }
    }

    public void updateEmptyState(boolean empty) {
        // 用户处于无云图片时，添加图片的方式
        if (empty) {
            // In mode 2 an empty result shows the tag search preview instead of the empty layout.
            if (viewMode == 2) {
                showEmptyView(false);
                showTagPreview(true);
            } else {
                showTagPreview(false);
                // The empty layout is only set up when it is not already visible, so repeated
                // empty states do not redo this work or re-notify the host.
                if (this.emptyView == null || this.emptyView.getVisibility() != View.VISIBLE) {
                    showEmptyView(true);
                    // The upload link is visible only in mode 0; in other modes it keeps its space
                    // but is invisible.
                    jumpUploadText.setVisibility(viewMode == 0 ? View.VISIBLE : View.INVISIBLE);
                    if (viewMode == 0) {
                        noPhotoText.setText( getString(R.string.no_cloud_photo));
                    } else {
                        noPhotoText.setText( getString(R.string.no_cloud_photo_in_tag));
                    }
                    resultCallback.onCountChanged(8);

                    //分类里隐藏去添加，显示无权限图标
                    if (null != noPhotoImage && viewMode == 1) {
                        noPhotoImage.setImageResource(R.mipmap.no_permission_icon);
                        //空占位需要移动位置
                        RelativeLayout noPhotoLL = emptyView.findViewById(R.id.none_photo_ll);
                        RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) noPhotoLL.getLayoutParams();
                        llp.addRule(RelativeLayout.CENTER_IN_PARENT);
                        noPhotoLL.setLayoutParams(llp);
                        noPhotoLL.setPadding(0, 0, 0, GalleryActionUtils.dpToPxNoActivity(100.0F));
                    }
                    // The upload link is enabled only when ImageManager's image map has at least
                    // one entry; text colour -1 is the ARGB int for opaque white, otherwise the
                    // muted guide colour is used.
                    boolean isAnyPhotoBacked = ImageManager.getInstance().getImageMapCopy().size() > 0;
                    jumpUploadText.setEnabled(isAnyPhotoBacked);
                    jumpUploadText.setTextColor(isAnyPhotoBacked ? -1 : getContext().getResources().getColor(R.color.first_guide_sub_title_font_color));
                    recyclerView.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // The host is told 9 and the grid is shown again only if the empty layout was visible;
            // the tag preview is hidden in every case.
            if (this.emptyView != null && this.emptyView.getVisibility() == View.VISIBLE) {
                resultCallback.onCountChanged(9);
                jumpUploadText.setVisibility(View.GONE);
                this.emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            showTagPreview(false);
        }
    }


    public void setSelectedCountView(TextView text) {
        // A null argument looks the count view up in the activity again instead of keeping a null
        // field.
        if (text == null) {
            if (getActivity() != null) {
                selectedCountText = (TextView) getActivity().findViewById(R.id.photo_selected_count_text);
            }
        } else {
            selectedCountText = text;
        }
    }

    @Override
    public void onItemState(int action, ItemViewState actionState) {
        // Each action leaves select mode only at a specific actionState.position: 3 for actions
        // 17, 4, 1 and 5, and 1 for actions 16 and 7. Actions 17 and 4 also always dismiss the
        // loading dialog.
        switch (action) {
            case 17:
            case 4: {
                dismissLoading();
                if (actionState != null && actionState.position == 3) {
                    setEditMode(-1, 5);
                }
            }
            break;
            case 16:
            case 7: {
                if (actionState != null && actionState.position == 1) {
                    setEditMode(-1, 5);
                }
            }
            break;
            case 1: {
                if (actionState != null && actionState.position == 3) {
                    // Two report items are sent, chosen by whether everything was selected.
                    if (adapter.isAllSelected()) {
                        ReportFacade.addItem(80485);
                        ReportFacade.addItem(80625);
                    } else {
                        ReportFacade.addItem(80486);
                        ReportFacade.addItem(80626);
                    }
                    setEditMode(-1, 5);
                }
            }
            break;
            case 5: {
                if (actionState != null && actionState.position == 3) {
                    // The deleted images arrive as actionState.tag; if it is not an ArrayList an
                    // empty list is used, and the cache removal and resync still run while the
                    // fragment is attached.
                    ArrayList delList = new ArrayList<>();
                    Object data = actionState.tag;
                    if (data != null && data instanceof ArrayList) {
                        delList = (ArrayList) data;
                    }
                    if (isActivityAlive() && !isDetached()) {
                        ClassifyResultCache.getInstance().removeImagesAndBuild(delList);
                        CloudImageManager.getInstance().syncCloudData();
                    }
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Every index is reported as safe.
     */
    @Override
    public boolean isSafeIndex(int index) {
        return true;
    }

}
