/*
 * Transfer centre screen with two swipeable pages, uploads at index 0 and downloads at index 1,
 * each paired with a tab header. The static start methods put a boolean extra that initViews reads
 * to pick the first page. Page swipes and header clicks both keep the headers' selected state in
 * step with the pager, and launches from source 80 are reported before starting.
 */
package com.tencent.gallerymanager.ui.main.transmitqueue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;

/**
 * 传输中心，包括上传，下载
 */
public class TransmitCenterActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {
    private View topBar;
    private ViewPager viewPager;
    private View uploadTab;
    private View downloadTab;
    /**
     * Tab headers indexed like the pager pages, so selectTab(i) highlights the header for page i.
     */
    private View[] tabViews;

    /**
     * Must run after setContentView, since every view comes from findViewById. The upload header
     * is selected first and then corrected from the intent.
     */
    private void initViews() {

        topBar = findViewById(R.id.top_bar);

        findViewById(R.id.iv_top_back).setOnClickListener(this);
        uploadTab = findViewById(R.id.tv_upload);
        downloadTab = findViewById(R.id.tv_download);

        uploadTab.setSelected(true);
        downloadTab.setSelected(false);

        uploadTab.setOnClickListener(this);
        downloadTab.setOnClickListener(this);

        // Filled before initViewPager, because its page listener calls selectTab, which walks this
        // array.
        tabViews = new View[2];
        tabViews[0] = uploadTab;
        tabViews[1] = downloadTab;

        /**
         * 初始化
         */
        initViewPager();

        // A missing or false EXTRA_TO_UPLOAD opens the download page; true opens uploads. If
        // reading the extra throws, the catch leaves the upload header selected and the pager on
        // its first page.
        if (getIntent() != null) {
            try {
                boolean toUpload = getIntent().getBooleanExtra("EXTRA_TO_UPLOAD", false);
                if (toUpload) {
                    selectTab(0);
                    viewPager.setCurrentItem(0);
                } else {
                    selectTab(1);
                    viewPager.setCurrentItem(1);
                }
            } catch (Throwable ignored) {
            }
        }

    }

    /**
     * Builds the two-page adapter. Because getCount returns 2, getItem is asked only for positions
     * 0 and 1, so its null fallback is not reached.
     */
    private void initViewPager() {
        viewPager = ((ViewPager) findViewById(R.id.vp_trans_queue));
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new UploadQueueFragment();
                    case 1:
                        return new DownloadQueueFragment();
                }
                return null;

            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return super.instantiateItem(container, position);
            }
        });


        // A limit of 2 keeps both fragments alive off screen, so switching pages does not recreate
        // them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Swipes update the header selection here; header clicks take the other path through
            // onClick.
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });


    }


    /**
     * Works like the two starters below but does no reporting, and lets the caller choose the page
     * directly.
     */
    public static void startUploadCenterFlag(Activity activity,boolean toUpload) {
        Intent intent = new Intent();
        intent.setClass(activity, TransmitCenterActivity.class);
        intent.putExtra("EXTRA_TO_UPLOAD",toUpload);
        // Any exception from startActivity is printed and swallowed, so a failed launch leaves the
        // caller's screen as it was.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动传输中心并切换到下载页
     */
    public static void startDownloadCenter(Activity activity, int from) {
        Intent intent = new Intent();
        intent.setClass(activity, TransmitCenterActivity.class);
        intent.putExtra("EXTRA_TO_UPLOAD", false);

        // Only source 80 is reported, with a separate item for each page. TipsPopManager passes
        // 83, so launches from tip clicks are not reported here.
        if (80 == from) {
            ReportFacade.addItem(83323);
        }

        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upload-page counterpart of startDownloadCenter, reporting a different item for source 80.
     */
    public static void startUploadCenter(Activity activity, int from) {
        Intent intent = new Intent();
        intent.setClass(activity, TransmitCenterActivity.class);
        intent.putExtra("EXTRA_TO_UPLOAD", true);
        if (80 == from) {
            ReportFacade.addItem(83320);
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Marks exactly one header selected; an index other than 0 or 1 clears both.
     */
    private void selectTab(int index) {
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == index);
        }
    }


    /**
     * Header clicks move the pager and set the selection at once, rather than waiting for the page
     * listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.tv_upload:
                viewPager.setCurrentItem(0);
                selectTab(0);
                break;
            case R.id.tv_download:
                viewPager.setCurrentItem(1);
                selectTab(1);
                break;
        }
    }

    /**
     * The layout must be set before initViews looks up views. Entering the screen is reported on
     * every creation, including recreation after a configuration change.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transmit_center);
        initViews();
        ReportFacade.addItem(81153);// 记录进入上传下载
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }





}
