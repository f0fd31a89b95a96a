/*
 * Static helpers for a gallery app: pixel and unit conversions, window and system-bar flags,
 * resource lookups, and the dialogs and flows behind uploading, moving photos into the privacy
 * space, downloading cloud items and opening the story or video screens. The main upload path runs
 * openPhotoSelectorForBackup, then uploadImagesWithChecks (login, empty list, cloud space, items
 * already transferring, video privilege), then uploadToCloudAlbum, which gates on
 * checkNetworkBeforeTransfer before handing the list to CloudAlbumUploader. encryptToPrivacy
 * follows the same checks for the privacy space. Results come back through UploadProgressCallback,
 * with negative error codes from -1 to -7, or through ResultCallback for network checks. The
 * static gprsDialogShowing flag and PrefStore keys such as IS_WIFI_ONLY and M_U_S_C are shared by
 * the cellular-network dialogs and the check methods.
 */
package com.tencent.gallerymanager.util;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.databinding.OnRebindCallback;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import common.foundation.platform.app.base.context.AppContextHolder;
import app.ads.GoldManager;
import app.guard.KeepAlive;
import common.foundation.network.http.HttpClient;
import common.foundation.network.http.request.CallableRequest;
import common.foundation.network.http.request.HttpRequestBuilder;
import app.storage.BitmapLoader;
import app.storage.FileUtil;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.autobackup.AutoBackupPrompt;
import com.tencent.gallerymanager.business.facecluster.FaceClusterFacade;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.coupon.CouponManager;
import com.tencent.gallerymanager.cloud.CosSignManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.promo.task.TaskManager;
import com.tencent.gallerymanager.event2.ImageItemEvent;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.PhotoSignSet;
import com.tencent.gallerymanager.net.device.AccountProvider;
import com.tencent.gallerymanager.permission.ui.CommonPermissionActivity;
import com.tencent.gallerymanager.permission.PermissionGuideLauncher;
import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.gallerymanager.prefs.AccountPrefs;
import com.tencent.gallerymanager.prefs.ChannelManager;
import com.tencent.gallerymanager.prefs.IdentityHelper;
import com.tencent.gallerymanager.prefs.OnlineDependLoader;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.config.AppConfig;
import com.tencent.gallerymanager.privacy.sync.PrivacySyncManager;
import com.tencent.gallerymanager.privacygesture.ui.GesturePasswordActivity;
import com.tencent.gallerymanager.privacygesture.ui.LockPatternView;
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.accountsecurity.GesturePasswordHelper;
import com.tencent.gallerymanager.service.category.FavoriteManager;
import com.tencent.gallerymanager.fileutil.StorageUtil;
import com.tencent.gallerymanager.transmitcore.TransmitServiceManager;
import com.tencent.gallerymanager.transmitcore.TransmitStateManager;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.TextButtonDialog;
import com.tencent.gallerymanager.ui.dialog.CommonDialog;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.account.login.profile.AccountProfile;
import com.tencent.gallerymanager.ui.main.cleanup.ui.albumcacheclean.view.AlbumCacheCleanActivity;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.ShareAlbumDetailActivity;
import com.tencent.gallerymanager.ui.main.cloudalbum.upload.CloudAlbumUploader;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudSpaceMainActivity;
import com.tencent.gallerymanager.ui.main.gifcamera.capture.BitmapCache;
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem;
import com.tencent.gallerymanager.ui.main.moment.layer2.PagLibrary;
import com.tencent.gallerymanager.ui.main.more.MoreSettingActivity;
import com.tencent.gallerymanager.ui.main.payment.QQVipPayWebViewActivity;
import com.tencent.gallerymanager.ui.main.payment.business.PaymentManager;
import com.tencent.gallerymanager.ui.main.payment.business.PendingActionHolder;
import com.tencent.gallerymanager.ui.main.privacy.PrivacyAlbumActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.ui.main.stat.SourceReporter;
import com.tencent.gallerymanager.ui.main.story.moment.MomentResourceManager;
import com.tencent.gallerymanager.ui.main.story.moment.StoryMomentActivity;
import com.tencent.gallerymanager.ui.popup.BuilderDialogFragment;
import com.tencent.gallerymanager.ui.view.BottomEditorBar;
import com.tencent.gallerymanager.ui.view.gifview.GifDecoder;
import com.tencent.gallerymanager.util.cache.CloudCacheDownloader;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.videoplay.VideoPlayerActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import okhttp3.Response;

public class GalleryActionUtils {
    /**
     * True from a cellular-network dialog's onShow until its onDismiss. Every cellular dialog
     * builder and check method reads it, so at most one such dialog is raised through these
     * helpers at a time. It is a plain static field with no locking.
     */
    private static boolean gprsDialogShowing;

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel for positive input; for example
     * 10dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Uses the application context, so it works without an activity but needs
     * AppContextHolder.appContext to be set; for example 100px at density 3.0 gives 33.33 + 0.5,
     * which truncates to 33.
     */
    public static int pxToDp(float pxValue) {
        final float scale = AppContextHolder.appContext.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Same rounding as dpToPx, but it reads the density from the application context; dip2px and
     * dp2px both delegate here.
     */
    public static int dpToPxNoActivity(float dpValue) {
        Context context = AppContextHolder.appContext;
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * No 0.5 is added here, so the result is truncated: 14sp at scaledDensity 2.625 gives 36.75,
     * which becomes 36, where dpToPx-style rounding would give 37.
     */
    public static int spToPx(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale);
    }

    /**
     * Returns the decimal text of the value; the empty-string default is only returned if the
     * catch block runs.
     */
    public static String intToString(int intValue) {
        String string = "";
        try {
            string = String.valueOf(intValue);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * True only for a non-null, non-empty list and 0 <= index < size; with size 3, indexes 0, 1
     * and 2 pass, while -1 and 3 fail.
     */
    public static boolean isValidIndex(int index, List list) {
        return list != null && list.size() > 0 && index < list.size() && index > -1;
    }

    /**
     * Produces a whole number of mebibytes (1048576 bytes) as text, with no unit appended.
     */
    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#0");
        String fileSizeString;
        if (size <= 0) {
            fileSizeString = "0";
        } else if (size < 1048576) {
            fileSizeString = "1";
        } else {
            // DecimalFormat rounds HALF_EVEN by default, so 5.5 MiB (5767168 bytes) shows "6" and
            // 2.5 MiB (2621440 bytes) shows "2".
            fileSizeString = df.format((double) size / 1048576.0000);
        }
        return fileSizeString;
    }

    /**
     * Does nothing for a zero or negative duration, or when the vibrator service is missing or
     * reports no hardware; it uses the one-argument vibrate call with the application context.
     */
    public static void vibrate(long milliseconds) {
        Context context = AppContextHolder.appContext.getApplicationContext();
        if (context != null && milliseconds > 0) {
            Vibrator vibratorService = (Vibrator) context
                    .getSystemService(Context.VIBRATOR_SERVICE);
            if (vibratorService != null && vibratorService.hasVibrator()) {
                vibratorService.vibrate(milliseconds);
            }
        }
    }

    /**
     * 始终返回true
     */
    private static boolean isReleaseBuild() {
        return true;
    }

    /**
     * 获得屏幕真实的宽高
     */
    public static Rect getRealScreenSize(Context context) {
        Rect size = new Rect();
        // Each branch fills screenWidth and screenHeight; any exception, including a reflective
        // method that cannot be found or invoked, falls through to the ScreenUtils fallback below,
        // so a Rect is always returned with its origin at 0,0.
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            Display display = wm.getDefaultDisplay();

            int screenWidth = 0;
            int screenHeight = 0;

            int sysVersion = Build.VERSION.SDK_INT;
            // On API 14 to 16 the raw getters are looked up by name with reflection, so if they
            // are absent, getMethod throws NoSuchMethodException and the catch supplies the size
            // instead.
            if (sysVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && sysVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // includes window decorations (statusbar bar/menu bar)
                Method mGetRawH;
                mGetRawH = Display.class.getMethod("getRawHeight");
                screenHeight = (Integer) mGetRawH.invoke(display);
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                screenWidth = (Integer) mGetRawW.invoke(display);


            } else if (sysVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // includes window decorations (statusbar bar/menu bar)
                Point realSize = new Point();
                // getRealSize is also called reflectively here; it fills realSize in place, so the
                // Point must exist before invoke.
                Method getRealSize = Display.class.getMethod("getRealSize", Point.class);
                getRealSize.invoke(display, realSize);
                screenHeight = realSize.y;
                screenWidth = realSize.x;

            } else {
                // Below API 14, getSize is used directly; it reports the application area rather
                // than the raw panel size.
                Point size1 = new Point();
                display.getSize(size1);
                screenHeight = size1.y;
                screenWidth = size1.x;
            }

            size.set(0, 0, screenWidth, screenHeight);
        } catch (Exception e) {
            // The fallback size comes from ScreenUtils, so a maintainer changing ScreenUtils
            // changes what this method returns on the error path.
            size.set(0, 0, ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context));
        }
        return size;
    }

    /**
     * The flag set depends on both the argument and the API level. fullscreen=true on API 16+ lays
     * content out behind the bars (LAYOUT_STABLE | LAYOUT_FULLSCREEN) without hiding them.
     * fullscreen=false on API 19+ hides both bars in immersive mode. Any remaining case on API 14
     * to 18 only hides navigation, for example fullscreen=true on API 15, or fullscreen=false on
     * API 17.
     */
    public static void setSystemUiFlags(boolean fullscreen, Window window) {
        if (window == null) {
            return;
        }
        int flags = 0;
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (fullscreen && currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            flags = flags | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            // 沉浸式隐藏状态栏和导航栏
            flags = flags | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else if (currentApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // 隐藏导航栏
            flags = flags | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        // flags stays 0 only below API 14; then the decor view's visibility is left as it was
        // instead of being cleared.
        if (flags != 0) {
            window.getDecorView().setSystemUiVisibility(flags);
        }
    }

    /**
     * Toggles FLAG_FULLSCREEN through the window's LayoutParams and FLAG_LAYOUT_NO_LIMITS through
     * addFlags/clearFlags; setFullScreen further down does the same in a slightly different form.
     */
    public static void setFullScreenFlag(boolean fullscreen, Window window) {
        if (window == null) {
            return;
        }
        if (fullscreen) {// 处于全屏模式
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(lp);

            // FLAG_LAYOUT_NO_LIMITS is added after setAttributes, so the fullscreen attribute
            // update reaches the window before the layout limits are lifted; the off branch
            // reverses this.
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setAttributes(lp);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Both getString and getStringRes resolve against the application context's resources, so they
     * follow the application's configuration, not an activity's.
     */
    public static String getString(@StringRes int stringId) {
        return getStringRes(stringId);
    }

    public static String getStringRes(@StringRes int stringId) {
        return AppContextHolder.appContext.getResources().getString(stringId);
    }

    /**
     * Uses the one-argument Resources.getDrawable, which applies no theme; theme-dependent
     * drawable attributes resolve without an activity theme.
     */
    public static Drawable getDrawableRes(@DrawableRes int drawable) {
        return AppContextHolder.appContext.getResources().getDrawable(drawable);
    }

    /**
     * ContextCompat.getColor picks the right Resources call for the running API level; getColor
     * below is only a second name for this method.
     */
    public static int getColorCompat(@ColorRes int color) {
        return ContextCompat.getColor(AppContextHolder.appContext, color);
    }

    // The forms other callers use for the helpers above.
    public static int getColor(@ColorRes int color) {
        return getColorCompat(color);
    }

    public static int dip2px(float dpValue) {
        return dpToPxNoActivity(dpValue);
    }

    /** A null, finishing or destroyed activity is not valid for UI work. */
    public static boolean isActivityValid(Activity activity) {
        // Activity.isDestroyed exists from API 17, so this check assumes the app runs on API 17 or
        // later.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static int dp2px(float dpValue) {
        return dpToPxNoActivity(dpValue);
    }

    /**
     * getDimensionPixelSize rounds the dimension to whole pixels, and a non-zero size never
     * becomes 0; getDimensionPixelSizeSafe does the same but tolerates a missing context.
     */
    public static int getDimension(int dimenId) {
        return AppContextHolder.appContext.getResources().getDimensionPixelSize(dimenId);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /** Full screen on or off for a viewer window (status bar hidden, layout without limits). */
    public static void setFullScreen(boolean fullscreen, Window window) {
        if (window == null) {
            return;
        }
        // The attributes are read once before the branch; each branch writes them back with
        // setAttributes before it touches FLAG_LAYOUT_NO_LIMITS.
        WindowManager.LayoutParams lp = window.getAttributes();
        if (fullscreen) {
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(lp);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /** Immersive mode for a viewer window: bars hidden when on, stable full-screen layout when off. */
    public static void setImmersiveMode(boolean enable, Window window) {
        if (window == null) {
            return;
        }
        // There is no API-level check here, unlike setSystemUiFlags. The chosen set replaces the
        // decor view's whole visibility value, so any flags set elsewhere are dropped.
        int uiOptions;
        if (!enable) {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * 是否是同一个Activity
     */
    public static boolean isSameActivityClass(Activity activity) {
        // 检查是否是同一个Activity
        if (activity != null) {
            // Only simple class names are compared, so two activity classes with the same simple
            // name in different packages count as the same. The call requires ActivityStack to
            // have a current activity.
            String activityClassName = activity.getClass().getSimpleName();
            String currentActivityClassName = ActivityStack.getInstance().getCurrentActivity().getClass().getSimpleName();
            return activityClassName.equals(currentActivityClassName);
        }
        return false;
    }

    /**
     * 显示Dialog提示
     */
    public static void showErrorDialogWithButton(final Activity activity, String dialogTitle, String dialogMessage, String buttonText) {
        // The builder is keyed by the activity's class.
        // DialogManager.dismissDialog(activity.getClass()) in the click listener uses that key to
        // close the dialog, so the key and the dismiss call must stay the same.
        final DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setTitle(dialogTitle);
        builder.setMessage(dialogMessage);
        builder.setPositiveButton(buttonText, null);
        // Dialog type 52 is cast to TextButtonDialog; the positive-button listener is null, so the
        // click is handled by the setOnClickListener below instead.
        TextButtonDialog dialog = (TextButtonDialog) builder.createDialog(52);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.dismissDialog(activity.getClass());
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialog.show();
    }

    /**
     * 显示Dialog提示，普通相册无法上传视频
     */
    public static void showUpgradeVideoDialog(final Activity activity) {
        // This dialog is keyed to ShareAlbumDetailActivity.class whatever activity is passed in,
        // unlike the other dialogs here, which use activity.getClass().
        final DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, ShareAlbumDetailActivity.class);
        builder.setTitle("无法上传视频");
        builder.setMessage("普通相册无法上传视频\n请升级会员");
        builder.setNegativeButton("重新选择", (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton("去升级", (dialog, which) -> {
            dialog.dismiss();
            PaymentManager.getInstance().startPay(activity, "share_album");
        });
        // Type 2 is a two-button dialog: the negative button only dismisses, and the positive
        // button dismisses and then opens payment with the source "share_album".
        builder.createDialog(2).show();
    }

    /** Cloud answer 1018 (no cloud space left): the same dialog under the callers' names. */
    public static void showUpgradeSpaceDialog(Activity activity) {
        showShareAlbumSpaceNotEnoughDialog(activity);
    }

    public static void showSpaceFullDialog(Activity activity) {
        showShareAlbumSpaceNotEnoughDialog(activity);
    }

    /**
     * 显示Dialog提示，剩余云空间不足
     */
    public static void showShareAlbumSpaceNotEnoughDialog(final Activity activity) {
        // Type 54 shows an icon, a message and content text; both of the aliases above end up
        // here.
        final DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setIconRes(R.drawable.uplate_album_dialog);
        builder.setMessage("剩余云空间不足");
        builder.setContentText("升级会员可获更大容量");
        builder.setPositiveButton("立即扩容", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PaymentManager.getInstance().startPay(activity, "share_album");
            }
        });
        builder.setNegativeButton("重新选择", (dialog, which) -> dialog.dismiss());
        // Both buttons dismiss first; only the positive one goes on to payment with the source
        // "share_album".
        builder.createDialog(54).show();
    }

    /**
     * 显示Dialog提示
     */
    public static void showErrorDialog(final Activity activity, String dialogTitle, String dialogMessage) {
        // Same shape as showErrorDialogWithButton, but the single button text is fixed to
        // R.string.bind instead of caller text.
        final DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setTitle(dialogTitle);
        builder.setMessage(dialogMessage);
        // The positive-button listener is null, so closing is left to the TextButtonDialog click
        // listener that calls DialogManager.dismissDialog.
        builder.setPositiveButton(getStringRes(R.string.bind), null);
        TextButtonDialog dialog = (TextButtonDialog) builder.createDialog(52);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.dismissDialog(activity.getClass());
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    public static void showAppInfoDialog(Activity activity) {
        // Gathers version, channel, account, device and loader-readiness fields into one text
        // block, copies it to the clipboard, and shows it in a plain AlertDialog whose button
        // shares the log file.
        final String versionName = AppVersionUtil.getVersionName(activity);
        final int versionCode = AppVersionUtil.getVersionCode(activity);
        final int buildNumber = AppVersionUtil.getBuildNumber();
        final String channel = ChannelManager.getInstance().getChannel();
        final String id = AccountInfoManager.getInstance().getQqOpenId();
        StringBuilder vipInfo = new StringBuilder();
        // The four membership lines are added only when a VIP profile exists, each in the form
        // KEY:value followed by a newline, so the message simply ends without them otherwise.
        if (AccountInfoManager.getInstance().getVipInfo() != null) {
            AccountProfile vipTag = AccountInfoManager.getInstance().getVipInfo();
            vipInfo.append("CPC:");
            vipInfo.append(vipTag.getCpc());
            vipInfo.append("\n");
            vipInfo.append("PPC:");
            vipInfo.append(vipTag.getPpc());
            vipInfo.append("\n");
            vipInfo.append("RRT:");
            vipInfo.append(vipTag.getRrt());
            vipInfo.append("\n");
            vipInfo.append("CRS:");
            vipInfo.append(vipTag.getCrs());
            vipInfo.append("\n");
        }
        // "Release" always reads true, because isReleaseBuild is a constant; the version is shown
        // as versionName.versionCode.buildNumber, for example 1.2.3.456.789.
        final String msg =
                "Version: " + versionName + "." + versionCode + "." + buildNumber + "\n"
                        + "Channel: " + channel + "\n"
                        + "LC: " + IdentityHelper.getIdentity() + "\n"
                        + "Release: " + (isReleaseBuild() ? "true" : "false")
                        + "\nAccount: " + AccountInfoManager.getInstance().getLoginAccount()
                        + "\nNickName: " + AccountInfoManager.getInstance().getNickname()
                        + "\nIMEI: " + DeviceInfo2.getImei(AppContextHolder.appContext)
                        + "\nGUID: " + AccountProvider.getGuid()
                        + "\nWX_OPENID: " + id
                        + "\nBrand: " + DeviceInfo2.getBrand() + "-" + DeviceInfo2.getModel()
                        + "\nAPI Level: " + Build.VERSION.SDK_INT
                        + "\nPV: " + KeepAlive.getStatusText()
                        + "\nopencv:" + OnlineDependLoader.checkOpenCVReady()
                        + "\nface:" + OnlineDependLoader.checkFaceClusterReady()
                        + "\nmnn:" + OnlineDependLoader.checkMnnReady()
                        + "\nflutter:" + OnlineDependLoader.checkFlutterReady()
                        + "\n" + vipInfo.toString();
        String logMsg = "showEasterEgg msg = " + msg + "\n currentDate = " + TimelineDateUtil.formatWithPattern(System.currentTimeMillis(), "yyyyMMdd_HHmmss");
        // The clipboard is set before the dialog is created, so the text is already copied even if
        // the dialog never appears.
        ClipboardManager cm = (ClipboardManager) AppContextHolder.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, msg));
        ToastUtils.showCustomToast("已复制到粘贴板", Toast.LENGTH_SHORT);
        AlertDialog.Builder b = new AlertDialog.Builder(
                activity);
        b.setMessage(msg);
        b.setTitle(R.string.gallery_app_info);
        b.setPositiveButton(
                activity.getString(R.string.feedback_btn),
                (dialog, which) -> {
                    // The log path is resolved when the button is clicked, not when the dialog
                    // opens, so a log written in between is included.
                    final String path = StoragePaths.getLogFilePath();
                    File logFile = new File(path);
                    if (logFile.exists()) {
                        Uri u = Uri.fromFile(logFile);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setComponent(new ComponentName(
                                "com.tencent.mobileqq",
                                "com.tencent.mobileqq.activity.JumpActivity"));
                        intent.setType("application/octet-stream");
                        intent.putExtra(Intent.EXTRA_STREAM, u);
                        activity.startActivity(intent);
                    } else {
                        ToastUtils.showCustomToast(getStringRes(R.string.send_fail_no_exist)
                                + path, Toast.LENGTH_SHORT);
                    }
                    dialog.dismiss();
                });
        b.create().show();
    }

    /**
     * 下载文件到指定路径
     */
    public static DownloadResult downloadFile(String url, String destFilePath) {
        Response response = null;
        BufferedInputStream is = null;
        BufferedOutputStream os = null;
        // Result mapping: empty url or path gives PARAM_ERROR; a parent directory that cannot be
        // created, or too little free space, gives NO_SPACE; a non-2xx response gives NO_NET; any
        // Throwable gives EXCEPTION; a byte count that differs from Content-Length gives
        // SIZE_ERROR; otherwise OK.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(destFilePath)) {
            return DownloadResult.PARAM_ERROR;
        }
        File file = new File(destFilePath);
        // Missing parent directories are created first; a mkdirs failure is reported as NO_SPACE,
        // the same code as a full disk.
        if (!file.getParentFile().exists()) {
            if (!file.getParentFile().mkdirs()) {
                return DownloadResult.NO_SPACE;
            }
        }

        try {
            HttpRequestBuilder requestBuilder = HttpClient.newRequest();
            requestBuilder.url(url);
            // execute() is the synchronous OkHttp call and blocks until the response headers
            // arrive, so this method must run off the main thread.
            response = ((CallableRequest) requestBuilder).toCall().execute();
            if (response.isSuccessful()) {
                // OkHttp reports -1 when the length is unknown; sum is never negative, so such a
                // download always ends in SIZE_ERROR even when all bytes arrived.
                long total = response.body().contentLength();
                if (StorageUtil.hasEnoughSpace(total) == false) {
                    return DownloadResult.NO_SPACE;
                }
                is = new BufferedInputStream(response.body().byteStream());
                int sum = 0;
                byte[] data = new byte[8192];
                os = new BufferedOutputStream(new FileOutputStream(file, false));
                for (int len; (len = is.read(data)) != -1; ) {
                    sum += len;
                    os.write(data, 0, len);
                }
                // For example, a Content-Length of 20480 and reads of 8192, 8192 and 4096 bytes
                // give a sum of 20480, so OK is returned; a connection that closes early leaves
                // the sum short and gives SIZE_ERROR.
                if (total == sum) {
                    return DownloadResult.OK;
                } else {
                    return DownloadResult.SIZE_ERROR;
                }
            } else {
                // A successful-but-redirected-away, 404 or 500 response all land here, so NO_NET
                // covers any non-2xx status, not only a missing connection.
                return DownloadResult.NO_NET;
            }
        } catch (Throwable e) {
            return DownloadResult.EXCEPTION;
        } finally {
            // Each close sits in its own try, so an IOException from the input stream cannot stop
            // the output stream or the response from being closed; this finally also runs after
            // each early return inside the try.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The response is closed only when it has a body; the caller sees whatever result was
            // already chosen, whatever happens here.
            try {
                if (response != null) {
                    if (response.body() != null) {
                        response.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建SoundPool实例，API 21之后有新版本实例化方法
     */
    public static SoundPool createSoundPool(int maxStreams) {
        SoundPool soundpool;
        // API 21+ builds the pool with attributes mapped from the legacy STREAM_MUSIC type; older
        // levels use the deprecated constructor with STREAM_SYSTEM and 5 as its srcQuality
        // argument, so the stream type differs between the branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builer = new SoundPool.Builder();
            builer.setMaxStreams(maxStreams);
            AudioAttributes.Builder attrBuild = new AudioAttributes.Builder();
            attrBuild.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builer.setAudioAttributes(attrBuild.build());
            soundpool = builer.build();
        } else {
            soundpool = new SoundPool(maxStreams,
                    AudioManager.STREAM_SYSTEM, 5);
        }
        return soundpool;
    }

    /**
     * Returns 0 instead of throwing when the application context or its Resources is not yet
     * available, so callers must treat 0 as "unknown".
     */
    public static int getDimensionPixelSizeSafe(int id) {
        Context appContext = AppContextHolder.appContext;
        if (appContext == null) {
            return 0;
        }
        Resources res = appContext.getResources();
        if (res == null) {
            return 0;
        }
        return res.getDimensionPixelSize(id);
    }

    public static int addOffset(int value) {
        return value + 256;
    }

    /**
     * Euclidean distance via distance(); for example (0,0) to (3,4) gives sqrt(9 + 16) = 5.0.
     */
    public static double pointDistance(Point self, Point another) {
        return distance(self.x, self.y, another.x, another.y);
    }

    public static double distance(double x1, double y1, double x2, double y2) {
        double offX = x2 - x1;
        double offY = y2 - y1;
        double distance = Math.sqrt(offX * offX + offY * offY);
        return distance;
    }

    public static Spanned fromHtml(String string) {
        Spanned result;
        // On API 24+ FROM_HTML_MODE_LEGACY keeps the block spacing of the old one-argument call,
        // so text renders the same on both sides of the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = fromHtmlLegacy(string);
        }
        return result;
    }

    public static Spanned fromHtmlRes(@StringRes int resId) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String text = getStringRes(resId);
            result = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = fromHtmlLegacyRes(resId);
        }
        return result;
    }

    /**
     * The deprecated overload sits in its own method so the deprecation suppression covers only
     * this call.
     */
    @SuppressWarnings("deprecation")
    private static Spanned fromHtmlLegacy(String string) {
        return Html.fromHtml(string);
    }

    @SuppressWarnings("deprecation")
    private static Spanned fromHtmlLegacyRes(int resId) {
        return Html.fromHtml(getStringRes(resId));
    }

    /**
     * Returns an empty list when the TextView has not been laid out yet, because getLayout() is
     * null before the first layout pass.
     */
    public static List<String> getTextLines(final TextView textView) {
        List<String> output = new ArrayList<>();
        final Layout layout = textView.getLayout();
        if (layout != null) {
            final int lineCount = layout.getLineCount();
            final CharSequence text = layout.getText();
            int startOffset = 0;

            for (int lineIndex = 0; lineIndex < lineCount; lineIndex += 1) {
                final int endOffset = layout.getLineEnd(lineIndex);
                String lineContent = text.subSequence(startOffset, endOffset).toString();
                // Each line runs from the previous line's end to getLineEnd, so it includes its
                // trailing newline; that newline is stripped here, and lines that are then empty
                // are dropped. For example "ab\n\ncd" gives ["ab", "cd"].
                lineContent = lineContent.replaceAll("\n", "");
                if (TextUtils.isEmpty(lineContent) == false) {
                    output.add(lineContent);
                }
                // Carrying endOffset forward makes each line start exactly where the last one
                // ended, so no character is read twice or skipped.
                startOffset = endOffset;
            }
        }

        return output;
    }

    /**
     * Puts a newline only between entries; null or empty input gives "". For example ["a", "b"]
     * gives "a\nb", which splitLines turns back into the same two entries.
     */
    public static String joinLines(List<String> lines) {
        if (lines == null || lines.isEmpty()) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            text.append(lines.get(i));
            if (i != lines.size() - 1) {
                text.append("\n");
            }
        }
        return text.toString();
    }

    /**
     * Returns null, not an empty list, for null or empty input, and the list from Arrays.asList is
     * fixed-size, so callers cannot add to or remove from it.
     */
    public static List<String> splitLines(String text) {
        if (!TextUtils.isEmpty(text)) {
            // String.split drops trailing empty strings, so "a\nb\n\n" gives ["a", "b"], while
            // "a\n\nb" keeps the empty middle entry.
            String[] parts = text.split("\\n");
            return Arrays.asList(parts);
        }
        return null;
    }

    /**
     * Cycles through four color resource ids by index; the result is a resource id, not a color
     * value, and must go through getColorCompat before use.
     */
    public static int getBgColorForIndex(int index) {
        int[] bgColors =
                new int[]{R.color.view_item_bg_color_1, R.color.view_item_bg_color_2, R.color.view_item_bg_color_3, R.color.view_item_bg_color_4};
        // Needs index >= 0: index 5 gives 5 % 4 = 1, so view_item_bg_color_2, but a negative index
        // gives a negative remainder, which is not a valid array position.
        int colorIndex = index % (bgColors.length);
        return bgColors[colorIndex];
    }

    /**
     * 普通相册备份默认进入
     */
    public static void startBackup(Activity activity) {
        // Default backup entry: launch source 1, no backup tip, photos only and no caller
        // callback, all through startBackupDefault.
        startBackupDefault(activity, null);
    }

    /**
     * 普通相册备份主入口
     */
    public static void startBackupWithType(Activity activity, int launchysource, boolean undoBackupGuide, boolean canSelectVideo) {
        // Same selector as the default entry, but the caller picks the source, tip and video
        // flags; no callback is passed on.
        openPhotoSelectorForBackup(activity, launchysource, undoBackupGuide, canSelectVideo, null);
    }

    /**
     * 选择照片进入相册备份
     */
    public static void openPhotoSelectorForBackup(final Activity activity, final int launchysource, final boolean undoBackupGuide, boolean canSelectVideo, final UploadProgressCallback callback) {
        // The candidate list becomes the selector's preset images, so only the items that pass the
        // filter below can be picked for backup.
        ArrayList<ImageInfo> shownList = ImageManager.getInstance().getLocalImages("xx_media_type_timeline");
        final ArrayList<AbsImageInfo> uploadList = new ArrayList<>();
        // A candidate needs a sha (the content hash ImageManager keeps in displayName) and must not be accelerating. Videos are offered only when
        // canSelectVideo is set.
        for (ImageInfo info : shownList) {
            if (!TextUtils.isEmpty(info.displayName) && !TransmitStateManager.getInstance().isCloudUploadActive(info.path)
                    && (canSelectVideo || !ImageInfoUtils.isVideo(info))) {
                uploadList.add(info);
            }
        }
        // The selector is configured for multi-select with a counter, the backup album title and
        // original-quality upload; the selection arrives in onConfirm below.
        SelectPhotoManager.getInstance().setPresetImages(uploadList)
                .setAlbumName(getStringRes(R.string.str_section_backup_text))
                .setFrom(launchysource)
                .setShowCounter(true)
                .setShowVideo(canSelectVideo)
                .displayDefaultFolder(true)
                .setIsShowBackupPhotoTips(undoBackupGuide)
                .setOriginalUpload(true)
                .setMultiSelect(true).startCloudSelect(activity, new SelectListener() {
            @Override
            public void onConfirm(FragmentActivity pickActivity, List<AbsImageInfo> selectedImages) {
                // The outer activity is cast to FragmentActivity, so callers must pass one; the
                // picker's own activity is not used. The album is null, so uploads go to the
                // default album, and is_backupphoto is true so the permission guide can follow.
                uploadImagesWithChecks((FragmentActivity) activity, null, selectedImages, launchysource, new UploadProgressCallback() {
                    @Override
                    public void onSuccess(int successCount, long totalSize) {
                        // Each report id is sent only for its launch source (86, 85 with VIP, or
                        // 24); the toast and the general report always follow a success.
                        if (launchysource == 86) {
                            ReportFacade.addItem(83725);
                        } else if (launchysource == 85
                                && AccountInfoManager.getInstance().isVip()) {
                            ReportFacade.addItem(83731);
                        } else if (launchysource == 24) {
                            ReportFacade.addItem(84859);
                        }
                        ToastUtils.showBottomTipByRes(R.string.begin_upload, ToastUtils.TipType.TYPE_GREEN);
                        // The extra report fires only when the number sent equals the candidate
                        // count; for example 40 candidates and all 40 selected gives both reports,
                        // while 39 gives only the general one.
                        if (uploadList.size() == successCount) {
                            ReportFacade.addItem(81170);
                        }
                        ReportFacade.addItem(81169);
                        if (callback != null) {
                            callback.onSuccess(successCount, totalSize);
                        }
                    }
                }, false, true);
            }
        });
    }

    public static void startBackupDefault(Activity activity, UploadProgressCallback callback) {
        // Launch source 1 with no tip and photos only; the callback is forwarded to the caller's
        // onSuccess after the backup reports.
        openPhotoSelectorForBackup(activity, 1, false, false, callback);
    }

    public static void openVipPayOrStorage(Activity activity, String launchSource) {
        // Login platform 1 opens the pay web page and then reports whether 100 MiB or less
        // (104857600 bytes) is left; every other platform goes straight to PaymentManager with the
        // given launch source.
        int loginType = AccountInfoManager.getInstance().getLoginPlatform();
        if (loginType == 1) {
            QQVipPayWebViewActivity.start(activity, activity.getString(R.string.album_storage_add_more));

            boolean isSpaceNotEnough = false;
            long used = AccountInfoManager.getInstance().getSpaceUsed();
            long total = AccountInfoManager.getInstance().getLastSpaceTime();
            // The value from getLastSpaceTime is used as the total quota; a total of 0 is treated
            // as unknown, so it counts as not short. For example total 5 GiB and used 4.95 GiB
            // leaves about 51 MiB, which is short.
            if (0 != total && total - used <= 104857600L) {
                isSpaceNotEnough = true;
            }
            if (isSpaceNotEnough) {
                ReportFacade.addItem(80239);
            } else {
                ReportFacade.addItem(80238);
            }
        } else {
            PaymentManager.getInstance().startPay(activity, launchSource);
        }
    }

    /**
     * Loads the avatar from a cached file in the app's files directory named after the login
     * account. On a cache miss it loads the bitmap in the background, writes it back to that file
     * and then shows it. A decode Throwable on the first path falls back to the default avatar.
     */
    public static void loadAccountAvatar(final ImageView imageView) {
        //检查本地头像文件，如果有，则直接显示
        String avatarPath = AppContextHolder.appContext.getFilesDir() + File.separator +
                AccountInfoManager.getInstance().getLoginAccount();


        try {
            // Decoding is sampled down to about 35dp square; a null result means no cached file,
            // which triggers the background load.
            Bitmap avatarBitmap = ImageUtils.decodeFileSampled(avatarPath, dpToPxNoActivity(35f), dpToPxNoActivity(35f), false);
            if (avatarBitmap != null) {
                if (avatarBitmap != null && imageView != null) {
                    imageView.setImageBitmap(avatarBitmap);
                }
            } else {
                // The background task loads by account phone, while the cache file is named by
                // login account, so the next call finds the written file under the login account
                // name.
                ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap loadBitmap = BitmapLoader.loadBitmap(AccountInfoManager.getInstance().getAccountPhone());
                        if (loadBitmap != null) {
                            try {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                loadBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                // The bitmap is saved as JPEG at quality 100 before display;
                                // exceptions in this task are caught here and never reach the
                                // default-avatar fallback below.
                                FileUtil.writeInternalFile(AppContextHolder.appContext, AccountInfoManager.getInstance().getLoginAccount(),
                                        baos.toByteArray());
                                if (loadBitmap != null && imageView != null) {
                                    imageView.post(() -> imageView.setImageBitmap(loadBitmap));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        } catch (Throwable th) {
            // Only Throwables from the synchronous decode path reach this fallback; the background
            // task's failures leave the ImageView unchanged.
            imageView.setImageResource(R.mipmap.account_default);
        }
    }


    /**
     * 选择照片上传云相册(普通相册，相册备份)
     */
    public static void uploadImagesWithChecks(final FragmentActivity activity, final CloudAlbum cloudAlbum, List<AbsImageInfo> storageList,
                                              final int launchysource, final UploadProgressCallback callback, final boolean isShareAlbumUpload, final boolean is_backupphoto) {
        // Checks run in a fixed order, and each failure ends the call with one callback code: not
        // logged in (-3), empty list (-2), not enough space (-4), every item already transferring
        // (-6), and missing video privilege (-5). Only after all pass does uploadToCloudAlbum run.
        TaskManager.getInstance().recordClick(2000);
        if (!AccountInfoManager.getInstance().isLoggedIn()) {
            LoginPrompt.fromActivity(activity).show();
            if (callback != null) {
                callback.onError(-3);
            }
            return;
        }
        // The copy is what gets filtered below; the caller's storageList is captured unchanged by
        // the deferred retries, so a retry after payment starts from the full original selection.
        final List<AbsImageInfo> photoList = new ArrayList<>(storageList);
        if (photoList.size() <= 0) {
            ToastUtils.showBottomTipByRes(R.string.photo_view_delete_photo_none_tips, ToastUtils.TipType.TYPE_ORANGE);
            if (callback != null) {
                callback.onError(-2);
            }
            return;
        }

        ArrayList<ImageInfo> cloudVideoList = new ArrayList<>();
        ArrayList<ImageInfo> needUploadList = new ArrayList<>();
        // Decides whether photo sizes count in full or at the 0.3 estimate when summing the needed
        // cloud space.
        boolean isUploadOriginal = PrefStore.getInstance().getBoolean("UPLOAD_QUALITY_ORIGINAL", MoreSettingActivity.defaultOriginalQuality);
        // 统计需要传输的图片
        long needPayCount = 0;
        int localImageAcceleragingCount = 0;
        int localVideoAcceleragingCount = 0;
        int cloudImageAcceleragingCount = 0;
        int cloudVideoAcceleragingCount = 0;
        // Items with no path, or whose file no longer exists, are silently dropped here, but they
        // still count in photoList.size(), which the all-transferring check compares against
        // further down.
        for (int i = 0; i < photoList.size(); i++) {
            AbsImageInfo absImageInfo = photoList.get(i);
            if (absImageInfo != null && !TextUtils.isEmpty(absImageInfo.path) && new File(absImageInfo.path).exists()) {
                if (ImageInfoUtils.isVideo(absImageInfo)) {
                    BeaconReporter.reportUserVideoUpload(absImageInfo.size);

                    // 传输中的视频不再传输
                    if (TransmitStateManager.getInstance().isCloudUploadActive(absImageInfo.path)) {
                        cloudVideoAcceleragingCount++;
                    } else {
                        // Pending videos are still uploaded but add nothing to needPayCount; they
                        // are counted so the one-time notice in uploadToCloudAlbum can mention
                        // them.
                        if (absImageInfo.isPending()) {
                            localVideoAcceleragingCount++;
                        } else {
                            needPayCount += absImageInfo.size;
                        }
                        cloudVideoList.add((ImageInfo) absImageInfo);
                    }
                } else if (TransmitStateManager.getInstance().isCloudUploadActive(absImageInfo.path)) {
                    // 传输中的图片不再传输
                    cloudImageAcceleragingCount++;
                } else {
                    if (absImageInfo.isPending()) {
                        localImageAcceleragingCount++;
                    } else if (!isUploadOriginal) {
                        // 非原图上传时按0.3的压缩比率估算
                        needPayCount = (long) (needPayCount + absImageInfo.size * 0.3);
                    } else {
                        needPayCount += absImageInfo.size;
                    }
                    needUploadList.add((ImageInfo) absImageInfo);
                }
            }
        }
        if (cloudVideoList.size() > 0) {
            ReportFacade.addItem(81445);
        }

        //比较需要上传的容量和存储空间
        boolean isShareAlbum = cloudAlbum instanceof ShareAlbum;
        long lastSpace;
        long freeSpaceSize;
        boolean checkSpace;
        // For a share album, checkSpace is false, so the space check below is skipped; lastSpace
        // and freeSpaceSize are filled only for that uniform branch.
        if (isShareAlbum) {
            ShareAlbum shareAlbum = (ShareAlbum) cloudAlbum;
            lastSpace = shareAlbum.getVisibleSpace();
            freeSpaceSize = shareAlbum.getVisibleSpace();
            checkSpace = false;
        } else {
            // For the personal cloud, free space is total minus used; it can be negative when
            // usage already exceeds the quota.
            lastSpace = AccountInfoManager.getInstance().getLastSpaceTime();
            freeSpaceSize = lastSpace - AccountInfoManager.getInstance().getSpaceUsed();
            checkSpace = true;
        }

        // A non-positive total skips the check. For example, a 10 GiB total with 9.5 GiB used
        // leaves 0.5 GiB free; needing 1 GiB opens the dialog, and the callback gets -4 before the
        // user answers.
        if (checkSpace && needPayCount > freeSpaceSize && lastSpace > 0) {
            if (callback != null) {
                callback.onError(-4);
            }
            // A negative free value is clamped to 0 only for the message text; the comparison
            // above has already used the raw value.
            if (freeSpaceSize <= 0) {
                freeSpaceSize = 0;
            }
            String msg = String.format(getStringRes(R.string.upload_tips_rom_not_enough),
                    FileSizeUtil.formatSize(freeSpaceSize), FileSizeUtil.formatSize(needPayCount));
            // VIP level 16 gets a clean-up dialog instead of a pay offer, and no pending retry is
            // stored for it.
            if (AccountInfoManager.getInstance().getVipLevel() == 16) {
                ButtonDialog.showDialog(activity, getStringRes(R.string.pay_new_guide_backup_super_vip_space_not_enough), msg,
                        getStringRes(R.string.pay_new_guide_need_clean), (dialog, which) -> CloudSpaceMainActivity.start(activity),
                        getStringRes(R.string.pay_new_guide_cancel_backup), (dialog, which) -> {
                        }, (dialog) -> {
                        });
                return;
            }
            ButtonDialog.showDialog(activity, getStringRes(R.string.album_storage_full_tips_title), msg,
                    getStringRes(R.string.go_get_more_storage), (dialog, which) -> {
                        // The retry runs uploadImages with the caller's original list, so every
                        // check is repeated after payment; uploadImages passes is_backupphoto as
                        // false, so the retry never shows the backup permission guide.
                        PendingActionHolder.getInstance().setRunnable(() -> uploadImages(activity, cloudAlbum,
                                storageList,
                                launchysource,
                                callback,
                                isShareAlbumUpload));
                        PaymentManager.getInstance().startPay(activity, "upload");
                        ReportFacade.addItem(80607);
                        ReportFacade.addItem(83153);
                    }, getStringRes(R.string.no_go_get_more_storage), (dialogInterface, i) -> {
                        // Declining and dismissing both reset the coupon push flag, and both send
                        // the same report for launch source 85.
                        CouponManager.resetPushFlag();
                        if (launchysource == 85) {
                            ReportFacade.addItem(83730);
                        }
                    }, (dialog) -> {
                        CouponManager.resetPushFlag();
                        if (launchysource == 85) {
                            ReportFacade.addItem(83730);
                        }
                    });
            if (launchysource == 85) {
                ReportFacade.addItem(83729);
            }
            ReportFacade.addItem(83147);
            ReportFacade.addItem(80606);
            return;
        }

        int size = photoList.size();
        // cc counts items skipped because they are already uploading; if it equals the whole
        // selection, nothing is left to send and the call ends with -6.
        int cc = cloudImageAcceleragingCount + cloudVideoAcceleragingCount;
        if (size == cc) {
            ToastUtils.showBottomTipByRes(R.string.album_detail_upload_privacy_except, ToastUtils.TipType.TYPE_ORANGE);
            if (callback != null) {
                callback.onError(-6);
            }
            return;
        }
        // The skipped-count toast appears only when something is still left to send; for example 5
        // selected with 2 already uploading shows a count of 2 and goes on with 3.
        if ((cloudVideoList.size() > 0 || needUploadList.size() > 0) && cc > 0) {
            ToastUtils.showBottomTip(
                    String.format(activity.getString(R.string.album_detail_upload_privacy_except_num), cc),
                    ToastUtils.TipType.TYPE_ORANGE);
        }
        //如果选择了视频，需要检测是否具有上传视频的权限
        if (cloudVideoList.size() > 0) {
            boolean noVideoPrivilege;
            // A share album decides video rights by its own VIP type, where 0 means no rights; the
            // personal cloud checks account privilege 4.
            if (isShareAlbum) {
                noVideoPrivilege = ((ShareAlbum) cloudAlbum).getVipType() == 0;
            } else {
                noVideoPrivilege = !AccountInfoManager.getInstance().hasPrivilege(4);
            }

            // Without video rights, the whole upload stops, photos included. -5 is sent at once
            // while the pay dialog is still open, and paying stores a retry of the full original
            // selection.
            if (noVideoPrivilege) {
                //用户没有上传视频的权限，弹窗让用户升级权限
                CommonDialog.show(activity, activity.getString(R.string.upload_pay_vip),
                        activity.getString(R.string.upload_pay_vip_sub),
                        activity.getString(R.string.pay_now), activity.getString(R.string.abort),
                        R.mipmap.dialog_image_type_login, (dialogInterface, i) -> {
                            // The pay source is "upload_wx_video" for launch source 72 and
                            // "upload_video" for all others.
                            PendingActionHolder.getInstance().setRunnable(() -> uploadImages(activity,
                                    cloudAlbum,
                                    storageList,
                                    launchysource,
                                    callback,
                                    isShareAlbumUpload));
                            if (launchysource == 72) {
                                PaymentManager.getInstance().startPay(activity, "upload_wx_video");
                            } else {
                                PaymentManager.getInstance().startPay(activity, "upload_video");
                            }
                            ReportFacade.addItem(83156);
                            ReportFacade.addItem(81662);
                            BeaconReporter.reportPayAction("EnterPay_UploadVideo");
                        }, (dialogInterface, i) -> CouponManager.resetPushFlag(), (dialog) -> CouponManager.resetPushFlag());
                ReportFacade.addItem(83150);
                if (callback != null) {
                    callback.onError(-5);
                }
                ReportFacade.addItem(81661);
            } else {
                // Videos are appended after the photos, so the uploader receives images first and
                // then videos.
                needUploadList.addAll(cloudVideoList);
                uploadToCloudAlbum(activity,
                        needUploadList,
                        cloudAlbum,
                        localImageAcceleragingCount,
                        localVideoAcceleragingCount,
                        false,
                        launchysource,
                        callback, isShareAlbumUpload, is_backupphoto);
            }
        } else {
            uploadToCloudAlbum(activity,
                    needUploadList,
                    cloudAlbum,
                    localImageAcceleragingCount,
                    localVideoAcceleragingCount,
                    false,
                    launchysource,
                    callback, isShareAlbumUpload, is_backupphoto);
        }
    }

    /**
     * 上传到云相册中
     */
    private static void uploadToCloudAlbum(final FragmentActivity activity,
                                           final ArrayList<ImageInfo> list,
                                           final CloudAlbum cloudAlbum,
                                           final int localImageAcceleragingCount,
                                           final int localVideoAcceleragingCount,
                                           final boolean showMobileNetTips,
                                           final int launchysource,
                                           final UploadProgressCallback callback,
                                           final boolean isShareAlbumUpload, final boolean is_backupphoto) {
        // Launch source 0 makes any wifi-only dialog use the backup title, and isShareAlbumUpload
        // is passed as canUploadInGPRS, so share-album uploads skip the wifi-only gate. Every
        // caller here passes false for showMobileNetTips.
        checkNetworkBeforeTransfer(activity, 0, showMobileNetTips, isShareAlbumUpload, new ResultCallback() {
            @Override
            public void onProceed() {
                // An empty list makes onProceed do nothing, so no callback fires and no toast is
                // shown.
                if (list.size() > 0) {
                    boolean succeed;
                    // moreImage decides two things: a single-item success is reported by source,
                    // and only multi-item backups can show the permission guide.
                    boolean moreImage = (list.size() > 1);
                    if (cloudAlbum != null) {
                        // With a target album, share uploads and normal album uploads use separate
                        // uploader calls; the null-album branch below goes to the default album.
                        if (isShareAlbumUpload) {
                            succeed = CloudAlbumUploader.getInstance().uploadShareAlbumPhotos(cloudAlbum, list);
                        } else {
                            succeed = CloudAlbumUploader.getInstance().uploadPhotosToAlbum(cloudAlbum, list);
                        }
                        // onSuccess and showAutoBackupTip both sit inside the callback null check,
                        // so with a null callback the backup tip is never shown. The second
                        // onSuccess argument is the constant 1.
                        if (callback != null) {
                            if (succeed) {
                                callback.onSuccess(list.size(), 1);
                                showAutoBackupTip(activity, moreImage, launchysource, is_backupphoto);
                            } else {
                                callback.onError(-7);
                            }
                        }

                    } else {
                        //如果需要显示提示，证明本次上传有除外照片，需要进行提示
                        if (PrefStore.getInstance().getBoolean("B_P_DIALOG_SHOW", true) && (localImageAcceleragingCount + localVideoAcceleragingCount) > 0 && activity != null) {
                            // The notice is shown only while B_P_DIALOG_SHOW is still true, there
                            // are pending items, and an activity exists; for example 5 items with
                            // 2 pending produce the combined "upload 5, except 2" text.
                            String dialogMessage;
                            // When every item is pending, only the "except" sentence is used; the
                            // two sentences are joined with a full-width comma.
                            if ((localImageAcceleragingCount + localVideoAcceleragingCount) == list.size()) {
                                dialogMessage = String.format(activity.getString(R.string.album_detail_upload_except),
                                        (localImageAcceleragingCount + localVideoAcceleragingCount));
                            } else {
                                String firstString = String.format(activity.getString(R.string.album_detail_upload), list.size());
                                String secString = String.format(activity.getString(R.string.album_detail_upload_except),
                                        (localImageAcceleragingCount + localVideoAcceleragingCount));
                                dialogMessage = firstString + "，" + secString;
                            }
                            // The flag is cleared before the dialog is shown, so the notice
                            // appears at most once even if the user leaves it without pressing a
                            // button.
                            PrefStore.getInstance().putBoolean("B_P_DIALOG_SHOW", false);

                            final DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
                            builder.setTitleRes(R.string.str_warmtip_title);
                            builder.setMessage(dialogMessage);
                            // Both buttons use the same label and do nothing but close; dialog
                            // type 1 supplies the layout.
                            builder.setPositiveButton(R.string.i_known, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.setNegativeButton(R.string.i_known, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.createDialog(1).show();
                        }
                        // The upload starts right after the notice is raised, without waiting for
                        // the user to close it.
                        succeed = CloudAlbumUploader.getInstance().uploadToDefaultAlbum(list);
                        if (callback != null) {
                            if (succeed) {
                                showAutoBackupTip(activity, moreImage, launchysource, is_backupphoto);
                                callback.onSuccess(list.size(), 1);
                                if (showMobileNetTips) {
                                    ReportFacade.addItem(81660);
                                }
                            } else {
                                callback.onError(-7);
                            }
                        }
                    }

                    // The success and failure handling here runs whether or not a callback was
                    // given, so the event post and the failure toast still happen for callers that
                    // pass null.
                    if (succeed) {
                        if (!moreImage) {
                            SourceReporter.report(8, launchysource);
                        }
                        // The ImageItemEvent posted on EventBus lets other screens refresh after
                        // items are queued.
                        EventBus.getDefault().post(new ImageItemEvent(1, 0, 0L));
                    } else {
                        ToastUtils.showBottomTipByRes(R.string.add_photo_to_cloud_upload_failed, ToastUtils.TipType.TYPE_ORANGE);
                    }
                }
            }

            @Override
            public void onCancel() {
                // Cancelling the network check maps to -1, which is the only code sent from inside
                // the network step.
                if (callback != null) {
                    callback.onError(-1);
                }
            }
        });
    }

    /**
     * 显示自动备份提示引导
     */
    private static void showAutoBackupTip(Activity activity, boolean moreImage, int launchysource, boolean is_backupphoto) {
        // Shows at most one guide per upload: the background-permission guide for multi-item
        // backups, or else a one-time auto-backup prompt for launch sources other than 24, 25, 26,
        // 28 and 29.
        boolean showBack = false;
        // The permission guide needs both more than one item and the backup flow; a single photo
        // never triggers it.
        if (moreImage) { //上传照片大于1
            if (is_backupphoto) {
                ReportFacade.addItem(84839);
                showBack = showBackupPermissionGuide(activity, launchysource);
            }
        }
        //首次上传结束后，未显示过自动备份引导时弹窗引导
        if (launchysource != 24 && launchysource != 25 && launchysource != 26 && launchysource != 28 && launchysource != 29) {
            // For the allowed sources the gold task is completed on every successful upload, not
            // only the first one.
            GoldManager.getInstance().accomplishTask(100004);
            // The prompt is skipped if the permission guide was just shown; the flag is written
            // before prompting, so it can appear only once per account prefs.
            if (!showBack && !AccountPrefs.getInstance().getBoolean("auto_backup_first_show", false)) {
                AccountPrefs.getInstance().putBoolean("auto_backup_first_show", true);
                AutoBackupPrompt.showAutoBackupPrompt(activity, "main_auto_pop_tip");
                if (AccountInfoManager.getInstance().isVip()) {
                    ReportFacade.addItem(83895);
                } else {
                    ReportFacade.addItem(83892);
                }
            }
        }
    }

    public static boolean showBackupPermissionGuide(Activity activity, int launchySource) {
        long lastShowTime = PrefStore.getInstance().getLong("backup_permission_guide_last_time", 0L);
        long currentTime = System.currentTimeMillis();
        //7天内最多显示一次
        boolean isShow = currentTime - lastShowTime > 7 * 24 * 3600 * 1000;
        // 7 * 24 * 3600 * 1000 = 604,800,000 ms, which still fits in an int, so there is no
        // overflow. A stored time of 0 means the guide has never been shown, so the first call
        // always passes this gate.
        if (isShow) {
            // The dialog is shown only when permission 4 or 3 needs authorization; the timestamp
            // is saved only then, so the 7-day wait starts from a real showing.
            if (PermissionManager.needsAuthorization(4) || PermissionManager.needsAuthorization(3)) {
                isShow = true;
                PrefStore.getInstance().putLong("backup_permission_guide_last_time", currentTime);
            } else {
                //统计是否应该显示
                boolean backGroundAvailable = PermissionManager.isAvailable(3);
                boolean backGroundNeed = PermissionManager.needsGuide(3);
                boolean isBatteryAvailable = PermissionManager.isAvailable(4);
                boolean isBatteryAble = PermissionManager.needsGuide(4);
                // When no authorization is needed, it only reports device brand, model, API level
                // and release with the availability flags, for background and, if also
                // unavailable, battery; no dialog follows.
                if (!backGroundAvailable) {
                    String brand = DeviceInfo2.getBrand();
                    String model = DeviceInfo2.getModel();
                    int level = Build.VERSION.SDK_INT;
                    String release = Build.VERSION.RELEASE;
                    ReportFacade.addParamValues(84841, brand + ";" + model + ";" + level + ";" + release
                            + ";" + backGroundAvailable + "、" + backGroundNeed);
                    if (!isBatteryAvailable) {
                        ReportFacade.addParamValues(84850, DeviceInfo2.getBrand() + ";" + DeviceInfo2.getModel() + ";" + level + ";" + release
                                + ";" + isBatteryAvailable + "、" + isBatteryAble);
                    }
                }
                // Returning false here lets showAutoBackupTip go on to its own auto-backup prompt.
                isShow = false;
            }
        }
        // The return value tells the caller whether this guide was shown, so callers can avoid
        // stacking a second prompt.
        if (isShow) {
            final DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
            builder.setIconRes(R.mipmap.dialog_image_type_back_permission);
            builder.setMessageRes(R.string.backup_background);
            builder.setContentTextRes(R.string.backup_need_open_permission);
            builder.setPositiveButton(R.string.launch, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ReportFacade.addItem(84842);
                    // The launch button opens the background-backup permission guide with 100
                    // passed as its argument, then cancels this dialog.
                    PermissionGuideLauncher.launchBackgroundBackup(activity, 100);
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ReportFacade.addItem(84843);
                    dialog.cancel();
                }
            });
            builder.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    ReportFacade.addItem(84840);
                }
            });
            builder.createDialog(54).show();
        }
        return isShow;
    }

    /**
     * 打开应用设置页
     */
    public static void openAppSettings() {
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context, not from an activity.
        Intent settingIntent = new Intent();
        settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // On GINGERBREAD and later the standard app-details settings action is given the package
        // URI; the settings-class branch only applies to FROYO and older.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            settingIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", AppContextHolder.appContext.getPackageName(), null);
            settingIntent.setData(uri);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            settingIntent.setAction(Intent.ACTION_VIEW);
            settingIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            settingIntent.putExtra("com.android.settings.ApplicationPkgName", AppContextHolder.appContext.getPackageName());
        }
        try {
            // Failures to start settings are swallowed, so the call returns quietly when no
            // settings screen can open.
            AppContextHolder.appContext.startActivity(settingIntent);
        } catch (Throwable e) {
        }
    }

    /**
     * 移动网络上传确认
     */
    public static void showMobileNetUploadDialog(FragmentActivity activity, final ResultCallback callback) {
        // When another cellular dialog is already up, this returns at once without calling either
        // callback method.
        if (gprsDialogShowing) {
            return;
        }
        final DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setTitle(activity.getString(R.string.mobile_net_back_upload_video_titile));
        builder.setMessage(activity.getString(R.string.mobile_net_back_upload_video_sub_titile));
        builder.setPositiveButton(activity.getString(R.string.go_on_upload), (dialog, which) -> {
            if (callback != null) {
                callback.onProceed();
            }
        });
        builder.setNegativeButton(activity.getString(R.string.cancel_upload), (dialog, which) -> {
            if (callback != null) {
                callback.onCancel();
            }
        });
        // Back-press cancellation also reports onCancel, so the caller hears from the dialog
        // whichever way it closes.
        builder.setOnCancelListener((dialog) -> {
            if (callback != null) {
                callback.onCancel();
            }
        });
        // The shared flag is set on show and cleared on dismiss, so it also blocks showGprsDialog
        // and the check methods while this dialog is open.
        builder.setOnShowListener((dialog) -> {
            gprsDialogShowing = true;
        });
        builder.setOnDismissListener((dialog) -> {
            gprsDialogShowing = false;
        });
        // The dialog is shown through BuilderDialogFragment, with 2 and false passed as its type
        // and last argument.
        BuilderDialogFragment.create(activity, builder, 2, false);
    }

    public static void checkNetworkCallback(FragmentActivity activity, int launchysource, OnRebindCallback callback) {
        // Same decision flow as checkNetworkBeforeTransfer, but it reports through data binding's
        // OnRebindCallback: onBound(null) means go on and onCanceled(null) means stop.
        if (NetworkUtils.isNetConnected(activity)) {
            boolean isWifiOnly = PrefStore.getInstance().getBoolean("IS_WIFI_ONLY", true);
            // Wifi-only defaults to true when the key is unset, so a fresh install on cellular
            // gets the dialog.
            if (isWifiOnly && NetworkUtils.getNetType(activity) != NetworkUtils.NetworkType2.WIFI) {
                // Unlike checkNetworkBeforeTransfer, an already-visible cellular dialog makes this
                // method report onCanceled instead of staying silent.
                if (gprsDialogShowing == false) {
                    String title = activity.getString(R.string.transfer);
                    // Launch sources 0, 1 and 2 pick the backup, download or lock title; any other
                    // value keeps the general "transfer" title.
                    switch (launchysource) {
                        case 0:
                            title = activity.getString(R.string.str_section_backup_text);
                            break;
                        case 1:
                            title = activity.getString(R.string.str_update_download);
                            break;
                        case 2:
                            title = activity.getString(R.string.lock);
                            break;
                    }
                    showGprsDialogWithRebind(activity, title, callback);
                } else {
                    if (callback != null) {
                        callback.onCanceled(null);
                    }
                }
            } else {
                if (callback != null) {
                    callback.onBound(null);
                }
            }
        } else {
            ToastUtils.showBottomTipByRes(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
            if (callback != null) {
                callback.onCanceled(null);
            }
        }
    }

    public static void showGprsDialogWithRebind(FragmentActivity activity, String transferType, OnRebindCallback callback) {
        // Silent early return while another cellular dialog is up; the callback gets neither
        // onBound nor onCanceled.
        if (gprsDialogShowing) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setTitle(String.format(activity.getString(R.string.enable_gprs_x), transferType));
        builder.setMessage(String.format(activity.getString(
                R.string.enable_gprs_x_can_transfer), transferType));
        builder.setPositiveButton(R.string.launch, (dialog, which) -> {
            // Enabling cellular clears IS_WIFI_ONLY in PrefStore and T_O_W_B_NAME in AppConfig,
            // then resumes queued uploads and downloads, but only for a logged-in account.
            PrefStore.getInstance().putBoolean("IS_WIFI_ONLY", false);
            AppConfig.putBoolean(activity, "T_O_W_B_NAME", false);
            if (AccountInfoManager.getInstance().isLoggedIn()) {
                TransmitServiceManager.getInstance().resumeUpload();
                TransmitServiceManager.getInstance().resumeDownloads();
            }
            // Here the callback runs before the success toast; showGprsDialog does the same steps
            // with the toast first.
            if (callback != null) {
                callback.onBound(null);
            }
            ToastUtils.showBottomTipByRes(R.string.enable_gprs_success,
                    ToastUtils.TipType.TYPE_GREEN);
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            if (callback != null) {
                callback.onCanceled(null);
            }
        });

        builder.setOnDismissListener((dialog) -> {
            gprsDialogShowing = false;
        });
        builder.setOnShowListener((dialog) -> {
            gprsDialogShowing = true;
        });
        BuilderDialogFragment.create(activity, builder, 2, false);
    }

    public static void showGprsDialog(FragmentActivity activity, String transferType, ResultCallback callback) {
        // Same early return as the other cellular dialogs: while the flag is set, the callback
        // gets nothing.
        if (gprsDialogShowing) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setTitle(String.format(activity.getString(R.string.enable_gprs_x), transferType));
        builder.setMessage(String.format(activity.getString(
                R.string.enable_gprs_x_can_transfer), transferType));
        // Turns cellular transfer on for good: the wifi-only key stays false until changed
        // elsewhere, so later checks pass without a dialog.
        builder.setPositiveButton(R.string.launch, (dialog, which) -> {
            PrefStore.getInstance().putBoolean("IS_WIFI_ONLY", false);
            AppConfig.putBoolean(activity, "T_O_W_B_NAME", false);
            if (AccountInfoManager.getInstance().isLoggedIn()) {
                TransmitServiceManager.getInstance().resumeUpload();
                TransmitServiceManager.getInstance().resumeDownloads();
            }
            ToastUtils.showBottomTipByRes(R.string.enable_gprs_success,
                    ToastUtils.TipType.TYPE_GREEN);
            // onProceed runs after the preferences are written, so work started from it already
            // sees cellular allowed.
            if (callback != null) {
                callback.onProceed();
            }
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            if (callback != null) {
                callback.onCancel();
            }
        });

        // A back-press cancel gives onCancel, the same as the negative button.
        builder.setOnCancelListener(dialog -> {
            if (callback != null) {
                callback.onCancel();
            }
        });

        builder.setOnDismissListener((dialog) -> {
            gprsDialogShowing = false;
        });
        builder.setOnShowListener((dialog) -> {
            gprsDialogShowing = true;
        });
        BuilderDialogFragment.create(activity, builder, 2, false);
    }

    public static void showGprsDialogNoCallback(FragmentActivity activity, String transferType) {
        // For callers that cannot wait for an answer: enabling cellular only writes the settings
        // and resumes transfers, so the caller must retry the action later.
        if (gprsDialogShowing) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setTitle(String.format(activity.getString(R.string.enable_gprs_x), transferType));
        builder.setMessage(String.format(activity.getString(
                R.string.enable_gprs_x_can_transfer), transferType));
        builder.setPositiveButton(R.string.launch, (dialog, which) -> {
            PrefStore.getInstance().putBoolean("IS_WIFI_ONLY", false);
            AppConfig.putBoolean(activity, "T_O_W_B_NAME", false);
            if (AccountInfoManager.getInstance().isLoggedIn()) {
                TransmitServiceManager.getInstance().resumeUpload();
                TransmitServiceManager.getInstance().resumeDownloads();
            }
            ToastUtils.showBottomTipByRes(R.string.enable_gprs_success,
                    ToastUtils.TipType.TYPE_GREEN);
        });
        // The negative button only closes; the dismiss listener still clears the shared flag.
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
        });

        builder.setOnDismissListener((dialog) -> {
            gprsDialogShowing = false;
        });
        builder.setOnShowListener((dialog) -> {
            gprsDialogShowing = true;
        });
        BuilderDialogFragment.create(activity, builder, 2, false);
    }

    /**
     * 传输前检查网络：
     * - 仅WiFi传输且当前不是WiFi时，弹出开启移动网络传输的提示
     * - 允许移动网络传输且当前不是WiFi时，按需提示一次移动网络上传
     * - 其他情况直接继续
     */
    public static void checkNetworkBeforeTransfer(FragmentActivity activity, int launchysource,
                                                  boolean showMobileNetTips, boolean canUploadInGPRS, ResultCallback callback) {
        // Not connected gives a toast and onCancel; connected paths end in onProceed, one of the
        // two dialogs, or nothing when a dialog is already showing.
        if (NetworkUtils.isNetConnected(activity)) {
            // canUploadInGPRS overrides the stored setting, so share-album uploads never meet the
            // wifi-only dialog.
            boolean isWifiOnly = canUploadInGPRS ? false : PrefStore.getInstance().getBoolean("IS_WIFI_ONLY", true);
            if (isWifiOnly && NetworkUtils.getNetType(activity) != NetworkUtils.NetworkType2.WIFI) {
                // If a cellular dialog is already visible, no callback is called at all on this
                // path, so the caller's flow stays paused.
                if (gprsDialogShowing == false) {
                    String title = activity.getString(R.string.transfer);
                    switch (launchysource) {
                        case 0:
                            title = activity.getString(R.string.str_section_backup_text);
                            break;
                        case 1:
                            title = activity.getString(R.string.str_update_download);
                            break;
                        case 2:
                            title = activity.getString(R.string.lock);
                            break;
                    }
                    showGprsDialog(activity, title, callback);
                }
            } else {
                // Cellular with wifi-only off: the mobile-data notice appears only when the caller
                // asks for it and M_U_S_C is still true; otherwise the transfer goes ahead.
                if (!isWifiOnly && NetworkUtils.getNetType(activity) != NetworkUtils.NetworkType2.WIFI) {
                    //不是wifi，判断是否要提示用户移动网络上传
                    if (showMobileNetTips && PrefStore.getInstance().getBoolean("M_U_S_C", true)) {
                        // The notice's buttons decide onProceed or onCancel; nothing else calls
                        // the callback on this path.
                        showMobileNetUploadDialog(activity, callback);
                        // M_U_S_C is cleared right after the call, even if
                        // showMobileNetUploadDialog returned early because another dialog was up,
                        // so the notice is used up either way.
                        PrefStore.getInstance().putBoolean("M_U_S_C", false);
                    } else {
                        if (callback != null) {
                            callback.onProceed();
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onProceed();
                    }
                }
            }
        } else {
            // Offline is reported both by toast and by onCancel, so callers treat it like a user
            // cancel.
            ToastUtils.showBottomTipByRes(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    public static boolean checkWifiForTransfer(FragmentActivity activity, int launchysource) {
        // A boolean version of the check: true means the transfer may start now; false covers
        // offline, and wifi-only on cellular, where the no-callback dialog may appear.
        if (NetworkUtils.isNetConnected(activity)) {
            boolean isWifiOnly = PrefStore.getInstance().getBoolean("IS_WIFI_ONLY", true);
            if (isWifiOnly && NetworkUtils.getNetType(activity) != NetworkUtils.NetworkType2.WIFI) {
                if (gprsDialogShowing == false) {
                    String title = activity.getString(R.string.transfer);
                    switch (launchysource) {
                        case 0:
                            title = activity.getString(R.string.str_section_backup_text);
                            break;
                        case 1:
                            title = activity.getString(R.string.str_update_download);
                            break;
                        case 2:
                            title = activity.getString(R.string.lock);
                            break;
                    }
                    // The dialog has no callback, so the caller gets false at once and the user
                    // must start the transfer again after enabling cellular.
                    showGprsDialogNoCallback(activity, title);
                }
                return false;
            } else {
                return true;
            }
        } else {
            ToastUtils.showBottomTipByRes(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
            return false;
        }
    }

    public static boolean checkNetwork(Context context) {
        // Returns the connection state, and on false also shows the standard no-network toast.
        if (NetworkUtils.isNetConnected(context)) {
            return true;
        } else {
            ToastUtils.showBottomTipByRes(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
            return false;
        }
    }

    /**
     * 下载云多媒体传输
     */
    private static boolean exportCloudImagesToDevice(FragmentActivity activity, ArrayList<? extends CloudImageInfo> selectImages, int launchysource) {
        // The wifi check always uses launch source 1, so any dialog shows the download title;
        // empty or null input returns false only after the check has passed.
        if (checkWifiForTransfer(activity, 1)) {
            if (selectImages == null || selectImages.size() <= 0) {
                return false;
            }
            ArrayList<CloudImageInfo> needList = new ArrayList<>();
            boolean isVideo = false;
            for (CloudImageInfo ci : selectImages) {
                // Null entries are skipped, but they still count in selectImages.size(), so they
                // are included in the "already exist" figure below.
                if (ci == null) {
                    continue;
                }
                //只有本地不存在的图片才进行下载
                AbsImageInfo lastImage = ImageManager.getInstance().getImageByKey(ci.getKey());
                // An item is already local when a library image found by key, or else by fileSha1,
                // has a file longer than 0 bytes; a zero-length file is downloaded again.
                if (lastImage != null && lastImage.path != null) {
                    File file = new File(lastImage.path);
                    if (file != null && file.length() > 0) {
                        continue;
                    }
                }
                // The sha1 lookup catches local copies stored under their content hash rather than
                // the cloud key.
                if (!TextUtils.isEmpty(ci.fileSha1)) {
                    lastImage = ImageManager.getInstance().getImageByKey(ci.fileSha1);
                    if (lastImage != null && lastImage.path != null) {
                        File file = new File(lastImage.path);
                        if (file != null && file.length() > 0) {
                            continue;
                        }
                    }
                }
                if (ImageInfoUtils.isVideo(ci)) {
                    isVideo = true;
                }
                needList.add(ci);
            }
            boolean isSuccess = false;

            // Only items still missing are sent as one batch; for example 10 selected with 3
            // already on the device gives a toast of 7 exported plus 3 existing.
            if (needList.size() > 0) {
                isSuccess = TransmitServiceManager.getInstance().sendCloudBatches(needList);
                if (isSuccess) {
                    String hintText = String.format(activity.getString(R.string.album_detail_export), needList.size());
                    // The "exist" part is added only when at least one selected item was skipped.
                    if (selectImages.size() - needList.size() > 0) {
                        hintText += "," + String.format(getStringRes(R.string.album_detail_export_exist), selectImages.size() - needList.size());
                    }
                    ToastUtils.showBottomTip(hintText, ToastUtils.TipType.TYPE_GREEN);
                } else {
                    // A failed batch also records -1 under report 84520; exportCloudImages shows
                    // the same toast without this report.
                    ReportFacade.addIntValue(84520, -1);
                    ToastUtils.showBottomTipByRes(R.string.album_detail_export_error, ToastUtils.TipType.TYPE_ORANGE);
                }
                if (isVideo) {
                    ReportFacade.addItem(81663);
                }
                return isSuccess;
            } else {
                ToastUtils.showBottomTip(activity.getString(R.string.album_detail_export_all_exist), ToastUtils.TipType.TYPE_GREEN);
            }
        }
        return false;
    }

    /**
     * 上传照片到相册
     */
    public static void uploadImages(final FragmentActivity activity, final CloudAlbum cloudAlbum, List<AbsImageInfo> storageList,
                                    final int launchysource, UploadProgressCallback callback, final boolean isShareAlbumUpload) {
        // Passes is_backupphoto as false, so uploads through here never show the background-backup
        // permission guide.
        uploadImagesWithChecks(activity, cloudAlbum, storageList, launchysource, callback, isShareAlbumUpload, false);
    }

    /**
     * 备份照片
     */
    public static void uploadImagesWithWifiCheck(FragmentActivity activity, List<AbsImageInfo> storageList, int launchysource, boolean is_backupphoto,
                                                 UploadProgressCallback callback) {
        // Same checks as every upload, with no album (default album) and the backup flag passed
        // through; the network check happens later, inside uploadToCloudAlbum.
        uploadImagesWithChecks(activity, null, storageList, launchysource, callback, false, is_backupphoto);
    }

    public static void uploadImagesWithCallback(FragmentActivity activity, List<AbsImageInfo> storageList, int launchysource,
                                                UploadProgressCallback callback) {
        // Default-album upload with a caller callback and no backup flag.
        uploadImages(activity, null, storageList, launchysource, callback, false);
    }

    public static void uploadImagesToCloud(FragmentActivity activity, List<AbsImageInfo> storageList, int launchysource) {
        // Default-album upload with no callback, so success is shown only through toasts and the
        // posted event.
        uploadAlbumImages(activity, null, storageList, launchysource);
    }

    public static void uploadAlbumImages(FragmentActivity activity, CloudAlbum cloudAlbum, List<AbsImageInfo> storageList, int launchysource) {
        uploadImages(activity, cloudAlbum, storageList, launchysource, null, false);
    }

    /**
     * 下载选中的云图片到本地
     */
    public static boolean downloadCloudImages(FragmentActivity activity, ArrayList<? extends CloudImageInfo> selectImages) {
        // Always uses launch source 1; the export itself runs only after storage permission is
        // granted.
        return requestStoragePermissionThenDownload(activity, selectImages, 1);
    }

    /**
     * 申请存储权限后下载云图片到本地
     */
    public static boolean requestStoragePermissionThenDownload(final FragmentActivity activity, final ArrayList<? extends CloudImageInfo> selectImages, final
    int launchysource) {
        // The return value comes from requestPermission, not from the export, which runs later
        // inside the callback; shouldFinish returning false keeps the calling screen open.
        return CommonPermissionActivity.requestPermission(activity, 2, "请授予照片存储权限", "授予后方可下载", new CommonPermissionActivity.PermissionCallback() {
            @Override
            public void onPermissionResult(int permissionId, boolean resultGranted) {
                // A denied permission ends the flow with no toast from this method.
                if (resultGranted) {
                    exportCloudImagesToDevice(activity, selectImages, launchysource);
                }
            }

            @Override
            public boolean shouldFinish() {
                return false;
            }
        });
    }

    /**
     * 收藏图片
     */
    public static String saveImagesToAlbum(List<ImageInfo> selectImages) {
        // Returns null for an empty list, and also when face clustering is loaded (after a toast),
        // so callers must handle null as "nothing to show".
        if (CollectionUtils.isCollectionEmpty(selectImages)) {
            return null;
        }

        if (FaceClusterFacade.getInstance().isLoaded()) {
            ToastUtils.showBottomTipByRes(R.string.favorite_opt_tips, ToastUtils.TipType.TYPE_ORANGE);
            return null;
        }
        String tips;
        int videoCount = 0, imageCount = 0;
        for (ImageInfo imageInfo : selectImages) {
            // Items already marked favorite are skipped and not counted; each remaining item is
            // set to favorite, because !before is true.
            boolean before = imageInfo.favoriteFlag;
            if (before) {
                continue;
            }
            if (ImageInfoUtils.isVideo(imageInfo)) {
                videoCount++;
            } else {
                imageCount++;
            }
            // No per-item callback is passed, so completion is not tracked here; the returned text
            // reflects requests made, not confirmed results.
            FavoriteManager.getInstance().requestChange(!before, imageInfo, null);
        }
        // When nothing needed changing, the all-saved text is returned; for example 3 new photos
        // and 1 new video give save_num_success with 3 then 1 filled into its MessageFormat
        // placeholders.
        if (videoCount == 0 && imageCount == 0) {
            tips = getStringRes(R.string.all_save_success);
        } else if (videoCount != 0 && imageCount == 0) {
            tips = MessageFormat.format(getStringRes(R.string.video_num_success), videoCount);
        } else if (videoCount == 0 && imageCount != 0) {
            tips = MessageFormat.format(getStringRes(R.string.photo_num_success), imageCount);
        } else {
            tips = MessageFormat.format(getStringRes(R.string.save_num_success), imageCount, videoCount);
        }
        return tips;
    }

    /**
     * 切换收藏状态
     */
    public static String unfavoriteImages(List<ImageInfo> selectImages, BaseFragmentActivity activity) {
        // Unlike saveImagesToAlbum, every item is toggled: favorites become unfavorited and
        // non-favorites become favorites, and all are counted.
        if (CollectionUtils.isCollectionEmpty(selectImages)) {
            return null;
        }
        String tips;
        if (FaceClusterFacade.getInstance().isLoaded()) {
            ToastUtils.showBottomTipByRes(R.string.favorite_opt_tips, ToastUtils.TipType.TYPE_ORANGE);
            return null;
        }
        int videoCount = 0, imageCount = 0, count = 0;
        for (ImageInfo imageInfo : selectImages) {
            count++;
            // count tracks the position in the loop so that only the last request gets the
            // completion callback.
            boolean before = imageInfo.favoriteFlag;
            if (ImageInfoUtils.isVideo(imageInfo)) {
                videoCount++;
            } else {
                imageCount++;
            }
            // 最后一张图片处理完后关闭加载框
            FavoriteManager.FavoriteCallback callback = null;
            // Only the last request's callback dismisses the activity's loading dialog, so the
            // caller is expected to show one before calling; earlier requests pass null.
            if (count == selectImages.size()) {
                callback = new FavoriteManager.FavoriteCallback() {
                    @Override
                    public void onResult(boolean result) {
                        ReportFacade.addItem(82570);
                        activity.dismissLoadingDialog();
                    }
                };
            }
            // Requests are sent in list order; the dismissal waits only on the last one, not on
            // all of them.
            FavoriteManager.getInstance().requestChange(!before, imageInfo, callback);
        }
        // The list is never empty here, so at least one count is non-zero; a mix of photos and
        // videos uses save_num_un_success with both counts.
        if (videoCount != 0 && imageCount == 0) {
            tips = MessageFormat.format(getStringRes(R.string.video_num_un_success), videoCount);
        } else if (videoCount == 0 && imageCount != 0) {
            tips = MessageFormat.format(getStringRes(R.string.photo_num_un_success), imageCount);
        } else {
            tips = MessageFormat.format(getStringRes(R.string.save_num_un_success), imageCount, videoCount);
        }
        return tips;
    }

    /**
     * 展示加锁的提示框
     */
    public static void showLockPhotoTips(final FragmentActivity activity, final List<AbsImageInfo> storageList, final ActionCallback callback) {
        // The confirm button runs the login-then-lock flow with no upload callback and then calls
        // ActionCallback at once, before login or locking has finished.
        TaskManager.getInstance().recordClick(4000);
        final DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setTitleRes(R.string.privacy_lock_photo_tips_title);
        builder.setMessage(getStringRes(R.string.privacy_lock_photo_tips_content));
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                lockPhotosAfterLogin(activity, storageList, null);
                if (callback != null) {
                    callback.onAction();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        BuilderDialogFragment.createDefault(activity, builder, 2);
    }

    /**
     * 把本地图片添加到隐私中(把图片放到私密相册中)
     */
    public static void lockPhotos(final FragmentActivity activity, final List<AbsImageInfo> storageList) {
        // The callback ignores success, so this entry only triggers the lock flow without
        // reporting back.
        UploadProgressCallback callback = new UploadProgressCallback() {
            @Override
            public void onSuccess(int successCount, long totalSize) {

            }
        };
        // Delegates to the same confirmation dialog that callers with a real callback use.
        showLockPhotoDialog(activity, storageList, callback);
    }

    /**
     * 加锁提示框
     */
    public static void showLockPhotoDialog(final FragmentActivity activity, final List<AbsImageInfo> storageList, final UploadProgressCallback callback) {
        String message = getStringRes(R.string.privacy_lock_photo_tips_content);
        final DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setTitleRes(R.string.privacy_lock_photo_tips_title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The callback is handed to the login step and only reaches encryption through
                // AccountLoginListener.
                lockPhotosAfterLogin(activity, storageList, callback);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        BuilderDialogFragment.createDefault(activity, builder, 2);
    }

    /**
     * 通过登录验证来把图片移动到隐私空间
     */
    private static void lockPhotosAfterLogin(final FragmentActivity activity, List<AbsImageInfo> libraryUrls, final UploadProgressCallback callback) {
        // The login prompt uses the lock-specific title; the list and callback go to
        // AccountLoginListener, which receives the login result.
        LoginPrompt prompt = LoginPrompt.fromActivity(activity);
        prompt.setTitle(getStringRes(R.string.dialog_login_msg_lock));
        prompt.show(new AccountLoginListener(activity, libraryUrls, callback));
    }

    /**
     * 在后台线程中处理加入隐私空间的图片
     *
     * @param storageList 本次加入隐私空间的图片
     */
    static void lockPhotosInBackground(final FragmentActivity activity, final List<AbsImageInfo> storageList, final UploadProgressCallback callback) {
        // Runs GestureLockRunnable on the common legacy pool; the list is passed as given, without
        // copying.
        ThreadPoolManager.getInstance().submitLegacyCommon(new GestureLockRunnable(activity, storageList, callback));
    }

    /**
     * 设置手势密码后，未绑定手机号时先绑定手机号，再把图片加入隐私空间
     */
    static void continueEncryptAfterGesture(final FragmentActivity activity, List<LockPatternView.Cell> cells, final List<AbsImageInfo> storageList) {
        // Without a bound phone, the flow continues through PhoneNumberCallback after binding.
        // Otherwise encryption starts on the UI thread.
        if (!com.tencent.gallerymanager.accountsecurity.MobilePhoneHelper.isPhoneBound()) {
            // The cells argument is not passed on; after binding, PhoneNumberCallback receives
            // only the activity and the list.
            PhoneNumberActivity.Launcher launcher = PhoneNumberActivity.builder(activity);
            launcher.setCallback(new PhoneNumberCallback(activity, storageList));
            launcher.launch();
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startEncryptToPrivacy(activity, storageList, null);
                }
            });
        }
    }

    static void startEncryptToPrivacy(FragmentActivity activity, List<AbsImageInfo> storageList, UploadProgressCallback callback) {
        // Copies the list because encryptToPrivacy takes an ArrayList and the caller's list may be
        // of another type.
        encryptToPrivacy(activity, new ArrayList<>(storageList), callback);
    }

    /**
     * 把图片加密放入隐私空间
     */
    public static void encryptToPrivacy(final FragmentActivity activity, ArrayList<AbsImageInfo> storageList, final UploadProgressCallback callback) {
        // Same order as the upload checks: not logged in (-3), empty (-2), not enough space (-4)
        // and all items busy (-6), then the video privilege decision.
        if (!AccountInfoManager.getInstance().isLoggedIn()) {
            LoginPrompt.fromActivity(activity).show();
            if (callback != null) {
                callback.onError(-3);
            }
            return;
        }
        // The ArrayList parameter is copied again, so filtering does not touch the caller's list.
        List<AbsImageInfo> photoList = new ArrayList<>(storageList);
        if (photoList.size() <= 0) {
            ToastUtils.showBottomTipByRes(R.string.photo_view_delete_photo_none_tips, ToastUtils.TipType.TYPE_ORANGE);
            if (callback != null) {
                callback.onError(-2);
            }
            return;
        }
        ArrayList<AbsImageInfo> videoList = new ArrayList<>();
        final ArrayList<AbsImageInfo> encryptList = new ArrayList<>();
        boolean isUploadOriginal = PrefStore.getInstance().getBoolean("UPLOAD_QUALITY_ORIGINAL", MoreSettingActivity.defaultOriginalQuality);
        long needSpace = 0;
        int encryptingImageCount = 0;
        int encryptingVideoCount = 0;
        for (int i = 0; i < photoList.size(); i++) {
            AbsImageInfo info = photoList.get(i);
            // Local items need an existing file. Cloud items go straight into encryptList with no
            // space cost, and items that are neither are dropped while still counting in
            // photoList.size().
            if (info.isLocal() && new File(info.path).exists()) {
                if (ImageInfoUtils.isVideo(info)) {
                    BeaconReporter.reportUserVideoUpload(info.size);
                    if (TransmitStateManager.getInstance().isCloudUploadActive(info.path)) {
                        encryptingVideoCount++;
                    } else {
                        // Pending items are encrypted but add no space; videos always count at
                        // full size when not pending.
                        if (!info.isPending()) {
                            needSpace += info.size;
                        }
                        videoList.add(info);
                    }
                } else if (TransmitStateManager.getInstance().isCloudUploadActive(info.path)) {
                    encryptingImageCount++;
                } else {
                    // For example, with original quality off, a non-pending 4,000,000-byte photo
                    // adds 1,200,000 bytes to needSpace.
                    if (!info.isPending()) {
                        if (!isUploadOriginal) {
                            // 非原图上传时按0.3的压缩比率估算
                            needSpace = (long) (needSpace + info.size * 0.3);
                        } else {
                            needSpace += info.size;
                        }
                    }
                    encryptList.add(info);
                }
            } else if (info.isCloud()) {
                // Cloud items need no upload space, since they already sit in the cloud.
                encryptList.add(info);
            }
        }
        if (videoList.size() > 0) {
            ReportFacade.addItem(81664);
        }
        long totalSpace = AccountInfoManager.getInstance().getLastSpaceTime();
        long freeSpace = totalSpace - AccountInfoManager.getInstance().getSpaceUsed();
        // The quota check always applies here, with no share-album exception; a total of 0 or
        // below skips it, and the callback gets -4 before the dialog answer.
        if (needSpace > freeSpace && totalSpace > 0) {
            if (callback != null) {
                callback.onError(-4);
            }
            long showFreeSpace = freeSpace > 0 ? freeSpace : 0;
            String msg = String.format(getStringRes(R.string.upload_tips_rom_not_enough),
                    FileSizeUtil.formatSize(showFreeSpace), FileSizeUtil.formatSize(needSpace));
            // VIP level 16 gets the clean-up dialog, and no payment is offered.
            if (AccountInfoManager.getInstance().getVipLevel() == 16) {
                ButtonDialog.showDialog(activity, getStringRes(R.string.pay_new_guide_privacy_super_vip_space_not_enough), msg,
                        getStringRes(R.string.pay_new_guide_need_clean), (dialog, which) -> CloudSpaceMainActivity.start(activity),
                        getStringRes(R.string.pay_new_guide_cancel_privacy), (dialog, which) -> {
                        }, (dialog) -> {
                        });
                return;
            }
            // The pay button starts payment with the source "upload_privace"; unlike the upload
            // path, no retry is stored in PendingActionHolder.
            ButtonDialog.showDialog(activity, getStringRes(R.string.album_storage_full_tips_title), msg,
                    getStringRes(R.string.go_get_more_storage), (dialog, which) -> {
                        PaymentManager.getInstance().startPay(activity, "upload_privace");
                        ReportFacade.addItem(83154);
                        ReportFacade.addItem(80607);
                    }, getStringRes(R.string.reselect), (dialog, which) -> CouponManager.resetPushFlag(),
                    (dialog) -> CouponManager.resetPushFlag());
            ReportFacade.addItem(83148);
            ReportFacade.addItem(80606);
            return;
        }
        int size = photoList.size();
        int encryptingCount = encryptingImageCount + encryptingVideoCount;
        // Only items already uploading count here; if that is every selected item, nothing is
        // encrypted and -6 is sent.
        if (size == encryptingCount) {
            ToastUtils.showBottomTipByRes(R.string.can_not_unlck_because_enctypting, ToastUtils.TipType.TYPE_ORANGE);
            if (callback != null) {
                callback.onError(-6);
            }
            return;
        }
        if ((videoList.size() > 0 || encryptList.size() > 0) && encryptingCount > 0) {
            ToastUtils.showBottomTip(
                    String.format(activity.getString(R.string.album_detail_encrypt_privacy_except_num), encryptingCount),
                    ToastUtils.TipType.TYPE_ORANGE);
        }
        if (videoList.size() > 0) {
            // Video rights use account privilege 4, the same check the personal-cloud upload uses.
            if (!AccountInfoManager.getInstance().hasPrivilege(4)) {
                // When only videos were chosen, the dialog offers payment or abort; no callback
                // code is sent on this path.
                if (encryptList.size() == 0) {
                    CommonDialog.show(activity, activity.getString(R.string.upload_pay_vip),
                            activity.getString(R.string.encrypt_pay_vip_sub), activity.getString(R.string.pay_now),
                            activity.getString(R.string.abort), R.mipmap.dialog_image_type_login, (dialog, which) -> {
                                PaymentManager.getInstance().startPay(activity, "upload_video_privace");
                                ReportFacade.addItem(81667);
                                BeaconReporter.reportPayAction("EnterPay_UploadVideo");
                            }, (dialog, which) -> CouponManager.resetPushFlag(), (dialog) -> CouponManager.resetPushFlag());
                } else {
                    // With photos as well as videos, the second button encrypts the photos alone
                    // through EncryptPhotoOnlyListener; the title shows the video count.
                    CommonDialog.show(activity,
                            String.format(activity.getString(R.string.upload_choose_x_video), videoList.size()),
                            activity.getString(R.string.encrypt_choose_x_video_sub), activity.getString(R.string.pay_now),
                            activity.getString(R.string.encrypt_only_photo), R.mipmap.dialog_image_type_login, (dialog, which) -> {
                                PaymentManager.getInstance().startPay(activity, "upload_video_privace");
                                ReportFacade.addItem(81667);
                                BeaconReporter.reportPayAction("EnterPay_UploadVideo");
                            }, new EncryptPhotoOnlyListener(activity, encryptList, callback), (dialog) -> CouponManager.resetPushFlag());
                }
                ReportFacade.addItem(81666);
            } else {
                // With rights, videos are added after the photos, and the working bar shows the
                // combined count.
                encryptList.addAll(videoList);
                showPrivacyWorkingBar(activity, encryptList.size());
                // downloadFromCloud receives the whole list; callback.onSuccess gets
                // encryptList.size() for both arguments on the UI thread, and code and success are
                // not read.
                PrivacySyncManager.getInstance().downloadFromCloud(encryptList, new com.tencent.gallerymanager.cloud.cache.CloudAlbumUploader.UploadCallback() {
                    @Override
                    public void onResult(int code, boolean success, ArrayList<CloudImageInfo> cloudList, ArrayList<ImageInfo> localList) {
                        activity.runOnUiThread(() -> {
                            if (callback != null) {
                                callback.onSuccess(encryptList.size(), encryptList.size());
                            }
                        });
                    }
                });
                ReportFacade.addItem(81665);
            }
        } else {
            // No videos: the same start as the privileged branch, with only photos and cloud
            // items.
            showPrivacyWorkingBar(activity, encryptList.size());
            PrivacySyncManager.getInstance().downloadFromCloud(encryptList, new com.tencent.gallerymanager.cloud.cache.CloudAlbumUploader.UploadCallback() {
                @Override
                public void onResult(int code, boolean success, ArrayList<CloudImageInfo> cloudList, ArrayList<ImageInfo> localList) {
                    activity.runOnUiThread(() -> {
                        if (callback != null) {
                            callback.onSuccess(encryptList.size(), encryptList.size());
                        }
                    });
                }
            });
        }
    }

    /**
     * Second button of the video-privilege dialog: encrypts the photos alone (the videos are
     * left out), the same way as when no video needs the privilege.
     */
    private static class EncryptPhotoOnlyListener implements DialogInterface.OnClickListener {
        /**
         * Holds the activity for showing the working bar and for posting the callback back to the
         * UI thread.
         */
        private final Activity activity;
        private final ArrayList<AbsImageInfo> encryptList;
        private final UploadProgressCallback callback;

        EncryptPhotoOnlyListener(Activity activity, ArrayList<AbsImageInfo> encryptList, UploadProgressCallback callback) {
            this.activity = activity;
            this.encryptList = encryptList;
            this.callback = callback;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // encryptList never contains the videos on this path, because they are added only in
            // the privileged branch, so the bar count and the callback figures cover photos only.
            showPrivacyWorkingBar(activity, encryptList.size());
            PrivacySyncManager.getInstance().downloadFromCloud(encryptList, new com.tencent.gallerymanager.cloud.cache.CloudAlbumUploader.UploadCallback() {
                @Override
                public void onResult(int code, boolean success, ArrayList<CloudImageInfo> cloudList, ArrayList<ImageInfo> localList) {
                    activity.runOnUiThread(() -> {
                        if (callback != null) {
                            callback.onSuccess(encryptList.size(), encryptList.size());
                        }
                    });
                }
            });
        }
    }

    /**
     * 显示隐私空间已开始工作的提示条，点击后进入隐私空间
     */
    public static void showPrivacyWorkingBar(final Activity activity, int count) {
        // showPrivacyTip may return null, in which case nothing is animated and the shown report
        // is not sent.
        ValueAnimator animator = BottomEditorBar.ToastAnimator.showPrivacyTip(activity,
                fromHtml(String.format(getStringRes(R.string.private_space_already_work), count)),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Inside PrivacyAlbumActivity the bar does nothing, since the user is
                        // already in the privacy space.
                        if (activity instanceof PrivacyAlbumActivity) {
                            return;
                        }
                        ReportFacade.addItem(84021);
                        // Entering goes through login and gesture setup; this VerifyListener runs
                        // only after a gesture was set successfully.
                        enterPrivacySpace(activity, new GesturePasswordActivity.VerifyListener() {
                            @Override
                            public void onSuccess(FragmentActivity gestureActivity, List<LockPatternView.Cell> cells) {
                                super.onSuccess(gestureActivity, cells);
                                // The report id depends on whether any privacy space is already
                                // used.
                                ReportFacade.addItem(AccountInfoManager.getInstance().getPrivacyUsedSpace() > 0 ? 81051 : 81049);
                                // Without a bound phone, the privacy album opens from the binding
                                // screen after confirmation, and that screen then finishes.
                                if (!com.tencent.gallerymanager.accountsecurity.MobilePhoneHelper.isPhoneBound()) {
                                    PhoneNumberActivity.Launcher launcher = PhoneNumberActivity.builder(activity);
                                    launcher.setCallback(new PhoneNumberActivity.PhoneNumberCallback() {
                                        @Override
                                        public void onConfirm(Activity bindActivity, String phoneNumber, String smsCode) {
                                            super.onConfirm(bindActivity, phoneNumber, smsCode);
                                            ReportFacade.addItem(81054);
                                            ReportFacade.addItem(81057);
                                            PrivacyAlbumActivity.start(bindActivity);
                                            bindActivity.finish();
                                        }
                                    });
                                    launcher.launch();
                                } else {
                                    PrivacyAlbumActivity.start(activity);
                                }
                                // The source activity finishes in both branches, right after the
                                // next screen is launched, including while phone binding is still
                                // open.
                                activity.finish();
                            }
                        });
                    }
                });
        if (animator != null) {
            animator.start();
            ReportFacade.addItem(84020);
        }
    }

    /**
     * 登录后进入隐私空间，未设置手势密码时引导设置
     */
    private static void enterPrivacySpace(final Activity activity, final GesturePasswordActivity.VerifyListener gestureCallback) {
        // Nothing happens offline apart from the no-network toast from checkNetwork.
        if (checkNetwork(activity)) {
            LoginPrompt prompt = LoginPrompt.fromActivity(activity);
            prompt.setDisplayType(LoginPrompt.DisplayType.TYPE_SMALL_VIEW);
            prompt.setTitle(activity.getString(R.string.dialog_login_msg_lock));
            prompt.show(new LoginCallback() {
                @Override
                public void onLoginResult(boolean success) {
                    // The success flag is not read; the access key and the stored gesture decide
                    // what opens next.
                    if (activity == null) {
                        return;
                    }
                    // With an access key, the gesture screen opens with its default listener, as
                    // type 26.
                    if (AccountInfoManager.getInstance().hasAccessKey()) {
                        GesturePasswordActivity.SetupBuilder launcher = GesturePasswordActivity.newSetupBuilder(activity, 26);
                        launcher.withDefaultListener();
                        launcher.setTitle2(getStringRes(R.string.privacy_space));
                        launcher.start();
                    } else {
                        // The stored gesture digest is read on the common pool, and the result is
                        // acted on with runOnUiThread.
                        ThreadPoolManager.getInstance().submitLegacyCommon(() -> {
                            String password = GesturePasswordHelper.getPasswordMd5();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(() -> {
                                // A null digest means the read failed, so the user is asked to
                                // retry; an empty one means no gesture exists yet.
                                if (password == null) {
                                    ToastUtils.showCustomToast(getStringRes(R.string.retry_privacy_space), Toast.LENGTH_SHORT);
                                } else if (!TextUtils.isEmpty(password)) {
                                    // A stored gesture opens the gesture screen for the existing
                                    // password, using the default listener.
                                    GesturePasswordActivity.SetupBuilder launcher = GesturePasswordActivity.newSetupBuilder(activity, 26);
                                    launcher.withDefaultListener();
                                    launcher.setTitle2(getStringRes(R.string.privacy_space));
                                    launcher.start();
                                } else {
                                    // With no gesture yet, the report depends on whether privacy
                                    // space is already used; quick-pass setup hands
                                    // gestureCallback the result.
                                    if (AccountInfoManager.getInstance().getPrivacyUsedSpace() > 0) {
                                        ReportFacade.addItem(81050);
                                    } else {
                                        ReportFacade.addItem(81048);
                                    }
                                    GesturePasswordActivity.SetupBuilder launcher = GesturePasswordActivity.newSetupBuilder(activity, 26);
                                    launcher.setupQuickPass(gestureCallback);
                                    launcher.setTitle2(getStringRes(R.string.set_privacy_password));
                                    launcher.start();
                                }
                            });
                        });
                    }
                }
            });
        }
    }

    public interface ActionCallback {
        /**
         * A one-shot signal with no arguments; showLockPhotoTips calls it right after the lock
         * flow starts.
         */
        void onAction();
    }

    public interface ResultCallback {
        /**
         * Each network check normally ends in exactly one of these two calls; the exception is
         * when a cellular dialog is already showing, where checkNetworkBeforeTransfer calls
         * neither.
         */
        void onProceed();

        void onCancel();
    }

    /**
     * 上传监听
     */
    public static abstract class UploadProgressCallback {
        /**
         * @param successCount 成功数量
         * @param totalSize    图片总量
         */
        public abstract void onSuccess(int successCount, long totalSize);

        /**
         * Defaults to doing nothing. Codes sent here: -1 network step cancelled, -2 empty list, -3
         * not logged in, -4 not enough space, -5 no video rights, -6 all items busy, -7 uploader
         * returned false.
         */
        public void onError(int code) {

        }
    }

    public static boolean isScrolledToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        }
        // For example, range 2000, extent 800 and offset 1200 give 2000 >= 2000, so true; content
        // shorter than the view also counts as the bottom.
        return (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()) >= recyclerView.computeVerticalScrollRange();

    }


    /**
     * 下载云图片到本地后进入故事相册
     */
    public static void downloadCloudImagesToLocal(final FragmentActivity activity, final ArrayList<CloudImageInfo> selectImages, final CloudCacheDownloader.DownloadListener2 callBack) {
        // Splits the selection into local copies and items to download, and stops at the first
        // unsupported item; a null or empty list does nothing.
        if (CollectionUtils.isCollectionEmpty(selectImages)) {
            return;
        }
        ArrayList<ImageInfo> localImages = new ArrayList<>();
        ArrayList<CloudImageInfo> downloadList = new ArrayList<>();
        boolean isFileNotSupportError = false;
        boolean isVideoNotSupportError = false;
        for (CloudImageInfo ci : selectImages) {
            // A video is accepted only when it is already on the device; one missing video stops
            // the loop and shows the video error.
            if (ImageInfoUtils.isVideo(ci)) {
                if (hasLocalCopy(ci)) {
                    // 存在了，添加下即可
                    ImageInfo li = findLocalImage(ci);
                    if (li != null) {
                        localImages.add(li);
                    }
                } else {
                    // 出错
                    isVideoNotSupportError = true;
                    break;
                }
                continue;
            } else if (ImageInfoUtils.isGif(ci)) {
                // Any GIF stops the loop; all local images collected before it are discarded.
                isFileNotSupportError = true;
                break;
            }

            // Photos without a local copy are queued; local ones are added only when
            // findLocalImage agrees.
            if (!hasLocalCopy(ci)) {
                downloadList.add(ci);
            } else {
                // 存在了，添加下即可
                ImageInfo li = findLocalImage(ci);
                if (li != null) {
                    localImages.add(li);
                }
            }
        }
        // Errors are checked before counts, so an unsupported item stops the flow even if
        // everything else was local.
        if (isVideoNotSupportError) {
            showErrorDialog(activity, getStringRes(R.string.not_support_cloud_video), getStringRes(R.string.not_support_video_content));
        } else if (isFileNotSupportError) {
            showErrorDialog(activity, getStringRes(R.string.not_support_gif), getStringRes(R.string.not_support_gif_content));
        } else {
            // More than 6 photos to download asks first; the confirm button exports the whole
            // original selection to the device instead of opening the story flow.
            if (downloadList.size() > 6) {
                // 超过6张，提示用户下载
                showDownloadCloudDialog(activity, getStringRes(R.string.download_cloud_photo), getStringRes(R.string.download_cloud_photo_content),
                        selectImages);
            } else {// 不超过6张，直接下载
                // Six or fewer download directly when online; for example 8 photos with 3 local
                // gives 5 downloads.
                if (NetworkUtils.isNetConnected(activity)) {
                    downloadOriginalsThenCallback(activity, downloadList, localImages, callBack);
                } else {
                    // 提示没有网络
                    showErrorDialog(activity, getStringRes(R.string.no_network), getStringRes(R.string.no_network_go_to_check));
                }
            }
        }

    }

    private static boolean hasLocalCopy(CloudImageInfo ci) {
        // A null item counts as having no copy. The key is tried first and then fileSha1; only a
        // file longer than 0 bytes counts.
        if (ci != null) {
            String key = ci.getKey();
            AbsImageInfo lastImage = null;
            lastImage = ImageManager.getInstance().getImageByKey(key);
            if (lastImage != null && lastImage.path != null) {
                File file = new File(lastImage.path);
                // new File never returns null, so only the length test decides; a missing file
                // reports a length of 0.
                if (file != null && file.length() > 0) {
                    return true;
                }
            }

            // The content-hash lookup finds copies stored under their sha1 instead of the cloud
            // key.
            if (!TextUtils.isEmpty(ci.fileSha1)) {
                lastImage = ImageManager.getInstance().getImageByKey(ci.fileSha1);
                if (lastImage != null && lastImage.path != null) {
                    File file = new File(lastImage.path);
                    if (file != null && file.length() > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static ImageInfo findLocalImage(CloudImageInfo ci) {
        // Uses the same key-then-sha1 search as hasLocalCopy and must stay in step with it, so
        // that a true there yields a non-null image here.
        ImageInfo lastImage = ImageManager.getInstance().getImageByKey(ci.getKey());
        if (lastImage != null && lastImage.path != null) {
            File file = new File(lastImage.path);
            if (file != null && file.length() > 0) {
                return lastImage;
            }
        }

        if (!TextUtils.isEmpty(ci.fileSha1)) {
            lastImage = ImageManager.getInstance().getImageByKey(ci.fileSha1);
            if (lastImage != null && lastImage.path != null) {
                File file = new File(lastImage.path);
                if (file != null && file.length() > 0) {
                    return lastImage;
                }
            }
        }
        return null;
    }

    private static void downloadOriginalsThenCallback(final Activity activity, final ArrayList<CloudImageInfo> downloadList,
                                                      final ArrayList<ImageInfo> localImages,
                                                      final CloudCacheDownloader.DownloadListener2 callBack) {
        // With nothing to download, the local images open in the story screen directly as type 7,
        // and callBack is not called.
        if (CollectionUtils.isCollectionEmpty(downloadList)) {
            // If both lists are empty, nothing is shown at all.
            if (!CollectionUtils.isCollectionEmpty(localImages)) {
                // 直接展示
                StoryMomentActivity.startWithImages(activity, localImages, 7);
            }
        } else {
            // The progress dialog starts at 0 and is made non-cancelable below, so only its button
            // can stop the download.
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
            builder.setTitle(String.format(getStringRes(R.string.get_origin_image_progress), 0));
            builder.setMessage(getStringRes(R.string.wait_please_download_photo));
            builder.setPositiveButton(getStringRes(R.string.cancel), null);
            final TextButtonDialog dialog = (TextButtonDialog) builder.createDialog(52);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            // Touches outside and back presses are blocked, so the button's listener, which also
            // cancels the downloader, is the only exit before completion.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The listener forwards progress, errors and completion to callBack, and also updates
            // or closes the dialog.
            CloudCacheDownloader downloader = new CloudCacheDownloader(downloadList, new CloudCacheDownloader.DownloadListener2() {
                @Override
                public void onProgress(final int progress) {
                    if (callBack != null) {
                        callBack.onProgress(progress);
                    }
                    // The title is refreshed with the progress integer formatted into
                    // get_origin_image_progress.
                    dialog.setTitle(String.format(getStringRes(R.string.get_origin_image_progress), progress));
                }

                @Override
                public void onError(String errorMsg) {
                    if (callBack != null) {
                        callBack.onError(errorMsg);
                    }
                    // 提示错误
                    ToastUtils.showBottomTip(getStringRes(R.string.load_photo_error), ToastUtils.TipType.TYPE_ORANGE);
                    // On error the dialog closes after the caller has been told and the toast
                    // shown.
                    dialog.dismiss();
                }

                @Override
                public void onComplete(final ArrayList<ImageInfo> list) {
                    dialog.dismiss();
                    // The downloaded images come first and the local copies follow, then the
                    // merged list goes to callBack; the story screen is not opened here.
                    list.addAll(localImages);
                    if (callBack != null) {
                        callBack.onComplete(list);
                    }
                }
            });
            downloader.start();
            // The cancel listener is attached after start(), so a very fast completion may close
            // the dialog before it is set.
            dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    downloader.cancel();
                }
            });
        }
    }

    private static void showDownloadCloudDialog(FragmentActivity activity, String title, String msg, final ArrayList<CloudImageInfo> downloadList) {
        // Shown for more than 6 downloads; the list passed in is the full selection.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessage(msg);
        builder.setTitle(title);
        // Confirming goes through downloadCloudImages, so storage permission is requested first.
        builder.setPositiveButton(R.string.download_now, (dialog, which) ->
                downloadCloudImages(activity, downloadList));
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        BuilderDialogFragment.createDefault(activity, builder, 2);
    }

    /**
     * 从第三方相册进入故事相册
     */
    public static void startStoryMomentForImages(final FragmentActivity activity, final List<AbsImageInfo> modelPathList, final int type) {
        // Stops at the first GIF path; video and static image paths are accepted, and any other
        // type is neither collected nor reported.
        if (CollectionUtils.isCollectionEmpty(modelPathList)) {
            return;
        }
        ArrayList<ImageInfo> libraryUrls = new ArrayList<>(modelPathList.size());
        boolean gifFound = false;
        AbsImageInfo clickInfo = modelPathList.get(0);
        boolean handleClickInfo = false;
        for (AbsImageInfo info : modelPathList) {
            // libraryUrls and handleClickInfo are filled here but not passed on;
            // openStoryMomentForImages filters the list again.
            if (ImageInfoUtils.isVideoPath(info.path) || ImageInfoUtils.isStaticImagePath(info.path)) {
                libraryUrls.add((ImageInfo) info);
                if (!handleClickInfo && clickInfo.path.equals(info.path)) {
                    handleClickInfo = true;
                }
            } else if (ImageInfoUtils.isGifPath(info.path)) {
                gifFound = true;
                break;
            }
        }
        // A GIF shows the unsupported-GIF dialog, and no story screen opens.
        if (gifFound) {
            showErrorDialog(activity, getStringRes(R.string.not_support_gif), getStringRes(R.string.not_support_gif_content));
        } else {
            // 最多只能30张
            if (modelPathList.size() > 30) {
                // The limit counts every item, unsupported ones included; for example 32 items
                // with 3 unsupported still ask, then keep the first 30 and filter those.
                final DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
                builder.setMessage(getStringRes(R.string.photo_num_max));
                builder.setTitle(getStringRes(R.string.photo_num_max_result));
                builder.setPositiveButton(R.string.bind, (dialog, which) -> {
                    // subList is a view of the caller's list, so it is copied into a new ArrayList
                    // before use.
                    List<AbsImageInfo> mList1 = modelPathList.subList(0, 30);
                    ArrayList<AbsImageInfo> mList = new ArrayList<>(mList1);
                    openStoryMomentForImages(activity, mList, type);
                });
                builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
                BuilderDialogFragment.createDefault(activity, builder, 2);
            } else {
                // Thirty or fewer go straight to the story screen after filtering.
                openStoryMomentForImages(activity, modelPathList, type);
            }
        }
    }

    /**
     * 进入故事相册
     */
    private static void openStoryMoment(Activity activity, ArrayList<ImageInfo> nextImageList, int fromToType) {
        // Keeps only video and static image paths and casts each to ImageInfo, so entries must be
        // ImageInfo.
        ArrayList<ImageInfo> libraryUrls = new ArrayList<>(nextImageList.size());
        for (AbsImageInfo info : nextImageList) {
            if (ImageInfoUtils.isVideoPath(info.path) || ImageInfoUtils.isStaticImagePath(info.path)) {
                libraryUrls.add((ImageInfo) info);
            }
        }
        StoryMomentActivity.startWithImages(activity, libraryUrls, fromToType);
    }

    private static void openStoryMomentForImages(Activity activity, List<AbsImageInfo> nextImageList, int fromToType) {
        ArrayList<ImageInfo> libraryUrls = new ArrayList<>(nextImageList.size());
        for (AbsImageInfo info : nextImageList) {
            if (ImageInfoUtils.isVideoPath(info.path) || ImageInfoUtils.isStaticImagePath(info.path)) {
                libraryUrls.add((ImageInfo) info);
            }
        }
        StoryMomentActivity.startWithImages(activity, libraryUrls, fromToType);
    }

    public static void startStoryMomentLimited(FragmentActivity activity, ArrayList<ImageInfo> nextImageList, int fromToType) {
        // The same 30-item limit as startStoryMomentForImages; here GIFs are detected with isGif
        // on the item rather than by path.
        if (CollectionUtils.isCollectionEmpty(nextImageList)) {
            return;
        }
        boolean gifFound = false;
        for (ImageInfo info : nextImageList) {
            // The first GIF ends the scan.
            if (ImageInfoUtils.isGif(info)) {
                gifFound = true;
                break;
            }
        }
        if (gifFound) {
            showErrorDialog(activity, getStringRes(R.string.not_support_gif), getStringRes(R.string.not_support_gif_content));
        } else {
            // 最多只能30张
            if (nextImageList.size() > 30) {
                // Confirming keeps the first 30 items; cancelling only closes the dialog.
                final DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
                builder.setMessage(getStringRes(R.string.photo_num_max));
                builder.setTitle(getStringRes(R.string.photo_num_max_result));
                builder.setPositiveButton(R.string.bind, (dialog, which) -> {
                    List<ImageInfo> mList1 = nextImageList.subList(0, 30);
                    ArrayList<ImageInfo> mList = new ArrayList<>(mList1);
                    openStoryMoment(activity, mList, fromToType);
                });
                builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
                BuilderDialogFragment.createDefault(activity, builder, 2);
            } else {
                openStoryMoment(activity, nextImageList, fromToType);
            }
        }
    }

    public static boolean isScreenOn(Context context) {
        boolean isOn;
        int apilevel = Build.VERSION.SDK_INT;
        PowerManager powermanager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from API 20 (KITKAT_WATCH); older levels use the deprecated
        // isScreenOn.
        if (apilevel >= Build.VERSION_CODES.KITKAT_WATCH) {
            isOn = powermanager.isInteractive();
        } else {
            isOn = powermanager.isScreenOn();
        }
        return isOn;
    }

    public static void setBackgroundRes(View view, int lollipopSrc, int normalSrc) {
        // On Lollipop or later the first resource always applies; before that a normalSrc of 0 or
        // below leaves the background unchanged.
        if (RomChecker.isLollipopOrLater()) {
            view.setBackgroundResource(lollipopSrc);
        } else {
            if (normalSrc > 0)
                view.setBackgroundResource(normalSrc);
        }
    }

    public static void playVideo(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Any path starting with "http" (which includes https) goes to an external player; other
        // paths must name an existing file.
        if (path.startsWith("http")) {
            intent.setDataAndType(Uri.parse(path), "video/*");
            context.startActivity(intent);
        } else {
            File file = new File(path);
            // new File never returns null, so the exists() test alone decides between playing and
            // the failure toast.
            if (file != null && file.exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    VideoPlayerActivity.startWithPath(context, path);
                } else {
                    intent.setDataAndType(Uri.fromFile(file), "video/*");
                    context.startActivity(intent);
                }
            } else {
                ToastUtils.showBottomTipByRes(R.string.photo_thumb_open_video_failed, ToastUtils.TipType.TYPE_ORANGE);
            }
        }
    }

    /**
     * 播放视频，本地不存在的云端视频按类型选择在线播放或提示下载
     */
    public static void playCloudVideo(FragmentActivity activity, AbsImageInfo info) {
        // Only a second name for playVideoItem.
        playVideoItem(activity, info);
    }

    public static void playVideoItem(final FragmentActivity activity, final AbsImageInfo info) {
        // Remote items try a local copy by key first; without one, file types 16 and 18 stream
        // in-app on API 16+, and other types offer a download instead.
        int sdkInt = Build.VERSION.SDK_INT;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        StringBuilder pathBuilder = new StringBuilder(info.getSourcePath());
        // startsWith("http") also matches https. Remote items first look for a local copy by key.
        if (info.getSourcePath().startsWith("http")) {
            // A local copy is found only by the item's key, not by its sha1, unlike the download
            // helpers.
            AbsImageInfo localInfo = ImageManager.getInstance().getImageByKey(info.getKey());
            String sign = null;
            File file;
            if (localInfo != null) {
                file = new File(localInfo.path);
            } else {
                file = null;
            }
            if (file != null && file.exists()) {
                if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN) {
                    VideoPlayerActivity.startWithInfo(activity, localInfo);
                } else {
                    // On older API levels info.path is overwritten with the local path, which
                    // changes the caller's object.
                    info.path = localInfo.path;
                    intent.setDataAndType(Uri.fromFile(file), "video/*");
                    activity.startActivity(intent);
                }
            } else if (ImageInfoUtils.getFileType(info) != 16 && ImageInfoUtils.getFileType(info) != 18) {
                // The download offer goes through downloadCloudImages, so storage permission is
                // requested before export.
                ReportFacade.addItem(84076);
                CommonDialog.show(activity, activity.getString(R.string.no_support_only_play),
                        activity.getString(R.string.if_play_please_download),
                        activity.getString(R.string.cloud_album_main_tips_download_begin),
                        activity.getString(R.string.cancel), R.mipmap.dialog_image_type_login, (dialog, which) -> {
                            ArrayList<CloudImageInfo> list = new ArrayList<>();
                            list.add((CloudImageInfo) info);
                            downloadCloudImages(activity, list);
                        }, (dialog, which) -> {
                        }, (dialog) -> {
                        });
            } else if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN) {
                // Streaming in-app passes the remote info itself to the player.
                VideoPlayerActivity.startWithInfo(activity, info);
            } else {
                // Before API 16 the URL is signed with the cached ORIGIN-size sign; with no sign
                // in the cache, no player is started.
                PhotoSignSet signSet = CosSignManager.getInstance().getSignCache(CosDMConfig.getSignType(info));
                if (signSet != null) {
                    sign = signSet.getSign(PhotoSignSet.PhotoSize.ORIGIN);
                }
                if (!TextUtils.isEmpty(sign)) {
                    intent.setDataAndType(Uri.parse(info.getSourcePath() + "?sign=" + sign), "video/*");
                    activity.startActivity(intent);
                }
                String signedUrl = "url=" + info.getSourcePath() + "?sign=" + sign;
            }
        } else {
            File file = new File(pathBuilder.toString());
            if (file.exists()) {
                if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN) {
                    VideoPlayerActivity.startWithPath(activity, file.getPath());
                } else {
                    intent.setDataAndType(Uri.fromFile(file), "video/*");
                    activity.startActivity(intent);
                }
            } else {
                ToastUtils.showBottomTipByRes(R.string.photo_thumb_open_video_failed, ToastUtils.TipType.TYPE_ORANGE);
            }
        }
    }

    public static void showVideoCleanGuide(final Activity activity, String videoClearSize) {
        // A null activity returns before any counter or report.
        if (activity == null) {
            return;
        }
        // The counter counts cancels; at 3 the guide is never shown again, and each skipped call
        // sends a report.
        int videoAvoidLag = PrefStore.getInstance().getInt("C_T_I_E_D", 0);
        if (videoAvoidLag == 3) {
            ReportFacade.addItem(82940);
            return;
        }

        final DialogParams params = new DialogParams(activity);
        params.cancelable = false;
        params.showTitle = true;
        params.title = "智能整理";
        // The size-specific text is used only for a non-empty size other than "0B"; otherwise the
        // default guide text and button are shown.
        if (!TextUtils.isEmpty(videoClearSize) && !(videoClearSize != null && videoClearSize.equals("0B"))) {
            params.message = activity.getString(R.string.delete_images_user_guide, videoClearSize);
            params.negativeText = activity.getString(R.string.go_clean_page_on_time);
        } else {
            params.message = activity.getString(R.string.delete_images_default_user_guide);
            params.negativeText = activity.getString(R.string.go_gallery_doctor_on_time);
        }
        // The positive slot carries the cancel label and the negative slot carries the action, so
        // the listener names follow the slots, not the labels.
        params.positiveText = activity.getString(R.string.cancel);
        // Going to the cleanup page does not touch the counter, so the guide can appear again
        // later.
        params.negativeListener = (dialog, which) -> {
            ReportFacade.addItem(82939);
            AlbumCacheCleanActivity.launchPage(activity);
        };
        params.positiveListener = (dialog, which) -> {
            // Only cancelling counts toward the limit of 3; the value is written as the read value
            // plus one.
            PrefStore.getInstance().putInt("C_T_I_E_D", videoAvoidLag + 1);
            ReportFacade.addItem(82938);
            dialog.dismiss();
        };

        // The dialog is not cancelable, so it closes only through one of its two buttons.
        ButtonDialog dialog = new ButtonDialog(activity, params);
        dialog.show();
    }

    /**
     * 下载选中的云图片到本地
     */
    public static boolean exportCloudImages(FragmentActivity activity, ArrayList<? extends CloudImageInfo> selectImages) {
        // Same flow as exportCloudImagesToDevice, plus a third local lookup by displayName2, and
        // with no failure report.
        if (checkWifiForTransfer(activity, 1)) {
            if (selectImages == null || selectImages.size() <= 0) {
                return false;
            }
            ArrayList<CloudImageInfo> needList = new ArrayList<>();
            boolean hasOriginImage = false;
            for (CloudImageInfo ci : selectImages) {
                if (ci == null) {
                    continue;
                }
                //只有本地不存在的图片才进行下载
                AbsImageInfo lastImage = ImageManager.getInstance().getImageByKey(ci.getKey());
                if (lastImage != null && lastImage.path != null) {
                    File file = new File(lastImage.path);
                    if (file != null && file.length() > 0) {
                        continue;
                    }
                }
                if (!TextUtils.isEmpty(ci.fileSha1)) {
                    lastImage = ImageManager.getInstance().getImageByKey(ci.fileSha1);
                    if (lastImage != null && lastImage.path != null) {
                        File file = new File(lastImage.path);
                        if (file != null && file.length() > 0) {
                            continue;
                        }
                    }
                }
                // An item counts as local when a library image with a file longer than 0 bytes
                // exists under the cloud key, fileSha1 or displayName2.
                if (!TextUtils.isEmpty(ci.displayName2)) {
                    lastImage = ImageManager.getInstance().getImageByKey(ci.displayName2);
                    if (lastImage != null && lastImage.path != null) {
                        File file = new File(lastImage.path);
                        if (file != null && file.length() > 0) {
                            continue;
                        }
                    }
                }
                // hasOriginImage is set for videos; it only decides whether the 81663 report is
                // sent.
                if (ImageInfoUtils.isVideo(ci)) {
                    hasOriginImage = true;
                }
                needList.add(ci);
            }
            boolean isSuccess = false;

            // The toast and return value work as in exportCloudImagesToDevice: for example 10
            // selected with 4 local sends 6 and reports 4 existing.
            if (needList.size() > 0) {
                isSuccess = TransmitServiceManager.getInstance().sendCloudBatches(needList);
                if (isSuccess) {
                    String hintText = String.format(activity.getString(R.string.album_detail_export), needList.size());
                    if (selectImages.size() - needList.size() > 0) {
                        hintText += "," + String.format(getStringRes(R.string.album_detail_export_exist), selectImages.size() - needList.size());
                    }
                    ToastUtils.showBottomTip(hintText, ToastUtils.TipType.TYPE_GREEN);
                } else {
                    ToastUtils.showBottomTipByRes(R.string.album_detail_export_error, ToastUtils.TipType.TYPE_ORANGE);
                }
                if (hasOriginImage) {
                    ReportFacade.addItem(81663);
                }
                return isSuccess;
            } else {
                ToastUtils.showBottomTip(activity.getString(R.string.album_detail_export_all_exist), ToastUtils.TipType.TYPE_GREEN);
            }
        }
        return false;
    }

    public static void loadGifFromFile(Activity activity, String path, boolean isFromCamera, boolean isFromUrl, int intentTo)
            throws FileNotFoundException {
        // The shared bitmap cache is released before decoding starts.
        BitmapCache.release();
        // Dialog type 3 is cast to LoadingDialog; it stays open and is handed to
        // GifDecodeCallback.
        LoadingDialog loddingDialog =
                (LoadingDialog) new DialogManager.DialogBuilder(activity, activity.getClass()).createDialog(3);
        loddingDialog.setCanceledOnTouchOutside(false);
        loddingDialog.setMessage(R.string.webview_loading);
        loddingDialog.show();
        // A missing file throws FileNotFoundException from here to the caller, after the loading
        // dialog is already on screen.
        FileInputStream fis = new FileInputStream(path);
        GifDecoder gifDecoder = new GifDecoder();

        // decode is given the stream and a callback holding the decoder, activity, dialog and
        // flags; start() is called after decode.
        gifDecoder.decode(fis, new GifDecodeCallback(gifDecoder, activity, loddingDialog, isFromCamera, isFromUrl, intentTo));
        gifDecoder.start();
    }

    /**
     * Results of downloadFile; each value is returned from exactly one kind of outcome there.
     */
    public enum DownloadResult {
        NO_SPACE, PARAM_ERROR, SIZE_ERROR, NO_NET, EXCEPTION, OK
    }

    public static void downloadTemplate(final BaseFragmentActivity activity, final TemplateConfigItem item, final int position) {
        // The click is recorded with 9000 before the null check, so it is counted even for a null
        // item.
        TaskManager.getInstance().recordClick(9000);
        // A null item returns before any loading dialog is shown.
        if (item == null) {
            return;
        }
        if (activity != null) {
            activity.dismissLoadingDialog();
        }
        // Any earlier loading dialog is dismissed before this one opens; showLoading is then
        // called on the activity without a null check.
        activity.showLoading("下载资源中...");
        // A latest-version item whose PAG library is not yet loaded is handed to a low-priority
        // "checkpagso" task; otherwise the template downloads right away through
        // MomentResourceManager.
        if (item.isLatestVersion() && !PagLibrary.ensureLoaded()) {
            ThreadPoolManager.getInstance().submitLowPriority(new TemplateDownloadRunnable(item, activity, position), "checkpagso");
        } else {
            MomentResourceManager.getInstance().downloadTemplateAsync(item, new TemplateDownloadResultCallback(activity, item));
        }
    }
}
