/*
 * Hosts a tabbed wallpaper screen whose ViewPager holds either two pages (online wallpapers, then
 * local photo selection) or three, with a screen-lock selection page first. onCreate fixes the
 * page count from LockScreenConfig, initViews binds the views, and setupViewPager builds the
 * adapter and picks the starting page. One method, updateTabs, keeps tab highlighting in step with
 * the pager; it is called from the page-change listener and directly after each startup page
 * choice. Because the page count shifts every index, each position switch in the class branches on
 * pageCount to map a tab to its page.
 */
package com.tencent.gallerymanager.ui.main.wallpaper.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.lockscreen.LockScreenConfig;

public class BeautifulWallActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {
    private View rootLayout;

    private View topView;
    private TextView lockTab;
    private TextView onlineWallpaperTab;
    private TextView myPhotoTab;
    private View lockSelector;
    private View onlineWallpaperSelector;
    private View myPhotoSelector;
    private View lockTabLayout;
    private View onlineWallpaperTabLayout;
    private View myPhotoTabLayout;

    private View myPhotoIcon;

    /**
     * Is 3 when LockScreenConfig.shouldShowBelnoNorTip is true and 2 otherwise. It is set in onCreate
     * before the adapter reads it and does not change afterwards.
     */
    private int pageCount;
    private ViewPager viewPager;


    /**
     * Caches the tab, selector and pager views and routes each clickable one to onClick. It must
     * run before setupViewPager, because setupViewPager and updateTabs dereference these fields.
     */
    private void initViews() {
        rootLayout = findViewById(R.id.root_layout);
        topView = findViewById(R.id.top_view);
        lockTabLayout = findViewById(R.id.tab_lock_layout);
        onlineWallpaperTabLayout = findViewById(R.id.tab_online_wallpaper_layout);
        myPhotoTabLayout = findViewById(R.id.tab_my_photo_layout);

        lockTab = (TextView) findViewById(R.id.tab_lock);
        onlineWallpaperTab = (TextView) findViewById(R.id.tab_online_wallpaper);
        myPhotoTab = (TextView) findViewById(R.id.tab_my_photo);

        lockSelector = findViewById(R.id.tab_lock_selector);
        onlineWallpaperSelector = findViewById(R.id.tab_online_wallpaper_selector);
        myPhotoSelector = findViewById(R.id.tab_my_photo_selector);

        myPhotoIcon = findViewById(R.id.iv_my_photo);

        viewPager = findViewById(R.id.view_pager);

        findViewById(R.id.btn_exciting_back).setOnClickListener(this);
        myPhotoIcon.setOnClickListener(this);
        lockTab.setOnClickListener(this);
        onlineWallpaperTab.setOnClickListener(this);
        myPhotoTab.setOnClickListener(this);
    }

    private void setupViewPager() {
        // The adapter reads pageCount on each call, so pageCount must be set before setAdapter, as
        // onCreate does. With two pages, position 0 is online wallpapers and 1 is local selection.
        // With three pages, both move one slot right behind the screen-lock page. Positions
        // outside the range return null.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public Fragment getItem(int position) {
                if (pageCount == 2) {
                    switch (position) {
                        case 0:
                            return new WallpaperOnlineFragment();
                        case 1:
                            return new WallpaperLocalSelectFragment();
                        default:
                            break;
                    }
                } else {
                    switch (position) {
                        case 0:
                            return new ScreenLockSelectFragment();
                        case 1:
                            return new WallpaperOnlineFragment();
                        case 2:
                            return new WallpaperLocalSelectFragment();
                        default:
                            break;
                    }
                }

                return null;
            }

            // Delegates unchanged: FragmentPagerAdapter reuses a fragment the fragment manager
            // already holds and calls getItem only for a page it does not yet have.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return super.instantiateItem(container, position);
            }
        });

        // A limit equal to the page count keeps every page alive, since at most pageCount minus
        // one pages sit beside the current one.
        viewPager.setOffscreenPageLimit(pageCount);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Fires for swipes and for setCurrentItem calls that change the page, so the tabs
                // follow both. The event report is sent only when page 0 is selected with three
                // pages, which is the screen-lock page.
                updateTabs(position);

                if (position == 0 && pageCount == 3) {
                    ReportFacade.addItem(81574);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Repeats the check from onCreate. With three pages, an extra of 1 opens page 1 (online
        // wallpapers); 1 is also the default when the extra is missing. Any other value opens page
        // 0. With two pages, page 0 is always shown. updateTabs is called directly because
        // setCurrentItem(0) on the initial page fires no onPageSelected. If reading the intent
        // throws, the pager stays on its initial page and the tabs are not set.
        if (LockScreenConfig.shouldShowBelnoNorTip(this)) {
            try {
                Intent intent = getIntent();
                if (intent != null && intent.getIntExtra("extra_default_show", 1) == 1) {
                    viewPager.setCurrentItem(1);
                    updateTabs(1);
                } else {
                    viewPager.setCurrentItem(0);
                    updateTabs(0);
                }
            } catch (Throwable ignored) {
            }

        } else {
            viewPager.setCurrentItem(0);
            updateTabs(0);
        }
    }

    /**
     * Sets each tab's selected state, selector visibility and text color for a page index, read
     * against pageCount. With two pages, the lock tab layout is hidden and indexes 0 and 1 map to
     * the online and photo tabs. With three pages, 0 and 1 map to lock and online and 2 to photo.
     * Any other index changes nothing. With three pages the lock tab layout's visibility is left
     * as the layout sets it.
     */
    private void updateTabs(int position) {
        switch (position) {
            case 0:
                if (pageCount == 2) {
                    lockTabLayout.setVisibility(View.GONE);
                    onlineWallpaperTab.setSelected(true);
                    myPhotoTab.setSelected(false);
                    onlineWallpaperSelector.setVisibility(View.VISIBLE);
                    myPhotoSelector.setVisibility(View.INVISIBLE);
                    onlineWallpaperTab.setTextColor(getResources().getColor(R.color.standard_blue));
                    myPhotoTab.setTextColor(getResources().getColor(R.color.slim_text_gray));
                } else {
                    lockTab.setSelected(true);
                    onlineWallpaperTab.setSelected(false);
                    myPhotoTab.setSelected(false);
                    lockSelector.setVisibility(View.VISIBLE);
                    onlineWallpaperSelector.setVisibility(View.INVISIBLE);
                    myPhotoSelector.setVisibility(View.INVISIBLE);
                    lockTab.setTextColor(getResources().getColor(R.color.standard_blue));
                    onlineWallpaperTab.setTextColor(getResources().getColor(R.color.slim_text_gray));
                    myPhotoTab.setTextColor(getResources().getColor(R.color.slim_text_gray));
                }

                break;
            case 1:
                if (pageCount == 2) {
                    lockTabLayout.setVisibility(View.GONE);
                    onlineWallpaperTab.setSelected(false);
                    myPhotoTab.setSelected(true);
                    onlineWallpaperSelector.setVisibility(View.INVISIBLE);
                    myPhotoSelector.setVisibility(View.VISIBLE);
                    onlineWallpaperTab.setTextColor(getResources().getColor(R.color.slim_text_gray));
                    myPhotoTab.setTextColor(getResources().getColor(R.color.light_blue));
                } else {
                    lockTab.setSelected(false);
                    onlineWallpaperTab.setSelected(true);
                    myPhotoTab.setSelected(false);
                    lockSelector.setVisibility(View.INVISIBLE);
                    onlineWallpaperSelector.setVisibility(View.VISIBLE);
                    myPhotoSelector.setVisibility(View.INVISIBLE);
                    lockTab.setTextColor(getResources().getColor(R.color.slim_text_gray));
                    onlineWallpaperTab.setTextColor(getResources().getColor(R.color.light_blue));
                    myPhotoTab.setTextColor(getResources().getColor(R.color.slim_text_gray));
                }

                break;
            // Index 2 can only be selected with three pages, so this case has no pageCount branch.
            case 2:
                lockTab.setSelected(false);
                onlineWallpaperTab.setSelected(false);
                myPhotoTab.setSelected(true);
                lockSelector.setVisibility(View.INVISIBLE);
                onlineWallpaperSelector.setVisibility(View.INVISIBLE);
                myPhotoSelector.setVisibility(View.VISIBLE);
                lockTab.setTextColor(getResources().getColor(R.color.slim_text_gray));
                onlineWallpaperTab.setTextColor(getResources().getColor(R.color.slim_text_gray));
                myPhotoTab.setTextColor(getResources().getColor(R.color.light_blue));
                break;
            default:
                break;
        }
    }

    /**
     * Passes 1, which selects the online wallpaper page when three pages are shown and is ignored
     * with two.
     */
    public static void start(Context context) {
        startWithDefault(context, 1);
    }

    /**
     * @param defaultIndex 1 opens the online wallpaper page when the lock screen page is shown, any other value the first page
     */
    public static void startWithDefault(Context context, int defaultIndex) {
        // Failures from startActivity are caught and printed rather than passed to the caller.
        try {
            Intent intent = new Intent(context, BeautifulWallActivity.class);
            intent.putExtra("extra_default_show", defaultIndex);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exciting_back:
                finish();
                break;
            // Each tab click selects the page that tab maps to under the current pageCount. The
            // resulting onPageSelected then updates the tabs.
            case R.id.tab_online_wallpaper:
                if (viewPager != null) {
                    if (pageCount == 2) {
                        viewPager.setCurrentItem(0);
                    } else {
                        viewPager.setCurrentItem(1);
                    }
                }
                break;
            case R.id.tab_my_photo:
                if (pageCount == 2) {
                    viewPager.setCurrentItem(1);
                } else {
                    viewPager.setCurrentItem(2);
                }
                break;
            // Records an event on every tap of the lock tab. If the page changes, onPageSelected
            // also reports its own event.
            case R.id.tab_lock:
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                    ReportFacade.addItem(81575);
                }
                break;
            // Passes 2, which MyWallpaperActivity treats like any value other than 1, opening its
            // last page.
            case R.id.iv_my_photo:
                MyWallpaperActivity.start(this, 2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beautiful_wall);


        // Must be set before initViews and setupViewPager, since the adapter, the listener and
        // updateTabs all branch on it.
        if (LockScreenConfig.shouldShowBelnoNorTip(this)) {
            pageCount = 3;
        } else {
            pageCount = 2;
        }

        initViews();
        setupViewPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
