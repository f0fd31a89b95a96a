/*
 * Hosts a baby album screen with a two-page pager, page 0 a timeline fragment and page 1 a local
 * album fragment, under a header showing the current baby's name and portrait. onCreate turns the
 * launch intent into BabyAlbumManager's current baby or album and finishes at once if no current
 * account results; otherwise it builds the views, registers on the EventBus and may open the
 * portrait dialog. The fragments call back through the ResultCallback methods. Those calls swap
 * the top bar for an editor bar, hide the header and lock paging, or toggle a shadow and jump back
 * to the timeline page. Fragment tags captured as the pager instantiates pages let back presses
 * and editor clicks reach the fragment on the current page.
 */
package com.tencent.gallerymanager.business.babyalbum.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyCloudAccount;
import com.tencent.gallerymanager.business.babyalbum.ui.babycorrect.BabyAlbumTimelineFragment;
import com.tencent.gallerymanager.business.babyalbum.ui.babycorrect.BabyLocalAlbumFragment;
import com.tencent.gallerymanager.business.babyalbum.ui.view.ProtraitSelectDialog;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.babyalbum.ImageListCache;
import com.tencent.gallerymanager.n.e.message.StatusEvent;
import com.tencent.gallerymanager.babyalbum.cloud.BabyAccountSync;
import com.tencent.gallerymanager.promo.task.TaskManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ResultCallback;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.ui.view.ControlScrollViewPager;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for its own header, tabs, back and editor buttons, and as the
 * ResultCallback handed to both page fragments in the adapter's getItem.
 */
public class BabyAlbumMainTimelineActivity extends BaseFragmentTintBarActivity implements View.OnClickListener, ResultCallback {
    private CircleImageView headPortrait;
    private TextView headName;
    private View titleUploadView;
    private static final String TAG = BabyAlbumMainTimelineActivity.class.getSimpleName();
    private View moreView;
    private View timelineTabContainer;
    private View localTabContainer;
    private View timelineTabIcon;
    private View localTabIcon;
    private View titleLine;
    private View shadowView;
    private View timelineTab;
    private View localTab;
    private View timelineRedDot;
    private FragmentPagerAdapter pagerAdapter;
    private ControlScrollViewPager viewPager;
    private ViewStub editorStub;
    private View editorBar;
    private TextView editorTitle;
    private View closeEditorView;
    private View editorRightView;
    private View topBar;
    /**
     * Page shown before the latest onPageSelected, so notifyFragmentsPageChange can reset the
     * fragment being left.
     */
    private int previousPosition;
    /**
     * Replaced by the "key_baby_from" extra in parseIntent. It keeps 103 when the extra is absent.
     */
    private int fromType = 103;
    /**
     * Used both as the adapter's page count and as the offscreen page limit.
     */
    private int pageCount = 2;
    /**
     * Tags of the live fragments by page index, filled in by instantiateItem. An entry stays null
     * until that page has been instantiated.
     */
    private String[] fragmentTags = new String[2];
    private int currentPosition = 0;

    public BabyAlbumMainTimelineActivity() {
        new ArrayList<>();
        new ArrayList<>();
    }

    /**
     * Tabs and the upload icon are updated here as well as in the page-change listener, so they
     * follow the requested page even when setCurrentItem reports no change. The upload icon shows
     * only on page 1.
     */
    private void selectPage(int pageIndex) {
        viewPager.setCurrentItem(pageIndex);
        updateTabsForPosition(pageIndex);
        setTitleUploadVisible(pageIndex == 1);
    }

    private void setTimelineTabSelected(boolean sel) {
        if (timelineTab != null) {
            timelineTab.setSelected(sel);
        }
        // Visible only while the timeline tab is selected.
        if (timelineTabIcon != null) {
            // INVISIBLE keeps the icon's place while it is hidden.
            timelineTabIcon.setVisibility(sel ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Entering editor mode hides the top bar and shows the editor bar. The stub is inflated only
     * once, guarded by the null check, since a ViewStub cannot be inflated twice. On page 0 the
     * right-hand editor button is hidden and the shadow shown; on page 1 the reverse. Leaving
     * makes the bar INVISIBLE rather than removing it, so the next entry reuses the same views and
     * listeners.
     */
    private void setEditorMode(boolean enable) {
        if (enable) {
            topBar.setVisibility(View.INVISIBLE);
            if (editorBar == null) {
                editorBar = editorStub.inflate();
                editorTitle = (TextView) editorBar.findViewById(R.id.tv_editor_title);
                closeEditorView = editorBar.findViewById(R.id.iv_close_editor);
                editorRightView = editorBar.findViewById(R.id.tv_editor_right);
            }
            closeEditorView.setOnClickListener(this);
            editorRightView.setOnClickListener(this);
            if (currentPosition == 0) {
                editorRightView.setVisibility(View.INVISIBLE);
                shadowView.setVisibility(View.VISIBLE);
            } else {
                editorRightView.setVisibility(View.VISIBLE);
                shadowView.setVisibility(View.GONE);
            }
            if (editorBar.getVisibility() != View.VISIBLE) {
                editorBar.setVisibility(View.VISIBLE);
            }
            if (titleLine != null) {
                titleLine.setVisibility(View.GONE);
                return;
            }
            return;
        }
        topBar.setVisibility(View.VISIBLE);
        shadowView.setVisibility(View.GONE);
        if (editorBar != null && editorBar.getVisibility() == View.VISIBLE) {
            editorBar.setVisibility(View.INVISIBLE);
        }
        if (titleLine != null) {
            titleLine.setVisibility(View.VISIBLE);
        }
    }

    private void updateTimelineRedDot() {
        if (timelineRedDot != null) {
            // The key defaults to true, so the dot shows until updateTabsForPosition writes false
            // on the first visit to page 0.
            if (PrefStore.getInstance().getBoolean("first_use_baby_time_line", true)) {
                timelineRedDot.setVisibility(View.VISIBLE);
            } else {
                timelineRedDot.setVisibility(View.GONE);
            }
        }
    }

    private void showPortraitDialog() {
        BabyAccount babyAccount = BabyAlbumManager.getInstance().getCurrentAccount();
        ProtraitSelectDialog protraitSelectDialog = new ProtraitSelectDialog(this, babyAccount);
        protraitSelectDialog.show();
    }

    /**
     * Views are looked up on every call. When hidden, the head background is swapped for a plain
     * white resource and the header and tab strip take no space.
     */
    private void setHeadVisible(boolean visible) {
        View headLayout = findViewById(R.id.baby_main_head_layout);
        ImageView headBg = (ImageView) findViewById(R.id.baby_album_head_bg);
        View tabLayout = findViewById(R.id.baby_album_tab_content);
        if (visible) {
            headBg.setImageResource(R.mipmap.baby_album_main_head_bg);
            headLayout.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            return;
        }
        headBg.setImageResource(R.color.white_bg);
        headLayout.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
    }

    private void setTitleUploadVisible(boolean visible) {
        if (titleUploadView != null) {
            titleUploadView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers that are not activities start the screen. The three
     * extras are read back by parseIntent: type 1 means the key is a numeric baby id, type 2 means
     * it is an album key.
     */
    public static void startWithAccountKey(Context activity, int type, String accountKey, int from) {
        Intent intent = new Intent(activity, BabyAlbumMainTimelineActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_baby_type", type);
        intent.putExtra("key_baby_account_key", accountKey);
        intent.putExtra("key_baby_from", from);
        activity.startActivity(intent);
    }

    public static void startWithAccount(Context activity, BabyAccount babyAccount, int from) {
        // Cloud accounts are passed by album key. Any other account passes its babyId as a string,
        // for example 7 becomes "7", which parseIntent parses back to 7.
        if (babyAccount instanceof BabyCloudAccount) {
            startWithAccountKey(activity, 2, ((BabyCloudAccount) babyAccount).getAlbumKey(), from);
        } else {
            startWithAccountKey(activity, 1, babyAccount.babyId + "", from);
        }
    }

    /**
     * With a translucent status bar from KitKat on and a transparent tint, the header background
     * draws beneath the status bar.
     */
    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setTintColor(R.color.transparent);
    }

    /**
     * Returns null for an out-of-range index, or when that page has not yet been instantiated and
     * its tag is still null.
     */
    private Fragment getFragmentAt(int position) {
        if (position >= 0 && position < fragmentTags.length) {
            FragmentManager fm = getSupportFragmentManager();
            return fm.findFragmentByTag(fragmentTags[position]);
        }
        return null;
    }

    /**
     * Returns true only when the current page holds a BaseFragment2 whose onKeyDown consumed the
     * key. False lets callers fall back to default handling.
     */
    private boolean dispatchKeyToFragment(int keyCode, KeyEvent event) {
        Fragment target = getFragmentAt(currentPosition);
        boolean consumed = false;
        if (target != null && (target instanceof BaseFragment2)) {
            consumed = ((BaseFragment2) target).onKeyDown(keyCode, event);
        }
        String msg = "keyCode=" + keyCode + " handler=" + consumed;
        return consumed;
    }

    private void initHeadViews() {
        findViewById(R.id.baby_main_head_layout).setOnClickListener(this);
        headPortrait = (CircleImageView) findViewById(R.id.baby_album_head_portrait);
        headName = (TextView) findViewById(R.id.baby_album_head_name);
    }

    private void initTopBar() {
        topBar = findViewById(R.id.baby_album_main_top_bar);
        topBar.setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.iv_back).setOnClickListener(this);
        titleUploadView = findViewById(R.id.iv_title_upload);
        // Hidden at first; selectPage in initTabs shows it, because the initial page is 1.
        titleUploadView.setVisibility(View.GONE);
        moreView = findViewById(R.id.iv_more);
        moreView.setVisibility(View.VISIBLE);
        editorStub = (ViewStub) findViewById(R.id.vs_include_top_editor_bar);
        titleLine = findViewById(R.id.baby_title_line);
        shadowView = findViewById(R.id.iv_top_bar_shadow);
    }

    /**
     * initTopBar must run before initTabs, since initTabs ends in selectPage, which touches
     * titleUploadView. Header views are looked up before refreshHeadInfo fills them.
     */
    private void initViews() {
        initTopBar();
        initTabs();
        initHeadViews();
        refreshHeadInfo();
    }

    private void initTabs() {
        timelineTab = findViewById(R.id.baby_album_tab_timeline);
        timelineTabIcon = findViewById(R.id.iv_timeline);
        timelineRedDot = findViewById(R.id.iv_timeline_reddot);
        localTabIcon = findViewById(R.id.iv_local);
        localTab = findViewById(R.id.baby_album_tab_local);
        timelineTabContainer = findViewById(R.id.baby_tab_timeline);
        localTabContainer = findViewById(R.id.baby_tab_local);
        timelineTabContainer.setOnClickListener(this);
        localTabContainer.setOnClickListener(this);
        viewPager = (ControlScrollViewPager) findViewById(R.id.main_view_pager);
        // FragmentPagerAdapter keeps its fragments in the FragmentManager under tags it generates.
        // instantiateItem below records those tags so other methods can find the fragments.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public void finishUpdate(ViewGroup container) {
                super.finishUpdate(container);
            }

            @Override
            public int getCount() {
                return BabyAlbumMainTimelineActivity.this.pageCount;
            }

            @Override
            @RequiresApi(api = 17)
            public Fragment getItem(int position) {
                // Position 0 gives the timeline and 1 the local album. Any other position returns
                // null, which the count of 2 keeps from being requested.
                if (position == 0) {
                    return new BabyAlbumTimelineFragment(BabyAlbumMainTimelineActivity.this);
                } else if (position != 1) {
                    return null;
                } else {
                    return new BabyLocalAlbumFragment(BabyAlbumMainTimelineActivity.this);
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The superclass reuses a fragment the FragmentManager already holds, for example
                // after recreation, so the recorded tag always names the live instance.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                String tag = fragment.getTag();
                if (BabyAlbumMainTimelineActivity.this.fragmentTags != null && position >= 0 && position < BabyAlbumMainTimelineActivity.this.fragmentTags.length) {
                    BabyAlbumMainTimelineActivity.this.fragmentTags[position] = tag;
                }
                return fragment;
            }
        };
        // A limit equal to the page count keeps both fragments attached, so tag lookups for either
        // page keep working.
        viewPager.setOffscreenPageLimit(pageCount);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The old position is saved before it is overwritten; notifyFragmentsPageChange
                // needs both values.
                BabyAlbumMainTimelineActivity.this.previousPosition = BabyAlbumMainTimelineActivity.this.currentPosition;
                BabyAlbumMainTimelineActivity.this.currentPosition = position;
                BabyAlbumMainTimelineActivity.this.notifyFragmentsPageChange();
                String msg = "position=" + position;
                BabyAlbumMainTimelineActivity.this.updateTabsForPosition(position);
                BabyAlbumMainTimelineActivity.this.setTitleUploadVisible(position == 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The screen opens on the local album page.
        selectPage(1);
    }

    /**
     * Type 1 parses the key as a baby id. A null or non-numeric key throws, and the id is then set
     * to -1. Type 2 selects the album only when logged in, otherwise the current selection stays
     * as it was. Any other type, including the -1 default for a missing extra, sets the album id
     * to an empty string.
     */
    private void parseIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        int babyType = intent.getIntExtra("key_baby_type", -1);
        String key = intent.getStringExtra("key_baby_account_key");
        fromType = intent.getIntExtra("key_baby_from", 103);
        if (babyType == 1) {
            try {
                int babyId = Integer.parseInt(key);
                BabyAlbumManager.getInstance().setCurrentBabyId(babyId);
            } catch (Exception e) {
                String tip = "parseIntent exception = " + e.getMessage();
                BabyAlbumManager.getInstance().setCurrentBabyId(-1);
            }
        } else if (babyType == 2) {
            if (AccountInfoManager.getInstance().isLoggedIn()) {
                BabyAlbumManager.getInstance().setCurrentAlbumId(key);
            }
        } else {
            BabyAlbumManager.getInstance().setCurrentAlbumId("");
        }
    }

    /**
     * Closes the screen when no current account exists, for example after an event leaves none.
     * The view null checks keep it harmless before the header views are bound. Glide loads the
     * portrait circle-cropped, with a default image until it arrives.
     */
    private void refreshHeadInfo() {
        BabyAccount babyAccount = BabyAlbumManager.getInstance().getCurrentAccount();
        if (babyAccount == null) {
            finish();
            return;
        }
        TextView textView = headName;
        if (textView != null) {
            textView.setText(babyAccount.babyName);
        }
        if (headPortrait != null) {
            Glide.with(this).load(babyAccount.portrait).placeholder(R.mipmap.account_default).apply(RequestOptions.circleCropTransform()).into(headPortrait);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReportFacade.addItem(84276);
        setupStatusBar();
        // Must precede getCurrentAccount, because parsing is what selects the current baby or
        // album.
        parseIntent(getIntent());
        BabyAccount babyAccount = BabyAlbumManager.getInstance().getCurrentAccount();
        // Finishing here happens before setContentView, so no views exist and no EventBus
        // registration takes place; onDestroy copes with that.
        if (babyAccount == null) {
            if (BabyAccountSync.getInstance().isSyncing()) {
                ToastUtils.showBottomTip("帐号同步中……", ToastUtils.TipType.TYPE_ORANGE);
            }
            finish();
            return;
        }
        setContentView(R.layout.activity_baby_album_main_timeline);
        initViews();
        // EventBus throws on a second registration of the same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Local accounts with items get the hasAutoBaby call; cloud accounts skip it.
        if (!(babyAccount instanceof BabyCloudAccount)) {
            int babySize = BabyAlbumManager.getInstance().getItemCount();
            if (babySize > 0) {
                BabyAlbumManager.getInstance().hasAutoBaby();
            }
            String tip = "--------------------size=" + babySize;
        }
        PrefStore.getInstance().putBoolean("gallery_push_base_baby_album_new_user", false);
        ReportFacade.addItem(84305);
        String loginInfo = "login account=" + AccountInfoManager.getInstance().getLoginAccount();
        // A launch with source type 49 opens the portrait selection dialog straight away.
        if (fromType == 49) {
            showPortraitDialog();
        }
        TaskManager.getInstance().recordShow(7000);
    }

    /**
     * Clears both ImageListCache caches when the screen goes. Unregistering is guarded because an
     * early finish in onCreate never registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageListCache.getInstance().clearTypeCache();
        ImageListCache.getInstance().clearPathCache();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread. Ids 10 to 15 and 18 to 19 refresh the header, 22 shows a top
     * tip, and every other id, including 20 and 21, is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StatusEvent event) {
        String msg = "BabyAblumEvent:" + event.id;
        if (event == null) {
            return;
        }
        int code = event.id;
        switch (code) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                refreshHeadInfo();
                return;
            default:
                switch (code) {
                    case 18:
                    case 19:
                        refreshHeadInfo();
                        return;
                    case 20:
                    case 21:
                    default:
                        return;
                    case 22:
                        ToastUtils.showTopTipByRes(R.string.share_album_num_over, ToastUtils.TipType.TYPE_ORANGE);
                        return;
                }
        }
    }

    /**
     * The back arrow offers key code 4, the back key, to the current fragment with a null event,
     * and finishes only if the fragment does not consume it. Both editor buttons are forwarded to
     * the current fragment.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.baby_main_head_layout:
                ReportFacade.addItem(84277);
                ReportFacade.addItem(84339);
                BabyAccountEditActivity.start(this, BabyAlbumManager.getInstance().getCurrentAccount());
                return;
            case R.id.baby_tab_local:
                selectPage(1);
                return;
            case R.id.baby_tab_timeline:
                selectPage(0);
                return;
            case R.id.iv_back:
                if (!dispatchKeyToFragment(4, null)) {
                    finish();
                    return;
                }
                return;
            case R.id.iv_close_editor:
            case R.id.tv_editor_right:
                dispatchEditorClick(view);
                return;
            default:
                return;
        }
    }

    /**
     * Status 3 hides the shadow when the reported scroll offset is 0 and shows it otherwise, for
     * example 0 gives hidden and 120 gives shown. Status -2 returns to the timeline page unless it
     * is already current. Other statuses do nothing.
     */
    @Override
    public void onResult(int status, int comeFrom, int currentScrollY) {
        boolean shadowVisible = true;
        if (status == 3) {
            if (currentScrollY == 0) {
                shadowVisible = false;
            }
            setShadowVisible(shadowVisible);
        } else if (status == -2 && currentPosition != 0) {
            selectPage(0);
        }
    }

    /**
     * Sets the editor bar title only once the bar has been inflated; the type argument is not
     * used.
     */
    @Override
    public void onTextResult(String text, int type) {
        if (editorTitle != null) {
            editorTitle.setText(text);
        }
    }

    /**
     * Counts 3 and 4 enter editor mode, hide the header and lock paging; 5 undoes all three. Other
     * values change nothing.
     */
    @Override
    public void onCountChanged(int count) {
        if (count == 3 || count == 4) {
            setEditorMode(true);
            setHeadVisible(false);
            viewPager.setScrollable(false);
        } else if (count == 5) {
            setEditorMode(false);
            setHeadVisible(true);
            viewPager.setScrollable(true);
        }
    }

    /**
     * Looks up the fragment through the tag recorded for the current page and passes it the
     * clicked editor view.
     */
    private void dispatchEditorClick(View view) {
        FragmentManager fm = getSupportFragmentManager();
        if (this.fragmentTags != null) {
            Fragment target = fm.findFragmentByTag(this.fragmentTags[this.currentPosition]);
            if (target != null && (target instanceof BaseFragment2)) {
                ((BaseFragment2) target).onViewBound(view);
            }
        }
    }

    /**
     * Only the back key is offered to the current fragment; all other keys, and back keys it does
     * not consume, go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && dispatchKeyToFragment(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * setIntent makes later getIntent calls return the new intent. The account is re-parsed and
     * the header refreshed, but the pager pages are not rebuilt.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        parseIntent(intent);
        refreshHeadInfo();
    }

    /**
     * Dismisses any loading dialog left showing when the screen is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        dismissLoadingDialog();
    }

    private void setLocalTabSelected(boolean sel) {
        if (localTab != null) {
            localTab.setSelected(sel);
        }
        if (localTabIcon != null) {
            localTabIcon.setVisibility(sel ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Showing page 0 writes the first-use flag as false before updateTimelineRedDot runs, so the
     * dot disappears on that same call. Positions other than 0 and 1 change no tab state.
     */
    private void updateTabsForPosition(int position) {
        if (position == 0) {
            ReportFacade.addItem(84607);
            ReportFacade.addItem(84495);
            setTimelineTabSelected(true);
            setLocalTabSelected(false);
            PrefStore.getInstance().putBoolean("first_use_baby_time_line", false);
        } else if (position == 1) {
            setTimelineTabSelected(false);
            setLocalTabSelected(true);
        }
        updateTimelineRedDot();
    }

    /**
     * When the page changes, the fragment left behind gets resetPendingLoad and the newly shown
     * one gets markContentLoaded. For example, moving from 1 to 0 resets the fragment tagged at
     * index 1 and marks the one at index 0. Lookups with an unrecorded tag find nothing and are
     * skipped by the instanceof checks.
     */
    private void notifyFragmentsPageChange() {
        FragmentManager fm = getSupportFragmentManager();
        if (this.fragmentTags != null && previousPosition != currentPosition && previousPosition >= 0 && previousPosition < this.fragmentTags.length) {
            Fragment f = fm.findFragmentByTag(this.fragmentTags[previousPosition]);
            if (f instanceof BaseFragment2) {
                ((BaseFragment2) f).resetPendingLoad();
            }
        }
        if (this.fragmentTags != null && currentPosition >= 0 && currentPosition < this.fragmentTags.length) {
            Fragment f2 = fm.findFragmentByTag(this.fragmentTags[currentPosition]);
            if (f2 instanceof BaseFragment2) {
                ((BaseFragment2) f2).markContentLoaded();
            }
        }
    }

    /**
     * Types 1 and 3 always refresh the header. Type 4 refreshes it only when the event carries an
     * image list, and all other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageListEvent event) {
        int modifyType = event.getEventId();
        String msg = "ImageModifyEvent modifyType=" + modifyType;
        if (modifyType != 1 && modifyType != 3) {
            if (modifyType == 4 && event.imageList != null) {
                refreshHeadInfo();
                return;
            }
            return;
        }
        refreshHeadInfo();
    }
}
