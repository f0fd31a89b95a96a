/*
 * Shows the transfer station's cloud pictures as a date-grouped grid and lets the user select
 * them, then upload, download, delete or add them to an album. TransferStationManager reports to
 * this fragment through the ItemListener callbacks filter, onStep and onStatus. These queue tagged
 * batches into TransferStationTimelineAdapter and switch between the list, empty and error views,
 * and onTaskComplete re-checks the count once a batch is applied. Taps from the grid, clicks from
 * the host activity's bars and EventBus image events all lead into setEditMode, toggleItemSelect
 * and handleActionClick, which share the adapter's selection and the editType field. initViews,
 * called from onViewCreated, must build the adapter before any of these run, and onDestroyView
 * detaches from the manager and EventBus.
 */
package com.tencent.gallerymanager.business.transferstation.local;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.transferstation.TransferStationActivity;
import com.tencent.gallerymanager.business.transferstation.actions.TransferStationHelper;
import com.tencent.gallerymanager.business.transferstation.actions.TransferStationActionHelper;
import com.tencent.gallerymanager.business.transferstation.bean.TransferItem;
import com.tencent.gallerymanager.business.transferstation.callback.TaskCallback;
import com.tencent.gallerymanager.business.transferstation.holder.TransferDateHolder;
import com.tencent.gallerymanager.business.transferstation.holder.TransferImageHolder;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudTransferStationImageInfo;
import com.tencent.gallerymanager.cloud.core.cache.callback.ItemListener;
import com.tencent.gallerymanager.cloud.core.cache.callback.ShellListCallback;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.privacy.sync.TransferStationManager;
import com.tencent.gallerymanager.event2.EventBase;
import com.tencent.gallerymanager.event2.ImageEvent;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.item.CloudTransferItem;
import com.tencent.gallerymanager.loader.CloudTransferLoader;
import com.tencent.gallerymanager.ui.adapter.BaseTaskAdapter;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.TransferStationTimelineAdapter;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ResultCallback;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.addtoalbum.AddToAlbumDialogHelper;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudSpaceMainActivity;
import com.tencent.gallerymanager.ui.main.controller.PhotoDeleter;
import com.tencent.gallerymanager.ui.main.privacy.CloudShellPhotoViewActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCommonPhotoViewActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the adapter's TaskCallbacks, as the click listener for the empty state's upload link,
 * and as the ItemListener that TransferStationManager calls back once setView has registered it.
 */
public class TransferLocalFragment extends BaseFragment2 implements BaseTaskAdapter.TaskCallbacks, View.OnClickListener,
        ItemListener<CloudTransferItem> {

    private static final String TAG = TransferLocalFragment.class.getSimpleName();

    private BaseFragmentTintBarActivity activity;
    /**
     * Last status passed to setEditMode. 5 means not editing, and handleBackupAction reads it to
     * choose between entering edit mode and running the selected action.
     */
    private int editType = 5;
    private RecyclerView recyclerView;
    private TextView editorRightText;
    TextView noPhotoText;
    ImageView noPhotoImage, transferNoPhotoImage;
    TextView noPhotoSmallText;
    private TextView jumpToUploadText;
    private TransferStationTimelineAdapter photoAdapter;
    private NCGridLayoutManager layoutManager;
    /**
     * The host activity when it implements ResultCallback, assigned in onViewCreated and otherwise
     * null, so every use checks it first. It receives title text, selection counts and scroll
     * reports.
     */
    private ResultCallback editorHost;
    //click事件监听

    private ViewClickCallback itemClickListener = new ViewClickCallback() {
        // Routes taps by mode. In edit mode, a tap on a photo's check mark toggles it and a tap
        // elsewhere on the photo opens the selectable viewer. Outside edit mode, a photo tap opens
        // the cloud viewer and a date row's backup button enters edit mode with that row toggled.
        @Override
        public synchronized void onItemClick(View view, int position) {
            if (photoAdapter != null && photoAdapter.isEditMode()) {
                // In edit mode only view type 1 (photo cells) reacts; taps on date rows fall
                // through and do nothing.
                if (1 == photoAdapter.getItemViewType(position)) {
                    if (view.getId() == R.id.img_photo_select_mark) {
                        //点击缩略图右上角打钩图标
                        toggleItemSelect(position);
                    } else {
                        //点击非缩略图区域
                        String path = photoAdapter.getItemAt(position).dataSource.getUrl();

                        // Only photo items are handed to the viewer, so date rows never become
                        // pages in it.
                        ArrayList<GalleryItem> pickList = new ArrayList<>();
                        for (GalleryItem item : photoAdapter.getItems()) {
                            if (item.itemType == 1) {
                                pickList.add(item);
                            }
                        }
                        // Both boolean flags passed here are true unless the adapter's display
                        // mode is UPLOAD. Selection changes made in the viewer come back through
                        // the listener below.
                        SelectCommonPhotoViewActivity.startShellMode(activity, path,
                                photoAdapter.displayMode != OptionType.UPLOAD, photoAdapter.displayMode != OptionType.UPLOAD,
                                80, pickList, new SelectCommonPhotoViewActivity.OnImageSelectListener() {
                                    @Override
                                    public void onSelectionChanged(AbsImageInfo currentPicImageInfo, boolean isSelected) {
                                        if (photoAdapter == null) {
                                            return;
                                        }

                                        if (currentPicImageInfo == null) {
                                            return;
                                        }

                                        // findPosition maps the viewer's picture back to a grid
                                        // index by key. If the key is no longer in the list it
                                        // returns -1, and toggleItemSelect ignores negative
                                        // indexes, so nothing changes.
                                        int currentViewPagerPosition = photoAdapter.findPosition(currentPicImageInfo.getKey());

                                        toggleItemSelect(currentViewPagerPosition);
                                    }
                                });
                    }
                }
            } else if (photoAdapter != null) {
                if (1 == photoAdapter.getItemViewType(position)) {
                    // Any exception while collecting data or opening the viewer is printed and
                    // swallowed, so a tap cannot crash the list.
                    try {
                        String path = photoAdapter.getItemAt(position).dataSource.getUrl();
                        ArrayList<CloudTransferItem> dataList = photoAdapter.getAllImageInfos();
                        CloudShellPhotoViewActivity.start(activity, path, null, dataList, 80);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (view.getId() == R.id.tv_backup) {
                    // The row at position 0 is redrawn before edit mode is entered.
                    if (position == 0) {
                        //点击第一个全选按钮，加动画
                        photoAdapter.notifyItemChanged(0);
                    }
                    // Status 3 matches none of setEditMode's cases, so the adapter's edit mode is
                    // left as it is; only editType and the host's title change. The header at this
                    // position is then toggled.
                    setEditMode(position, 3);
                    toggleItemSelect(position);
                }
            }
        }
    };

    private ViewLongClickCallback itemLongClickListener = new ViewLongClickCallback() {
        // A long press vibrates for 50 ms. If the list is already editing it toggles the pressed
        // item; otherwise it enters edit mode with status 15, which clears the selection and
        // selects the pressed item.
        @Override
        public synchronized void onItemLongClick(View view, int position) {
            if (photoAdapter != null) {
                GalleryActionUtils.vibrate(50L);
                if (photoAdapter.isEditMode()) {
                    toggleItemSelect(position);
                } else {
                    setEditMode(position, 15);
                }
            }
        }
    };

    /**
     * Runs on the UI thread after an upload. On success it reports, shows the dialog whose
     * completion opens the cloud space screen, and leaves edit mode. On failure it shows an orange
     * toast. The loading view is dismissed in both cases.
     */
    private void handleCopyResult(boolean aBoolean) {
        if (aBoolean) {
            ReportFacade.addItem(83326);
            TransferStationHelper.showBindDialog(activity,
                    getString(R.string.tansfer_station_move_dialog_main),
                    getString(R.string.tansfer_station_move_dialog_sub), new TaskCallback() {
                        @Override
                        public void onComplete() {
                            CloudSpaceMainActivity.start(activity);
                        }
                    });
            setEditMode(-1, 5);
        } else {
            ToastUtils.showBottomTip(getString(R.string.transfer_station_copy_failed), ToastUtils.TipType.TYPE_ORANGE);
        }
        dismissLoading();
    }

    private void handleBackupAction(View view) {
        // The backup-bar buttons act on the selection only while editing. When editType is 5, the
        // first press enters edit mode with status 4 and nothing selected.
        if (editType != 5) {
            handleActionClick(view);
        } else {
            setEditMode(-1, 4);
        }
    }

    /**
     * 获取列表当前的滚动偏移量
     */
    private int getScrollOffset() {
        // Estimates the scrolled distance as the first child's height times (first visible
        // position + 1), minus that child's decorated bottom. For example, height 200, first
        // visible position 3 and bottom 150 give 200 * 4 - 150 = 650. All rows are assumed to have
        // the first child's height, and a negative result stays 0.
        int offset = 0;
        if (recyclerView != null && layoutManager != null && photoAdapter != null
                && photoAdapter.getItemCount() > 0) {
            View view = recyclerView.getChildAt(0);
            if (view != null) {
                // 获得条目的高度
                int height = view.getHeight();
                int bottoms = layoutManager.getDecoratedBottom(view);
                int offsetY = (height * (((layoutManager.findFirstVisibleItemPosition()) + 1))) - bottoms;
                if (offsetY > -1)
                    offset = offsetY;
            }
        }
        return offset;
    }

    private void handleCloudImageAdded(ImageEvent event) {
        // Acts only on successful events whose flag is 9200002 and whose payload is a
        // CloudImageInfo. findPosition returning -1 means the picture is not yet in the grid, so
        // pictures already shown are skipped.
        if (event != null && event.flag == 9200002 && event.isSuccess()) {
            if (event.data instanceof CloudImageInfo) {
                CloudImageInfo info = (CloudImageInfo) event.data;
                int position = photoAdapter.findPosition(info.getKey());

                if (position == -1) {
                    ArrayList<CloudImageInfo> dataList = new ArrayList<>();
                    // The picture is added only when it is pending and its album type is 9200002.
                    // It is registered with TransferStationManager before being queued, so the
                    // manager's list and the grid both gain it.
                    if (info.isPending() && info.albumType == 9200002) {
                        dataList.add(info);
                        TransferStationManager.getInstance().addImage(info);
                    }

                    if (dataList.size() > 0) {
                        ArrayList<CloudTransferItem> transferItemList = new ArrayList<>(dataList.size());
                        for (CloudImageInfo cloudImageInfo : dataList) {
                            transferItemList.add(new CloudTransferItem(cloudImageInfo));
                        }
                        // The list is wrapped in a batch named "add" for the adapter's queue. The
                        // "init" batch from filter is built the same way.
                        ItemTag tag = new ItemTag("add");
                        tag.tag = transferItemList;
                        photoAdapter.enqueue(tag);
                    }
                }
            }
        }
    }

    /**
     * Called by the adapter's state listener after each selection change. A positive count shows
     * the formatted count and reports kind 10; zero shows the zero-selection hint and reports kind
     * 11. The select-all label switches to "choose none" when everything is selected, and
     * onSelectAllClick reads that label back.
     */
    private void updateSelectCount(boolean isAll, int count) {
        if (editorHost != null && isViewAlive()) {
            if (count > 0) {
                editorHost.onTextResult(String.format(getString(R.string.select_count),
                        count), 2);

                editorHost.onCountChanged(10);
            } else {
                editorHost.onCountChanged(11);
                editorHost.onTextResult(
                        getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips),
                        2);

            }

            if (editorRightText != null) {
                if (isAll) {
                    editorRightText.setText(getString(R.string.choose_no_all));
                } else {
                    editorRightText.setText(getString(R.string.choose_all));
                }
            }
        }
    }

    private void onSelectAllClick(View view) {
        TextView tv = (TextView) view;
        // The direction is taken from the label's text, and the adapter is toggled only when its
        // state disagrees. If the label is out of date, a tap leaves the selection as it is
        // instead of inverting it.
        if (tv.getText().equals(getString(R.string.choose_all))) {
            if (!photoAdapter.isAllSelected())
                photoAdapter.toggleSelectAll();
        } else if (tv.getText().equals(getString(R.string.choose_no_all))) {
            if (photoAdapter.isAllSelected()) {
                photoAdapter.toggleSelectAll();
            }
        }
    }

    /**
     * 按加载状态切换列表和空/错误提示的显示
     * <p>
     * 0 正常展示列表, 1 无图, 2 加载出错, 4 云空间过期
     *
     * @param state
     */
    private void showLoadState(int state) {
        // Cases 2 and 4 share the error layout and differ only in the subtitle. Values other than
        // 0, 1, 2 and 4 change no views.
        switch (state) {
            case 0: {
                jumpToUploadText.setVisibility(View.GONE);
                noPhotoImage.setVisibility(View.GONE);
                transferNoPhotoImage.setVisibility(View.GONE);
                noPhotoText.setVisibility(View.GONE);
                noPhotoSmallText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // The host's bottom action bar is visible only together with the list; the empty
                // and error states hide it.
                if (activity instanceof TransferStationActivity) {
                    ((TransferStationActivity) activity).setBottomBarVisible(true);
                }
                break;
            }
            case 2:
            case 4: {
                if (activity instanceof TransferStationActivity) {
                    ((TransferStationActivity) activity).setBottomBarVisible(false);
                }
                jumpToUploadText.setVisibility(View.GONE);
                // The list is made INVISIBLE rather than GONE in the error and empty states.
                recyclerView.setVisibility(View.INVISIBLE);
                transferNoPhotoImage.setVisibility(View.GONE);
                noPhotoImage.setVisibility(View.VISIBLE);
                noPhotoSmallText.setVisibility(View.VISIBLE);
                noPhotoText.setVisibility(View.VISIBLE);
                noPhotoText.setText(getString(R.string.transfer_station_error_main_text));
                if (state == 4) {
                    noPhotoSmallText.setText(getString(R.string.cloud_album_expire));
                } else {
                    noPhotoSmallText.setText(getString(R.string.transfer_station_error_sub_text));
                }
                break;
            }
            case 1: {
                if (activity instanceof TransferStationActivity) {
                    ((TransferStationActivity) activity).setBottomBarVisible(false);
                }
                jumpToUploadText.setVisibility(View.VISIBLE);
                // The upload link's click listener is set only in the empty state, the only state
                // that shows the link.
                jumpToUploadText.setOnClickListener(this);
                noPhotoImage.setVisibility(View.GONE);
                recyclerView.setVisibility(View.INVISIBLE);
                transferNoPhotoImage.setVisibility(View.VISIBLE);
                noPhotoSmallText.setVisibility(View.VISIBLE);
                noPhotoText.setVisibility(View.VISIBLE);
                noPhotoSmallText.setText(getString(R.string.transfer_station_no_photo_sub_tips));
                noPhotoText.setText(getString(R.string.transfer_station_no_photo_tips));
                break;
            }
        }
    }

    /**
     * 响应选中状态
     */
    private void toggleItemSelect(int index) {
        // Negative indexes are ignored. This covers the -1 that callers pass to mean "select
        // nothing" and a failed findPosition.
        if (index > -1) {
            photoAdapter.toggleItemSelection(index);
        }
    }

    private void handleActionClick(View view) {
        // Each branch matches either the wide action bar's current label or a view id (14, 1, 5 or
        // 16). The branches are tested in the order upload, download, delete, add-to, so the first
        // match wins. With an empty selection, only an orange hint is shown.
        if (activity == null || photoAdapter == null || view == null) {
            return;
        }
        ArrayList<CloudTransferItem> selectedImageInfos = photoAdapter.getSelectedImageInfos();
        if (CollectionUtils.isCollectionEmpty(selectedImageInfos)) {
            ToastUtils.showBottomTipByRes(R.string.transfer_station_select, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }

        // The label is read from the activity's view tree, so the host layout must contain
        // tv_wide_action.
        TextView actionView = activity.findViewById(R.id.tv_wide_action);
        String actionText = actionView.getText().toString();
        int id = view.getId();
        // 上传到云
        if (getString(R.string.transfer_station_upload_to_cloud).equals(actionText) || id == 14) {

            // An extra report item is added when the selection covers the adapter's whole total
            // count; the general upload item is reported either way.
            if (selectedImageInfos.size() == photoAdapter.getTotalCount()) {
                ReportFacade.addItem(83325);
            }
            ReportFacade.addItem(83324);

            TransferStationActionHelper.prepareUpload(activity, selectedImageInfos, new GalleryActionUtils.UploadProgressCallback() {
                @Override
                public void onSuccess(int successCount, long totalSize) {

                }
            }, new com.tencent.gallerymanager.business.transferstation.callback.ResultCallback() {
                @Override
                public void onResult(Boolean aBoolean) {
                    // The upload result is moved to the UI thread. If the fragment is not attached
                    // yet, one retry is posted 300 ms later on the action view; that retry also
                    // does nothing unless the fragment is attached by then.
                    activity.runOnUiThread(new Runnable() {
                        private void handleResult(Boolean aBoolean) {
                            if (isAdded()) {
                                handleCopyResult(aBoolean);
                            }
                        }

                        @Override
                        public void run() {
                            if (isAdded()) {
                                handleCopyResult(aBoolean);
                            } else {
                                actionView.postDelayed(() ->
                                        handleResult(aBoolean), 300L);
                            }
                        }
                    });
                }
            });
        }
        // 下载图片
        else if (getString(R.string.transfer_station_download_photo).equals(actionText) || id == 1) {

            ReportFacade.addItem(83321);

            if (selectedImageInfos.size() == photoAdapter.getAllImageInfos().size()) {
                ReportFacade.addItem(83322);
            }

            // The download is started and edit mode ends right away; the code does not wait for
            // the download to finish.
            TransferStationActionHelper.download(activity, selectedImageInfos);
            setEditMode(-1, 5);
        }
        //删除
        else if (getString(R.string.transfer_station_download_delete).equals(actionText) || id == 5) {

            // Edit mode is left only from onSuccess, on the UI thread. A failed-items result just
            // adds a report item, and error or cancel keep the current selection.
            TransferStationActionHelper.delete(getActivity(), photoAdapter.getSelectedImageInfos(), getLifecycleHelper().getPresenter(), new PhotoDeleter.DeleteCallback() {
                @Override
                public void onSuccess() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setEditMode(-1, 5);
                        }
                    });
                }

                @Override
                public void onResult(ArrayList<AbsImageInfo> deleteFail) {
                    ReportFacade.addItem(83327);
                }

                @Override
                public void onError() {
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (getString(R.string.add_to).equals(actionText) || id == 16) {
            // The selected items are resolved into CloudTransferStationImageInfo before the album
            // dialog opens. The callback checks the host activity and re-checks attachment on the
            // UI thread, because the fragment may be detached by the time the result arrives.
            CloudTransferLoader loader = new CloudTransferLoader(PhotoStatus.TRANSFER_STATION);
            loader.loadItemInfos(photoAdapter.getSelectedImageInfos(), false,
                    new com.tencent.gallerymanager.loader.ResultCallback<CloudTransferStationImageInfo>() {
                        @Override
                        public void onResult(ArrayList<CloudTransferStationImageInfo> result) {
                            FragmentActivity host = getActivity();
                            if (host == null) {
                                return;
                            }
                            host.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAdded() || getActivity() == null) {
                                        return;
                                    }
                                    AddToAlbumDialogHelper.addCloudImagesToAlbum(getActivity(),
                                            new ArrayList<>(result), new AddToAlbumDialogHelper.AddToAlbumResultListener() {
                                                @Override
                                                public void onAlbumSelected(CloudAlbum album) {
                                                    // Edit mode ends as soon as an album is chosen;
                                                    // onAddResult is not waited for.
                                                    setEditMode(-1, 5);
                                                }

                                                @Override
                                                public void onAddResult(boolean success) {

                                                }
                                            });
                                }
                            });
                        }
                    });
        }
    }

    private void initViews(View view, int type) {
        // Builds the adapter, its styles and the grid, registers with EventBus and
        // TransferStationManager, starts the first sync and finally applies the initial edit type.
        // photoAdapter must exist before setEditMode or any manager callback touches it, so this
        // order matters.
        if (view == null) {
            return;
        }

        // EventBus throws if the same subscriber registers twice, hence the check. onDestroyView
        // undoes this registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The editor's right label and the wide action text live in the host activity's layout,
        // not in this fragment's view.
        editorRightText = activity.findViewById(R.id.tv_editor_right);
        TextView viewById = activity.findViewById(R.id.tv_wide_action);
        noPhotoImage = (ImageView) view.findViewById(R.id.none_photo_iv);
        transferNoPhotoImage = (ImageView) view.findViewById(R.id.transfer_none_photo_iv);
        noPhotoText = (TextView) view.findViewById(R.id.none_photo_tv);
        noPhotoSmallText = (TextView) view.findViewById(R.id.none_photo_small_tv);
        jumpToUploadText = (TextView) view.findViewById(R.id.jump_to_upload_tv);
        GlideImageLoader<TransferItem> loader = new GlideImageLoader<>(this);

        // Preload size of 30 for the Glide preloader that attachPreloader wires to the list at the
        // end of this method.
        loader.setPreloadSize(30);
        photoAdapter = new TransferStationTimelineAdapter(getActivity(), loader);
        photoAdapter.setStateListener(new BaseTaskAdapter.StateListener() {
            @Override
            public void onStateChanged(boolean isAllSelected, int selectedCount) {
                updateSelectCount(isAllSelected, selectedCount);
            }
        });

        // NORMAL is the display mode set while editing, and only photos (type 1) match it. For
        // date rows (type 0), the label is chosen by comparing the section's counts for this mode
        // with its flagged count.
        photoAdapter.putStyle(OptionType.NORMAL, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType context) {
                if (photoAdapter == null) {
                    return false;
                }

                if (item == null) {
                    return false;
                }

                int itemType = item.itemType;

                return itemType == 1;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType surface, RecyclerView.ViewHolder holder) {

                boolean isFullState = false;
                String itemName = "";
                //该项是照片
                if (item.itemType == 1) {
                    boolean match = this.matches(item, surface);
                    ((TransferImageHolder) holder).setMask(!match, "");
                }
                //该项为日期
                if (item.itemType == 0) {
                    // isFullState is true unless the count kept for this mode equals the flagged
                    // count. For example, 2 counted of 6 flagged gives true.
                    isFullState = item.checkedState.getCountForKey(surface) != item.checkedState.flaggedCount;
                    switch (surface) {
                        case NONE:
                            itemName = getContext().getString(R.string.str_section_backup_text);
                            break;
                        default:
                            // For example, with 6 flagged, 0 counted for this mode and 6 selected,
                            // 0 + 6 == 6 and the header offers "choose none". With only 4
                            // selected, 0 + 4 != 6 and it offers "choose all".
                            if (item.checkedState.getCountForKey(surface) + item.checkedState.selectedCount ==
                                    item.checkedState.flaggedCount) {
                                itemName = getContext().getString(R.string.str_section_choose_none);
                            } else {
                                itemName = getContext().getString(R.string.str_section_choose_all);
                            }
                            break;
                    }
                    ((TransferDateHolder) holder).setBackupText(isFullState, itemName);
                }
            }
        });


        // NONE is the display mode set outside edit mode. Photos are never masked here, and date
        // rows get the backup text only when the surface is NONE; otherwise they get an empty
        // name.
        photoAdapter.putStyle(OptionType.NONE, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType context) {
                if (photoAdapter == null) {
                    return false;
                }

                if (item == null) {
                    return false;
                }

                int itemType = item.itemType;

                if (itemType == 1) {
                    //只匹配Photo
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType surface, RecyclerView.ViewHolder holder) {

                boolean isFullState = false;
                String itemName = "";
                //该项是照片
                if (item.itemType == 1) {
                    ((TransferImageHolder) holder).setMask(false, "");
                }
                //该项为日期
                if (item.itemType == 0) {
                    isFullState = item.checkedState.getCountForKey(surface) != item.checkedState.flaggedCount;
                    switch (surface) {
                        case NONE:
                            itemName = getContext().getString(R.string.str_section_backup_text);
                            break;
                        default:
                            break;
                    }
                    // Only a TransferDateHolder receives the text; any other holder for a type 0
                    // row is left untouched.
                    if (holder instanceof TransferDateHolder) {
                        ((TransferDateHolder) holder).setBackupText(isFullState, itemName);
                    }
                }
            }
        });

        //添加事件响应
        photoAdapter.setClickListener(itemClickListener);
        photoAdapter.setLongClickListener(itemLongClickListener);
        photoAdapter.setCallbacks(this);
        // Every index is accepted. When the adapter resets its range, an ongoing fling is stopped
        // before it continues over the replaced rows.
        photoAdapter.setSafeRangeListener(new BaseTaskAdapter.SafeRangeListener() {
            @Override
            public boolean isSafeIndex(int index) {
                return true;
            }

            @Override
            public void onRangeReset() {
                recyclerView.stopScroll();
            }
        });
        layoutManager = new NCGridLayoutManager(getActivity(), ThumbLayoutConfig.getInstance(getActivity()).getColumnCount());
        layoutManager.setModuleName("transfer_station_manager");
        // Item types 0, 2 and 4, and positions with no item, span the whole row; every other item
        // takes one column. With 4 columns, a date row returns 4 and a photo returns 1.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                GalleryItem item = photoAdapter.getItemAt(position);
                if (item != null) {
                    switch (item.itemType) {
                        case 0:
                        case 2:
                        case 4: {
                            return ThumbLayoutConfig.getInstance(getActivity()).getColumnCount();
                        }
                        default:
                            return 1;
                    }
                }
                return ThumbLayoutConfig.getInstance(getActivity()).getColumnCount();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(photoAdapter);

        // Change animations are turned off, so toggling a selection rebinds the cell in place
        // instead of cross-fading it.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpacingDecoration3(true, ThumbLayoutConfig.getInstance(getActivity()).getSpacing(), false));
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        //recyclerView滚动listener
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // When scrolling stops, the host gets onResult(0, 0, 0). During scrolling it gets the
            // raw state and deltas, then a kind 3 report. Outside edit mode that report carries
            // the offset from getScrollOffset; in edit mode it carries the deltas.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (editorHost != null && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    editorHost.onResult(0, 0, 0);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (photoAdapter == null || editorHost == null) {
                    return;
                }
                if (!photoAdapter.isEditMode()) {
                    editorHost.onResult(recyclerView.getScrollState(), dx, dy);
                    editorHost.onResult(3, 0, getScrollOffset());

                } else {
                    editorHost.onResult(recyclerView.getScrollState(), dx, dy);
                    editorHost.onResult(3, dx, dy);
                }
            }
        });
        // Clears the Glide request of each recycled photo cell, so a pending load cannot land in
        // the reused view. This happens only while the fragment's view is alive.
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                if (holder.getItemViewType() == 1 && isViewAlive()) {
                    TransferImageHolder viewHolder = (TransferImageHolder) holder;
                    Glide.with(TransferLocalFragment.this).clear(viewHolder.thumbView);
                }
            }
        });

        // The type 1 pool size is columns * (screen height / album item width) * 3, using integer
        // division. For example, 2400 / 120 = 20, and with 4 columns the pool holds 4 * 20 * 3 =
        // 240 views. getAlbumItemWidth must not return 0.
        int height = this.getResources().getDisplayMetrics().heightPixels / ThumbLayoutConfig.getInstance(getActivity()).getAlbumItemWidth();

        recyclerView.getRecycledViewPool().setMaxRecycledViews(1,
                ThumbLayoutConfig.getInstance(getActivity()).getColumnCount() * height * 3);

        // With the item view cache at 0, every off-screen holder goes straight to the pool sized
        // above and through the recycler listener.
        recyclerView.setItemViewCacheSize(0);
        loader.attachPreloader(recyclerView, photoAdapter, photoAdapter);

        // From here the manager reports to this fragment through filter, onStep and onStatus.
        // setView(null) in onDestroyView ends this.
        TransferStationManager.getInstance().setView(this);

        syncCloudData();

        // Applied last, once the adapter exists. If type is 4 or 15 and the adapter has no rows
        // yet, setEditMode only shows the cannot-edit toast.
        setEditMode(-1, type);
    }

    private synchronized void syncCloudData() {
        long a = System.currentTimeMillis();
        // Results of the sync come back through the ItemListener callbacks, not through a return
        // value.
        TransferStationManager.getInstance().syncData();
        String msg = " syscDataFirst time = " + (System.currentTimeMillis() - a);
    }

    //主动拉取数据回调界面
    @Override
    public boolean filter(ArrayList<CloudTransferItem> list) {
        // Returns false when the activity or view is gone and true once the list is handled. A
        // null list means loading failed: it shows the error state and a toast. Otherwise the
        // whole list is queued as the "init" batch, and its size picks the list state (0) or the
        // empty state (1).
        if (!isActivityAlive() || !isViewAlive()) {
            return false;
        }

        if (list != null) {
            ItemTag initTag = new ItemTag("init");
            initTag.tag = list;
            photoAdapter.enqueue(initTag);

            String msg = "transfer cloudPhotoShells:" + list.size();
            if (list.size() > 0) {
                ReportFacade.addItem(83312);
                showLoadState(0);
            } else {
                ReportFacade.addItem(83310);
                showLoadState(1);
            }
        } else {
            showLoadState(2);
            ToastUtils.showBottomTipByRes(R.string.cloud_album_get_pic_fail_tips, ToastUtils.TipType.TYPE_ORANGE);
        }
        dismissLoading();
        return true;
    }

    //接口调用过程中的状态回调
    @Override
    public void onStep(int retCode) {
        // Maps the manager's return code to a view state on the UI thread. 0 and -3 show the list;
        // 1010 shows the error state with a no-network toast; 1002 shows the expired state; any
        // other code shows the generic error. In the last two cases the adapter drops the selected
        // items and redraws.
        if (!isActivityAlive() || !isViewAlive()) {
            return;
        }

        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                if (retCode == 0) {
                    showLoadState(0);
                } else if (retCode == -3) {
                    showLoadState(0);
                }
                //无网络
                else if (retCode == 1010) {
                    showLoadState(2);
                    ToastUtils.showBottomTipByRes(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
                } else if (retCode == 1002) {
                    showLoadState(4);
                    photoAdapter.deleteSelected();
                    photoAdapter.notifyDataSetChanged();
                    ToastUtils.showBottomTipByRes(R.string.cloud_album_expire, ToastUtils.TipType.TYPE_ORANGE);
                }
                // 其它错误
                else {
                    showLoadState(2);
                    photoAdapter.deleteSelected();
                    photoAdapter.notifyDataSetChanged();
                    ToastUtils.showBottomTipByRes(R.string.cloud_album_get_pic_fail_tips, ToastUtils.TipType.TYPE_ORANGE);
                }
            }
        });
        String msg = "seq onSyncResult retCode?" + retCode;
    }

    /**
     * 获取列表项总数
     */
    public int getPhotoCount() {
        // Counts every adapter row, date rows included; returns 0 before initViews has built the
        // adapter.
        if (photoAdapter != null) {
            return photoAdapter.getItemCount();
        }
        return 0;
    }

    /**
     * 加载本地没有的照片，供选择下载
     */
    public void loadSelectablePhotos() {
        // Loads the whole transfer station, keeps only pictures that have no local file, and opens
        // the multi-select picker with them. Confirming downloads the chosen pictures. The picker
        // closes only when every offered picture was chosen.
        if (photoAdapter == null) {
            return;
        }

        if (activity == null) {
            return;
        }

        showLoading(getString(R.string.waiting_please));
        TransferStationManager.getInstance().loadAllData(new ShellListCallback<CloudTransferItem>() {
            @Override
            public void onResult(int state, ArrayList<CloudTransferItem> dataList) {
                // Filled inside the loader callback and read later by the picker and the confirm
                // handler, so it is declared final outside both.
                final ArrayList resList = new ArrayList<>();
                CloudTransferLoader loader = new CloudTransferLoader(PhotoStatus.TRANSFER_STATION);
                loader.loadItems(dataList, false, new com.tencent.gallerymanager.loader.ResultCallback<CloudTransferStationImageInfo>() {
                    @Override
                    public void onResult(ArrayList<CloudTransferStationImageInfo> result) {
                        if (!isActivityAlive() || !isViewAlive()) {
                            return;
                        }

                        if (!CollectionUtils.isCollectionEmpty(result)) {
                            for (CloudImageInfo info : result) {
                                // For HEIC pictures with a non-empty second display name, the
                                // local-file check uses that name's path; all other pictures are
                                // checked through their own info.
                                if (ImageInfoUtils.isHeic(info) && !TextUtils.isEmpty(info.displayName2)) {
                                    if (!ImageInfoUtils.hasLocalFileForPath(info.displayName2)) {
                                        resList.add(info);
                                    }
                                } else {
                                    if (!ImageInfoUtils.hasLocalFile(info)) {
                                        resList.add(info);
                                    }
                                }
                            }
                        }

                        // The loading view is dismissed and the picker is built on the UI thread,
                        // after filtering in the loader callback.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                SelectPhotoManager.getInstance()
                                        // 显示排序
                                        .setShowSort(false)
                                        // 顶部标题
                                        .setAlbumName(getString(R.string.download))
                                        .setMultiSelect(true)
                                        .setEnableSwipe(true)
                                        // 空提示
                                        .setEmptyHint(GalleryActionUtils.getStringRes(R.string.select_photo_empty_text))
                                        // 展示数据
                                        .setPresetImages(resList)
                                        .setShowCheckAll(true)
                                        .setShowEdit(true)
                                        .setAutoSelect(Boolean.TRUE)
                                        .setFinishOnConfirm(false)

                                        .startCloudSelect(activity, new SelectListener() {
                                            @Override
                                            public void onConfirm(FragmentActivity context, List<AbsImageInfo> selectedImages) {
                                                ArrayList cloudImages = new ArrayList<>(selectedImages);
                                                ReportFacade.addItem(83336);
                                                GalleryActionUtils.downloadCloudImages(activity, cloudImages);

                                                // Because setFinishOnConfirm is false, the picker
                                                // stays open after confirming. It is closed here
                                                // only when every offered picture was selected: for
                                                // example, 5 offered and 5 chosen closes it, while 3
                                                // chosen leaves it open.
                                                if (resList.size() == selectedImages.size()) {
                                                    ReportFacade.addItem(83337);
                                                    if (context != null) {
                                                        context.finish();
                                                    }
                                                }
                                            }
                                        });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 设置编辑模式
     *
     * @param dataPosition   数据index(同时进入编辑模式时，需要默认选中点击的某一项)
     * @param transferStatus 主要是对应主标题等
     */
    public void setEditMode(int dataPosition, int transferStatus) {
        // editType is stored before the null check, so handleBackupAction sees the new status even
        // without an adapter. Statuses 4 and 15 enter edit mode in NORMAL display, 5 leaves it in
        // NONE, and any other value only updates the host's count and hint.
        editType = transferStatus;
        if (photoAdapter == null) {
            return;
        }

        if (editorHost != null) {
            editorHost.onCountChanged(transferStatus);
            editorHost.onTextResult(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips),
                    2);
        }

        switch (transferStatus) {
            case 4:
            case 15: {
                // On an empty adapter the current mode is kept and a toast is shown, although
                // editType already holds the new status.
                if (photoAdapter.getItemCount() < 1) {
                    ToastUtils.showBottomTipByRes(R.string.cloud_album_can_not_editor,
                            ToastUtils.TipType.TYPE_ORANGE);
                    return;
                }
                // The selection is cleared before switching, so each entry into edit mode starts
                // empty; then the item at dataPosition, if not negative, is selected.
                photoAdapter.clearSelection();
                photoAdapter.setEditMode(true);
                photoAdapter.setDisplayMode(OptionType.NORMAL);
                toggleItemSelect(dataPosition);
                break;
            }
            case 5: {
                photoAdapter.clearSelection();
                photoAdapter.setEditMode(false);
                photoAdapter.setDisplayMode(OptionType.NONE);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onTaskStart(String taskName) {
    }

    @Override
    public void onTaskRunning(String taskName) {
    }

    @Override
    public void onTaskComplete(String taskName) {
        // Runs only for a non-empty task name while both view and activity are alive.
        if (isViewAlive() && isActivityAlive() && !TextUtils.isEmpty(taskName)) {
            // The no-photo state is shown when the total count is 0 or less once the adapter
            // has finished loading. Otherwise the list is shown.
            if (photoAdapter.getTotalCount() <= 0 && !photoAdapter.isProcessing()) {
                showLoadState(1);
            } else {
                showLoadState(0);
                // Only after the "init" batch does the host check the loaded items, one second
                // later through its handler. Here the host is cast to TransferStationActivity.
                if (taskName.equalsIgnoreCase("init")) {
                    activity.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((TransferStationActivity) activity).checkTransferItems(photoAdapter.getAllImageInfos());
                        }
                    }, 1000L);
                }
            }
        }
    }

    @Override
    public void onViewBound(View view) {
        // Receives clicks from the host activity's bars. Ids 1, 5, 14 and 16 are the ids
        // handleActionClick matches for download, delete, upload and add-to. tv_right enters edit
        // mode, the close icon leaves it, the editor's right label toggles select-all, and the
        // wide bar runs whatever action its label names.
        int viewId = view.getId();
        switch (viewId) {
            case 1:
            case 5:
            case 14:
            case 16: {

                handleBackupAction(view);
                break;
            }
            case R.id.tv_right: {
                setEditMode(-1, 15);
                break;
            }
            case R.id.tv_editor_right: {
                onSelectAllClick(view);
                break;
            }
            case R.id.iv_close_editor: {
                setEditMode(-1, 5);
                break;
            }
            case R.id.bottom_editor_bar_wide_layout: {
                handleActionClick(view);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the empty state's upload link is handled here. It reports and starts picking photos
        // for upload, and only when the host is TransferStationActivity.
        if (id == R.id.jump_to_upload_tv) {

            if (activity != null && activity instanceof TransferStationActivity) {
                ReportFacade.addItem(83311);
                TransferStationActionHelper.selectForUpload(activity, getPhotoCount());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transfer_local, container, false);
    }

    @Override
    public void onDestroyView() {
        // Cancels pending adapter tasks, stops scrolling, unregisters from EventBus and detaches
        // from the manager. After this, no manager callback or event reaches this fragment's
        // destroyed views.
        super.onDestroyView();
        if (photoAdapter != null) {
            photoAdapter.cancelAll();
        }

        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        TransferStationManager.getInstance().cancelCallbacks();
        TransferStationManager.getInstance().setView(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBase eventBase) {
        int updateUIType = eventBase.eventId;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageEvent imageEvent) {
        int updateUIType = imageEvent.eventId;
        // Delivered on the main thread. Events 17 and 22 redraw the list and dismiss loading; 1
        // goes to handleCloudImageAdded; 13 and 21 are ignored; any other id only dismisses the
        // loading view.
        switch (updateUIType) {
            case 17:
            case 22: {
                if (photoAdapter != null) {
                    photoAdapter.notifyDataSetChanged();
                }
                dismissLoading();
                break;
            }
            case 13:
            case 21:
                break;
            case 1:
                handleCloudImageAdded(imageEvent);
                break;
            default:
                dismissLoading();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back leaves edit mode and consumes the key. Otherwise false lets the host handle it. The
        // switch reads the event's key code rather than the keyCode argument.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK: {
                if (photoAdapter != null && photoAdapter.isEditMode()) {
                    setEditMode(-1, 5);
                    return true;
                }
                break;
            }
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any fling in progress while the fragment is paused.
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host is cast here, so it must be a BaseFragmentTintBarActivity. edit_type defaults
        // to 5 (not editing) when there are no arguments or the key is missing.
        activity = (BaseFragmentTintBarActivity) getActivity();
        Bundle arguments = getArguments();
        int type = 5;
        if (arguments != null) {
            type = arguments.getInt("edit_type", 5);
        }
        if (getActivity() instanceof ResultCallback) {
            editorHost = (ResultCallback) getActivity();
        }

        initViews(view, type);
    }

    @Override
    public void onStatus(boolean show, int textId, int curPage, int totalPage) {
        // Shows or hides the loading view for the manager. With more than two pages, the text
        // resource is formatted with the current and total page (for example 2 and 5); with two or
        // fewer, it is used unformatted.
        if (!isActivityAlive() || !isViewAlive()) {
            return;
        }
        if (show) {

            String msg = "seq onLoadingStateChange 3-1 show?" + show;
            if (totalPage > 2) {
                showLoading(String.format(getString(textId), curPage, totalPage));
            } else {
                showLoading(getString(textId));
            }
        } else {

            String msg = "seq onLoadingStateChange 3-2 show?" + show;
            dismissLoading();
        }

        String msg = "seq onLoadingStateChange 4 show?" + show;
    }

    @Override
    public void markContentLoaded() {
        super.markContentLoaded();
        // Sets the host's title text (kind 1), then reports kind 3 with 0 when getScrollOffset is
        // 0 and with 1 otherwise.
        if (editorHost != null) {
            editorHost.onTextResult(getString(R.string.str_bottom_bar_time_line),
                    1);
            if (getScrollOffset() == 0) {
                editorHost.onResult(3, 0, 0);
            } else {
                editorHost.onResult(3, 0, 1);
            }
        }
    }
}
