/*
 * Runs the main screen: a three-page view pager (a TimelineFragment, a CloudAlbumFragment and a
 * MoreFragment) under a row of three tab text views. A tab click moves the pager through
 * switchToPage, and onPageSelected then sets the selected tab, the title bar contents and the
 * fragment scroll callbacks, so clicks and swipes end in the same page state. The activity
 * registers with two EventBus instances in onCreate and removes itself from both in onDestroy.
 * Image list events bind the smart choice service once local photos are known. As TimelineHost it
 * lets the timeline page hide the bars and switch edit mode.
 */
package com.tencent.gallerymanager.ui;

import de.greenrobot.event.EventBus;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.util.LogUtil;
import com.tencent.gallerymanager.util.NetworkUtils;
import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.GalleryApp;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.account.manager.AccountManager;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.cloud.CloudManager;
import com.tencent.gallerymanager.config.ConfigCache;
import com.tencent.gallerymanager.event.ActionEvent;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.datareport.featureupload.realize.FeatureUploadState;
import com.tencent.gallerymanager.service.ReportService;
import com.tencent.gallerymanager.service.SmartChoiceService;
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.components.systembar.SystemBarTint;
import com.tencent.gallerymanager.ui.fragment.CloudAlbumFragment;
import com.tencent.gallerymanager.ui.fragment.TimelineFragment;
import com.tencent.gallerymanager.ui.fragment.TimelineHost;
import com.tencent.gallerymanager.ui.fragment.base.BaseFragment;
import com.tencent.gallerymanager.ui.main.more.MoreFragment;
import com.tencent.gallerymanager.ui.main.payment.QQVipPayWebViewActivity;
import com.tencent.gallerymanager.ui.view.ControlScrollViewPager;
import com.tencent.gallerymanager.fileutil.StorageUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseActivity implements OnPageChangeListener, OnClickListener, TimelineHost {
    private static final String logTag = MainActivity.class.getSimpleName();
    View bottomTab;
    /**
     * Pages in pager order. Code elsewhere casts index 0 to TimelineFragment, index 2 to
     * MoreFragment and every entry to BaseFragment, so the order built in initViews must be kept.
     */
    List fragments;
    private ImageView uploadButtonThumb;
    View topBar;
    SystemBarTint smartChoiceHelper;
    private ImageView deleteButtonThumb;
    /**
     * previousIndex and currentIndex are updated together in onPageSelected, and
     * notifyFragmentScroll reads both to send leave and in callbacks.
     */
    private int previousIndex = 0;
    int currentIndex = 0;
    private View mainEditorTopBar;
    private View mainTopBar;
    private ImageView editButton;
    private ImageView closeButton;
    private ControlScrollViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private TextView[] tabViews;
    private View folderView;
    private TextView titleText;
    /**
     * Holds a tab view id, not a page index. It starts at 0, which no resource id uses, so the
     * first tab click always passes the repeat-click check in onClick.
     */
    private int selectedTabId;
    private ImageManager photoManager;
    private Handler handler;
    private boolean loading = false;
    private OnClickListener tabClickListener = new EditorButtonClickListener(this);
    /**
     * Target state of the last top bar animation, so animateTopBar starts a new animator only when
     * the requested state differs.
     */
    private boolean topBarShown = true;
    SmartChoiceService smartChoiceService;
    /**
     * Guards unbindService in onDestroy and decides in bindSmartChoiceService whether to bind or
     * to call the already bound service.
     */
    boolean serviceBound;
    private ServiceConnection serviceConnection = new SmartChoiceServiceConnection(this);

    /**
     * Takes a color resource and applies it to the system bar tint. It does nothing until
     * refreshSmartChoice has created the tint helper.
     */
    public void setSmartChoiceStep(int color) {
        if (this.smartChoiceHelper != null) {
            this.smartChoiceHelper.setTintResource(color);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The ActionEvent handler has no annotation and is found by the older bus's method naming.
        // The ImageListEvent handler uses the newer bus's @Subscribe, so both buses must be
        // registered.
        EventBus.getDefault().register(this);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        this.handler = new Handler();

        if (AccountManager.getInstance().isLoggedIn() && !CloudManager.getInstance().isStarted()) {
            ReportFacade.report(80138);
            // When the user is logged in and the cloud side has not started, the start is delayed
            // by 2000 ms through the handler. removeCallbacksAndMessages in onDestroy cancels it
            // if the activity goes away first.
            this.handler.postDelayed(new DelayedStartTask(this), 2000L);
        }

        // initViews must run before refreshSmartChoice, because the margin setters skip silently
        // while topBar and bottomTab are still null.
        initViews();
        refreshSmartChoice(true);
        reportStorageUsage();
        AccountInfoManager.getInstance().checkLegacyLoginKeys(this);
    }

    private void reportStorageUsage() {
        // Formats the used-storage ratio with one fractional digit and HALF_EVEN rounding. With
        // pattern #.0, 12.34 gives "12.3" and 0.456 gives ".5", because a zero integer part is
        // left out.
        double usage = StorageUtil.getUsedRatio(StorageUtil.getStorageStat());
        DecimalFormat twoDigits = new DecimalFormat("#.0");
        twoDigits.setRoundingMode(RoundingMode.HALF_EVEN);
        ReportFacade.addParamValues(80149, twoDigits.format(usage));
    }

    // Offsets the top bar and bottom tab by the system bar heights when tinting is available
    private void refreshSmartChoice(boolean isLightBackground) {
        if (this.smartChoiceHelper == null) {
            this.smartChoiceHelper = new SystemBarTint(this);
        }

        if (this.smartChoiceHelper.isStatusBarAvailable()) {
            // Status bar work happens only when the helper reports the status bar as available,
            // and navigation bar work also needs that bar to be available. Margins are set before
            // tint is turned on or off.
            if (isLightBackground) {
                setTopBarMargin(this.smartChoiceHelper.getConfig().getStatusBarHeight());
                this.smartChoiceHelper.setStatusBarTintEnabled(isLightBackground);
                if (this.smartChoiceHelper.isNavigationBarAvailable()) {
                    setBottomTabMargin(this.smartChoiceHelper.getConfig().getNavigationBarHeight());
                    this.smartChoiceHelper.setNavigationBarTintEnabled(isLightBackground);
                }
            } else {
                if (this.smartChoiceHelper.isNavigationBarAvailable()) {
                    setBottomTabMargin(0);
                    this.smartChoiceHelper.setNavigationBarTintEnabled(isLightBackground);
                }

                setTopBarMargin(0);
                this.smartChoiceHelper.setStatusBarTintEnabled(isLightBackground);
            }
        }
    }

    private void initViews() {
        this.closeButton = (ImageView) findViewById(R.id.photo_editor_close_button);
        // The close, edit, delete and upload buttons share tabClickListener. The tabs and the
        // folder icon use this activity's onClick.
        this.closeButton.setOnClickListener(this.tabClickListener);
        this.editButton = (ImageView) findViewById(R.id.photo_editor_button);
        this.editButton.setOnClickListener(this.tabClickListener);
        this.editButton.setVisibility(View.VISIBLE);
        this.deleteButtonThumb = (ImageView) findViewById(R.id.photo_editor_delete_button_thumb);
        this.deleteButtonThumb.setOnClickListener(this.tabClickListener);
        this.uploadButtonThumb = (ImageView) findViewById(R.id.photo_editor_upload_button_thumb);
        this.uploadButtonThumb.setOnClickListener(this.tabClickListener);
        this.titleText = (TextView) findViewById(R.id.title_text);
        this.folderView = findViewById(R.id.folder_iv);
        this.folderView.setOnClickListener(this);
        this.mainEditorTopBar = findViewById(R.id.main_editor_top_bar);
        this.mainTopBar = findViewById(R.id.main_top_bar);
        this.topBar = findViewById(R.id.top_bar);
        this.bottomTab = findViewById(R.id.main_bottom_tab);

        // Array order sets the tab-to-page mapping: onPageSelected reads tabViews[position], and
        // selectTabFromIntent clicks tabViews by page index.
        this.tabViews = new TextView[3];
        this.tabViews[0] = (TextView) findViewById(R.id.photos_tab_tv);
        this.tabViews[1] = (TextView) findViewById(R.id.cloud_album_tab_tv);
        this.tabViews[2] = (TextView) findViewById(R.id.more_tab_tv);
        TextView[] views = this.tabViews;
        int length = views.length;

        for (int i = 0; i < length; i++) {
            TextView tab = views[i];
            tab.setOnClickListener(this);
        }

        this.viewPager = (ControlScrollViewPager) findViewById(R.id.main_vp);
        Bundle bundle = new Bundle();
        // The first page is a TimelineFragment with key_source 1. PhotoTimelineActivity passes 3
        // for its own timeline.
        bundle.putInt("key_source", 1);
        TimelineFragment cloudAlbumFragment = new TimelineFragment();
        cloudAlbumFragment.setArguments(bundle);
        this.fragments = new ArrayList();
        this.fragments.add(cloudAlbumFragment);
        this.fragments.add(new CloudAlbumFragment());
        this.fragments.add(new MoreFragment());
        this.pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        // With three pages, a limit of two pages on each side keeps every page in memory once
        // created, so switching tabs does not rebuild fragments.
        this.viewPager.setOffscreenPageLimit(2);
        this.viewPager.addOnPageChangeListener(this);
        this.photoManager = ImageManager.getInstance();
        ArrayList timelinePhotos = this.photoManager.getLocalImages("xx_media_type_timeline_photo");
        // If timeline photos are already loaded, the service is bound now. Otherwise loading
        // starts, and binding waits for an ImageListEvent.
        if (timelinePhotos != null && timelinePhotos.size() > 0) {
            bindSmartChoiceService();
        } else {
            this.photoManager.startLoad();
        }

        ImageManager.getInstance().startGenerateSha(false);
        // Runs last so the tab views and the pager exist when selectTabFromIntent calls
        // performClick.
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        try {
            selectTabFromIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Maps extra_from to a page. "cloud" gives 1, "more" gives 2, and "buy_vip" opens the payment
     * web page and gives 1. "smart_choice" starts SmartChoiceActivty and stays on 0. A null intent
     * or an empty or unknown value also gives 0.
     */
    private void selectTabFromIntent(Intent intent) {
        int index = 0;
        if (intent != null) {
            String fromFlag = intent.getStringExtra("extra_from");
            if (!TextUtils.isEmpty(fromFlag)) {
                if (fromFlag.equals("cloud")) {
                    index = 1;
                } else if (fromFlag.equals("smart_choice")) {
                    startActivity(new Intent(this, SmartChoiceActivty.class));
                    ReportFacade.report(80160);
                } else if (fromFlag.equals("more")) {
                    index = 2;
                } else if (fromFlag.equals("buy_vip")) {
                    QQVipPayWebViewActivity.start(this, getString(R.string.album_storage_add_more));
                    ReportFacade.report(80246);
                    index = 1;
                }
            }
        }

        // performClick goes through onClick, so the repeat-click check applies: if the target tab
        // is already selected, the pager does not move.
        if (index == 1) {
            this.tabViews[1].performClick();
        } else if (index == 2) {
            this.tabViews[2].performClick();
        } else {
            this.tabViews[0].performClick();
            ReportFacade.report(80080);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Resets the timeline page before the new intent picks a tab, so reaching the main screen
        // again starts the timeline fresh.
        if (this.fragments != null && this.fragments.get(0) != null) {
            ((TimelineFragment) this.fragments.get(0)).reset(false, -1);
        }

        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            // Exceptions from super.onResume are swallowed so that the sync request and the
            // reports below still run.
            super.onResume();
        } catch (Exception ignored) {}

        this.photoManager.requestSync();
        ReportFacade.report(80079);
        // Reports the current tab by its view id, matching the per-page reports sent in
        // onPageSelected.
        if (this.selectedTabId == R.id.photos_tab_tv) {
            ReportFacade.report(80080);
        } else if (this.selectedTabId == R.id.cloud_album_tab_tv) {
            ReportFacade.report(80090);
        } else if (this.selectedTabId == R.id.more_tab_tv) {
            ReportFacade.report(80105);
        }

        flushStats();
    }

    private void flushStats() {
        if (FeatureUploadState.shouldUpload()) {
            // The queued reports are flushed and then committed, and only when
            // FeatureUploadState.shouldUpload() allows it.
            ReportFacade.flush();
            ReportFacade.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this activity, matching the EventBus.getDefault().register(this) in onCreate.
        EventBus.getDefault().unregister(this);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        Glide.get(this.getApplicationContext()).clearMemory();
        ConfigCache.clear();
        if (AccountManager.getInstance().isLoggedIn()) {
            // Releases the cloud side only for a logged-in user, the same condition under which
            // onCreate may start it.
            CloudManager.release();
        }

        if (this.serviceBound) {
            // The flag is cleared before unbinding, so a later call cannot unbind the same
            // connection twice.
            this.serviceBound = false;
            unbindService(this.serviceConnection);
        }

        if (this.handler != null) {
            // A null token removes every pending callback and message, including the delayed cloud
            // start posted in onCreate.
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The report service is started only when isAppInForeground says the app has left the
        // foreground, not when another activity of the app covers this one.
        if (!this.isAppInForeground()) {
            this.startReportService();
        }

    }

    // Checks whether the first running process belongs to this app
    private boolean isAppInForeground() {
        // Looks at the first process entry only. A null or empty list, a different name, an
        // importance other than foreground, or any exception gives false.
        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> appProcessInfos = am.getRunningAppProcesses();
            if (appProcessInfos != null && appProcessInfos.size() > 0) {
                RunningAppProcessInfo process = appProcessInfos.get(0);
                if (process != null) {
                    String topPackage = process.processName;
                    // The first process entry must have this app's fixed process name and
                    // foreground importance.
                    if (topPackage != null && topPackage.equals("com.tencent.gallerymanager")
                            && process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {}

        return false;
    }

    /**
     * Despite its name, the parameter is a view id. All tabs are cleared first, then the one with
     * that id is marked. An unmatched id leaves none selected but is still stored.
     */
    private void selectTab(int index) {
        for (int i = 0; i < this.tabViews.length; ++i) {
            this.tabViews[i].setSelected(false);
            if (this.tabViews[i].getId() == index) {
                this.tabViews[i].setSelected(true);
            }
        }

        this.selectedTabId = index;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.cloud_album_tab_tv:
            case R.id.more_tab_tv:
            case R.id.photos_tab_tv:
                // A second tap on the already selected tab is ignored. Otherwise the tab is marked
                // at once, and the pager move later triggers onPageSelected, which marks the same
                // tab again.
                if (id != this.selectedTabId) {
                    this.selectTab(id);
                    if (id == R.id.photos_tab_tv) {
                        this.switchToPage(0, false);
                    } else if (id == R.id.cloud_album_tab_tv) {
                        this.switchToPage(1, false);
                    } else if (id == R.id.more_tab_tv) {
                        this.switchToPage(2, false);
                    }
                }
                break;
            case R.id.folder_iv:
                // Clears Glide's memory cache before the folder list opens.
                Glide.get((Context) this).clearMemory();
                FolderListActivity.start(this);
                ReportFacade.report(80183);
        }

    }

    public void switchToPage(int position, boolean smooth) {
        if (this.viewPager != null) {
            this.viewPager.setCurrentItem(position, smooth);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the leftmost visible page, so a drag from the timeline toward cloud albums
        // reports 0 and does not force the bar. Any scroll involving pages 1 and 2 shows the top
        // bar.
        if (position != 0) {
            this.animateTopBar(true);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The old index is saved before it is overwritten, so notifyFragmentScroll can tell the
        // page being left.
        this.previousIndex = this.currentIndex;
        this.currentIndex = position;
        int id = this.tabViews[position].getId();
        this.selectTab(id);
        this.updateTabUi(position);
        if (id == R.id.photos_tab_tv) {
            ReportFacade.report(80080);
        } else if (id == R.id.cloud_album_tab_tv) {
            ReportFacade.report(80090);
        } else if (id == R.id.more_tab_tv) {
            ReportFacade.report(80105);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    /**
     * Tells the page left and the page entered, each only if isAdded() is true. When both indexes are
     * equal, the same fragment gets leave and then in.
     */
    private void notifyFragmentScroll() {
        if (this.fragments != null && this.fragments.size() > 0) {
            BaseFragment prevFragment = (BaseFragment) this.fragments.get(this.previousIndex);
            if (prevFragment != null && prevFragment.isAdded()) {
                prevFragment.onScrollLeave();
                LogUtil.info(logTag, " prevFragment.onScrollLeave() index : " + this.previousIndex);
            }

            BaseFragment nextFragment = (BaseFragment) this.fragments.get(this.currentIndex);
            if (nextFragment != null && nextFragment.isAdded()) {
                nextFragment.onScrollIn();
                LogUtil.info(logTag, " prevFragment.onScrollIn() index : " + this.currentIndex);
            }
        }

    }

    private void updateTabUi(int position) {
        // The edit button follows the page's canEdit. Only the timeline page shows the delete,
        // upload and folder controls.
        BaseFragment fragment = (BaseFragment) this.fragments.get(position);
        if (fragment != null && fragment.canEdit()) {
            this.editButton.setVisibility(View.VISIBLE);
        } else {
            this.editButton.setVisibility(View.INVISIBLE);
        }

        if (position == 0) {
            this.deleteButtonThumb.setVisibility(View.VISIBLE);
            this.uploadButtonThumb.setVisibility(View.VISIBLE);
            this.folderView.setVisibility(View.VISIBLE);
            this.titleText.setText(R.string.photos);
        } else if (position == 1) {
            this.deleteButtonThumb.setVisibility(View.INVISIBLE);
            this.uploadButtonThumb.setVisibility(View.INVISIBLE);
            this.folderView.setVisibility(View.INVISIBLE);
            this.titleText.setText(R.string.cloud_photo_albums);
        } else if (position == 2) {
            this.deleteButtonThumb.setVisibility(View.INVISIBLE);
            this.uploadButtonThumb.setVisibility(View.INVISIBLE);
            this.folderView.setVisibility(View.INVISIBLE);
            this.titleText.setText(R.string.more);
            // The cast requires page 2 to be a MoreFragment, and the page is refreshed each time
            // it is selected.
            MoreFragment moreFragment = (MoreFragment) fragment;
            moreFragment.refresh();
        }

        // Runs after the title bar is updated, so the page being entered sees the final title bar
        // state.
        this.notifyFragmentScroll();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (this.fragments != null && this.fragments.size() > 0) {
            // The current page handles the key first. Super handles it when the page returns false
            // or isAdded() is false.
            BaseFragment curFragment = (BaseFragment) this.fragments.get(this.currentIndex);
            if (curFragment.isAdded()) {
                return curFragment.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public void setPagerScrollable(boolean enable) {
        this.viewPager.setScrollable(enable);
    }

    private void startReportService() {
        // The intent is built on the application context, and the extra passes 0 under
        // upLoadReportInService.
        Intent i = new Intent(AppContextHolder.appContext, ReportService.class);
        i.putExtra("upLoadReportInService", 0);
        this.startService(i);
    }

    public void animateTopBar(boolean show) {
        // While loading, both bars are hidden at once with no animation, and topBarShown is left
        // as it was.
        if (this.isLoading()) {
            this.bottomTab.setVisibility(View.GONE);
            this.topBar.setVisibility(View.GONE);
        } else if (show != this.topBarShown) {
            // For a bar height h, hiding animates h to 0 and showing animates 0 to h over 1500 ms.
            // An interpolator factor of 20 puts most of the change at the start. topBarShown
            // changes when the animation starts, so a repeated call with the same value during the
            // animation starts nothing.
            int topBarHeight = getResources().getDimensionPixelSize(R.dimen.photo_thumb_timeline_top_bar_height);
            ValueAnimator rateAnimator;
            if (!show) {
                rateAnimator = ValueAnimator.ofInt(topBarHeight, 0);
                this.topBarShown = false;
            } else {
                rateAnimator = ValueAnimator.ofInt(0, topBarHeight);
                this.topBarShown = true;
            }

            rateAnimator.setDuration(1500L).setInterpolator(new DecelerateInterpolator(20.0F));
            rateAnimator.addUpdateListener(new TopBarAnimatorUpdateListener(this));
            // The end listener is attached only when status bar tint is available. Each animated
            // value goes to TopBarAnimatorUpdateListener.
            if (this.smartChoiceHelper != null && this.smartChoiceHelper.isStatusBarAvailable()) {
                rateAnimator.addListener(new TopBarAnimatorListener(this, show));
            }

            rateAnimator.start();
        }
    }

    @Override
    public void setBarsHidden(boolean hide) {
        // Converts the host's hide flag into animateTopBar's show flag.
        this.animateTopBar(!hide);
    }

    @Override
    public void setEditMode(boolean editOn) {
        // Edit mode swaps in the editor bar, forces the top bar visible, hides the bottom tab,
        // stops pager swipes and darkens the bar tint. Leaving edit mode undoes all of these
        // except the forced top bar.
        if (editOn) {
            this.mainEditorTopBar.setVisibility(View.VISIBLE);
            this.mainTopBar.setVisibility(View.GONE);
            this.animateTopBar(true);
            this.findViewById(R.id.main_bottom_tab).setVisibility(View.GONE);
            this.setPagerScrollable(false);
            this.setSmartChoiceStep(R.color.primary_dark_blue);
        } else {
            this.mainEditorTopBar.setVisibility(View.GONE);
            this.mainTopBar.setVisibility(View.VISIBLE);
            this.setPagerScrollable(true);
            this.findViewById(R.id.main_bottom_tab).setVisibility(View.VISIBLE);
            this.setSmartChoiceStep(R.color.primary_dark);
        }

    }

    @Override
    public void setEditButtonVisible(boolean isSwiping) {
        if (this.getCurrentIndex() == 0) {
            ;
        }

    }

    private void setTopBarMargin(int height) {
        if (this.topBar != null) {
            // The cast requires the bar's parent to be a RelativeLayout. Setting the params again
            // requests a new layout with the new margin.
            LayoutParams layoutParams = (LayoutParams) this.topBar.getLayoutParams();
            layoutParams.setMargins(0, height, 0, 0);
            this.topBar.setLayoutParams(layoutParams);
        }

    }

    private void setBottomTabMargin(int height) {
        if (this.bottomTab != null) {
            LayoutParams layoutParams = (LayoutParams) this.bottomTab.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, height);
            this.bottomTab.setLayoutParams(layoutParams);
        }

    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public boolean isLoading() {
        return this.loading;
    }

    public void bindSmartChoiceService() {
        // Does nothing while offline. The first call binds with BIND_AUTO_CREATE, which creates
        // the service if needed. Once bound, later calls start the smart choice album and the GIF
        // scan directly.
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (!this.serviceBound) {
                Intent intent = new Intent(this, SmartChoiceService.class);
                this.bindService(intent, this.serviceConnection, BIND_AUTO_CREATE);
            } else {
                this.smartChoiceService.startSmartChoice("com.tencent.gallerymanager.android.action.ACTION_START_SMART_CHOICE_ALBUM");
                this.smartChoiceService.startGifScan();
            }
        }

    }

    public void onEventMainThread(ActionEvent event) {
        // Action 1 resets the timeline page and jumps to event.position, with no animation.
        if (event.action == 1) {
            ((TimelineFragment) this.fragments.get(0)).reset(false, -1);
            this.switchToPage(event.position, false);
        }

    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(ImageListEvent event) {
        // Event ids 0 and 1 bind the service when the app reports ready, and they report the size
        // of a copy of the image map.
        if (event.getEventId() == 0 || event.getEventId() == 1) {
            if (GalleryApp.getInstance().isReady()) {
                this.bindSmartChoiceService();
            }

            HashMap allPhotos = this.photoManager.getImageMapCopy();
            if (allPhotos != null) {
                ReportFacade.addIntParamValues(80150, allPhotos.size());
            }
        }

    }
}
