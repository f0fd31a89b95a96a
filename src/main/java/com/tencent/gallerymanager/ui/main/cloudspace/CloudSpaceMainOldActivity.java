/*
 * Runs a cloud-album screen with three swipeable tab pages, a collapsing header that shows the
 * account avatar and storage quota, and a tag search that filters the first page's photos. Clicks,
 * key presses and selection-mode changes are passed to the page-0 fragment held in pageFragment,
 * while the activity swaps top bars, bottom bars, masks and tint colours around it. Tags load on a
 * single-thread executor and per-tag photos come through CloudDataManager; both results are pushed
 * into the fragment's adapter as refresh payloads. topBarMode, chosenTags and hasTagSelection are
 * the search state these paths keep in step. Tips from TipsManager and EventBus events drive the
 * tips bar, dialogs and storage refresh; the registrations made in onCreate are undone in
 * onDestroy.
 */
package com.tencent.gallerymanager.ui.main.cloudspace;

import BELNONOR.PurchasedProduct;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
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

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.accelerate.core.AccelerateManager;
import com.tencent.gallerymanager.business.image.LocalImageManager;
import com.tencent.gallerymanager.cloud.model.CloudPhoto;
import com.tencent.gallerymanager.clouddata.manager.CloudDataManager;
import com.tencent.gallerymanager.clouddata.request.tag.TagPhotoRequest;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.event.AccountEvent;
import com.tencent.gallerymanager.event.CloudTaskEvent;
import com.tencent.gallerymanager.event.DownloadEvent;
import com.tencent.gallerymanager.event.NetworkChangeEvent;
import com.tencent.gallerymanager.event.UploadEvent;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.TagItem;
import com.tencent.gallerymanager.photobackup.sdk.object.BackupResult;
import com.tencent.gallerymanager.recentdelete.event.RecentDeleteEvent;
import com.tencent.gallerymanager.stat.event.EventReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.stat.report.util.StatValueUtil;
import com.tencent.gallerymanager.transmitcore.DownloadTaskManager;
import com.tencent.gallerymanager.transmitcore.UploadTaskManager;
import com.tencent.gallerymanager.ui.adapter.CloudPhotoAdapter;
import com.tencent.gallerymanager.ui.adapter.PhotoListAdapter;
import com.tencent.gallerymanager.ui.adapter.SelectedTagAdapter;
import com.tencent.gallerymanager.ui.adapter.payload.RefreshPayload;
import com.tencent.gallerymanager.ui.base.BaseFragment;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.BlackGoldDialog;
import com.tencent.gallerymanager.ui.listener.OnItemClickListener;
import com.tencent.gallerymanager.ui.listener.OnTagDataChangeListener;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginDialog;
import com.tencent.gallerymanager.ui.main.account.manager.AccountManager;
import com.tencent.gallerymanager.ui.main.cleanup.AlbumSlimmingActivity;
import com.tencent.gallerymanager.ui.main.cloudspace.adapter.CloudPagerAdapter;
import com.tencent.gallerymanager.ui.main.cloudspace.event.CloudSpaceEvent;
import com.tencent.gallerymanager.ui.main.cloudspace.fragment.CloudAllPhotoFragment;
import com.tencent.gallerymanager.ui.main.more.AccountActivity;
import com.tencent.gallerymanager.ui.main.payment.business.PaymentManager;
import com.tencent.gallerymanager.ui.main.selectphoto.PhotoSelector;
import com.tencent.gallerymanager.ui.main.selectphoto.callback.SelectCallback;
import com.tencent.gallerymanager.ui.main.sharespace.ShareSpaceInfo;
import com.tencent.gallerymanager.ui.main.tips.TipsItem;
import com.tencent.gallerymanager.ui.main.tips.TipsListener;
import com.tencent.gallerymanager.ui.main.tips.TipsManager;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.ui.view.ControlScrollViewPager;
import com.tencent.gallerymanager.ui.view.TagItemDecoration;
import com.tencent.gallerymanager.ui.view.TagSearchView;
import com.tencent.gallerymanager.ui.view.TipsViewS2;
import com.tencent.gallerymanager.util.BitmapUtil;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.NetworkUtil;
import com.tencent.gallerymanager.util.NoticeUtil;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.SizeUtil;
import com.tencent.gallerymanager.util.ToastUtil;
import com.tencent.gallerymanager.util.UIUtil;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.wscl.common.util.BitmapDownloader;
import com.tencent.wscl.common.util.FileUtil;
import com.tencent.gallerymanager.util.LogUtil;
import com.tencent.wscl.common.util.net.NetStateUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is itself the click listener, app-bar offset listener, photo-list action listener
 * and tag-change listener, so each of those views and adapters is handed this instance.
 */
@Deprecated
public class CloudSpaceMainOldActivity extends BaseFragmentTintBarActivity implements View.OnClickListener,
        AppBarLayout.OnOffsetChangedListener, PhotoListAdapter.ActionListener, OnTagDataChangeListener {
    /**
     * Static, so the value read from the last launching intent outlives this activity and is seen
     * by every instance.
     */
    public static String jumpUnique = null;

    /**
     * Used both as the log tag and as the name both tips listeners report to TipsManager.
     */
    private static final String logTag = "CloudSpaceMainOldActivity";

    private ControlScrollViewPager viewPager;
    /**
     * The three tab icons, indexed by page position 0 to 2; selectTab marks exactly one of them
     * selected.
     */
    private View[] tabViews;
    private CloudPagerAdapter pagerAdapter;
    private boolean inChooseMode;
    /**
     * Three-slot array allocated in readIntentExtras and passed to the pager adapter;
     * onPageSelected looks the page fragments up by these tags, so it must exist before initViews
     * runs.
     */
    private String[] fragmentTags;
    private View downloadCountBottom;
    private View editorTopBar;
    private View editorTopBarMask;
    private View mainTopBar;
    private View bottomLayout;
    private View editorCenterAlone;
    private TextView chooseAllText;
    private View downloadChooseAll;
    private ImageView editorCenter;
    private View removeLayout;
    private View shareLayout;
    private View downloadLayout;
    private View momentIcon;
    private View momentText;
    private ImageView cloudAdd;
    private View cloudDownload;
    private View moreLayout;
    private ImageView cloudSearch;
    private TextView accountNameText;
    private View titleBar;
    private View storageInfoLayout;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout ctlTitle;
    private CollapsingToolbarLayout ctlTitleTag;
    private RelativeLayout headLayout;
    private ImageView albumBg;
    private CircleImageView headImage;
    private ImageView shieldImage;
    /**
     * Header avatar geometry in pixels. computeHeadLayout fills these once after the first layout,
     * and updateHeadPosition interpolates between the expanded (big) and collapsed (small) values.
     */
    private float smallHeadSize;
    private float smallHeadTopMargin;
    private float bigHeadSize;
    private float bigHeadY;
    private float headScaleSlope;
    private float bigHeadX;
    private float smallHeadX;
    private float shieldWidth;
    private float shieldHeight;
    private float shieldAspect;
    private TipsViewS2 tipsView;
    /**
     * Single-thread executor created in onCreate; it runs tag loading off the UI thread and is
     * shut down in onDestroy.
     */
    private ExecutorService executor;
    private TagSearchView tagSearchView;
    private View mainTopBarSearch;
    private View titleExpand;
    private View leftTagMask;
    private View rightTagMask;
    private View tagUpMask;
    private View tagDownMask;
    private RecyclerView chosenTagList;
    /**
     * Chosen tag names shown in the horizontal chip list. onTagSelected replaces this reference
     * with the list from the tag view, so the adapter is re-pointed with setData each time.
     */
    private ArrayList<String> chosenTags;
    private SelectedTagAdapter chosenTagAdapter;
    private TextView chosenWordingText;
    private RelativeLayout tagLayout;
    private View topBar;
    private View titleLayout;
    private View backButton;
    private View dividerLine;
    private ImageView topBarShadow;
    private TextView mainTitleText;
    private TextView totalStorageText;
    private TextView storageUsageText;
    private TextView storageLeftTime;
    private TextView totalStorageLabel;
    private TextView storageUsageLabel;
    private TextView storageTimeLabel;
    private TextView addStorageText;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Created lazily on the first search click; while it is null, onTagSelected and
     * updateTagSelection do nothing.
     */
    private CloudTagSearchData cloudSpaceData;
    /**
     * Page 0's fragment, taken from the pager adapter in initViews; search, choose mode, click
     * forwarding and key handling all go through it.
     */
    private CloudAllPhotoFragment pageFragment;
    private View tabLayout;
    private View tabLayoutBg;
    private View lineTop;
    private View lineBottom;
    private ImageView allPhotoIcon;
    private ImageView faceIcon;
    private ImageView photoClassifyIcon;

    private boolean isTitleShown = true;
    private boolean isTopBarShown = false;
    private boolean isStorageInfoShown = true;
    /**
     * Only 0 is ever written here, so the currentPage == 0 checks in onClick and onKeyDown gate on
     * pageFragment's own state rather than on which page is showing.
     */
    private int currentPage = 0;
    /**
     * Saved before currentTab changes in onPageSelected, so the page being left can be told it is
     * hidden.
     */
    private int previousTab = 0;
    private int currentTab = 0;
    // 0：普通，1：展开全部标签，2：已选标签
    private int topBarMode = 0;
    /**
     * Starts at Integer.MIN_VALUE so the first offset callback is never skipped as a repeat.
     */
    private int lastScrollOffset = Integer.MIN_VALUE;

    /**
     * Mirrors VIP status; syncGoldTheme reapplies the theme only when this flag and the account
     * disagree.
     */
    private boolean isGoldTheme = false;
    private boolean hasJumpUnique = false;
    /**
     * Set when tag loading starts and cleared only by the back key; onModeChanged and onKeyDown
     * read it as "search was entered".
     */
    private boolean isLoadingTags = false;
    /**
     * Set by a CloudSpaceEvent of type 0 and consumed in onResume, which then cancels any tag
     * search.
     */
    private boolean needRefresh = false;
    private boolean unusedFlag = false;
    /**
     * True once a tag's photos have been applied; mode 2 and the end of choose mode use it to
     * decide whether the tag panel and header stay hidden.
     */
    private boolean hasTagSelection = false;

    /**
     * 后台 Tips 的监听回调，不负责展示
     */
    private TipsListener backgroundTipsListener = new TipsListener() {

        @Override
        public void onTipsShow(TipsItem tipsItem, TipsListener.ShowType showType) {
            if (tipsItem != null && isActivityAlive()) {
                long type = tipsItem.type;
            }
        }

        @Override
        public String getName() {
            return logTag;
        }

        @Override
        public void onTipsClick(int cancelId, TipsItem tipsItem) {

        }

        @Override
        public void onTipsHide(TipsItem tipsItem) {

        }

        @Override
        public long getTipsTypes() {
            return 32L;
        }

    };

    /**
     * 接收到Tips事件之后的展示以及点击行为
     */
    private TipsListener mainTipsListener = new TipsListener() {

        // Types other than 2 and 4 are matched one by one to pick an icon and button text, and any
        // unmatched type hides the bar. Types 2 and 4 re-enable paging, show the bar and may gain
        // an accelerate button. Whichever branch ran, choose mode then keeps the bar invisible.
        @Override
        public void onTipsShow(TipsItem tipsItem, TipsListener.ShowType showType) {
            // Read before the null check; only the type-268435456 branch uses it to pick the VIP
            // or plain head icon.
            boolean isVip = AccountManager.getInstance().isVip(2);
            if (tipsItem == null || !isActivityAlive()) {
                return;
            }

            if (tipsItem.type != 2L && tipsItem.type != 4L) {
                if (tipsItem.type == 2097152L) {
                    tipsItem.iconRes = R.mipmap.icon_tips_wifi;
                    tipsView.showTips(tipsItem);
                    if (tipsView.getVisibility() != View.VISIBLE) {
                        tipsView.setVisibility(View.VISIBLE);
                    }
                } else if (tipsItem.type == 134217728L) {
                    tipsItem.iconRes = R.mipmap.icon_tips_error;
                    tipsView.showTips(tipsItem);
                    if (tipsView.getVisibility() != View.VISIBLE) {
                        tipsView.setVisibility(View.VISIBLE);
                    }
                } else if (tipsItem.type == 268435456L) {
                    // This tip is shown only while tab 1 is current. On other tabs nothing is
                    // drawn and the bar keeps its previous state; selectTab also removes this tip
                    // when another tab is chosen.
                    if (currentTab == 1) {
                        tipsItem.iconRes = isVip ? R.drawable.merge_head_icon_vip : R.drawable.merge_head_icon;
                        tipsItem.buttonText = CloudSpaceMainOldActivity.this.getString(R.string.known);
                        tipsView.showTips(tipsItem);
                        if (tipsView.getVisibility() != View.VISIBLE) {
                            tipsView.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (tipsItem.type == 1L) {
                    tipsItem.iconRes = R.mipmap.title_icon_upload;
                    tipsItem.buttonText = CloudSpaceMainOldActivity.this.getString(R.string.go_backup_right_now);
                    tipsView.showTips(tipsItem);
                    if (tipsView.getVisibility() != View.VISIBLE) {
                        tipsView.setVisibility(View.VISIBLE);
                    }
                    // Exposure report for the backup tip; the matching click report is sent from
                    // onTipsClick.
                    ReportFacade.report(83599);
                } else {
                    tipsView.setVisibility(View.GONE);
                }
            } else {
                viewPager.setScrollable(true);
                if (tipsView.getVisibility() != View.VISIBLE) {
                    tipsView.setVisibility(View.VISIBLE);
                }
                // XOR clears bit 0x80 because hasFlag has just confirmed it is set; for example
                // flags 0x90 become 0x10.
                if (tipsItem.hasFlag(128)) {
                    tipsItem.flags = 0x80 ^ tipsItem.flags;
                }
                if (tipsItem.style != 2 && tipsItem.style != 4) {
                    // 在 Wi-Fi 下可加速时显示【立即加速】
                    if (AccelerateManager.enabled && tipsItem.style == 1 && !AccelerateManager.isAccelerating()
                            && NetStateUtil.isWifi(AppContextHolder.context) && tipsItem.pendingCount >= 20) {
                        tipsItem.flags |= 0x10;
                        tipsItem.buttonText = UIUtil.getString(R.string.accelerate_now);
                    }
                } else {
                    ReportFacade.report(81149);
                }
                tipsView.showTips(tipsItem);
            }
            // Runs after every branch above, so a tip arriving during choose mode is prepared but
            // left invisible; onModeChanged case 5 makes it visible again.
            if (inChooseMode) {
                if (tipsView != null && tipsView.getVisibility() == View.VISIBLE) {
                    tipsView.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Tips carrying flag 16 (0x10) get type-specific handling and return early, so the style
        // 2/4 click report at the end fires only for tips without that flag.
        @Override
        public void onTipsClick(int cancelId, TipsItem tipsItem) {
            if (tipsItem == null || !isActivityAlive()) {
                return;
            }

            if (tipsItem.hasFlag(16)) {
                if (tipsItem.type == 268435456L) {
                    // Only the right-hand button dismisses this tip; it writes false under this
                    // preference key and then removes the tip from TipsManager.
                    if (cancelId == R.id.new_tips_right_tv) {
                        PrefStore.getInstance().putBoolean("C_F_C_N_G_H_M", false);
                        TipsManager.getInstance().removeTips(tipsItem);
                    }
                } else if (tipsItem.type == 1L) {
                    // Removes the backup tip before opening the backup page, then reports the
                    // click.
                    TipsManager.getInstance().removeTips(tipsItem);
                    UIUtil.openBackupPage(CloudSpaceMainOldActivity.this, 83, true, true);
                    ReportFacade.report(83600);
                } else {
                    // Any other flagged tip has a single action, acceleration, and only when the
                    // tap was on the right-hand button.
                    if (AccelerateManager.enabled) {
                        // 如果点的是那个Tips的【立即加速】
                        if (cancelId == R.id.new_tips_right_tv) {
                            AccelerateManager.start(CloudSpaceMainOldActivity.this);
                        }
                    }
                }
                return;
            }

            if (tipsItem.style == 2 || tipsItem.style == 4) {
                ReportFacade.report(81150);
            }
        }

        // Hides the bar only for the types handled here (1, 2, 4, 134217728, 268435456); other
        // types leave it as it is. Returns early when the bar is already gone or the activity is
        // no longer alive.
        @Override
        public void onTipsHide(TipsItem tipsItem) {
            // 从展示状态 变为不展示
            if (tipsView == null || tipsView.getVisibility() == View.GONE || !isActivityAlive()) {
                return;
            }
            if (tipsItem.type != 2L && tipsItem.type != 4L) {
                if (134217728L == tipsItem.type) {
                    tipsView.setVisibility(View.GONE);
                } else if (tipsItem.type == 268435456L) {
                    tipsView.setVisibility(View.GONE);
                } else if (tipsItem.type == 1L) {
                    tipsView.setVisibility(View.GONE);
                }
            } else {
                tipsView.setVisibility(View.GONE);
            }
        }

        @Override
        public String getName() {
            return logTag;
        }

        @Override
        public long getTipsTypes() {
            return 402653191L;
        }

    };

    /**
     * Order matters: the layout must be set before views are looked up, and readIntentExtras must
     * allocate fragmentTags before initViews passes the array to the pager adapter. The EventBus
     * and tips listeners registered here are removed in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_space);
        readIntentExtras();
        initViews();
        executor = Executors.newSingleThreadExecutor();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        EventBus.getDefault().register(this);
        TipsManager.getInstance().addListener(mainTipsListener);
        TipsManager.getInstance().addListener(backgroundTipsListener);
        LogUtil.i(logTag, "onCreate");
        ReportFacade.report(80090);
    }

    /**
     * Allocates the three fragment tag slots and reads the jump_unique extra; hasJumpUnique
     * becomes true only for a non-empty value. Any Throwable while reading the intent is
     * swallowed, leaving the defaults.
     */
    private void readIntentExtras() {
        getIntent();

        fragmentTags = new String[3];

        try {
            jumpUnique = getIntent().getStringExtra("jump_unique");
            if (!TextUtils.isEmpty(jumpUnique)) {
                hasJumpUnique = true;
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Looks up and wires every view, builds the pager and tag search UI, then fills storage info
     * and triggers a cloud refresh. The VIP level-2 check here decides the initial gold tint and
     * tab icon; later changes go through syncGoldTheme.
     */
    private void initViews() {
        NoticeUtil.initPage(this, 2);
        boolean isVip = AccountManager.getInstance().isVip(2);
        if (isVip) {
            setTintBarColor(R.color.cloud_night_back_gold_color);
        }
        tabLayout = findViewById(R.id.cloud_tab_layout);
        tabLayoutBg = findViewById(R.id.cloud_tab_layout_bg);

        viewPager = (ControlScrollViewPager) findViewById(R.id.vp_cloud_album);
        viewPager.setScrollable(true);

        tabViews = new View[3];

        allPhotoIcon = (ImageView) findViewById(R.id.cloud_all_photo);
        faceIcon = (ImageView) findViewById(R.id.cloud_face_classify);
        photoClassifyIcon = (ImageView) findViewById(R.id.cloud_photo_classify);
        if (isVip) {
            allPhotoIcon.setImageResource(R.mipmap.icon_cloud_all_pic_glod);
        }

        tabViews[0] = allPhotoIcon;
        tabViews[1] = faceIcon;
        tabViews[2] = photoClassifyIcon;

        // Tab 0 starts selected to match currentTab's initial value of 0.
        tabViews[0].setSelected(true);
        for (View v : tabViews) {
            v.setOnClickListener(this);
        }

        findViewById(R.id.cloud_all_photo).setOnClickListener(this);
        findViewById(R.id.cloud_face_classify).setOnClickListener(this);
        findViewById(R.id.cloud_photo_classify).setOnClickListener(this);


        // Besides the selected states, selectTab(0) removes the tab-1-only tip if it is showing.
        selectTab(currentTab);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    currentPage = 0;
                }
                updateTabIcons(position);
                previousTab = currentTab;
                currentTab = position;
                selectTab(currentTab);

                FragmentManager fm = getSupportFragmentManager();
                if (fragmentTags != null) {
                    if (previousTab != currentTab && previousTab >= 0 && previousTab < fragmentTags.length) {
                        Fragment page = fm.findFragmentByTag(fragmentTags[previousTab]);
                        if (page instanceof BaseFragment) {
                            ((BaseFragment) page).onPageHide();
                        }
                    }
                    if (fragmentTags != null && currentTab >= 0 && currentTab < fragmentTags.length) {
                        Fragment page = fm.findFragmentByTag(fragmentTags[currentTab]);
                        if (page instanceof BaseFragment) {
                            ((BaseFragment) page).onPageShow();
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The adapter gets the shared tag array before being attached to the pager.
        pagerAdapter = new CloudPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setFragmentTags(fragmentTags);
        viewPager.setOffscreenPageLimit(3);             // 设置缓存数量为 3 ， 即所有Fragment都不会被销毁
        viewPager.setAdapter(pagerAdapter);
        // Always true here, so pageFragment is page 0's fragment as returned by the adapter.
        if (currentPage == 0) {
            pageFragment = (CloudAllPhotoFragment) pagerAdapter.getItem(0);
        }
        lineTop = findViewById(R.id.view_line_top);
        lineBottom = findViewById(R.id.view_line_bottom);

        shieldImage = (ImageView) findViewById(R.id.cloud_shield_iv);
        ctlTitle = (CollapsingToolbarLayout) findViewById(R.id.ctl_title);
        ctlTitleTag = (CollapsingToolbarLayout) findViewById(R.id.ctl_title_tag);
        appBarLayout = (AppBarLayout) findViewById(R.id.abl_main);
        // Every collapse or expand of the app bar now drives onOffsetChanged, which fades titles
        // and moves the avatar.
        appBarLayout.addOnOffsetChangedListener(this);

        albumBg = (ImageView) findViewById(R.id.iv_cloud_album_bg);
        headLayout = (RelativeLayout) findViewById(R.id.cloud_head_ly);
        storageTimeLabel = (TextView) findViewById(R.id.tv_storage_time_label);
        headImage = (CircleImageView) findViewById(R.id.iv_head);
        headImage.setEnabled(true);
        headImage.setOnClickListener(this);
        //头像添加变色描边
        headImage.setBorderColor(isVip ? UIUtil.getColor(R.color.standard_black) : UIUtil.getColor(R.color.slim_edge));
        headImage.setBorderWidth(UIUtil.dp2px(1.0F));

        findViewById(R.id.inc_storage_info).setOnClickListener(this);

        shieldImage = (ImageView) findViewById(R.id.cloud_shield_iv);
        dividerLine = findViewById(R.id.cloud_divider_line);
        mainTitleText = (TextView) findViewById(R.id.main_title_tv);
        mainTitleText.setVisibility(View.VISIBLE);

        titleBar = findViewById(R.id.iv_title_bar);
        accountNameText = (TextView) findViewById(R.id.tv_cloud_album_account_name);
        totalStorageLabel = (TextView) findViewById(R.id.tv_total_storage_label);
        storageUsageLabel = (TextView) findViewById(R.id.tv_storage_usage_label);
        if (AccountManager.getInstance().isLogin()) {
            accountNameText.setText(AccountManager.getInstance().getNickName());
        }

        chooseAllText = (TextView) findViewById(R.id.tv_right);
        chooseAllText.setOnClickListener(this);

        backButton = findViewById(R.id.main_title_back_btn);
        backButton.setOnClickListener(this);

        totalStorageText = (TextView) findViewById(R.id.tv_total_storage);
        storageUsageText = (TextView) findViewById(R.id.tv_storage_usage);
        topBarShadow = (ImageView) findViewById(R.id.iv_top_bar_shadow);

        // A zero-duration fade only makes these draw transparent at once; their visibility
        // property stays VISIBLE, and updateTopBarVisibility fades them back in.
        fadeView(titleBar, 0L, View.INVISIBLE);
        fadeView(topBarShadow, 0L, View.INVISIBLE);

        titleLayout = findViewById(R.id.fl_title_layout);
        storageInfoLayout = findViewById(R.id.fl_storage_info);
        totalStorageText = (TextView) findViewById(R.id.tv_total_storage);
        storageUsageText = (TextView) findViewById(R.id.tv_storage_usage);
        storageLeftTime = (TextView) findViewById(R.id.tv_storage_left_time);

        addStorageText = (TextView) findViewById(R.id.tv_add_storage);
        addStorageText.setVisibility(View.VISIBLE);
        addStorageText.setClickable(true);
        addStorageText.setOnClickListener(this);
        // Visibility was set to VISIBLE just above, so the exposure reports fire once per
        // initViews call.
        if (addStorageText.getVisibility() == View.VISIBLE) {
            ReportFacade.report(80602);
            EventReporter.report("Exposure_CloudAlbum");
        }

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coord_main_layout);
        // The avatar's size and position are known only after layout, so computeHeadLayout waits
        // for the first pre-draw. The listener removes itself to run once, and returning true lets
        // that frame draw.
        headImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                headImage.getViewTreeObserver().removeOnPreDrawListener(this);
                computeHeadLayout();
                return true;
            }
        });

        //下载分享底栏
        downloadLayout = findViewById(R.id.detail_photo_download_layout);
        downloadLayout.setOnClickListener(this);
        shareLayout = findViewById(R.id.detail_photo_share_layout);
        shareLayout.setOnClickListener(this);
        findViewById(R.id.detail_photo_moment_layout).setOnClickListener(this);
        momentIcon = findViewById(R.id.cloud_photo_moment_iv);
        momentText = findViewById(R.id.detail_photo_moment_text);

        //删除
        removeLayout = findViewById(R.id.detail_photo_remove_layout);
        removeLayout.setOnClickListener(this);

        moreLayout = findViewById(R.id.detail_photo_more_layout);
        moreLayout.setOnClickListener(this);

        editorCenter = (ImageView) findViewById(R.id.iv_editor_center);
        editorCenter.setImageDrawable(getResources().getDrawable(R.drawable.bottom_big_download));
        editorCenter.setOnClickListener(this);
        editorCenter.setVisibility(View.GONE);

        cloudAdd = (ImageView) findViewById(R.id.cloud_add);
        cloudAdd.setVisibility(View.GONE);
        cloudAdd.setOnClickListener(this);

        editorTopBar = findViewById(R.id.main_editor_top_bar);
        editorTopBar.findViewById(R.id.photo_editor_delete_button_thumb).setVisibility(View.GONE);

        editorTopBarMask = findViewById(R.id.main_editor_top_bar_mask);
        mainTopBar = findViewById(R.id.main_top_bar);

        bottomLayout = findViewById(R.id.ll_bottom_layout);
        bottomLayout.setVisibility(View.GONE);

        editorCenterAlone = findViewById(R.id.iv_editor_center_alone);
        editorCenterAlone.setVisibility(View.GONE);
        editorCenterAlone.setOnClickListener(this);

        cloudDownload = findViewById(R.id.cloud_download);
        cloudDownload.setVisibility(View.GONE);
        cloudDownload.setOnClickListener(this);

        downloadCountBottom = findViewById(R.id.download_count_bottom);
        downloadChooseAll = findViewById(R.id.download_choose_all);
        downloadChooseAll.setOnClickListener(this);

        tagLayout = (RelativeLayout) findViewById(R.id.rl_tag);
        mainTopBarSearch = findViewById(R.id.main_top_bar_search);
        topBar = findViewById(R.id.top_bar);
        titleExpand = findViewById(R.id.title_expand);
        titleExpand.setOnClickListener(this);
        cloudSearch = (ImageView) findViewById(R.id.cloud_search);
        cloudSearch.setVisibility(View.VISIBLE);
        cloudSearch.setOnClickListener(this);

        leftTagMask = findViewById(R.id.iv_left_selected_tag_mask);
        rightTagMask = findViewById(R.id.iv_right_selected_tag_mask);
        tagUpMask = findViewById(R.id.iv_tag_up_mask);
        tagDownMask = findViewById(R.id.iv_tag_down_mask);
        leftTagMask.setVisibility(View.GONE);
        rightTagMask.setVisibility(View.GONE);
        tagUpMask.setVisibility(View.GONE);
        tagDownMask.setVisibility(View.GONE);

        tagSearchView = (TagSearchView) findViewById(R.id.rv_tag);
        // Keys 1 to 3 are handed to TagSearchView, each paired with an icon resource.
        HashMap<Integer, Integer> res = new HashMap<>();
        res.put(1, R.mipmap.ic_tri_lite_red);
        res.put(2, R.mipmap.ic_tri_lite_green);
        res.put(3, R.mipmap.ic_tri_lite_blue);
        tagSearchView.setResourceMap(res);
        tagSearchView.setDataChangeListener(this);
        // updateTagMasks hides both masks while the tag view animates, so they are recomputed once
        // the animation ends.
        tagSearchView.setAnimListener(new TagSearchView.AnimListener() {
            @Override
            public void onAnimEnd() {
                super.onAnimEnd();
                updateTagMasks();
            }
        });
        tagSearchView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateTagMasks();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        chosenWordingText = (TextView) findViewById(R.id.tv_chosen_wording);
        chosenTagList = (RecyclerView) findViewById(R.id.rv_chosen_tag);
        chosenTagList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateChosenMasks();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        NCLinearLayoutManager linearLayoutManager = new NCLinearLayoutManager(this);
        linearLayoutManager.setModuleName("all_cloud_photo");
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        chosenTagList.setLayoutManager(linearLayoutManager);
        chosenTagList.setHasFixedSize(true);
        chosenTagList.addItemDecoration(new TagItemDecoration(this));
        chosenTags = new ArrayList<>();
        chosenTagAdapter = new SelectedTagAdapter(this, R.layout.holder_tag_selected, R.id.tv_tag_selected, chosenTags);
        // Tapping a chip looks up its TagItem, deselects it, drops it from the list and calls
        // updateTagSelection with mode 1, which reopens the full tag panel if other tags stay
        // selected. When findTag returns null the chip is left in place.
        chosenTagAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                TagItem item = tagSearchView.findTag(chosenTags.get(position));
                if (item != null) {
                    item.selected = false;
                    chosenTags.remove(position);
                    chosenTagAdapter.notifyDataSetChanged();
                    updateTagSelection(chosenTags, item, 1);
                }
            }
        });
        chosenTagList.setAdapter(chosenTagAdapter);
        findViewById(R.id.search_title_back_btn).setOnClickListener(this);
        findViewById(R.id.photo_editor_close_button).setOnClickListener(this);
        tipsView = (TipsViewS2) findViewById(R.id.cloud_tips_view);
        // Tips shown by the view report back through the same listener that fills it.
        tipsView.setTipsPushBridge(mainTipsListener);

        refreshStorageInfo();
        refreshCloudData();

        // The black-gold dialog opens only with a network, and the preference is then written
        // false.
        if (BlackGoldDialog.isCloudActivityShowDialog() && NetworkUtil.isNetworkAvailable(this)) {
            BlackGoldDialog.jump(this);
            PrefStore.getInstance().putBoolean("C_A_N_S_D", false);
        }

        // The tab strip gets the activity as click listener; a tap on its background reaches
        // onClick and, through the default case, the fragment.
        tabLayout.setOnClickListener(this);
    }

    /**
     * Swaps icons only in the gold theme; otherwise the icons rely on the selected state set by
     * selectTab. Positions outside 0 to 2 change nothing.
     */
    private void updateTabIcons(int position) {
        if (isGoldTheme) {
            if (position == 0) {
                allPhotoIcon.setImageResource(R.mipmap.icon_cloud_all_pic_glod);
                faceIcon.setImageResource(R.mipmap.icon_cloud_face_night);
                photoClassifyIcon.setImageResource(R.mipmap.icon_cloud_classify_night);
            } else if (position == 1) {
                allPhotoIcon.setImageResource(R.mipmap.icon_cloud_all_pic_night);
                faceIcon.setImageResource(R.mipmap.icon_cloud_face_glod);
                photoClassifyIcon.setImageResource(R.mipmap.icon_cloud_classify_night);
            } else if (position == 2) {
                allPhotoIcon.setImageResource(R.mipmap.icon_cloud_all_pic_night);
                faceIcon.setImageResource(R.mipmap.icon_cloud_face_night);
                photoClassifyIcon.setImageResource(R.mipmap.icon_cloud_classify_glod);
            }
        }
    }

    /**
     * Marks only the tab at position as selected and, when leaving tab 1, removes the tab-1-only
     * tip. The switch has only a default, so no tab-specific work follows.
     */
    private void selectTab(int position) {
        for (int i = 0; i < 3; i++) {
            tabViews[i].setSelected(position == i);
        }
        if (position != 1) {
            removeCloudTip();
        }
        switch (position) {
            default:
                return;
        }
    }

    /**
     * Handles clicks in two stages. The first switch covers views the activity owns. Then, while
     * the page-0 fragment is active, every click is passed to its onViewClick, including ones
     * already handled above, except cloud_add, which opens the photo picker instead. Tapping the
     * face tab, for example, both switches pages and reaches the fragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cloud_all_photo:
                selectTab(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.cloud_face_classify:
                selectTab(1);
                viewPager.setCurrentItem(1);
                break;
            case R.id.cloud_photo_classify:
                selectTab(2);
                viewPager.setCurrentItem(2);
                break;
            case R.id.title_expand:
                // A selected expand button means the full tag panel is open. Closing it falls back
                // to the chosen-tag bar when tags are chosen, otherwise the whole search is
                // cancelled.
                if (titleExpand.isSelected()) {
                    if (chosenTags.size() > 0) {
                        setTopBarMode(2);
                    } else {
                        cancelTagSearch();
                    }
                } else {
                    setTopBarMode(1);
                }
                break;
            case R.id.cloud_search:
                // Must exist before enterSearchMode, because loadTags reads cloudSpaceData on the
                // executor thread.
                if (cloudSpaceData == null) {
                    cloudSpaceData = new CloudTagSearchData();
                }
                // Paging stays locked during search; cancelTagSearch, resetSearchState and the
                // back key unlock it.
                viewPager.setScrollable(false);
                enterSearchMode();
                break;
            case R.id.search_title_back_btn:
                resetSearchState();
                break;
            case R.id.main_title_back_btn:
                finish();
                break;
            case R.id.iv_head:
                AccountActivity.start(this);
                ReportFacade.report(81231);
                break;
            case R.id.inc_storage_info:
                AccountActivity.start(this);
                ReportFacade.report(81231);
                break;
            case R.id.tv_add_storage:
                UIUtil.openPayPage((Activity) this, "cloud");
                ReportFacade.report(80603);
                EventReporter.report("EnterPay_CloudAlbum");
                break;
            default:
                break;
        }
        if (currentPage == 0) {
            BaseFragment frag = pageFragment;
            if (frag != null && frag.isActive()) {
                switch (v.getId()) {
                    // Closing the editor restores the gold tint, which choose mode replaced, and
                    // re-enables paging.
                    case R.id.photo_editor_close_button:
                        frag.onViewClick(v);
                        if (isGoldTheme) {
                            setTintBarColor(R.color.cloud_night_back_gold_color);
                        }
                        viewPager.setScrollable(true);
                        break;
                    case R.id.cloud_add:
                        openPhotoPicker();
                        break;
                    case R.id.tv_right:
                        frag.onViewClick(v);
                        break;
                    case R.id.detail_photo_moment_layout:
                        frag.onViewClick(v);
                        break;
                    case R.id.detail_photo_download_layout:
                        frag.onViewClick(v);
                        break;
                    case R.id.detail_photo_share_layout:
                        frag.onViewClick(v);
                        break;
                    case R.id.detail_photo_remove_layout:
                        frag.onViewClick(v);
                        break;
                    case R.id.detail_photo_lock_iv:
                        frag.onViewClick(v);
                        break;
                    default:
                        frag.onViewClick(v);
                        break;
                }
            }
        }

    }

    /**
     * Multi-select in upload mode; the chosen images go to UIUtil.uploadImages, and a green toast
     * appears when the upload starts.
     */
    private void openPhotoPicker() {
        PhotoSelector.create().setMultiSelect(true).setUploadMode(true).start(this, new SelectCallback() {
            @Override
            public void onSelected(FragmentActivity activity, List<AbsImageInfo> images) {
                UIUtil.uploadImages(CloudSpaceMainOldActivity.this, null, images, 25, new UIUtil.UploadCallback() {

                    @Override
                    public void onUploadStart(int i, long albumId) {
                        ToastUtil.show(R.string.begin_upload, ToastUtil.TipType.TYPE_GREEN);
                    }
                });
            }
        });
    }

    /**
     * Search works on page 0's fragment, so the pager first moves there from tabs 1 and 2. Tabs
     * are hidden, the fragment enters search and tags start loading.
     */
    private void enterSearchMode() {
        if (currentTab == 1 || currentTab == 2) {
            viewPager.setCurrentItem(0);
        }
        tabLayout.setVisibility(View.GONE);
        refreshPage();
        loadTags();
    }

    private void refreshPage() {
        pageFragment.enterSearch();
    }

    /**
     * Returns without showing the loading dialog when the fragment or its adapter is missing.
     * Otherwise getAllTags runs on the executor, and the UI-thread step dismisses the loading
     * dialog, shows the empty wording if no tags came back, fills the tag view and opens mode 1.
     */
    private void loadTags() {
        if (pageFragment == null || pageFragment.getAdapter() == null) {
            return;
        }
        isLoadingTags = true;
        showLoading(getString(R.string.waiting_please));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList tagItems = cloudSpaceData.getAllTags();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        if (CollectionUtils.isCollectionEmpty(tagItems)) {
                            chosenWordingText.setText(getString(R.string.no_tag_now));
                        }

                        tagSearchView.setData(tagItems);
                        titleExpand.setSelected(true);
                        setTopBarMode(1);
                    }
                });
            }
        });
    }

    private void setTopBarMode(int mode) {
        // Switching to the current mode is a no-op, so a mode's visibility changes run only on an
        // actual change.
        if (topBarMode == mode) {
            return;
        }

        // Only the 2-to-0 change leaves the tag panel expanded and just hides its masks; every
        // other switch to mode 0 collapses the panel.
        boolean isTagChanged = true;
        if (topBarMode == 2 && mode == 0) {
            isTagChanged = false;
        }

        topBarMode = mode;
        // The fragment learns the new mode before the bars are swapped.
        pageFragment.setSearchMode(topBarMode);
        updateChosenWording();

        switch (topBarMode) {
            case 0:
                mainTopBar.setVisibility(View.VISIBLE);
                mainTopBarSearch.setVisibility(View.INVISIBLE);
                ctlTitleTag.setVisibility(View.GONE);
                ctlTitle.setVisibility(View.VISIBLE);
                headLayout.setVisibility(View.VISIBLE);
                mainTitleText.setVisibility(View.VISIBLE);
                if (isTagChanged) {
                    setTagPanelVisible(false);
                } else {
                    hideTagMasks();
                }
                break;
            case 1:
                mainTopBar.setVisibility(View.INVISIBLE);
                mainTopBarSearch.setVisibility(View.VISIBLE);
                mainTitleText.setVisibility(View.INVISIBLE);
                setTagPanelVisible(true);
                ctlTitle.setVisibility(View.GONE);
                ctlTitleTag.setVisibility(View.VISIBLE);
                headLayout.setVisibility(View.INVISIBLE);
                titleExpand.setSelected(true);
                break;
            case 2:
                mainTopBar.setVisibility(View.INVISIBLE);
                mainTopBarSearch.setVisibility(View.VISIBLE);
                mainTitleText.setVisibility(View.INVISIBLE);
                // In the chosen-tag bar the full panel stays open only after a tag's photos have
                // been applied.
                if (hasTagSelection) {
                    setTagPanelVisible(true);
                } else {
                    setTagPanelVisible(false);
                }
                ctlTitle.setVisibility(View.GONE);
                ctlTitleTag.setVisibility(View.VISIBLE);
                headLayout.setVisibility(View.INVISIBLE);
                titleExpand.setSelected(false);
                break;
            default:
                break;
        }
    }

    /**
     * Hides the vertical scroll masks without collapsing the tag panel.
     */
    private void hideTagMasks() {
        tagUpMask.setVisibility(View.GONE);
        tagDownMask.setVisibility(View.GONE);
    }

    /**
     * While the tag view animates both masks are hidden. Otherwise the up mask shows when content
     * lies above the viewport and the down mask when content lies below it.
     */
    private void updateTagMasks() {
        if (tagSearchView.isAnimating()) {
            tagUpMask.setVisibility(View.GONE);
            tagDownMask.setVisibility(View.GONE);
            return;
        }
        if (!canScrollVertically(tagSearchView, -1)) {
            tagUpMask.setVisibility(View.GONE);
        } else {
            tagUpMask.setVisibility(View.VISIBLE);
        }
        if (!canScrollVertically(tagSearchView, 1)) {
            tagDownMask.setVisibility(View.GONE);
        } else {
            tagDownMask.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expanding shows the down mask only if the tag view can scroll down; collapsing hides both
     * masks.
     */
    private void setTagPanelVisible(boolean isVisible) {
        if (isVisible) {
            tagSearchView.expand();
            if (tagSearchView.canScrollDown()) {
                tagDownMask.setVisibility(View.VISIBLE);
            } else {
                tagDownMask.setVisibility(View.GONE);
            }
        } else {
            tagSearchView.collapse();
            tagUpMask.setVisibility(View.GONE);
            tagDownMask.setVisibility(View.GONE);
        }
    }

    /**
     * Right mask when chips extend past the right edge, left mask when the list has been scrolled
     * from its start.
     */
    private void updateChosenMasks() {
        if (!canScrollHorizontally(chosenTagList, 1)) {
            rightTagMask.setVisibility(View.GONE);
        } else {
            rightTagMask.setVisibility(View.VISIBLE);
        }
        if (!canScrollHorizontally(chosenTagList, -1)) {
            leftTagMask.setVisibility(View.GONE);
        } else {
            leftTagMask.setVisibility(View.VISIBLE);
        }
    }

    /**
     * range is content width minus visible width, and 0 means everything fits. Leftward needs
     * offset > 0; rightward treats the last pixel as the end, so with range 300 an offset of 299
     * already reports false.
     */
    private boolean canScrollHorizontally(RecyclerView view, int direction) {
        int offset = view.computeHorizontalScrollOffset();
        final int range = view.computeHorizontalScrollRange() - view.computeHorizontalScrollExtent();
        if (range == 0) return false;
        if (direction < 0) {
            return offset > 0;
        } else {
            return offset < range - 1;
        }
    }

    /**
     * Same rule as canScrollHorizontally, applied to vertical offset, range and extent.
     */
    private boolean canScrollVertically(RecyclerView view, int direction) {
        int offset = view.computeVerticalScrollOffset();
        final int range = view.computeVerticalScrollRange() - view.computeVerticalScrollExtent();
        if (range == 0) return false;
        if (direction < 0) {
            return offset > 0;
        } else {
            return offset < range - 1;
        }
    }

    /**
     * The placeholder wording shows only while no tag is chosen.
     */
    private void updateChosenWording() {
        if (chosenTags.isEmpty()) {
            chosenWordingText.setVisibility(View.VISIBLE);
        } else {
            chosenWordingText.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves search completely. The result is reported while chosenTags still holds the tags, the
     * top bar returns to mode 0 and the fragment's search is reset. Each chosen tag is then
     * removed from cloudSpaceData through updateTagSelection with -1, so the bar mode is not
     * touched. updateTagSelection does not modify chosenTags, so iterating it is allowed before
     * the final clear.
     */
    private void cancelTagSearch() {
        hasTagSelection = false;
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setScrollable(true);
        reportTagSearchResult();
        setTopBarMode(0);
        this.pageFragment.resetSearch();
        if (chosenTags.size() > 0) {
            for (String tag : chosenTags) {
                TagItem item = tagSearchView.findTag(tag);
                if (item != null) {
                    updateTagSelection(chosenTags, item, -1);
                }
            }
            chosenTags.clear();
        }
    }

    /**
     * Same exit as cancelTagSearch except that chosen tags are not passed to updateTagSelection,
     * so cloudSpaceData and the tag view keep their selection; only the local list is emptied.
     */
    private void resetSearchState() {
        hasTagSelection = false;
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setScrollable(true);
        reportTagSearchResult();
        setTopBarMode(0);
        pageFragment.resetSearch();
        if (chosenTags.size() > 0) {
            chosenTags.clear();
        }
    }

    /**
     * Reports only when tags are chosen, picking one of two events by whether the fragment's
     * adapter currently holds any results.
     */
    private void reportTagSearchResult() {
        if (chosenTags != null && chosenTags.size() > 0) {
            int count = pageFragment.getAdapter().getDataCount();
            if (count > 0) {
                ReportFacade.report(80562);
            } else {
                ReportFacade.report(80561);
            }
        }
    }

    /**
     * When cloudSpaceData already holds photos for the tag, the view, masks, chips and result list
     * refresh at once. Otherwise a loading dialog shows while CloudDataManager fetches the tag's
     * photos, which are stored and then refreshed the same way on the UI thread. The result list
     * is replaced only when getResultPhotos is not null. Nothing happens before search has created
     * cloudSpaceData.
     */
    @Override
    public void onTagSelected(ArrayList<String> tags, TagItem item) {
        if (cloudSpaceData != null) {
            if (cloudSpaceData.hasTagData(item)) {
                tagSearchView.refreshTags(cloudSpaceData.getTagData());
                updateTagMasks();
                // Takes the tag view's list as chosenTags by reference, so the chip adapter is
                // pointed at it again below.
                chosenTags = tags;
                updateChosenWording();
                hasTagSelection = true;
                chosenTagAdapter.setData(chosenTags);
                chosenTagAdapter.notifyDataSetChanged();
                updateChosenMasks();
                CloudPhotoAdapter fragment = pageFragment.getAdapter();
                ArrayList<CloudPhoto> photos = cloudSpaceData.getResultPhotos();
                if (photos != null) {
                    // The "init"/"sub_refresh" payload tells the fragment's adapter to load the
                    // given photos as its data.
                    RefreshPayload notifyData = new RefreshPayload("init", "sub_refresh");
                    notifyData.data = photos;
                    fragment.notifyData(notifyData);
                }
            } else {
                showLoading(getString(R.string.waiting_please));
                CloudDataManager.getInstance().loadTagPhotos(item.tagId, new TagPhotoRequest.Callback() {
                    @Override
                    public void onResult(final ArrayList<CloudPhoto> cloudPhotos) {
                        // The callback may arrive off the UI thread, so all view work is posted;
                        // item and tags are captured from the enclosing call.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                cloudSpaceData.putTagData(item, cloudPhotos);
                                tagSearchView.refreshTags(cloudSpaceData.getTagData());
                                updateTagMasks();
                                chosenTags = tags;
                                updateChosenWording();
                                hasTagSelection = true;
                                chosenTagAdapter.setData(chosenTags);
                                chosenTagAdapter.notifyDataSetChanged();
                                updateChosenMasks();
                                CloudPhotoAdapter fragment = pageFragment.getAdapter();
                                ArrayList<CloudPhoto> photos = cloudSpaceData.getResultPhotos();
                                if (photos != null) {
                                    RefreshPayload notifyData = new RefreshPayload("init", "sub_refresh");
                                    notifyData.data = photos;
                                    fragment.notifyData(notifyData);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Drops item from cloudSpaceData and refreshes the tag view. If other tags remain selected,
     * their combined results go to the fragment and the bar switches to topBarMode unless it is
     * -1; with none left, the fragment's search is reset. The chip click passes 1 and
     * cancelTagSearch passes -1.
     */
    public void updateTagSelection(ArrayList<String> tags, TagItem item, int topBarMode) {
        // Runs first, with chosenTags as it stands; the chip-click path has already removed the
        // tag, so the wording matches.
        updateChosenWording();
        if (cloudSpaceData != null) {
            cloudSpaceData.removeTag(item);
            tagSearchView.refreshTags(cloudSpaceData.getTagData());
            updateTagMasks();
            CloudPhotoAdapter fragment = this.pageFragment.getAdapter();
            if (cloudSpaceData.getSelectedCount() > 0) {
                ArrayList<CloudPhoto> photos = cloudSpaceData.getResultPhotos();
                if (photos != null) {
                    RefreshPayload notifyData = new RefreshPayload("init", "sub_refresh");
                    notifyData.data = photos;
                    fragment.notifyData(notifyData);
                }
                if (topBarMode != -1) {
                    setTopBarMode(topBarMode);
                }
            } else {
                if (pageFragment != null) {
                    pageFragment.resetSearch();
                }
            }
        }
    }

    /**
     * Mode codes from the photo list: 4 and 7 enter choose mode (4 shows the bottom action bar, 7
     * hides it), 5 leaves it, 8 hides add and download, 9 shows search, and 10 and 11 enable or
     * dim the bottom actions.
     */
    @Override
    public void onModeChanged(int actionMode) {

        switch (actionMode) {
            case 4:
                inChooseMode = true;
                // If search was started, tabs, paging and the normal bar are restored first;
                // paging is locked again just below for choose mode.
                if (isLoadingTags) {
                    tabLayout.setVisibility(View.VISIBLE);
                    viewPager.setScrollable(true);
                    setTopBarMode(0);
                }
                if (tipsView.getVisibility() == View.VISIBLE) {
                    tipsView.setVisibility(View.INVISIBLE);
                }
                viewPager.setScrollable(false);
                if (bottomLayout != null) {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                editorCenterAlone.setVisibility(View.GONE);
                editorTopBar.setVisibility(View.VISIBLE);
                editorTopBarMask.setVisibility(View.VISIBLE);
                chooseAllText.setVisibility(View.VISIBLE);
                mainTopBar.setVisibility(View.GONE);
                setChromeVisible(false);
                pageFragment.setChooseAllView((TextView) null);
                CloudPhotoAdapter fragment = pageFragment.getAdapter();
                // The select-all label shows the opposite of the adapter's current all-selected
                // state.
                if (fragment != null && fragment.isAllSelected()) {
                    chooseAllText.setText(getString(R.string.choose_no_all));
                } else {
                    chooseAllText.setText(getString(R.string.choose_all));
                }
                setTintBarResource(R.drawable.primary_white_gradient, true);
                break;
            case 5:
                inChooseMode = false;
                if (tipsView.getVisibility() == View.INVISIBLE) {
                    tipsView.setVisibility(View.VISIBLE);
                }
                if (bottomLayout != null) {
                    bottomLayout.setVisibility(View.GONE);
                }
                editorCenterAlone.setVisibility(View.GONE);
                downloadCountBottom.setVisibility(View.GONE);
                chooseAllText.setVisibility(View.GONE);
                editorTopBar.setVisibility(View.GONE);
                editorTopBarMask.setVisibility(View.GONE);
                mainTopBar.setVisibility(View.VISIBLE);
                if (isGoldTheme) {
                    setTintBarColor(R.color.cloud_night_back_gold_color);
                } else {
                    setTintBarResource(R.drawable.primary_white_gradient, true);
                }
                // With a tag selection applied, the chosen-tag bar comes back and the header stays
                // hidden; the break skips restoring the header.
                if (hasTagSelection) {
                    setTopBarMode(2);
                    setChromeVisible(false);
                    break;
                }
                setChromeVisible(true);
                break;
            case 7:
                inChooseMode = true;
                if (tipsView.getVisibility() == View.VISIBLE) {
                    tipsView.setVisibility(View.INVISIBLE);
                }
                viewPager.setScrollable(false);
                if (bottomLayout != null) {
                    bottomLayout.setVisibility(View.GONE);
                }
                editorTopBar.setVisibility(View.VISIBLE);
                editorTopBarMask.setVisibility(View.VISIBLE);
                chooseAllText.setVisibility(View.VISIBLE);
                mainTopBar.setVisibility(View.GONE);
                setChromeVisible(false);
                pageFragment.setChooseAllView((TextView) null);
                if (pageFragment.getAdapter().isAllSelected()) {
                    chooseAllText.setText(getString(R.string.choose_no_all));
                } else {
                    chooseAllText.setText(getString(R.string.choose_all));
                }
                setTintBarResource(R.drawable.primary_white_gradient, true);
                break;
            case 8:
                cloudDownload.setVisibility(View.GONE);
                cloudAdd.setVisibility(View.GONE);
                break;
            case 9:
                cloudSearch.setVisibility(View.VISIBLE);
                break;

            case 10:
                removeLayout.setEnabled(true);
                shareLayout.setEnabled(true);
                moreLayout.setEnabled(true);
                momentIcon.setEnabled(true);
                momentText.setEnabled(true);
                downloadLayout.setEnabled(true);

                removeLayout.setAlpha(1.0f);
                shareLayout.setAlpha(1.0f);
                moreLayout.setAlpha(1.0f);
                momentIcon.setAlpha(1.0f);
                momentText.setAlpha(1.0f);
                downloadLayout.setAlpha(1.0f);
                break;

            case 11:
                removeLayout.setEnabled(false);
                shareLayout.setEnabled(false);
                moreLayout.setEnabled(false);
                momentIcon.setEnabled(false);
                momentText.setEnabled(false);
                downloadLayout.setEnabled(false);

                // Dimmed to 0.3 alpha as well as disabled, so the actions look unavailable; case
                // 10 restores 1.0.
                removeLayout.setAlpha(0.3f);
                shareLayout.setAlpha(0.3f);
                moreLayout.setAlpha(0.3f);
                downloadLayout.setAlpha(0.3f);
                momentIcon.setAlpha(0.3f);
                momentText.setAlpha(0.3f);
                break;
            default:
                break;
        }
    }

    /**
     * Shows or hides the collapsing title, tab strip and avatar header together.
     */
    private void setChromeVisible(boolean b) {
        ctlTitle.setVisibility(b ? View.VISIBLE : View.GONE);
        tabLayout.setVisibility(b ? View.VISIBLE : View.GONE);
        headLayout.setVisibility(!b ? View.GONE : View.VISIBLE);
    }

    /**
     * Refreshes cloud data and purchases only for a logged-in account.
     */
    public void refreshCloudData() {
        if (AccountManager.getInstance().isLogin()) {
            CloudDataManager.getInstance().refresh();
            PaymentManager.getInstance().refresh();
        }
    }

    /**
     * One-time backup guide. It runs only while the preference is still true, local images are
     * loaded and no cloud data exists. Images not yet backed up are counted; if there are any and
     * no upload is running, the UI thread rechecks the activity, clears the preference so it never
     * repeats, and shows the tip with the count (12 images with 5 backed up gives 7).
     */
    @Override
    protected void onDelayInit() {
        super.onDelayInit();
        if (PrefStore.getInstance().getBoolean("C_F_C_N_G_B", true) && !LocalImageManager.getInstance().isLoading()
                && !CloudDataManager.getInstance().hasCloudData()) {
            ArrayList<ImageInfo> images = LocalImageManager.getInstance().getAllImages();
            int notBackedUp = 0;
            for (AbsImageInfo info : images) {
                if (!info.isBackedUp()) {
                    notBackedUp++;
                }
            }
            if (notBackedUp > 0 && !UploadTaskManager.getInstance().isRunning()) {
                int count = notBackedUp;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityAlive()) {
                            PrefStore.getInstance().putBoolean("C_F_C_N_G_B", false);
                            String text = String.format(getString(R.string.album_cloud_guide_backup_tips),
                                    Integer.valueOf(count));
                            // Type 1 is the one mainTipsListener renders with the upload icon and
                            // a backup button.
                            TipsManager.getInstance().showTips(1L, 25, 28, 4, text);
                        }
                    }
                });
            }
        }
    }

    /**
     * State 0 means logged in; onLoginStateChanged takes no action.
     */
    private void updateLoginState(int state) {
        onLoginStateChanged(state == 0);
    }

    private void onLoginStateChanged(boolean isLogin) {
        // 此页面无需处理
    }

    /**
     * The theme is synced first, then the avatar is decoded at 35dp from the account-id file in
     * the app's files directory; a null result downloads it instead, and any throw falls back to
     * the default image. The quota shows the account's totals, or the shared space's when one
     * exists.
     */
    private void refreshStorageInfo() {
        syncGoldTheme();
        AccountManager userInfo = AccountManager.getInstance();
        String header_path = AppContextHolder.context.getFilesDir() + File.separator + userInfo.getAccountId();
        try {
            Bitmap header = BitmapUtil.decodeFile(header_path, UIUtil.dp2px(35.0F), UIUtil.dp2px(35.0F), false);
            if (header != null) {
                showHeadBitmap(header);
            } else {
                loadAvatar(userInfo.getAvatarUrl());
            }
        } catch (Throwable e) {
            headImage.setImageResource(R.mipmap.account_default);
        }

        long totalBytes = userInfo.getTotalStorage();
        long usedBytes = userInfo.getUsedStorage();

        // 共享空间的容量
        ShareSpaceInfo spaceItem = AccountManager.getInstance().getShareSpace();
        if (spaceItem != null) {
            totalStorageLabel.setText(R.string.tab_me_cloud_home_capacity);
            storageUsageLabel.setText(R.string.tab_me_cloud_home_cap_use);
            totalBytes = spaceItem.getTotalStorage();
            usedBytes = spaceItem.getUsedStorage();
        }

        // Integer percentage, 0 when total is 0 and capped at 100. For 9 GB used of 10 GB this
        // gives 90, which is at least 85, so the warning colour applies.
        long percent = totalBytes == 0 ? 0 : usedBytes * 100 / totalBytes;
        if (percent > 100) {
            percent = 100;
        }
        String totalStorageStr = SizeUtil.formatSize(totalBytes);

        totalStorageText.setText(totalStorageStr);
        storageUsageText.setText(percent + "%");

        boolean alarm = false;
        try {
            if (percent >= 85) {
                storageUsageText.setTextColor(getResources().getColorStateList(R.color.cloud_text_warning_selector));
                alarm = true;
            } else {
                storageUsageText.setTextColor(getResources().getColorStateList(R.color.cloud_text_selector));
            }
        } catch (Exception e) {
            e.printStackTrace();
            alarm = false;
        }

        // Days left comes from the per-account cache (default -1) unless purchases exist. Then the
        // latest expireTime, compared in seconds, gives whole days rounded up and floored at 0: 36
        // hours ahead is 1.5, which becomes 2. The new value is cached.
        int daysLeft = PrefStore.getInstance().getInt("L_S_L_D" + AccountManager.getInstance().getAccountId(), -1);
        List<PurchasedProduct> pps = PaymentManager.getInstance().getPurchasedProducts();
        if (pps != null && pps.size() > 0) {
            long maxExpiredDate = 0;
            for (PurchasedProduct pp : pps) {
                maxExpiredDate = Math.max(maxExpiredDate, pp.expireTime);
            }
            daysLeft = (int) Math.ceil((double) (maxExpiredDate - System.currentTimeMillis() / 1000) / (60 * 60 * 24));
            if (daysLeft < 0) {
                daysLeft = 0;
            }
            PrefStore.getInstance().putInt("L_S_L_D" + AccountManager.getInstance().getAccountId(), daysLeft);
        }

        // -1 hides the row. 1 to 7 shows it in warning colour, 0 hides it, and both count as an
        // alarm. Over 7 shows it normally; the alarm selects the add-storage button.
        if (daysLeft == -1) {
            storageLeftTime.setVisibility(View.GONE);
            storageTimeLabel.setVisibility(View.GONE);
        } else if (daysLeft <= 7) {
            if (daysLeft > 0) {
                storageLeftTime.setText(String.valueOf(daysLeft));
                storageLeftTime.setTextColor(getResources().getColorStateList(R.color.cloud_text_warning_selector));
                storageLeftTime.setVisibility(View.VISIBLE);
                storageTimeLabel.setVisibility(View.VISIBLE);
                alarm = true;
            } else {
                storageLeftTime.setVisibility(View.GONE);
                storageTimeLabel.setVisibility(View.GONE);
                alarm = true;
            }
        } else {
            storageLeftTime.setText(String.valueOf(daysLeft));
            storageLeftTime.setTextColor(getResources().getColorStateList(R.color.cloud_text_selector));
            storageLeftTime.setVisibility(View.VISIBLE);
            storageTimeLabel.setVisibility(View.VISIBLE);
        }

        addStorageText.setSelected(alarm);
    }

    /**
     * Applies the theme only when VIP level 2 and the isGoldTheme flag disagree, so repeated calls
     * are cheap.
     */
    private void syncGoldTheme() {
        if (AccountManager.getInstance().isVip(2) && !isGoldTheme) {
            isGoldTheme = true;
            applyTheme(isGoldTheme);
        } else if (!AccountManager.getInstance().isVip(2) && isGoldTheme) {
            isGoldTheme = false;
            applyTheme(isGoldTheme);
        }
    }


    /**
     * Selected states switch the views' drawable and colour selectors between the gold and normal
     * variants, while backgrounds and the tint bar are set to the gold or white colour directly.
     */
    private void applyTheme(boolean isGoldTheme) {
        if (isGoldTheme) {
            mainTopBar.setBackgroundColor(UIUtil.getColor(R.color.cloud_night_back_gold_color));
            titleBar.setSelected(true);
            shieldImage.setSelected(true);
            dividerLine.setSelected(true);
            accountNameText.setSelected(true);
            addStorageText.setBackgroundResource(R.drawable.btn_add_cloud_storage_black_theme);
            addStorageText.setTextColor(getResources().getColorStateList(R.color.cloud_text_add_storage_selector));
            albumBg.setSelected(true);

            totalStorageText.setSelected(true);
            mainTitleText.setSelected(true);
            storageUsageText.setSelected(true);
            storageLeftTime.setSelected(true);
            totalStorageLabel.setSelected(true);
            storageUsageLabel.setSelected(true);
            backButton.setSelected(true);
            storageTimeLabel.setSelected(true);

            ctlTitle.setBackgroundColor(UIUtil.getColor(R.color.cloud_night_back_gold_color));
            titleLayout.setBackgroundColor(UIUtil.getColor(R.color.cloud_night_back_gold_color));
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.cloud_night_back_gold_color));
            albumBg.setBackgroundColor(getResources().getColor(R.color.cloud_night_back_gold_color));
            appBarLayout.setBackgroundColor(getResources().getColor(R.color.cloud_night_back_gold_color));
            setTintBarColor(R.color.cloud_night_back_gold_color);
            mainTitleText.setTextColor(UIUtil.getColor(R.color.standard_font_sub_color));
            mainTopBarSearch.setBackgroundColor(UIUtil.getColor(R.color.cloud_night_back_gold_color));
            tabLayout.setBackgroundColor(UIUtil.getColor(R.color.cloud_night_back_gold_color));
            lineTop.setSelected(true);
            lineBottom.setSelected(true);

        } else {
            mainTopBar.setBackgroundColor(UIUtil.getColor(R.color.standard_white));
            titleBar.setSelected(false);
            shieldImage.setSelected(false);
            dividerLine.setSelected(false);
            accountNameText.setSelected(false);
            addStorageText.setBackgroundResource(R.drawable.btn_add_cloud_storage);
            addStorageText.setTextColor(getResources().getColorStateList(R.color.standard_white));
            albumBg.setSelected(false);

            totalStorageText.setSelected(false);
            mainTitleText.setSelected(false);
            storageUsageText.setSelected(false);
            storageLeftTime.setSelected(false);
            totalStorageLabel.setSelected(false);
            storageUsageLabel.setSelected(false);
            backButton.setSelected(false);
            storageTimeLabel.setSelected(false);

            headLayout.setBackgroundColor(UIUtil.getColor(R.color.standard_white));
            ctlTitle.setBackgroundColor(UIUtil.getColor(R.color.standard_white));
            titleLayout.setBackgroundColor(UIUtil.getColor(R.color.standard_white));
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.standard_white));
            albumBg.setBackgroundColor(getResources().getColor(R.color.standard_white));
            appBarLayout.setBackgroundColor(getResources().getColor(R.color.standard_white));
            setTintBarResource(R.color.standard_white, true);
            mainTitleText.setTextColor(UIUtil.getColor(R.color.standard_white));
            mainTopBarSearch.setBackgroundColor(UIUtil.getColor(R.color.standard_white));
            tabLayout.setBackgroundColor(UIUtil.getColor(R.color.standard_white));
            lineTop.setSelected(false);
            lineBottom.setSelected(false);
        }
    }

    /**
     * On a pool thread the avatar is downloaded, saved as JPEG at quality 100 under the account id
     * and then shown. A null download does nothing, and save errors are only printed.
     */
    private void loadAvatar(final String avatarUrl) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapDownloader.download(avatarUrl);
                if (bitmap != null) {
                    try {
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                        FileUtil.saveFile(AppContextHolder.context, AccountManager.getInstance().getAccountId(), output.toByteArray());
                        showHeadBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Posts to uiHandler so background threads such as loadAvatar can call it; a null bitmap or
     * view is ignored.
     */
    private void showHeadBitmap(final Bitmap bitmap) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bitmap == null || headImage == null) {
                    return;
                }
                headImage.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Repeated offsets are skipped. alpha is the collapsed fraction from 0 to 1: with a range of
     * 400 and an offset of -120 it is 0.3, which hides the title (at least 0.1) and the storage
     * info (at least 0.3), keeps the top bar hidden (below 0.6) and moves the avatar partway.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (lastScrollOffset == verticalOffset) {
            return;
        }
        lastScrollOffset = verticalOffset;
        int totalRange = appBarLayout.getTotalScrollRange();
        float alpha = (float) Math.abs(verticalOffset) / totalRange;
        updateTitleVisibility(alpha);
        updateTopBarVisibility(alpha);
        updateStorageInfoVisibility(alpha);
        updateHeadPosition(alpha);
    }

    /**
     * Fades the storage block out at 30% collapse and back in below it; the flag keeps each fade
     * from restarting on every offset.
     */
    private void updateStorageInfoVisibility(float alpha) {
        if (alpha >= 0.3f) {
            if (isStorageInfoShown) {
                // 隐藏
                fadeView(storageInfoLayout, 200L, View.INVISIBLE);
                isStorageInfoShown = false;
            }
        } else {
            if (!isStorageInfoShown) {
                // 显示
                fadeView(storageInfoLayout, 200L, View.VISIBLE);
                isStorageInfoShown = true;
            }
        }
    }

    /**
     * Three zones. Above 0 up to 0.5 the avatar moves linearly, with remain / 0.5 going from 1 to
     * 0; at alpha 0.25 it sits halfway between the big and small top and x. Above 0.5 it is pinned
     * small, and at 0 it returns to the big size once computeHeadLayout has run. The shield scales
     * with the head and sits at 0.6 of the head width from its corner.
     */
    private void updateHeadPosition(float alpha) {
        if (alpha > 0 && alpha <= 0.5f) {
            float remain = 0.5f - alpha;

            int top = (int) ((bigHeadY - smallHeadTopMargin) * remain / 0.5f + smallHeadTopMargin);
            int x = (int) (remain * (bigHeadX - smallHeadX) / 0.5f + smallHeadX);

            if (top >= smallHeadTopMargin) {
                headImage.setY(top);
                headImage.setX(x);
                // With headScaleSlope from computeHeadLayout, size equals smallHeadSize at the
                // small top margin and bigHeadSize at bigHeadY.
                float size = (top - smallHeadTopMargin) * headScaleSlope + smallHeadSize;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headImage.getLayoutParams();
                params.height = params.width = (int) size;
                headImage.setBorderWidth(UIUtil.dp2px(3.0F));
                headImage.setLayoutParams(params);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) shieldImage.getLayoutParams();
                lp.width = (int) (size / bigHeadSize * shieldWidth);
                lp.height = (int) (size / bigHeadSize * shieldHeight);
                shieldImage.setLayoutParams(lp);
                shieldImage.setX((int) (x + params.width * 0.6));
                shieldImage.setY((int) (top + params.width * 0.6));
            }
        } else if (alpha > 0.5f) {
            headImage.setY(smallHeadTopMargin);
            headImage.setX(smallHeadX);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headImage.getLayoutParams();
            params.width = (int) smallHeadSize;
            params.height = (int) smallHeadSize;
            headImage.setLayoutParams(params);
            headImage.setBorderWidth(UIUtil.dp2px(1.5f));

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) shieldImage.getLayoutParams();
            lp.width = (int) (smallHeadSize / bigHeadSize * shieldWidth);
            lp.height = (int) (smallHeadSize / bigHeadSize * shieldHeight);
            shieldImage.setLayoutParams(lp);
            shieldImage.setX((int) (smallHeadX + params.width * 0.6));
            shieldImage.setY((int) (smallHeadTopMargin + params.width * 0.6));
        } else if (alpha == 0) {
            if (bigHeadSize != 0) {
                headImage.setY(bigHeadY);
                headImage.setX(bigHeadX);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headImage.getLayoutParams();
                params.width = (int) bigHeadSize;
                params.height = (int) bigHeadSize;
                headImage.setBorderWidth(UIUtil.dp2px(3.0F));
                headImage.setLayoutParams(params);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) shieldImage.getLayoutParams();
                lp.width = (int) (bigHeadSize / bigHeadSize * shieldWidth);
                lp.height = (int) (bigHeadSize / bigHeadSize * shieldHeight);
                shieldImage.setLayoutParams(lp);

                shieldImage.setX((int) (bigHeadX + params.width * 0.6));
                shieldImage.setY((int) (bigHeadY + params.width * 0.6));
            }
        }
    }

    /**
     * Each value is filled only while still 0, so the first pre-draw fixes them. The small head is
     * 40dp, 9dp from the top and centred, since >> 1 halves: a 1080px screen with a 120px head
     * gives x = 480. headScaleSlope is size change per pixel of travel: big 240, small 120,
     * bigHeadY 249 and margin 27 give 120 / 222, about 0.54.
     */
    private void computeHeadLayout() {
        if (smallHeadSize == 0) {
            smallHeadSize = UIUtil.dp2px(40.0F);
        }
        if (smallHeadTopMargin == 0) {
            smallHeadTopMargin = UIUtil.dp2px(9.0F);
        }
        if (smallHeadX == 0) {
            smallHeadX = (ScreenUtils.getScreenWidth((Context) this) - (int) smallHeadSize) >> 1;
        }
        if (bigHeadSize == 0) {
            bigHeadSize = headImage.getWidth();
        }
        if (shieldHeight == 0) {
            shieldHeight = shieldImage.getHeight();
        }
        if (shieldWidth == 0) {
            shieldWidth = shieldImage.getWidth();
        }
        shieldAspect = shieldHeight / shieldWidth;
        if (bigHeadY == 0) {
            bigHeadY = headImage.getY();
        }
        if (bigHeadX == 0) {
            bigHeadX = headImage.getX();
        }
        if (headScaleSlope == 0) {
            headScaleSlope = (bigHeadSize - smallHeadSize) / (bigHeadY - smallHeadTopMargin);
        }
    }

    /**
     * At 60% collapse the compact title bar and its shadow fade in over 500ms while the background
     * image fades out, and the reverse happens below that point.
     */
    private void updateTopBarVisibility(float alpha) {
        if (alpha >= 0.6f) {
            if (!isTopBarShown) {
                fadeView(titleBar, 500L, View.VISIBLE);
                fadeView(topBarShadow, 500L, View.VISIBLE);
                fadeView(albumBg, 500L, View.INVISIBLE);
                isTopBarShown = true;
            }
        } else {
            if (isTopBarShown) {
                fadeView(titleBar, 500L, View.INVISIBLE);
                fadeView(topBarShadow, 500L, View.INVISIBLE);
                fadeView(albumBg, 500L, View.VISIBLE);
                isTopBarShown = false;
            }
        }

    }

    /**
     * Only the drawn alpha is animated, and fillAfter keeps the end alpha. The visibility argument
     * just picks the direction and is never applied, so the view's layout and touch handling stay
     * as before.
     */
    public static void fadeView(View view, long duration, int visibility) {
        AlphaAnimation animation;
        if (visibility == View.VISIBLE) {
            // 显示
            animation = new AlphaAnimation(0.0F, 1.0F);
        } else {
            animation = new AlphaAnimation(1.0F, 0.0F);
        }
        animation.setDuration(duration);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }


    /**
     * The large title fades out at 10% collapse, before any other header change.
     */
    private void updateTitleVisibility(float alpha) {
        if (alpha >= 0.1f) {
            if (isTitleShown) {
                // 隐藏
                fadeView(mainTitleText, 200L, View.INVISIBLE);
                isTitleShown = false;
            }
        } else {
            if (!isTitleShown) {
                // 显示
                fadeView(mainTitleText, 200L, View.VISIBLE);
                isTitleShown = true;
            }
        }
    }

    /**
     * A NONE event shows the network tip only after rechecking that the network is really down.
     * Any other type dismisses this class's dialogs and removes the tip with code 22.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkChangeEvent event) {
        if (event != null) {
            if (event.netType == NetworkUtil.NetType.NONE) {
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    LogUtil.i("TAG", "net is not ok");
                    NoticeUtil.showNetworkTip(this);
                }
            } else {
                DialogManager.dismissDialog(getClass());
                TipsManager.getInstance().removeTipsByCode(22);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AccountEvent event) {
        // 200 marks login complete and refreshes cloud data, 201 passes the logged-out state, and
        // 505 closes the screen.
        if (event.getType() == 200) {
            // 登录完成
            updateLoginState(0);
            refreshCloudData();
        } else if (event.getType() == 201) {
            updateLoginState(1);
        } else if (event.getType() == 505) {
            finish();
        }
    }

    /**
     * Each dialog is built only while the activity is valid. Type 3 offers to retry all downloads,
     * 4 shows the mobile-network dialog with mode 1, and 6 offers the slimming screen when storage
     * is short.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadEvent event) {
        switch (event.type) {
            case 3:
                if (UIUtil.isActivityValid(this)) {
                    DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, CloudSpaceMainOldActivity.class);
                    builder.setTitle(R.string.str_notice)
                            .setMessage(getString(R.string.cloud_album_main_tips_download_error))
                            .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DownloadTaskManager.getInstance().retryAll();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    builder.create(2).show();
                }
                break;
            case 4:
                if (UIUtil.isActivityValid(this)) {
                    UIUtil.showMobileNetworkDialog(this, 1);
                }
                break;
            case 6:
                if (UIUtil.isActivityValid(this)) {
                    DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, CloudSpaceMainOldActivity.class);
                    builder.setMessage(getString(R.string.str_topbar_download_app_sdcard_not_enough))
                            .setTitle(R.string.str_notice)
                            .setPositiveButton(R.string.cleanup, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AlbumSlimmingActivity.start(CloudSpaceMainOldActivity.this);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    builder.create(2).show();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecentDeleteEvent event) {
        // Type 28 leaves tag search; resetSearchState also clears hasTagSelection.
        if (event.type == 28) {
            hasTagSelection = false;
            resetSearchState();
        }
    }

    /**
     * Non-10 types only act on 13 and 14, which reset the search unless the error code is one of
     * the four listed. For type 10 a re-login need takes priority; otherwise a successful
     * BackupResult triggers a full storage refresh and a report of the backed-up file type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudTaskEvent event) {
        int type = event.type;
        if (type != 10) {
            switch (type) {
                case 13:
                case 14:
                    if (event.errorCode != 9100000 && event.errorCode != 9100001 && event.errorCode != 9100002
                            && event.errorCode != 9200002) {
                        hasTagSelection = false;
                        resetSearchState();
                    }
                    break;
                default:
                    break;
            }
        } else if (event.needRelogin()) {
            updateLoginState(1);
            // The login dialog cannot be cancelled by the system; cancelling through the callback
            // closes the screen, and a completed login passes the logged-in state.
            LoginDialog.with(this)
                    .setMessage(Html.fromHtml(getString(R.string.dialog_login_msg_login_expire)))
                    .setCancelable(false)
                    .show(new LoginCallback() {
                        @Override
                        public void onLoginResult(boolean isLogin) {
                            if (AccountManager.getInstance().isLogin()) {
                                updateLoginState(0);
                            }
                        }

                        @Override
                        public void onCancel() {
                            super.onCancel();
                            finish();
                        }
                    });
        } else if (event.isSuccess() && event.data != null && event.data instanceof BackupResult) {
            // 全量刷新存储空间信息
            refreshStorageInfo();
            StatReporter.reportValue(82269,
                    StatValueUtil.getFileTypeValue(((BackupResult) event.data).photo.fileType));
        }
    }

    /**
     * Mirrors the download handler. Type 3 shows an upload-error dialog, 4 the mobile-network
     * dialog with mode 0, and 6 a storage-full dialog whose positive button opens the pay page;
     * exposure and click are reported separately.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UploadEvent event) {
        switch (event.type) {
            case 3:
                if (UIUtil.isActivityValid(this)) {
                    DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, CloudSpaceMainOldActivity.class);
                    builder.setMessage(getString(R.string.cloud_album_main_tips_upload_error))
                            .setTitle(R.string.str_notice)
                            .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    builder.create(2).show();
                }
                break;
            case 4:
                if (UIUtil.isActivityValid(this)) {
                    UIUtil.showMobileNetworkDialog(this, 0);
                }
                break;
            case 6:
                if (UIUtil.isActivityValid(this)) {
                    DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, CloudSpaceMainOldActivity.class);

                    builder.setMessage(getString(R.string.cloud_album_main_tips_upload_error_storage))
                            .setTitle(R.string.str_notice)
                            .setPositiveButton(R.string.get_more_storage, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    UIUtil.openPayPage((Activity) CloudSpaceMainOldActivity.this, "space");
                                    ReportFacade.report(80607);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    builder.create(2).show();
                    ReportFacade.report(80606);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudSpaceEvent event) {
        // Only type 0 matters, and only as a flag; the actual reset waits for onResume.
        if (event.type == 0) {
            needRefresh = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i(logTag, "onResume");
        // A pending refresh hides the tag title and cancels any tag search before the screen is
        // shown again.
        if (needRefresh) {
            ctlTitleTag.setVisibility(View.GONE);
            cancelTagSearch();
            needRefresh = false;
        }
        cloudSearch.setVisibility(View.VISIBLE);
        cloudSearch.setEnabled(true);
        // 当前用户未登录，直接关闭页面
        if (AccountManager.getInstance().isLogin()) {
            refreshCloudData();
            refreshStorageInfo();
        } else {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i(logTag, "onStop");
    }

    /**
     * Undoes the registrations from onCreate and releases cloudSpaceData. shutdownNow interrupts a
     * tag load still running, and a backup tip still on screen is removed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(logTag, "onDestroy");

        EventBus.getDefault().unregister(this);
        TipsManager.getInstance().removeListener(mainTipsListener);
        TipsManager.getInstance().removeListener(backgroundTipsListener);
        if (cloudSpaceData != null) {
            cloudSpaceData.release();
        }
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }

        // 关闭页面时，移除正在显示的备份 Tips
        removeBackupTip();
    }

    /**
     * Every finish path, including the login-expired and logout ones, gets the close animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_close_enter_anim, R.anim.activity_close_exit_vertical);
    }

    /**
     * Any key, not only back, shows the no-network toast while offline. The page-0 fragment
     * handles the key first, and if it does, the tint and paging are restored. Otherwise, if
     * search was entered, search is reset and the flag cleared. Both cases consume the key; only
     * the rest go to the default handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            NoticeUtil.showToast(UIUtil.getString(R.string.no_network_go_to_check));
        }

        boolean result = false;
        if (currentPage == 0) {
            BaseFragment frag = (CloudAllPhotoFragment) pagerAdapter.getItem(0);
            if (frag != null && frag.isActive()) {
                result = frag.handleKeyDown(keyCode, event);
            }
        }
        if (result) {
            if (isGoldTheme) {
                setTintBarColor(R.color.cloud_night_back_gold_color);
            }
            viewPager.setScrollable(true);
        } else {
            if (isLoadingTags) {
                resetSearchState();
                isLoadingTags = false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return true;
    }

    /**
     * Removes only the tip currently displayed, and only when it is the type-268435456 tip that
     * mainTipsListener shows on tab 1.
     */
    public void removeCloudTip() {
        if (tipsView != null && tipsView.getVisibility() == View.VISIBLE) {
            TipsItem tipsItem = tipsView.getCurrentTipsItem();
            if (tipsItem != null && tipsItem.type == 268435456L) {
                TipsManager.getInstance().removeTips(tipsItem);
            }
        }
    }

    /**
     * Same check for the type-1 backup tip; onDestroy calls it so the tip does not stay queued
     * once the screen closes.
     */
    public void removeBackupTip() {
        if (tipsView != null && tipsView.getVisibility() == View.VISIBLE) {
            TipsItem tipsItem = tipsView.getCurrentTipsItem();
            if (tipsItem != null && tipsItem.type == 1L) {
                TipsManager.getInstance().removeTips(tipsItem);
            }
        }
    }

    /**
     * The counts are not used by this activity.
     */
    @Override
    public void onSelectCountChanged(int count, int selectedCount, int all) {

    }

    @Override
    public void onAlbumTagChanged(final String albumTag, int count) {

    }
}
