/*
 * Adds status bar handling to the base activity: onCreate creates and enables a TintBarManager and
 * reports where the launch came from, and onNewIntent reports again for a reused instance. The
 * setTint methods and updateTintColor do nothing until tintManager exists, while the light, dark
 * and transparent modes change window and system UI flags. A lazily created PostCardController is
 * used in onResume and onDestroy, and an optional pair of 300 ms alpha animators fades a shadow
 * view in and out.
 */
package com.tencent.gallerymanager.ui.base;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.ui.main.controller.PostCardController;
import com.tencent.gallerymanager.ui.widget.tint.TintBarManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.RomChecker;
import com.tencent.gallerymanager.util.ScreenUtils;

public abstract class BaseFragmentTintBarActivity extends BaseFragmentActivity {

    /**
     * Created in onCreate; hasNavigationBar and the padding step of setStatusBarTransparent call
     * it without a null check, so they require onCreate to have run.
     */
    protected TintBarManager tintManager;
    protected PostCardController statusBarHelper;
    /**
     * Built by setShadowAnimate; until then both are null and setShadowVisible only flips
     * shadowShown.
     */
    protected ObjectAnimator showAnimator, hideAnimator;
    protected boolean shadowShown = false;

    /**
     * 统计来源
     */
    private void handleFromIntent(Intent intent) {
        // Any failure while reading extras or reporting is printed and swallowed, so source
        // tracking cannot break onCreate or onNewIntent.
        try {
            trackFromIntent(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void trackFromIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Only a non-empty extra_from is reported: a matched value adds two items, the second
        // shared by the notification cases or by the desktop cases, and any non-empty value,
        // matched or not, adds the common item plus a parameter carrying this class's simple name.
        String from = intent.getStringExtra("extra_from");
        if (!TextUtils.isEmpty(from)) {
            if (from.equals("story_from_notification")) {
                ReportFacade.addItem(80961);
                ReportFacade.addItem(80953);
            } else if (from.equals("story_from_desktop")) {
                ReportFacade.addItem(80963);
                ReportFacade.addItem(80955);
            } else if (from.equals("back_up_from_notification")) {
                ReportFacade.addItem(80957);
                ReportFacade.addItem(80953);
            } else if (from.equals("back_up_from_desktop")) {
                ReportFacade.addItem(80959);
                ReportFacade.addItem(80955);
            } else if (from.equals("clean_up_from_notificationp")) {
                ReportFacade.addItem(80969);
                ReportFacade.addItem(80953);
            } else if (from.equals("clean_up_from_desktop")) {
                ReportFacade.addItem(80971);
                ReportFacade.addItem(80955);
            } else if (from.equals("activity_from_notification")) {
                ReportFacade.addItem(80965);
                ReportFacade.addItem(80953);
            } else if (from.equals("activity_from_desktop")) {
                ReportFacade.addItem(80967);
                ReportFacade.addItem(80955);
            }
            ReportFacade.addItem(80079);
            ReportFacade.addParamValues(80154, ReportKeys
                    .buildVersionedKey(1000, 0, this.getClass().getSimpleName()));
        }
    }

    protected void setStatusBarDarkMode(boolean isDarkMode) {
        // The flags are applied only when a usable navigation bar is reported; otherwise the call
        // is ignored.
        if (hasNavigationBar()) {
            GalleryActionUtils.setSystemUiFlags(isDarkMode, this.getWindow());
        }
    }


    /**
     * 添加透明导航栏标志
     */
    protected void addTranslucentFlag() {
        // Applies from API 19 on, since the check is strictly above 18.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * true: light status bar, its icons turn dark; false: light icons. The tint colour is left as it is.
     */
    public void setStatusBarLightMode(boolean isLight) {
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light status bar bit changes; other system UI flags already on the decor view
        // are kept.
        flags = isLight ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    public void setTintEnabled(boolean tintEnabled) {
        if (tintManager != null) {
            tintManager.setEnabled(tintEnabled);
        }
    }

    protected PostCardController getStatusBarHelper() {
        // Created on first use, so this getter never returns null.
        if (statusBarHelper == null) {
            statusBarHelper = new PostCardController();
        }
        return statusBarHelper;
    }

    public TintBarManager getTintManager() {
        return tintManager;
    }

    protected boolean hasNavigationBar() {
        // Example: a real height of 2340 px minus a 130 px bar gives 2210, which is positive; on
        // one manufacturer's devices from API 17 a nonzero force_fsg_nav_bar global setting turns
        // a positive result into false.
        boolean isHasNavigationBar = getTintManager().isNavBarSupported(this)
                && (ScreenUtils.getRealScreenHeight(getWindowManager()) - ScreenUtils.getNavigationBarHeight(this)) > 0;
        if (Build.MANUFACTURER.equals("Xiaomi") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isHasNavigationBar) {
                int force_fsg_nav_bar =
                        Settings.Global.getInt(AppContextHolder.appContext.getContentResolver(), "force_fsg_nav_bar", 0);
                if (force_fsg_nav_bar != 0) {
                    //说明处于手势状态
                    return false;
                }
            }
        }
        return isHasNavigationBar;
    }

    public void updateTintColor() {
        if (tintManager != null) {
            // Trace: API 21 gets translucent black with light icons, API 22 gets it too unless
            // RomChecker's ROM check matches, and that case plus API 23 and later get white with
            // dark icons.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 || !RomChecker.isMeizu())) {
                tintManager.setStatusBarTint(R.color.standard_trans_black, false);
            } else {
                tintManager.setStatusBarTint(R.color.standard_white, true);
            }
        }
    }

    public void setShadowVisible(boolean isShow) {
        // shadowShown makes a repeated call with the same value a no-op; each animation starts
        // from its fixed start value, 0 or 1.
        if (!isShow) {
            if (shadowShown) {
                shadowShown = false;
                if (showAnimator != null) {
                    showAnimator.cancel();
                }
                if (hideAnimator != null) {
                    hideAnimator.cancel();
                    hideAnimator.start();
                }
            }
        } else if (!shadowShown) {
            shadowShown = true;
            if (showAnimator != null) {
                showAnimator.cancel();
            }
            if (hideAnimator != null) {
                hideAnimator.cancel();
            }
            if (showAnimator != null) {
                showAnimator.start();
            }
        }
    }

    public void setTintColor(@ColorRes int color) {
        if (tintManager != null) {
            // The icon mode comes from the resolved colour's lightness, so callers pass only the
            // resource.
            boolean isLightColor = tintManager.isLightColor(this.getResources().getColor(color));
            tintManager.setStatusBarTint(color, isLightColor);
        }
    }

    public void setTintDrawable(@DrawableRes int drawable, boolean isLighten) {
        if (tintManager != null) {
            tintManager.setStatusBarTint(drawable, isLighten);
        }
    }

    public void setTintVisible(boolean isVisible) {
        if (tintManager != null) {
            tintManager.setVisible(isVisible);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate, so subclass tint calls made before their own
        // super.onCreate see a null manager and are ignored.
        tintManager = new TintBarManager(this);
        setTintEnabled(true);
        handleFromIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getStatusBarHelper() != null) {
            getStatusBarHelper().loadCachedContent();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The base onNewIntent does not replace getIntent, so the new intent is passed on
        // directly.
        handleFromIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getStatusBarHelper() != null) {
            getStatusBarHelper().selectPhoto();
        }
    }

    public void setShadowAnimate(View binding) {
        // "Alpha" resolves to the view's setAlpha setter; call this before setShadowVisible for
        // any fade to run.
        showAnimator = ObjectAnimator.ofFloat(binding, "Alpha", 0f, 1f);
        hideAnimator = ObjectAnimator.ofFloat(binding, "Alpha", 1f, 0f);
        showAnimator.setDuration(300);
        hideAnimator.setDuration(300);
    }


    /**
     * @param padHeadView 需要按状态栏高度填充顶部的布局
     */
    public void setStatusBarTransparent(View padHeadView) {
        Window window = getWindow();
        // From API 21 the window draws the bar background and lays content out beneath it; on API
        // 19 and 20 the translucent flag is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The tint also goes transparent so nothing covers the content drawn under the bar.
        setTintColor(R.color.transparent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        if (padHeadView != null) {
            // Adds the status bar height to the existing top padding, for example 16 px plus a 63
            // px bar gives 79 px; a second call on the same view adds it again.
            int statusBarHeight = getTintManager().getConfig().getStatusBarHeight();
            padHeadView.setPadding(padHeadView.getPaddingLeft(),
                    padHeadView.getPaddingTop() + statusBarHeight,
                    padHeadView.getPaddingRight(),
                    padHeadView.getPaddingBottom());
        }
    }
}
