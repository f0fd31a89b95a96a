/*
 * Shows the year report as a vertical pager of pages supplied by YearReportPageManager, with a
 * rotating music switch. onCreate shows a loading dialog and attaches the adapter. A pool thread
 * then builds the rotation animation, prepares the user's head bitmap and asks the manager to
 * refresh the pages. The manager reports back through a callback: onPagesLoaded hides the dialog,
 * rebuilds the pager and starts the rotation. Action 1 exports page images off the main thread and
 * opens the share screen, and action 2 advances a page. Pause and resume stop or restore the
 * rotation unless the user switched it off.
 */
package com.tencent.gallerymanager.ui.main.yearreport;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import common.foundation.platform.app.base.context.AppContextHolder;
import app.storage.BitmapLoader;
import app.storage.FileUtil;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.smartbeauty.AsyncBeautyProcessor;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.view.VerticalViewPager;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class YearReportActivity extends BaseFragmentActivity implements View.OnClickListener {
    public static final String TAG = YearReportActivity.class.getSimpleName();

    private VerticalViewPager pageViewPager;
    private YearReportPageManager pageManager;
    private ImageView musicSwitch;
    private RotateAnimation rotateAnimation;
    private Context context;
    private Bitmap shareBitmap;
    private AsyncBeautyProcessor beautyProcessor;
    private YearPagerAdapter pagerAdapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, YearReportActivity.class));
    }

    /**
     * Created on first use by showLoading2 and then reused for every later loading state.
     */
    private LoadingDialog loadingDialog7 = null;

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    private void hideLoading() {

        if (null != loadingDialog7 && loadingDialog7.isShowing()) {
            loadingDialog7.setMessage("");
            loadingDialog7.dismiss();
        }
    }


    /**
     * The switch's selected state is what onClick reads to decide whether the rotation is on. The
     * animation can still be null here if the pool thread has not built it yet.
     */
    private void stopRotation() {
        musicSwitch.setSelected(false);
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
    }

    private void startRotation() {
        musicSwitch.setSelected(true);
        musicSwitch.startAnimation(rotateAnimation);
    }

    /**
     * Dialog type 3 is built once. The message is set only when the dialog is not already showing,
     * so a call while it is visible keeps the earlier text.
     */
    private void showLoading2(String strM) {

        if (loadingDialog7 == null) {
            loadingDialog7 = (LoadingDialog) new DialogManager.DialogBuilder(this, YearReportActivity.class)
                    .createDialog(3);
            loadingDialog7.setCanceledOnTouchOutside(false);
        }

        if (!loadingDialog7.isShowing()) {
            loadingDialog7.setMessage(strM);
            loadingDialog7.show();
        }
    }

    /**
     * First tries the avatar file named after the login account in the app files directory,
     * decoded down toward 100dp square. If that yields nothing, it loads from BitmapLoader by the
     * account phone and saves that bitmap as quality-100 JPEG under the same name, so the first
     * path finds it next time. All errors are swallowed, so shareBitmap may stay null.
     */
    public void prepareShareBitmap() {
        AccountInfoManager manager = AccountInfoManager.getInstance();
        String headPath = AppContextHolder.appContext.getFilesDir() + File.separator + manager.getLoginAccount();
        try {
            shareBitmap = ImageUtils.decodeFileSampled(headPath,
                    GalleryActionUtils.dpToPxNoActivity(100), GalleryActionUtils.dpToPxNoActivity(100), false);
            if (shareBitmap == null) {
                shareBitmap = BitmapLoader.load(manager.getAccountPhone());
                if (shareBitmap != null) {
                    try {
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        shareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                        FileUtil.writeInternalFile(AppContextHolder.appContext, AccountInfoManager.getInstance().getLoginAccount(), os.toByteArray());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable t) {

        }
    }

    /**
     * wasPaused records that onPause ran. musicMuted records a switch-off by the user, and while
     * it is set onResume does not restart the rotation.
     */
    boolean wasPaused = false;
    boolean musicMuted = false;

    @Override
    public void onClick(View view) {

        int id = view.getId();
        // Toggles on the switch's selected state. The mute flag follows it, so onResume respects
        // the user's choice.
        if (id == R.id.year_report_music_switch) {
            if (musicSwitch.isSelected()) {
                stopRotation();
                musicMuted = true;
            } else {
                startRotation();
                musicMuted = false;
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_year_report);
        context = this;
        musicSwitch = (ImageView) findViewById(R.id.year_report_music_switch);
        musicSwitch.setOnClickListener(this);
        pageViewPager = (VerticalViewPager) findViewById(R.id.vp_year_report);
        pageManager = new YearReportPageManager(new YearReportPageManager.PageCallback2() {
            @Override
            public void onAction(int action, Object data) {
                // 1: share the report pages, 2: move to the next page
                switch (action) {
                    // The export size is 360×640 dp converted with the screen density. For
                    // example, density 3.0 gives 1080×1920 pixels per page.
                    case 1:
                        showLoading2(GalleryActionUtils.getStringRes(R.string.please_wait));
                        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                            @Override
                            public void run() {
                                // The export runs on a pool thread because building and drawing
                                // every page is slow. Only the dialog and the activity launch go
                                // back to the UI thread.
                                final ArrayList<String> pages = pageManager.exportPageImages(context,
                                        (int) (ScreenUtils.getDensity(context) * 360.0f),
                                        (int) (ScreenUtils.getDensity(context) * 640.0f));
                                for (String p : pages) {
                                    String m = TAG;
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        YearReportShareActivity.launch(context, pages);
                                    }
                                });
                            }
                        });
                        break;
                    case 2:
                        // Moves one page further with a smooth scroll, starting from the page
                        // shown now.
                        pageViewPager.switchToItem(pageViewPager.getCurrentItem() + 1, true);
                        break;
                }
            }

            @Override
            public android.graphics.Bitmap getUserHeadBitmap() {
                return shareBitmap;
            }

            @Override
            public AsyncBeautyProcessor getBeautyHelper() {
                return beautyProcessor;
            }

            @Override
            public void onPagesLoaded() {
                hideLoading();
                if (pagerAdapter != null) {
                    pagerAdapter.notifyDataSetChanged();
                }
                startRotation();
            }
        });
        pageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Holds the last selected index, so both the old and the new page are told about the
            // change.
            int currentPage = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // onShown is called on both the newly selected page and the one just left.
                // Reselecting the same index does nothing.
                if (currentPage != i) {
                    pageManager.getPage(i).getPageView(context).onShown();
                    pageManager.getPage(currentPage).getPageView(context).onShown();
                    currentPage = i;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The dialog is shown before the pool work starts, so onPagesLoaded always has a dialog to
        // hide.
        showLoading2(GalleryActionUtils.getStringRes(R.string.waiting_please));
        pagerAdapter = new YearPagerAdapter(this);
        pageViewPager.setAdapter(pagerAdapter);
        beautyProcessor = new AsyncBeautyProcessor(this);
        // prepareShareBitmap runs before refreshPages on this thread, so shareBitmap is already
        // set when the manager is asked to refresh.
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setFillEnabled(false);
                rotateAnimation.setDuration(4000);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                prepareShareBitmap();
                pageManager.refreshPages();
            }
        });

        ReportFacade.addItem(81798);
        // On the first pre-draw, once the pager has a size, screens with height/width below 1.66
        // get negative margins to enlarge the pager. For example, 1080×1600 gives 1.48, so the
        // margins become −5dp top and −8dp bottom. The flag limits this to one pass, and returning
        // true lets every draw proceed.
        pageViewPager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            boolean laidOut = false;

            @Override
            public boolean onPreDraw() {
                if (!laidOut) {
                    float f = (pageViewPager.getHeight()) / (float) pageViewPager.getWidth();
                    if (f < 1.66f) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pageViewPager.getLayoutParams();
                        params.topMargin = GalleryActionUtils.dpToPxNoActivity(-5);
                        params.bottomMargin = GalleryActionUtils.dpToPxNoActivity(-8);
                        pageViewPager.setLayoutParams(params);
                    }
                    laidOut = true;
                }
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The beauty processor is created in onCreate and handed to pages, so it is released only
        // when the activity is destroyed.
        beautyProcessor.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopRotation();
        wasPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The rotation restarts only after a real pause and only if the user had not muted it.
        // wasPaused is cleared only in this branch.
        if (wasPaused && !musicMuted) {
            startRotation();
            wasPaused = false;
            musicMuted = false;
        }
    }

    /**
     * Serves the page views cached by each YearPage, so destroyItem removes the same object that
     * instantiateItem added.
     */
    class YearPagerAdapter extends PagerAdapter {
        Context context;

        public YearPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the view itself, so an identity check is enough to match
            // views to items.
            return view == o;
        }

        @Override
        public int getCount() {
            return pageManager.getPageCount();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageManager.getPage(position).getPageView(context));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            YearPage.PageView v = pageManager.getPage(position).getPageView(context);
            container.addView(v);
            return v;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every item makes each notifyDataSetChanged destroy and
            // rebuild all pages.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
