/*
 * Runs a baby album timeline screen: it reads optional share arguments, builds one FeedAdapter
 * with a binder per row type, and renders the lists that the BabyShareAlbumDetailViewModel held in
 * presenter publishes through LiveData. Row taps and selections go back to the presenter, which
 * owns select mode and the selected images, while the fragment swaps the add button for the bottom
 * editor bar. Page status reporting waits on two flags: albumReady, set when content is marked
 * loaded or share arguments resolve, and pendingRefresh, set when a list arrives first. EventBus
 * status and share-album events, registered in onCreate and removed in onDestroy, reload data and,
 * while syncing after a login prompt, resume the add-entry flow.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babycorrect;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.feed.list.FeedAdapter;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyAlbumItem;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyCloudAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.FeedInfo;
import com.tencent.gallerymanager.business.babyalbum.bean.PhotoGroup;
import com.tencent.gallerymanager.business.babyalbum.ui.BabyAlbumEditFeedActivity;
import com.tencent.gallerymanager.business.babyalbum.ui.BabyAlbumMainTimelineActivity;
import com.tencent.gallerymanager.business.babyalbum.ui.babyface.FeedHeadAdapter;
import com.tencent.gallerymanager.business.babyalbum.ui.babyface.TimelineGuideAdapter;
import com.tencent.gallerymanager.business.babyalbum.ui.babyface.TimelineNoDataAdapter;
import com.tencent.gallerymanager.business.babyalbum.ui.babyface.TimelineNoDataImageAdapter;
import com.tencent.gallerymanager.business.babyalbum.ui.babyface.UploadStatusBinder;
import com.tencent.gallerymanager.business.babyalbum.ui.babyshare.AlbumDetailTitleBar;
import com.tencent.gallerymanager.business.babyalbum.ui.babyshare.BabyShareAlbumDetailViewModel;
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.loader.CloudImageLoader;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudShareImageInfo;
import com.tencent.gallerymanager.cloudshare.ShareManager;
import com.tencent.gallerymanager.event2.ShareAlbumEvent;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbumKey;
import com.tencent.gallerymanager.minigroup.MiniGroupPhotoUploader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.cloud.core.cache.callback.ShellListCallback;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.n.e.message.StatusEvent;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.callback.ItemActionCallback;
import com.tencent.gallerymanager.ui.callback.ResultCallback;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager.DialogBuilder;
import com.tencent.gallerymanager.ui.export.ExportRequest;
import com.tencent.gallerymanager.ui.export.ItemViewState;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.adapter.FeedTitleAndImgAdapter;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.adapter.FeedFooterAdapter;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.FeedFootBean;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.FeedTitleAndImgBean;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.EmptyBean;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.HeadBean;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.UploadStatusBean;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.managermember.MemberListActivity;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.dialog.SourceSelectDialog;
import com.tencent.gallerymanager.ui.main.cloudspace.search.CloudSearchManager;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.ui.view.BottomEditorBar;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Timeline page for a baby album, built from one multi-type FeedAdapter. It shows a shared album
 * when both share arguments are non-zero, otherwise the current account's cloud album.
 */
public class BabyAlbumTimelineFragment extends BaseFragment2 implements View.OnClickListener, ItemActionCallback {

    private RecyclerView timelineRecycler;
    private LinearLayoutManager timelineLayoutManager;
    /**
     * Binder for PhotoGroup rows; its item and group clicks drive guide actions and the
     * share-photos flow.
     */
    private TimelineGuideAdapter timelineAdapter;
    /**
     * Shown instead of the list until the first timeline list arrives; see setLoadingVisible.
     */
    private View loadingView;

    /**
     * Set when a list arrived or a reset happened before albumReady; markContentLoaded or
     * readArguments2 then runs the deferred refreshTimeline and clears it.
     */
    private boolean pendingRefresh;
    /**
     * Set after the login prompt in onClick; the next matching status or share-album event clears
     * it, dismisses the sync loading and may reopen the add-entry flow. onResume re-shows the
     * loading while it is set.
     */
    private boolean syncing;
    /**
     * Gate for refreshTimeline; true once markContentLoaded runs or the share arguments are both
     * non-zero, false again after resetPendingLoad.
     */
    private boolean albumReady;

    /**
     * Receives select-mode changes, the selected-count text and the new-content jump; may be null,
     * so every use is guarded.
     */
    private ResultCallback callback;

    /**
     * Visible only in select mode; its menu taps reach onItemAction through this fragment.
     */
    private BottomEditorBar bottomBar;

    /**
     * Leaves callback null; all callback uses check for that.
     */
    public BabyAlbumTimelineFragment() {
    }

    public BabyAlbumTimelineFragment(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns null as kotlin.Unit so it can serve as a Kotlin lambda; the presenter applies
     * select-all and the count text is then rebuilt.
     */
    private kotlin.Unit onAllSelectedChanged(Boolean isAll, Integer menuId) {
        presenter.setAllSelected(getContext(), isAll, menuId);
        updateSelectCount();
        return null;
    }

    /**
     * The first image tick switches into select mode before recording the selection, so selection
     * works without a long press first.
     */
    private kotlin.Unit onImageSelected(Integer position, Integer imagePosition, Boolean add) {
        if (!presenter.isSelectMode()) {
            setEditMode(true);
        }
        presenter.setItemSelected(position, imagePosition, add);
        updateSelectCount();
        return null;
    }

    /**
     * Outside select mode a title tap opens the photo view at that feed and image instead of
     * changing the selection.
     */
    private kotlin.Unit onTitleSelected(Integer position, Integer imagePosition, Boolean add) {
        if (presenter.isSelectMode()) {
            presenter.setItemSelected(position, imagePosition, add);
            updateSelectCount();
        } else {
            presenter.openFeedPhotoView(getActivity(), position, imagePosition);
        }
        return null;
    }

    private kotlin.Unit onItemClicked(Integer position, Integer imagePosition) {
        presenter.onGuideAction(position,imagePosition);
        return null;
    }

    /**
     * Hidden while in select mode and shown again on exit; its click starts the add-entry flow in
     * onClick.
     */
    private ImageView addTimelineButton;
    /**
     * Shown or hidden by the presenter's tips flag in updateShadowVisibility.
     */
    private View tipsView;
    /**
     * The single adapter set on the RecyclerView; each bean class below is registered to its own
     * binder and type number.
     */
    private FeedAdapter typeAdapter;

    private FeedTitleAndImgAdapter feedAdapter;
    /**
     * Footer binder whose click opens the feed editor for that position.
     */
    private FeedFooterAdapter albumAdapter;


    private long shareUin = 0; //家时光的相册的信息
    private int shareAlbumId = 0;

    /**
     * Used as the anchor view for the export request in onItemAction id 4 when the album is a
     * ShareAlbum.
     */
    private View bulingLayout;

    /**
     * Two header binders with different click wiring; initViews registers only one for HeadBean,
     * chosen by whether both share values are non-zero.
     */
    private FeedHeadAdapter headerAdapter;
    private FeedHeadAdapter shareDetailAdapter;

    /**
     * Opens the member list only when the presenter allows more uploads; onMemberCountClick does
     * the same for the shared-album header.
     */
    private void onInviteMemberClick(View view) {
        if (presenter.canUploadMore()) {
            MemberListActivity.start(getActivity(), presenter.getUin(), presenter.getAlbumId());
        }
    }

    private void onMemberCountClick(View view) {
        if (presenter.canUploadMore()) {
            MemberListActivity.start(getActivity(), presenter.getUin(), presenter.getAlbumId());
        }
    }

    /**
     * Reports and opens the invite dialog with isOnline true, which picks the online report id on
     * the invite button.
     */
    private void onShareInviteClick(View view) {
        ReportFacade.addItem(84611);
        ReportFacade.addItem(84605);
        showInviteDialog(true);
    }


    /**
     * Opens the cloud picker preset with this album's photos; uin and albumId are passed through
     * unchanged to the feed page on confirm.
     */
    private void selectPhotosForFeed(long uin, int albumId) {
        ArrayList feedImageList;
        // Both share values must be non-zero to use the shared album's photos; e.g. shareUin 123
        // and shareAlbumId 7 give the key "123_7". Otherwise the current account's photos are
        // preset.
        if (shareAlbumId != 0 && shareUin != 0) {
            String key = shareUin + "_" + shareAlbumId;
            feedImageList = BabyAlbumManager.getInstance().getPhotosByAlbum(key);
        } else {
            feedImageList = BabyAlbumManager.getInstance().getCurrentPhotos();
        }
        // The loading shown here stays up until the picker reports cancel or confirm.
        showLoading("数据准备中…");
        // Picker limited to 20 items; the album, single-pick off and preset images make it list
        // this album's photos.
        SelectPhotoManager.getInstance().setPresetImages(feedImageList)
                .setAlbum(presenter.getAlbum())
                .setSinglePick(false)
                .setShowHeader(false)
                .setAllowPreview(true)
                .setShowSelectAll(true)
                .setMultiSelect(true)
                .setFullScreen(true)
                .setShowCounter(true)
                .setShowEdit(true)
                .setShowCheckAll(false)
                .setMaxSelect(20)
                .setMaxSpan(88)
                .setAlbumName("发布到时光")
                .startCloudSelect(getActivity(), new SelectListener() {

                    // Warns about the 20-item limit as soon as the picker opens.
                    @Override
                    public void onStart(Context context) {
                        super.onStart(context);
                        ToastUtils.showBottomTip("最多只能选择20项哦", ToastUtils.TipType.TYPE_ORANGE);
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                        dismissLoading();
                    }

                    @Override
                    public void onConfirm(FragmentActivity activity, List<AbsImageInfo> selectList) {
                        dismissLoading();
                        // Confirming with nothing selected only closes the loading; no feed page
                        // opens.
                        if (selectList != null && !selectList.isEmpty()) {
                            if (!presenter.isFromShareAlbum())
                                ReportFacade.addItem(84499);
                            // The source tells the edit page whether the entry came from a shared
                            // album; the final argument is 0 here and 1 in loadSharedImages.
                            FeedInfo.launchFeedPage(getContext(), uin, albumId, selectList, presenter.isFromShareAlbum() ? BabyAlbumEditFeedActivity.SOURCE_FEED : BabyAlbumEditFeedActivity.SOURCE_UNKNOWN, 0);
                        }
                    }
                });
    }

    /**
     * Points the presenter at an album: the shared one when both share values are non-zero,
     * otherwise the current cloud account's album; with no cloud account the presenter is left
     * unchanged.
     */
    private void loadAlbumInfo() {
        if (shareAlbumId != 0 && shareUin != 0) {
            presenter.setAlbumData(shareUin, shareAlbumId);

            // A shared album the ShareManager does not know closes the hosting activity right
            // after the presenter was pointed at it.
            if (ShareManager.obtainInstance().getAlbum(new ShareAlbumKey(shareUin, shareAlbumId)) == null) {
                getActivity().finish();
            }
        } else {
            BabyCloudAccount account = BabyAlbumManager.getInstance().getCurrentCloudAccount();
            if (account != null) {
                presenter.setAlbumData(account.uin, account.albumId);
            }
        }
    }

    /**
     * Runs the presenter's page-status report only once albumReady is set; callers that arrive
     * earlier set pendingRefresh instead.
     */
    private void refreshTimeline() {
        if (!albumReady || presenter == null) {
            return;
        }
        presenter.reportPageStatus();
    }

    /**
     * Fetches every cloud image, converts it to CloudImageInfo and opens the picker on that list
     * so photos can be published to this album.
     */
    private void loadSharedImages(final long uin, final int albumId) {
        CloudImageManager.getInstance().fetchAllImages(new ShellListCallback<CloudImageItem>() {
            @Override
            public void onResult(int resultCode, final ArrayList<CloudImageItem> cloudImageItemArrayList) {
                // No cloud photos means a toast and no picker; the toast is posted to the UI
                // thread from this callback.
                if (cloudImageItemArrayList == null || cloudImageItemArrayList.isEmpty()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showBottomTip(getString(R.string.cloud_no_photo), ToastUtils.TipType.TYPE_ORANGE);
                        }
                    });
                    return;
                }

                // Converts the fetched items into displayable image infos; if none come back
                // nothing is shown and no loading needs dismissing here.
                new CloudImageLoader(PhotoStatus.NORMAL).loadItems(cloudImageItemArrayList, false, new com.tencent.gallerymanager.loader.ResultCallback<CloudImageInfo>() {
                    @Override
                    public void onResult(ArrayList<CloudImageInfo> cloudImages) {
                        if (cloudImages != null && cloudImages.size() > 0) {
                            // Copied into a raw ArrayList because setPresetImages takes the
                            // AbsImageInfo-based list the picker uses.
                            ArrayList imageList = new ArrayList<>(cloudImages.size());
                            imageList.addAll(cloudImages);
                            SelectPhotoManager.getInstance()
                                    .setPresetImages(imageList)
                                    .setShowHeader(false)
                                    .setAllowPreview(true)
                                    .setShowSelectAll(true)
                                    .setMultiSelect(true)
                                    .setFullScreen(true)
                                    .setShowCounter(true)
                                    .setShowEdit(true)
                                    .setShowCheckAll(false)
                                    .setShowBottomBar(true)
                                    .setMaxSelect(20)
                                    .setMaxSpan(88)
                                    .setAlbumName("发布到时光")
                                    .startCloudSelect(getActivity(), new SelectListener() {

                                        @Override
                                        public void onStart(Context context) {
                                            super.onStart(context);
                                            ToastUtils.showBottomTip("最多只能选择20项哦", ToastUtils.TipType.TYPE_ORANGE);
                                        }

                                        @Override
                                        public void onCancel() {
                                            super.onCancel();
                                            dismissLoading();
                                        }

                                        @Override
                                        public void onConfirm(FragmentActivity activity, List<AbsImageInfo> selectList) {
                                            dismissLoading();
                                            if (selectList != null && !selectList.isEmpty()) {
                                                if (!presenter.isFromShareAlbum())
                                                    ReportFacade.addItem(84499);
                                                // Same confirm handling as selectPhotosForFeed,
                                                // except the last argument is 1 to mark the
                                                // cloud-wide source.
                                                FeedInfo.launchFeedPage(getContext(), uin, albumId, selectList, presenter.isFromShareAlbum() ? BabyAlbumEditFeedActivity.SOURCE_FEED : BabyAlbumEditFeedActivity.SOURCE_UNKNOWN, 1);
                                            }
                                        }
                                    });
                        }
                    }
                });
            }
        });


    }

    /**
     * Adapter position still waiting to be aligned after a smooth scroll, or -1 for none.
     */
    private int pendingScrollPosition = -1;

    /**
     * Aligns the target row's top with the RecyclerView's top once it is the last visible row;
     * otherwise pendingScrollPosition stays set and the next idle scroll state retries.
     */
    private void scrollToPosition(final int position) {
        if (timelineLayoutManager.findLastVisibleItemPosition() == position) {
            pendingScrollPosition = -1;
            //最后一个可见的，已经在屏幕内
            View view = timelineLayoutManager.findViewByPosition(position);
            if (view != null) {
                int[] locations = new int[2];
                int[] rvLocations = new int[2];
                view.getLocationOnScreen(locations);
                timelineRecycler.getLocationOnScreen(rvLocations);
                // Scrolls by the screen-y gap; e.g. a row top at 900 and a list top at 200 scroll
                // by 700, bringing the row to the top.
                timelineRecycler.smoothScrollBy(0, locations[1] - rvLocations[1]);
            }
        }
    }

    /**
     * Offers three sources for a new entry: this album's photos, all cloud photos, or a WeChat
     * group; the dialog closes after any choice.
     */
    private void showSourceSelectDialog() {
        SourceSelectDialog dialog = new SourceSelectDialog(getActivity(), new SourceSelectDialog.OnSourceItemClickListener() {
            @Override
            public void onSourceItemSelected(SourceSelectDialog dialog, int which) {
                CloudAlbum album = presenter.getAlbum();
                // Records the chosen source on the album before opening the picker; only the cloud
                // source needs the album to exist.
                if (which == 0) {
                    if (album != null) {
                        album.setPosition(0);
                    }
                    selectPhotosForFeed(presenter.getUin(), presenter.getAlbumId());

                } else if (which == 1) {
                    // The cloud source is refused while the presenter has no album yet, with a
                    // try-later tip.
                    if (album == null) {
                        ToastUtils.showNoopTip("数据同步中稍后再试", ToastUtils.TipType.TYPE_ORANGE);
                    } else {
                        album.setPosition(1);
                        loadSharedImages(presenter.getUin(), presenter.getAlbumId());
                    }
                } else {
                    // Any index other than 0 or 1 is the WeChat option.
                    showWechatDialog();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Any non-zero code asks the presenter to refresh the timeline; e.g. 2 or 3 reload with
     * refresh, 0 reloads without.
     */
    private void refreshFromSync(int code) {
        boolean refreshTimeLine = code != 0;
        presenter.loadData(refreshTimeLine, 0);
    }


    /**
     * Shared albums always get the source dialog; own albums need the current account to be a
     * cloud account, otherwise a sync tip is shown.
     */
    private void addTimelineEntry() {

        if (presenter.isFromShareAlbum()) {
            showSourceSelectDialog();
        } else {
            BabyAccount account = BabyAlbumManager.getInstance().getCurrentAccount();
            if (account instanceof BabyCloudAccount) {
                showSourceSelectDialog();
            } else {
                ToastUtils.showBottomTipByRes(R.string.baby_album_data_sync, ToastUtils.TipType.TYPE_ORANGE);
            }
        }
    }

    /**
     * Reads the share uin and album id; when either key is missing it falls back to the account
     * album. Runs before initViews because the header binder and title bar depend on these values.
     */
    private void readArguments2() {
        Bundle arguments = getArguments();
        if (arguments == null || !arguments.containsKey("baby_share_uin") || !arguments.containsKey("baby_share_album_id")) {
            loadAlbumInfo();
            return;
        }

        // If either value read is zero neither branch below runs; observeViewModel's loadAlbumInfo
        // then takes the account path.
        shareUin = arguments.getLong("baby_share_uin");
        shareAlbumId = arguments.getInt("baby_share_album_id");


        //如果是从分享链接打开的页面
        if (shareAlbumId != 0 && shareUin != 0) {
            // A shared album counts as ready immediately, so any refresh deferred before now is
            // flushed here.
            presenter.setFromShare(true);
            presenter.refreshFromServer(shareUin, shareAlbumId);
            albumReady = true;
            if (pendingRefresh) {
                refreshTimeline();
                pendingRefresh = false;
            }
        }
    }

    /**
     * Constructed directly with the application context, so this fragment calls onCleared itself
     * in onDestroy.
     */
    BabyShareAlbumDetailViewModel presenter = new BabyShareAlbumDetailViewModel(AppManager.getInstance().application);

    /**
     * Wires the presenter's LiveData to the view lifecycle; loadAlbumInfo runs first so loadData
     * sees the album's uin and album id.
     */
    private void observeViewModel() {
        // The list stays hidden until onTimelineLoaded receives the first result.
        setLoadingVisible(true);
        loadAlbumInfo();

        presenter.getTipsFlagLive().observe(getViewLifecycleOwner(), this::updateShadowVisibility);
        // 监听数据加载完成事件
        presenter.loadData(false, 0).observe(getViewLifecycleOwner(), this::onTimelineLoaded);

        // Each published index is offered as a new-content tip that can scroll to that row.
        presenter.getSelectedIndexLive().observe(getViewLifecycleOwner(), this::onUnreadIndexChanged);
        presenter.getInviteLoadingLive().observe(getViewLifecycleOwner(), this::onLoadingChanged);
    }

    /**
     * Marks the page not ready and leaves a refresh pending, so the next markContentLoaded reports
     * status again.
     */
    @Override
    public void resetPendingLoad() {
        super.resetPendingLoad();
        albumReady = false;
        pendingRefresh = true;
    }

    /**
     * Result of creating feeds from guide images: success advances the guide at pos and reports;
     * failure shows the data-sync tip.
     */
    private kotlin.Unit onPhotosAdded(Integer pos, Integer menu, Boolean result) {
        if(result) {
            presenter.onGuideAction(pos,menu);
            ReportFacade.addItem(84513);
        } else {
            ToastUtils.showBottomTipByRes(R.string.baby_album_data_sync, ToastUtils.TipType.TYPE_ORANGE);
        }
        return null;
    }

    /**
     * Opens the mini-group album page, passing the album id first and then the uin, both as
     * strings.
     */
    private void onWechatConfirm(DialogInterface dialog, int which) {
        MiniGroupPhotoUploader.openAlbumPage(String.valueOf(presenter.getAlbumId()), String.valueOf(presenter.getUin()));
        dialog.dismiss();
    }

    /**
     * Invite dialog: the import button only closes it, while the invite button starts the quick
     * invite and reports one id chosen by isOnline.
     */
    private void showInviteDialog(final boolean isOnline) {
        DialogBuilder a1 = new DialogBuilder(getActivity(), BabyAlbumMainTimelineActivity.class);
        a1.setIconRes(R.mipmap.dialog_image_type_share);
        a1.setMessageRes(R.string.dialog_feed_share_invate_title);
        a1.setContentTextRes(R.string.dialog_feed_share_invate_submsg);
        a1.setPositiveButton(R.string.dialog_feed_share_import, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        a1.setNegativeButton(R.string.dialog_feed_share_invate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                presenter.dumpQuickInvited();
                ReportFacade.addItem(84612);
                if (isOnline) {
                    ReportFacade.addItem(84606);
                } else {
                    ReportFacade.addItem(84510);
                }
            }
        });
        // The number passed to createDialog selects the dialog style; 2 is used for the WeChat
        // dialog.
        a1.createDialog(27).show();
    }

    /**
     * Does nothing once the activity is no longer alive; confirm sits in the negative-button slot
     * and cancel in the positive.
     */
    private void showWechatDialog() {
        if (!isActivityAlive()) return;
        DialogBuilder dialogBuilder = new DialogBuilder(getActivity(), getActivity().getClass());
        dialogBuilder.setTitleRes(R.string.going_to_open_wechat);
        dialogBuilder.setMessageRes(R.string.add_share_photo_from_wechat_group);
        dialogBuilder.setNegativeButton(R.string.confirm, this::onWechatConfirm);
        dialogBuilder.setPositiveButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        dialogBuilder.createDialog(2).show();

    }

    private void updateShadowVisibility(Boolean visible) {
        tipsView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Follows the presenter's invite-loading flag, showing the shared loading text or dismissing
     * it.
     */
    private void onLoadingChanged(Boolean show) {
        if (show) {
            showLoading(GalleryActionUtils.getStringRes(R.string.loading));
        } else {
            dismissLoading();
        }
    }

    /**
     * Connects every binder's clicks to this fragment; both header binders are wired even though
     * only one is registered.
     */
    private void bindListeners() {
        albumAdapter.setDateText("编辑");
        albumAdapter.setClickAction(position -> onEditRequest(position));
        headerAdapter.setDeleteClickListener(view -> onEditorCloseClick(view));
        headerAdapter.setMoreClickListener(view -> onInviteMemberClick(view));
        shareDetailAdapter.setMoreClickListener(view -> onMemberCountClick(view));
        shareDetailAdapter.setDeleteClickListener(view -> onShareInviteClick(view));
        feedAdapter.setOnCheckedChanged((isAll, menuId) -> onAllSelectedChanged(isAll, menuId));
        feedAdapter.setOnImageSelected((position, imagePosition, add) -> onImageSelected(position, imagePosition, add));
        feedAdapter.setOnTitleSelected((position, imagePosition, add) -> onTitleSelected(position, imagePosition, add));
        timelineAdapter.setItemClickListener((position, imagePosition) -> onItemClicked(position, imagePosition));
        timelineAdapter.setGroupClickListener((images, msg, pos, feedType) -> onSharePhotosSelected(images, msg, pos, feedType));
        bottomBar.setOnMenuItemClickListener(this);
        // Aligns a pending new-content row once scrolling stops and feeds the title bar's fade
        // from the header scroll.
        timelineRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 停止滚动后再对齐待定位的子项
                if (newState == RecyclerView.SCROLL_STATE_IDLE && pendingScrollPosition != -1) {
                    // The smooth scroll may stop before the row is last visible; then the position
                    // stays pending for the next idle.
                    scrollToPosition(pendingScrollPosition);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only a shared album has a title bar helper, so own-album scrolling skips the
                // fade.
                if (titleBarHelper != null) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager == null) {
                        return;
                    }
                    titleBarHelper.setScrollPercent(presenter.getHeadScrollPercent(recyclerView, layoutManager));
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * onItemAction branches on these same ids, 1, 2, 3, 4 and 16, when menu items are tapped.
     */
    private void setupBottomBar() {
        bottomBar.replaceMenuItems(  1, 3, 4, 16);
        bottomBar.setMenuItemMarked(4, false);
        bottomBar.updateMenuItem(4, true, R.mipmap.icon_bottom_menu_moment, R.string.make_video_title);
        bottomBar.updateMenuItem(2, true, 0, R.string.cloud_album_invited_delete_backup);
        bottomBar.updateItemAt(10023, 620);

    }

    /**
     * Switches select mode in the presenter, informs the callback with 4 on entry and 5 on exit,
     * and swaps the add button with the editor bar.
     */
    private void setEditMode(boolean editMode) {
        if (editMode) {
            presenter.setSelectMode(true);
            if (callback != null) {
                callback.onCountChanged(4);
            }
            GalleryActionUtils.vibrate(100);
            addTimelineButton.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            presenter.setSelectMode(false);
            if (callback != null) {
                callback.onCountChanged(5);
            }
            // Only exit rebinds every row, so check marks drawn in select mode disappear.
            typeAdapter.notifyDataSetChanged();
            addTimelineButton.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
        }
    }

    private AlbumDetailTitleBar titleBarHelper;

    /**
     * Only shared albums get the title bar helper; it starts fully scrolled, is enabled per upload
     * permission and rebinds the header on rename.
     */
    private void setupTitleBar() {
        if (!presenter.isFromShareAlbum()) return;
        titleBarHelper = new AlbumDetailTitleBar(getActivity(),
                presenter,
                getActivity().findViewById(R.id.title_bar),
                getActivity().findViewById(R.id.iv_top_bar_shadow));
        titleBarHelper.setMoreButtonVisible(true);
        titleBarHelper.setScrollPercent(100);
        titleBarHelper.setEnabledState(presenter.canUploadMore());
        titleBarHelper.setRenameCallback(s -> refreshHeaderItem(s));
    }

    /**
     * Takes each list from loadData; if select mode is on and no FeedTitleAndImgBean remains,
     * nothing is selectable so select mode ends. An empty list skips that check.
     */
    private void onTimelineLoaded(List items) {
        setLoadingVisible(false);
        if(!items.isEmpty()&&presenter.isSelectMode()){
            boolean beExit = true;
            for (Object itemField : items) {
                if (itemField instanceof FeedTitleAndImgBean) {
                    beExit = false;
                    break;
                }
            }
            if(beExit&&presenter.isSelectMode()){
                setEditMode(false);
            }
        }
        typeAdapter.setItems(items);
        typeAdapter.notifyDataSetChanged();
        // The count is rebuilt because the new list may hold fewer selected images.
        if(presenter.isSelectMode()){
            updateSelectCount();
        }
        // The status report waits for albumReady; otherwise it is deferred by setting
        // pendingRefresh.
        if (albumReady) {
            refreshTimeline();
        } else {
            pendingRefresh = true;
        }
    }

    private void onUnreadIndexChanged(Integer selectPos) {
        showNewContentTip(selectPos);
    }

    /**
     * Shows a tip for a new item at position; negative positions mean none and are ignored. The
     * count in the text is always 1.
     */
    private void showNewContentTip(final int position) {
        if (position < 0) {
            return;
        }
        final Spanned text = GalleryActionUtils.fromHtml(String.format("你有%1$d项新内容", 1));
        BottomEditorBar.ToastAnimator.showPrivacyTipWithSubtitle((BaseFragmentActivity) getActivity(), text, "点击到对应位置", new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The tap is ignored once the activity is gone; otherwise the callback gets -2 and
                // a smooth scroll starts, which the scroll listener finishes aligning.
                if(((BaseFragmentActivity)getActivity()).isActivityAlive()){
                    if (callback != null) {
                        callback.onResult(-2, 0, 0);
                    }
                    pendingScrollPosition = position;
                    timelineRecycler.smoothScrollToPosition(position);
                }
            }
        }).start();
    }

    /**
     * The header is always adapter position 0, so rebinding it shows the new name; the name itself
     * is not used here.
     */
    private void refreshHeaderItem(String groupName) {
        typeAdapter.notifyItemChanged(0);
    }

    /**
     * Menu ids 1, 3, 4 and 16 add the selected images to the request and return false; id 2
     * updates the selected album and, like any other id, returns true.
     */
    @Override
    public boolean onItemAction(int id, ExportRequest request) {
        if (id == 3) {
            request.addImagesWithMode(getActivity(), presenter.getSelectedImages(), 1);
            return false;
        } else if (id == 16) {
            request.addImagesWithMode(getActivity(), presenter.getSelectedImages(), 1);
            if (presenter.getAlbum() != null && presenter.getAlbum() instanceof ShareAlbum) {
                request.shareAlbum = (ShareAlbum) presenter.getAlbum();
            }
            return false;
        } else if (id == 1) {
            request.addImagesWithMode(getActivity(), presenter.getSelectedImages(), 1);
            // Id 1 also fixes the request's span count at 6.
            request.spanCount = 6;
            ReportFacade.addItem(84519);
            return false;
        } else if (id == 4) {
            request.addImagesWithMode(getActivity(), presenter.getSelectedImages(), 1);
            if (presenter.getAlbum() != null && presenter.getAlbum() instanceof ShareAlbum) {
                request.shareAlbum = (ShareAlbum) presenter.getAlbum();
                request.anchorView = bulingLayout;
            }
            PrefStore.getInstance().saveBoolean("P_M_G_T", false);
            return false;
        } else if (id == 2) {
            presenter.setSelectedAlbumUpdate(getActivity());
        }
        return true;
    }

    /**
     * Binds views, registers one binder per bean class with its type number, attaches the list and
     * then wires listeners, the editor bar and the title bar.
     */
    private void initViews(View view) {
        timelineRecycler = view.findViewById(R.id.baby_album_timeline_recycler_view);
        tipsView = view.findViewById(R.id.v_tips);
        addTimelineButton = view.findViewById(R.id.baby_album_add_timeline);
        addTimelineButton.setOnClickListener(this);

        // Mutating first keeps the white tint on this button's drawable only, not on other users
        // of the same resource.
        DrawableCompat.setTint(addTimelineButton.getDrawable().mutate(), 0xFFFFFFFF);
        loadingView = view.findViewById(R.id.baby_album_loading);

        bottomBar = view.findViewById(R.id.bottom_editor_bar);
        bulingLayout = view.findViewById(R.id.buling_buling_rl);

        typeAdapter = new FeedAdapter();

        headerAdapter = new FeedHeadAdapter();
        shareDetailAdapter = new FeedHeadAdapter();

        // Both share values non-zero pick the shared-album header, matching the test in
        // readArguments2 and loadAlbumInfo.
        if (shareUin != 0 && shareAlbumId != 0) {
            typeAdapter.register(HeadBean.class, shareDetailAdapter, 0);
        } else {
            typeAdapter.register(HeadBean.class, headerAdapter, 0);
        }
        // The upload status binder gets the presenter to read upload state for its row.
        typeAdapter.register(UploadStatusBean.class, new UploadStatusBinder(getActivity(), presenter), 1);
        feedAdapter = new FeedTitleAndImgAdapter(getActivity());
        typeAdapter.register(FeedTitleAndImgBean.class, feedAdapter, 3);

        albumAdapter = new FeedFooterAdapter(getActivity());
        typeAdapter.register(FeedFootBean.class, albumAdapter, 4);

        typeAdapter.register(EmptyBean.class, new TimelineNoDataAdapter(), 5);
        typeAdapter.register(BabyAlbumItem.class, new TimelineNoDataImageAdapter(), 6);

        timelineAdapter = new TimelineGuideAdapter();
        typeAdapter.register(PhotoGroup.class, timelineAdapter, 7);

        // Fixed size lets adapter changes skip re-measuring the RecyclerView.
        timelineRecycler.setHasFixedSize(true);
        timelineLayoutManager = new LinearLayoutManager(getActivity());
        timelineRecycler.setLayoutManager(timelineLayoutManager);
        timelineRecycler.setAdapter(typeAdapter);

        bindListeners();
        setupBottomBar();
        setupTitleBar();
    }

    /**
     * Builds the title text; e.g. 3 selected fills select_count with 3, while 0 uses the
     * zero-selection tip. The text only reaches the callback.
     */
    private void updateSelectCount() {
        int selectedCount = presenter.countSelected();
        String countText;
        if (selectedCount > 0) {
            countText = String.format(getString(R.string.select_count), selectedCount);
        } else {
            countText = getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips);
        }
        if (callback != null) {
            callback.onTextResult(countText, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws on a second registration of the same subscriber, so registration is
        // skipped when already done.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.baby_album_time_line, container, false);
        return rootView;
    }

    /**
     * Base hook meaning content is loaded; it sets albumReady and flushes a refresh deferred by
     * onTimelineLoaded or resetPendingLoad.
     */
    @Override
    public void markContentLoaded() {
        super.markContentLoaded();
        albumReady = true;
        if (pendingRefresh) {
            refreshTimeline();
            pendingRefresh = false;
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Releases the presenter once the fragment itself is destroyed, after EventBus stops
        // delivering events to it.
        presenter.onCleared();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Views may still be null when a status event arrives between onCreate and onViewCreated,
     * hence the checks. INVISIBLE keeps the list's layout while hidden.
     */
    private void setLoadingVisible(boolean visible) {
        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (timelineRecycler != null) {
            timelineRecycler.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read before views are built because initViews picks the header binder from
        // the share values, and observeViewModel then loads data.
        readArguments2();
        initViews(view);
        observeViewModel();
    }

    /**
     * Back while selecting leaves select mode and consumes the key; a null event returns false
     * without calling the base.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && presenter.isSelectMode()) {
            setEditMode(false);
            return true;
        }
        return event != null && super.onKeyDown(keyCode, event);
    }

    /**
     * Clears any loading left from before, then re-shows the sync loading if a post-login sync is
     * still awaited.
     */
    @Override
    public void onResume() {
        dismissLoading();
        if (syncing) {
            showLoading("数据同步中…");
        }
        super.onResume();
    }

    @Override
    public void onItemState(int requestId, ItemViewState which) {
        // Request 3 finishing at position 1 records search operation type 2; any request with
        // position 1 also ends select mode.
        if (requestId == 3 && which != null && which.position == 1) {
            int destType = 2;
            CloudSearchManager.getInstance().recordOperation(destType);
        }
        if (which != null && which.position == 1) {
            setEditMode(false);
        }
    }

    /**
     * The editor bar's close view ends select mode when it is bound while selecting.
     */
    @Override
    public void onViewBound(View view) {
        super.onViewBound(view);
        if (view.getId() == R.id.iv_close_editor && presenter.isSelectMode()) {
            setEditMode(false);
        }
    }

    /**
     * The add button opens the add-entry flow when logged in; otherwise the login prompt runs and
     * sets syncing whatever the result, so the next sync event resumes the flow.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.baby_album_add_timeline) {
            if (!presenter.isFromShareAlbum())
                ReportFacade.addItem(84498);
            if (AccountInfoManager.getInstance().isLoggedIn()) {
                addTimelineEntry();
            } else {
                LoginCallback callback = new LoginCallback() {
                    @Override
                    public void onLoginResult(boolean result) {
                        syncing = true;
                    }
                };
                LoginPrompt.fromActivity(getActivity()).show(callback);
            }
        }
    }


    /**
     * Handles status ids 10, 12, 14, 16, 18, 19 and 20 and ignores all others; 16 first hides the
     * list behind the loading view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StatusEvent event) {

        if (event != null) {
            switch (event.id) {
                case 10:
                case 12:
                case 14:
                case 18:
                case 19:
                case 20:
                    break;
                case 16:
                    setLoadingVisible(true);
                    break;
                default:
                    return;
            }
            // A pending post-login sync completes on the first handled event: arg 0 reloads the
            // album and reopens add-entry, any other arg shows the failure code.
            if (syncing) {
                syncing = false;
                dismissLoading();
                if (event.arg == 0) {
                    loadAlbumInfo();
                    addTimelineEntry();
                } else {
                    ToastUtils.showBottomTip("数据同步失败 code:" + event.arg, ToastUtils.TipType.TYPE_ORANGE);
                }
            } else if (event.id == 10) {
                // Without a pending sync only id 10 re-resolves the album.
                loadAlbumInfo();
            }
            // Id 16 reloads without timeline refresh, since refreshFromSync(0) passes false; every
            // other handled id passes 2 and refreshes.
            refreshFromSync(event.id != 16 ? 2 : 0);
        }
    }

    /**
     * Reports only for own albums, then opens the feed editor for the footer's position.
     */
    private kotlin.Unit onEditRequest(Integer position) {
        if (!presenter.isFromShareAlbum())
            ReportFacade.addItem(84505);
        presenter.openFeedEditor(getActivity(), position);
        return null;
    }

    /**
     * Needs login and a cloud account; feedType 1 creates feeds directly with the message, while
     * other types open the edit page and advance the guide at pos. Empty image lists do nothing.
     */
    private kotlin.Unit onSharePhotosSelected(ArrayList images, String msg, final Integer pos, final Integer feedType) {
        if (AccountInfoManager.getInstance().isLoggedIn()) {
            BabyAccount account = BabyAlbumManager.getInstance().getCurrentAccount();

            if (account instanceof BabyCloudAccount) {
                if (images != null && !images.isEmpty()) {
                    if (feedType == 1) {
                        ReportFacade.addItem(84608);
                        ReportFacade.addItem(84609);
                        ReportFacade.addItem(84613);
                        ReportFacade.addItem(84512);
                        ReportFacade.addItem(84496);
                        presenter.createFeedsFromImages(getActivity(), images, msg, result -> onPhotosAdded(pos, feedType, result));
                    } else {
                        // Other feed types hand the images to the edit page as an album-sourced
                        // entry for the current cloud account.
                        ReportFacade.addItem(84515);
                        BabyCloudAccount cloudAccount = (BabyCloudAccount) account;
                        FeedInfo.launchFeedPage(getContext(), cloudAccount.uin, cloudAccount.albumId, images, BabyAlbumEditFeedActivity.SOURCE_ALBUM, 0);
                        presenter.onGuideAction(pos,feedType);
                    }
                }
            } else {
                ToastUtils.showBottomTipByRes(R.string.baby_album_data_sync, ToastUtils.TipType.TYPE_ORANGE);
            }
        } else {
            // The login prompt here has an empty callback, so the guide action is not retried
            // after login.
            LoginPrompt.fromActivity(getActivity()).show(new LoginCallback() {
                @Override
                public void onLoginResult(boolean isLogined) {

                }
            });
        }
        return null;
    }

    /**
     * Turns off the guide flag, both stored and in the presenter, before reports and the offline
     * invite dialog.
     */
    private void onEditorCloseClick(View view) {
        if (presenter.isGuideEnabled()) {
            PrefStore.getInstance().saveBoolean("B_L_F_G_N", false);
            presenter.setGuideEnabled(false);
        }
        ReportFacade.addItem(84611);
        ReportFacade.addItem(84509);
        showInviteDialog(false);
    }

    /**
     * Share-album events on the main thread: 4, and 22 unless retCode is -1, reload with timeline
     * refresh and finish a pending post-login sync; 5 reports delete failures.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShareAlbumEvent shareAlbumEvent) {
        switch (shareAlbumEvent.eventId) {
            case 4:
                refreshFromSync(3);
                if (syncing) {
                    dismissLoading();
                    loadAlbumInfo();//更新UiD AlbumId
                    addTimelineEntry();
                    syncing = false;
                }
                break;
            case 5:
                // A delete counts as successful only with retCode 0, an ArrayList payload and a
                // live activity; anything else shows the failure tip.
                if (!(shareAlbumEvent.retCode == 0 && shareAlbumEvent.data instanceof ArrayList && isActivityAlive())) {
                    ToastUtils.showBottomTipByRes(R.string.album_detail_delete_photo_failed, ToastUtils.TipType.TYPE_ORANGE);
                }
                break;
            case 11:
                if (shareAlbumEvent.data instanceof CloudShareImageInfo) {
                    CloudShareImageInfo imageInfo = (CloudShareImageInfo) shareAlbumEvent.data;
                }
                break;
            case 22:
                // A retCode of -1 skips the reload but still ends a pending sync and its loading.
                if (shareAlbumEvent.retCode != -1) {
                    refreshFromSync(3);
                    if (syncing) {
                        dismissLoading();
                        loadAlbumInfo();//更新UiD AlbumId
                        addTimelineEntry();
                        syncing = false;
                    }
                } else if (syncing) {
                    dismissLoading();
                    syncing = false;
                }
                break;
            case 26:
                if (shareAlbumEvent.data instanceof CloudAlbum) {
                    CloudAlbum shareAlbum = (CloudAlbum) shareAlbumEvent.data;
                }
                break;
            case 27:
                if (shareAlbumEvent.data instanceof CloudAlbum) {
                    // The upload status row is refreshed by the presenter, which gets this event too.
                    CloudAlbum shareAlbum = (CloudAlbum) shareAlbumEvent.data;
                }
                break;
        }

    }

}
