/*
 * Hosts the app's main screen: a three-page ViewPager with three tabs, a top and bottom bar, and
 * an editor top and bottom bar that replace them while a page is in an editing mode. onCreate
 * builds and wires the views first, then starts data, account, cloud, update and reporting work
 * and handles the launch intent. Tab clicks and page swipes both end in selectTab, and
 * notifyFragmentVisibility tells the pages when they are hidden or shown. Editor-bar clicks and
 * key presses go to the current page fragment, and pages call back through applyMode, setTitleText
 * and onLayoutChanged. Event-bus events arrive through the onEventMainThread overloads, and every
 * register or listener added in onCreate or onResume is undone in onDestroy or onPause.
 */
package com.tencent.gallerymanager.ui;

import com.tencent.gallerymanager.util.DensityUtil;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.GalleryApp;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.account.AccountManager;
import com.tencent.gallerymanager.analytics.EventReporter;
import com.tencent.gallerymanager.check.AppChecker;
import com.tencent.gallerymanager.check.launch.LaunchChecker;
import com.tencent.gallerymanager.classify.ClassifyManager;
import com.tencent.gallerymanager.cloud.CloudManager;
import com.tencent.gallerymanager.cloudcmd.business.gif.GifShortcutConfig;
import com.tencent.gallerymanager.config.ConfigCache;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.config.RedDotManager;
import com.tencent.gallerymanager.data.AppConfig;
import com.tencent.gallerymanager.data.ImageDataManager;
import com.tencent.gallerymanager.data.ImageLoadManager;
import com.tencent.gallerymanager.event.AccountEvent;
import com.tencent.gallerymanager.event.AlbumEvent;
import com.tencent.gallerymanager.event.ApkDownloadEvent;
import com.tencent.gallerymanager.event.InitEvent;
import com.tencent.gallerymanager.event.LoginEvent;
import com.tencent.gallerymanager.event.UpdateEvent;
import com.tencent.gallerymanager.event.VipGiftEvent;
import com.tencent.gallerymanager.floatwindow.FloatWindowHelper;
import com.tencent.gallerymanager.listener.OnDataChangeListener;
import com.tencent.gallerymanager.listener.OnFrameActionListener;
import com.tencent.gallerymanager.listener.OnTabChangeListener;
import com.tencent.gallerymanager.payment.PaymentManager;
import com.tencent.gallerymanager.selection.ImageSelectionManager;
import com.tencent.gallerymanager.service.ReportService;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.stats.config.ReportPolicy;
import com.tencent.gallerymanager.story.OnScrollListener;
import com.tencent.gallerymanager.story.StoryChangeEvent;
import com.tencent.gallerymanager.story.StoryChangeInfo;
import com.tencent.gallerymanager.story.StoryObserverRegistry;
import com.tencent.gallerymanager.ui.base.BaseActivity2;
import com.tencent.gallerymanager.ui.dialog.DialogBuilder;
import com.tencent.gallerymanager.ui.fragment.base.PageFragment;
import com.tencent.gallerymanager.ui.login.ILoginListener;
import com.tencent.gallerymanager.ui.login.LoginDialogBuilder;
import com.tencent.gallerymanager.ui.more.MoreActivity;
import com.tencent.gallerymanager.ui.view.CloudButton;
import com.tencent.gallerymanager.ui.view.ControlScrollViewPager;
import com.tencent.gallerymanager.ui.view.TipsView;
import com.tencent.gallerymanager.update.UpdateManager;
import com.tencent.gallerymanager.util.DateUtil;
import com.tencent.gallerymanager.util.UIUtil;
import com.tencent.gallerymanager.util.ShortcutCreator;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.LogUtil;

import event.bus.core.EventBusHolder;

/**
 * Acts as the click handler for its own views, as a tab and data-change listener registered with
 * AccountManager and ClassifyManager, and as a scroll listener whose offsets fade the bars.
 */
public class FrameActivity extends BaseActivity2 implements View.OnClickListener, OnTabChangeListener, OnDataChangeListener, OnScrollListener {
    public static final String TAG = FrameActivity.class.getSimpleName();
    /**
     * Index of the page now shown; onPageSelected updates it, and currentFragment uses it to pick
     * the tag in fragmentTags.
     */
    int currentPage = 0;
    /**
     * Page shown before the last page change; notifyFragmentVisibility sends onPageHide to it only
     * when it differs from currentPage.
     */
    int lastPage = 0;
    /**
     * Tags used to look up page fragments by index; initCore creates it with three slots, so
     * currentFragment needs initCore to have run first.
     */
    String[] fragmentTags;
    TipsView tipsView;
    CloudButton cloudButton;
    View cloudAnchor;
    View floatTipView;
    View bottomBar;
    View editorCenter;
    View moreEntry;
    View moreRedDot;
    private View topBar, storyRedDot, topBarShadow, timeLineTab, storyTab, classifyTab, editorDelete, editorShare, bottomBarShadow,
            editorTopBar, editorBottomBar, closeEditor, editorRight, rlRoot, editorLayout;
    private ControlScrollViewPager viewPager;
    private androidx.fragment.app.FragmentPagerAdapter pagerAdapter;
    private TextView titleText, editorTitle;
    /**
     * Current bar layout, one of the values 3, 4 or 5 that applyMode stores; it starts at 5
     * (normal bars), and postScrollOffset reads it to choose how scrolling fades the bars.
     */
    private int layoutMode = 5;
    private boolean isDirty = false;
    private boolean isEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initCore: initCore posts a delayed task on rlRoot and, through
        // handleIntent, may call performClick on the tab views, and both would throw on null
        // fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        initViews();
        initCore();
        showGifGuide();
        LaunchChecker.check();
    }

    /**
     * Marks exactly one of the three tabs as selected; an index outside 0 to 2 leaves the current
     * selection unchanged.
     */
    private void selectTab(int index) {
        switch (index) {
            case 0:
                timeLineTab.setSelected(true);
                storyTab.setSelected(false);
                classifyTab.setSelected(false);
                break;
            case 1:
                timeLineTab.setSelected(false);
                storyTab.setSelected(true);
                classifyTab.setSelected(false);
                break;
            case 2:
                timeLineTab.setSelected(false);
                storyTab.setSelected(false);
                classifyTab.setSelected(true);
                break;
        }
    }

    /**
     * Starts the services this screen depends on and registers this activity with the event bus
     * and the account and classify managers, which onDestroy undoes in the same set.
     */
    private void initCore() {
        fragmentTags = new String[3];
        // Image loading starts only when the manager reports no images, so reopening the screen
        // with images already in memory does not reload them.
        if (ImageDataManager.getInstance().getImageCount() <= 0) {
            ImageDataManager.getInstance().loadImages();
        }
        AppConfig.getInstance().init();
        // Registration comes before the code below that can post events, so this activity is
        // already a subscriber when they are delivered.
        EventBusHolder.getDefault().register(this);
        if (AccountManager.getInstance().isLoggedIn()) {
            // When logged in but checkState reports false, an event is reported and a second login
            // check runs 2000 ms later on the UI thread through rlRoot, on top of the immediate
            // check below.
            if (!CloudManager.getInstance().checkState()) {
                ReportFacade.report(80138);
                rlRoot.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventReporter.checkLogin();
                    }
                }, 2 * 1000);
            }

            // Sync starts for every logged-in account, whether checkState passed or not.
            CloudManager.getInstance().startSync();
        }

        EventReporter.checkLogin();
        AccountManager.getInstance().addListener(this);
        ClassifyManager.getInstance().addListener(this);
        ImageLoadManager.getInstance().start();
        if (AccountManager.getInstance().isLoggedIn()) {
            PaymentManager.getInstance().queryVipInfo();
        }
        UpdateManager.getInstance().checkUpdate();
        // Handles extras of the intent that started the activity; later intents arrive through
        // onNewIntent instead.
        handleIntent(getIntent());
        if (AccountManager.getInstance().isVipAccount()) {
            PaymentManager.getInstance().checkVipGift(this);
        }

        // If images are still not loaded after the request above, an InitEvent with value 2 is
        // posted on the event bus.
        if (!ImageDataManager.getInstance().isLoaded()) {
            EventBusHolder.getDefault().post(new InitEvent(2));
        }
    }

    /**
     * Creates the GIF launcher shortcut at most once: the G_S_C_C preference is set to true right
     * after creation, so later launches skip the block, and nothing happens while
     * GifShortcutConfig is disabled.
     */
    private void showGifGuide() {
        if (GifShortcutConfig.isEnabled() && !PrefStore.getInstance().getBoolean("G_S_C_C", false)) {//如果这个数值不存在的话
            new ShortcutCreator().createShortcut(this, getString(R.string.gif_name), R.mipmap.ic_gif_launcher, ShortcutCreator.SHORTCUT_TYPE);
            PrefStore.getInstance().putBoolean("G_S_C_C", true);
            ReportFacade.report(80930);
        }
    }

    /**
     * Looks up every view, attaches this activity as the click listener, sets up the pager and the
     * one-time guide bubbles, and puts the screen in the time-line tab state.
     */
    private void initViews() {
        rlRoot = findViewById(R.id.rl_root);
        topBar = findViewById(R.id.include_top_bar);
        editorTopBar = findViewById(R.id.include_editor_top_bar);
        bottomBar = findViewById(R.id.include_bottom_bar);
        editorBottomBar = findViewById(R.id.include_editor_bottom_bar);
        editorLayout = findViewById(R.id.common_editor_layout);
        bottomBarShadow = findViewById(R.id.iv_bottom_bar_shadow);
        storyRedDot = findViewById(R.id.story_red_dot);
        moreEntry = findViewById(R.id.iv_frame_more_entry);
        moreRedDot = findViewById(R.id.iv_main_more_red_dot);
        // The more-entry red dot starts out mirroring RedDotManager; INVISIBLE rather than GONE
        // keeps its space in the layout.
        moreRedDot.setVisibility(RedDotManager.hasMoreRedDot() ? View.VISIBLE : View.INVISIBLE);
        cloudButton = (CloudButton) findViewById(R.id.btn_frame_cloud);
        titleText = (TextView) findViewById(R.id.tv_frame_top_bar_title);
        editorTitle = (TextView) findViewById(R.id.tv_editor_title);
        tipsView = (TipsView) findViewById(R.id.frame_tips_view);
        tipsView.setActivity(this);
        tipsView.setTipsViewListener(new TipsView.TipsViewListener() {
            @Override
            public void onHeightChanged(int maxHeight, int useAbleHeight, int marginHeight) {
                // The tips view reports a nonzero margin height while tips take space, and that
                // flag is passed on to setTipsShown.
                setTipsShown(marginHeight != 0);
            }
        });
        topBarShadow = findViewById(R.id.iv_top_bar_shadow);
        timeLineTab = findViewById(R.id.tv_frame_float_time_line);
        storyTab = findViewById(R.id.tv_frame_float_story);
        classifyTab = findViewById(R.id.tv_frame_float_classify);
        editorDelete = findViewById(R.id.iv_editor_delete);
        editorShare = findViewById(R.id.iv_editor_share);
        editorCenter = findViewById(R.id.iv_editor_center);
        closeEditor = findViewById(R.id.iv_close_editor);
        editorRight = findViewById(R.id.tv_editor_right);
        viewPager = (ControlScrollViewPager) findViewById(R.id.frame_view_pager);

        moreEntry.setOnClickListener(this);
        cloudButton.setOnClickListener(this);
        timeLineTab.setOnClickListener(this);
        storyTab.setOnClickListener(this);
        classifyTab.setOnClickListener(this);
        editorDelete.setOnClickListener(this);
        editorShare.setOnClickListener(this);
        editorCenter.setOnClickListener(this);
        closeEditor.setOnClickListener(this);
        editorRight.setOnClickListener(this);
        // Only the normal bars start visible; applyMode later swaps them for the editor bars.
        editorTopBar.setVisibility(View.INVISIBLE);
        editorBottomBar.setVisibility(View.INVISIBLE);

        UIUtil.setRippleBackground(timeLineTab, R.drawable.ripple_blue_boardless_bg, 0);
        UIUtil.setRippleBackground(storyTab, R.drawable.ripple_blue_boardless_bg, 0);
        UIUtil.setRippleBackground(classifyTab, R.drawable.ripple_blue_boardless_bg, 0);
        pagerAdapter = new FramePagerAdapter(this, getSupportFragmentManager());
        // An off-screen limit of 3 keeps all three pages alive as the user switches between them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Runs on swipes and on setCurrentItem alike, so the tab highlight and the
                // fragment show and hide callbacks follow the page however it changed.
                lastPage = currentPage;
                currentPage = position;
                selectTab(position);
                notifyFragmentVisibility();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        fitStatusBar(topBarShadow);
        if (FloatWindowHelper.shouldShowCloudGuide()) {
            // The pre-draw listener is never removed and runs before every frame; the null check
            // on cloudAnchor makes the guide appear only once, and returning true lets drawing go
            // on.
            cloudButton.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (cloudAnchor == null) {
                        int[] location = new int[2];
                        cloudButton.getLocationOnScreen(location);
                        // Anchors the guide at the button's horizontal center and 20 dp above its
                        // bottom; for a button at screen x 100 and y 50, 80 px wide and 120 px
                        // tall, on a screen where 20 dp is 60 px, the point is (140, 110).
                        int x = location[0] + (cloudButton.getRight() - cloudButton.getLeft()) / 2;
                        int y = location[1] + (cloudButton.getBottom() - cloudButton.getTop()) - DensityUtil.dp2px(FrameActivity.this, 20.0F);
                        cloudAnchor = FloatWindowHelper.showGuideView(FrameActivity.this, true, x, y, cloudButton.isLogined() ? getString(R.string.to_upload_cloud) : getString(R.string.click_to_login));
                    }
                    return true;
                }
            });

        }

        // Shows the privacy-space guide under the more entry at most once, as long as no guide
        // view is held in floatTipView; the LoginEvent 200 handler runs the same steps.
        if (floatTipView == null && FloatWindowHelper.shouldShowMoreGuide()) {
            moreEntry.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (floatTipView == null) {
                        // Showing the guide clears the more-entry red dot, both on screen and in
                        // RedDotManager.
                        moreRedDot.setVisibility(View.INVISIBLE);
                        RedDotManager.clearMoreRedDot();
                        int[] location = new int[2];
                        moreEntry.getLocationOnScreen(location);
                        // Both branches use the entry's horizontal center and a point 10 dp above
                        // its bottom; when the status bar is not translucent, its height is also
                        // subtracted from y.
                        if (statusBarManager.isTranslucent()) {
                            floatTipView = FloatWindowHelper.showGuideView(FrameActivity.this, true, location[0] + moreEntry.getWidth() / 2,
                                    location[1] + moreEntry.getHeight() - DensityUtil.dp2px(FrameActivity.this, 10.0F), getString(R.string.privacy_space));
                        } else {
                            floatTipView = FloatWindowHelper.showGuideView(FrameActivity.this, true, location[0] + moreEntry.getWidth() / 2,
                                    location[1] + moreEntry.getHeight() - DensityUtil.dp2px(FrameActivity.this, 10.0F) - statusBarManager.getConfig().getStatusBarHeight(),
                                    getString(R.string.privacy_space));
                        }
                        // Tapping the bubble removes it and opens MoreActivity, the same screen
                        // the more entry itself opens.
                        floatTipView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FloatWindowHelper.removeGuideView(FrameActivity.this, floatTipView);
                                MoreActivity.start(FrameActivity.this);
                            }
                        });
                    }
                    return true;

                }
            });

        }

        // Title type 1 writes the main title, and selectTab(0) matches the pager's first page.
        setTitleText(getString(R.string.str_bottom_bar_time_line), 1);
        selectTab(0);
        setImmersive(true);
        // The story red dot mirrors the AD_IS_RED_SSSS_D preference; tapping the story tab writes
        // false to it, and onDataChanged reads it again when story data changes.
        if (PrefStore.getInstance().getBoolean("AD_IS_RED_SSSS_D", false)) {
            storyRedDot.setVisibility(View.VISIBLE);
        } else {
            storyRedDot.setVisibility(View.INVISIBLE);
        }

        ReportFacade.report(80080);
    }

    /**
     * Sends onPageHide to the fragment of the previous page and onPageShow to the fragment of the
     * current page; indexes outside fragmentTags and fragments that are not PageFragment are
     * skipped.
     */
    final void notifyFragmentVisibility() {
        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        if (fragmentTags != null) {
            // With no real change (lastPage equal to currentPage), no hide is sent, so a page
            // never gets hide and show from the same call.
            if (lastPage != currentPage && lastPage >= 0 && lastPage < fragmentTags.length) {
                Fragment fragment = fm.findFragmentByTag(fragmentTags[lastPage]);
                if (fragment instanceof PageFragment) {
                    ((PageFragment) fragment).onPageHide();
                }

            }
            if (fragmentTags != null && currentPage >= 0 && currentPage < fragmentTags.length) {
                Fragment fragment = fm.findFragmentByTag(fragmentTags[currentPage]);
                if (fragment instanceof PageFragment) {
                    ((PageFragment) fragment).onPageShow();
                }
            }
        }
    }

    /**
     * Tab clicks switch the pager; the more and cloud buttons open their screens and clear their
     * guides; editor controls go to the current page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_frame_float_time_line:
                // selectTab is also called here so the highlight updates at once, even when
                // setCurrentItem leads to no page-selected callback, as when tapping the tab of
                // the page already shown.
                viewPager.setCurrentItem(0);
                selectTab(0);
                break;
            case R.id.tv_frame_float_story:
                viewPager.setCurrentItem(1);
                // Opening the story tab hides its red dot and stores false in the preference, so
                // the dot stays hidden on the next launch.
                storyRedDot.setVisibility(View.INVISIBLE);
                PrefStore.getInstance().putBoolean("AD_IS_RED_SSSS_D", false);
                selectTab(1);
                break;
            case R.id.tv_frame_float_classify:
                viewPager.setCurrentItem(2);
                selectTab(2);
                break;
            case R.id.iv_frame_more_entry:
                MoreActivity.start(this);
                moreRedDot.setVisibility(View.INVISIBLE);
                RedDotManager.clearMoreRedDot();
                // Closes the privacy-space guide if it was shown, since its target is being
                // opened.
                FloatWindowHelper.closeGuideView(this, floatTipView);
                break;
            case R.id.btn_frame_cloud:
                LoginDialogBuilder.with(this).setMessage(
                        Html.fromHtml(FrameActivity.this.getString(R.string.dialog_login_msg_open_cloud))
                ).show(new ILoginListener() {
                    @Override
                    public void onLoginStart() {

                    }

                    @Override
                    public void onLoginSuccess() {

                    }

                    @Override
                    public void onLoginFail() {

                    }

                    @Override
                    public void onLoginCancel() {

                    }
                });
                // The cloud guide has served its purpose once the button is tapped, so it is
                // removed whether or not login goes ahead.
                FloatWindowHelper.removeGuideView(this, cloudAnchor);
                break;
            case R.id.iv_editor_center:
                // Logged-out taps on the center editor button are reported; there is no break, so
                // execution falls into the shared case below and the tap still reaches the page.
                if (!AccountManager.getInstance().isLoggedIn()) {
                    ReportFacade.report(80130);
                }
                // 继续交给当前页面处理
            case R.id.iv_editor_delete:
            case R.id.iv_editor_share:
            case R.id.iv_close_editor:
            case R.id.tv_editor_right:
                dispatchViewClick(v);
                break;
        }
    }

    /**
     * Returns the fragment registered under the current page's tag; it needs fragmentTags to exist
     * (set up in initCore) and currentPage to be 0 to 2.
     */
    private Fragment currentFragment() {
        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        return fm.findFragmentByTag(fragmentTags[currentPage]);
    }

    /**
     * Editor-bar clicks are handled by the page shown, not here; pages that do not implement
     * OnFrameActionListener ignore them.
     */
    private void dispatchViewClick(View v) {
        Fragment fragment = currentFragment();
        if (fragment != null && fragment instanceof OnFrameActionListener) {
            ((OnFrameActionListener) fragment).onActionClick(v);
        }

    }

    /**
     * The current page sees the key first; if it returns false, the activity's default handling
     * runs, so Back falls through to the normal behavior unless the page takes it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment fragment = currentFragment();
        if (fragment != null && fragment instanceof OnFrameActionListener) {
            return ((OnFrameActionListener) fragment).onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity may be reused for a new intent, so its extras go through the same handler
        // used at creation.
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        // An exception thrown by the base onResume is printed, and the refresh, reporting and
        // checks below still run.
        try {
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageDataManager.getInstance().refresh();
        ReportFacade.report(80079);
        // Queued reports are sent only when ReportPolicy allows an upload now.
        if (ReportPolicy.shouldUpload()) {
            ReportFacade.commit();
            ReportFacade.commitAll();
        }
        // Registered on every resume and removed in onPause, so story change callbacks reach this
        // activity only while it is in the foreground.
        StoryObserverRegistry.getInstance().register(this);
        // A LoginEvent with value 4 is posted only while logged out and while the T_U_L_T
        // preference is false.
        if (!AccountManager.getInstance().isLoggedIn() && !PrefStore.getInstance().getBoolean("T_U_L_T", false)) {
            EventBusHolder.getDefault().post(new LoginEvent(4));
        }
        AppChecker.check();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the app is not marked as running, the report upload is handed to ReportService with
        // the extra upLoadReportInService set to 0; a failure to start the service is printed and
        // ignored.
        if (!GalleryApp.getInstance().isRunning()) {
            try {
                Intent i = new Intent(AppContextHolder.appContext, ReportService.class);
                i.putExtra("upLoadReportInService", 0);
                startService(i);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Undoes what initCore set up: the manager listeners and the event bus subscription, then
        // frees the Glide memory cache and the config cache.
        super.onDestroy();
        LogUtil.i("TAG", "onDestroy()");
        AccountManager.getInstance().removeListener(this);
        ClassifyManager.getInstance().removeListener(this);
        EventBusHolder.getDefault().unregister(this);
        com.bumptech.glide.Glide.get(getApplicationContext()).clearMemory();
        ConfigCache.release();
        // Cloud sync is stopped and released only for a logged-in account, matching initCore,
        // which starts it only in that case.
        if (AccountManager.getInstance().isLoggedIn()) {
            CloudManager.stopSync();
            CloudManager.release();
        }
        // Clears the running flag that onStop checks before starting the report service.
        GalleryApp.getInstance().setRunning(false);
        ImageLoadManager.getInstance().stop();
    }

    @Override
    protected void applyTopMargin(View v, int height) {
        if (v != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            params.setMargins(0, height, 0, 0);
            v.setLayoutParams(params);
        }
        if (editorTopBar != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editorTopBar.getLayoutParams();
            params.setMargins(0, height, 0, 0);
            editorTopBar.setLayoutParams(params);
        }
    }

    @Override
    protected void applyBottomMargin(View v, int height) {
        if (rlRoot != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rlRoot.getLayoutParams();
            params.setMargins(0, 0, 0, height);
            rlRoot.setLayoutParams(params);
        }
    }

    @Override
    protected View getTopBarView() {
        return topBar;
    }

    @Override
    protected View getContentView() {
        return rlRoot;
    }

    @Override
    public void onLayoutChanged(int type, int offset, int maxAvailableMargin) {
        // Only layout-change type 3 is handled; it turns tips on when the largest available margin
        // is nonzero.
        if (type == 3) {
            setTipsShown(maxAvailableMargin != 0);
        }
    }

    @Override
    public void applyMode(int mode) {
        switch (mode) {
            case 3:
                layoutMode = 3;
                //在选择模式下禁止滑动
                viewPager.setScrollable(false);
                editorRight.setVisibility(View.VISIBLE);
                topBar.setVisibility(View.INVISIBLE);
                editorTopBar.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.INVISIBLE);
                bottomBarShadow.setVisibility(View.INVISIBLE);
                editorBottomBar.setVisibility(View.VISIBLE);
                // Mode 3 differs from mode 4 only here: mode 4 shows the common editor layout and
                // mode 3 hides it.
                editorLayout.setVisibility(View.INVISIBLE);
                setStatusBarColor(R.color.standard_deep_blue);
                break;
            case 4:
                layoutMode = 4;
                viewPager.setScrollable(false);
                editorRight.setVisibility(View.VISIBLE);
                topBar.setVisibility(View.INVISIBLE);
                editorTopBar.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.INVISIBLE);
                bottomBarShadow.setVisibility(View.INVISIBLE);
                editorBottomBar.setVisibility(View.VISIBLE);
                editorLayout.setVisibility(View.VISIBLE);
                setStatusBarColor(R.color.standard_deep_blue);
                break;
            case 5:
                layoutMode = 5;
                viewPager.setScrollable(true);
                editorRight.setVisibility(View.INVISIBLE);
                topBar.setVisibility(View.VISIBLE);
                editorTopBar.setVisibility(View.INVISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                bottomBarShadow.setVisibility(View.VISIBLE);
                // Mode 5 does not touch editorLayout, so it keeps whatever visibility the last
                // editor mode gave it.
                editorBottomBar.setVisibility(View.INVISIBLE);
                setStatusBarColor(R.color.standard_trans_black);
                break;
            case 10:
                editorDelete.setEnabled(true);
                editorShare.setEnabled(true);
                editorDelete.setAlpha(1.0f);
                editorShare.setAlpha(1.0f);
                editorCenter.setEnabled(true);
                break;
            case 11:
                editorDelete.setEnabled(false);
                editorShare.setEnabled(false);
                // Disabled delete and share buttons are drawn at 30% opacity as well as being
                // disabled; the center button is only disabled.
                editorDelete.setAlpha(0.3f);
                editorShare.setAlpha(0.3f);
                editorCenter.setEnabled(false);
                break;
            case 12:
                refreshState();
                break;
        }
    }

    @Override
    public void setTitleText(String title, int type) {
        // Type 1 writes the main title, type 2 the editor title; other types are ignored.
        switch (type) {
            case 1:
                titleText.setText(title);
                break;
            case 2:
                editorTitle.setText(title);
                break;
        }
    }

    private void handleIntent(Intent intent) {
        // Any exception from reading or acting on the extras is printed, so a malformed intent
        // cannot stop creation or onNewIntent.
        try {
            handleIntentExtra(intent);
        } catch (Exception exception){
            exception.printStackTrace();
        }
    }

    private void handleIntentExtra(Intent intent){
        if (intent != null) {
            // A missing or empty extra_from does nothing; "upload" is accepted but does nothing;
            // any other unknown value switches to the time-line tab.
            String from = intent.getStringExtra("extra_from");
            if (!TextUtils.isEmpty(from)) {
                if (from.equals("cloud")) {
                    Intent intent2 = new Intent(this, CloudAlbumActivity.class);
                    startActivity(intent2);
                } else if (from.equals("more")) {
                    MoreActivity.start(this);
                } else if (from.equals("buy_vip")) {
                    QQVipPayWebViewActivity.start(this, getString(R.string.album_storage_add_more));
                    ReportFacade.report(80246);
                } else if (from.equals("classify")) {
                    // performClick goes through onClick, so the pager moves to page 2 and the tab
                    // highlight follows.
                    classifyTab.performClick();
                    ReportFacade.report(80544);
                } else if (from.equals("upload")) {
                } else {
                    timeLineTab.performClick();
                    ReportFacade.report(80080);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the register call in onResume.
        StoryObserverRegistry.getInstance().unregister(this);
    }

    //检测更新的消息回调
    public void onEventMainThread(UpdateEvent e) {
        // Only type 1 opens the update dialog; other types are ignored.
        switch (e.type) {
            case 1:
                UpdateManager.getInstance().showUpdateDialog(this);
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(ApkDownloadEvent e) {
        switch (e.type) {
            case 1:
                //通知红点更新
                if (moreRedDot != null) {
                    // Re-reads RedDotManager instead of simply showing the dot, so the dot matches
                    // the stored state even if it was cleared meanwhile.
                    moreRedDot.setVisibility(RedDotManager.hasMoreRedDot() ? View.VISIBLE : View.INVISIBLE);
                }
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(AlbumEvent event) {
        // An expired login on any event type except 12, 4 and 5 shows a toast, opens the login
        // dialog (a failure there is printed), clears the cloud login state and drops cloud items
        // from the selection.
        if (event.isLoginExpired() && event.type != 12 && event.type != 4
                && event.type != 5) {
            ToastUtils.show(R.string.cloud_album_expire, ToastUtils.TipType.TYPE_ORANGE);
            try {
                LoginDialogBuilder.with(FrameActivity.this).showLogin();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            CloudManager.clearLoginState();
            ImageSelectionManager.getInstance().clearCloud();
        } else {
            switch (event.type) {
                case 0:
                    // For type 0, codes 1018 and 0 show nothing and any other code shows the
                    // upload-failed toast; for example, code 500 shows the toast.
                    if (event.code == 1018) {

                    } else if (event.code == 0) {

                    } else {
                        ToastUtils.showLong(R.string.add_photo_to_cloud_upload_failed, ToastUtils.TipType.TYPE_ORANGE);
                    }
                    break;
                case 2:

                    if (event.code == 1018) {

                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void onEventMainThread(AccountEvent event) {
        switch (event.type) {
            case 4:
                // For type 4, cloud state is reset before checkState, so the check starts from the
                // reset state; the selection is then refreshed.
                CloudManager.getInstance().reset();
                CloudManager.getInstance().checkState();
                ImageSelectionManager.getInstance().refresh();
                break;
        }
    }

    public void onEventMainThread(VipGiftEvent event) {
        // Both buttons are set up once and shared by every message type below; the dialog cannot
        // be dismissed with Back or a tap outside, so the user must pick a button.
        DialogBuilder dialogBuilder = new DialogBuilder(this, this.getClass());
        dialogBuilder.setPositiveButton(R.string.str_qq_vip_gift_pay_now, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                QQVipPayWebViewActivity.start(FrameActivity.this, getString(R.string.album_storage_add_more));
            }
        }).setNegativeButton(R.string.str_qq_vip_gift_i_know, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false);

        Dialog dialog = null;
        switch (event.type) {

            // Each message is filled in with String.format from the event's count, days or time;
            // the template decides which values it uses and in what order.
            case 0: {

                dialogBuilder.setMessage((CharSequence) String.format(getString(R.string.str_qq_vip_gift_not_in_gallery_normal_vip_gift_msg), event.count));
                dialog = dialogBuilder.create(16);

            }
            break;
            case 1: {
                dialogBuilder.setMessage((CharSequence) String.format(getString(R.string.str_qq_vip_gift_not_in_gallery_sup_vip_gif_msg), event.count));
                dialog = dialogBuilder.create(16);
            }
            break;
            case 2:
                // Type 2, like any unknown type, leaves dialog null, so nothing is shown or
                // reported.
                dialog = null;
                break;
            case 3: {
                // event.time is in seconds; multiplying by the long literal 1000L gives
                // milliseconds as long arithmetic, so 3,000,000 becomes 3,000,000,000 instead of
                // wrapping as an int product would.
                dialogBuilder.setMessage((CharSequence) String.format(getString(R.string.str_qq_vip_gift_in_gallery_vip_gif_msg), event.days, DateUtil.format(event.time * 1000L, "yyyy年MM月dd日")));
                dialog = dialogBuilder.create(16);
            }
            break;
            case 4: {
                dialogBuilder.setMessage((CharSequence) String.format(getString(R.string.str_qq_vip_gift_in_gallery_normal_vip_expired_gif_msg), DateUtil.format(event.time * 1000L, "yyyy年MM月dd日"), event.count));
                dialog = dialogBuilder.create(16);
            }
            break;
            case 5: {
                dialogBuilder.setMessage((CharSequence) String.format(getString(R.string.str_qq_vip_gift_in_gallery_sup_vip_expired_gif_msg), DateUtil.format(event.time * 1000L, "yyyy年MM月dd日"), event.count));
                dialog = dialogBuilder.create(16);
            }
            break;

            default:
                break;
        }
        if (dialog != null) {
            dialog.show();
            // Exposure is reported only when a dialog is actually shown.
            EventReporter.report("Exposure_Tips");
        }
    }

    public void onEventMainThread(LoginEvent event) {
        switch (event.getType()) {
            case 200:

                // Type 200 repeats the privacy-space guide from initViews at once instead of
                // waiting for a draw pass, and the floatTipView null check stops it being shown
                // twice.
                if (floatTipView == null && FloatWindowHelper.shouldShowMoreGuide()) {
                    moreRedDot.setVisibility(View.INVISIBLE);
                    RedDotManager.clearMoreRedDot();
                    int[] location = new int[2];
                    moreEntry.getLocationOnScreen(location);
                    if (statusBarManager.isTranslucent()) {
                        floatTipView = FloatWindowHelper.showGuideView(FrameActivity.this, true, location[0] + moreEntry.getWidth() / 2,
                                location[1] + moreEntry.getHeight() - DensityUtil.dp2px(FrameActivity.this, 10.0F), getString(R.string.privacy_space));
                    } else {
                        floatTipView = FloatWindowHelper.showGuideView(FrameActivity.this, true, location[0] + moreEntry.getWidth() / 2,
                                location[1] + moreEntry.getHeight() - DensityUtil.dp2px(FrameActivity.this, 10.0F) - statusBarManager.getConfig().getStatusBarHeight(),
                                getString(R.string.privacy_space));
                    }
                    floatTipView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FloatWindowHelper.removeGuideView(FrameActivity.this, floatTipView);
                            MoreActivity.start(FrameActivity.this);
                        }
                    });

                }

                break;
        }
    }

    @Override
    public void onDataChanged(StoryChangeEvent event, StoryChangeInfo changeInfo) {
        // The callback may arrive off the main thread, so the view update runs through
        // runOnUiThread; it re-reads the preference and shows or hides the story dot to match.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PrefStore.getInstance().getBoolean("AD_IS_RED_SSSS_D", false)) {
                    storyRedDot.setVisibility(View.VISIBLE);
                } else {
                    storyRedDot.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Used by applyMode(12): if an editor mode is showing (editor top bar visible), it shows the
     * picture-missing toast and returns to the normal layout with applyMode(5).
     */
    public void refreshState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (editorTopBar.getVisibility() == View.VISIBLE) {
                    ToastUtils.showLong(R.string.pic_not_exist, ToastUtils.TipType.TYPE_ORANGE);
                    applyMode(5);
                }

            }
        });
    }



    /**
     * Fades both bars on the UI thread as content scrolls: in layout mode 5 the alpha is
     * percentOffset, in other modes it is 1 minus percentOffset, so 0.25 gives 0.25 in mode 5 and
     * 0.75 otherwise.
     */
    public void postScrollOffset(float offset, float percentOffset) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (layoutMode == 5) {
                    topBar.setAlpha(percentOffset);
                    bottomBar.setAlpha(percentOffset);
                } else {
                    topBar.setAlpha(1 - percentOffset);
                    bottomBar.setAlpha(1 - percentOffset);
                }
            }
        });
    }

    @Override
    public void onScrollOffset(float offset, float percentOffset) {
        postScrollOffset(offset, percentOffset);
    }
}
