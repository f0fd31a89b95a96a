/*
 * Shows the signed-in user's cloud albums in a two-column grid under a collapsing header that
 * carries the avatar, storage usage and paid-storage expiry. onCreate builds the views, registers
 * with EventBus and TipsManager and asks CloudSyncManager for every album; the replies come back
 * as AlbumEvent and related events on the main thread, which rebuild mAlbumList (the same list the
 * AlbumGridAdapter renders) and mCloudAlbumMap and then notify the adapter. mAlbumList keeps the
 * all-cloud-photos item at index 0, user albums after it, and the create-album item after those.
 * Scrolling the AppBarLayout drives fades and an avatar shrink through onOffsetChanged, which
 * relies on initAvatarLayout having captured the avatar's original geometry on the first pre-draw.
 * onResume asks for albums again when an event has set mNeedRefresh, and closes the screen once
 * the user is logged out.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum;

import BELNONOR.PurchasedProduct;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.appbar.AppBarLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.cloud.CloudSyncManager;
import com.tencent.gallerymanager.business.cloud.ImageSortHelper;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.event.AccountStateEvent;
import com.tencent.gallerymanager.event.AlbumEvent;
import com.tencent.gallerymanager.event.DownloadStatusEvent;
import com.tencent.gallerymanager.event.SyncStatusEvent;
import com.tencent.gallerymanager.event.TransferEvent;
import com.tencent.gallerymanager.event.UploadStatusEvent;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.AlbumItem;
import com.tencent.gallerymanager.model.CloudImageInfo;
import com.tencent.gallerymanager.model.ListConverter;
import com.tencent.gallerymanager.network.accelerate.AccelerateManager;
import com.tencent.gallerymanager.photobackup.sdk.object.UploadResult;
import com.tencent.gallerymanager.photobackup.sdk.object.UploadStatus;
import com.tencent.gallerymanager.privacygesture.ui.GesturePasswordActivity;
import com.tencent.gallerymanager.report.exposure.ExposureStats;
import com.tencent.gallerymanager.report.usage.UsageStats;
import com.tencent.gallerymanager.report.usage.format.TimeFormat;
import com.tencent.gallerymanager.transmitcore.TransmitManager;
import com.tencent.gallerymanager.ui.adapter.AlbumGridAdapter;
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.GuideHelper;
import com.tencent.gallerymanager.ui.dialog.InputDialog;
import com.tencent.gallerymanager.ui.listener.ItemClickListener;
import com.tencent.gallerymanager.ui.main.account.LoginDialogBuilder;
import com.tencent.gallerymanager.ui.main.account.LoginResultCallback;
import com.tencent.gallerymanager.ui.main.account.manager.AccountManager;
import com.tencent.gallerymanager.ui.main.cleanup.AlbumSlimmingActivity;
import com.tencent.gallerymanager.ui.main.cloudoperation.CloudOperationActivity;
import com.tencent.gallerymanager.ui.main.more.AccountActivity;
import com.tencent.gallerymanager.ui.main.payment.business.PurchaseManager;
import com.tencent.gallerymanager.ui.main.selectphoto.PhotoSelectBuilder;
import com.tencent.gallerymanager.ui.main.selectphoto.PhotoSelectCallback;
import com.tencent.gallerymanager.ui.main.tips.TipsItem;
import com.tencent.gallerymanager.ui.main.tips.TipsManager;
import com.tencent.gallerymanager.ui.main.tips.TipsPushListener;
import com.tencent.gallerymanager.ui.view.GridColumnSpacingDecoration;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.ui.view.TipsViewS2;
import com.tencent.gallerymanager.util.AppUtils;
import com.tencent.gallerymanager.util.BitmapUtils;
import com.tencent.gallerymanager.util.DateUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.FileSizeUtil;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.wscl.common.util.AvatarCache;
import com.tencent.wscl.common.util.BitmapLoader;
import com.tencent.wscl.common.util.Logger;
import com.tencent.wscl.common.util.storage.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 云相册
 */
public class CloudAlbumActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {

    /**
     * Used as the log tag for the timing messages and as the tag that vipTipsHolder reports to
     * TipsManager.
     */
    public static final String TAG = CloudAlbumActivity.class.getSimpleName();

    // 头像屏幕上方margin
    private float topAvatarMargin;
    // 头像最小尺寸
    private float minAvatarSize;
    // 头像相对x坐标
    private float avatarTargetX;

    /**
     * All header views below are looked up once in initViews; applySelectedState later switches
     * their selected state to swap between the two themes.
     */
    private View operationEntryView;
    private ImageView albumBgImage;
    private ImageView shieldImage;
    private ImageView topBarShadow;
    private View titleLayout;
    private View titleBarView;
    private View closeButton;
    private View storageInfoLayout;
    private TextView totalStorageText;
    private TextView storageUsageText;
    private TextView storageLeftTimeText;
    /**
     * Label view shown next to storageUsageText; it is only restyled by applySelectedState and
     * never gets new text here.
     */
    private TextView stroageUsageText;
    private TextView storageTotalInfoText;
    /**
     * Looked up with the same id as storageLeftTimeText, so this field and that one point at the
     * same view, and hiding the container hides that text.
     */
    private View storageLeftTimeContainer;
    private CircleImageView ivHead;
    private TextView tvCloudAlbumAccountName;
    private TextView addStorageButton;
    private TextView titleText;
    private View dividerLine;

    private TipsViewS2 mCloudTipsView;
    private RecyclerView rcyclerView;
    /**
     * Built over mAlbumList itself, so any add or remove on mAlbumList must be followed by a
     * notify call on this adapter, or the grid and the list drift apart.
     */
    private AlbumGridAdapter albumGridAdapter;
    private NCGridLayoutManager mLayoutManager;
    /**
     * Created in onCreate on the main thread, so runnables posted here run on the UI thread;
     * onDestroy clears its queue.
     */
    private Handler mUIHandler;
    // 云相册全部信息
    private HashMap<String, CloudImageInfo> mCloudAlbumMap;

    /**
     * Set by sync and album events while the screen may be in the background; onResume reads it
     * and clears it after it asks for the albums again.
     */
    private boolean mNeedRefresh;
    private AppBarLayout mAppBarLayout;

    /**
     * Order rule kept by refreshSpecialItems and the AlbumEvent handler: the all-cloud item (type
     * -5) at index 0, user albums from index 1, and the create item (type -4) after them.
     */
    private List<AlbumItem> mAlbumList;
    private boolean isHaveError = false;
    /**
     * Remembers which theme was last applied, so updateThemeState calls applySelectedState only
     * when the account attribute changes.
     */
    private boolean isBlackTheme = false;

    /**
     * Routes a grid tap by item type: -5 opens every cloud photo, -4 opens the create-album
     * dialog, and any other type opens that album's detail page.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (albumGridAdapter == null) {
                return;
            }
            // Drops taps whose position is no longer inside the adapter, such as a tap that
            // arrives just after an item was removed.
            if (position > -1 && position < albumGridAdapter.getItemCount()) {
                // Reads the type from mAlbumList directly, which works because the adapter renders
                // that same list.
                int type = mAlbumList.get(position).type;
                if (type == -5) {
                    AllCloudPhotoActivity.start(CloudAlbumActivity.this);
                    UsageStats.report(80555);
                    UsageStats.report(80556);
                } else if (type == -4) {
                    // The create dialog opens only when the network check passes; otherwise this
                    // handler does nothing more.
                    if (AppUtils.checkNetworkAvailable((Context) CloudAlbumActivity.this)) {
                        showCreateAlbumDialog();
                    }
                } else {
                    // The adapter may return null for the position, and then the tap is ignored.
                    AlbumItem alb = albumGridAdapter.getItem(position);
                    if (alb != null) {
                        AlbumDetailActivity.start(CloudAlbumActivity.this, alb);
                        UsageStats.report(80555);
                    }
                }
            }
        }
    };

    /**
     * Starts at Integer.MIN_VALUE so that the first onOffsetChanged call, even one with offset 0,
     * differs from the stored value and runs every update.
     */
    private int mScrollOffset = Integer.MIN_VALUE;
    /**
     * These three flags hold the current shown state of the title, top bar and storage block, so
     * each fade starts only when a threshold is crossed and not on every scrolled pixel.
     */
    private boolean mTitleTextShow = true;
    private boolean mTopBarShow = false;
    private boolean mStorageLayoutShow = true;

    // 原始宽
    private float mOriWidth;
    // 原始高
    private float mOriHeight;
    //原始y值
    private float mOriY;
    //原始x值
    private float mOriX;
    // 比例
    private float mScale;
    // 盾牌图标宽
    private float shieldOriginWidth;
    // 盾牌图标高
    private float shieldOrigHeight;
    // 盾牌图标宽高比
    private float shieldWdHgRatio;

    /**
     * Tips listener for type 32; it only hands the tip to the adapter and leaves clicks and
     * removals unhandled.
     */
    private TipsPushListener vipTipsHolder = new TipsPushListener() {
        @Override
        public void onPushTips(TipsItem tips, TipsPushListener.TipsPushCallback callback) {
            if (tips != null) {
                // Tips can be pushed after the activity has died; the isAlive check keeps this
                // code off released views.
                if (!isAlive()) {
                    return;
                }
                if (tips.type == 32) {
                    albumGridAdapter.setVipTips(tips);
                }
            }
        }

        @Override
        public void onTipsClick(int buttonId, TipsItem curTips) {
        }

        @Override
        public void onTipsRemoved(TipsItem model) {
        }

        @Override
        public int getTipsType() {
            // Must match the type checked in onPushTips, or the adapter never receives the tip.
            return 32;
        }

        @Override
        public String getTag() {
            return TAG;
        }
    };

    /**
     * Main tips listener: types 2 and 4 are shown in mCloudTipsView with an optional accelerate
     * button, type 8388608 is shown with a wifi icon, and any other type hides the view.
     */
    private TipsPushListener tipsHolder = new TipsPushListener() {
        @Override
        public void onPushTips(TipsItem tips, TipsPushListener.TipsPushCallback callback) {
            if (tips != null) {
                if (!isAlive()) {
                    return;
                }
                // Both checks are evaluated here, and either matching type takes this branch.
                if (tips.type == 2 | tips.type == 4) {
                    if (mCloudTipsView.getVisibility() != View.VISIBLE) {
                        mCloudTipsView.setVisibility(View.VISIBLE);
                    }
                    if (mCloudTipsView.getVisibility() != View.VISIBLE) {
                        mCloudTipsView.setVisibility(View.VISIBLE);
                    }
                    // XOR on a flag that is set clears only that bit; for example flags 0x90
                    // become 0x10.
                    if (tips.hasFlag(128)) {
                        tips.flags ^= 0x80;
                    }
                    // States 2 and 4 are only reported. Otherwise the accelerate button is offered
                    // only when acceleration is enabled, the state is 1, no acceleration is
                    // running, storage is available and at least 20 tasks are queued; with 19
                    // tasks no button is added.
                    if (tips.state == 2 || tips.state == 4) {
                        UsageStats.report(81149);
                    } else if (AccelerateManager.enabled && tips.state == 1 && !AccelerateManager.isAccelerating()
                            && StorageUtils.isAvailable(AppContextHolder.appContext) && tips.taskCount >= 20) {
                        // Sets bit 0x10, which onTipsClick later checks as flag 16 to send the
                        // right-hand button to acceleration.
                        tips.flags |= 0x10;
                        tips.rightText = AppUtils.getString(R.string.accelerate_now);
                    }
                    // Called after the flags and right text are changed, so the view draws the tip
                    // with the accelerate button.
                    mCloudTipsView.showTips(tips);
                } else if (tips.type == 8388608) {
                    // Sets the icon before showTips so the first render already uses it.
                    tips.iconRes = R.mipmap.icon_tips_wifi;
                    mCloudTipsView.showTips(tips);
                    if (mCloudTipsView.getVisibility() != View.VISIBLE) {
                        mCloudTipsView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Any other tip type hides the bar rather than showing content it does not
                    // format.
                    mCloudTipsView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onTipsClick(int buttonId, TipsItem curTips) {
            // A tip carrying flag 16 (the 0x10 set in onPushTips) starts acceleration, but only
            // from the right-hand button and only while acceleration is enabled; other tips only
            // report a click when their state is 2 or 4.
            if (curTips != null) {
                if (!isAlive()) {
                    return;
                }
                // 点击立即加速按钮
                if (curTips.hasFlag(16)) {
                    if (!AccelerateManager.enabled) {
                        return;
                    }
                    // Taps on any other part of an accelerate tip are ignored.
                    if (buttonId != R.id.new_tips_right_tv) {
                        return;
                    }
                    AccelerateManager.getInstance().startAccelerate(CloudAlbumActivity.this);
                } else {
                    if (curTips.state == 2 || curTips.state == 4) {
                        UsageStats.report(81150);
                    }
                }
            }
        }

        @Override
        public void onTipsRemoved(TipsItem model) {
            // Acts only while the bar is visible, and hides it only for the two types this
            // listener shows as tips.
            if (mCloudTipsView != null && mCloudTipsView.getVisibility() == View.VISIBLE) {
                if (!isAlive()) {
                    return;
                }
                if (model.type == 2 | model.type == 4) {
                    mCloudTipsView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getTipsType() {
            // The tip type this listener registers for with TipsManager.
            return 6;
        }

        @Override
        public String getTag() {
            // Tag reported to TipsManager; it is a literal string and not the TAG constant.
            return "CloudAlbumActivity";
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending runnable, so a queued avatar display or count update
        // does not reach views or an adapter that are being torn down.
        mUIHandler.removeCallbacksAndMessages(null);
        // Pairs with the register calls in onCreate; leaving a listener registered would keep this
        // destroyed activity reachable from TipsManager.
        TipsManager.getInstance().unregister(tipsHolder);
        TipsManager.getInstance().unregister(vipTipsHolder);
        // Pairs with the register call in onCreate, so no further events are delivered to this
        // instance.
        EventBus.getDefault().unregister(this);
        // The adapter is released only after the event and tips sources are cut off, so no late
        // callback touches it.
        if (albumGridAdapter != null) {
            albumGridAdapter.release();
        }
        if (rcyclerView != null) {
            // Stops any fling, so the layout manager makes no more adapter calls after release.
            rcyclerView.stopScroll();
        }
        ExposureStats.reportPageExit("0");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before initViews, because refreshStorageInfo can call showAvatar, which posts
        // to this handler.
        mUIHandler = new Handler();
        // Registered before initViews issues requestAllAlbums, so the result event for that
        // request is received.
        EventBus.getDefault().register(this);
        // Reports the screen entry to usage statistics each time the activity is created.
        UsageStats.report(80090);
        initViews();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Registered after initViews, so mCloudTipsView and albumGridAdapter already exist when
        // the first tip is pushed.
        TipsManager.getInstance().register(tipsHolder);
        TipsManager.getInstance().register(vipTipsHolder);
    }

    /**
     * Builds the screen: finds and wires the views, seeds the special album items, sets up the
     * grid, loads account and storage data, and starts the first album request when logged in.
     */
    private void initViews() {
        // Created before refreshSpecialItems, because addAllCloudItem reads the map's size for the
        // initial count.
        mCloudAlbumMap = new HashMap<>();
        setContentView(R.layout.activity_cloud_album);

        mAppBarLayout = (AppBarLayout) findViewById(R.id.abl_main);
        // This activity's onOffsetChanged then receives every header scroll offset.
        mAppBarLayout.addOnOffsetChangedListener(this);

        albumBgImage = (ImageView) findViewById(R.id.iv_cloud_album_bg);

        ivHead = (CircleImageView) findViewById(R.id.iv_head);
        ivHead.setOnClickListener(this);
        findViewById(R.id.inc_storage_info).setOnClickListener(this);

        shieldImage = (ImageView) findViewById(R.id.cloud_shield_iv);
        dividerLine = findViewById(R.id.cloud_divider_line);

        titleText = (TextView) findViewById(R.id.tv_title);
        titleBarView = findViewById(R.id.iv_title_bar);

        tvCloudAlbumAccountName = (TextView) findViewById(R.id.tv_cloud_album_account_name);
        storageTotalInfoText = (TextView) findViewById(R.id.tv_total_storage_label);
        stroageUsageText = (TextView) findViewById(R.id.tv_storage_usage_label);

        AccountManager am = AccountManager.getInstance();
        // The name is filled in only for a logged-in user; otherwise the label keeps its layout
        // text.
        if (am.isLoggedIn()) {
            tvCloudAlbumAccountName.setText(am.getNickName());
        }

        topBarShadow = (ImageView) findViewById(R.id.iv_top_bar_shadow);
        // fadeView with duration 0 sets alpha to 0 at once and keeps it through fillAfter;
        // visibility is left unchanged, so the views stay in the layout, invisible until scrolling
        // fades them in.
        fadeView(titleBarView, 0, View.INVISIBLE);
        fadeView(topBarShadow, 0, View.INVISIBLE);

        titleLayout = findViewById(R.id.fl_title_layout);

        operationEntryView = findViewById(R.id.cloud_operation_entry_iv);
        operationEntryView.setOnClickListener(this);

        storageInfoLayout = findViewById(R.id.fl_storage_info);
        addStorageButton = (TextView) findViewById(R.id.tv_add_storage);
        // The button is made visible and clickable here, so the exposure check below always takes
        // its branch.
        addStorageButton.setVisibility(View.VISIBLE);
        addStorageButton.setClickable(true);
        addStorageButton.setOnClickListener(this);

        if (addStorageButton.getVisibility() == View.VISIBLE) {
            UsageStats.report(80602);
            ExposureStats.reportEvent("Exposure_CloudAlbum");
        }

        totalStorageText = (TextView) findViewById(R.id.tv_total_storage);
        storageUsageText = (TextView) findViewById(R.id.tv_storage_usage);
        storageLeftTimeText = (TextView) findViewById(R.id.tv_storage_left_time);
        // Uses the same id as storageLeftTimeText, so this is the text view itself.
        storageLeftTimeContainer = findViewById(R.id.tv_storage_left_time);

        closeButton = findViewById(R.id.iv_title_close);
        closeButton.setOnClickListener(this);
        findViewById(R.id.iv_title_private).setOnClickListener(this);

        // The special items are added before the adapter is created, so the adapter's first render
        // already has the all-cloud and create tiles.
        mAlbumList = new ArrayList<>();
        refreshSpecialItems();
        albumGridAdapter = new AlbumGridAdapter(this, mAlbumList);
        albumGridAdapter.setOnItemClickListener(itemClickListener);
        rcyclerView = (RecyclerView) findViewById(R.id.rv_cloud_album);
        rcyclerView.setAdapter(albumGridAdapter);

        RecyclerView.ItemAnimator itemAnimator = rcyclerView.getItemAnimator();
        // Turns off change animations so the frequent notifyItemChanged calls for counts and
        // upload progress redraw the tile in place instead of cross-fading it.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // A logged-in user sees content and triggers the album request; otherwise the adapter
        // content is hidden and no request is sent.
        if (AccountManager.getInstance().isLoggedIn()) {
            setLoadState(0);
            CloudSyncManager.getInstance().requestAllAlbums();
        } else {
            setLoadState(1);
        }

        // Two columns; the decoration added below spaces them to match this span count.
        mLayoutManager = new NCGridLayoutManager(this, 2);
        mLayoutManager.setModuleName("cloud_album");
        // Returns one span for every position, so the all-cloud tile is the same size as the other
        // tiles.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 所有条目都只占一格
                if (albumGridAdapter.getItem(position).type == -5) {
                }
                return 1;
            }
        });
        rcyclerView.setLayoutManager(mLayoutManager);
        rcyclerView.setHasFixedSize(true);
        rcyclerView.addItemDecoration(new GridColumnSpacingDecoration(this, 2));

        // 初始化layout
        ivHead.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ivHead.getViewTreeObserver().removeOnPreDrawListener(this);
                initAvatarLayout();
                return true;
            }
        });
        mCloudTipsView = (TipsViewS2) findViewById(R.id.cloud_tips_view);
        // Gives the tips view the same listener that handles pushes, so its buttons reach
        // onTipsClick.
        mCloudTipsView.setTipsPushBridge(tipsHolder);

        setStatusBarBackground(R.drawable.primary_blue_gradient, false);
        // Runs after every header view is found, since it writes the avatar, storage text and
        // button state and may post to mUIHandler.
        refreshStorageInfo();
        // 刷新账号数据
        refreshAccountData();

        // The guide is shown once, and a false value is then saved under this preference key.
        if (GuideHelper.shouldShow()) {
            GuideHelper.show(this);
            PrefStore.getInstance().putBoolean("C_A_N_S_D", false);
        }
    }

    /**
     * true applies the dark theme and false the default one; most views change only through
     * setSelected, so their state-list drawables and colors pick the matching look.
     */
    private void applySelectedState(boolean selected) {
        if (selected == true) {
            operationEntryView.setSelected(true);
            titleBarView.setSelected(true);
            shieldImage.setSelected(true);
            dividerLine.setSelected(true);
            ivHead.setBorderColor(AppUtils.getColor(R.color.standard_yellow_black_theme));
            tvCloudAlbumAccountName.setSelected(true);
            addStorageButton.setBackgroundResource(R.drawable.btn_add_cloud_storage_black_theme);
            addStorageButton.setTextColor(getResources().getColorStateList(R.color.cloud_text_add_storage_selector));
            albumBgImage.setSelected(true);
            totalStorageText.setSelected(true);
            titleText.setSelected(true);
            storageUsageText.setSelected(true);
            storageLeftTimeText.setSelected(true);
            storageTotalInfoText.setSelected(true);
            stroageUsageText.setSelected(true);
            closeButton.setSelected(true);
            // The dark branch sets a flat status bar color, while the default branch sets the
            // gradient drawable.
            setStatusBarColor(R.color.primary_black_theme);
        } else {
            operationEntryView.setSelected(false);
            titleBarView.setSelected(false);
            shieldImage.setSelected(false);
            dividerLine.setSelected(false);
            ivHead.setBorderColorResource(R.color.avatar_border);
            tvCloudAlbumAccountName.setSelected(false);
            addStorageButton.setBackgroundResource(R.drawable.btn_add_cloud_storage);
            addStorageButton.setTextColor(getResources().getColorStateList(R.color.standard_white));
            albumBgImage.setSelected(false);
            totalStorageText.setSelected(false);
            titleText.setSelected(false);
            storageUsageText.setSelected(false);
            storageLeftTimeText.setSelected(false);
            storageTotalInfoText.setSelected(false);
            stroageUsageText.setSelected(false);
            closeButton.setSelected(false);
            setStatusBarBackground(R.drawable.primary_blue_gradient, false);
        }
    }

    /**
     * Only state 0 shows the adapter content; any other value, including the 1 and 2 used
     * elsewhere, calls hideContent.
     */
    private void setLoadState(int state) {
        setAdapterActive(state == 0);
    }

    private void setAdapterActive(boolean active) {
        if (active) {
            albumGridAdapter.showContent();
        } else {
            albumGridAdapter.hideContent();
        }
    }

    /**
     * Back closes the screen through the finish override and is consumed; every other key returns
     * false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            handle = true;
        }
        return handle;
    }

    /**
     * Account state 200 shows content, requests albums and refreshes account data, 201 hides
     * content, and 505 closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AccountStateEvent event) {
        if (event.getType() == 200) {
            setLoadState(0);
            CloudSyncManager.getInstance().requestAllAlbums();
            refreshAccountData();
        } else if (event.getType() == 201) {
            setLoadState(1);
        } else if (event.getType() == 505) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TransferEvent event) {
        // Every transfer event type falls to the default branch and is ignored.
        switch (event.type) {
            default:
                return;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SyncStatusEvent event) {
        // States 0 and 3 only mark data as stale; the reload happens in onResume.
        switch (event.state) {
            case 0:
            case 3:
                // 需要重新刷新相关数据
                mNeedRefresh = true;
                break;
            default:
                break;
        }
    }

    /**
     * Download state 3 offers a retry dialog, 4 shows the mobile network notice, and 6 offers a
     * dialog that opens album cleanup; each is skipped if the activity is no longer alive, so no
     * dialog is attached to a finished window.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadStatusEvent event) {
        switch (event.state) {
            case 3:
                if (AppUtils.isActivityAlive(this)) {
                    // The builder is keyed with this class and built with create(2), the same
                    // style used for every notice dialog on this screen.
                    new DialogManager.DialogBuilder(this, CloudAlbumActivity.class).setTitle(R.string.str_notice).setMessage((CharSequence)
                            getString(R.string.cloud_album_main_tips_download_error))
                        .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry resubmits the failed downloads through TransmitManager.
                                TransmitManager.getInstance().retryDownload();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create(2).show();
                }
                break;
            case 4:
                if (AppUtils.isActivityAlive(this)) {
                    // The second argument is 1 here and 0 in the upload handler, choosing the
                    // download variant of the notice.
                    AppUtils.showMobileNetworkTips(this, 1);
                }
                break;
            case 6:
                if (AppUtils.isActivityAlive(this)) {
                    new DialogManager.DialogBuilder(this, CloudAlbumActivity.class).setMessage((CharSequence)
                            getString(R.string.str_topbar_download_app_sdcard_not_enough)).setTitle(R.string.str_notice)
                        .setPositiveButton(R.string.cleanup, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AlbumSlimmingActivity.start(CloudAlbumActivity.this);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create(2).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Upload state 3 shows an error dialog, 4 shows the mobile network notice, and 6 offers a
     * dialog that opens the storage purchase page; each is guarded by an alive check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UploadStatusEvent event) {
        switch (event.state) {
            case 3:
                if (AppUtils.isActivityAlive(this)) {
                    new DialogManager.DialogBuilder(this, CloudAlbumActivity.class).setMessage((CharSequence)
                            getString(R.string.cloud_album_main_tips_upload_error)).setTitle(R.string.str_notice)
                        .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create(2).show();
                }
                break;
            case 4:
                if (AppUtils.isActivityAlive(this)) {
                    AppUtils.showMobileNetworkTips(this, 0);
                }
                break;
            case 6:
                if (AppUtils.isActivityAlive(this)) {
                    new DialogManager.DialogBuilder(this, CloudAlbumActivity.class).setMessage((CharSequence)
                            getString(R.string.cloud_album_main_tips_upload_error_storage)).setTitle(R.string.str_notice)
                        .setPositiveButton(R.string.get_more_storage, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppUtils.openPurchasePage(CloudAlbumActivity.this, "space");
                                UsageStats.report(80607);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create(2).show();
                    // Reported only after the dialog is shown, so it counts displays of the
                    // out-of-storage notice rather than button taps.
                    UsageStats.report(80606);
                }
                break;
            default:
                break;
        }
    }

    /**
     * An album is treated as empty when its count is zero or below and it is either fully uploaded
     * or not uploading; for example count 0 with an upload still running is kept.
     */
    private boolean isEmptyUploadedAlbum(AlbumItem alb) {
        return alb.count <= 0 && (alb.uploadState == UploadStatus.UPLOADED.getValue()
                || alb.uploadState == UploadStatus.NOT_UPLOAD.getValue());
    }

    /**
     * Snapshots the map's values on the calling thread, then sorts them on the UI thread and
     * writes the size into the all-cloud item.
     */
    private void updateCloudAlbumCount() {
        final ArrayList cloudList = ListConverter.toList(mCloudAlbumMap.values());
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Sorted before being handed to the adapter, which shows these images on the
                // all-cloud tile.
                Collections.sort(cloudList, new ImageSortHelper.SortComparator());
                // For example a map holding 12 images yields count 12 on item 0.
                int cloudImageCount = cloudList != null ? cloudList.size() : 0;
                if (mAlbumList != null && mAlbumList.size() > 0) {
                    AlbumItem alb = mAlbumList.get(0);
                    // Updates only when index 0 really is the all-cloud item; any other first item
                    // is left alone.
                    if (alb != null && alb.type == -5) {
                        alb.count = cloudImageCount;
                        if (albumGridAdapter != null) {
                            albumGridAdapter.setCloudImages(cloudList);
                            // 更新数量
                            albumGridAdapter.notifyItemChanged(0);
                        }
                    }
                }
            }
        });
    }

    /**
     * Central handler for album results; each case edits mAlbumList or mCloudAlbumMap and then
     * notifies the adapter, and most successful cases set mNeedRefresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AlbumEvent event) {
        switch (event.type) {
            // Type 0 success updates a known album in place or inserts a new category 0 album;
            // failure only copies the upload state onto a known album.
            case 0:
                if (event.isSuccess()) {
                    mNeedRefresh = true;
                    final AlbumItem alb = (AlbumItem) event.data;
                    if (alb != null) {
                        AlbumItem inList = albumGridAdapter.findItem(alb);
                        if (inList != null) {
                            // copyFrom keeps the item object the adapter already holds and
                            // refreshes its fields, so only that position needs a notify.
                            inList.copyFrom(alb);
                            int index = albumGridAdapter.indexOf(alb);
                            if (index >= 0) {
                                albumGridAdapter.notifyItemChanged(index);
                            }
                        } else if (alb.category == 0) {
                            // 插到第一个同类相册之前
                            int index;
                            // Starts at 1 to skip the all-cloud item and stops at the first
                            // category 0 album. For example, with categories 3 and 3 at positions
                            // 1 and 2 and category 0 at 3, the new album goes to index 3; if no
                            // category 0 album exists, index equals the size and the album is
                            // appended at the end.
                            for (index = 1; index < mAlbumList.size() && mAlbumList.get(index).category != 0; ++index) {
                            }
                            mAlbumList.add(index, alb);
                            // 更新数目
                            AlbumItem cloudAlbum = mAlbumList.get(0);
                            // The new album's photos are added to the count on item 0, which this
                            // handler takes to be the all-cloud tile.
                            cloudAlbum.count += alb.count;

                            // A full refresh is used because an insert moves every later position.
                            albumGridAdapter.notifyDataSetChanged();
                        }
                        setLoadState(2);
                    }
                } else {
                    AlbumItem alb = (AlbumItem) event.data;
                    if (alb != null) {
                        AlbumItem inList = albumGridAdapter.findItem(alb);
                        if (inList != null) {
                            mNeedRefresh = true;
                            inList.uploadState = alb.uploadState;
                            int index = albumGridAdapter.indexOf(alb);
                            if (index >= 0) {
                                albumGridAdapter.notifyItemChanged(index);
                            }
                        }
                    }
                }
                break;
            // Type 3 adds one image only when it is uploaded and its key is not yet in the map, so
            // a repeated event does not raise the count twice.
            case 3:
                if (event.isSuccess()) {
                    CloudImageInfo info = (CloudImageInfo) event.data;
                    if (info.isUploaded() && mCloudAlbumMap != null && mCloudAlbumMap.get(info.imageKey) == null) {
                        mCloudAlbumMap.put(info.imageKey, info);
                        updateCloudAlbumCount();
                    }
                }
                break;
            // 获取全部相册结果
            case 4:
                if (event.isSuccess()) {
                    long t = System.currentTimeMillis();
                    ArrayList<AlbumItem> list = (ArrayList<AlbumItem>) event.data;
                    if (list != null && list.size() > 0) {
                        try {
                            ArrayList<AlbumItem> userCreateItems = new ArrayList<>();
                            // Runs before the loop, so albums from an earlier load are removed
                            // before the new ones are added and none appear twice.
                            refreshSpecialItems();
                            for (AlbumItem alb : list) {
                                if ((alb.category == 0 || alb.category == 3)) {
                                    if (isEmptyUploadedAlbum(alb)) {
                                        continue;
                                    }
                                    userCreateItems.add(alb);
                                }
                            }
                            Collections.sort(userCreateItems, new AlbumItem.SortComparator());
                            if (userCreateItems.size() > 0) {
                                // Inserting at 1 keeps the all-cloud item first and pushes the
                                // create item to the end.
                                mAlbumList.addAll(1, userCreateItems);
                            }
                            albumGridAdapter.notifyDataSetChanged();
                            // Reports how many albums were actually placed in the grid, after
                            // empty ones are filtered out.
                            ExposureStats.reportAlbumCount(0, userCreateItems.size());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ExposureStats.reportAlbumCount(0, 0);
                    }
                    // Called on both the list and empty paths, after the adapter has been
                    // notified.
                    setLoadState(2);
                    Logger.i(TAG, "EVENT_GET_ALL_ALBUM_RESULT 1 time = " + (System.currentTimeMillis() - t));
                } else {
                    // On failure the content is hidden; a network error gets its own toast, and
                    // when the login has expired no toast is shown here.
                    setLoadState(1);
                    if (event.isNetworkError()) {
                        ToastUtils.show(R.string.cloud_album_get_fail_no_network_tips, ToastUtils.TipType.TYPE_ORANGE);
                    } else if (!event.isLoginExpired()) {
                        ToastUtils.show(R.string.cloud_album_get_fail_tips, ToastUtils.TipType.TYPE_ORANGE);
                    }
                }
                break;
            // Type 6 replaces the whole map with the given image list, and a null list leaves the
            // map empty.
            case 6:
                if (event.isSuccess()) {
                    long t = System.currentTimeMillis();
                    ArrayList<CloudImageInfo> list = (ArrayList<CloudImageInfo>) event.data;
                    ArrayList<CloudImageInfo> allList = new ArrayList<>();
                    if (list != null) {
                        allList.addAll(list);
                    } else {
                        mCloudAlbumMap.clear();
                    }
                    Logger.i(TAG, "EVENT_GET_ALL_ALBUM_IMAGE_RESULT 1 time = " + (System.currentTimeMillis() - t));
                    // Cleared on every success path, so images that left the cloud vanish from the
                    // count; entries are keyed by imageKey, so a repeated key keeps the later
                    // entry.
                    mCloudAlbumMap.clear();
                    if (allList.size() > 0) {
                        Logger.i(TAG, "EVENT_GET_ALL_ALBUM_IMAGE_RESULT 2 time = " + (System.currentTimeMillis() - t));
                        for (CloudImageInfo info : allList) {
                            mCloudAlbumMap.put(info.imageKey, info);
                        }
                    }
                    setLoadState(2);
                    // 计算相册的数目
                    updateCloudAlbumCount();
                    albumGridAdapter.notifyDataSetChanged();
                    Logger.i(TAG, "EVENT_GET_ALL_ALBUM_IMAGE_RESULT 22 time = " + (System.currentTimeMillis() - t));
                }
                break;
            // Types 7 and 8 remove the album from the adapter's data and animate the removal.
            case 7:
            case 8:
                if (event.isSuccess()) {
                    mNeedRefresh = true;
                    int index = albumGridAdapter.indexOf((AlbumItem) event.data);
                    if (index >= 0) {
                        // Removes from the adapter's own data list and then animates that exact
                        // position.
                        albumGridAdapter.getData().remove(index);
                        albumGridAdapter.notifyItemRemoved(index);
                    }
                    // 更新云图
                    updateCloudAlbumCount();
                }
                break;
            // Type 9 drops the removed images' keys from the map, recounts, and copies the new
            // cover and count onto the album in the grid.
            case 9:
                if (event.isSuccess()) {
                    mNeedRefresh = true;
                    AlbumItem alb = (AlbumItem) event.data;
                    if (alb != null) {
                        // Iterates alb.images, so the event data must carry the removed images.
                        for (CloudImageInfo info : alb.images) {
                            mCloudAlbumMap.remove(info.imageKey);
                        }
                        // 更新云图
                        updateCloudAlbumCount();

                        AlbumItem inList = albumGridAdapter.findItem(alb);
                        if (inList != null) {
                            inList.coverPath = alb.coverPath;
                            inList.count = alb.count;
                            albumGridAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 10:
                // Type 10 only marks the data stale for the next onResume.
                mNeedRefresh = true;
                break;
            // Type 11 copies the new name onto the album in the grid and redraws that tile.
            case 11:
                if (event.isSuccess()) {
                    mNeedRefresh = true;
                    final AlbumItem alb = (AlbumItem) event.data;
                    if (alb != null) {
                        AlbumItem inList = albumGridAdapter.findItem(alb);
                        if (inList != null) {
                            inList.name = alb.name;
                            int position = albumGridAdapter.indexOf(alb);
                            if (position != -1) {
                                albumGridAdapter.notifyItemChanged(position);
                            }
                        }
                    }
                }
                break;
            // Type 12 first checks for an expired login: it hides content and shows a login dialog
            // that cannot be dismissed; a successful login reloads the albums and cancelling
            // closes the screen.
            case 12:
                if (event.isLoginExpired()) {
                    setLoadState(1);
                    LoginDialogBuilder.with(this)
                        .setMessage(Html.fromHtml(getString(R.string.dialog_login_msg_login_expire)))
                        .setCancelable(false).show(new LoginResultCallback() {
                            @Override
                            public void onLoginResult(boolean success) {
                                if (AccountManager.getInstance().isLoggedIn()) {
                                    setLoadState(0);
                                    CloudSyncManager.getInstance().requestAllAlbums();
                                }
                            }

                            @Override
                            public void onCancel() {
                                super.onCancel();
                                finish();
                            }
                        });
                    // This break skips the upload-result handling below when the login has
                    // expired.
                    break;
                }
                // A successful upload result refreshes the storage header and reports the task's
                // cost time.
                if (event.isSuccess() && event.data != null && event.data instanceof UploadResult) {
                    refreshStorageInfo();
                    UsageStats.reportWithValue(82269, TimeFormat.formatCost(((UploadResult) event.data).task.costTime));
                }
                break;
            // Types 18 and 19 copy upload progress onto the album in the grid when result is 0; an
            // unknown album then exits the case, otherwise the tile is redrawn even when result is
            // not 0.
            case 18:
            case 19: {
                AlbumItem alb = (AlbumItem) event.data;
                if (event.result == 0) {
                    AlbumItem item = albumGridAdapter.findItem(alb);
                    if (item == null) {
                        break;
                    }
                    item.uploadState = alb.uploadState;
                    item.uploadedCount = alb.uploadedCount;
                    item.totalUploadCount = alb.totalUploadCount;
                }
                int index = albumGridAdapter.indexOf(alb);
                if (index >= 0) {
                    albumGridAdapter.notifyItemChanged(index);
                }
                break;
            }
            case 20:
                // Type 20 only asks CloudSyncManager to sync again; the grid changes when later
                // events arrive.
                CloudSyncManager.getInstance().resync();
                break;
            case 21:
                ToastUtils.showLong(R.string.str_privacy_server_err_verify, ToastUtils.TipType.TYPE_ORANGE);
                break;
            default:
                break;
        }
    }

    /**
     * 刷新新建相册和全部云照片
     */
    private void refreshSpecialItems() {
        // With fewer than two items it builds the specials: the create item is appended and the
        // all-cloud item inserted at 0, giving [all-cloud, create] for an empty list. With two or
        // more it removes every item except those two types, keeping their order.
        if (mAlbumList.size() < 2) {
            addCreateAlbumItem();
            addAllCloudItem();
        } else {
            Iterator<AlbumItem> iterator = mAlbumList.iterator();
            while (iterator.hasNext()) {
                AlbumItem item = iterator.next();
                if (item.type != -4 && item.type != -5) {
                    iterator.remove();
                }
            }
        }
    }

    private void addAllCloudItem() {
        AlbumItem allCloudPic = new AlbumItem();
        allCloudPic.type = -5;
        allCloudPic.name = getString(R.string.str_all_cloud_pic);
        // Counts the map as it is now, which is zero during initViews; updateCloudAlbumCount
        // raises it later.
        allCloudPic.count = mCloudAlbumMap.size();
        // The cover path is empty; the tile's images come from setCloudImages rather than this
        // path.
        allCloudPic.coverPath = "";
        mAlbumList.add(0, allCloudPic);
    }

    private void addCreateAlbumItem() {
        AlbumItem allCloudPic = new AlbumItem();
        allCloudPic.name = getString(R.string.add_photo_to_cloud_new_album);
        allCloudPic.type = -4;
        mAlbumList.add(allCloudPic);
    }

    /**
     * Asks CloudSyncManager and PurchaseManager to reload account info and purchases; nothing is
     * requested when the user is logged out.
     */
    public void refreshAccountData() {
        AccountManager am = AccountManager.getInstance();
        if (am.isLoggedIn()) {
            CloudSyncManager.getInstance().refreshAccountInfo();
            PurchaseManager.getInstance().refreshPurchases();
        }
    }

    /**
     * Syncs the theme, loads the avatar, then fills storage percent, expiry text and warning state
     * from AccountManager and purchases.
     */
    private void refreshStorageInfo() {
        updateThemeState();
        final AccountManager am = AccountManager.getInstance();
        am.getAvatarUrl();
        // The cached avatar file lives in the app's files directory and is named after the account
        // id.
        String avatarFileName = AppContextHolder.appContext.getFilesDir() + File.separator + am.getAccountId();
        try {
            // Decoded at 35dp square; a missing or unreadable file gives null, which starts a
            // background download of the avatar URL.
            Bitmap bitmap = BitmapUtils.decodeFile(avatarFileName, AppUtils.dp2px(35.0f), AppUtils.dp2px(35.0f), false);
            if (bitmap != null) {
                showAvatar(bitmap);
            } else {
                saveAvatarFromPath(am.getAvatarUrl());
            }
        } catch (Throwable e) {
            // Throwable is caught so that even an out-of-memory error while decoding falls back to
            // the default avatar.
            ivHead.setImageResource(R.mipmap.account_default);
        }

        long percent = 0;
        int isWarning = 0;
        // A total of zero would divide by zero, so it is treated as 0 percent; for example 45
        // units used of 50 gives 90, and a reading above 100 is clamped to 100.
        if (am.getTotalSpace() == 0) {
            percent = 0;
        } else {
            percent = am.getUsedSpace() * 100 / am.getTotalSpace();
        }
        if (percent > 100) {
            percent = 100;
        }

        String strStorage = FileSizeUtil.formatSize(am.getTotalSpace());
        totalStorageText.setText(strStorage);

        storageUsageText.setText(Long.toString(percent) + "%");
        try {
            // From 85 percent up the percent text turns to the warning colors and the add-storage
            // button is marked as a warning.
            if (percent >= 85) {
                storageUsageText.setTextColor(getResources().getColorStateList(R.color.cloud_text_warning_selector));
                isWarning = 1;
            } else {
                storageUsageText.setTextColor(getResources().getColorStateList(R.color.cloud_text_selector));
                isWarning = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isWarning = 0;
        }

        // Days left are first read from a per-account cached value, where -1 means none is cached
        // and the row is hidden.
        int storageTime = PrefStore.getInstance().getInt("L_S_L_D" + AccountManager.getInstance().getAccountId(), -1);
        String strExpirationTime = "";
        ArrayList<PurchasedProduct> vipList = PurchaseManager.getInstance().getPurchasedProducts();
        if (vipList != null && vipList.size() > 0) {
            long maxValidValue = 0;
            // Takes the latest expireTime of all purchased products, treated as seconds, since it
            // is compared with the current time divided by 1000 and multiplied by 1000 for
            // formatting.
            for (PurchasedProduct product : vipList) {
                maxValidValue = Math.max(maxValidValue, product.expireTime);
            }
            // Days left are rounded up: an expiry 1.5 days away gives 2 and 0.2 days gives 1; a
            // past expiry gives a negative value, which is clamped to 0 below.
            storageTime = (int) Math.ceil((maxValidValue - System.currentTimeMillis() / 1000) / (double) (60 * 60
                    * 24));
            strExpirationTime = String.format(getString(R.string.deadline), DateUtils.format(maxValidValue * 1000,
                    "yyyy.MM.dd"));
            if (storageTime < 0) {
                storageTime = 0;
            }
            // The computed days are cached per account, so the row can still be shown when
            // purchases are not loaded.
            PrefStore.getInstance().putInt("L_S_L_D" + AccountManager.getInstance().getAccountId(), storageTime);
        }

        // When the days come only from the cache, strExpirationTime stays empty and the row shows
        // a blank text.
        if (storageTime == -1) {
            storageLeftTimeContainer.setVisibility(View.GONE);
        } else {
            // More than 7 days uses the normal color, 1 to 7 days uses the warning color and
            // raises the warning, and 0 hides the row but still raises the warning.
            if (storageTime > 7) {
                storageLeftTimeText.setText(strExpirationTime);
                storageLeftTimeText.setTextColor(getResources().getColorStateList(R.color.cloud_text_selector));
                storageLeftTimeContainer.setVisibility(View.VISIBLE);
            } else if (storageTime > 0) {
                storageLeftTimeText.setText(strExpirationTime);
                storageLeftTimeText.setTextColor(getResources().getColorStateList(R.color
                        .cloud_text_warning_selector));
                isWarning = 1;
                storageLeftTimeContainer.setVisibility(View.VISIBLE);
            } else {
                // 隐藏掉即可
                isWarning = 1;
                storageLeftTimeContainer.setVisibility(View.GONE);
            }
        }
        // The selected state gives the add-storage button its warning look from its background
        // selector.
        if (isWarning == 1) {
            addStorageButton.setSelected(true);
        } else {
            addStorageButton.setSelected(false);
        }
    }

    /**
     * Runs on the thread pool: loads the avatar from the path, saves it as a JPEG at quality 100
     * under the account id, then displays it; a null bitmap or a failure leaves the current image.
     */
    private void saveAvatarFromPath(final String filePath) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapLoader.load(filePath);
                if (bitmap != null) {
                    try {
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                        AvatarCache.save(AppContextHolder.appContext, AccountManager.getInstance().getAccountId(),
                                output.toByteArray());
                        // showAvatar posts to the UI handler, so it can be called from this worker
                        // thread.
                        showAvatar(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Posts the bitmap to the UI thread; a null bitmap or a missing view is ignored.
     */
    private void showAvatar(final Bitmap avatar) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (avatar != null && ivHead != null) {
                    ivHead.setImageBitmap(avatar);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The avatar and the storage block both open the account page and report the same
        // statistic.
        switch (v.getId()) {
            case R.id.iv_head:
                AccountActivity.start(this);
                UsageStats.report(81231);
                break;
            case R.id.iv_title_close:
                finish();
                break;
            case R.id.inc_storage_info:
                AccountActivity.start(this);
                UsageStats.report(81231);
                break;
            case R.id.tv_add_storage:
                AppUtils.openPurchasePage(this, "space");
                UsageStats.report(80603);
                ExposureStats.reportEvent("EnterPay_CloudAlbum");
                break;
            case R.id.iv_title_private:
                if (AppUtils.checkNetworkAvailable((Context) this)) {
                    // Gesture verification opens only with a network connection and closes itself
                    // once it succeeds.
                    GesturePasswordActivity.with(this, 26).setFinishOnSuccess(true).useVerifyMode().start();
                    UsageStats.report(80643);
                }
                break;
            case R.id.cloud_operation_entry_iv:
                CloudOperationActivity.start(this, false);
                UsageStats.report(81184);
                break;
        }
    }

    /**
     * Every way of leaving the screen goes through here, so the vertical close animation matches
     * the opening one used in start.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_close_enter_vertical, R.anim.activity_close_exit_vertical);
    }

    /**
     * CLEAR_TOP brings back an existing instance instead of stacking a second one; the extra
     * passes a page name under key_staytime, and a failed start is only logged.
     */
    public static void start(Activity activity) {
        Intent in = new Intent();
        in.setClass(activity, CloudAlbumActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        in.putExtra("key_staytime", "CloudAlbum_Main");
        try {
            activity.startActivity(in);
            activity.overridePendingTransition(R.anim.activity_open_enter_vertical, R.anim.activity_open_exit_vertical);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * A logged-out user is sent away; otherwise stale data is reloaded once and account data is
     * always refreshed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AccountManager.getInstance().isLoggedIn()) {
            if (mNeedRefresh) { // 视情况刷新数据
                // The adapter's cloud images are cleared before the request, so the old set is not
                // shown while the new one loads.
                albumGridAdapter.setCloudImages((ArrayList) null);
                CloudSyncManager.getInstance().requestAllAlbums();
                // Cleared only after the request is issued; an event arriving later sets it again
                // for the next resume.
                mNeedRefresh = false;
            }
            refreshAccountData();
        } else {
            finish();
            return;
        }
    }

    /**
     * Account attribute 2 selects the dark theme; applySelectedState runs only when the attribute
     * disagrees with isBlackTheme, so repeated storage refreshes do not restyle every view.
     */
    private void updateThemeState() {
        if (AccountManager.getInstance().hasAttribute(2) && !isBlackTheme) {
            isBlackTheme = true;
            applySelectedState(isBlackTheme);
        } else if (!AccountManager.getInstance().hasAttribute(2) && isBlackTheme) {
            isBlackTheme = false;
            applySelectedState(isBlackTheme);
        }
    }

    // 显示创建相册对话框
    private void showCreateAlbumDialog() {
        new DialogManager.DialogBuilder(this, getClass()).setTitle(getString(R.string.add_photo_to_cloud_new_album_name))
            .setContentText(getString(R.string.add_photo_to_cloud_input_new_album_name)).setPositiveButton(R.string.confirm, new DialogInterface
                .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final AlbumItem newAlbum = new AlbumItem();
                    newAlbum.type = 0;
                    newAlbum.albumKind = 0;
                    // The dialog built with create(15) is cast to InputDialog to read the typed
                    // name; an empty name falls back to the default album name.
                    String inputName = ((InputDialog) dialog).getInputText();
                    if (TextUtils.isEmpty(inputName)) {
                        newAlbum.name = getString(R.string.add_photo_to_cloud_default_name);
                    } else {
                        newAlbum.name = inputName;
                    }
                    PhotoSelectBuilder.create().setMultiSelect(true).setShowCloud(true).setShowCloud(true)
                            .setShowCamera(true).setShowVideo(true).setShowGif(true).start(CloudAlbumActivity
                            .this, new PhotoSelectCallback() {
                            @Override
                            public void onSelected(Context context, List<AbsImageInfo> photoList) {
                                // The upload runs through AppUtils; this screen learns of the new
                                // album later through the AlbumEvent handler.
                                AppUtils.uploadToAlbum(CloudAlbumActivity.this, newAlbum, photoList, 25,
                                        new AppUtils.UploadCallback() {
                                        @Override
                                        public void onUploadStarted(int saved, long picTotalSize) {
                                            ToastUtils.show(R.string.begin_upload, ToastUtils.TipType.TYPE_GREEN);
                                        }
                                    });
                                UsageStats.report(80579);
                            }
                        });
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create(15).show();
    }

    /**
     * The fraction scrolled is the absolute offset over the total scroll range; for example an
     * offset of -150 with a range of 300 gives 0.5. Each part uses its own threshold: title 0.1,
     * storage 0.3, avatar 0.5, top bar 0.6.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Repeated calls with the same offset are ignored, so the fades and layout writes run only
        // when the header actually moves.
        if (mScrollOffset != verticalOffset) {
            mScrollOffset = verticalOffset;
            int totalScrollRange = appBarLayout.getTotalScrollRange();
            float ratio = Math.abs(verticalOffset) / (totalScrollRange * 1.0f);

            // 更改标题文本透明度
            updateTitleAlpha(ratio);

            updateTopBarAnimation(ratio);
            updateStorageInfoAnimation(ratio);
            updateAvatarLayout(ratio);
        }
    }

    /**
     * At 0.1 and above the title fades out once; below 0.1 it fades back once, with the flag
     * stopping repeat animations.
     */
    private void updateTitleAlpha(float ratio) {
        if (ratio >= 0.1f) {
            if (mTitleTextShow) {
                fadeView(titleText, 200, View.INVISIBLE);
                mTitleTextShow = false;
            }
        } else {
            if (!mTitleTextShow) {
                fadeView(titleText, 200, View.VISIBLE);
                mTitleTextShow = true;
            }
        }
    }

    /**
     * At 0.6 and above the compact top bar and its shadow fade in while the background image fades
     * out, and scrolling back reverses this.
     */
    private void updateTopBarAnimation(float ratio) {
        if (ratio >= 0.6f) {
            if (!mTopBarShow) {
                fadeView(titleBarView, 500, View.VISIBLE);
                fadeView(topBarShadow, 500, View.VISIBLE);
                fadeView(albumBgImage, 500, View.INVISIBLE);
                mTopBarShow = true;
            }
        } else {
            if (mTopBarShow) {
                fadeView(titleBarView, 500, View.INVISIBLE);
                fadeView(topBarShadow, 500, View.INVISIBLE);
                fadeView(albumBgImage, 500, View.VISIBLE);
                mTopBarShow = false;
            }
        }
    }

    /**
     * Captures the avatar's laid-out size and position and the shield's size once; each zero check
     * keeps a value taken on an earlier call.
     */
    private void initAvatarLayout() {
        // 初始化参数
        if (minAvatarSize == 0) {
            minAvatarSize = AppUtils.dp2px(40.0f);
        }

        if (topAvatarMargin == 0) {
            topAvatarMargin = AppUtils.dp2px(9.0f);
        }

        if (avatarTargetX == 0) {
            // Centers the small avatar horizontally, with the shift halving the gap; for example a
            // 1080px screen and a 120px avatar give 480.
            avatarTargetX = (ScreenUtils.getScreenWidth(this) - ((int) minAvatarSize)) >> 1;
        }

        if (mOriWidth == 0) {
            mOriWidth = ivHead.getWidth();
        }

        if (shieldOrigHeight == 0) {
            shieldOrigHeight = shieldImage.getHeight();
        }

        if (shieldOriginWidth == 0) {
            shieldOriginWidth = shieldImage.getWidth();
        }
        // Height over width of the shield, taken from its laid-out size.
        shieldWdHgRatio = shieldOrigHeight / shieldOriginWidth;

        if (mOriY == 0) {
            mOriY = ivHead.getY();
        }

        if (mOriX == 0) {
            mOriX = ivHead.getX();
        }

        // Pixels of width lost per pixel of upward travel; for example a width of 80, a minimum of
        // 40, an origin Y of 100 and a margin of 20 give (80-40)/(100-20) = 0.5.
        if (mScale == 0) {
            mScale = (mOriWidth - minAvatarSize) / (mOriY - topAvatarMargin);
        }
    }

    private void updateStorageInfoAnimation(float ratio) {
        if (ratio >= 0.3f) {
            if (mStorageLayoutShow) {
                fadeView(storageInfoLayout, 200, View.INVISIBLE);
                mStorageLayoutShow = false;
            }
        } else {
            if (!mStorageLayoutShow) {
                fadeView(storageInfoLayout, 200, View.VISIBLE);
                mStorageLayoutShow = true;
            }
        }
    }

    /**
     * Moves and shrinks the avatar from its original spot to the small centered spot over the
     * first half of the scroll, pins it there beyond half, and restores it at zero; the shield
     * follows at 0.6 of the avatar width to the right and below.
     */
    private void updateAvatarLayout(float ratio) {
        if (ratio > 0 && ratio <= 0.5f) {
            // Interpolates linearly in the 0 to 0.5 range; with ratio 0.25, origin Y 100 and
            // margin 20, animT = 0.25*80/0.5 + 20 = 60, halfway between the two positions.
            int animT = (int) (((0.5f - ratio) * (mOriY - topAvatarMargin) / 0.5f) + topAvatarMargin);
            int animR = (int) (((0.5f - ratio) * (mOriX - avatarTargetX) / 0.5f) + avatarTargetX);
            if (animT >= topAvatarMargin) {
                ivHead.setY(animT);
                ivHead.setX(animR);
                // With the numbers above and a scale of 0.5, width = 40 + 0.5*(60-20) = 60,
                // halfway between the small and original sizes.
                float width = minAvatarSize + mScale * (animT - topAvatarMargin);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivHead.getLayoutParams();
                lp.width = (int) width;
                lp.height = (int) width;
                ivHead.setBorderWidth(AppUtils.dp2px(3.0f));
                ivHead.setLayoutParams(lp);

                RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) shieldImage.getLayoutParams();
                // The shield scales by the same factor as the avatar, so a 60px avatar from an
                // 80px original gives a shield at 75 percent of its original size.
                float shieldWidth = (width / mOriWidth) * shieldOriginWidth;
                float shieldHeight = (width / mOriWidth) * shieldOrigHeight;
                lp2.width = (int) shieldWidth;
                lp2.height = (int) shieldHeight;
                shieldImage.setLayoutParams(lp2);
                // 需要自己手动设置位置
                shieldImage.setX((int) (animR + lp.width * 0.6));
                shieldImage.setY((int) (animT + lp.width * 0.6));
            }
        } else if (ratio > 0.5f) {
            // Past half the range every value is pinned to the small size, so a fast fling that
            // jumps past 0.5 still ends in the final state.
            ivHead.setY(topAvatarMargin);
            ivHead.setX(avatarTargetX);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivHead.getLayoutParams();
            lp.width = (int) minAvatarSize;
            lp.height = (int) minAvatarSize;
            ivHead.setLayoutParams(lp);
            ivHead.setBorderWidth(AppUtils.dp2px(1.5f));

            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) shieldImage.getLayoutParams();
            float shieldWidth = (minAvatarSize / mOriWidth) * shieldOriginWidth;
            float shieldHeight = (minAvatarSize / mOriWidth) * shieldOrigHeight;
            lp2.width = (int) shieldWidth;
            lp2.height = (int) shieldHeight;
            shieldImage.setLayoutParams(lp2);
            // 需要自己手动设置位置
            shieldImage.setX((int) (avatarTargetX + lp.width * 0.6));
            shieldImage.setY((int) (topAvatarMargin + lp.width * 0.6));
        } else if (ratio == 0) {
            // Skipped until initAvatarLayout has captured the original size, since restoring with
            // zeros would collapse the avatar.
            if (mOriWidth == 0) {
                return;
            }
            ivHead.setY(mOriY);
            ivHead.setX(mOriX);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivHead.getLayoutParams();
            lp.width = (int) mOriWidth;
            lp.height = (int) mOriWidth;
            ivHead.setBorderWidth(AppUtils.dp2px(3.0f));
            ivHead.setLayoutParams(lp);

            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) shieldImage.getLayoutParams();
            float shieldWidth = (mOriWidth / mOriWidth) * shieldOriginWidth;
            float shieldHeight = (mOriWidth / mOriWidth) * shieldOrigHeight;
            lp2.width = (int) shieldWidth;
            lp2.height = (int) shieldHeight;
            shieldImage.setLayoutParams(lp2);
            // 需要自己手动设置位置
            shieldImage.setX((int) (mOriX + lp.width * 0.6));
            shieldImage.setY((int) (mOriY + lp.width * 0.6));
        }
    }

    /**
     * Animates only alpha and never changes the view's visibility; fillAfter keeps the final
     * alpha, so a fade to INVISIBLE leaves the view transparent but still laid out, and a duration
     * of 0 applies the final alpha at once.
     */
    public static void fadeView(final View view, final long duration, int visibility) {
        AlphaAnimation alphaAnimation = null;
        if (visibility == View.VISIBLE) {
            alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        } else {
            alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        }
        alphaAnimation.setDuration(duration);
        // 在动画结束后显示在界面上
        alphaAnimation.setFillAfter(true);
        view.startAnimation(alphaAnimation);
    }
}
