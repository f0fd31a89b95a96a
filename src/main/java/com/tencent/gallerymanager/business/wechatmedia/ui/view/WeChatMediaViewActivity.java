/*
 * Hosts a two-page ViewPager of WeChat media: a photo page and a story organizing page. The second
 * tab is shown only when StoryBuilder reports stories. onCreate reads the launch bundle, builds
 * the views and the adapter, sets up the story tab, then selects the start tab. The adapter
 * records each fragment's tag in fragmentTags, and getCurrentFragment uses that tag with
 * currentTab to forward clicks, back presses, key events and bottom bar menu actions to the
 * visible page. Pages call back through onCountChanged to switch editor modes and through
 * onTextResult to set the editor title.
 */
package com.tencent.gallerymanager.business.wechatmedia.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.classify.model.IntBox;
import com.tencent.gallerymanager.classify.model.WxScannerManager;
import com.tencent.gallerymanager.classify.task.StoryBuilder;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.IndexCallback;
import com.tencent.gallerymanager.ui.callback.ItemActionCallback;
import com.tencent.gallerymanager.ui.callback.ResultCallback;
import com.tencent.gallerymanager.ui.callback.ViewKeyCallback;
import com.tencent.gallerymanager.ui.export.ExportRequest;
import com.tencent.gallerymanager.ui.export.ItemViewState;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.view.BottomEditorBar;
import com.tencent.gallerymanager.ui.view.ControlScrollViewPager;
import com.tencent.gallerymanager.wechatsync.WeChatMediaSyncManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeChatMediaViewActivity extends BaseFragmentTintBarActivity
        implements View.OnClickListener, ResultCallback, IndexCallback {

    /**
     * Static, so the value outlives the activity. launch does not reset loginType or fromCloud, so
     * a later plain launch still sees the last values passed to launchWithLoginType. loginType
     * starts at 0.
     */
    private static int loginType;

    private static boolean fromCloud = false;

    /**
     * Editor mode last applied; 5 is the browsing mode and the starting value.
     */
    private int editMode = 5;

    private FragmentPagerAdapter mPagerAdapter;

    private ControlScrollViewPager viewPager;

    /**
     * Index of the selected page: 0 is the photo page and 1 the story page. It also indexes
     * fragmentTags.
     */
    private int currentTab;

    private View topBar;
    private View cleanButton;
    private View backButton;

    private View choiceIcon;
    private View allIcon;
    private TextView choiceText;
    private TextView allText;

    private View editorTopBar;
    private TextView editorTitle;
    private View closeEditorButton;
    private View editorRightButton;
    private BottomEditorBar bottomBar;

    private View deadlineView;
    /**
     * Whether the story tab exists; the adapter's getCount reads it.
     */
    private boolean hasCloud = true;
    private View[] tabViews;
    private String sourceKey;

    private Activity activity;

    /**
     * Fragment manager tags of the pager's pages by position, recorded in instantiateItem.
     */
    private String[] fragmentTags;

    /**
     * Stores the login type and cloud flag in static fields before the normal launch. The photo
     * page only receives them when the source key is 1104 or 1105.
     */
    public static void launchWithLoginType(
            Activity activity, int fromLoginType, String key, boolean fromCloud) {
        String msg = "[method: jumpThis ] loginType = [" + fromLoginType + "], fromSource = [" + key + "]";
        loginType = fromLoginType;
        WeChatMediaViewActivity.fromCloud = fromCloud;
        launch(activity, key);
    }

    /**
     * Passes the key in a bundle under "data", which readIntent unpacks. No tab is set, so the
     * activity opens on page 0. CLEAR_TOP clears activities above an existing instance in the
     * task, and a failed start only prints the stack trace.
     */
    public static void launch(Activity activity, String key) {
        if (activity == null) return;
        ReportFacade.addItem(82533);
        PrefStore.getInstance().putBooleanValue("C_W_M_S", false);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        intent.putExtra("data", bundle);
        intent.setClass(activity, WeChatMediaViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as launch, but it adds tab 1 so the story page opens first, and it records no report
     * item.
     */
    public static void launchCloudTab(Activity activity, String key) {
        if (activity == null) return;
        PrefStore.getInstance().putBooleanValue("C_W_M_S", false);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("tab", 1);
        bundle.putString("key", key);
        intent.putExtra("data", bundle);
        intent.setClass(activity, WeChatMediaViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bottom bar menu actions go to the current page if it implements ItemActionCallback; when no
     * such page exists, onItemAction returns true.
     */
    private ItemActionCallback menuListener = new ItemActionCallback<AbsImageInfo>() {
        @Override
        public boolean onItemAction(int index, ExportRequest exportRequest) {
            Fragment fragment = getCurrentFragment();
            if (fragment != null && fragment instanceof ItemActionCallback) {
                ItemActionCallback<AbsImageInfo> callback = (ItemActionCallback) fragment;
                return callback.onItemAction(index, exportRequest);
            }
            return true;
        }

        @Override
        public void onItemState(int index, ItemViewState selectState) {
            Fragment fragment = getCurrentFragment();
            if (fragment != null && fragment instanceof ItemActionCallback) {
                ItemActionCallback<AbsImageInfo> callback = (ItemActionCallback) fragment;
                callback.onItemState(index, selectState);
            }
        }
    };

    /**
     * editMode takes every value, including 10 and 11, which only enable or disable the menus.
     * Modes 3 and 4 lock page swiping and show the bottom bar: mode 3 with its backup switch row,
     * mode 4 with its menu row.
     */
    private void applyEditorMode(int mode) {
        editMode = mode;
        switch (mode) {
            case 10:
                bottomBar.enableAllMenus();
                break;
            case 11:
                bottomBar.disableAllMenus();
                break;
            // Mode 5 restores browsing: swiping is on, the deadline notice is shown, and both
            // editor bars are hidden.
            case 5:
                editorTopBar.setVisibility(View.GONE);
                viewPager.setScrollable(true);
                deadlineView.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.GONE);
                updateTintColor();
                break;
            case 3:
                editorTopBar.setVisibility(View.VISIBLE);
                viewPager.setScrollable(false);
                deadlineView.setVisibility(View.GONE);
                bottomBar.showBar(true);
                setTintDrawable(R.drawable.primary_white_gradient, true);
                break;
            case 4:
                editorTopBar.setVisibility(View.VISIBLE);
                viewPager.setScrollable(false);
                deadlineView.setVisibility(View.GONE);
                bottomBar.showBar(false);
                bottomBar.setVisibility(View.VISIBLE);
                setTintDrawable(R.drawable.primary_white_gradient, true);
                break;
        }
    }

    private void showAccountConflictDialog() {
        // The prompt appears only for source key 1101, a loginType other than -1, and the photo
        // tab. Because loginType defaults to 0, only an explicit -1 from launchWithLoginType
        // suppresses it. readIntent calls this after setting activity.
        if (TextUtils.equals("1101", sourceKey) && loginType != -1 && currentTab == 0) {
            LoginPrompt prompt = LoginPrompt.fromActivity(activity);
            prompt.setDisplayType(LoginPrompt.DisplayType.TYPE_SMALL_VIEW);
            prompt.setTips(
                    "\u68c0\u6d4b\u5230\u4e0e\u624b\u673a\u7ba1\u5bb6\u767b\u5f55\u7684",
                    "\u5e10\u53f7\u4e0d\u4e00\u81f4\uff0c\u8bf7\u5c3d\u91cf\u7edf\u4e00");
            prompt.setShowCloseButton(true);
            prompt.setTitle("\u767b\u5f55\u5f00\u901a\u4e91\u7a7a\u95f4");
            prompt.setCancelable(false);
            prompt.showDialog(loginType);
        }
    }

    private void initViews() {
        // Two slots, one per page, filled as the adapter instantiates fragments.
        fragmentTags = new String[2];
        topBar = findViewById(R.id.include_top_bar);
        editorTopBar = findViewById(R.id.include_editor_top_bar);
        editorTopBar.setOnClickListener(this);
        editorTopBar.setVisibility(View.GONE);
        choiceIcon = findViewById(R.id.iv_choice);
        allIcon = findViewById(R.id.iv_all);
        choiceText = (TextView) findViewById(R.id.tv_choice);
        allText = (TextView) findViewById(R.id.tv_all);

        closeEditorButton = findViewById(R.id.iv_close_editor);
        closeEditorButton.setOnClickListener(this);
        editorRightButton = findViewById(R.id.tv_editor_right);
        editorRightButton.setOnClickListener(this);
        editorRightButton.setVisibility(View.VISIBLE);
        bottomBar = (BottomEditorBar) findViewById(R.id.bottom_editor_bar);
        bottomBar.setVisibility(View.GONE);
        bottomBar.setOnClickListener(this);
        bottomBar.setOnMenuItemClickListener(menuListener);
        bottomBar.updateItemAt(10012, 114);
        editorTitle = (TextView) findViewById(R.id.tv_editor_title);
        deadlineView = findViewById(R.id.rl_deadline_wording);
        viewPager = (ControlScrollViewPager) findViewById(R.id.vp_recent_delete);
        tabViews = new View[2];
        tabViews[0] = findViewById(R.id.tab_local);
        tabViews[1] = findViewById(R.id.tab_cloud);
        tabViews[0].setSelected(true);
        for (View view : tabViews) {
            view.setOnClickListener(this);
        }
        // A swipe updates currentTab and the tab highlight. It then tells the newly selected page,
        // when it is a BaseFragment2, that its content is loaded.
        viewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int arg0) {}

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {}

                    @Override
                    public void onPageSelected(int arg0) {

                        currentTab = arg0;
                        updateTabSelection(arg0);

                        FragmentManager manager = getSupportFragmentManager();

                        if (fragmentTags == null || fragmentTags == null)
                            ;
                        else if (currentTab >= 0 && currentTab < fragmentTags.length) {

                            Fragment fragment =
                                    manager.findFragmentByTag(fragmentTags[currentTab]);
                            if (fragment instanceof BaseFragment2) {
                                ((BaseFragment2) fragment).markContentLoaded();
                            }
                        }
                    }
                });

        mPagerAdapter =
                new FragmentPagerAdapter(getSupportFragmentManager()) {

                    @Override
                    public Fragment getItem(int arg0) {
                        // Source keys 1104 and 1105 build the photo page with two true flags plus
                        // loginType and fromCloud, and other keys use the default constructor. Any
                        // position other than 0 or 1 gives null.
                        switch (arg0) {
                            case 0:
                                if (TextUtils.equals("1104", sourceKey)
                                        || TextUtils.equals("1105", sourceKey)) {
                                    return new WeChatMediaPhotoFragment(
                                            true, true, loginType, fromCloud);
                                } else return new WeChatMediaPhotoFragment();
                            case 1:
                                return new WxStoryOrganizeFragment();
                        }
                        return null;
                    }

                    @Override
                    public int getCount() {
                        // Depends on hasCloud, so refreshCloudTab calls notifyDataSetChanged after
                        // changing it.
                        return hasCloud ? 2 : 1;
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        // The page's tag is recorded every time the pager asks for it, so
                        // fragmentTags stays in step with whatever the manager holds for each
                        // position.
                        Fragment fragment = (Fragment) super.instantiateItem(container, position);

                        // 在onPageSelected的时候调用markContentLoaded()
                        String tag = fragment.getTag();
                        if (fragmentTags == null) {

                        } else if (position >= 0 && position < fragmentTags.length) {
                            fragmentTags[position] = tag;
                        }
                        return fragment;
                    }
                };
        // A limit of 2 keeps both pages alive, so their fragments and tags remain available while
        // switching tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(mPagerAdapter);
    }

    private void updateTabSelection(int arg0) {
        // The loop always touches both tab views, even when the story tab is hidden. The indicator
        // and text colours swap between the two labels, and selecting the story tab also records a
        // report item.
        for (int i = 0; i < 2; i++) {
            tabViews[i].setSelected((arg0 == i));
        }
        switch (arg0) {
            case 0:
                choiceIcon.setVisibility(View.VISIBLE);
                allIcon.setVisibility(View.INVISIBLE);
                choiceText.setTextColor(getResources().getColor(R.color.standard_black));
                allText.setTextColor(getResources().getColor(R.color.title_text));
                break;
            case 1:
                choiceIcon.setVisibility(View.INVISIBLE);
                allIcon.setVisibility(View.VISIBLE);
                allText.setTextColor(getResources().getColor(R.color.standard_black));
                choiceText.setTextColor(getResources().getColor(R.color.title_text));
                ReportFacade.addItem(83758);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Back, editor and most bottom bar ids go to the current page, which decides what they do.
        // Menus 11 and 16 only call setBottomBarVisible with true or false, and only while the bar
        // is visible.
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.iv_close_editor:
            case R.id.tv_editor_right:
            case R.id.bottom_editor_bar_backup_layout:
            case R.id.bottom_bar_menu_id_2:
            case R.id.bottom_bar_menu_id_3:
            case R.id.bottom_bar_menu_id_4:
            case R.id.bottom_bar_menu_id_5:
            case R.id.bottom_bar_menu_id_6:
            case R.id.bottom_bar_menu_id_7:
            case R.id.bottom_bar_menu_id_17:
                notifyFragmentClick(v);
                return;
            case R.id.bottom_bar_menu_id_11:
                if (bottomBar.getVisibility() == View.VISIBLE) bottomBar.setBottomBarVisible(true);
                return;
            case R.id.bottom_bar_menu_id_16:
                if (bottomBar.getVisibility() == View.VISIBLE) bottomBar.setBottomBarVisible(false);
                return;
            case R.id.tab_local:
                // Tab clicks set currentTab directly. setCurrentItem then also fires
                // onPageSelected when the page actually changes.
                currentTab = 0;
                updateTabSelection(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab_cloud:
                currentTab = 1;
                updateTabSelection(1);
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling is never called here. The back button view goes to the current
        // page, which decides whether to leave. backButton is only assigned in bindTopButtons
        // during onCreate.
        notifyFragmentClick(backButton);
    }

    private Fragment getCurrentFragment() {
        FragmentManager manager = getSupportFragmentManager();
        // Looks up the fragment under the tag recorded for currentTab, so it relies on
        // instantiateItem having run for that page.
        return manager.findFragmentByTag(fragmentTags[currentTab]);
    }

    private void notifyFragmentClick(View v) {
        Fragment fragment = getCurrentFragment();
        // Only pages that implement ViewKeyCallback receive the view through onViewBound; other
        // pages never see it.
        if (fragment != null && fragment instanceof ViewKeyCallback) {
            ((ViewKeyCallback) fragment).onViewBound(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_media_view_layout);
        // The order matters. readIntent sets the currentTab and sourceKey that the adapter,
        // refreshCloudTab and restoreTab read. refreshCloudTab may reset currentTab to 0 before
        // restoreTab selects it. bindTopButtons runs last, so backButton stays null until then.
        readIntent();

        // 初始化UI控件
        initViews();
        // 刷新云端标签的存在与位置
        refreshCloudTab(true);
        // 选中初始标签页
        restoreTab();

        // 初始化点击事件
        bindTopButtons();
        if (!WxScannerManager.getInstance().isScanDue()) {

            WxScannerManager.getInstance().startScan();
        }
        ReportFacade.addItem(83743);
        PrefStore.getInstance().putBooleanValue("gallery_push_base_is_first_use_wxalbum", false);
    }

    private void restoreTab() {

        // Applies currentTab, possibly reset by refreshCloudTab, to the tab views and the pager.
        updateTabSelection(currentTab);
        viewPager.setCurrentItem(currentTab);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntBox n) {

        if (n == null) return;
        switch (n.value) {
            case 1:
            case 3:
                refreshCloudTab(false);
                break;
            default:
        }
    }

    private void refreshCloudTab(boolean refreshCloudList) {
        // hasCloud is true when StoryBuilder counts any story. With stories, the tab is shown and
        // the story count is reported. Without them, currentTab returns to 0 and the tab and its
        // indicator are hidden; a report item is recorded only when refreshCloudList is true,
        // which is the onCreate call.
        int size = StoryBuilder.getStoryCount();
        hasCloud = (size > 0);
        // Skips the view updates if tabViews is not set up, but the adapter below is still
        // refreshed so its page count follows hasCloud.
        if (tabViews == null || tabViews.length != 2)
            ;
        else if (hasCloud) {

            tabViews[1].setVisibility(View.VISIBLE);
            if (currentTab == 0) {

                choiceIcon.setVisibility(View.VISIBLE);

            } else {
                choiceIcon.setVisibility(View.INVISIBLE);
            }
            ReportFacade.addIntParamValues(83763, size);
        } else {
            currentTab = 0;
            tabViews[1].setVisibility(View.GONE);
            choiceIcon.setVisibility(View.GONE);
            if (refreshCloudList) {
                ReportFacade.addItem(83761);
            }
        }
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    private void bindTopButtons() {
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        cleanButton = findViewById(R.id.iv_clean);
        cleanButton.setVisibility(View.GONE);
    }

    private void readIntent() {
        // Reads "key" and "tab" from the "data" bundle. A missing bundle or a read error leaves
        // the tab at 0 and sourceKey null.
        this.activity = this;
        Intent intent = getIntent();
        int typeTab = 0;
        try {
            Bundle bundle = intent.getBundleExtra("data");
            if (bundle != null) {
                sourceKey = bundle.getString("key");
                typeTab = bundle.getInt("tab", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        currentTab = typeTab;
        // The account prompt is checked here, before any views exist, using the tab just read.
        showAccountConflictDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The current page handles the key first. The default handling runs only when the page
        // returns false or when no page implements ViewKeyCallback.
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof ViewKeyCallback) {
            return ((ViewKeyCallback) fragment).onKeyDown(keyCode, event)
                    || super.onKeyDown(keyCode, event);
        }
        return (super.onKeyDown(keyCode, event));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls WeChatMediaSyncManager.triggerScan each time the activity returns to the
        // foreground.
        WeChatMediaSyncManager.triggerScan();
    }

    @Override
    public void onCountChanged(int type) {
        // 存储 当前编辑模式
        String msg = "[method: onChildCallEditorMode ] type = [" + type + "]";
        // Pages report their editor mode here; applyEditorMode explains the values.
        applyEditorMode(type);
    }

    @Override
    public void onResult(int handle, int type, int count) {}

    @Override
    public void onPageChanged(int page_count) {}

    @Override
    public void onTextResult(String text, int handle) {
        // Only handle 2 carries the editor title; other handles are ignored.
        if (handle == 2) editorTitle.setText(text);
    }
}
