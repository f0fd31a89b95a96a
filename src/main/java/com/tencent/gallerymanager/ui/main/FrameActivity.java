package com.tencent.gallerymanager.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleObserver;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.coupon.CouponManager;
import com.tencent.gallerymanager.coupon.ShotPushManager;
import com.tencent.gallerymanager.jump3.IntentJumpHandler;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.gallerymanager.permission.PermissionRequester;
import com.tencent.gallerymanager.prefs.RedDotQueue;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.IndexCallback;
import com.tencent.gallerymanager.ui.callback.ItemActionCallback;
import com.tencent.gallerymanager.ui.callback.ResultCallback;
import com.tencent.gallerymanager.ui.callback.ViewKeyCallback;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.export.ExportRequest;
import com.tencent.gallerymanager.ui.export.ItemViewState;
import com.tencent.gallerymanager.ui.main.classify.ClassifyTopBar;
import com.tencent.gallerymanager.ui.main.tab.MomentTab;
import com.tencent.gallerymanager.ui.main.tab.TabEvent;
import com.tencent.gallerymanager.ui.main.tab.config.TabCloudManager;
import com.tencent.gallerymanager.ui.main.timeline.PhotoThumbTimelineFragment2;
import com.tencent.gallerymanager.ui.view.BottomEditorBar;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.Arrays;
import java.util.List;

/**
 * 主界面：底部五个 tab（时光轴、分类、故事、时刻、我的）。
 * Tab positions follow FrameActivityLauncher.mapTabId (old tab id 0, 2, 5, 7, 3 give positions
 * 0 to 4); selectTabById takes the ids IntentJumpHandler uses (0 timeline, 1 story, 2 classify,
 * 3 more). Each tab shows its part's fragment, or a plain tab page while that class is absent.
 * The tab fragments report to it as their host (ResultCallback: select mode, the selected count);
 * in select mode the editor bars replace the tab bar, and their taps and the back key go to the
 * current tab's fragment first.
 */
public class FrameActivity extends BaseFragmentTintBarActivity implements View.OnClickListener,
        PermissionRequester.PermissionCallback, ResultCallback, IndexCallback, ItemActionCallback<AbsImageInfo> {

    static final String[] TAB_FRAGMENTS = {
            "com.tencent.gallerymanager.ui.main.timeline.PhotoThumbTimelineFragment2",
            "com.tencent.gallerymanager.ui.main.classification.ClassifyFragment",
            "com.tencent.gallerymanager.ui.main.story.view.StoryTabFragment",
            "com.tencent.gallerymanager.ui.main.moment.MomentTabFragment",
            "com.tencent.gallerymanager.ui.main.more.MoreFragment"};
    private static final int[] TAB_VIEW_IDS = {R.id.tv_frame_float_time_line, R.id.tv_frame_float_classify,
            R.id.tv_frame_float_story, R.id.tv_frame_float_moment, R.id.tv_frame_float_mine};
    private static final int[] TAB_TITLES = {R.string.frame_tab_timeline, R.string.frame_tab_classify,
            R.string.frame_tab_story, R.string.frame_tab_moment, R.string.frame_tab_mine};
    // IntentJumpHandler ids: 0 timeline, 1 story, 2 classify, 3 more
    private static final int[] TAB_ID_TO_POSITION = {0, 2, 1, 4};

    private final FrameEvent frameEvent = new FrameEvent(this);
    private final FrameObserver frameObserver = new FrameObserver(this);
    private final IntentJumpHandler intentJumpHandler = new IntentJumpHandler();
    private PermissionRequester permissionRequester;
    private MomentTab momentTab;
    private int currentTab = -1;
    private View editorTopBar;
    private TextView editorTitle;
    private BottomEditorBar editorBottomBar;
    private ViewPager2 pager;
    private ClassifyTopBar classifyTopBar;

    @NonNull
    @Override
    public List<LifecycleObserver> getLifecycleObservers() {
        return Arrays.asList(frameEvent, frameObserver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_main);
        for (int viewId : TAB_VIEW_IDS) {
            findViewById(viewId).setOnClickListener(this);
        }
        editorTopBar = findViewById(R.id.include_editor_top_bar);
        editorTitle = findViewById(R.id.tv_editor_title);
        editorBottomBar = findViewById(R.id.include_editor_bottom_bar);
        // The timeline's menu (back up, share, make video, delete, more) with its scene codes.
        editorBottomBar.updateItemAt(10001, 101);
        editorBottomBar.setOnMenuItemClickListener(this);
        editorBottomBar.setOnClickListener(this::onEditorViewClick);
        findViewById(R.id.iv_close_editor).setOnClickListener(this::onEditorViewClick);
        findViewById(R.id.tv_editor_right).setOnClickListener(this::onEditorViewClick);
        // The tabs' pages, changed by the tab bar only; a page once shown stays alive.
        pager = findViewById(R.id.frame_view_pager);
        pager.setUserInputEnabled(false);
        ((RecyclerView) pager.getChildAt(0)).setItemViewCacheSize(TAB_FRAGMENTS.length);
        pager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return createTabFragment(position);
            }

            @Override
            public int getItemCount() {
                return TAB_FRAGMENTS.length;
            }
        });
        classifyTopBar = new ClassifyTopBar(this, pager);
        intentJumpHandler.activity = this;
        intentJumpHandler.handler = getHandler();
        selectTab(FrameActivityLauncher.mapTabId(getIntent().getIntExtra("EXTRA_TAB_ID", 0)));
        intentJumpHandler.handleIntent(getIntent());

        MainStartupHelper.onMainActivityCreated(this);
        ThreadPoolManager.getInstance().submitCommon(MainStartupHelper::runStartupTasks, "frame_startup");

        momentTab = new MomentTab(this, findViewById(R.id.tv_frame_float_moment));
        RedDotQueue.getInstance().addRedDot(momentTab);
        TabCloudManager.deployTabConfig(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.hasExtra("EXTRA_TAB_ID")) {
            selectTab(FrameActivityLauncher.mapTabId(intent.getIntExtra("EXTRA_TAB_ID", 0)));
        }
        intentJumpHandler.handleIntent(intent);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_VIEW_IDS.length; i++) {
            if (v.getId() == TAB_VIEW_IDS[i]) {
                selectTab(i);
                // A tab item whose tabId is this position drops its red dot.
                if (momentTab != null) {
                    momentTab.onTabEvent(i);
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (momentTab != null) {
            momentTab.onTabEvent(TabEvent.EVENT_RESUME);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (momentTab != null) {
            momentTab.onTabEvent(TabEvent.EVENT_PAUSE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (momentTab != null) {
            momentTab.onTabEvent(TabEvent.EVENT_STOP);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        classifyTopBar.unregisterBus();
        if (permissionRequester != null) {
            permissionRequester.detach();
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    private Fragment currentFragment() {
        // FragmentStateAdapter's tag for the page at this position.
        return currentTab < 0 ? null : getSupportFragmentManager().findFragmentByTag("f" + currentTab);
    }

    /** Close, select all and the bar's own views are the current fragment's to handle. */
    private void onEditorViewClick(View v) {
        Fragment fragment = currentFragment();
        if (fragment instanceof ViewKeyCallback) {
            ((ViewKeyCallback) fragment).onViewBound(v);
        }
    }

    /** The back key goes to the current fragment first (it leaves select mode). */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment fragment = currentFragment();
        if (fragment instanceof ViewKeyCallback && ((ViewKeyCallback) fragment).onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Editor modes from the tab fragments: 3 a day's backup (the bar's backup row), 4 select mode
     * (the menu row), 5 back to the tabs; 10 and 11 enable or dim the actions.
     */
    @Override
    public void onCountChanged(int option) {
        switch (option) {
            case 3:
            case 4:
                editorTopBar.setVisibility(View.VISIBLE);
                findViewById(R.id.tv_editor_right).setVisibility(option == 4 ? View.VISIBLE : View.INVISIBLE);
                findViewById(R.id.main_bottom_tab).setVisibility(View.GONE);
                editorBottomBar.showBar(option == 3);
                break;
            case 5:
                editorTopBar.setVisibility(View.GONE);
                editorBottomBar.setVisibility(View.GONE);
                findViewById(R.id.main_bottom_tab).setVisibility(View.VISIBLE);
                break;
            case 10:
                editorBottomBar.enableAllMenus();
                break;
            case 11:
                editorBottomBar.disableAllMenus();
                break;
            default:
                break;
        }
    }

    /** Type 2 is the editor title ("k selected"); the size of the selection follows it. */
    @Override
    public void onTextResult(String text, int type) {
        if (type == 2) {
            editorTitle.setText(text);
            Fragment fragment = currentFragment();
            if (fragment instanceof PhotoThumbTimelineFragment2 && ((PhotoThumbTimelineFragment2) fragment).getAdapter() != null) {
                editorBottomBar.setSelectedItems(((PhotoThumbTimelineFragment2) fragment).getAdapter().getSelectedImageInfos());
            }
            editorBottomBar.updateRomText();
        }
    }

    /** The number of photos a backup from a tab queued; this screen shows no count of its own. */
    @Override
    public void onPageChanged(int count) {
    }

    @Override
    public boolean onItemAction(int option, ExportRequest request) {
        Fragment fragment = currentFragment();
        return !(fragment instanceof ItemActionCallback) || ((ItemActionCallback) fragment).onItemAction(option, request);
    }

    @Override
    public void onItemState(int option, ItemViewState state) {
        Fragment fragment = currentFragment();
        if (fragment instanceof ItemActionCallback) {
            ((ItemActionCallback) fragment).onItemState(option, state);
        }
    }

    /**
     * Ids as IntentJumpHandler uses them; an unknown id is ignored.
     */
    public void selectTabById(int tabId) {
        if (tabId >= 0 && tabId < TAB_ID_TO_POSITION.length) {
            selectTab(TAB_ID_TO_POSITION[tabId]);
        }
    }

    /**
     * Pages are named by the same old tab ids as the EXTRA_TAB_ID extra.
     */
    public void jumpToPage(int page) {
        selectTab(FrameActivityLauncher.mapTabId(page));
    }

    private void selectTab(int position) {
        if (position < 0 || position >= TAB_FRAGMENTS.length || position == currentTab) {
            return;
        }
        pager.setCurrentItem(position, false);
        for (int i = 0; i < TAB_VIEW_IDS.length; i++) {
            findViewById(TAB_VIEW_IDS[i]).setSelected(i == position);
        }
        currentTab = position;
    }

    private Fragment createTabFragment(int position) {
        try {
            return getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), TAB_FRAGMENTS[position]);
        } catch (Fragment.InstantiationException e) {
            // The part that brings this tab's fragment is not in the build yet.
            return TabPageFragment.newInstance(getString(TAB_TITLES[position]));
        }
    }

    public boolean hasStoragePermission() {
        return PermissionManager.hasManifestPermission(this, 2);
    }

    public boolean hasAlbumPermission() {
        return hasStoragePermission();
    }

    /**
     * Asks for the storage permission; from is the page that asks (0 timeline, 1 classify).
     */
    public void requestPermission(int from) {
        if (permissionRequester == null) {
            permissionRequester = new PermissionRequester(this, 2);
        }
        permissionRequester.checkAndRequest();
    }

    public void checkPermissionGuide(int from) {
        if (!hasStoragePermission()) {
            requestPermission(from);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionRequester != null && requestCode == permissionRequester.getRequestCode()) {
            permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        ImageManager.getInstance().startLoad();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

    public boolean isDialogShowing() {
        return isLoadingShowing() || DialogManager.hasShowingDialog(FrameActivity.class);
    }

    /**
     * Hands the screenshot push images on, then lets the coupon queue move on.
     */
    public void showShotPushImages(List<ImageInfo> images) {
        new ShotPushManager().notifyLatelyAdded(this, images);
        CouponManager.getInstance().finishCurrent();
    }

    /**
     * The plain page a tab shows while its part's fragment is not in the build.
     */
    public static class TabPageFragment extends Fragment {
        static TabPageFragment newInstance(String title) {
            TabPageFragment fragment = new TabPageFragment();
            Bundle args = new Bundle();
            args.putString("title", title);
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            TextView text = new TextView(inflater.getContext());
            text.setGravity(Gravity.CENTER);
            text.setText(requireArguments().getString("title"));
            return text;
        }
    }
}
