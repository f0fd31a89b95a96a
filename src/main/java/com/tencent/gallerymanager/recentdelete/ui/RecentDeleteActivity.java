/*
 * Screen for the recycle bin, with two pages in a ViewPager: local recycle and cloud recycle
 * fragments. Tab views, the page index and a retention tip line are kept in step through selectTab
 * and onPageSelected. Editor buttons and key presses go to the current fragment through
 * ViewKeyCallback, found by the tag captured in instantiateItem. The fragment switches the screen
 * between normal and editing layouts through the ResultCallback methods. EventBus registration
 * lasts from onCreate to onDestroy, and several events refresh the tip text.
 */
package com.tencent.gallerymanager.recentdelete.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.event2.EventMessage;
import com.tencent.gallerymanager.event2.ImageEvent;
import com.tencent.gallerymanager.event2.TitledCodeEvent;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ResultCallback;
import com.tencent.gallerymanager.ui.callback.ViewKeyCallback;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.cloudoperation.CloudOperationActivity;
import com.tencent.gallerymanager.ui.view.ControlScrollViewPager;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The current fragment's ResultCallback calls (onCountChanged, onTextResult) drive the editing
 * layout and title.
 */
public class RecentDeleteActivity extends BaseFragmentTintBarActivity implements View.OnClickListener, ResultCallback {

    private ControlScrollViewPager viewPager;

    private FragmentPagerAdapter pagerAdapter;

    // 上下标签
    private View[] tabViews;
    /**
     * Filled by instantiateItem. An entry stays null until the adapter has produced that page's
     * fragment.
     */
    private String[] pageTags;
    /**
     * Index 0 is the local page and 1 is the cloud page, matching tabViews and the adapter
     * positions.
     */
    private int currentTab = 0;

    // 当前编辑模式
    private int mode = 5;

    private View topBar;
    private View editorTopBar;
    private View editorRightButton;
    private ImageView cloudOperationButton;
    private View closeEditorButton;
    private View bottomBar;
    private View tabLayout;
    private TextView editorTitle;
    private TextView extendButton;
    private TextView tipText;

    /**
     * Set when launched with key "cloud_space"; the screen then opens on the cloud page.
     */
    private boolean fromCloudSpace = false;

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(pageTags[currentTab]);
    }

    private void readIntentData() {
        Intent intent = getIntent();
        String key = null;
        // Any exception while reading extras leaves key null, so the screen opens on the local
        // tab.
        try {
            Bundle data = intent.getBundleExtra("data");
            if (data != null) {
                key = data.getString("key");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (key != null && "cloud_space".equals(key)) {
            fromCloudSpace = true;
        }
    }

    private void initViews() {
        // Two entries, matching getCount and tabViews.
        pageTags = new String[2];

        topBar = findViewById(R.id.include_top_bar);
        editorTopBar = findViewById(R.id.include_editor_top_bar);
        closeEditorButton = findViewById(R.id.iv_close_editor);
        editorRightButton = findViewById(R.id.tv_editor_right);

        bottomBar = findViewById(R.id.rl_recent_delete_bottom);
        bottomBar.setOnClickListener(this);
        bottomBar.setVisibility(View.GONE);

        editorTitle = (TextView) findViewById(R.id.tv_editor_title);
        extendButton = (TextView) findViewById(R.id.tv_extend);
        tipText = (TextView) findViewById(R.id.tv_recent_delete_tip);
        tabLayout = findViewById(R.id.layout_tab_select);

        // 更改样式
        editorRightButton.setVisibility(View.VISIBLE);
        editorTopBar.setVisibility(View.GONE);
        findViewById(R.id.iv_more).setVisibility(View.GONE);

        // 隐藏标题
        findViewById(R.id.tv_top_bar_title).setVisibility(View.GONE);
        // 显示云相册入口
        cloudOperationButton = (ImageView) findViewById(R.id.iv_cloud_operation);
        cloudOperationButton.setVisibility(View.VISIBLE);
        cloudOperationButton.setOnClickListener(this);

        viewPager = (ControlScrollViewPager) findViewById(R.id.vp_recent_delete);

        tabViews = new View[2];
        tabViews[0] = findViewById(R.id.tab_local);
        tabViews[1] = findViewById(R.id.tab_cloud);
        // The local tab starts highlighted; selectTab below moves the highlight when starting from
        // cloud space.
        tabViews[0].setSelected(true);

        for (View v : tabViews) {
            v.setOnClickListener(this);
        }

        findViewById(R.id.tv_recent_delete_recover).setOnClickListener(this);

        findViewById(R.id.tv_recent_delete_thorough).setOnClickListener(this);

        closeEditorButton.setOnClickListener(this);
        extendButton.setOnClickListener(this);
        editorRightButton.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes update currentTab and the highlight, so a tab click only has to set the
                // page.
                currentTab = position;
                selectTab(currentTab);
                FragmentManager fm = getSupportFragmentManager();
                if (pageTags == null || pageTags == null)
                    return;
                if (currentTab >= 0 && currentTab < pageTags.length) {
                    Fragment fragment = fm.findFragmentByTag(pageTags[currentTab]);
                    // Each page shown is told its content is on screen.
                    if (fragment instanceof BaseFragment2) {
                        ((BaseFragment2) fragment).markContentLoaded();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new LocalRecycleFragment();
                    case 1:
                        return new CloudRecycleFragment();
                }
                return null;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The superclass may hand back a fragment the FragmentManager already holds
                // instead of calling getItem, so the tag is read from whatever is returned.
                Fragment returnFragment = (Fragment) super.instantiateItem(container, position);
                String tag = returnFragment.getTag();
                if (pageTags != null && position >= 0 && position < pageTags.length) {
                    pageTags[position] = tag;
                }
                return returnFragment;
            }
        };

        // Both pages stay alive, so both tags are captured early and the fragments survive tab
        // switches.
        viewPager.setOffscreenPageLimit(2);

        viewPager.setAdapter(pagerAdapter);
        findViewById(R.id.iv_back).setOnClickListener(this);

        // setCurrentItem(1) also triggers onPageSelected, which sets currentTab to 1.
        if (fromCloudSpace) {
            selectTab(1);
            viewPager.setCurrentItem(1);
        } else {
            selectTab(currentTab);
        }
    }

    /**
     * Packs fromKey under "key" inside a Bundle stored as "data", the layout readIntentData reads.
     * A failed launch is caught and only printed.
     */
    public static void start(Activity activity, String fromKey) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("key", fromKey);
        intent.putExtra("data", bundle);
        intent.setClass(activity, RecentDeleteActivity.class);
        // If this activity is already in the task, the activities above it are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dispatchEditorClick(View view) {
        Fragment fragment = getCurrentFragment();
        // Clicks go only to a fragment that implements ViewKeyCallback; otherwise they are
        // dropped.
        if (fragment != null && fragment instanceof ViewKeyCallback) {
            ViewKeyCallback mViewKeyCallback = (ViewKeyCallback) fragment;
            mViewKeyCallback.onViewBound(view);
        }
    }

    private void updateTipText() {
        int currTab = viewPager.getCurrentItem();
        // A logged-in user at VIP level 0 sees the extend button and a 3-day tip on the cloud tab.
        // Anyone else gets a 30-day tip there, with the button hidden.
        if (AccountInfoManager.getInstance().isLoggedIn() && AccountInfoManager.getInstance().getVipLevel() == 0) {
            if (currTab == 1) {
                extendButton.setVisibility(View.VISIBLE);
                tipText.setText(String.format(GalleryActionUtils.getStringRes(R.string.delete_after_3_days), 3));
            }
        } else {
            if (currTab == 1)
                tipText.setText(String.format(GalleryActionUtils.getStringRes(R.string.delete_after_3_days), 30));
            extendButton.setVisibility(View.GONE);
        }
    }

    private void selectTab(int newPosition) {
        // Exactly one of the two tabs ends up selected.
        for (int i = 0; i < 2; i++) {
            View v = tabViews[i];
            v.setSelected(newPosition == i);
        }
        switch (newPosition) {
            case 0:
                // The local tab always shows the 7-day tip and hides the extend button; the cloud
                // tab takes its tip from updateTipText.
                tipText.setText(R.string.delete_after_7_days);
                ReportFacade.addItem(81132);
                extendButton.setVisibility(View.GONE);
                break;
            case 1:
                updateTipText();
                ReportFacade.addItem(81133);
                break;
        }
    }

    private void switchMode(int toMode) {
        mode = toMode;
        switch (toMode) {
            case 5:   // 普通模式
                editorTopBar.setVisibility(View.GONE);
                // Paging is unlocked only in normal mode. Editing locks it, keeping the user on
                // the page whose items are selected.
                viewPager.setScrollable(true);
                tabLayout.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.GONE);
                updateTintColor();
                break;
            case 4: //编辑模式
                editorTopBar.setVisibility(View.VISIBLE);
                viewPager.setScrollable(false);
                tabLayout.setVisibility(View.GONE);
                bottomBar.setVisibility(View.VISIBLE);
                setTintDrawable(R.drawable.primary_white_gradient, true);
                break;
        }
    }

    @Override
    public void onResult(int type, int op, int progress) {

    }

    @Override
    public void onTextResult(String resultStr, int type) {
        // Only result type 2 carries the editor title.
        if (type == 2) {
            editorTitle.setText(resultStr);
        }
    }

    @Override
    public void onCountChanged(int count) {
        // The count is used directly as the mode; only 4 and 5 change the layout, though other
        // values are still stored in mode.
        switchMode(count);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_recent_delete_thorough:
            case R.id.tv_recent_delete_recover:
            case R.id.tv_editor_right:
            case R.id.iv_close_editor:
                dispatchEditorClick(v);
                break;
            // A tab click runs selectTab here only when the page stays the same; otherwise
            // onPageSelected runs it.
            case R.id.tab_cloud:
                currentTab = 1;
                if (viewPager.getCurrentItem() == currentTab) selectTab(currentTab);
                viewPager.setCurrentItem(currentTab);
                break;
            case R.id.tab_local:
                currentTab = 0;
                if (viewPager.getCurrentItem() == currentTab) selectTab(currentTab);
                viewPager.setCurrentItem(currentTab);
                break;
            case R.id.tv_extend:
                GalleryActionUtils.openVipPayOrStorage(this, "recycle");
                ReportFacade.addItem(81248);
                break;
            case R.id.iv_cloud_operation:
                // 跳转云相册
                ReportFacade.addItem(81184);
                CloudOperationActivity.start(this, false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_delete);
        readIntentData();
        initViews();

        // Sets the "H_E_R_D" preference to true the first time this screen opens.
        if (!PrefStore.getInstance().getBoolean("H_E_R_D", false)) {
            PrefStore.getInstance().putBoolean("H_E_R_D", true);
        }

        // The guard prevents registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Cloud data is refreshed only for a logged-in account.
        if (AccountInfoManager.getInstance().isLoggedIn()) {
            // 同步一下云端信息
            CloudImageManager.getInstance().syncCloudData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageEvent event) {
        switch (event.eventId) {
            // Event id 10 refreshes the tip line.
            case 10:
                updateTipText();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof ViewKeyCallback) {
            ViewKeyCallback mViewKeyCallback = (ViewKeyCallback) fragment;
            // The fragment gets the key first; the activity's default handling runs only if the
            // fragment does not consume it.
            return mViewKeyCallback.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here means returning from another screen, such as the one opened by
        // tv_extend, shows the current account state.
        updateTipText();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage event) {
        // Type 200 refreshes the tip line.
        if (event.getType() == 200) {
            updateTipText();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TitledCodeEvent event) {
        // Code 4 refreshes the tip line.
        if (event.code == 4) {
            updateTipText();
        }
    }
}
