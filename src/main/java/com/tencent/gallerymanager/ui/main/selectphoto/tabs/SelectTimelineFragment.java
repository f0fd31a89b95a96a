/*
 * Shows the local photos of one folder, or a preset list, as a grid with full-width header rows,
 * and lets the user pick items into the static SelectPhotoManager.selectedImages set. It also
 * holds static checks that refuse a pick when the target cloud album lacks space or video rights;
 * each check returns true to mean "refuse". onViewCreated registers for EventBus and builds the
 * RecyclerView and adapter in initViews. onResume and markContentLoaded then call
 * loadSelectedImages, which queues a load task on the adapter. When data arrives, the data
 * listener scrolls to the pending key, and onTaskFinished applies one-shot select-all, the empty
 * view and the select-all label.
 */
package com.tencent.gallerymanager.ui.main.selectphoto.tabs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.cloudshare.ShareManager;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.TaggedValue;
import com.tencent.gallerymanager.model.TextItem;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.adapter.DataLoadAdapter;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.SelectPhotoGridAdapter;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.callback.ResultCallback;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.damufastscroller.TimeLineFastScroller;
import com.tencent.gallerymanager.ui.components.damufastscroller.base.OffsetConverter;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.cloudalbum.feed.ShareAlbumRepository;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.ShareAlbumDetailActivity;
import com.tencent.gallerymanager.ui.main.payment.business.PaymentManager;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectBigPhotoViewActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCloudPhotoActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.holder.PhotoThumbHolder;
import com.tencent.gallerymanager.ui.view.BottomEditorBar;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;
import com.tencent.gallerymanager.util.Base64Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * SelectTimelineFragment - 时间线选图Fragment
 */
public class SelectTimelineFragment extends BaseFragment2 implements ViewClickCallback, DataLoadAdapter.TaskListener,
        OffsetConverter<TextItem> {

    /**
     * Argument key for the folder path; when present and non-empty, only that folder's local
     * images are listed.
     */
    public static String EXTRA_FOLDER_DIR = "EXTRA_FOLDER_DIR";

    /**
     * Returns true when the pick must be refused. Non-videos and VIP accounts always pass (false).
     * For a video without VIP, the owner gets the upgrade dialog and a non-owner gets a toast, and
     * both cases return true.
     */
    public static boolean checkVideoUploadAllowed(Activity activity, boolean isVideo, boolean isOwner, boolean isVIP) {
        if (isVIP || !isVideo) {
            return false;
        }
        if (isOwner) {
            showVideoUploadUpgradeDialog(activity);
            return true;
        }
        ReportFacade.addItem(84553);
        // The toast helper needs a BaseFragmentActivity, so for any other host the refusal is
        // silent but still returned.
        if (activity instanceof BaseFragmentActivity) {
            BottomEditorBar.ToastAnimator.showLatelyAddedToast((BaseFragmentActivity) activity,
                    "该相册无法上传视频",
                    "请联系创建者升级相册",
                    R.mipmap.icon_error_orange, null, false, null);
        }
        return true;
    }

    /**
     * Checks the candidate against the configured target album. additionalSize is the candidate's
     * size, and the already-selected static set supplies the rest of the total. The third argument
     * is forwarded as the isVideo flag, with the space error shown and the space limit enforced.
     */
    public static boolean checkAlbumUploadAllowedForSelection(
            Activity activity,
            long additionalSize,
            boolean showError
    ) {
        CloudAlbum targetAlbum = SelectPhotoManager.getInstance().config.album;
        return checkAlbumUploadAllowed(
                activity,
                additionalSize,
                showError,
                targetAlbum,
                true,
                false,
                SelectPhotoManager.selectedImages
        );
    }

    /**
     * Returns true when the upload should be refused, for lack of space or a video without VIP,
     * and false when it may go ahead or the album is not a special type. Space is checked first,
     * so a full album reports space rather than the video rule.
     */
    public static boolean checkAlbumUploadAllowed(
            Activity activity,
            long additionalSize,
            boolean isVideo,
            CloudAlbum targetAlbum,
            boolean showSpaceError,
            boolean ignoreSpaceLimit,
            Set<AbsImageInfo> additionalItems
    ) {
        boolean isVIP;
        boolean isOwner;
        long availableSpace = 0L;

        // A ShareAlbum is swapped for the copy ShareManager holds under the same identity, so VIP
        // type and space come from that instance; if the lookup returns null, the next check lets
        // the pick through.
        if (targetAlbum instanceof ShareAlbum) {
            targetAlbum = ShareManager.obtainInstance().getAlbum(targetAlbum.toAlbumIdentity());
        }

        if (targetAlbum == null || !targetAlbum.isSpecialAlbumType()) {
            return false;
        }

        // VIP comes from the share album's own vip type, from the account for album id 0, and is
        // false for any other album.
        if (targetAlbum instanceof ShareAlbum) {
            isVIP = ((ShareAlbum) targetAlbum).getVipType() != 0;
        } else if (targetAlbum.getAlbumId() == 0) {
            isVIP = AccountInfoManager.getInstance().isVip();
        } else {
            isVIP = false;
        }

        if (targetAlbum instanceof ShareAlbum) {
            ShareAlbumRepository shareAlbumRepository = new ShareAlbumRepository(activity.getApplication());
            isOwner = shareAlbumRepository.isOwnAlbum(targetAlbum);
        } else {
            isOwner = targetAlbum.getAlbumId() == 0;
        }

        // Other album kinds leave availableSpace at 0, which the fallback below treats like an
        // unknown value.
        if (targetAlbum instanceof ShareAlbum) {
            availableSpace = ((ShareAlbum) targetAlbum).getVisibleSpace();
        } else if (targetAlbum.getAlbumId() == 0) {
            availableSpace = AccountInfoManager.getInstance().getLastSpaceTime() - AccountInfoManager.getInstance().getSpaceUsed();
        }

        // A zero space figure, including a share album reporting 0, falls back to the account's
        // figures and also switches the VIP flag to the account's status.
        if (availableSpace == 0) {
            availableSpace = AccountInfoManager.getInstance().getLastSpaceTime() - AccountInfoManager.getInstance().getSpaceUsed();
            isVIP = AccountInfoManager.getInstance().isVip();
        }

        // Example: availableSpace 100, selected items of 30 and 50, candidate 40 gives a total of
        // 120 > 100, so the pair is (false, 120) and the owner's dialog shows 120.
        Pair<Boolean, Long> spaceCheck = checkSpaceFits(availableSpace, additionalSize, additionalItems);
        boolean hasEnoughSpace = spaceCheck.first;

        // With ignoreSpaceLimit set, a space shortfall is skipped and only the video rule below
        // can refuse.
        if (!hasEnoughSpace && !ignoreSpaceLimit) {
            if (showSpaceError) {
                if (isOwner) {
                    showSpaceFullDialog(activity, spaceCheck.second);
                } else {
                    ReportFacade.addItem(84552);
                    BottomEditorBar.ToastAnimator.showLatelyAddedToast((BaseFragmentActivity) activity,
                            "空间已满",
                            "请联系相册创建者升级",
                            R.mipmap.icon_error_orange, null, false, null);
                }
            }
            return true;
        }

        // Any video already in the selection makes the whole batch count as video, even when the
        // candidate is a photo.
        boolean hasVideo = isVideo;
        if (additionalItems != null) {
            for (AbsImageInfo imageInfo : additionalItems) {
                if (ImageInfoUtils.isVideo(imageInfo)) {
                    hasVideo = true;
                    break;
                }
            }
        }

        return checkVideoUploadAllowed(activity, hasVideo, isOwner, isVIP);
    }

    /**
     * Sums the sizes of the non-null items plus additionalSize and compares them with
     * availableSpace. A total equal to the space still fits. The second value is the total only
     * when it does not fit, and 0 otherwise. A null set always fits, whatever additionalSize is.
     */
    public static Pair<Boolean, Long> checkSpaceFits(
            long availableSpace,
            long additionalSize,
            Set<AbsImageInfo> additionalItems
    ) {
        if (additionalItems == null) {
            return new Pair<>(true, 0L);
        }
        long totalSize = 0L;
        for (AbsImageInfo imageInfo : additionalItems) {
            if (imageInfo == null) {
                continue;
            }
            totalSize += imageInfo.size;
        }
        totalSize += additionalSize;
        if (totalSize > availableSpace) {
            return new Pair<>(false, totalSize);
        }
        return new Pair<>(true, 0L);
    }

    /**
     * Returns true, after showing the upgrade dialog, when the account is not VIP; VIP accounts
     * get false and no dialog.
     */
    public static boolean checkMemberOrPromptUpgrade(Activity activity) {
        if (!AccountInfoManager.getInstance().isVip()) {
            showVideoUploadUpgradeDialog(activity);
            return true;
        }
        return false;
    }

    /**
     * The positive button only dismisses so the user can pick again; the negative button dismisses
     * and starts payment.
     */
    private static void showVideoUploadUpgradeDialog(Activity activity) {
        ReportFacade.addItem(84430);
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, ShareAlbumDetailActivity.class);
        builder.setTitle("无法上传视频");
        builder.setMessage("普通相册无法上传视频\n请升级会员");
        builder.setPositiveButton("重新选择", (dialog, which) -> dialog.dismiss());
        builder.setNegativeButton("去升级", (dialog, which) -> {
            dialog.dismiss();
            ReportFacade.addItem(84431);
            PaymentManager.getInstance().startPay(activity, "share_album");
        });
        builder.createDialog(2).show();
    }

    /**
     * neededSpace is the total that did not fit, as returned by checkSpaceFits, shown formatted in
     * the message body.
     */
    public static void showSpaceFullDialog(Activity activity, long neededSpace) {
        ReportFacade.addItem(84432);
        String formattedSize = Base64Codec.formatSize(neededSpace, 2);
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setIconRes(R.drawable.uplate_album_dialog);
        builder.setMessage("剩余云空间不足");
        builder.setContentText("上传内容共" + formattedSize + "\n升级会员可获更大容量");
        builder.setNegativeButton("立即扩容", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ReportFacade.addItem(84433);
                PaymentManager.getInstance().startPay(activity, "share_album");
            }
        });
        builder.setPositiveButton("重新选择", (dialog, which) -> dialog.dismiss());
        builder.createDialog(54).show();
    }

    private RecyclerView recyclerView;
    private NCGridLayoutManager layoutManager;
    private SelectPhotoGridAdapter adapter;
    private String folderDir;
    private TextView noPhotoText;
    private RelativeLayout noPhotoLayout;
    private TimeLineFastScroller fastScroller;
    private GlideImageLoader<TextItem> preloader;
    /**
     * Images listed in the grid for this screen, rebuilt on every load; the picked items live in
     * the static SelectPhotoManager set instead.
     */
    private ArrayList<AbsImageInfo> selectedImages = null;
    private ResultCallback photoCallback;
    /**
     * Key of the item to scroll to once loaded, taken from the config in onCreateView and cleared
     * only after it is found.
     */
    private String pendingScrollKey = null;
    /**
     * Holds config.enableSwipe; the matcher and adapter use it to allow status 2 items.
     */
    private boolean allowVideoUpload = false;
    private boolean allowPhotoUpload = false;

    /**
     * Needs the adapter from initViews, so it must run after onViewCreated; onResume and
     * markContentLoaded both meet this. Each call replaces the list and queues a fresh
     * "option_common_init" task.
     */
    private void loadSelectedImages() {
        Bundle bundle = getArguments();
        this.selectedImages = new ArrayList<>();
        // With arguments but an empty folder path, the list stays empty and no preset images are
        // used.
        if (null != bundle) {
            this.folderDir = bundle.getString(EXTRA_FOLDER_DIR);
            if (!TextUtils.isEmpty(this.folderDir)) {
                this.selectedImages = new ArrayList<>(ImageManager.getInstance().getLocalImages(this.folderDir));
                addPreselectedImages();
            }
        } else if (SelectPhotoManager.getInstance().config.hasCustomList && SelectPhotoManager.getInstance().config.presetImages != null) {
            this.selectedImages = SelectPhotoManager.getInstance().config.presetImages;
            addPreselectedImages();
        }
        TaggedValue tmp = new TaggedValue<>(this.selectedImages, "option_common_init");
        adapter.addTask(tmp);
    }

    /**
     * Runs after every data callback. If the key is not in the loaded data yet, it stays pending
     * and is tried again on the next load.
     */
    private void scrollToPendingKey() {
        if (TextUtils.isEmpty(pendingScrollKey))
            return;
        int pos = adapter.findPosition(pendingScrollKey);
        if (pos > -1 && pos < adapter.getItemCount()) {
            pendingScrollKey = null;
            this.layoutManager.scrollToPositionWithOffset(pos, 0);
        }
    }

    /**
     * Puts every listed image whose display name matches a preset path, ignoring case, into the
     * static selection. Nothing is added unless hasCustomList is set and both lists are non-empty.
     */
    private void addPreselectedImages() {
        if (this.selectedImages == null || this.selectedImages.isEmpty() || SelectPhotoManager.getInstance().config == null || SelectPhotoManager.getInstance().config.presetPaths == null || SelectPhotoManager.getInstance().config.presetPaths.isEmpty() || SelectPhotoManager.selectedImages == null || !SelectPhotoManager.getInstance().config.hasCustomList)
            return;

        for (String path : SelectPhotoManager.getInstance().config.presetPaths) {
            for (AbsImageInfo imageInfo : this.selectedImages) {
                if (imageInfo.displayName.equalsIgnoreCase(path)) {
                    SelectPhotoManager.selectedImages.add(imageInfo);
                }
            }
        }
    }

    /**
     * View type 1 holders are photo thumbnails; clearing their Glide request when recycled
     * releases the image instead of keeping it in a pooled holder.
     */
    private void clearRecycledImage(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() == 1) {
            if (isViewAlive()) {
                PhotoThumbHolder photoHolder = (PhotoThumbHolder) holder;
                Glide.with(getContext()).clear(photoHolder.thumbIv);
            }
        }
    }

    /**
     * The label goes to the host through photoCallback; nothing is sent before the selection set
     * exists or when no host implements ResultCallback.
     */
    private void updateSelectAllText() {
        if (SelectPhotoManager.selectedImages == null)
            return;
        if (isActivityAlive() && null != adapter) {
            // 0：未全选；1：已全选；2：不显示全选文字
            switch (adapter.getSelectAllState()) {
                case 1:
                    if (photoCallback != null) {
                        photoCallback.onTextResult(getString(R.string.choose_no_all), SelectCloudPhotoActivity.ACTION_NONE);
                    }
                    break;
                case 0:
                    if (photoCallback != null) {
                        photoCallback.onTextResult(getString(R.string.choose_all), SelectCloudPhotoActivity.ACTION_NONE);
                    }
                    break;
                case 2:
                    if (photoCallback != null) {
                        photoCallback.onTextResult("", SelectCloudPhotoActivity.ACTION_NONE);
                    }
                    break;
            }
        }
    }

    private void initViews(View rootView) {
        // Backed-up (status 2) photos may be picked where the caller sets enableSwipe (slimming, privacy, ID photo
        // lock, backup link, PC transfer; not the cover pickers). It was read from showVideo, which none of them
        // sets, so slimming's backed-up photos were all masked and could not be cleaned.
        allowVideoUpload = SelectPhotoManager.getInstance().config.enableSwipe;
        allowPhotoUpload = SelectPhotoManager.getInstance().config.showPhoto;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_recycler_view);
        preloader = new GlideImageLoader<>(this);
        // The column count from ThumbLayoutConfig drives both the grid and the full-width span
        // below, so they stay in step.
        layoutManager = new NCGridLayoutManager(getActivity(), ThumbLayoutConfig.getInstance(getActivity()).getColumnCount());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setModuleName("select_time_line");
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Item types 0 and 2 fill a whole row. Example with 4 columns: a header takes all
                // 4 spans and each photo takes 1.
                if (adapter != null && position >= 0 && position < adapter.getItemCount()) {
                    switch (adapter.getItemAt(position).itemType) {
                        case 0:
                        case 2:
                            return ThumbLayoutConfig.getInstance(getActivity()).getColumnCount();
                    }
                    return 1;
                }
                return 1;
            }
        });
        // The adapter is created after the span lookup, which is why the lookup guards against a
        // null adapter.
        adapter = new SelectPhotoGridAdapter(getActivity(), preloader, allowVideoUpload, allowPhotoUpload);
        adapter.setDataListener(new DataLoadAdapter.DataCallback() {
            @Override
            public void onResult(List items) {
                scrollToPendingKey();
            }
        });
        // Items whose displayName is in presetPaths are always excluded (an exact, case-sensitive
        // match). Status -1 always matches. Status 2 matches only when enableSwipe is set,
        // and statuses 0, 1, 3 and 4 only when photo upload is allowed.
        adapter.putItemState(OptionType.NONE, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType stateId) {
                if (item.imageInfo == null) {
                    return false;
                }
                if (SelectPhotoManager.getInstance().config != null &&
                        SelectPhotoManager.getInstance().config.presetPaths != null &&
                        SelectPhotoManager.getInstance().config.presetPaths.contains(item.imageInfo.displayName)) {
                    return false;
                }
                if (item.imageInfo.status == -1) {
                    return true;
                }
                if (item.imageInfo.status == 2 && allowVideoUpload) {
                    return true;
                }
                if ((item.imageInfo.status == 1 || item.imageInfo.status == 0 || item.imageInfo.status == 4 || item
                        .imageInfo.status == 3) && allowPhotoUpload) {
                    return true;
                }
                return false;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType stateId, RecyclerView.ViewHolder holder) {
            }
        });
        adapter.setItemClickListener(this);
        adapter.setTaskListener(this);
        // Turning off change animations keeps notifyItemChanged from cross-fading thumbnails when
        // selection state changes.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpacingDecoration3(true, ThumbLayoutConfig.getInstance(getActivity()).getSpacing(),
                false));
        recyclerView.setRecyclerListener(holder -> clearRecycledImage(holder));
        // Despite its name, this is the number of thumbnail rows that fit on screen. Example: 2400
        // px / 300 px = 8 rows, and with 4 columns the pool keeps 4 * 8 * 3 = 96 type 1 holders.
        int screenHeight = getResources().getDisplayMetrics().heightPixels / ThumbLayoutConfig.getInstance(getActivity()).getAlbumItemWidth();
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, ThumbLayoutConfig.getInstance(getActivity()).getColumnCount() * screenHeight * 3);
        // With no view cache, off-screen rows go straight to the pool, so the recycler listener
        // clears their images right away.
        recyclerView.setItemViewCacheSize(0);
        preloader.attachPreloader(recyclerView, adapter, adapter);
        noPhotoText = (TextView) rootView.findViewById(R.id.none_photo_tv);
        noPhotoText.setText(SelectPhotoManager.getInstance().config.emptyHint);
        noPhotoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_none_photo);
        if (SelectPhotoManager.getInstance().config.sourceType == 85 || SelectPhotoManager
                .getInstance().config.sourceType == 86) {
            ReportFacade.addItem(83587);
        }
        fastScroller = rootView.findViewById(R.id.fast_scroller);
        // The fast scroller reads item labels through convertOffset on this fragment.
        fastScroller.setRecyclerView(recyclerView);
        adapter.setFastScroller(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before the view exists so the first load can scroll to it.
        pendingScrollKey = SelectPhotoManager.getInstance().config.scrollKey;
        View timelineView = inflater.inflate(R.layout.fragment_select_timeline, container, false);
        return timelineView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending load tasks are cancelled so that none delivers results into a destroyed view.
        if (adapter != null) {
            adapter.cancelTasks();
            adapter.clearItems();
        }
        // Balances the registration in onViewCreated; the isRegistered guard lets both calls run
        // more than once.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread, so notifyItemChanged is called directly. Only events with id 6 are
     * handled, and each listed image redraws its row if it is in the grid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageListEvent event) {
        if (event.getEventId() == 6) {
            if (event.imageList != null && event.imageList.size() > 0) {
                for (int i = 0; i < event.imageList.size(); i++) {
                    ImageInfo imageInfo = event.imageList.get(i);
                    int position = adapter.findPosition(imageInfo.getKey());
                    if (position >= 0) {
                        adapter.notifyItemChanged(position);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadSelectedImages();
    }

    @Override
    public TextItem convertOffset(float touchOffset) {
        if (recyclerView != null && adapter != null && adapter.getItemCount() > 0) {
            int itemIndex = recyclerView.getChildLayoutPosition(recyclerView.findChildViewUnder(10.0F,
                    touchOffset));
            return adapter.getItemAt(itemIndex);
        }
        return null;
    }

    /**
     * Only photo (type 1) and header (type 0) items react to taps.
     */
    @Override
    public void onItemClick(View parent, int position) {
        if (SelectPhotoManager.selectedImages == null)
            return;
        if (adapter.getItemViewType(position) == 1) {
            if (getActivity() == null || SelectPhotoManager.getInstance().config == null)
                return;
            // Single pick toggles the item and confirms at once, skipping the album checks, and
            // closes the screen when finishOnConfirm is set.
            if (SelectPhotoManager.getInstance().config.singlePick) {
                adapter.toggleSelect(position);
                SelectPhotoManager.getInstance().confirmSelection(getActivity());
                if (SelectPhotoManager.getInstance().config.finishOnConfirm) {
                    getActivity().finish();
                }
                return;
            }
            boolean isVideo = ImageInfoUtils.isVideo(adapter.getItemAt(position).imageInfo);
            // Only picks that add an item are checked; deselecting an already-selected item is
            // never refused.
            if (!adapter.getItemAt(position).selected && checkAlbumUploadAllowedForSelection(
                    getActivity(),
                    adapter.getItemAt(position).imageInfo.size,
                    isVideo)) {
                return;
            }
            // In multi-select mode, a video also needs the account itself to be VIP, on top of the
            // album check above.
            if (isVideo && SelectPhotoManager.getInstance().config.multiSelect && checkMemberOrPromptUpgrade(
                    getActivity())) {
                return;
            }
            if (SelectPhotoManager.getInstance().config.allowPreview) {
                // With preview on, a tap on the thumbnail opens the large viewer with the current
                // selection, while a tap on any other view of the item toggles it.
                if (parent.getId() == R.id.photo_thumb_iv) {
                    SelectBigPhotoViewActivity.start(getActivity(), adapter
                            .getItemAt(position).imageInfo.getKey(), adapter
                            .getSelectedList());
                } else {
                    adapter.toggleSelect(position);
                    updateSelectAllText();
                }
            } else {
                // With preview off, directPick hands the tapped image to the manager's callback
                // and does not change the selection.
                if (!SelectPhotoManager.getInstance().config.directPick) {
                    adapter.toggleSelect(position);
                    updateSelectAllText();
                } else if (SelectPhotoManager.getInstance().getCallback() != null) {
                    SelectPhotoManager.getInstance().getCallback().onItemSelected(adapter.getItemAt(position).imageInfo);
                }
            }
        } else if (adapter.getItemViewType(position) == 0) {
            // Header taps toggle through the adapter unless directPick is on without preview, in
            // which case the header item's image goes to the callback.
            if (SelectPhotoManager.getInstance().config.allowPreview || !SelectPhotoManager.getInstance().config.directPick) {
                adapter.toggleSelect(position);
                updateSelectAllText();
            } else if (SelectPhotoManager.getInstance().getCallback() != null) {
                SelectPhotoManager.getInstance().getCallback().onItemSelected(adapter.getItemAt(position).imageInfo);
            }
        }
    }

    /**
     * Select-all on start is one-shot: the flag is cleared so later reloads from onResume keep the
     * user's choices.
     */
    @Override
    public void onTaskFinished(String taskName) {
        if (SelectPhotoManager.getInstance().config.selectAllOnStart) {
            adapter.setAllSelected(true);
            SelectPhotoManager.getInstance().config.selectAllOnStart = false;
        }
        if (getActivity() != null && getActivity() instanceof SelectCloudPhotoActivity) {
            SelectCloudPhotoActivity activity = (SelectCloudPhotoActivity) getActivity();
            activity.updateExtraCount(adapter.getItemCount());
        }
        // The empty view is shown only in auto-select mode; otherwise an empty result leaves its
        // visibility as it was.
        if (adapter.getItemCount() > 0) {
            noPhotoLayout.setVisibility(View.GONE);
        } else if (SelectPhotoManager.getInstance().isAutoSelect()) {
            noPhotoLayout.setVisibility(View.VISIBLE);
        }
        if (isViewAlive() && isActivityAlive()) {
            updateSelectAllText();
        }
    }

    /**
     * The editor bar's right button flips select-all; in state 2 the selection is left alone and
     * only the label is refreshed.
     */
    @Override
    public void onViewBound(View view) {
        if (view.getId() == R.id.tv_editor_right) {
            if (SelectPhotoManager.selectedImages == null) {
                return;
            }
            switch (adapter.getSelectAllState()) {
                case 1:
                    adapter.setAllSelected(false);
                    break;
                case 0:
                    adapter.setAllSelected(true);
                    break;
            }
            updateSelectAllText();
        }
    }

    /**
     * Only the finished stage of adapter tasks is acted on; prepare and running stages need no
     * work here.
     */
    @Override
    public void onTaskPrepare(String taskName) {

    }

    @Override
    public void onTaskRunning(String taskName) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity receives select-all labels only if it implements ResultCallback.
        if (getActivity() instanceof ResultCallback) {
            photoCallback = (ResultCallback) getActivity();
        }
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // Registration and view setup happen here, so the adapter exists before onResume triggers
        // the first load.
        initViews(view);
    }

    @Override
    public void markContentLoaded() {
        loadSelectedImages();
        if (photoCallback != null) {
            photoCallback.onTextResult("", SelectCloudPhotoActivity.ACTION_SHOW_RIGHT);
        }
        updateSelectAllText();
    }

    @Override
    public void resetPendingLoad() {

    }
}
