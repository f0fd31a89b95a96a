/*
 * Runs the cloud album screen: a two-column grid of cloud albums under a collapsing header that
 * shows the avatar, account name and storage usage. The album list is a shared ArrayList that the
 * adapter is built on; it always starts with an all-pictures entry (id -5) and ends with a
 * create-album entry (id -4), and real albums are inserted at index 1 between them. Cloud requests
 * go out through CloudManager and PaymentManager, and their results come back as EventBus events
 * to the onEventMainThread handlers, which edit the list, the image map or the account's storage
 * values and then refresh the adapter or the header. A dataChanged flag set by those handlers
 * makes the next onResume reload the albums. Header animations are driven by onOffsetChanged,
 * using avatar geometry captured once, before the first draw, in computeAvatarLayout.
 */
package com.tencent.gallerymanager.ui;

import com.tencent.gallerymanager.util.DensityUtil;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import BELNONOR.PurchasedProduct;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.cloud.core.model.StorageInfo_Backup;
import com.tencent.cloud.core.model.UploadStatus;
import com.tencent.cloud.task.pool.TaskExecutor;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.account.AccountManager;
import com.tencent.gallerymanager.analytics.EventReporter;
import com.tencent.gallerymanager.bean.AlbumItem;
import com.tencent.gallerymanager.bean.CloudImageInfo;
import com.tencent.gallerymanager.bean.ImageInfoUtil;
import com.tencent.gallerymanager.cloud.CloudManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.event.AlbumEvent;
import com.tencent.gallerymanager.event.CloudStateEvent;
import com.tencent.gallerymanager.event.DownloadTipsEvent;
import com.tencent.gallerymanager.event.ExitEvent;
import com.tencent.gallerymanager.event.LoginEvent;
import com.tencent.gallerymanager.event.UploadTipsEvent;
import com.tencent.gallerymanager.listener.ImageActionListener;
import com.tencent.gallerymanager.listener.ImageSelectionListener;
import com.tencent.gallerymanager.payment.PaymentManager;
import com.tencent.gallerymanager.sort.ImageTimeComparator;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.story.OnScrollListener;
import com.tencent.gallerymanager.story.StoryChangeEvent;
import com.tencent.gallerymanager.story.StoryChangeInfo;
import com.tencent.gallerymanager.story.StoryObserverRegistry;
import com.tencent.gallerymanager.ui.adapter.CloudAlbumAdapter;
import com.tencent.gallerymanager.ui.base.BaseActivity2;
import com.tencent.gallerymanager.ui.dialog.DialogBuilder;
import com.tencent.gallerymanager.ui.loader.AlbumCoverLoader;
import com.tencent.gallerymanager.ui.secret.PrivacyEnterActivity;
import com.tencent.gallerymanager.ui.view.AlbumItemDecoration;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.util.BitmapUtils;
import com.tencent.gallerymanager.util.DateUtil;
import com.tencent.gallerymanager.util.DelayUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.FileSizeUtil;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Subscribes to EventBus from onCreate to onDestroy, and to StoryObserverRegistry only between
 * onResume and onPause. It listens to the app bar's offset to animate the header while the grid
 * scrolls under it.
 */
public class CloudAlbumActivity extends BaseActivity2 implements AppBarLayout.OnOffsetChangedListener
        , View.OnClickListener, OnScrollListener {
    public static final String TAG = CloudAlbumActivity.class.getSimpleName();

    private RecyclerView recyclerView;
    /**
     * Built over albumItems, so any change made to that list here must be followed by refreshAll,
     * refreshItem or notifyRemoved before the grid shows it.
     */
    CloudAlbumAdapter adapter;
    /**
     * Index 0 holds the all-pictures entry and the last index holds the create-album entry;
     * updateAllAlbumCount relies on the first of these.
     */
    List<AlbumItem> albumItems;
    /**
     * Cloud images keyed by imageKey. Its size is the count shown on the all-pictures entry, so an
     * image reported twice under the same key is counted once.
     */
    private HashMap<String, CloudImageInfo> imageInfoMap;

    /**
     * Set by album and exit events; onResume reloads the albums when it is true and then clears
     * it.
     */
    private boolean dataChanged;
    private GridLayoutManager layoutManager;
    /**
     * While true, album clicks only show a loading hint.
     */
    private boolean isLoading = false;
    /**
     * The cover loader currently running. It is cancelled before a new one replaces it and in
     * onDestroy, so no more than one loader is kept.
     */
    private AlbumCoverLoader albumLoader;


    CircleImageView avatarView;
    private TextView titleText;
    private TextView totalStorageText;
    private TextView storageUsageText;
    private TextView storageLeftTimeText;
    private TextView addStorageText;
    private TextView accountNameText;
    private View storageLeftTimeLayout;

    private View titleLayout;
    private View storageInfoLayout;
    private ImageView titleBarImage;
    private ImageView topBarShadow;
    private ImageView backgroundImage;

    /**
     * These three flags record the state of the last fade, so each fade animation starts only when
     * the scroll percentage crosses its threshold and not on every offset callback.
     */
    private boolean titleTextVisible = true;
    private boolean toolbarImagesVisible = false;
    private boolean storageInfoVisible = true;

    private AppBarLayout appBarLayout;

    StoryChangeEvent cloudStatus;

    /**
     * Opens whatever was tapped: the new-album dialog, every cloud picture, or one album's images.
     */
    private ImageActionListener albumListener = new ImageActionListener() {

        public void onItemClick(int position) {
            if (isLoading) {
                ToastUtils.show(R.string.is_loading_hint, ToastUtils.TipType.TYPE_ORANGE);
                return;
            }
            // Drops positions the list no longer covers, for example a click that arrives after
            // the list has shrunk.
            if (position < 0 || position >= albumItems.size()) {
                return;
            }

            AlbumItem albumItem = albumItems.get(position);
            if (albumItem != null) {
                // The id picks the action. -4 is the create-album entry and -5 the all-pictures
                // entry, which passes a null image list; any other id opens that album's own image
                // list.
                switch (albumItem.id) {
                    case -4: {
                        showAddAlbumDialog();
                        break;
                    }

                    case -5: {
                        //显示全部图片
                        AlbumImageShowActivity.launch(CloudAlbumActivity.this, null, 6);
                        break;
                    }

                    default: {
                        //普通的相册
                        ArrayList<CloudImageInfo> imageInfos = albumItem.imageList;
                        AlbumImageShowActivity.launch(CloudAlbumActivity.this, imageInfos, albumItem, 6);
                        break;
                    }
                }
            }
            isLoading = false;
        }
    };

    private ImageSelectionListener imageListener = new ImageSelectionListener() {

        // Status 0 clears the item's selection and 1 sets it; other statuses and out-of-range
        // positions change nothing.
        public void onSelectStatusChanged(int position, int selectStatus) {
            AlbumItem albumItem = position >= 0 && position < albumItems.size() ? albumItems.get(position) : null;
            switch (selectStatus) {
                case 0: //cancel select
                    if (albumItem != null) {
                        albumItem.isSelected = false;
                    }
                    break;
                case 1: //start to select
                    if (albumItem != null) {
                        albumItem.isSelected = true;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistering first means no event handler can touch the adapter after it is released
        // below.
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        if (adapter != null) {
            adapter.release();
        }

        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
        // Stops any cover loading that is still pending so it does not deliver bitmaps to a
        // released adapter.
        if (albumLoader != null) {
            albumLoader.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before initViews because initViews sends the first album and storage requests,
        // whose results come back as events.
        de.greenrobot.event.EventBus.getDefault().register(this);
        initViews();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * The order matters: imageInfoMap must exist before refreshAlbumList, because
     * addAllPicturesItem reads its size; the text views must be found before updateStorageInfo
     * writes to them; and the adapter must exist before setLoggedInState, which calls into it.
     */
    private void initViews() {
        imageInfoMap = new HashMap<>();
        setContentView(R.layout.activity_cloud_album);
        appBarLayout = (AppBarLayout) findViewById(R.id.abl_main);
        appBarLayout.addOnOffsetChangedListener(this);
        // 背景图
        backgroundImage = (ImageView) findViewById(R.id.iv_cloud_album_bg);

        // 头像
        avatarView = (CircleImageView) findViewById(R.id.iv_head);
        // 标题
        titleText = (TextView) findViewById(R.id.tv_title);

        // titleBar 图片
        titleBarImage = (ImageView) findViewById(R.id.iv_title_bar);

        // 账号名
        accountNameText = (TextView) findViewById(R.id.tv_cloud_album_account_name);
        // The account name is filled in only for a logged-in account; otherwise the layout's own
        // text stays.
        if (AccountManager.getInstance().isLoggedIn()) {
            accountNameText.setText(AccountManager.getInstance().getAccountName());
        }

        // 阴影
        topBarShadow = (ImageView) findViewById(R.id.iv_top_bar_shadow);

        // A duration of 0 hides the toolbar image and shadow at once, because the header starts
        // expanded; this matches toolbarImagesVisible starting false.
        fadeView(titleBarImage, 0, View.INVISIBLE);
        fadeView(topBarShadow, 0, View.INVISIBLE);

        titleLayout = findViewById(R.id.fl_title_layout);

        // 存储空间信息
        storageInfoLayout = findViewById(R.id.fl_storage_info);

        addStorageText = (TextView) findViewById(R.id.tv_add_storage);
        // When payments are disabled the add-storage text is hidden and not clickable, so the
        // shared listener set below never fires for it.
        if (PaymentManager.isPayDisabled()) {
            addStorageText.setVisibility(View.INVISIBLE);
            addStorageText.setClickable(false);
        } else {
            addStorageText.setVisibility(View.VISIBLE);
            addStorageText.setClickable(true);
        }
        addStorageText.setOnClickListener(this);

        // The exposure is reported only when the add-storage entry can be seen.
        if (addStorageText.getVisibility() == View.VISIBLE) {
            ReportFacade.report(80602);
            EventReporter.reportEvent("Exposure_CloudAlbum");
        }

        totalStorageText = (TextView) findViewById(R.id.tv_total_storage);
        storageUsageText = (TextView) findViewById(R.id.tv_storage_usage);
        storageLeftTimeText = (TextView) findViewById(R.id.tv_storage_left_time);
        storageLeftTimeLayout = findViewById(R.id.tv_storage_left_time);

        // Draws the storage header from the values held now, then asks for fresh ones; those
        // answers redraw the header later through the event handlers.
        updateStorageInfo();
        refreshCloudData();

        findViewById(R.id.iv_title_close).setOnClickListener(this);

        findViewById(R.id.iv_title_private).setOnClickListener(this);

        albumItems = new ArrayList<>();
        // The list is empty here, so this adds the two fixed entries, giving [all pictures, new
        // album].
        refreshAlbumList();

        adapter = new CloudAlbumAdapter(this, albumItems);
        adapter.setSelectionListener(imageListener);
        adapter.setActionListener(albumListener);
        recyclerView = (RecyclerView) findViewById(R.id.rv_cloud_album);
        recyclerView.setAdapter(adapter);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Turns off change animations so that refreshItem rebinds a cell in place instead of
        // running the default change animation.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // A logged-in user sees the loading state while the albums are requested; when logged out,
        // loading is hidden and only the fixed entries are shown.
        if (AccountManager.getInstance().isLoggedIn()) {
            setLoggedInState(0);
            CloudManager.getInstance().loadAlbums();
        } else {
            setLoggedInState(1);
        }

        // Two columns. Items with id -1 or -3 span both columns; every other item, and any
        // position outside the list, takes one.
        layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                AlbumItem albumItem = position >= 0 && position < albumItems.size() ? albumItems.get(position) : null;
                if (albumItem != null) {
                    if (albumItem.id == -1 || albumItem.id == -3) {
                        return 2;
                    } else {
                        return 1;
                    }
                } else {
                    return 1;
                }

            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        recyclerView.addItemDecoration(new AlbumItemDecoration(this));

        // Runs once, after layout, when the avatar has a real size and position. It removes itself
        // so it is not run again, and returning false cancels this draw pass so the next pass uses
        // the captured geometry.
        avatarView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                computeAvatarLayout();
                avatarView.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
        setStatusBarTintEnabled(true);
        setStatusBarTintResource(R.color.primary_dark_blue);
    }

    /**
     * State 0 shows the loading indicator; any other value (1 and 2 are used here) hides it.
     */
    private void setLoggedInState(int state) {
        setLoadingVisible(state == 0);
    }

    @Override
    protected void onItemSelected(View view, int position) {

        if (titleLayout != null) {
        }
    }

    @Override
    protected void onItemUnselected(View view, int position) {
    }

    @Override
    protected View getTitleLayout() {
        return titleLayout;
    }

    @Override
    protected View getRecyclerView() {
        return recyclerView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen through finish, which plays the vertical close animation; other
        // keys return false without reaching the superclass.
        boolean consumed = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            consumed = true;
        }
        return consumed;
    }

    public void onEventMainThread(LoginEvent event) {
        // Type 200 shows loading and requests albums and storage again. Type 201 empties the whole
        // list, fixed entries included, and hides loading; because the list is then below two
        // items, a later refreshAlbumList puts the fixed entries back.
        if (event.getType() == 200) {
            setLoggedInState(0);
            CloudManager.getInstance().loadAlbums();
            refreshCloudData();
        } else if (event.getType() == 201) {
            albumItems.clear();
            adapter.refreshAll();

            setLoggedInState(1);
        }
    }

    public void onEventMainThread(CloudStateEvent event) {
        // Every type falls to the default and returns, so this event has no effect on the screen.
        switch (event.type) {
            default:
                return;
        }
    }

    public void onEventMainThread(ExitEvent event) {
        // States 0 and 3 only mark the data as changed; the reload itself happens on the next
        // onResume.
        switch (event.state) {
            case 0:
            case 3:
                dataChanged = true;
                break;
        }
    }

    public void onEventMainThread(DownloadTipsEvent event) {
        // Each branch checks isActivityValid before it shows a dialog or hands off a tip, so
        // nothing is attached to an activity that is no longer valid. Type 3 offers a retry that
        // calls handleTransferTip, type 4 calls it directly, type 6 offers a cleanup screen, and
        // type 5 does nothing.
        switch (event.type) {
            // 下载失败
            case 3:
                if (GalleryActionUtils.isActivityValid(this)) {
                    DialogBuilder dialogBuilder = new DialogBuilder(this, com.tencent.gallerymanager.ui.CloudAlbumActivity.class);
                    dialogBuilder.setTitle(R.string.str_notice)
                            .setMessage(getString(R.string.cloud_album_main_tips_download_error))
                            .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DelayUtils.handleTransferTip(CloudAlbumActivity.this, 2);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    dialogBuilder.create(2).show();
                }
                break;
            case 4:
                if (GalleryActionUtils.isActivityValid(this)) {
                    DelayUtils.handleTransferTip(this, 1);
                }
                break;
            case 5:
                if (GalleryActionUtils.isActivityValid(this)) {
                }
                break;
            case 6:
                if (GalleryActionUtils.isActivityValid(this)) {
                    DialogBuilder dialogBuilder = new DialogBuilder(this, com.tencent.gallerymanager.ui.CloudAlbumActivity.class);
                    dialogBuilder
                            .setMessage((CharSequence) getString(R.string.str_topbar_download_app_sdcard_not_enough))
                            .setTitle(R.string.str_notice)
                            .setPositiveButton(R.string.cleanup, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(CloudAlbumActivity.this, MobileManagerActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    dialogBuilder.create(2).show();
                }
                break;
        }
    }

    public void onEventMainThread(UploadTipsEvent event) {
        // Follows the same pattern as the download handler. Type 3 offers a retry, type 4 hands
        // off the tip directly, and type 6 offers more storage only when payments are enabled,
        // reporting that the dialog was shown.
        switch (event.type) {
            case 3:
                if (GalleryActionUtils.isActivityValid(this)) {
                    DialogBuilder dialogBuilder = new DialogBuilder(this, com.tencent.gallerymanager.ui.CloudAlbumActivity.class);
                    dialogBuilder
                            .setMessage((CharSequence) getString(R.string.cloud_album_main_tips_upload_error))
                            .setTitle(R.string.str_notice)
                            .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DelayUtils.handleTransferTip(CloudAlbumActivity.this, 3);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    dialogBuilder.create(2).show();
                }
                break;
            case 4:
                if (GalleryActionUtils.isActivityValid(this)) {
                    DelayUtils.handleTransferTip(this, 0);
                }
                break;
            case 5:
                if (GalleryActionUtils.isActivityValid(this)) {
                }
                break;
            case 6:
                if (GalleryActionUtils.isActivityValid(this)) {
                    if (!PaymentManager.isPayDisabled()) {
                        DialogBuilder dialogBuilder = new DialogBuilder(this, com.tencent.gallerymanager.ui.CloudAlbumActivity.class);
                        dialogBuilder
                                .setMessage((CharSequence) getString(R.string.cloud_album_main_tips_upload_error_storage))
                                .setTitle(R.string.str_notice)
                                .setPositiveButton(R.string.get_more_storage, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DelayUtils.openPayPage(CloudAlbumActivity.this);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        dialogBuilder.create(2).show();
                        ReportFacade.report(80606);
                    }
                }
                break;
        }
    }

    /**
     * An album is treated as empty only when its count is zero or below and its status is UPLOADED
     * or NOT_UPLOAD. For example, count 0 with status UPLOADED returns true, while an empty album
     * with any other status returns false and stays visible.
     */
    private boolean isEmptyUploadedItem(AlbumItem albumItem) {
        if (albumItem.count <= 0 && (albumItem.status == UploadStatus.UPLOADED.getValue()
                || albumItem.status == UploadStatus.NOT_UPLOAD.getValue())) {
            return true;
        }
        return false;
    }

    /**
     * Copies the map's size into item 0, but only when that item is the all-pictures entry (id
     * -5); a null map gives a count of 0.
     */
    private void updateAllAlbumCount() {
        int allCount = imageInfoMap != null ? imageInfoMap.size() : 0;
        if (albumItems != null && albumItems.size() > 0) {
            AlbumItem allPisAlbum = albumItems.get(0);
            if (allPisAlbum != null && allPisAlbum.id == -5) {
                allPisAlbum.count = allCount;
                if (adapter != null) {
                    adapter.refreshItem(0);
                }
            }
        }
    }

    public void onEventMainThread(AlbumEvent event) {
        // Each case updates the shared list or the image map and then refreshes only the affected
        // rows where it can. Most cases also set dataChanged so that the next resume reloads
        // everything.
        switch (event.type) {
            case 0: {
                if (event.isSuccess()) {
                    dataChanged = true;
                    AlbumItem sourceItem = (AlbumItem) event.data;
                    if (sourceItem != null) {
                        // An album the adapter already holds takes every field from the event's
                        // copy. A new album is added only when its albumType is 0: it goes to
                        // index 1, right after all pictures, and its count is added to the
                        // all-pictures total, so a total of 10 plus a new album of 3 gives 13.
                        AlbumItem item = adapter.findItem(sourceItem);
                        if (item != null) {
                            item.copyFrom(sourceItem);
                            int pos = adapter.indexOf(sourceItem);
                            if (pos >= 0) {
                                adapter.refreshItem(pos);
                            }
                        } else {
                            if (sourceItem.albumType == 0) {
                                albumItems.add(1, sourceItem);
                                AlbumItem allPisAlbum = albumItems.get(0);
                                allPisAlbum.count += sourceItem.count;
                                adapter.refreshAll();
                            }
                        }
                        // Hides loading once a successful result has been applied.
                        setLoggedInState(2);
                    }
                } else {
                    // On failure only the status of an album already held is copied, so the row
                    // can show the failed state; albums that are not held are ignored.
                    AlbumItem sourceItem = (AlbumItem) event.data;
                    if (sourceItem != null) {
                        AlbumItem item = adapter.findItem(sourceItem);
                        if (item != null) {
                            dataChanged = true;
                            item.status = sourceItem.status;
                            int pos = adapter.indexOf(sourceItem);
                            if (pos >= 0) {
                                adapter.refreshItem(pos);
                            }
                        }
                    }
                }
                break;
            }
            case 2: {
                AlbumItem sourceItem = (AlbumItem) event.data;
                dataChanged = true;
                // retCode 0 copies the status and modify time; any other code copies only the
                // status. An album that is missing with code 0 leaves the case before the refresh.
                if (event.retCode == 0) {
                    AlbumItem item = adapter.findItem(sourceItem);
                    if (item == null) {
                        break;
                    }
                    item.status = sourceItem.status;
                    item.modifyTime = sourceItem.modifyTime;
                } else {
                    if (event.retCode == 1018) {
                    }
                    AlbumItem item = adapter.findItem(sourceItem);
                    if (item != null) {
                        item.status = sourceItem.status;
                    }
                }
                int pos = adapter.indexOf(sourceItem);
                if (pos >= 0) {
                    adapter.refreshItem(pos);
                }
                break;
            }
            case 3: {
                if (event.isSuccess()) {
                    CloudImageInfo cloudImageInfo = (CloudImageInfo) event.data;
                    // Only cloud images go into the map, and a key that is already present is
                    // skipped, so the all-pictures count rises only for new keys.
                    if (cloudImageInfo.isCloud()) {//是云照片
                        if (imageInfoMap != null) {
                            CloudImageInfo info = imageInfoMap.get(cloudImageInfo.imageKey);
                            if (info == null) {
                                imageInfoMap.put(cloudImageInfo.imageKey, cloudImageInfo);
                                updateAllAlbumCount();
                            }
                        }
                    }
                }
                break;
            }
            case 4: {
                long startTime = System.currentTimeMillis();
                if (event.isSuccess()) {
                    // This local list shadows the field, so the insert below has to use
                    // this.albumItems.
                    ArrayList<AlbumItem> albumItems = (ArrayList<AlbumItem>) event.data;
                    if (albumItems != null && albumItems.size() > 0) {
                        try {
                            // Removes every album and keeps only the two fixed entries (or adds
                            // them if the list is short), so the list is rebuilt rather than
                            // appended to.
                            refreshAlbumList();

                            ArrayList<AlbumItem> filterList = new ArrayList<>();
                            int size = albumItems.size();
                            // Keeps albums whose albumType is 0 and that are not empty uploads, in
                            // their incoming order. For example, [A type 0 count 5, B type 0 count
                            // 0 UPLOADED, C type 1] yields [A], giving the list [all pictures, A,
                            // new album].
                            for (int i = 0; i < size; i++) {
                                AlbumItem item = albumItems.get(i);
                                if (item.albumType == 0) {
                                    if (!isEmptyUploadedItem(item)) {
                                        filterList.add(item);
                                    }
                                }
                            }
                            if (filterList.size() > 0) {
                                this.albumItems.addAll(1, filterList);
                            }
                            adapter.refreshAll();
                            EventReporter.reportAlbumCount(0, filterList.size());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        EventReporter.reportAlbumCount(0, 0);
                    }
                    // Any successful result, even an empty one, hides loading.
                    setLoggedInState(2);
                    LogUtil.debug(TAG, "EVENT_GET_ALL_ALBUM_RESULT 1 time = " + (System.currentTimeMillis() - startTime));
                } else {
                    // On failure loading is hidden; a toast names the network problem or a general
                    // failure, and a canceled request shows no toast.
                    setLoggedInState(1);
                    if (event.isNetworkError()) {
                        ToastUtils.show(R.string.cloud_album_get_fail_no_network_tips, ToastUtils.TipType.TYPE_ORANGE);
                    } else if (!event.isCanceled()) {
                        ToastUtils.show(R.string.cloud_album_get_fail_tips, ToastUtils.TipType.TYPE_ORANGE);
                    }
                }
                break;
            }
            case 6: {
                if (event.isSuccess()) {
                    long startTime = System.currentTimeMillis();
                    // A null list just clears the map. Otherwise only cloud images are kept, and
                    // the map is rebuilt from them from scratch.
                    ArrayList<CloudImageInfo> infos = (ArrayList<CloudImageInfo>) event.data;
                    ArrayList<CloudImageInfo> cloudImageInfos = new ArrayList<>();

                    if (infos != null) {
                        for (CloudImageInfo info : infos) {
                            if (info.isCloud()) {
                                cloudImageInfos.add(info);
                            }
                        }
                    } else {
                        imageInfoMap.clear();
                    }

                    LogUtil.debug(TAG, "EVENT_GET_ALL_ALBUM_IMAGE_RESULT 1 time = " + (System.currentTimeMillis() - startTime));
                    imageInfoMap.clear();

                    if (cloudImageInfos != null && cloudImageInfos.size() > 0) {
                        // The cloud images are converted and sorted with ImageTimeComparator
                        // before a fresh cover loader gets them. A previous loader is cancelled
                        // first, so covers from an older result cannot land after newer ones.
                        ArrayList fileInfos = ImageInfoUtil.convertList(cloudImageInfos);
                        LogUtil.debug(TAG, "EVENT_GET_ALL_ALBUM_IMAGE_RESULT 2 time = " + (System.currentTimeMillis() - startTime));

                        if (fileInfos != null) {
                            Collections.sort(fileInfos, new ImageTimeComparator());
                            for (CloudImageInfo info : cloudImageInfos) {
                                imageInfoMap.put(info.imageKey, info);
                            }
                            if (albumLoader != null) {
                                albumLoader.cancel();
                            }
                            albumLoader = new AlbumCoverLoader();
                            albumLoader.load(this, adapter, fileInfos);
                        } else {
                            // With no images, or no converted list, the cover bitmap is cleared.
                            adapter.setCoverBitmap((Bitmap) null);
                        }
                    } else {
                        updateAllAlbumCount();
                        adapter.setCoverBitmap((Bitmap) null);
                    }
                    updateAllAlbumCount();
                    LogUtil.debug(TAG, "EVENT_GET_ALL_ALBUM_IMAGE_RESULT 22 time = " + (System.currentTimeMillis() - startTime));
                }
                break;
            }
            case 7:
            case 8: {
                if (event.isSuccess()) {
                    dataChanged = true;
                    AlbumItem sourceItem = (AlbumItem) event.data;
                    // Removes the album by its index from the adapter's items and animates only
                    // that removal; an album that cannot be found is skipped.
                    int pos = adapter.indexOf(sourceItem);
                    if (pos >= 0) {
                        adapter.getItems().remove(pos);
                        adapter.notifyRemoved(pos);
                    }
                    updateAllAlbumCount();
                }
                break;
            }
            case 9: {
                if (event.isSuccess()) {
                    dataChanged = true;
                    AlbumItem sourceItem = (AlbumItem) event.data;
                    if (sourceItem != null) {
                        // Drops each of the album's images from the map, so the all-pictures count
                        // falls by the number of distinct keys removed, and then copies the
                        // album's new cover and count.
                        int count = sourceItem.imageList.size();
                        for (int i = 0; i < count; i++) {
                            CloudImageInfo info = sourceItem.imageList.get(i);
                            imageInfoMap.remove(info.imageKey);
                        }
                        updateAllAlbumCount();
                        AlbumItem item = adapter.findItem(sourceItem);
                        if (item != null) {
                            item.coverPath = sourceItem.coverPath;
                            item.count = sourceItem.count;
                            adapter.refreshAll();
                        }
                    }
                }
                break;
            }

            case 10: {
                dataChanged = true;
                break;
            }
            case 11:
                if (event.isSuccess()) {
                    dataChanged = true;
                    AlbumItem sourceItem = (AlbumItem) event.data;
                    if (sourceItem != null) {
                        AlbumItem item = adapter.findItem(sourceItem);
                        if (item != null) {
                            // Copies only the new name and rebinds that one row.
                            item.name = sourceItem.name;
                            int pos = adapter.indexOf(sourceItem);
                            if (pos != -1) {
                                adapter.refreshItem(pos);
                            }
                        }
                    }
                }
                break;
            case 12: {
                if (event.isSuccess()) {
                    // Stores the used and total space on the account, updating VIP data in a way
                    // that depends on the account type, and then redraws the storage header from
                    // those stored values.
                    StorageInfo_Backup info = (StorageInfo_Backup) event.data;
                    if (info != null) {
                        AccountManager accountManager = AccountManager.getInstance();

                        int accountType = AccountManager.getInstance().getAccountType();

                        if (accountType == 1) {
                            if (info.vipInfo != null) {
                                AccountManager.getInstance().setVipLevel(info.vipInfo.vipLevel);
                            }
                        } else if (accountType == 4) {
                            PaymentManager.getInstance().updateVipInfo(info.vipInfo);
                        }

                        accountManager.setUsedSpace(info.usedSpace);
                        accountManager.setTotalSpace(info.totalSpace);

                        updateStorageInfo();
                    }
                }
                break;
            }
        }
    }

    /**
     * An empty list becomes [all pictures, new album]. Any list with two or more items keeps only
     * the entries with id -4 and -5, in their current order, and drops every album.
     */
    private void refreshAlbumList() {
        if (albumItems.size() < 2) {
            //增加新建相册和全部照片入口
            addNewAlbumItem();
            addAllPicturesItem();
        } else {
            Iterator<AlbumItem> iterator = albumItems.iterator();
            while (iterator.hasNext()) {
                AlbumItem albumItem = iterator.next();
                if (albumItem.id != -4 && albumItem.id != -5) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Goes to index 0 and takes its count from imageInfoMap, so the map has to be created first.
     */
    private void addAllPicturesItem() {
        AlbumItem albumItem = new AlbumItem();
        albumItem.id = -5;
        albumItem.name = getString(R.string.str_all_cloud_pic);
        albumItem.count = imageInfoMap.size();
        albumItem.coverPath = "";
        albumItems.add(0, albumItem);
    }

    /**
     * Appended, so when it is added to an empty list it ends up last once the all-pictures entry
     * is put in front of it.
     */
    private void addNewAlbumItem() {
        AlbumItem albumItem = new AlbumItem();
        albumItem.name = getString(R.string.add_photo_to_cloud_new_album);
        albumItem.id = -4;
        albumItems.add(albumItem);
    }

    /**
     * Only a logged-in account sends the storage and purchase queries; their answers arrive later,
     * so this method changes nothing on screen by itself.
     */
    public void refreshCloudData() {
        if (AccountManager.getInstance().isLoggedIn()) {
            CloudManager.getInstance().queryStorageInfo();
            PaymentManager.getInstance().queryPurchasedProducts();
        }
    }

    private void updateStorageInfo() {
        // The avatar is first read from a file in the app's files folder named by account id and
        // decoded at 35dp square. If that decode returns null, the avatar URL is loaded instead,
        // and any throwable shows the default avatar.
        AccountManager accountManager = AccountManager.getInstance();
        accountManager.getAvatarUrl();
        String avatarPath = AppContextHolder.context.getFilesDir() + File.separator + accountManager.getAccountId();
        try {
            Bitmap avatarBitmap = BitmapUtils.decodeFile(avatarPath, DensityUtil.dip2px(AppContextHolder.context, 35.0f), DensityUtil.dip2px(AppContextHolder.context, 35.0f), false);
            if (avatarBitmap != null) {
                setAvatarBitmap(avatarBitmap);
            } else {
                loadAvatarUrl(accountManager.getAvatarUrl());
            }
        } catch (Throwable t) {
            avatarView.setImageResource(R.mipmap.account_default);
        }

        // Usage percent uses integer arithmetic and is 0 when the total is 0. For example, 850
        // used of 1000 gives 85, which turns the text yellow and marks more storage as needed.
        long percent = 0;
        if (accountManager.getTotalSpace() == 0) {
            percent = 0;
        } else {
            percent = accountManager.getUsedSpace() * 100 / accountManager.getTotalSpace();
        }

        // 使用率不可能超过100%
        if (percent > 100) {
            percent = 100;
        }

        String storage = FileSizeUtil.formatSize(accountManager.getTotalSpace());
        totalStorageText.setText(storage);
        storageUsageText.setText(Long.toString(percent) + "%");
        boolean needMoreStorage = false;
        if (percent >= 85) {
            // 达到85%，文字变为黄色
            storageUsageText.setTextColor(getResources().getColor(R.color.standard_yellow_color));
            needMoreStorage = true;
        } else {
            storageUsageText.setTextColor(getResources().getColor(R.color.standard_white));
        }

        // The saved day count for this account is the fallback, with -1 meaning none is saved.
        // Purchased products replace it with the latest expiry time in seconds, rounded up to
        // whole days: 90000 s left divided by 86400 gives 1.04, so 2 days. A negative result is
        // clamped to 0 and saved.
        int leftDays = PrefStore.getInstance().getInt("L_S_L_D" + AccountManager.getInstance().getAccountId(), -1);
        String deadline = "";
        ArrayList<PurchasedProduct> products = PaymentManager.getInstance().getPurchasedProducts();
        if (products != null && products.size() > 0) {
            long maxExpireTime = 0;

            int count = products.size();
            for (int i = 0; i < count; i++) {
                PurchasedProduct product = products.get(i);
                long argInTime = product.expireTime;
                maxExpireTime = Math.max(maxExpireTime, argInTime);
            }

            long now = System.currentTimeMillis() / 1000;
            leftDays = (int) Math.ceil((double) (maxExpireTime - now) / (3600 * 24f));
            deadline =
                    String.format(getString(R.string.deadline), DateUtil.format(maxExpireTime * 1000, "yyyy.MM.dd"));
            if (leftDays < 0) {
                leftDays = 0;
            }

            PrefStore.getInstance().putInt("L_S_L_D"
                    + AccountManager.getInstance().getAccountId(), leftDays);
        }

        // -1 hides the expiry line. More than 7 days shows it in white; 1 to 7 days shows it in
        // yellow and marks more storage as needed; 0 hides it and also marks more storage as
        // needed.
        if (leftDays == -1) {
            storageLeftTimeLayout.setVisibility(View.GONE);
        } else if (leftDays > 7) {
            // 添加更多空间剩余日期

            storageLeftTimeText.setText(deadline);
            storageLeftTimeText.setTextColor(getResources().getColor(R.color.standard_white));
            storageLeftTimeLayout.setVisibility(View.VISIBLE);
        } else if (leftDays > 0) {
            // 添加更多空间剩余日期
            storageLeftTimeText.setText(deadline);
            storageLeftTimeText.setTextColor(getResources().getColor(R.color.standard_yellow_color));
            storageLeftTimeLayout.setVisibility(View.VISIBLE);
            needMoreStorage = true;
        } else {
            storageLeftTimeLayout.setVisibility(View.GONE);
            needMoreStorage = true;
        }

        // The selected state of the add-storage text is the only output of needMoreStorage.
        if (needMoreStorage) {
            addStorageText.setSelected(true);
        } else {
            addStorageText.setSelected(false);
        }
    }

    private void loadAvatarUrl(String url) {
        // Hands the URL to AvatarLoadTask on TaskExecutor rather than loading it here.
        TaskExecutor.getInstance().execute(new AvatarLoadTask(this, url));
    }

    private void setAvatarBitmap(Bitmap bitmap) {
        // Shows the converted bitmap when convert returns one, and the original otherwise; with a
        // null bitmap or no view, nothing changes.
        if (bitmap != null && avatarView != null) {
            Bitmap conversionBitmap = BitmapUtils.convert(bitmap);
            if (conversionBitmap != null) {
                bitmap = conversionBitmap;
            }
            avatarView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_close: {
                finish();
                break;
            }
            case R.id.iv_title_private: {
                // The privacy screen opens, and is reported, only if the login check passes.
                if (DelayUtils.checkLoginState(this)) {
                    PrivacyEnterActivity.launch(this, 0);
                    ReportFacade.report(80643);
                }

                break;
            }
            case R.id.tv_add_storage: {
                DelayUtils.openPayPage(this);
                ReportFacade.report(80603);
                EventReporter.reportEvent("EnterPay_CloudAlbum");
                break;
            }
        }
    }

    @Override
    public void finish() {
        // The vertical close animation pairs with the open animation set in launch.
        super.finish();
        overridePendingTransition(R.anim.activity_close_enter_vertical,
                R.anim.activity_close_exit_vertical);
    }

    /**
     * CLEAR_TOP reuses an instance of this screen already on the stack and removes the activities
     * above it. If startActivity throws, the animation and the report are skipped and the
     * exception is only printed.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, CloudAlbumActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("key_staytime", "CloudAlbum_Main");
        try {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_open_enter_vertical,
                    R.anim.activity_open_exit_vertical);
            ReportFacade.report(80090);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with register in onResume, so story changes are observed only while the screen is
        // in the foreground.
        StoryObserverRegistry.getInstance().unregister(this);
    }

    @Override
    public void onCloudStateChanged(final StoryChangeEvent event, StoryChangeInfo info) {
        // The callback is posted to the UI thread before it touches views. Only the camera scan
        // finished event refreshes the cloud data.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case EVENT_CAMERA_PHOTOS_SCAN_FINISHED: {
                        refreshCloudData();
                        break;
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        StoryObserverRegistry.getInstance().register(this);
        // A logged-out user is sent off the screen. Otherwise, if data changed while the screen
        // was away, the cover is cleared and the albums are reloaded once; storage is re-queried
        // on every resume.
        if (AccountManager.getInstance().isLoggedIn()) {
            if (dataChanged) {
                adapter.setCoverBitmap((Bitmap) null);
                CloudManager.getInstance().loadAlbums();
                dataChanged = false;
            }
            refreshCloudData();
        } else {
            finish();
        }
    }

    private void setLoadingVisible(boolean visible) {
        if (visible) {
            adapter.showLoading();
        } else {
            adapter.hideLoading();
        }
    }

    /**
     * The typed album name is handled by NewAlbumConfirmListener; cancel only closes the dialog.
     */
    final void showAddAlbumDialog() {
        DialogBuilder dialogBuilder = new DialogBuilder(this, getClass());
        dialogBuilder.setTitle(getString(R.string.add_photo_to_cloud_new_album_name))
                .setHint(getString(R.string.add_photo_to_cloud_input_new_album_name))
                .setPositiveButton(R.string.confirm, new NewAlbumConfirmListener(this))
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dialogBuilder.create(15).show();
    }
    
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        // Gives 0 when the header is expanded and 1 when fully collapsed. For a range of 600 and
        // an offset of -180 it is 0.3: the title is hidden (0.1 or more), storage info is hidden
        // (0.3 or more), the toolbar images stay hidden (below 0.6), and the avatar is in its
        // moving band.
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
        updateTitleAlpha(percentage);
        updateToolbarImages(percentage);
        updateStorageInfoVisibility(percentage);
        updateAvatarTransform(percentage);
    }

    private void updateTitleAlpha(float percentage) {
        // The flag makes each fade run once per crossing of 0.1, in either direction.
        if (percentage >= 0.1f) {
            if (titleTextVisible) {
                fadeView(titleText, 200, View.INVISIBLE);
                titleTextVisible = false;
            }
        } else {
            if (!titleTextVisible) {
                fadeView(titleText, 200, View.VISIBLE);
                titleTextVisible = true;
            }
        }
    }

    private void updateToolbarImages(float percentage) {
        // At 0.6 the toolbar image and shadow swap with the background image over 500 ms, and they
        // swap back below it.
        if (percentage >= 0.6f) {
            if (!toolbarImagesVisible) {
                fadeView(titleBarImage, 500, View.VISIBLE);
                fadeView(topBarShadow, 500, View.VISIBLE);
                fadeView(backgroundImage, 500, View.INVISIBLE);
                toolbarImagesVisible = true;
            }
        } else {
            if (toolbarImagesVisible) {
                fadeView(titleBarImage, 500, View.INVISIBLE);
                fadeView(topBarShadow, 500, View.INVISIBLE);
                fadeView(backgroundImage, 500, View.VISIBLE);
                toolbarImagesVisible = false;
            }
        }
    }

    /**
     * Avatar geometry in pixels, captured once; a value of 0 means it has not been computed yet.
     */
    private float collapsedSize;
    private float targetY;
    private float targetX;
    private float avatarWidth;
    private float startY;
    private float startX;
    private float scaleRatio;

    /**
     * Each value is set only while it is still 0. targetY is 7dp below the title layout's top.
     * targetX centres the collapsed avatar: with a screen of 1080 and a size of 132 it is (1080 -
     * 132) >> 1 = 474. scaleRatio is the size lost per pixel of upward travel: (240 - 132) / (400
     * - 100) = 0.36.
     */
    final void computeAvatarLayout() {
        if (collapsedSize == 0) {
            collapsedSize = DensityUtil.dip2px(this, 44.0f);
        }
        if (targetY == 0) {
            targetY = DensityUtil.dip2px(this, 7.0f);
            targetY += titleLayout.getY();
        }

        if (targetX == 0) {
            targetX = (ScreenUtils.getScreenWidth(this) - (int) collapsedSize) >> 1;
        }

        if (avatarWidth == 0) {
            avatarWidth = avatarView.getWidth();
        }

        if (startY == 0) {
            startY = avatarView.getY();
        }

        if (startX == 0) {
            startX = avatarView.getX();
        }

        if (scaleRatio == 0) {
            scaleRatio = (avatarWidth - collapsedSize) / (startY - targetY);
        }
    }

    private void updateStorageInfoVisibility(float percentage) {
        // Fades the storage info at 0.3, once per crossing.
        if (percentage >= 0.3f) {
            if (storageInfoVisible) {
                fadeView(storageInfoLayout, 200, View.INVISIBLE);
                storageInfoVisible = false;
            }
        } else {
            if (!storageInfoVisible) {
                fadeView(storageInfoLayout, 200, View.VISIBLE);
                storageInfoVisible = true;
            }
        }
    }

    private void updateAvatarTransform(float percentage) {
        int top = 0;
        int left = 0;
        float offset = 0;
        // Between 0 and 0.5 the avatar moves in a straight line from its start to the target. With
        // the numbers above, 0.25 gives top = 100 + 300 × 0.5 = 250 and size = 132 + 0.36 × 150 =
        // 186. A position above targetY is not applied.
        if (percentage > 0 && percentage <= 0.5f) {
            top = (int) (targetY + (startY - targetY) * (0.5f - percentage) / 0.5f);
            left = (int) (targetX + (startX - targetX) * (0.5f - percentage) / 0.5f );
            if (top >= targetY) {
                avatarView.setY(top);
                avatarView.setX(left);
                offset = scaleRatio * (top - targetY);
                float size = collapsedSize + offset;
                LayoutParams layoutParams = (LayoutParams) avatarView.getLayoutParams();
                layoutParams.width = (int) size;
                layoutParams.height = (int) size;
                avatarView.setBorderWidth(DensityUtil.dip2px(this, 3.0f));
                avatarView.setLayoutParams(layoutParams);
            }
        } else if (percentage > 0.5f) {
            avatarView.setY(targetY);
            avatarView.setX(targetX);
            LayoutParams layoutParams = (LayoutParams) avatarView.getLayoutParams();
            layoutParams.width = (int) collapsedSize;
            layoutParams.height = (int) collapsedSize;
            avatarView.setLayoutParams(layoutParams);
            avatarView.setBorderWidth(DensityUtil.dip2px(this, 1.5f));
        } else if (percentage == 0) {
            // At 0 the start geometry is restored only once it has been captured; before that the
            // fields are still 0.
            if (avatarWidth != 0) {
                avatarView.setY(startY);
                avatarView.setX(startX);
                LayoutParams layoutParams = (LayoutParams) avatarView.getLayoutParams();
                layoutParams.width = (int) avatarWidth;
                layoutParams.height = (int) avatarWidth;
                avatarView.setBorderWidth(DensityUtil.dip2px(this, 3.0f));
                avatarView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Animates only the alpha, from 0 to 1 for VISIBLE and from 1 to 0 otherwise. fillAfter keeps
     * the final alpha, and the view's visibility property is never changed, so a faded view keeps
     * its place in the layout. A duration of 0 applies the fade at once.
     */
    public static void fadeView(final View v, long duration, int targetVisibility) {
        AlphaAnimation fadeAnim = null;
        if (targetVisibility == View.VISIBLE) {
            fadeAnim = new AlphaAnimation(0f, 1f);
        } else {
            fadeAnim = new AlphaAnimation(1f, 0f);
        }
        fadeAnim.setDuration(duration);
        fadeAnim.setFillAfter(true);
        v.startAnimation(fadeAnim);
    }
}
