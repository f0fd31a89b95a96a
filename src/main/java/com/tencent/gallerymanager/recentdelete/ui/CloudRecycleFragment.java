/*
 * Shows deleted cloud photos as a grid and lets the user select them to restore to cloud storage
 * or delete permanently. onViewCreated registers for EventBus and builds the adapter and grid in
 * initViews. loadRecycleData then starts a RecycleDataManager sync with this fragment as listener.
 * Synced lists come back through filter and are enqueued as an "init" adapter task, while onStatus
 * and onStep report progress and errors. The requesting flag, shared with the EventBus handler,
 * keeps this screen's own sync completion from triggering another load. Recover and delete resolve
 * the selection with CloudRecycleLoader, confirm in a dialog on the UI thread, then call
 * RecycleDataManager.
 */
package com.tencent.gallerymanager.recentdelete.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ad.cache.AdCacheManager;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.event2.TitledCodeEvent;
import com.tencent.gallerymanager.clouddata.bean.CloudRecycleImageInfo;
import com.tencent.gallerymanager.cloud.cache.CloudPhotoOperator;
import com.tencent.gallerymanager.cloud.core.cache.callback.ItemListener;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.privacy.sync.RecycleDataManager;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.event.IntPairEvent;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.item.CloudRecycleItem;
import com.tencent.gallerymanager.loader.CloudRecycleLoader;
import com.tencent.gallerymanager.loader.ResultCallback;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.TimeLineAdCard;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.adapter.BaseTaskAdapter;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.TimelineImageAdapter;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.components.damufastscroller.base.OffsetConverter;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.holder.CloudRecyclePhotoViewHolder;
import com.tencent.gallerymanager.ui.holder.DateViewHolder;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCommonPhotoViewActivity;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.util.NetworkUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 已删除的云端照片列表
 */

public class CloudRecycleFragment extends BaseFragment2 implements BaseTaskAdapter.TaskCallbacks, OffsetConverter<TimeLineAdCard>,
        View.OnClickListener, ItemListener<CloudRecycleItem> {
    private String tag = CloudRecycleFragment.class.getSimpleName();
    /**
     * Set by loadRecycleData just before a sync starts. It is cleared by onStep on a non-zero
     * error code, or by the first event code 28 that arrives while it is set, so that event is not
     * taken as a request to reload.
     */
    private boolean requesting = false; //正在加载

    /**
     * Glide preloader built with this fragment as its OffsetConverter and a preload size of 30; it
     * is attached to the recycler view at the end of initViews, after the adapter exists.
     */
    private GlideImageLoader<TimeLineAdCard> preloader;
    /**
     * Stays null until initViews runs from onViewCreated, which is why the click callbacks and
     * lifecycle methods check it before use.
     */
    private TimelineImageAdapter photoAdapter;
    private RecyclerView recyclerView;
    private NCGridLayoutManager layoutManager;

    private View emptyLayout;
    private TextView emptyTextView;
    private TextView emptySmallTextView;
    private TextView loginView;
    private ImageView emptyImageView;
    /**
     * Looked up in the hosting activity's layout rather than this fragment's view, so it is null
     * when the activity has no such view; updateSelectCount checks for that before relabelling it.
     */
    private TextView selectAllView;
    /**
     * The hosting activity when it implements the UI ResultCallback, assigned in onViewCreated;
     * every bottom-bar update in this class is skipped while it is null.
     */
    private com.tencent.gallerymanager.ui.callback.ResultCallback bottomBar;


    /**
     * Routes taps by edit mode and the adapter's view type. In edit mode, photos (type 1) toggle
     * selection from their mark or open a selectable preview. Outside edit mode, photos open the
     * recycle viewer, types 4 and 3 handle banner and item ads, and a tv_backup tap starts
     * selecting.
     */
    private ViewClickCallback itemClickListener = new ViewClickCallback() {
        @Override
        public synchronized void onItemClick(View v, int position) {
            if (photoAdapter != null && photoAdapter.isEditMode()) {
                // The tv_backup id is checked before the view type, so in edit mode such a tap
                // toggles the tapped position whatever its type.
                if (v.getId() == R.id.tv_backup) {
                    toggleItemSelect(position);
                } else if (1 == photoAdapter.getItemViewType(position)) {
                    if (v.getId() == R.id.img_photo_select_mark) {
                        //选择
                        toggleItemSelect(position);
                    } else {
                        //查看图片
                        TimeLineAdCard portion = photoAdapter.getItem(position);
                        // The tapped item's URL is handed to the preview as the image to show
                        // first.
                        String imgLocalPath = portion.dataSource.getUrl();

                        //选择图片地址，只预览要选择的图片
                        ArrayList<GalleryItem> selectedItemList = new ArrayList<>();
                        for (GalleryItem itemTemp : photoAdapter.getDisplayItems()) {
                            if (itemTemp.itemType == 1) {
                                selectedItemList.add(itemTemp);
                            }
                        }
                        // Both boolean flags are true unless the adapter's group mode is UPLOAD.
                        // Selection changes made inside the preview are mirrored back by finding
                        // the image's position by key and toggling it here.
                        SelectCommonPhotoViewActivity.startShellMode(getActivity(), imgLocalPath,
                                photoAdapter.groupMode != OptionType.UPLOAD,
                                photoAdapter.groupMode != OptionType.UPLOAD, 81, selectedItemList,
                                new SelectCommonPhotoViewActivity.OnImageSelectListener() {
                                    @Override
                                    public void onSelectionChanged(AbsImageInfo info, boolean isSelected) {
                                        int pos = photoAdapter.getPositionByImageId(info.getKey());
                                        // toggleItemSelect skips any negative position, so a key
                                        // the adapter cannot place and maps to a negative index
                                        // changes nothing.
                                        toggleItemSelect(pos);
                                    }
                                });
                    }
                }
            } else {
                if (photoAdapter != null) {
                    int type = photoAdapter.getItemViewType(position);
                    if (1 == type) {

                        // Launch failures are caught and printed, so a bad item leaves the tap
                        // with no visible effect instead of crashing the list.
                        try {
                            TimeLineAdCard portion = photoAdapter.getItem(position);
                            String localPath = portion.dataSource.getUrl();
                            // The viewer receives the tapped URL together with the adapter's full
                            // list of cloud image infos.
                            CloudRecyclePhotoViewActivity.launch(getActivity(), localPath, photoAdapter.getCloudImageInfos(), 3);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (4 == type) {
                        //广告处理
                        TimeLineAdCard adCard = photoAdapter.getItem(position);
                        // Cards of this type that carry no banner ad ignore the tap entirely.
                        if (adCard.bannerAd == null) {
                            return;
                        }

                        // The remark view dismisses the ad. The ad is dropped from AdCacheManager
                        // and a "delete" task whose payload is the card itself is enqueued on the
                        // adapter; any other tap on the card counts as an ad click.
                        if (v.getId() == R.id.remark_tv) {
                            AdCacheManager.getInstance().removeAd(adCard.bannerAd);

                            ArrayList<GalleryItem> list = new ArrayList<>();
                            list.add(adCard);
                            ItemTag tag = new ItemTag("delete", "list_item");
                            tag.tag = list;
                            photoAdapter.enqueue(tag);
                        } else {
                            AdCacheManager.getInstance().handleAdClick(CloudRecycleFragment.this.getActivity(), adCard.bannerAd);
                        }

                    } else if (3 == type) {
                        TimeLineAdCard adCard = photoAdapter.getItem(position);
                        // Closing an item ad enqueues a "delete" task whose payload is a bare
                        // ImageInfo carrying only the ad's id as sourceId, unlike the banner
                        // branch, which passes the card.
                        if (v.getId() == R.id.iv_ad_close && adCard != null && adCard.itemAd != null) {
                            AdCacheManager.getInstance().removeAd(adCard.itemAd);
                            ArrayList<AbsImageInfo> list = new ArrayList<>();
                            ImageInfo info = new ImageInfo();
                            info.sourceId = adCard.itemAd.id;
                            list.add(info);
                            ItemTag tag = new ItemTag("delete", "list_item");
                            tag.tag = list;
                            photoAdapter.enqueue(tag);
                        } else if (v.getId() == R.id.img_photo_thumb && adCard != null) {
                            AdCacheManager.getInstance().handleAdClick(CloudRecycleFragment.this.getActivity(), adCard.itemAd);
                        }

                    } else if (v.getId() == R.id.tv_backup) {
                        // Only a tap at position 0 clears the first-tip preference, sets the
                        // companion flag and hides the tip, redrawing just that first item.
                        if (position == 0) {
                            PrefStore.getInstance().putBoolean("R_D_B_T_R", false); //只显示一次
                            PrefStore.getInstance().putBoolean("R_D_B_T_R_H_C", true);
                            photoAdapter.setShowFirstTip(false);
                            photoAdapter.notifyItemChanged(0);
                        }
                        switchEditMode(position, 3);
                        toggleItemSelect(position);

                        ReportFacade.addItem(80636);
                    }
                }
            }

        }
    };
    /**
     * Long press vibrates for 100 ms. In edit mode it toggles the pressed item; otherwise it
     * enters edit mode with type 4, which clears any old selection and selects the pressed
     * position, and records two report items.
     */
    private ViewLongClickCallback itemLongClickListener = new ViewLongClickCallback() {
        @Override
        public synchronized void onItemLongClick(View v, int position) {
            if (photoAdapter != null) {
                GalleryActionUtils.vibrate(100L);
                if (photoAdapter.isEditMode()) {
                    toggleItemSelect(position);
                } else {
                    switchEditMode(position, 4);
                    ReportFacade.addItem(80082);
                    ReportFacade.addItem(80385);
                }

            }

        }
    };

    //显示数据
    private void displayData(ArrayList<CloudRecycleItem> recycleItemList) {
        // The activity check comes first, so when the activity is gone nothing is enqueued and the
        // loading indicator is left as it is.
        if (!isActivityAlive()) {
            return;
        }

        // A non-null list replaces the adapter content through an "init" task and picks NOT_EMPTY
        // or EMPTY by its size. A null list is treated as a failed fetch: EMPTY plus an error tip.
        if (recycleItemList != null) {
            ItemTag tag = new ItemTag("init");
            tag.tag = recycleItemList;
            photoAdapter.enqueue(tag);

            if (recycleItemList.size() > 0) {
                showState(CloudRecycleFragment.ViewState.NOT_EMPTY);
            } else {
                showState(CloudRecycleFragment.ViewState.EMPTY);
            }
        } else {
            showState(CloudRecycleFragment.ViewState.EMPTY);
            ToastUtils.showBottomTipByRes(R.string.cloud_album_get_pic_fail_tips, ToastUtils.TipType.TYPE_ORANGE);
        }

        dismissLoading();
    }

    /**
     * 获取顶部view偏移量
     */
    private int getFirstItemOffset() {
        // Estimates the scroll distance past the top by assuming every row has the height of the
        // first attached child. An empty or unbuilt list gives 0.
        if (recyclerView == null || layoutManager == null || photoAdapter == null || photoAdapter.getItemCount() <= 0) {
            return 0;
        }
        View topView = recyclerView.getChildAt(0);
        if (topView == null) {
            return 0;
        }
        int pos = layoutManager.findFirstVisibleItemPosition();
        // Example: first visible position 2 with 100 px children gives targetTop 300; a decorated
        // bottom of 250 then yields an offset of 50. A negative result is clamped to 0.
        int targetTop = (pos + 1) * topView.getHeight();
        int offset = targetTop - layoutManager.getDecoratedBottom(topView);
        return offset > -1 ? offset : 0;
    }

    /**
     * Copies the current selection and resolves it to cloud image infos through a
     * CloudRecycleLoader. On the UI thread it then shows either a storage-full dialog or a
     * confirmation dialog that calls RecycleDataManager.restoreImages. An empty selection only
     * shows a tip.
     */
    private void recoverSelected() {
        final ArrayList<CloudRecycleItem> selected = new ArrayList<>(photoAdapter.getSelectedImageInfos());

        if (selected.size() < 1) {
            ToastUtils.showBottomTipByRes(R.string.photo_view_delete_photo_none_tips, ToastUtils.TipType.TYPE_ORANGE);
        } else {
            CloudRecycleLoader loader = new CloudRecycleLoader(PhotoStatus.RECYCLE);
            loader.loadItems(selected, false, new ResultCallback<CloudRecycleImageInfo>() {
                @Override
                public void onResult(final ArrayList<CloudRecycleImageInfo> recycled) {
                    // getActivity is checked before posting and again when the runnable runs,
                    // because the fragment can detach between the loader callback and the
                    // UI-thread run.
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            // Sums the sizes of the resolved images. If that plus the space
                            // already used exceeds AccountInfoManager.getLastSpaceTime, the
                            // storage-full dialog is shown instead of the recover one. Example:
                            // 300 used plus 150 to restore against 400 gives 450 > 400.
                            long addedSize = 0;
                            for (CloudRecycleImageInfo i : recycled) {
                                addedSize += i.size;
                            }
                            if (addedSize + AccountInfoManager.getInstance().getSpaceUsed() > AccountInfoManager.getInstance().getLastSpaceTime()) {
                                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
                                builder.setTitle(getString(R.string.cloud_full));
                                builder.setMessage(getString(R.string.recover_fail_cloud_full));
                                // In both dialogs the negative button carries the action and the
                                // positive button is cancel, which does nothing but close the
                                // dialog.
                                builder.setNegativeButton(getString(R.string.go_get_more_storage), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        GalleryActionUtils.openVipPayOrStorage(getActivity(), "recycle");
                                        ReportFacade.addItem(81143);
                                    }
                                });
                                builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                builder.createDialog(2).show();
                            } else {
                                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
                                builder.setTitle(getString(R.string.recover_to_cloud));
                                builder.setMessage(getString(R.string.recover_to_cloud_wording));
                                builder.setNegativeButton(getString(R.string.recover), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Without a network only a tip is shown; no restore
                                        // request is sent and edit mode stays as it was.
                                        if (!NetworkUtils.isNetworkAvailable(AppContextHolder.context)) {
                                            ToastUtils.showBottomTipByRes(R.string.net_request_fail, ToastUtils.TipType.TYPE_ORANGE);
                                        } else {
                                            if (isActivityAlive()) {
                                                // Leaving edit mode clears the adapter selection
                                                // before the request; the restore list is a copy of
                                                // the resolved infos, so clearing does not affect
                                                // it.
                                                switchEditMode(-1, 5);
                                            }
                                            showLoading(getString(R.string.please_wait));
                                            final ArrayList<CloudRecycleImageInfo> sel = new ArrayList<>(recycled);
                                            // The callback carries an isFinally flag. On success
                                            // only the final call dismisses the loader; on failure
                                            // every call dismisses it, and only the final one adds
                                            // the retry tip.
                                            RecycleDataManager.getInstance().restoreImages(sel, new CloudPhotoOperator.RecycleOperationCallback() {
                                                @Override
                                                public void onRecycleResult(int errorCode, final boolean isFinally, ArrayList<CloudRecycleImageInfo> deleted) {
                                                    // Results that arrive after the view is destroyed
                                                    // are dropped before any UI work.
                                                    if (!isViewAlive()) {
                                                        return;
                                                    }

                                                    if (errorCode == 0) {
                                                        if (isFinally) {
                                                            getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    dismissLoading();
                                                                }
                                                            });
                                                        }
                                                    } else {
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (isFinally) {
                                                                    ToastUtils.showBottomTipByRes(R.string.exception_occur_retry, ToastUtils.TipType.TYPE_ORANGE);
                                                                }
                                                                dismissLoading();
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }

                                    }
                                });
                                builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                builder.createDialog(2).show();

                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 刷新选中状态
     *
     * @param allSelected 是否全选中
     * @param count       选择数量
     */
    private void updateSelectCount(boolean allSelected, int count) {
        // Skipped while the fragment is not the visible page, so a hidden page cannot overwrite
        // the bottom bar.
        if (!userVisibleHint) {
            return;
        }
        if (bottomBar != null && isViewAlive()) {
            // With at least one item it shows the formatted count and sends count code 10; with
            // none it sends code 11 and the zero-selection tip.
            if (count > 0) {
                bottomBar.onTextResult(String.format(getString(R.string.select_count), count), 2);
                bottomBar.onCountChanged(10);
            } else {
                bottomBar.onCountChanged(11);
                bottomBar.onTextResult(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips), 2);
            }
            // The label flips to "choose none" when everything is selected; onViewBound later
            // reads this same text to decide which action a tap means.
            if (selectAllView != null) {
                if (allSelected) {
                    selectAllView.setText(getString(R.string.choose_no_all));
                } else {
                    selectAllView.setText(getString(R.string.choose_all));
                }
            }
        }
    }

    /**
     * Renders one of the empty-view states. NOT_EMPTY only hides the layout, and only NO_LOGIN
     * shows the sub text and the login button and makes the empty layout clickable.
     */
    private void showState(final ViewState state) {
        if (!isActivityAlive() || !isViewAlive()) {
            return;
        }
        // Calls from a background thread re-post themselves to the UI thread and return, so views
        // are only touched on the main looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showState(state);
                }
            });
            return;
        }
        switch (state) {
            case EMPTY:
                emptyLayout.setVisibility(View.VISIBLE);
                emptyTextView.setText(R.string.photo_content_tips);
                emptySmallTextView.setVisibility(View.GONE);
                loginView.setVisibility(View.GONE);
                emptyImageView.setImageResource(R.mipmap.no_photo_timelist);
                break;
            case NOT_EMPTY:
                emptyLayout.setVisibility(View.GONE);
                break;
            case NO_NO_NETWORK:
                emptyLayout.setVisibility(View.VISIBLE);
                emptyTextView.setText(R.string.doge_anime_face_no_network);
                emptySmallTextView.setVisibility(View.GONE);
                loginView.setVisibility(View.GONE);
                emptyImageView.setImageResource(R.mipmap.no_photo_timelist);
                break;
            case REQUEST_ERROR:
                emptyLayout.setVisibility(View.VISIBLE);
                emptyTextView.setText(R.string.net_request_fail);
                emptySmallTextView.setVisibility(View.GONE);
                loginView.setVisibility(View.GONE);
                emptyImageView.setImageResource(R.mipmap.no_photo_timelist);
                break;
            case NO_LOGIN:
                emptyLayout.setVisibility(View.VISIBLE);
                emptyTextView.setText(R.string.recycle_login_wording);
                emptySmallTextView.setVisibility(View.VISIBLE);
                loginView.setVisibility(View.VISIBLE);
                emptyLayout.setOnClickListener(this);
                emptyImageView.setImageResource(R.mipmap.no_photo_timelist);
                break;
            default:
                break;
        }
    }

    /**
     * Negative positions are ignored, including the -1 that switchEditMode passes when it has no
     * item to select.
     */
    private void toggleItemSelect(final int atPosition) {
        if (atPosition > -1) {
            photoAdapter.toggleItemSelected(atPosition);
        }
    }

    /**
     * Binds the empty-state views, builds the adapter with its styles and listeners, sets up the
     * grid and recycler, and finally applies the initial edit type. It must run after the view is
     * inflated and before loadRecycleData, whose results are enqueued on photoAdapter.
     */
    private void initViews(View rootView, int type) {
        emptyLayout = rootView.findViewById(R.id.none_photo_layout);
        emptyTextView = (TextView) rootView.findViewById(R.id.none_photo_tv);
        emptySmallTextView = (TextView) rootView.findViewById(R.id.none_photo_small_tv);
        loginView = (TextView) rootView.findViewById(R.id.tv_login);
        emptyImageView = (ImageView) rootView.findViewById(R.id.none_photo_iv);
        selectAllView = getActivity().findViewById(R.id.tv_editor_right);

        emptySmallTextView.setText(R.string.recycle_login_wording_sub);
        loginView.setOnClickListener(CloudRecycleFragment.this);

        // The preloader takes this fragment as its OffsetConverter, so fast-scroll offsets are
        // turned into items through convertOffset.
        preloader = new GlideImageLoader<>(this);
        preloader.setPreloadSize(30);

        photoAdapter = new TimelineImageAdapter(getActivity(), preloader, false, false);
        // Adapter selection changes feed updateSelectCount, which keeps the bottom bar and the
        // select-all label in step with the adapter.
        photoAdapter.setStateListener(new BaseTaskAdapter.StateListener() {
            @Override
            public void onStateChanged(boolean allSelected, int selectCount) {
                updateSelectCount(allSelected, selectCount);
            }
        });
        //编辑模式下的选中状态显示
        photoAdapter.putStyle(OptionType.NORMAL, new SelectionMatcher() {
            // Edit-mode style. matches is true for every non-null item of type 1, so bound photos
            // always receive showMask(false).
            @Override
            public boolean matches(GalleryItem itemInfo, OptionType payload) {
                if (photoAdapter == null) {
                    return false;
                }
                if (itemInfo == null) {
                    return false;
                }
                return itemInfo.itemType == 1;
            }

            // For headers (type 0) the section counts as selected when selectedCount differs from
            // flaggedCount. Outside payload NONE, the label is "choose none" when selectedCount
            // plus the payload's count equals flaggedCount. Example: 2 + 3 against 5 gives "choose
            // none", while 2 + 2 gives "choose all".
            @Override
            public void bindViewHolder(GalleryItem itemInfo, OptionType payload, RecyclerView.ViewHolder holder) {
                if (itemInfo.itemType == 1) {
                    boolean isSelected = matches(itemInfo, payload);
                    ((CloudRecyclePhotoViewHolder) holder).showMask(!isSelected, "");
                }
                if (itemInfo.itemType == 0) {
                    boolean isSelected = itemInfo.checkedState.selectedCount != itemInfo.checkedState.flaggedCount;
                    String backupText;
                    switch (payload) {
                        case NONE:
                            backupText = getContext().getString(R.string.str_section_backup_text);
                            break;
                        default:
                            if (itemInfo.checkedState.selectedCount + itemInfo.checkedState.getCountForKey(payload) == itemInfo.checkedState.flaggedCount) {
                                backupText = getContext().getString(R.string.str_section_choose_none);
                            } else {
                                backupText = getContext().getString(R.string.str_section_choose_all);
                            }
                            break;
                    }
                    ((DateViewHolder) holder).setBackupText(isSelected, backupText);
                }
            }
        });

        //普通模式下的显示
        photoAdapter.putStyle(OptionType.NONE, new SelectionMatcher() {
            // Normal-mode style, applied when the group mode is NONE.
            @Override
            public boolean matches(GalleryItem itemInfo, OptionType payload) {
                if (photoAdapter == null) {
                    return false;
                }
                if (itemInfo == null) {
                    return false;
                }
                return itemInfo.itemType == 1;
            }

            // Photos always get showMask(false). Headers show the backup text for payload NONE and
            // an empty label otherwise; the header cast is guarded by instanceof, which the
            // edit-mode style does not do.
            @Override
            public void bindViewHolder(GalleryItem itemInfo, OptionType payload, RecyclerView.ViewHolder holder) {
                if (itemInfo.itemType == 1) {
                    boolean isSelected = false;
                    ((CloudRecyclePhotoViewHolder) holder).showMask(isSelected, "");
                }
                if (itemInfo.itemType == 0) {
                    boolean isSelected = itemInfo.checkedState.selectedCount != itemInfo.checkedState.flaggedCount;
                    String backupText = "";
                    switch (payload) {
                        case NONE:
                            backupText = getContext().getString(R.string.str_section_backup_text);
                            break;
                        default:
                            break;
                    }
                    if (holder instanceof DateViewHolder) {
                        ((DateViewHolder) holder).setBackupText(isSelected, backupText);
                    }
                }
            }
        });
        // The first-tip preference defaults to false, so the tip stays hidden until that key is
        // set to true.
        photoAdapter.setShowFirstTip(PrefStore.getInstance().getBoolean("R_D_B_T_R", false));
        photoAdapter.setClickListener(itemClickListener);
        photoAdapter.setCallbacks(CloudRecycleFragment.this);
        photoAdapter.setLongClickListener(itemLongClickListener);
        // Every index is reported as safe, and a range reset stops any scroll in progress so it
        // does not keep running over changed data.
        photoAdapter.setSafeRangeListener(new BaseTaskAdapter.SafeRangeListener() {
            @Override
            public void onRangeReset() {
                recyclerView.stopScroll();
            }

            @Override
            public boolean isSafeIndex(int position) {
                return true;
            }
        });
        // The adapter uses convertOffset to find the item under the fast-scroll handle.
        photoAdapter.setFastScroller(this);

        emptyImageView.setImageResource(R.mipmap.no_photo_timelist);
        emptyTextView.setText(getString(R.string.photo_thumb_none_photo));

        layoutManager = new NCGridLayoutManager(getActivity(), ThumbLayoutConfig.getInstance(getActivity()).getColumnCount());
        layoutManager.setModuleName("recent_delete_cloud");
        // Item types 0, 2 and 4, and positions with no item, span the whole row; every other type
        // takes one cell. With 4 columns a full-width item uses 4 spans and each photo uses 1.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                GalleryItem item = photoAdapter.getItem(position);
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

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(photoAdapter);
        // setHasFixedSize tells RecyclerView that content changes do not resize the list itself,
        // so adapter updates skip a full relayout of the parent.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpacingDecoration3(true, ThumbLayoutConfig.getInstance(getActivity()).getSpacing(), false));
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Turning off change animations makes notifyItemChanged, used for selection and tip
        // updates, redraw in place without a cross-fade.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        // When scrolling stops the bottom bar gets onResult(0, 0, 0). While scrolling it gets the
        // scroll state and deltas, then a code 3 call carrying the top offset outside edit mode,
        // or the raw deltas in edit mode.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (bottomBar != null && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    bottomBar.onResult(0, 0, 0);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (userVisibleHint && photoAdapter != null && bottomBar != null) {
                    if (!photoAdapter.isEditMode()) {
                        bottomBar.onResult(recyclerView.getScrollState(), dx, dy);
                        bottomBar.onResult(3, 0, getFirstItemOffset());
                    } else {
                        bottomBar.onResult(recyclerView.getScrollState(), dx, dy);
                        bottomBar.onResult(3, dx, dy);
                    }
                }
            }
        });

        // Glide requests are cleared on recycled photo holders so a late thumbnail load cannot
        // land in a reused view.
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                // Only view type 1 is cast to CloudRecyclePhotoViewHolder, and its thumbnail request is
                // cleared only while the view is alive.
                if (holder.getItemViewType() == 1 && isViewAlive()) {
                    CloudRecyclePhotoViewHolder pHolder = (CloudRecyclePhotoViewHolder) holder;
                    //销毁Glide请求
                    Glide.with(CloudRecycleFragment.this).clear(pHolder.thumbImage);
                }
            }
        });

        //增大缓存区域
        int lineCount = getResources().getDisplayMetrics().heightPixels / ThumbLayoutConfig.getInstance(getActivity()).getAlbumItemWidth();
        // lineCount is the number of album-item widths that fit in the screen height, using
        // integer division.
        RecyclerView.RecycledViewPool viewPool = recyclerView.getRecycledViewPool();
        // Photo holders (view type 1) get a pool of columns × lineCount × 3. For example, 4
        // columns on a 2400 px screen with an album item width of 120 gives lineCount 20 and a pool of 240
        // holders.
        viewPool.setMaxRecycledViews(1, ThumbLayoutConfig.getInstance(getActivity()).getColumnCount() * lineCount * 3);

        // With a view cache of 0, off-screen holders go straight to the pool, which the enlarged
        // type 1 pool above absorbs.
        recyclerView.setItemViewCacheSize(0);

        // Attached only after the adapter is set on the recycler, since the preloader reads items
        // from photoAdapter.
        preloader.attachPreloader(recyclerView, photoAdapter, photoAdapter);

        // Applies the edit type from the fragment arguments; the default 5 starts outside edit
        // mode, and 4 enters it with no item selected.
        switchEditMode(-1, type);
    }

    /**
     * 同步最近删除数据
     */
    private synchronized void loadRecycleData() {
        // When logged out it shows EMPTY and sends no request. Otherwise it registers this
        // fragment as RecycleDataManager's listener, which onDestroyView clears again, and sets
        // requesting before the sync so the event 28 raised by that sync is recognised as its own.
        if (!AccountInfoManager.getInstance().isLoggedIn()) {
            showState(ViewState.EMPTY);
            return;
        }
        RecycleDataManager.getInstance().setListener(this);
        requesting = true;
        RecycleDataManager.getInstance().syncRecycleData2();
    }

    /**
     * Follows the same path as recoverSelected: resolve the selection through CloudRecycleLoader,
     * confirm on the UI thread, then call RecycleDataManager.deleteImages. The dialog title and
     * message use the resolved count, assets.size(), not the selected count.
     */
    private void thoroughDelete() {
        if (photoAdapter.getSelectedImageInfos() == null || photoAdapter.getSelectedImageInfos().size() <= 0) {
            ToastUtils.showBottomTipByRes(R.string.photo_view_delete_photo_none_tips, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        final ArrayList<CloudRecycleItem> selected = new ArrayList<>(photoAdapter.getSelectedImageInfos());
        CloudRecycleLoader loader = new CloudRecycleLoader(PhotoStatus.RECYCLE);
        loader.loadItems(selected, false, new ResultCallback<CloudRecycleImageInfo>() {
            @Override
            public void onResult(final ArrayList<CloudRecycleImageInfo> assets) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        // Computed when the dialog opens, comparing the copied selection with the
                        // adapter's selectable count. Example: 12 selected of 12 selectable adds
                        // report item 81140 once the delete has been sent.
                        final boolean allSelected = (selected.size() == photoAdapter.getSelectableCount());

                        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
                        builder.setTitle(String.format(getString(R.string.thorough_delete_content), assets.size()));
                        builder.setMessage(String.format(getString(R.string.thorough_delete_cloud_content_wording), assets.size()));
                        builder.setNegativeButton(getString(R.string.thorough_delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Loading is shown before the network check; the no-network branch
                                // dismisses it again after showing the tip.
                                showLoading(getString(R.string.please_wait));

                                if (!NetworkUtils.isNetworkAvailable(AppContextHolder.context)) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showBottomTipByRes(R.string.net_request_fail, ToastUtils.TipType.TYPE_ORANGE);
                                            dismissLoading();
                                        }
                                    });
                                } else {
                                    // Leaving edit mode is posted to the UI thread and clears the
                                    // selection; the delete uses its own copy of the resolved
                                    // infos.
                                    if (isActivityAlive()) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                switchEditMode(-1, 5);
                                            }
                                        });
                                    }

                                    final ArrayList<CloudRecycleImageInfo> sel = new ArrayList<>(assets);
                                    RecycleDataManager.getInstance().deleteImages(sel, new CloudPhotoOperator.RecycleOperationCallback() {
                                        @Override
                                        public void onRecycleResult(int errorCode, final boolean isFinally, ArrayList<CloudRecycleImageInfo> deleted) {
                                            if (!isViewAlive()) {
                                                return;
                                            }
                                            if (errorCode == 0) {
                                                if (isFinally) {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dismissLoading();
                                                        }
                                                    });
                                                }
                                            } else {
                                                if (isFinally) {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ToastUtils.showBottomTipByRes(R.string.exception_occur_retry, ToastUtils.TipType.TYPE_ORANGE);
                                                            dismissLoading();
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    });

                                    if (allSelected) {
                                        ReportFacade.addItem(81140);
                                    }
                                }
                            }
                        });
                        builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.createDialog(2).show();
                    }
                });

            }
        });


    }

    /**
     * Receives synced lists from RecycleDataManager. It returns false without using the list when
     * the activity or view is gone, and otherwise displays any non-null list and returns true. A
     * null list is skipped here, so displayData's failure branch is not reached through this path.
     */
    @Override
    public boolean filter(ArrayList<CloudRecycleItem> cloudRecycleItems) {
        if (!isActivityAlive() || !isViewAlive()) {
            return false;
        }

        if (cloudRecycleItems != null) {
            displayData(cloudRecycleItems);
        }
        String seq = "seq onSyncResult onDisplayData:" + this.hashCode();
        return true;
    }

    /**
     * Receives sync step results, and zero needs no action. Among non-zero codes, 1010 shows the
     * no-network tip and state, 1002 the expiry tip and NO_LOGIN, and -3 only hides the loader.
     * Any other code shows the fetch-failure tip and EMPTY.
     */
    @Override
    public void onStep(int errorCode) {
        // A failed sync posts no event 28, so it ends the request here.
        if (errorCode != 0) {
            requesting = false;
        }
        // requesting is cleared before this check, so a failure still ends the request even when
        // the view is already gone.
        if (!isActivityAlive() || !isViewAlive()) {
            return;
        }

        if (errorCode != 0) {
            if (errorCode == 1010) {
                ToastUtils.showBottomTipByRes(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
                showState(ViewState.NO_NO_NETWORK);
            } else if (errorCode == 1002) {
                ToastUtils.showBottomTipByRes(R.string.cloud_album_expire, ToastUtils.TipType.TYPE_ORANGE);
                showState(ViewState.NO_LOGIN);
            } else if (errorCode == -3) {
                dismissLoading();
            } else {
                ToastUtils.showBottomTipByRes(R.string.cloud_album_get_pic_fail_tips, ToastUtils.TipType.TYPE_ORANGE);
                showState(ViewState.EMPTY);
            }
        }

        String seq = "seq onSyncResult retCode?" + errorCode;
    }

    /**
     * Maps a fast-scroller y offset to the adapter item under it by probing the child view at x =
     * 10 px. It returns null when the list is empty or not yet built.
     */
    @Override
    public TimeLineAdCard convertOffset(float offset) {
        if (photoAdapter == null || recyclerView == null || photoAdapter.getItemCount() <= 0) {
            return null;
        }
        View viewCheck = recyclerView.findChildViewUnder(10, offset);
        int position = recyclerView.getChildLayoutPosition(viewCheck);
        return photoAdapter.getItem(position);
    }


    //切换编辑模式
    public void switchEditMode(int atPosition, int switchType) {
        // When the adapter exists, it forwards switchType to the bottom bar and resets its text to
        // the zero-selection tip. It then acts only on 4 (clear, enter edit mode with NORMAL
        // style, select atPosition) and 5 (clear, leave edit mode with NONE style).
        if (photoAdapter != null) {
            if (bottomBar != null) {
                bottomBar.onCountChanged(switchType);
                bottomBar.onTextResult(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips), 2);
            }
            switch (switchType) {
                case 4:
                    // An empty list cannot enter edit mode; only a tip is shown, though the bottom
                    // bar has already been given code 4.
                    if (photoAdapter.getItemCount() < 1) {
                        ToastUtils.showBottomTipByRes(R.string.cloud_album_can_not_editor, ToastUtils.TipType.TYPE_ORANGE);
                    } else {
                        photoAdapter.clearSelection();
                        photoAdapter.setEditMode(true);
                        photoAdapter.setGroupMode(OptionType.NORMAL);
                        toggleItemSelect(atPosition);
                    }
                    break;
                case 5:
                    photoAdapter.clearSelection();
                    photoAdapter.setEditMode(false);
                    photoAdapter.setGroupMode(OptionType.NONE);
                    break;
            }
        }

    }

    /**
     * Adapter task start and progress need no handling; only completion updates the empty state.
     */
    @Override
    public void onTaskStart(String tag) {

    }

    @Override
    public void onTaskRunning(String tag) {

    }

    /**
     * After any adapter task finishes, the state is derived again from login and the adapter's
     * item count, which covers init tasks and ad removals alike.
     */
    @Override
    public void onTaskComplete(String tag) {
        if (isViewAlive()) {
            if (!AccountInfoManager.getInstance().isLoggedIn()) {
                showState(ViewState.NO_LOGIN);
                return;
            }

            if (photoAdapter.getItemCount() > 0) {
                showState(ViewState.NOT_EMPTY);
            } else {
                showState(ViewState.EMPTY);
            }

        }
    }

    /**
     * Handles editor and bottom-bar buttons from the hosting activity by view id. Select-all
     * compares the label's current text, and toggleSelectAll runs only when the adapter's state
     * differs from the requested action, so a repeat tap does not undo it.
     */
    @Override
    public void onViewBound(View v) {
        switch (v.getId()) {
            case R.id.tv_editor_right:
                TextView selectView = (TextView) v;
                if (selectView.getText().equals(getString(R.string.choose_all))) {
                    if (!photoAdapter.isAllSelected()) {
                        photoAdapter.toggleSelectAll();
                    }
                } else if (selectView.getText().equals(getString(R.string.choose_no_all))) {
                    if (photoAdapter.isAllSelected()) {
                        photoAdapter.toggleSelectAll();
                    }
                }
                break;
            case R.id.iv_close_editor:
                //关闭相册相册选择模式
                switchEditMode(-1, 5);
                break;
            case R.id.tv_recent_delete_thorough:
                thoroughDelete();
                break;
            case R.id.tv_recent_delete_recover:
                recoverSelected();
                break;
            default:
                break;
        }
    }

    /**
     * loadRecycleData runs after the login prompt whether or not login succeeded; when still
     * logged out it only shows EMPTY.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_login) {
            LoginPrompt.fromActivity(getActivity()).show(new LoginCallback() {

                @Override
                public void onLoginResult(boolean isSuccess) {
                    loadRecycleData();
                }
            });
        }
    }

    /**
     * NO_NO_NETWORK and REQUEST_ERROR use the same empty layout and image and differ only in their
     * text.
     */
    private enum ViewState {
        NOT_EMPTY, EMPTY, NO_NO_NETWORK, REQUEST_ERROR, NO_LOGIN
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cloud_recycle, container, false);
    }

    /**
     * Undoes what onViewCreated set up. It clears the manager listener so sync results stop
     * arriving, cancels queued adapter tasks, stops scrolling and unregisters from EventBus so
     * events do not reach a fragment without a view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RecycleDataManager.getInstance().setListener(null);
        if (photoAdapter != null) {
            photoAdapter.cancelAll();
        }
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread, and ignored once the view is gone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntPairEvent event) {
        if (event == null || !isViewAlive()) {
            return;
        }
        switch (event.code) {
            case 28:
                // Event code 28 triggers a reload only when requesting is false.
                // While requesting, the event is the end of this screen's own sync and clears it.
                if (!requesting) {
                    loadRecycleData();
                } else {
                    requesting = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Back leaves edit mode and consumes the key. Outside edit mode it returns false so the host
     * handles back as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && photoAdapter != null && photoAdapter.isEditMode()) {
            switchEditMode(-1, 5);
            return true;
        }
        return false;
    }

    /**
     * Stops any fling so scroll callbacks and bottom-bar updates do not keep running while the
     * fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (recyclerView != null) {
            recyclerView.stopScroll();
        }

    }

    /**
     * Rebinds every item on return, which reruns the active style's bindViewHolder for the current
     * edit mode.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (photoAdapter != null) {
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The edit type defaults to 5, leaving edit mode, when there are no arguments or no
        // "edit_type" key.
        int switchType = 5;
        Bundle bundle = getArguments();
        if (bundle != null) {
            switchType = bundle.getInt("edit_type", 5);
        }

        if (getActivity() instanceof com.tencent.gallerymanager.ui.callback.ResultCallback) {
            bottomBar = (com.tencent.gallerymanager.ui.callback.ResultCallback) getActivity();
        }

        // Registration happens before loadRecycleData so the event 28 raised by the first sync
        // reaches onEvent and clears requesting.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initViews(view, switchType);

        loadRecycleData();

        BeaconReporter.reportWebImageSign("0");
    }

    /**
     * Shows or hides the blocking loader for manager progress. With a total above 2 the string
     * resource is formatted with progress and total, for example 3 and 10; otherwise it is shown
     * unformatted.
     */
    @Override
    public void onStatus(boolean show, int backupText, int backupProgress, int backupTotal) {
        if (!isActivityAlive() || !isViewAlive()) {
            return;
        }

        if (show) {
            String seq3 = "seq onLoadingStateChange 3-1 show?" + show;
            if (backupTotal > 2) {
                showLoading(String.format(getString(backupText), backupProgress, backupTotal));
            } else {
                showLoading(getString(backupText));
            }
        } else {
            String seq3 = "seq onLoadingStateChange 3-2 show?" + show;
            dismissLoading();
        }
        String seq4 = "seq onLoadingStateChange 4 show?" + show;
    }

    /**
     * Switches the bottom-bar text to the timeline label and sends code 3 with 0 when the list
     * sits at its top, or 1 when it is scrolled.
     */
    @Override
    public void markContentLoaded() {
        super.markContentLoaded();
        if (bottomBar != null) {
            bottomBar.onTextResult(getString(R.string.str_bottom_bar_time_line), 1);
            if (getFirstItemOffset() == 0) {
                bottomBar.onResult(3, 0, 0);
            } else {
                bottomBar.onResult(3, 0, 1);
            }
        }
    }

    /**
     * Event code 3 starts a cloud data sync through CloudImageManager; unlike the IntPairEvent
     * handler, this runs without checking whether the view is alive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TitledCodeEvent event) {
        switch (event.code) {
            case 3:
                CloudImageManager.getInstance().syncCloudData();
                break;
            default:
                break;
        }
    }
}
