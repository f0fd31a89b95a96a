/*
 * Serves as the first-run welcome screen and launch dispatcher. onCreate asks VersionStateHelper
 * whether to show the welcome; if so it sets guideType to 1 and builds a one-page ViewPager with
 * an enter button, and if not it hands over at once to JumpRouter.jumpFromLink. The enter button
 * queues reports, then either shows the user protocol dialog (when UserProtocolDialog.needShow) or
 * dispatches the launch intent; agreeing in the dialog stores consent, initializes AppManager and
 * then dispatches. dispatchLaunchIntent forwards edit and send intents that carry a known
 * extra_from to the matching screen and finishes; every other case goes through JumpRouter. The
 * permission callbacks run set-up steps before the same dispatch, and each dispatch outside
 * onCreate is followed by VersionStateHelper.setWelcomeShown(false).
 */
package com.tencent.gallerymanager.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import client.framework.resource.ActivityStyleHelper;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.newmachine.ProfileReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloud.FolderManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.jump.JumpRouter;
import com.tencent.gallerymanager.community.CommunityManager;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.gallerymanager.permission.PermissionRequester;
import com.tencent.gallerymanager.photobeauty.ui.PhotoBeautyActivity;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.VersionStateHelper;
import com.tencent.gallerymanager.service.ConfigUpdateManager;
import com.tencent.gallerymanager.smartbeauty.sharebackup.ShareAndUploadActivity;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.dialog.UserProtocolDialog;
import com.tencent.gallerymanager.ui.main.account.login.VipExpiryNotifier;
import com.tencent.gallerymanager.ui.main.moment.f0.TemplateSquareManager;
import com.tencent.gallerymanager.ui.main.splash.ad2.SplashAdListener;
import com.tencent.gallerymanager.ui.main.story.moment.StoryMomentActivity;
import com.tencent.gallerymanager.ui.view.TriangleIndicator;
import com.tencent.gallerymanager.ui.view.welcome.UserGuideView;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.DiagnosticReporter;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.push.abtest.AbTestTrigger;

import java.util.List;

public class UserGuideActivity extends BaseFragmentActivity implements PermissionRequester.PermissionCallback
{
    // 引导图片数组
    private View[] guideViews;
    // 进入按钮
    private TextView enterButton;
    private ViewPager viewPager;
    /**
     * -1 until onCreate shows the welcome and sets 1. In the branches below, 0 auto-clicks the
     * enter button and hides it on the last page, 1 and 0 make the dialog non-cancellable and
     * disable back, and 2 selects other report items.
     */
    private int guideType = -1;
    /**
     * Null-checked in onRequestPermissionsResult before results are forwarded to it.
     */
    private PermissionRequester permissionHelper;

    private void dispatchLaunchIntent()
    {
        Intent startIntent = getIntent();
        // Without an intent or an action, control goes straight to JumpRouter at the end.
        if (startIntent != null && startIntent.getAction() != null)
        {
            String action = startIntent.getAction();
            boolean isNoMatchAction = false;
            switch (action)
            {
                case Intent.ACTION_EDIT:
                case Intent.ACTION_SEND:
                case Intent.ACTION_SEND_MULTIPLE:
                    // Copies action, extras, data and type into a new intent; with no data only
                    // the type is set, and the Normalize variants normalize the MIME type and the
                    // data scheme.
                    Intent jumpIntent = new Intent(startIntent.getAction());
                    jumpIntent.putExtras(startIntent);
                    if (startIntent.getData() == null)
                    {
                        jumpIntent.setTypeAndNormalize(startIntent.getType());
                    }
                    else
                    {
                        jumpIntent.setDataAndTypeAndNormalize(startIntent.getData(), startIntent.getType());
                    }
                    // A missing extra_from becomes "" because a string switch on null throws
                    // NullPointerException.
                    String extraFromStr = startIntent.getStringExtra("extra_from");
                    if (extraFromStr == null)
                    {
                        extraFromStr = "";
                    }
                    switch (extraFromStr)
                    {
                        case "photo_beauty_from_share":
                            jumpIntent.setClass(this, PhotoBeautyActivity.class);
                            break;
                        case "safe_backup_from_share":
                            jumpIntent.setClass(this, ShareAndUploadActivity.class);
                            break;
                        case "make_moment_from_share":
                            jumpIntent.setClass(this, StoryMomentActivity.class);
                            break;
                        default:
                            // An unknown source breaks out of the action switch and reaches
                            // JumpRouter, just as actions other than edit and send do.
                            isNoMatchAction = true;
                            break;
                    }
                    if (isNoMatchAction)
                    {
                        break;
                    }
                    // After starting the target the method finishes and returns, so JumpRouter is
                    // not called; for example, ACTION_SEND with make_moment_from_share opens
                    // StoryMomentActivity and ends here.
                    jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(jumpIntent);

                    finish();
                    return;
                default:
                    break;
            }
        }

        // Reached for null intents, other actions and unmatched extra_from values; for example,
        // ACTION_SEND without extra_from arrives here.
        JumpRouter.jumpFromLink(this);
    }

    private void startBackupService()
    {
        // Its only work is refreshing all configs through ConfigUpdateManager.
        ConfigUpdateManager.refreshAllConfig();
    }

    private void onPermissionDenied()
    {
        // Unlike the granted path, this skips the loading, the background tasks and the AB
        // trigger.
        VipExpiryNotifier.syncLoginHistory();
        dispatchLaunchIntent();
        VersionStateHelper.setWelcomeShown(false);
    }

    private void onPermissionGranted()
    {
        // Order: sync login history, start image loading and folder sync, queue the background
        // tasks, fire the AB trigger if the user has agreed, then dispatch.
        VipExpiryNotifier.syncLoginHistory();
        configureReporting();
        initBackgroundTasks();
        if (DeviceInfo2.hasAgreed())
        {
            AbTestTrigger.trigger();
        }

        dispatchLaunchIntent();
        VersionStateHelper.setWelcomeShown(false);
    }

    private void configureReporting()
    {
        ImageManager.getInstance().startLoad();
        // 刷新下目录
        if (VersionStateHelper.isNewInstall())
        {
            // On a new install the sync waits 4000 ms; otherwise it is requested at once.
            FolderManager.getInstance().requestSyncDelayed(4000L);//首装的时候多延时下
        }
        else
        {
            FolderManager.getInstance().requestSync();
        }
    }

    // 初始化一些后台任务
    private void initBackgroundTasks()
    {
        // The steps run in order inside one Runnable handed to ThreadPoolManager under the tag
        // splash_init_bg.
        ThreadPoolManager.getInstance().submitCommon(new Runnable()
        {
            @Override
            public void run()
            {
                ProfileReporter.reportNewMachine();

                startBackupService();
                TemplateSquareManager.getInstance().loadData();

                // A fresh listener preloads the splash ad and then clears its callback.
                SplashAdListener splashAdListener = new SplashAdListener();
                splashAdListener.preloadSplashAd();
                splashAdListener.clearCallback();

                CommunityManager.getInstance().syncAllCommunityData();
            }
        }, "splash_init_bg");

    }

    private void updateEnterButton()
    {
        if (guideType == 0)
        {
            if (enterButton != null)
            {

                // Posting defers the click until initWelcomeViews has finished, so the adapter and
                // page listener exist before onEnterClicked runs.
                enterButton.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        enterButton.performClick();

                    }
                });
            }
        }
        else if (guideType == 1)
        {
            if (enterButton != null)
            {
                // Type 1 keeps the button for the user to press and only sets its label.
                enterButton.setText(R.string.user_guide_enter_btn_text);
            }
        }
    }

    private void onEnterClicked(View v)
    {
        // 统计
        ReportFacade.addItem(84012);
        if (guideType == 1)
        {
            ReportFacade.addItem(84055);
        }
        else if (guideType == 2)
        {
            ReportFacade.addItem(84058);
        }
        // When the protocol needs showing, dispatch waits for the dialog's agree action.
        if (UserProtocolDialog.needShow())
        {
            showUserProtocol();
        }
        else
        {
            dispatchLaunchIntent();
            VersionStateHelper.setWelcomeShown(false);
        }
    }

    private void showUserProtocol()
    {
        if (guideType == 0)
        {
            ReportFacade.addItem(84051);
        }
        final UserProtocolDialog dialog = new UserProtocolDialog(this);
        dialog.registerOnActionListener(new UserProtocolDialog.ActionListener()
        {
            @Override
            public void onAgree()
            {
                // Consent is stored and AppManager initialized before the dispatch below.
                DiagnosticReporter.getInstance().addLog("UserGuideActivity.onPositiveClick");
                DeviceInfo2.setAgreed(true);
                AppManager.getInstance().onCreate();
                if (guideType == 0)
                {
                    ReportFacade.addItem(84052);
                }
                // The listener removes itself after agreement.
                dialog.unregisterOnActionListener(this);

                PrefStore.getInstance().putBoolean("", true);

                dispatchLaunchIntent();
                VersionStateHelper.setWelcomeShown(false);
            }

            @Override
            public void onBackPressed()
            {
                // Delegates to the activity's onBackPressed, which does nothing for types 0 and 1;
                // consent is then stored as false.
                UserGuideActivity.this.onBackPressed();
                // The condition reduces to guideType != 1: the listener is kept for type 1 and
                // removed for every other type.
                if (guideType != 1 || guideType == 0)
                {
                    dialog.unregisterOnActionListener(this);
                }
                DeviceInfo2.setAgreed(false);
            }
        });
        // Types 0 and 1 cannot dismiss the dialog by back or outside touch, so agreement or the
        // listener's back handling decides the outcome.
        if (guideType == 1 || guideType == 0)
        {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.setTestType(guideType);
        dialog.show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms)
    {
        // Stores true, runs the granted path, then shuts down SharkNetworkManager; the last two
        // items record which of permission ids 2 and 1 are held.
        ReportFacade.addItem(82377);
        PrefStore.getInstance().putBoolean("", true);
        onPermissionGranted();
        SharkNetworkManager.getInstance().shutdown();

        if (PermissionManager.hasPermission(this, 2))
        {
            ReportFacade.addItem(84018);
        }
        if (PermissionManager.hasPermission(this, 1))
        {
            ReportFacade.addItem(84019);
        }
    }

    protected void initWelcomeViews()
    {
        // Fullscreen is set before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ActivityStyleHelper.getInstance()
                .apply(this);
        setContentView(R.layout.activity_welcome);
        viewPager = findViewById(R.id.vp_welcome);

        // One page only, so getCount is 1, page 0 is also the last page and the indicator below is
        // skipped.
        guideViews = new UserGuideView[1];
        guideViews[0] = new UserGuideView(UserGuideActivity.this, "backup",
                R.mipmap.welcome_cloud,
                R.string.slide_welcome_txt_1, R.string.slide_welcome_subtxt_1);

        enterButton = (TextView) findViewById(R.id.enter_btn);
        enterButton.setOnClickListener(v -> onEnterClicked(v));
        // Needs enterButton assigned above; for type 0 it posts the click.
        updateEnterButton();
        // 设置PagerAdapter
        PagerAdapter pagerAdapter = new PagerAdapter()
        {
            @Override
            public boolean isViewFromObject(View view, Object o)
            {
                // Each page key is the page view itself, as instantiateItem returns.
                return view == o;
            }

            @Override
            public int getCount()
            {
                return guideViews.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position)
            {
                // The view is added and also returned as its own key.
                container.addView(guideViews[position]);
                return guideViews[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object)
            {
                container.removeView(guideViews[position]);
            }
        };

        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // On the last page the button shows unless the type is 0; on other pages it is
                // hidden.
                if (position == guideViews.length - 1)
                {
                    if (guideType == 0)
                    {
                        enterButton.setVisibility(View.GONE);
                    }
                    else
                    {
                        enterButton.setVisibility(View.VISIBLE);
                    }
                }
                else if (enterButton.getVisibility() == View.VISIBLE)
                {
                    enterButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        };

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // With more than one page the triangle indicator is bound to the pager.
        if (guideViews.length > 1)
        {
            TriangleIndicator indicator = findViewById(R.id.ti_indicator);
            indicator.setViewPager(viewPager);
        }

        // ViewPager does not report the initial page to a newly added listener, so the call is
        // made by hand to set the button visibility for page 0.
        pageChangeListener.onPageSelected(0);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms)
    {
        String sb = "[method: "
                + "onPermissionsDenied"
                + " ] "
                + "requestCode = [" + requestCode + "]"
                + ", "
                + "perms = [" + perms + "]";
        // If permission 2 is missing, the flag is stored false and the denied path runs; if it is
        // held, the granted path runs as in onPermissionsGranted, but without the PrefStore write
        // and the extra permission reports.
        if (requestCode == permissionHelper.getRequestCode())
        {
            if (!PermissionManager.hasPermission(UserGuideActivity.this, 2))
            {
                ReportFacade.addItem(82376);
                PrefStore.getInstance().putBoolean("", false);
                onPermissionDenied();
            }
            else
            {
                ReportFacade.addItem(82377);
                onPermissionGranted();
                SharkNetworkManager.getInstance().shutdown();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back is ignored for types 0 and 1, so the welcome can only be left through the enter
        // flow.
        if (guideType != 1 && guideType != 0)
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Called with the same argument at the start and the end of onCreate.
        BeaconReporter.markStart("");
        super.onCreate(savedInstanceState);
        ReportFacade.addItem(80079);
        DiagnosticReporter.getInstance().addLog("UserGuideActivity.onCreate");

        if (VersionStateHelper.shouldShowWelcome())
        {
            guideType = 1;
            initWelcomeViews();

            ReportFacade.addItem(84011);
            // guideType was just set to 1, so only the first branch runs here.
            if (guideType == 1)
            {
                ReportFacade.addItem(84054);
            }
            else if (guideType == 2)
            {
                ReportFacade.addItem(84057);
            }
        }
        else
        {
            // With no welcome, routing goes straight to JumpRouter and skips
            // dispatchLaunchIntent's forwarding of send and edit intents.
            JumpRouter.jumpFromLink(this);
        }
        BeaconReporter.markStart("");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replacing the intent lets a later dispatchLaunchIntent read the newest launch through
        // getIntent.
        setIntent(intent);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String sb = "[method: "
                + "onRequestPermissionsResult"
                + " ] "
                + "requestCode = [" + requestCode + "]"
                + ", "
                + "permissions = [" + permissions + "]"
                + ", "
                + "grantResults = [" + grantResults + "]";
        if (permissionHelper != null && requestCode == permissionHelper.getRequestCode())
        {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

}
