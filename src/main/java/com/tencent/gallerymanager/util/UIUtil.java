/*
 * Static helpers for a gallery app's screens: resource and unit lookups through the app-wide
 * context, window and system-bar flags, video and slideshow launching, a network gate with a
 * mobile-data prompt, and the flows that upload, encrypt, export and download photos. An upload
 * runs uploadImagesToAlbumWithCallback, then uploadToCloudWithBigVideoCheck, uploadToCloud and
 * checkNetworkForOperation, and only then reaches the uploader. A privacy lock runs from
 * showPrivacyLockDialog through the login, gesture and phone steps into encryptImages. The static
 * isDialogShowing flag is set when a network dialog appears and cleared on dismiss, which keeps a
 * second network dialog from opening. Results return through UploadCallback, ConfirmCallback or
 * PrivacyLockCallback.
 */
package com.tencent.gallerymanager.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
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

import common.foundation.network.http.HttpClient;
import common.foundation.network.http.request.CallableRequest;
import common.foundation.network.http.request.HttpRequestBuilder;
import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.MainHandlerHolder;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.prefs.ChannelManager;
import com.tencent.gallerymanager.prefs.IdentityHelper;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.config.TagConfig;
import com.tencent.gallerymanager.config.AppConfig;
import com.tencent.gallerymanager.datareport.featureupload.FeatureUploadManager;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.event2.ImageItemEvent;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.net.device.AccountProvider;
import com.tencent.gallerymanager.fileutil.StorageUtil;
import com.tencent.gallerymanager.privacygesture.bussiness.GestureMgr;
import com.tencent.gallerymanager.privacygesture.ui.GesturePasswordActivity;
import com.tencent.gallerymanager.privacygesture.ui.LockPatternView;
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;
import com.tencent.gallerymanager.service.category.FavoriteManager;
import com.tencent.gallerymanager.transmitcore.TransmitManager;
import com.tencent.gallerymanager.transmitcore.TransmitServiceManager;
import com.tencent.gallerymanager.transmitcore.TransmitStateManager;
import com.tencent.gallerymanager.ui.base.ImageActionView;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.MessageDialog;
import com.tencent.gallerymanager.ui.dialog.PayConfirmDialog;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.TextButtonDialog;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginHelper;
import com.tencent.gallerymanager.ui.main.account.manager.AccountManager;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.cloudalbum.upload.CloudAlbumUploader;
import com.tencent.gallerymanager.ui.main.gifcamera.ExcitingGifMakerActivity;
import com.tencent.gallerymanager.ui.main.gifcamera.capture.BitmapCache;
import com.tencent.gallerymanager.ui.main.payment.QQVipPayWebViewActivity;
import com.tencent.gallerymanager.ui.main.payment.business.PaymentManager;
import com.tencent.gallerymanager.privacy.sync.PrivacySyncManager;
import com.tencent.gallerymanager.ui.main.stat.SourceReporter;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.ui.main.story.moment.StoryMomentActivity;
import com.tencent.gallerymanager.ui.view.gifview.GifDecodeListener;
import com.tencent.gallerymanager.ui.view.gifview.GifDecoder;
import com.tencent.gallerymanager.util.cache.CloudCacheDownloader;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.videoplay.VideoPlayerActivity;
import app.guard.KeepAlive;
import app.storage.BitmapLoader;
import app.storage.FileUtil;
import common.foundation.platform.app.base.context.AppContextHolder;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Response;

/**
 * Every method is static, so no instance is needed. The state the methods read and write is
 * maxBackupVideoSize and the isDialogShowing guard.
 */
public class UIUtil {

    /**
     * Size limit in bytes: 500 × 1024 × 1024 = 524,288,000. uploadImagesToAlbumWithCallback sets
     * videos above it aside and offers to skip them, while encryptImages stops the whole operation
     * at the first one. The field is public and not final, so a change by any caller moves both
     * limits at once.
     */
    public static long maxBackupVideoSize = 500L * 1024 * 1024;
    // 对话框互斥标志
    private static boolean isDialogShowing = false;
    private static boolean isUnusedFlagSet = false;

    /**
     * Multiplies by the display density of the app-wide context and adds 0.5 before the int cast,
     * which rounds positive results to the nearest pixel. For example, 3 dp at density 2.625 gives
     * 7.875 + 0.5 = 8.375, so 8. For negative input the cast truncates toward zero, so -3 dp gives
     * -7.375, which becomes -7.
     */
    public static int dp2px(float dpValue) {
        final float scale = AppContextHolder.context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Reads through AppContextHolder.context, so it works without an Activity but uses the
     * application's configuration. An unknown id makes Resources throw NotFoundException. Most
     * string helpers in this class funnel into this method.
     */
    public static String getStringById(int id) {
        return AppContextHolder.context.getResources().getString(id);
    }

    // The forms the callers use for the helpers above.
    public static String getString(int id) {
        return getStringById(id);
    }

    public static String getStringRes(int id) {
        return getStringById(id);
    }

    /**
     * getColor and getColorCompat both route to getColorById, which goes through ContextCompat
     * against the app-wide context.
     */
    public static int getColor(int id) {
        return getColorById(id);
    }

    public static int getColorCompat(int id) {
        return getColorById(id);
    }

    public static Drawable getDrawableRes(int id) {
        return getDrawableById(id);
    }

    /**
     * dip2px and dpToPxNoActivity are further names for dp2px and round the same way.
     */
    public static int dip2px(float dpValue) {
        return dp2px(dpValue);
    }

    public static int dpToPxNoActivity(float dpValue) {
        return dp2px(dpValue);
    }

    /**
     * Gives the same answer as isValidPosition: false for a null or empty list, a negative pos, or
     * a pos equal to or past the size.
     */
    public static boolean isValidIndex(int pos, List list) {
        return isValidPosition(pos, list);
    }

    /**
     * A null, finishing or destroyed activity is not valid for UI work.
     */
    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * On Android N and later the FROM_HTML_MODE_LEGACY flag asks for the same parsing that the
     * one-argument call gives on older releases, so both branches yield the same Spanned for the
     * same markup. The old call sits in a helper so that its deprecation suppression covers that
     * call alone.
     */
    public static Spanned getSpannedById(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(getStringById(id), Html.FROM_HTML_MODE_LEGACY);
        } else {
            return legacySpannedFromRes(id);
        }
    }

    /**
     * Same split as getSpannedById, for markup already held in a String. Tags in the text are
     * parsed, so a caller who wants literal angle brackets shown has to escape them.
     */
    public static Spanned toSpanned(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return legacySpannedFromText(html);
        }
    }

    /**
     * From Lollipop on, the pool is built with audio attributes mapped to the music stream; before
     * that the constructor puts sounds on the system stream, so the two branches play on different
     * streams. maxStreams caps how many sounds can play at once in both branches.
     */
    public static SoundPool createSoundPool(int maxStreams) {
        SoundPool soundPool;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 创建sound
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(maxStreams);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(maxStreams, AudioManager.STREAM_SYSTEM, 5);
        }
        return soundPool;
    }

    /**
     * Holds the deprecated one-argument Html.fromHtml so the suppression annotation covers only
     * this call. Used for releases before N.
     */
    @SuppressWarnings("deprecation")
    private static Spanned legacySpannedFromRes(int id) {
        return Html.fromHtml(getStringById(id));
    }

    @SuppressWarnings("deprecation")
    private static Spanned legacySpannedFromText(String text) {
        return Html.fromHtml(text);
    }

    /**
     * Resolves through the Resources of the app-wide context and throws NotFoundException for an
     * unknown id.
     */
    public static Drawable getDrawableById(int id) {
        return AppContextHolder.context.getResources().getDrawable(id);
    }

    /**
     * Uses the scaledDensity of the passed context, which includes the user's font scale. It
     * truncates without the 0.5 that dp2px adds, so 14 sp at 2.625 gives 36.75, returned as 36.
     */
    public static int sp2px(Context context, float spValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale);
    }

    @SuppressWarnings("deprecation")
    public static void setFullScreen(boolean fullscreen, Window window) {
        if (window != null) {
            if (fullscreen) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                window.setAttributes(lp);
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                WindowManager.LayoutParams attr = window.getAttributes();
                attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.setAttributes(attr);
                window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
    }

    /**
     * Picks one flag set from the API level and enable. Disable on API 16+ gives LAYOUT_STABLE and
     * LAYOUT_FULLSCREEN, which lays content under visible bars. Enable on API 19+ gives IMMERSIVE,
     * HIDE_NAVIGATION and FULLSCREEN. Enable on API 14–18 falls through to HIDE_NAVIGATION alone.
     * When no branch applies, uiOptions stays 0 and the decor view keeps its current flags.
     */
    public static void setImmersiveMode(boolean enable, Window window) {
        if (window != null) {
            int uiOptions = 0x0;
            int curApiVersion = Build.VERSION.SDK_INT;
            if (!enable && curApiVersion >= 16) {
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            } else if (curApiVersion >= 19) {
                // for new api versions.
                uiOptions =
                        View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            } else if (curApiVersion >= 14) {
                uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            if (uiOptions != 0x0) {
                window.getDecorView().setSystemUiVisibility(uiOptions);
            }
        }
    }

    /**
     * Shows the current account's avatar in two stages. First it decodes a file named after the
     * account in getFilesDir(), sampled for a 35 dp square. If that yields no bitmap, a pool
     * thread loads the avatar URL, writes it as a quality-100 JPEG through
     * FileUtil.writeInternalFile under the account name, and posts it to the view. A Throwable in
     * the first stage shows the default avatar instead. Failures in the background stage are only
     * printed, so the view keeps its current image.
     */
    public static void loadUserAvatar(final ImageView imageView) {
        final String path = AppContextHolder.context.getFilesDir() + File.separator + AccountManager.getInstance().getCurrentAccount();
        try {
            Bitmap bitmap = ImageUtils.decodeFileSampled(path, UIUtil.dp2px(35), UIUtil.dp2px(35), false);

            if (bitmap != null) {
                if (bitmap != null && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            } else {
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a ThreadPoolManager thread, so the network load does not block
                        // the caller. A null bitmap ends the task with nothing shown.
                        final Bitmap b = BitmapLoader.load(AccountManager.getInstance().getAvatarUrl());
                        if (b != null) {
                            try {
                                ByteArrayOutputStream o = new ByteArrayOutputStream();
                                b.compress(Bitmap.CompressFormat.JPEG, 100, o);
                                FileUtil.writeInternalFile(AppContextHolder.context, AccountManager.getInstance().getCurrentAccount(), o.toByteArray());
                                if (b != null && imageView != null) {
                                    // setImageBitmap has to run on the UI thread, so the result is
                                    // posted to the view rather than set from the pool thread.
                                    imageView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageView.setImageBitmap(b);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            }
        } catch (Throwable throwable) {
            // Reached when building the path or decoding throws in the synchronous stage.
            imageView.setImageResource(R.mipmap.account_default);
        }
    }


    /**
     * 播放视频
     *
     * @param activity
     * @param info
     */
    @SuppressWarnings("deprecation")
    public static void playVideoInfo(final Activity activity, final AbsImageInfo info) {
        Intent myIntent = new Intent("android.intent.action.VIEW");
        StringBuilder playVideoUrl = new StringBuilder(info.getSourcePath());

        // The confirm handler below casts info to CloudImageInfo, so an http source must come from
        // a CloudImageInfo. Any other type throws ClassCastException when the user confirms.
        if (info.getSourcePath().startsWith("http")) {
            ImageInfo imageInfo = ImageManager.getInstance().getImageByKey(info.getKey());
            File file = null;
            if (imageInfo != null) {
                file = new File(imageInfo.path);
            }
            if (file != null && file.exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    VideoPlayerActivity.startWithInfo(activity, imageInfo);
                } else {
                    // On this older branch the passed info is changed to point at the local copy,
                    // and the caller keeps that change.
                    info.path = imageInfo.path;
                    myIntent.setDataAndType(Uri.fromFile(file), "video/*");
                    activity.startActivity(myIntent);
                }
            } else {
                // Only the confirm button does anything. The second button and a back-press close
                // the dialog with no further work.
                PayConfirmDialog.show(activity, activity.getString(R.string.no_support_only_play), activity.getString
                        (R.string.if_play_please_download), activity.getString(R.string.cloud_album_main_tips_download_begin), activity
                        .getString(R.string.cancel), R.mipmap.win, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ArrayList<CloudImageInfo> cloudImageInfos = new ArrayList<>();
                        cloudImageInfos.add((CloudImageInfo) info);
                        exportCloudImages(activity, cloudImageInfos);

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {

                    }
                });
            }
        } else {
            File file = new File(playVideoUrl.toString());
            if (file != null && file.exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    VideoPlayerActivity.startWithPath(activity, file.getPath());
                } else {
                    myIntent.setDataAndType(Uri.fromFile(file), "video/*");
                    activity.startActivity(myIntent);
                }
            } else {
                // A non-http path with no file behind it gets only this toast; nothing is
                // downloaded.
                ToastUtil.showShortTipResource(R.string.photo_thumb_open_video_failed, ToastUtil.TipType.TYPE_ORANGE);
            }
        }

    }

    /**
     * 播放视频
     *
     * @param context
     * @param path
     */
    @SuppressWarnings("deprecation")
    public static void playVideo(Activity activity, AbsImageInfo info) {
        // Same behaviour as playVideoInfo with the same arguments.
        playVideoInfo(activity, info);
    }

    /** Saves the selected cloud items to the phone (those without a local copy). */
    public static void downloadCloudImages(Activity activity, ArrayList<CloudImageInfo> list) {
        // The boolean result of exportCloudImages is dropped, so callers learn the outcome only
        // from its toasts.
        exportCloudImages(activity, list);
    }

    /**
     * Unlike playVideoInfo, an http path goes straight to a system VIEW intent, with no lookup for
     * a local copy. A local path uses VideoPlayerActivity on Jelly Bean and later, or the VIEW
     * intent before that. A missing file gives an orange toast.
     */
    public static void playVideo(Context context, String path) {
        Intent myIntent = new Intent("android.intent.action.VIEW");
        if (path.startsWith("http")) {
            Uri uri = Uri.parse(path);
            myIntent.setDataAndType(uri, "video/*");
            context.startActivity(myIntent);
        } else {
            File file = new File(path);
            if (file != null && file.exists()) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    VideoPlayerActivity.startWithPath(context, path);
                } else {
                    myIntent.setDataAndType(Uri.fromFile(file), "video/*");
                    context.startActivity(myIntent);
                }
            } else {
                ToastUtil.showShortTipResource(R.string.photo_thumb_open_video_failed, ToastUtil.TipType.TYPE_ORANGE);
            }
        }
    }


    /**
     * Decides whether a transfer may run now and answers through allowCallback. With no network it
     * shows a toast and calls onDenied. On Wi-Fi, or on mobile data with the Wi-Fi-only pref off,
     * it calls onAllowed at once, except that the first video transfer over mobile data gets a
     * one-time confirmation dialog. On mobile data with the Wi-Fi-only pref on, it shows the
     * enable-mobile-data dialog, whose buttons give the answer. While another guarded dialog is
     * up, the dialog paths return without calling either method.
     */
    public static void checkNetworkForOperation(Activity context, int operationType, boolean hasVideo, ConfirmCallback
            allowCallback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showShortTipResource(R.string.no_network, ToastUtil.TipType.TYPE_ORANGE);
            if (allowCallback != null) {
                allowCallback.onDenied();
            }
            return;
        }

        // IS_WIFI_ONLY defaults to true, so a device that never changed the setting is treated as
        // Wi-Fi-only. The enable dialogs below write it false.
        boolean isWifiOnly = PrefStore.getInstance().getBoolean("IS_WIFI_ONLY", true);
        if (!isWifiOnly || NetworkUtils.getNetType(context) == NetworkUtils.NetworkType2.WIFI) {
            // 移动网络下上传视频开关
            if (!isWifiOnly && NetworkUtils.getNetType(context) != NetworkUtils.NetworkType2.WIFI && hasVideo && PrefStore
                    .getInstance().getBoolean("M_U_S_C", true)) {
                // M_U_S_C defaults to true and is cleared right after this call, before the user
                // answers and even when the isDialogShowing guard skipped the dialog. Example:
                // with Wi-Fi-only off, on mobile data, with a video selected, the first call shows
                // the dialog and a second call goes straight to onAllowed.
                showMobileNetUploadDialog(context, allowCallback);
                // 第一次弹出后关闭
                PrefStore.getInstance().putBoolean("M_U_S_C", false);
            } else {
                // 可以直接执行了
                if (allowCallback != null) {
                    allowCallback.onAllowed();
                }
            }
        } else {
            if (!isDialogShowing) {
                String content;
                // operationType only picks the label that is formatted into the dialog's title and
                // message. Values 0, 1 and 2 have their own strings, and every other value uses
                // the transfer label.
                switch (operationType) {
                    case 0:
                        content = context.getString(R.string.str_section_backup_text);
                        break;
                    case 1:
                        content = context.getString(R.string.str_update_download);
                        break;
                    case 2:
                        content = context.getString(R.string.lock);
                        break;
                    default:
                        content = context.getString(R.string.transfer);
                        break;
                }
                showEnableGprsDialogWithCallback(context, content, allowCallback);
            }
        }
    }

    /**
     * Asks for confirmation before sending videos over mobile data. Continuing calls onAllowed;
     * cancel or back calls onDenied. While another guarded dialog is showing it returns at once
     * with no callback.
     */
    public static void showMobileNetUploadDialog(final Activity activity, final ConfirmCallback allowCallback) {
        if (isDialogShowing) {
            return;
        }

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setTitle(activity.getString(R.string.mobile_net_back_upload_video_titile))
                .setMessage(activity.getString(R.string.mobile_net_back_upload_video_sub_titile)).setPositiveButton(activity.getString(R.string
                .go_on_upload), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (allowCallback != null) {
                    allowCallback.onAllowed();
                }
            }
        }).setNegativeButton(activity.getString(R.string.cancel_upload), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (allowCallback != null) {
                    allowCallback.onDenied();
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (allowCallback != null) {
                    allowCallback.onDenied();
                }
            }
        });

        Dialog dialog = builder.create(2);

        // Dismiss runs after either button and after a cancel, so the guard is released on every
        // way out. The show listener sets the guard only once the dialog is actually on screen.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isDialogShowing = false;
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                isDialogShowing = true;
            }
        });
        // Touching outside cannot close the dialog, so the answer comes from a button or the back
        // key, and the cancel listener routes back to onDenied.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Asks to allow mobile data for the kind of operation named by type, which String.format
     * inserts into both title and message. Accepting turns Wi-Fi-only off persistently:
     * IS_WIFI_ONLY in PrefStore and T_O_W_B_NAME in AppConfig are both written false, so later
     * checks in this class pass on mobile data without asking. Paused uploads and downloads resume
     * only for a logged-in account, and then onAllowed runs. Cancel and back both give onDenied.
     */
    public static void showEnableGprsDialogWithCallback(final Activity activity, String type, final ConfirmCallback allowCallback) {
        if (isDialogShowing) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setTitle(String.format(activity.getString(R.string.enable_gprs_x), type)).setMessage(String.format(activity.getString(R.string
                .enable_gprs_x_can_transfer), type)).setPositiveButton(R.string.launch, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 保存配置
                PrefStore.getInstance().putBoolean("IS_WIFI_ONLY", false);
                AppConfig.putBoolean(activity, "T_O_W_B_NAME", false);
                // 下载等开启
                if (AccountManager.getInstance().isLogin()) {
                    // Resuming happens before onAllowed, so queued transfers restart even if the
                    // callback itself starts nothing new.
                    TransmitServiceManager.getInstance().resumeUpload();
                    TransmitServiceManager.getInstance().resumeDownloads();
                }

                ToastUtil.showShortTipResource(R.string.enable_gprs_success, ToastUtil.TipType.TYPE_GREEN);
                if (allowCallback != null) {
                    allowCallback.onAllowed();
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (allowCallback != null) {
                    allowCallback.onDenied();
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (allowCallback != null) {
                    allowCallback.onDenied();
                }
            }
        });

        Dialog dialog = builder.create(2);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                isDialogShowing = false;
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                isDialogShowing = true;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }


    /**
     * Synchronous variant that returns true when a network exists and either Wi-Fi-only is off or
     * the device is on Wi-Fi. Otherwise it returns false straight away, even while the enable
     * dialog it opened is still waiting; if the user accepts, only a later call sees true. With no
     * network at all it shows a toast and opens no dialog.
     */
    public static boolean checkNetworkAllowed(Activity context, int operationType) {
        boolean result;
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showShortTipResource(R.string.no_network, ToastUtil.TipType.TYPE_ORANGE);
            return false;
        }

        boolean isWifiOnly = PrefStore.getInstance().getBoolean("IS_WIFI_ONLY", true);
        if (!isWifiOnly || NetworkUtils.getNetType(context) == NetworkUtils.NetworkType2.WIFI) {
            result = true;
        } else {
            if (!isDialogShowing) {
                String content;
                switch (operationType) {
                    case 0:
                        content = context.getString(R.string.str_section_backup_text);
                        break;
                    case 1:
                        content = context.getString(R.string.str_update_download);
                        break;
                    case 2:
                        content = context.getString(R.string.lock);
                        break;
                    default:
                        content = context.getString(R.string.transfer);
                        break;
                }
                showEnableGprsDialog(context, content);
            }
            result = false;
        }
        return result;
    }

    /**
     * Same dialog and same effects as showEnableGprsDialogWithCallback, but no one is told the
     * answer: cancel does nothing and there is no cancel listener. checkNetworkAllowed and
     * showMobileNetworkDialog use it.
     */
    public static void showEnableGprsDialog(final Activity activity, String type) {
        if (isDialogShowing) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setTitle(String.format(activity.getString(R.string.enable_gprs_x), type)).setMessage(String.format(activity.getString(R.string
                .enable_gprs_x_can_transfer), type)).setPositiveButton(R.string.launch, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 保存配置
                PrefStore.getInstance().putBoolean("IS_WIFI_ONLY", false);
                AppConfig.putBoolean(activity, "T_O_W_B_NAME", false);
                // 下载等开启
                if (AccountManager.getInstance().isLogin()) {
                    TransmitServiceManager.getInstance().resumeUpload();
                    TransmitServiceManager.getInstance().resumeDownloads();
                }

                ToastUtil.showShortTipResource(R.string.enable_gprs_success, ToastUtil.TipType.TYPE_GREEN);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        Dialog dialog = builder.create(2);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                isDialogShowing = false;
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                isDialogShowing = true;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /** The check run before a cloud operation: true with a network, else a no-network tip. */
    public static boolean canOperate(Context context) {
        return checkNetworkAvailable(context);
    }

    /**
     * The enable-mobile-data dialog for one kind of operation (0 backup, 1 download, 2 lock,
     * other transfer), as checkNetworkAllowed shows it.
     */
    public static void showMobileNetworkDialog(Activity activity, int operationType) {
        int content;
        switch (operationType) {
            case 0:
                content = R.string.str_section_backup_text;
                break;
            case 1:
                content = R.string.str_update_download;
                break;
            case 2:
                content = R.string.lock;
                break;
            default:
                content = R.string.transfer;
                break;
        }
        // Unlike checkNetworkAllowed, this opens the dialog whatever the current network state.
        // showEnableGprsDialog still returns early while another guarded dialog is showing.
        showEnableGprsDialog(activity, activity.getString(content));
    }

    public static void openPayPage(Activity context, String fromSource) {
        // Passes the source string straight to openStoragePay.
        openStoragePay(context, fromSource);
    }

    /** Backup photo picker: the timeline photos not yet backed up, as GalleryActionUtils offers them. */
    public static void openBackupPage(Activity activity, int launchSource, boolean undoBackupGuide, boolean canSelectVideo) {
        GalleryActionUtils.openPhotoSelectorForBackup(activity, launchSource, undoBackupGuide, canSelectVideo, null);
    }

    /** Share album answer 1018: no cloud space left. */
    public static void showUpgradeSpaceDialog(Activity activity) {
        GalleryActionUtils.showShareAlbumSpaceNotEnoughDialog(activity);
    }

    /**
     * Shows the same dialog as showUpgradeSpaceDialog.
     */
    public static void showSpaceFullDialog(Activity activity) {
        GalleryActionUtils.showShareAlbumSpaceNotEnoughDialog(activity);
    }

    /** Share album answer 1021: videos need a membership. */
    public static void showUpgradeVideoDialog(Activity activity) {
        GalleryActionUtils.showUpgradeVideoDialog(activity);
    }

    public static void showTransmitLimitDialog(Activity activity) {
        // Shows the same dialog as showUpgradeVideoDialog.
        GalleryActionUtils.showUpgradeVideoDialog(activity);
    }

    public static CharSequence formatText(String text) {
        // Parses text as HTML through toSpanned, so markup in it is rendered rather than shown.
        return toSpanned(text);
    }

    /**
     * Returns true only when NetworkUtils reports a network. The false case also shows the
     * no-network toast, so callers need not show their own.
     */
    public static boolean checkNetworkAvailable(Context context) {
        boolean result;
        if (NetworkUtils.isNetworkAvailable(context)) {
            result = true;
        } else {
            ToastUtil.showShortTipResource(R.string.no_network, ToastUtil.TipType.TYPE_ORANGE);
            result = false;
        }
        return result;
    }


    /**
     * Opens a storage purchase chosen by login platform. Platform 1 opens a pay web view and
     * reports a capacity event: 80239 when a quota is known and 100 MiB or less is free, 80238
     * otherwise. Example: a total of 2,147,483,648 bytes with 2,100,000,000 used leaves
     * 47,483,648, which is ≤ 104,857,600, so 80239 is reported. Every other platform value goes to
     * PaymentManager with fromSource. A source of "account" adds one more report before either
     * branch.
     */
    public static void openStoragePay(Activity context, String fromSource) {
        int payStatus = AccountInfoManager.getInstance().getLoginPlatform();
        if ("account".equals(fromSource)) {
            // 只有从account 来的访问就上报
            FeatureUploadManager.report(81239);
        }
        int capacity;
        if (payStatus == 1) {
            QQVipPayWebViewActivity.start(context, context.getString(R.string.album_storage_add_more));
            // 上报容量
            long usedSize = AccountManager.getInstance().getUsedStorage();
            long totalSize = AccountManager.getInstance().getTotalStorage();
            // A zero total is treated as an unknown quota and reported as 80238, whatever the used
            // size.
            if ((0 != totalSize) && (totalSize - usedSize <= 100L * 1024 * 1024)) {
                capacity = 80239;
            } else {
                capacity = 80238;
            }
            FeatureUploadManager.report(capacity);
        } else {
            PaymentManager.getInstance().startPay(context, fromSource);
        }
    }

    /**
     * Splits a TextView's rendered text at its layout line ends, so a wrapped line counts as a
     * break. Before the first layout pass getLayout() is null and the list is empty. Newlines are
     * stripped from each slice and slices left empty are dropped, so blank lines vanish: text
     * "ab", a blank line and "cd" returns just two entries.
     */
    public static List<String> getTextLines(TextView textView) {
        List<String> lines = new ArrayList<>();

        final Layout layout = textView.getLayout();

        if (layout != null) {
            int lineCount = layout.getLineCount();
            CharSequence text = layout.getText();
            int startIndex = 0;
            for (int i = 0; i < lineCount; i++) {
                int endIndex = layout.getLineEnd(i);

                // 去掉末尾的换行
                String lineStr = text.subSequence(startIndex, endIndex).toString().replaceAll("\n", "");
                if (!TextUtils.isEmpty(lineStr)) {
                    lines.add(lineStr);
                }
                startIndex = endIndex;
            }
        }
        return lines;
    }

    /**
     * Null or empty input returns null, not an empty list. The list from Arrays.asList is
     * fixed-size, so add or remove on it throws UnsupportedOperationException. String.split drops
     * trailing empty strings, so "a" newline "b" newline gives [a, b].
     */
    public static List<String> splitLines(String lineStr) {
        List<String> strLine = null;

        if (!TextUtils.isEmpty(lineStr)) {
            String[] strings = lineStr.split("\\n");
            strLine = Arrays.asList(strings);
        }

        return strLine;
    }

    /**
     * Joins entries with a newline between them and none at the end; null or empty input gives an
     * empty string. Because splitLines drops trailing empty entries, joining its result loses any
     * trailing newlines of the original.
     */
    public static String joinLines(List<String> strLine) {
        String lineStr = "";
        if (strLine != null && !strLine.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < strLine.size(); i++) {
                String line = strLine.get(i);
                builder.append(line);
                if (i != strLine.size() - 1) {
                    builder.append("\n");
                }
            }
            lineStr = builder.toString();
        }
        return lineStr;
    }


    /**
     * Walks the running processes reported by ActivityManager and returns the first name whose pid
     * matches. A pid not in that list gives an empty string.
     */
    public static String getProcessName(Context context, int pid) {
        String processName;
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                processName = info.processName;
                return processName;
            }
        }
        processName = "";
        return processName;
    }

    /**
     * Euclidean distance. The sum of two squares is never negative, so Math.abs does not change
     * the result for finite input. Example: (0,0) to (3,4) gives sqrt(9 + 16) = 5.
     */
    public static double calcDistance(double x1, double y1, double x2, double y2) {
        return Math.sqrt(Math.abs((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1)));
    }

    public static double calcPointDistance(Point point1, Point point2) {
        return calcDistance(point1.x, point1.y, point2.x, point2.y);
    }

    /**
     * Uploads to the default cloud album with no callback; the full flow is in
     * uploadImagesToAlbumWithCallback.
     */
    public static void uploadImages(final Activity context, List<AbsImageInfo> uploadList, int fromSource) {
        uploadImagesToAlbum(context, null, uploadList, fromSource);
    }

    /**
     * Album upload with a callback; a null albumItem means the default album.
     */
    public static void uploadImages(final Activity context, CloudAlbum albumItem, List<AbsImageInfo> uploadList, int fromSource, UploadCallback callback) {
        uploadImagesToAlbumWithCallback(context, albumItem, uploadList, fromSource, callback);
    }

    public static void uploadImagesWithCallback(final Activity context, List<AbsImageInfo> uploadList, int fromSource, UploadCallback callback) {
        uploadImagesToAlbumWithCallback(context, null, uploadList, fromSource, callback);
    }

    public static  void uploadImagesToAlbum(final Activity context, CloudAlbum albumItem, List<AbsImageInfo> uploadList, int
            fromSource) {
        uploadImagesToAlbumWithCallback(context, albumItem, uploadList, fromSource, null);
    }


    /**
     * @param context
     * @param albumItem    为null 则表示同时加到云备分
     * @param uploadList
     * @param callback
     */
    public static void uploadImagesToAlbumWithCallback(final Activity context, CloudAlbum albumItem, List<AbsImageInfo> uploadList, final
    int fromSource, final UploadCallback callback) {
        // 检查登录
        if (!AccountManager.getInstance().isLogin()) {
            // Without a login, the login flow starts and the callback gets -2. This call does not
            // resume after the user logs in.
            LoginHelper.create(context).startLogin();
            if (callback != null) {
                callback.onError(-2);
            }
            return;
        }

        // Works on a copy so the loops below are unaffected if the caller changes uploadList. From
        // here the flow sorts items into photos, videos, over-size videos and items already in an
        // active cloud upload, and sums an estimated byte cost. It stops on an over-quota or
        // all-busy selection, asks non-privileged users to pay for videos, and then continues
        // through uploadToCloudWithBigVideoCheck.
        final List<AbsImageInfo> selectedList = new ArrayList<>(uploadList);

        // 检查选中的图片数量
        if (selectedList.size() <= 0) {
            ToastUtil.showShortTipResource(R.string.photo_view_delete_photo_none_tips, ToastUtil.TipType.TYPE_ORANGE);
            if (callback != null) {
                callback.onError(-1);
            }
            return;
        }

        // The privacying counters count items for which TransmitStateManager reports an active
        // cloud upload; those items are excluded. The uploaded counters count items whose
        // isPending() is true; those stay in the lists but add nothing to allSize.
        int privacyingPhotoNum = 0;
        int privacyingVideoNum = 0;
        int uploadedPhotoNum = 0;
        int uploadedVideoNum = 0;


        long allSize = 0L;

        final ArrayList<ImageInfo> videoList = new ArrayList<>();
        final ArrayList<ImageInfo> images2Upload = new ArrayList<>();
        // When UPLOAD_QUALITY_ORIGINAL is false, which is the default, photos are costed at 30% of
        // their size below. Videos are always costed at full size.
        boolean isOriginalQuality = PrefStore.getInstance().getBoolean("UPLOAD_QUALITY_ORIGINAL", false);
        // Videos above maxBackupVideoSize collect here. They are never sent, only announced by
        // uploadToCloudWithBigVideoCheck.
        final ArrayList<ImageInfo> bigVideoList = new ArrayList<>();

        for (int i = 0; i < selectedList.size(); i++) {
            AbsImageInfo info = selectedList.get(i);
            // Items whose path has no file are skipped without being counted, yet
            // selectedList.size() further down still includes them.
            if (!new File(selectedList.get(i).path).exists()) {
                continue;
            }

            if (ImageInfoUtils.isVideo(info)) {
                // Every video whose file exists is reported with its size before any filtering.
                BeaconReporter.reportUserVideoUpload(info.size);
                // An active cloud upload is checked before the size limit, so a busy 600 MB video
                // counts as privacying, not as big.
                if (TransmitStateManager.getInstance().isCloudUploadActive(info.path)) {
                    privacyingVideoNum++;
                } else if (info.size > maxBackupVideoSize) {
                    // 视频大小超过500M
                    bigVideoList.add((ImageInfo) info);
                } else {
                    // A pending video still goes into videoList, so it is handed to the uploader
                    // and counted in uploadedVideoNum for the notice in uploadToCloud.
                    if (info.isPending()) {
                        uploadedVideoNum++;
                    } else {
                        allSize += info.size;
                    }
                    videoList.add((ImageInfo) info);
                }
                continue;
            }
            if (TransmitStateManager.getInstance().isCloudUploadActive(info.path)) {
                privacyingPhotoNum++;
            } else {
                if (info.isPending()) {
                    uploadedPhotoNum++;
                } else {
                    // 大概估算了一下预览缩略图的容量
                    if (!isOriginalQuality) {
                        // The compound assignment narrows the double back to long. A
                        // 4,000,000-byte photo adds 1,200,000, and a 1,000,001-byte photo adds
                        // 300,000 once the fractional .3 is truncated.
                        allSize += 0.3 * info.size;
                    } else {
                        allSize += info.size;
                    }
                }
                // Pending photos are kept for the upload as well; only their cost is skipped.
                images2Upload.add((ImageInfo) info);
            }
        }

        // 上报
        if (videoList.size() > 0 || bigVideoList.size() > 0) {
            // The video event is reported once per call whenever any video, including an over-size
            // one, passed the file check.
            FeatureUploadManager.report(81445);
        }


        // 超过容量就去容量页面
        long userTotal = AccountManager.getInstance().getTotalStorage();
        long userUse = AccountManager.getInstance().getUsedStorage();
        long userLeft = userTotal - userUse;

        // The quota check runs only when a total is known (userTotal > 0). Example: with a total
        // of 1,000 MB, 900 MB used and a selection costed at 150 MB, 150 exceeds 100, so -1 goes
        // to the callback and the storage-full dialog shows the free and needed sizes. A negative
        // remainder is shown as 0.
        if (allSize > userLeft && userTotal > 0) {
            if (callback != null) {
                callback.onError(-1);
            }
            long tmpLeft = userLeft;
            if (tmpLeft <= 0) {
                tmpLeft = 0L;
            }
            String strTemp = UIUtil.getStringById(R.string.upload_tips_rom_not_enough);
            String note = String.format(strTemp, FileSizeUtil.formatSize(tmpLeft), FileSizeUtil.formatSize(allSize));
            MessageDialog.show(context, UIUtil.getStringById(R.string.album_storage_full_tips_title), note, UIUtil.getStringById(R
                    .string.go_get_more_storage), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Buying more storage goes to PaymentManager with source "upload". The
                    // reselect button and back close the dialog with nothing else, and the
                    // callback has already had its -1.
                    PaymentManager.getInstance().startPay(context, "upload");
                    FeatureUploadManager.report(80607);
                }
            }, UIUtil.getStringById(R.string.reselect), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {

                }
            });
            FeatureUploadManager.report(80606);
        } else if (selectedList.size() == privacyingPhotoNum + privacyingVideoNum) {
            // 都是私密文件 不可以上传
            ToastUtil.showShortTipResource(R.string.album_detail_upload_privacy_except, ToastUtil.TipType.TYPE_ORANGE);
            // Reached when the busy counts equal the whole selection, so nothing is left to send;
            // the callback gets -1 after the toast.
            if (callback != null) {
                callback.onError(-1);
            }
        } else {
            // When some items remain and some busy ones were dropped, a toast gives the number
            // excluded before the upload goes on.
            if ((videoList.size() > 0 || images2Upload.size() > 0) && (privacyingPhotoNum + privacyingVideoNum > 0)) {
                // 私密文件排除
                ToastUtil.showShortTipMessage(String.format(context.getString(R.string.album_detail_upload_privacy_except_num),
                        privacyingPhotoNum + privacyingVideoNum), ToastUtil.TipType.TYPE_ORANGE);
            }
            // Videos go ahead only when AccountManager grants privilege 4. Otherwise a pay dialog
            // replaces the video part.
            if (videoList.size() > 0) {
                // 选有视频文件的话先判断是否是会员
                if (!AccountManager.getInstance().hasPrivilege(4)) {
                    // Copied into finals because the anonymous listeners below can capture only
                    // effectively final locals.
                    final int finalUploadedPhotoNum = uploadedPhotoNum;
                    final int finalUploadedVideoNum = uploadedVideoNum;
                    if (images2Upload.size() == 0) {
                        // With only videos selected, the pay dialog appears one second later
                        // through the main handler. Paying or abandoning are the only choices, and
                        // the callback is never called on this path.
                        MainHandlerHolder.getInstance().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PayConfirmDialog.show(context, context.getString(R.string.upload_pay_vip), context
                                                .getString(R
                                                        .string.upload_pay_vip_sub), context.getString(R.string.pay_now),
                                        context.getString(R.string.abort), R.mipmap.win, new DialogInterface
                                                .OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // fromSource 72 selects a separate pay source
                                                // string; every other source uses upload_video.
                                                if (fromSource == 72) {
                                                    PaymentManager.getInstance().startPay(context, "upload_wx_video");
                                                } else {
                                                    PaymentManager.getInstance().startPay(context, "upload_video");
                                                }
                                                FeatureUploadManager.report(81662);
                                                BeaconReporter.reportPayAction("EnterPay_UploadVideo");
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }, new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {

                                            }
                                        });
                            }
                        }, 1000);
                    } else {
                        // When photos are selected too, the dialog gives the number of videos and
                        // offers to upload just the photos. Choosing that sends images2Upload with
                        // hasVideo false, and big videos still get their own prompt.
                        MainHandlerHolder.getInstance().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PayConfirmDialog.show(context, String.format(context.getString(R.string.upload_choose_x_video),
                                                videoList.size()), context.getString
                                                (R.string.upload_choose_x_video_sub), context.getString(R.string.pay_now), context
                                                .getString(R
                                                        .string.upload_only_photo), R.mipmap.win, new DialogInterface
                                                .OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (fromSource == 72) {
                                                    PaymentManager.getInstance().startPay(context, "upload_wx_video");
                                                } else {
                                                    PaymentManager.getInstance().startPay(context, "upload_video");
                                                }
                                                FeatureUploadManager.report(81662);
                                                BeaconReporter.reportPayAction("EnterPay_UploadVideo");
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                uploadToCloudWithBigVideoCheck(context, images2Upload, bigVideoList,
                                                        albumItem, finalUploadedPhotoNum, finalUploadedVideoNum, false,
                                                        fromSource, callback);
                                            }
                                        }, new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {

                                            }
                                        });
                            }
                        }, 1000);
                    }
                    // Reported at once, before the delayed dialog has appeared.
                    FeatureUploadManager.report(81661);
                } else {
                    // 会员就可以进行上传
                    images2Upload.addAll(videoList);
                    // Privileged accounts upload photos and videos together. hasVideo true lets
                    // checkNetworkForOperation ask about sending video over mobile data.
                    uploadToCloudWithBigVideoCheck(context, images2Upload, bigVideoList, albumItem, uploadedPhotoNum,
                            uploadedVideoNum, true, fromSource, callback);
                }
            } else {
                // With no regular videos, the photos alone go on. If the selection held only
                // over-size videos, images2Upload is empty but the big-video prompt still shows.
                // Continuing then reaches uploadToCloud with an empty list, so nothing is sent,
                // and the callback is called only if the network check denies.
                uploadToCloudWithBigVideoCheck(context, images2Upload, bigVideoList, albumItem, uploadedPhotoNum,
                        uploadedVideoNum, false, fromSource, callback);
            }
        }
    }


    /**
     * Gate for over-size videos. When bigVideoList has any, a fixed-text dialog says they cannot
     * be backed up and asks whether to go on with the rest. Continuing calls uploadToCloud; cancel
     * or back ends the flow with no callback. With none, uploadToCloud runs at once.
     */
    private static void uploadToCloudWithBigVideoCheck(final Activity activity, final ArrayList<ImageInfo> uploadList,
                                                       final ArrayList<ImageInfo> bigVideoList, final CloudAlbum albumItem,
                                                       final int uploadedPhotoNum, final int uploadedVideoNum, final boolean
                                                               hasVideo,
                                                       final int fromSource, final UploadCallback callback) {
        if (bigVideoList.size() > 0) {
            MessageDialog.show(activity, "提示", "暂不支持备份大小超过500M的视频，是否继续备份其他内容？", "继续", new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    uploadToCloud(activity, uploadList, bigVideoList, albumItem, uploadedPhotoNum, uploadedVideoNum, hasVideo,
                            fromSource, callback);
                }
            }, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {

                }
            });

        } else {
            uploadToCloud(activity, uploadList, bigVideoList, albumItem, uploadedPhotoNum, uploadedVideoNum, hasVideo,
                    fromSource, callback);
        }
    }

    /**
     * Final step of the upload flow. It asks checkNetworkForOperation with type 0 and does its
     * work only in onAllowed; onDenied reports 0. An album upload goes to
     * CloudAlbumUploader.uploadPhotosToAlbum, and everything else goes to uploadToDefaultAlbum.
     * Each boolean result becomes 1 or -7, and that number, not a task id, is what onSuccess
     * receives as taskInfo.
     */
    private static void uploadToCloud(final Activity activity, final ArrayList<ImageInfo> uploadList,
                                      final ArrayList<ImageInfo> bigVideoList, final CloudAlbum albumItem,
                                      final int uploadedPhotoNum, final int uploadedVideoNum, final boolean hasVideo,
                                      final int fromSource, final UploadCallback callback) {
        checkNetworkForOperation(activity, 0, hasVideo, new ConfirmCallback() {
            @Override
            public void onAllowed() {
                // With an empty list onAllowed does nothing, so the callback hears nothing in that
                // case.
                if (uploadList.size() > 0) {
                    long ret = 0L;
                    if (albumItem != null) {
                        // 添加到用户相册
                        ret = CloudAlbumUploader.getInstance().uploadPhotosToAlbum(albumItem, uploadList) ? 1 : -7;
                        if (callback != null) {
                            if (ret > 0) {
                                callback.onSuccess(uploadList.size(), ret);
                            } else {
                                callback.onError((int) ret);
                            }
                        }
                    } else {
                        // 快传上传
                        if (PrefStore.getInstance().getBoolean("B_P_DIALOG_SHOW", true)) {
                            // The notice about pending items shows only while B_P_DIALOG_SHOW is
                            // true. It defaults to true and is written false as the dialog is
                            // built, so later calls skip the notice. The notice is informational:
                            // the upload below runs without waiting for it.
                            if (uploadedPhotoNum + uploadedVideoNum > 0 && activity != null) {
                                // 已经上传过了
                                String content;
                                // When every item is pending, only the skipped count is shown;
                                // otherwise the total is joined with the skipped count. Example: 5
                                // items with 2 pending give the upload text for 5 followed by the
                                // text for 2 skipped.
                                if (uploadedPhotoNum + uploadedVideoNum == uploadList.size()) {
                                    content = String.format(activity.getString(R.string.album_detail_upload_except), uploadedPhotoNum +
                                            uploadedVideoNum);
                                } else {
                                    content = String.format(activity.getString(R.string.album_detail_upload), uploadList.size()) + "，" +
                                            String.format(activity.getString(R.string.album_detail_upload_except), uploadedPhotoNum +
                                                    uploadedVideoNum);
                                }
                                PrefStore.getInstance().putBoolean("B_P_DIALOG_SHOW", false);

                                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
                                builder.setTitle(R.string.str_warmtip_title).setMessage(content).setPositiveButton(R.string.i_known, new
                                        DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).setNegativeButton(R.string.i_known, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                // Both buttons carry the same label and close the dialog with no
                                // other effect.
                                builder.create(1).show();
                            }
                        }

                        ret = CloudAlbumUploader.getInstance().uploadToDefaultAlbum(uploadList) ? 1 : -7;
                        if (callback != null) {
                            if (ret > 0) {
                                callback.onSuccess(uploadList.size(), ret);
                                // The video event is reported only for a successful default-album
                                // upload with a callback set. Album uploads and calls without a
                                // callback never report it.
                                if (hasVideo) {
                                    FeatureUploadManager.report(81660);
                                }
                            } else {
                                callback.onError((int) ret);
                            }
                        }
                    }

                    // Runs whether or not a callback was given. Success reports the source and
                    // posts an ImageItemEvent on the default EventBus; failure shows the generic
                    // upload-failed toast.
                    if (ret > 0) {
                        SourceReporter.report(8, fromSource);
                        EventBus.getDefault().post(new ImageItemEvent(1, 0, 0L));
                    } else {
                        ToastUtil.showShortTipResource(R.string.add_photo_to_cloud_upload_failed, ToastUtil.TipType.TYPE_ORANGE);
                    }
                }
            }

            @Override
            public void onDenied() {
                if (callback != null) {
                    // A denial at the network step maps to error code 0, distinct from the -1, -2
                    // and -7 used elsewhere.
                    callback.onError(0);
                }
            }
        });
    }

    /**
     * 加密
     *
     * @param context
     * @param imageInfos
     */
    public static void encryptImages(
            final Activity context, ArrayList<AbsImageInfo> imageInfos, final UploadCallback callback) {
        // 检查登录
        if (!AccountManager.getInstance().isLogin()) {
            // Same login gate as the upload flow: the login flow starts, -2 is reported, and the
            // call ends.
            LoginHelper.create(context).startLogin();
            if (callback != null) {
                callback.onError(-2);
            }
            return;
        }
        // Moves items into the privacy space through PrivacySyncManager.downloadFromCloud. The
        // sorting mirrors the upload flow with three differences. Only local items whose file
        // exists are sized and checked, cloud items pass straight into images2Upload, and any
        // other item is dropped. An over-size video also stops the whole operation instead of
        // being set aside.
        final List<AbsImageInfo> selectedList = new ArrayList<>(imageInfos);
        // 检查选中的图片数量
        if (selectedList.size() <= 0) {
            ToastUtil.showShortTipResource(R.string.photo_view_delete_photo_none_tips, ToastUtil.TipType.TYPE_ORANGE);
            if (callback != null) {
                callback.onError(-1);
            }
            return;
        }
        int privacyingPhotoNum = 0;
        int privacyingVideoNum = 0;
        int uploadedPhotoNum = 0;
        int uploadedVideoNum = 0;
        long allSize = 0L;
        final ArrayList<AbsImageInfo> videoList = new ArrayList<>();
        final ArrayList<AbsImageInfo> images2Upload = new ArrayList<>();
        boolean isOriginalQuality = PrefStore.getInstance().getBoolean("UPLOAD_QUALITY_ORIGINAL", false);
        for (int i = 0; i < selectedList.size(); i++) {
            AbsImageInfo info = selectedList.get(i);
            if (info.isLocal() && new File(info.path).exists()) {
                if (ImageInfoUtils.isVideo(info)) {
                    BeaconReporter.reportUserVideoUpload(info.size);
                    // The first local video above maxBackupVideoSize ends the call. -1 goes to the
                    // callback before a fixed-text dialog says such videos cannot be encrypted,
                    // and the items sorted so far are discarded.
                    if (info.size > maxBackupVideoSize) {
                        if (callback != null) {
                            callback.onError(-1);
                        }
                        MessageDialog.show(context, "提示", "暂不支持加密超过500M的视频", "知道了",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                }, "", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                }, new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {

                                    }
                                });
                        // This is the same event reported further down whenever videoList is
                        // non-empty, so both the abort and a normal video selection send it.
                        FeatureUploadManager.report(81664);
                        return;
                    }

                    // Busy and pending items are handled as in the upload flow; pending items add
                    // no estimated cost but still go to the privacy space.
                    if (TransmitStateManager.getInstance().isCloudUploadActive(info.path)) {
                        privacyingVideoNum++;
                    } else {
                        if (info.isPending()) {
                            uploadedVideoNum++;
                        } else {
                            allSize += info.size;
                        }
                        videoList.add(info);
                    }
                } else {
                    if (TransmitStateManager.getInstance().isCloudUploadActive(info.path)) {
                        privacyingPhotoNum++;
                    } else {
                        if (info.isPending()) {
                            uploadedPhotoNum++;
                        } else {
                            // 大概估算了一下预览缩略图的容量
                            if (!isOriginalQuality) {
                                // Same 30% estimate as uploads when original quality is off,
                                // truncated to whole bytes.
                                allSize += 0.3 * info.size;
                            } else {
                                allSize += info.size;
                            }
                        }
                        images2Upload.add(info);
                    }
                }
            } else if (info.isCloud()) {
                // Cloud items are added without cost, busy or type checks.
                images2Upload.add(info);
            }
        }

        if (videoList.size() > 0) {
            FeatureUploadManager.report(81664);
        }

        // 超过容量就去容量页面
        long userTotal = AccountManager.getInstance().getTotalStorage();
        long userUse = AccountManager.getInstance().getUsedStorage();
        long userLeft = userTotal - userUse;

        // Same quota rule as uploads: checked only for a known total, with the shortfall dialog
        // and -1 when exceeded.
        if (allSize > userLeft && userTotal > 0) {
            if (callback != null) {
                callback.onError(-1);
            }
            long tmpLeft = userLeft;
            if (tmpLeft <= 0) {
                tmpLeft = 0L;
            }

            String strTemp = UIUtil.getStringById(R.string.upload_tips_rom_not_enough);
            String note = String.format(strTemp, FileSizeUtil.formatSize(tmpLeft), FileSizeUtil.formatSize(allSize));
            MessageDialog.show(context, UIUtil.getStringById(R.string.album_storage_full_tips_title), note, UIUtil
                            .getStringById(R.string.go_get_more_storage),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            PaymentManager.getInstance().startPay(context, "upload");
                            FeatureUploadManager.report(80607);
                        }
                    }, UIUtil.getStringById(R.string.reselect), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {

                        }
                    });
            FeatureUploadManager.report(80606);
        } else if (selectedList.size() == (privacyingPhotoNum + privacyingVideoNum)) {
            // 都是私密文件 不可以加密
            ToastUtil.showShortTipResource(R.string.can_not_unlck_because_enctypting, ToastUtil.TipType.TYPE_ORANGE);
            // Every selected item was in an active cloud upload. The toast uses the
            // encryption-specific text, and -1 goes to the callback.
            if (callback != null) {
                callback.onError(-1);
            }
        } else {
            if ((videoList.size() > 0 || images2Upload.size() > 0) && (privacyingPhotoNum + privacyingVideoNum > 0)) {
                // 私密文件排除
                ToastUtil.showShortTipMessage(String.format(context.getString(R.string.album_detail_encrypt_privacy_except_num),
                        privacyingPhotoNum + privacyingVideoNum), ToastUtil.TipType.TYPE_ORANGE);
            }
            // For non-privileged accounts the pay dialog opens at once, with no delay as in
            // uploads. With only videos, the choices are pay or abort, and no callback is called.
            // With photos too, the second button locks just images2Upload and reports success with
            // its size.
            if (videoList.size() > 0) {
                // 选有视频文件的话先判断是否是会员
                if (!AccountManager.getInstance().hasPrivilege(4)) {
                    if (images2Upload.size() == 0) {
                        PayConfirmDialog.show(context, context.getString(R.string.upload_pay_vip), context.getString(R.string
                                        .encrypt_pay_vip_sub), context.getString(R.string.pay_now),
                                context.getString(R.string.abort),
                                R.mipmap.win,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PaymentManager.getInstance().startPay(context, "upload_video");
                                        FeatureUploadManager.report(81667);
                                        BeaconReporter.reportPayAction("EnterPay_UploadVideo");
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }, new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {

                                    }
                                });
                    } else {
                        PayConfirmDialog.show(context, String.format(context.getString(R.string.upload_choose_x_video),
                                        videoList.size()), context.getString(R.string.encrypt_choose_x_video_sub), context.getString
                                        (R.string.pay_now),
                                context.getString(R.string.encrypt_only_photo), R.mipmap.win,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PaymentManager.getInstance().startPay(context, "upload_video");
                                        FeatureUploadManager.report(81667);
                                        BeaconReporter.reportPayAction("EnterPay_UploadVideo");
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 添加私密空间
                                        PrivacySyncManager.getInstance().downloadFromCloud(images2Upload, null);
                                        ToastUtil.showLongTipResource(R.string.lock_photo_to_privacy_space_num, ToastUtil
                                                .TipType.TYPE_GREEN);
                                        if (callback != null) {
                                            // count and taskInfo both carry the number of items
                                            // handed over, unlike the fixed 1 used by the upload
                                            // flow.
                                            callback.onSuccess(images2Upload.size(), (long) images2Upload.size());
                                        }
                                    }
                                }, new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {

                                    }
                                });
                    }

                    // Reported immediately, whatever the user later picks in the dialog.
                    FeatureUploadManager.report(81666);
                } else {
                    // 会员就可以进行上传
                    images2Upload.addAll(videoList);
                    // 添加私密空间
                    PrivacySyncManager.getInstance().downloadFromCloud(images2Upload, null);
                    // Privileged accounts send photos and videos in one call. downloadFromCloud
                    // gets no listener, so success is reported right after the call returns rather
                    // than by following the transfer.
                    ToastUtil.showLongTipResource(R.string.lock_photo_to_privacy_space_num,
                            ToastUtil.TipType.TYPE_GREEN);

                    if (callback != null) {
                        callback.onSuccess(images2Upload.size(), (long) images2Upload.size());
                    }
                    FeatureUploadManager.report(81665);
                }
            } else {
                // 无视频
                // 添加私密空间
                PrivacySyncManager.getInstance().downloadFromCloud(images2Upload, null);
                // With no videos, the same hand-over, toast and success report run as in the
                // privileged branch.
                ToastUtil.showLongTipResource(R.string.lock_photo_to_privacy_space_num,
                        ToastUtil.TipType.TYPE_GREEN);

                if (callback != null) {
                    callback.onSuccess(images2Upload.size(), (long) images2Upload.size());
                }
            }
        }

    }

    /**
     * Offsets a type id into the range from 256 up: id 3 gives 259, and id 0 gives 256.
     */
    public static int getClassifyTypeCode(int codeTypeId) {
        return 256 + codeTypeId;
    }

    /**
     * 设置控件的背景
     *
     * @param view
     * @param rippleId
     * @param commonId
     */
    public static void setRippleBackground(View view, int rippleId, int commonId) {
        // Lollipop and later use rippleId. Older releases use commonId only when it is positive;
        // otherwise the view keeps its current background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setBackgroundResource(rippleId);
        } else if (commonId > 0) {
            view.setBackgroundResource(commonId);
        }
    }

    /**
     * 导出云端图片到本地
     *
     * @param context
     * @param exportList
     */
    public static boolean exportCloudImages(final Activity context, ArrayList<CloudImageInfo> exportList) {
        // Queues downloads of cloud items that have no local copy and returns whether the batch
        // was accepted. The network gate runs first with type 1, so a Wi-Fi-only device on mobile
        // data gets the enable dialog and false, even for an empty list. An item counts as local
        // when the index finds a non-empty file by its key or, failing that, by a non-empty
        // fileSha1. Example: 10 items with 3 local give a green toast for 7 queued plus 3 already
        // present. Null entries are skipped but still count toward that second number.
        boolean result = false;
        if (!checkNetworkAllowed(context, 1)) {
            return result;
        }

        if (exportList == null || exportList.size() <= 0) {
            return result;
        }

        boolean hasVideo = false;

        ArrayList<CloudImageInfo> realList = new ArrayList<>();
        ImageInfo info;
        for (CloudImageInfo cInfo : exportList) {
            if (cInfo == null) {
                continue;
            }
            info = ImageManager.getInstance().getImageByKey(cInfo.getKey());
            if (info != null && info.path != null && new File(info.path).length() > 0) {
                continue;
            }
            if (!TextUtils.isEmpty(cInfo.fileSha1)) {
                info = ImageManager.getInstance().getImageByKey(cInfo.fileSha1);
                if (info != null && info.path != null && new File(info.path).length() > 0) {
                    continue;
                }
            }

            if (ImageInfoUtils.isVideo(cInfo)) {
                hasVideo = true;
            }
            realList.add(cInfo);
        }


        if (realList.size() > 0) {
            // A false result from sendCloudBatches picks the error toast and is also the method's
            // return value.
            result = TransmitServiceManager.getInstance().sendCloudBatches(realList);
            if (result) {
                // 提示信息
                String content = String.format(context.getString(R.string.album_detail_export), realList.size());
                int exitNum = exportList.size() - realList.size();
                if (exitNum > 0) {
                    content += ",";
                    content += String.format(getStringById(R.string.album_detail_export_exist), exitNum);
                }
                ToastUtil.showShortTipMessage(content, ToastUtil.TipType.TYPE_GREEN);
            } else {
                ToastUtil.showShortTipResource(R.string.album_detail_export_error, ToastUtil.TipType.TYPE_ORANGE);
            }
            // export
            if (hasVideo) {
                FeatureUploadManager.report(81663);
            }
        } else {
            // When nothing is left to queue, the all-present toast shows and false is returned,
            // the same value as a rejected batch.
            ToastUtil.showShortTipMessage(context.getString(R.string.album_detail_export_all_exist), ToastUtil.TipType.TYPE_GREEN);
        }
        return result;
    }

    /**
     * 转换文件大小的格式
     *
     * @param fileS
     * @return
     */
    public static String formatFileSize(long fileS) {// 转换文件大小
        // Returns whole mebibytes as a bare number with no unit. Zero or negative gives "0", and
        // any size from 1 byte up to 1,048,575 gives "1". Larger sizes are divided by 1,048,576
        // and rounded half-even, DecimalFormat's default: 4,718,592 bytes is 4.5 and shows as "4",
        // while 5,767,168 bytes is 5.5 and shows as "6".
        DecimalFormat df = new DecimalFormat("#0");
        String fileSizeString = "";
        if (fileS <= 0) {
            fileSizeString = "0";
        } else if (fileS < 1048576) {
            fileSizeString = "1";
        } else {

            fileSizeString = df.format((double) fileS / 1048576);
        }
        return fileSizeString;
    }

    /**
     * 震动
     *
     * @param milliseconds 震动毫秒
     */
    public static void vibrate(long milliseconds) {
        // Uses the application context. A zero or negative duration, a missing Vibrator service,
        // or hardware without a vibrator does nothing.
        Context context = AppContextHolder.context.getApplicationContext();
        if (context != null && milliseconds > 0) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                if (vibrator.hasVibrator()) {
                    vibrator.vibrate(milliseconds);
                }
            }
        }
    }

    public static int getColorById(int id) {
        // ContextCompat picks the themed or the older getColor by API level and resolves against
        // the app-wide context.
        return ContextCompat.getColor(AppContextHolder.context, id);
    }


    /**
     * 检查Activity是否是当前栈顶的Activity类型
     *
     * @param activity
     * @return
     */
    public static boolean isCurrentActivity(Activity activity) {
        // Compares simple class names with the activity on top of ActivityStack. Any instance of
        // the same class therefore counts as current, as would a class with the same simple name
        // from another package. A null activity gives false.
        if (activity != null) {
            return activity.getClass().getSimpleName().equals(ActivityStack.getInstance().getTopActivity().getClass()
                    .getSimpleName());
        }
        return false;
    }

    /**
     * Returns -1 for null so callers can tell a missing list from an empty one.
     */
    public static int getListSize(List list) {
        if (list == null) {
            return -1;
        }
        return list.size();
    }

    /**
     * 检查 list position 是否有效
     *
     * @param pos
     * @return
     */
    public static boolean isValidPosition(int pos, List list) {
        // True only for 0 <= pos < size; a null or empty list is never valid.
        if (list == null) {
            return false;
        }
        if (list.size() > 0 && pos < list.size() && pos > -1) {
            return true;
        }
        return false;
    }

    /**
     * Outcomes of downloadFile. NO_SPACE: the folder cannot be made or StorageUtil reports too
     * little room. PARAM_ERROR: an empty URL or path. NO_NET: an unsuccessful HTTP status.
     * SIZE_ERROR: the bytes written differ from the declared length. EXCEPTION: an IOException.
     * OK: everything else.
     */
    public enum DownloadRet {
        NO_SPACE, PARAM_ERROR, SIZE_ERROR, NO_NET, EXCEPTION, OK
    }

    /**
     * Blocking download of one URL to one file: the request is executed synchronously, so this has
     * to be called off the main thread. A missing parent folder is created first. The body streams
     * through an 8 KiB buffer into the file, which is overwritten rather than appended, and the
     * byte count is then compared with the declared content length.
     */
    public static DownloadRet downloadFile(String remotePath, String localPath) {

        DownloadRet ret;
        if (TextUtils.isEmpty(remotePath) || TextUtils.isEmpty(localPath)) {
            ret = DownloadRet.PARAM_ERROR;
        } else {
            File localFile = new File(localPath);
            if (!localFile.getParentFile().exists()) {
                if (!localFile.getParentFile().mkdirs()) {
                    return DownloadRet.NO_SPACE;
                }
            }

            Response response = null;
            BufferedOutputStream bos = null;
            BufferedInputStream bis = null;
            try {

                HttpRequestBuilder requestBuilder = HttpClient.newRequest();
                requestBuilder.url(remotePath);
                // The cast requires the builder returned by HttpClient.newRequest() to also be a
                // CallableRequest.
                response = ((CallableRequest) requestBuilder).toCall().execute();

                // Early returns inside the try still pass through finally, so the response is
                // closed on every path.
                if (!response.isSuccessful()) {
                    return DownloadRet.NO_NET;
                }

                // 文件总长
                long fileSize = response.body().contentLength();
                // 空间检查
                final boolean isSpaceAvail = StorageUtil.hasEnoughSpace(fileSize);
                if (!isSpaceAvail) {
                    return DownloadRet.NO_SPACE;
                }

                bis = new BufferedInputStream(response.body().byteStream());
                bos = new BufferedOutputStream(new FileOutputStream(localFile, false));
                byte[] buffer = new byte[8 * 1024];
                int count;
                int deltaCount = 0;
                while ((count = bis.read(buffer)) != -1) {
                    deltaCount += count;
                    bos.write(buffer, 0, count);
                }


                // OK needs the written byte count to equal the declared length exactly. Any
                // difference ends with SIZE_ERROR, and the partial file stays at localPath.
                if (fileSize == deltaCount) {
                    ret = DownloadRet.OK;
                } else {
                    ret = DownloadRet.SIZE_ERROR;
                }
            } catch (IOException e) {
                ret = DownloadRet.EXCEPTION;
            } finally {
                ///////////////////////////////////////////////
                // 清理数据，关链接
                ///////////////////////////////////////////////
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    if (response != null && response.body() != null) {
                        response.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }


    /**
     * Decodes a GIF file into frames for the GIF maker screen. BitmapCache is cleared first so old
     * frames are not mixed in, and a loading dialog that outside touches cannot close is shown.
     * The decoder gets its stream and listener, and then start() begins the work. Success ends in
     * ExcitingGifMakerActivity; failure dismisses the dialog and shows a toast, both on the UI
     * thread.
     */
    public static void playGifFromFile(final Activity activity, final String path, final boolean reverse, final boolean isCompress, final int
            from) throws FileNotFoundException {
        BitmapCache.release();
        final LoadingDialog waitingDialog = (LoadingDialog) new DialogManager.DialogBuilder(activity, activity.getClass())
                .create(3);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setMessage(R.string.webview_loading);
        waitingDialog.show();

        InputStream is = new FileInputStream(path);
        final GifDecoder decoder = new GifDecoder();
        decoder.decode(is, new GifDecodeListener() {

            @Override
            public void onDecoded(boolean success, int flag) {
                // Frames are copied into BitmapCache and the maker opens only for a success
                // with flag -1. A successful callback with another flag does nothing here.
                if (success && flag == -1) {
                    int count = decoder.getFrameCount();

                    for (int i = 0; i < count; i++) {
                        // Frames are copied on whichever thread calls the listener; only the
                        // dialog dismissal and the activity start are moved to the UI thread.
                        BitmapCache.getInstance().addFrame(decoder.getFrame(i));
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            waitingDialog.dismiss();
                            ExcitingGifMakerActivity.start(activity, reverse, isCompress, from);
                        }
                    });
                }

                if (!success) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            waitingDialog.dismiss();
                            ToastUtil.showShortTipMessage(activity.getString(R.string.decode_gif_error), ToastUtil.TipType
                                    .TYPE_ORANGE);
                        }
                    });
                }
            }
        });
        // Called after decode() has been given the stream and the listener.
        decoder.start();
    }

    /**
     * Returns true, so the info dialog always reads Release: true.
     */
    private static boolean isReleaseBuild() {
        return true;
    }

    /**
     * Builds a multi-line diagnostic text of version, channel, identity, account, device and
     * config values. It puts the text on the clipboard, shows a toast saying it was copied, and
     * shows it in an AlertDialog. The dialog's one button logs the text and sends the log file
     * from StoragePaths to a fixed component of another app with ACTION_SEND. Without the log
     * file, a toast gives the missing path.
     */
    public static void showAppInfoDialog(final Activity activity) {
        final String versionName = AppVersionUtil.getVersionName(activity);
        final int versionCode = AppVersionUtil.getVersionCode(activity);
        final int build = AppVersionUtil.getBuildNumber();
        final String channel = ChannelManager.getInstance().getChannel();
        final String openid = AccountInfoManager.getInstance().getWxOpenId();
        // The version line joins name, code and build number with dots: name 8.1, code 300 and
        // build 12 give 8.1.300.12.
        final String message = "Version: " + versionName + "." + versionCode + "." + build + "\nChannel: " + channel + "\nLC: "
                + IdentityHelper.getIdentity() + "\nRelease: " + (isReleaseBuild() ? "true" : "false")
                + "\nAccount: " + AccountManager.getInstance().getCurrentAccount()
                + "\nNickName: " + AccountManager.getInstance().getNickName()
                + "\nIMEI: " + DeviceInfo2.getImei(AppContextHolder.context)
                + "\nGUID: " + AccountProvider.getGuid()
                + "\nWX_OPENID: " + openid
                + "\nBrand: " + DeviceInfo2.getBrand() + "-" + DeviceInfo2.getModel()
                + "\nAPI Level: " + Build.VERSION.SDK_INT
                + "\nPV: " + KeepAlive.getStatusText()
                + "\nface:" + TagConfig.getFace() + ";tf:" + TagConfig.getTf()
                + "\n";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From Honeycomb on, the service is cast to the older android.text.ClipboardManager
            // type, whose setText puts plain text on the clipboard.
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) AppContextHolder.context.getSystemService
                    (Context.CLIPBOARD_SERVICE);
            clipboard.setText(message.toString());
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) AppContextHolder.context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, message.toString());
            clipboard.setPrimaryClip(clip);
        }

        ToastUtil.showToast("已复制到粘贴板", Toast.LENGTH_SHORT);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setTitle(R.string.gallery_app_info);

        builder.setPositiveButton(activity.getString(R.string.feedback_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The whole message is also written to logcat at debug level under the tag
                // Application.
                android.util.Log.d("Application", message);
                String path = StoragePaths.getLogFilePath();
                File file = new File(path);
                if (file.exists()) {
                    Uri uri = Uri.fromFile(file);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    ComponentName comp = new ComponentName("com.tencent.mobileqq",
                            "com.tencent.mobileqq.activity.JumpActivity");
                    intent.setComponent(comp);
                    intent.setType("application/octet-stream");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    activity.startActivity(intent);
                } else {
                    ToastUtil.showToast(UIUtil.getStringById(R.string.send_fail_no_exist) + path, Toast.LENGTH_SHORT);
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Opens this app's system settings page in a new task, which startActivity from the
     * application context requires. Gingerbread and later use the APPLICATION_DETAILS_SETTINGS
     * action with a package URI. Froyo and earlier name the settings class directly, with the
     * package as an extra. Any failure to start is swallowed, so the call may do nothing.
     */
    public static void openAppSettings() {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", AppContextHolder.context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction("android.intent.action.VIEW");
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", AppContextHolder.context.getPackageName());
        }
        try {
            AppContextHolder.context.startActivity(localIntent);
        } catch (Throwable e) {
        }

    }


    /**
     * 上传未备份的图片
     *
     * @param activity 上下文
     */
    public static void uploadNotBackedUpPhotos(final Activity activity) {
        final ArrayList<AbsImageInfo> notBackUpList;

        // Preselects the local timeline items whose isPending() is false, leaving out videos, and
        // opens the multi-select picker. On confirm, the chosen items go through
        // uploadImagesToAlbumWithCallback to the default album with source 1.
        ArrayList<ImageInfo> allPhoto = ImageManager.getInstance().getLocalImages("xx_media_type_timeline");

        notBackUpList = new ArrayList<>();
        for (ImageInfo imageInfo : allPhoto) {
            if (imageInfo.isPending() || ImageInfoUtils.isVideo(imageInfo)) {
                continue;
            }
            notBackUpList.add(imageInfo);
        }

        SelectPhotoManager.getInstance().setPresetImages(notBackUpList)
                .setAlbumName(UIUtil.getStringById(R.string.str_section_backup_text))
                .setShowVideo(true)
                .setAllowPreview(false)
                .setShowBottomBar(true)
                .setMultiSelect(true)
                .startCloudSelect(activity, new SelectListener() {
                    @Override
                    public void onConfirm(FragmentActivity context, List<AbsImageInfo> selectList) {
                        UIUtil.uploadImagesToAlbumWithCallback(activity, null,
                                selectList, 1, new UIUtil.UploadCallback() {
                                    @Override
                                    public void onSuccess(int count, long requestId) {
                                        ToastUtil.showShortTipResource(R.string.begin_upload, ToastUtil.TipType.TYPE_GREEN);
                                        // Equal counts mean the user kept the whole preset list,
                                        // which sends an extra report on top of the usual one.
                                        if (notBackUpList.size() == count) {
                                            FeatureUploadManager.report(81170);
                                        }
                                        FeatureUploadManager.report(81169);
                                    }
                                });
                    }
                });
    }


    /**
     * 获取屏幕的实际尺寸
     *
     * @return 屏幕矩阵
     */
    @SuppressWarnings("deprecation")
    public static Rect getScreenRect(Context context) {
        // Returns the full display size in pixels, including system bars where the API allows. API
        // 14 to 16 call the hidden getRawWidth and getRawHeight by reflection, and API 17 and
        // later call getRealSize. Older releases fall back to getSize, which leaves decorations
        // out. Any exception, such as a missing method, falls back to the width and height from
        // ScreenUtils.
        Rect rect = new Rect();
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();

            int fullHeight;
            int fullWidth;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                //使用反射
                fullHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
                fullWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", new Class[]{Point.class}).invoke(display, new Object[]{realSize});
                fullHeight = realSize.y;
                fullWidth = realSize.x;
            } else {
                Point outSize = new Point();
                display.getSize(outSize);
                fullHeight = outSize.y;
                fullWidth = outSize.x;
            }

            rect.set(0, 0, fullWidth, fullHeight);
        } catch (Exception ex) {
            rect.set(0, 0, ScreenUtils.getWidth(context), ScreenUtils.getHeight(context));
        }
        return rect;
    }

    /**
     * 屏幕是否打开
     *
     * @param context
     * @return
     */
    @SuppressWarnings("deprecation")
    public static boolean isScreenOn(Context context) {
        // API 20 and later ask isInteractive(); the check is written as greater than KITKAT, which
        // is 19.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ? pm.isInteractive() : pm.isScreenOn();
    }

    /**
     * Extent plus offset reaching the range means the end of the content is visible. Content
     * shorter than the view also counts: extent 1,000, offset 0 and range 800 give true. A null
     * view gives false.
     */
    public static boolean isScrolledToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        } else {
            return recyclerView.computeVerticalScrollExtent() +
                    recyclerView.computeVerticalScrollOffset()
                    >= recyclerView.computeVerticalScrollRange();
        }
    }

    /**
     * Returns 0 when the app-wide context or its Resources is missing, so a 0 result may also mean
     * the dimension itself is 0.
     */
    public static int getDimensionPixelSizeById(int id) {
        if (AppContextHolder.context != null) {
            Resources resources = AppContextHolder.context.getResources();
            if (resources != null) {
                return resources.getDimensionPixelSize(id);
            }
        }
        return 0;
    }


    /**
     * Marks every non-favorite item as favorite and returns the matching message. For each item
     * whose favorite flag is false, FavoriteManager.requestChange is asked to set it true with no
     * callback, and the item is counted as a video or a photo. Items already favorite are left
     * alone, and a list of only those gives all_save_success. A null or empty list returns null.
     * Example: 3 new photos and 1 new video give save_num_success with 3 and 1 through
     * MessageFormat.
     */
    public static String getSaveResultTip(List<ImageInfo> currentSelList) {
        String content = null;
        if (!CollectionUtils.isCollectionEmpty(currentSelList)) {
            int selNum = currentSelList.size();
            int saveVideoNum = 0;
            int savePicNum = 0;
            for (ImageInfo item : currentSelList) {
                if (!item.favorite) {
                    if (ImageInfoUtils.isVideo(item)) {
                        saveVideoNum += 1;
                    } else {
                        savePicNum += 1;
                    }
                    FavoriteManager.getInstance().requestChange(!item.favorite, item, null);
                }
            }

            if (saveVideoNum == 0 && savePicNum == 0) {
                content = getStringById(R.string.all_save_success);
            } else if (saveVideoNum != 0 && savePicNum == 0) {
                content = MessageFormat.format(UIUtil.getStringById(R.string.video_num_success), saveVideoNum);
            } else if (saveVideoNum == 0 && savePicNum != 0) {
                content = MessageFormat.format(UIUtil.getStringById(R.string.photo_num_success), savePicNum);
            } else {
                content = MessageFormat.format(UIUtil.getStringById(R.string.save_num_success), savePicNum, saveVideoNum);
            }
        }
        return content;
    }

    /**
     * Flips the favorite flag of every item, whatever its current value, and returns an un-save
     * message. Only the request for the last item carries a callback, which reports an event and
     * calls refreshView on the given view. Every item is counted, so for a non-empty list the
     * final else is reached only when both photos and videos are present. A null or empty list
     * returns null.
     */
    public static String getUnsaveResultTip(List<ImageInfo> currentSelList, final ImageActionView activity) {
        String content = null;
        if (!CollectionUtils.isCollectionEmpty(currentSelList)) {
            int unSaveVideoNum = 0;
            int unSavePicNum = 0;
            int i = 0;
            for (ImageInfo item : currentSelList) {
                ++i;
                if (ImageInfoUtils.isVideo(item)) {
                    unSaveVideoNum += 1;
                } else {
                    unSavePicNum += 1;
                }
                if (i == currentSelList.size()) {
                    FavoriteManager.getInstance().requestChange(!item.favorite, item, new FavoriteManager.FavoriteCallback() {
                        @Override
                        public void onResult(boolean status) {
                            FeatureUploadManager.report(82570);
                            activity.refreshView();
                        }
                    });
                } else {
                    FavoriteManager.getInstance().requestChange(!item.favorite, item, null);
                }
            }

            if (unSaveVideoNum != 0 && unSavePicNum == 0) {
                content = MessageFormat.format(getStringById(R.string.video_num_un_success), unSaveVideoNum);
            } else if (unSaveVideoNum == 0 && unSavePicNum != 0) {
                content = MessageFormat.format(getStringById(R.string.photo_num_un_success), unSavePicNum);
            } else {
                content = MessageFormat.format(getStringById(R.string.save_num_un_success), unSavePicNum, unSaveVideoNum);
            }
        }
        return content;
    }


    /**
     * Opens cloud items in the story player, downloading photos that have no local copy. The scan
     * stops at the first video without a local copy or the first GIF, so the counts may cover only
     * part of the list. A missing video and then a GIF each get a tip. More than 6 photos to
     * download asks to export the whole selection instead; otherwise, with a network, the
     * downloads run with progress and the player opens. Local videos found before any stop go into
     * localExist with the photos.
     */
    public static void playCloudImages(Activity activity, ArrayList<CloudImageInfo> selectedPlayList) {
        if (!CollectionUtils.isCollectionEmpty(selectedPlayList)) {
            boolean containsVideo = false;
            boolean containsGif = false;
            int cloudImgCount = 0;

            ArrayList<ImageInfo> localExist = new ArrayList<>();
            ArrayList<CloudImageInfo> needDownload = new ArrayList<>();

            for (CloudImageInfo item : selectedPlayList) {
                if (ImageInfoUtils.isVideo(item)) {
                    if (hasLocalCopy(item)) {
                        ImageInfo localInfo = getLocalImageInfo(item);
                        if (localInfo != null) {
                            localExist.add(localInfo);
                        }
                    } else {
                        containsVideo = true;
                        break;
                    }
                } else if (ImageInfoUtils.isGif(item)) {
                    containsGif = true;
                    break;
                } else {
                    if (!hasLocalCopy(item)) {
                        ++cloudImgCount;
                        needDownload.add(item);
                    } else {
                        ImageInfo localInfo = getLocalImageInfo(item);
                        if (localInfo != null) {
                            localExist.add(localInfo);
                        }
                    }
                }

            }

            if (containsVideo) {
                showTipDialog(activity, getStringById(R.string.not_support_cloud_video), getStringById(R.string
                        .not_support_video_content));
            } else if (containsGif) {
                showTipDialog(activity, getStringById(R.string.not_support_gif), getStringById(R.string.not_support_gif_content));
            } else if (cloudImgCount > 6) {
                // The threshold is strict: 7 photos needing download bring up this confirm, while
                // 6 go straight to the progress download.
                showDownloadConfirm(activity, getStringById(R.string.download_cloud_photo), getStringById(R.string
                        .download_cloud_photo_content), selectedPlayList);
            } else {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    showDownloadProgress(activity, needDownload, localExist);
                } else {
                    showTipDialog(activity, getStringById(R.string.no_network), getStringById(R.string.no_network_go_to_check));
                }
            }
        }
    }

    /**
     * Same two-step lookup as hasLocalCopy, but returns the match: the key first, then fileSha1
     * when it is not empty. File.length() is 0 for a missing file, so length > 0 also shows that
     * the file exists.
     */
    private static ImageInfo getLocalImageInfo(CloudImageInfo item) {
        ImageInfo imageInfo = ImageManager.getInstance().getImageByKey(item.getKey());
        if (imageInfo != null && imageInfo.path != null && new File(imageInfo.path).length() > 0) {
            return imageInfo;
        }
        if (!TextUtils.isEmpty(item.fileSha1)) {
            imageInfo = ImageManager.getInstance().getImageByKey(item.fileSha1);
            if (imageInfo != null && imageInfo.path != null && new File(imageInfo.path).length() > 0) {
                return imageInfo;
            }
        }
        return null;
    }

    /**
     * With nothing to download, the player opens on localExist alone, or nothing happens when that
     * list is empty too. Otherwise a dialog that neither back nor outside touches can close shows
     * progress while CloudCacheDownloader fetches the list. On completion the downloaded items
     * come first and the local ones after, so the order can differ from the selection.
     */
    private static void showDownloadProgress(Activity activity, ArrayList<CloudImageInfo> list2Download, final ArrayList<ImageInfo>
            localExist) {
        if (CollectionUtils.isCollectionEmpty(list2Download)) {
            if (!CollectionUtils.isCollectionEmpty(localExist)) {
                StoryMomentActivity.startWithImages(activity, localExist, 0);
            }
        } else {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
            builder.setTitle(String.format(getStringById(R.string.get_origin_image_progress), 0));
            builder.setMessage(getStringById(R.string.wait_please_download_photo));
            builder.setPositiveButton(getStringById(R.string.cancel), null);

            final TextButtonDialog textButtonDialog = (TextButtonDialog) builder.create(52);


            textButtonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            textButtonDialog.setCancelable(false);
            textButtonDialog.setCanceledOnTouchOutside(false);
            textButtonDialog.show();


            final CloudCacheDownloader cacheDownloadTask = new CloudCacheDownloader(list2Download, new CloudCacheDownloader.DownloadListener2() {
                @Override
                public void onProgress(int progress) {
                    // Progress replaces the dialog's message with the same progress text used for
                    // the title, which stays at 0.
                    textButtonDialog.setMessage(String.format(getStringById(R.string.get_origin_image_progress), progress));
                }

                @Override
                public void onComplete(ArrayList<ImageInfo> path) {
                    textButtonDialog.dismiss();
                    path.addAll(localExist);
                    StoryMomentActivity.startWithImages(activity, path, 0);
                }

                @Override
                public void onError(String error) {
                    ToastUtil.showShortTipMessage(getStringById(R.string.load_photo_error), ToastUtil.TipType.TYPE_ORANGE);
                    textButtonDialog.dismiss();
                }
            });
            cacheDownloadTask.start();

            // The dialog's button both closes it and cancels the download. It is attached after
            // start(), so the task is already running by then.
            textButtonDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textButtonDialog.dismiss();
                    cacheDownloadTask.cancel();
                }
            });
        }
    }

    /**
     * True when the local index holds a non-empty file for the item's key, or for its fileSha1
     * when that is set.
     */
    private static boolean hasLocalCopy(CloudImageInfo item) {
        ImageInfo imageInfo = ImageManager.getInstance().getImageByKey(item.getKey());
        if (imageInfo != null && imageInfo.path != null && new File(imageInfo.path).length() > 0) {
            return true;
        }
        if (!TextUtils.isEmpty(item.fileSha1)) {
            imageInfo = ImageManager.getInstance().getImageByKey(item.fileSha1);
            if (imageInfo != null && imageInfo.path != null && new File(imageInfo.path).length() > 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * Opens local items in the story player. Any GIF gives the not-supported tip instead. More
     * than 50 items ask first and, on confirm, open only the first 50, copied out of the subList
     * view. A null or empty list does nothing.
     */
    public static void uploadImagesOrOpenStory(Activity context, ArrayList<ImageInfo> imageListInternal) {
        if (!CollectionUtils.isCollectionEmpty(imageListInternal)) {
            boolean containsGif = false;
            for (ImageInfo item : imageListInternal) {
                if (ImageInfoUtils.isGif(item)) {
                    containsGif = true;
                    break;
                }
            }

            if (containsGif) {
                showTipDialog(context, getStringById(R.string.not_support_gif), getStringById(R.string.not_support_gif_content));
            } else {
                if (imageListInternal.size() > 50) {
                    DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(context, context.getClass());
                    builder.setMessage(getStringById(R.string.photo_num_max)).setTitle(getStringById(R.string
                            .photo_num_max_result)).setPositiveButton(R.string.bind, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            List<ImageInfo> subTempList = new ArrayList<>(imageListInternal.subList(0, 50));
                            ArrayList<ImageInfo> subRealList = new ArrayList<>(subTempList);
                            openStoryMoment(context, subRealList);
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create(2).show();
                } else {
                    openStoryMoment(context, imageListInternal);
                }
            }
        }
    }

    /**
     * Keeps only items whose path is a photo or a GIF, in order, and opens the player at index 0.
     * Because the parameter already holds ImageInfo objects, the cast cannot fail.
     */
    private static void openStoryMoment(Activity context, ArrayList<ImageInfo> imageListInternal) {
        ArrayList<ImageInfo> imageInfos = new ArrayList<>(imageListInternal.size());

        for (AbsImageInfo imageInfo : imageListInternal) {
            if (ImageInfoUtils.isPhoto(imageInfo.path) || ImageInfoUtils.isGif(imageInfo.path)) {
                imageInfos.add((ImageInfo) imageInfo);
            }
        }

        StoryMomentActivity.startWithImages(context, imageInfos, 0);
    }

    /**
     * Shows a notice with one button labelled R.string.bind. Its dismiss listener does nothing, so
     * no one is told when the notice closes.
     */
    public static void showTipDialog(Activity activity, String tipTitle, String tipContent) {

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setTitle(tipTitle);
        builder.setMessage(tipContent);
        builder.setPositiveButton(getStringById(R.string.bind), null);
        final TextButtonDialog textButtonDialog = (TextButtonDialog) builder.create(52);
        // The button closes dialogs through DialogManager.dismissDialog keyed by the activity
        // class, not through this dialog instance.
        textButtonDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.dismissDialog(activity.getClass());
            }
        });

        textButtonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        textButtonDialog.show();
    }

    /**
     * Same as showTipDialog, except that the caller supplies the button text; the button also
     * closes through DialogManager.dismissDialog keyed by the activity class.
     */
    public static void showTipDialogWithButton(Activity activity, String title, String msg, String button) {

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(button, null);
        final TextButtonDialog textButtonDialog = (TextButtonDialog) builder.create(52);
        textButtonDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.dismissDialog(activity.getClass());
            }
        });

        textButtonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        textButtonDialog.show();

    }

    /**
     * Confirm runs exportCloudImages on the full play list, which repeats the network check with
     * type 1 and skips items that already have a local copy. Cancel only dismisses.
     */
    private static void showDownloadConfirm(final Activity activity, String tipTitle, String tipContent, final ArrayList<CloudImageInfo>
            realPlayList) {

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessage(tipContent).setTitle(tipTitle).setPositiveButton(R.string.download_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exportCloudImages(activity, realPlayList);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create(2).show();
    }

    /**
     * Applies the same 50-item limit and confirm as uploadImagesOrOpenStory. openStoryMomentList
     * then keeps photos and GIFs and starts at index 0.
     */
    public static void openStoryFromList(Activity context, List<AbsImageInfo> imageListInternal) {
        if (!CollectionUtils.isCollectionEmpty(imageListInternal)) {
            boolean containsGif = false;
            ArrayList<ImageInfo> imageInfos = new ArrayList<>(imageListInternal.size());
            int pos = 0;
            boolean isFinded = false;
            AbsImageInfo curImageInfo = imageListInternal.get(0);
            for (AbsImageInfo item : imageListInternal) {
                if (ImageInfoUtils.isPhoto(item.path) || ImageInfoUtils.isGif(item.path)) {
                    imageInfos.add((ImageInfo) item);
                    if (!isFinded) {
                        if (curImageInfo.path.equals(item.path)) {
                            isFinded = true;
                        } else {
                            pos += 1;
                        }
                    }
                } else if (ImageInfoUtils.isVideo(item.path)) {
                    containsGif = true;
                    break;
                }
            }

            if (containsGif) {
                showTipDialog(context, getStringById(R.string.not_support_gif), getStringById(R.string.not_support_gif_content));
            } else {
                if (imageListInternal.size() > 50) {
                    DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(context, context.getClass());
                    builder.setMessage(getStringById(R.string.photo_num_max)).setTitle(getStringById(R.string.photo_num_max_result))
                            .setPositiveButton(R.string.bind, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    List<AbsImageInfo> subTempList = new ArrayList<>(imageListInternal.subList(0, 50));
                                    ArrayList<AbsImageInfo> subRealList = new ArrayList<>(subTempList);
                                    openStoryMomentList(context, subRealList);
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create(2).show();
                } else {
                    openStoryMomentList(context, imageListInternal);
                }
            }
        }
    }

    /**
     * Same filter as openStoryMoment for a List<AbsImageInfo>. The cast requires every photo or
     * GIF item to be an ImageInfo, or a ClassCastException follows.
     */
    private static void openStoryMomentList(Activity context, List<AbsImageInfo> imageListInternal) {
        ArrayList<ImageInfo> imageInfos = new ArrayList<>(imageListInternal.size());
        for (AbsImageInfo imageInfo : imageListInternal) {
            if (ImageInfoUtils.isPhoto(imageInfo.path) || ImageInfoUtils.isGif(imageInfo.path)) {
                imageInfos.add((ImageInfo) imageInfo);
            }
        }

        StoryMomentActivity.startWithImages(context, imageInfos, 0);
    }

    /**
     * Confirm starts the lock chain: network check, login, gesture password, phone binding, then
     * encryptImages. Cancel does nothing.
     */
    public static void showPrivacyLockDialog(final Activity activity, final List<AbsImageInfo> currentImageInfoList) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setTitle(R.string.privacy_lock_photo_tips_title).setMessage(getStringById(R.string.privacy_lock_photo_tips_content))
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkLoginForLock(activity, currentImageInfoList);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        Dialog dialog = builder.create(2);
        dialog.show();
    }

    /**
     * onComplete fires as soon as the chain starts, before login, gesture setup or locking have
     * finished, so it does not signal that photos were locked.
     */
    public static void showPrivacyLockDialogWithCallback(final Activity activity, final List<AbsImageInfo> currentImageInfoList, final
    PrivacyLockCallback callback) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setTitle(R.string.privacy_lock_photo_tips_title).setMessage(getStringById(R.string.privacy_lock_photo_tips_content))
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkLoginForLock(activity, currentImageInfoList);
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        Dialog dialog = builder.create(2);
        dialog.show();
    }

    /**
     * The network gate with type 2 runs first. When it returns false the chain stops here, and
     * accepting the dialog it may open does not resume it. After login the chain goes on to the
     * gesture step without consulting the notify value.
     */
    private static void checkLoginForLock(final Activity activity, final List<AbsImageInfo> imageInfoList) {
        if (checkNetworkAllowed(activity, 2)) {
            LoginHelper.create(activity).setTipText(getStringById(R.string.dialog_login_msg_lock)).login(new LoginCallback() {
                @Override
                public void onLoginResult(boolean notify) {
                    checkGestureForLock(activity, imageInfoList);
                }
            });
        }
    }

    /**
     * Checks on a pool thread whether a gesture password exists. Without one, the cancelable setup
     * screen opens, and a successful setup closes it and goes on to the phone step with the new
     * pattern. With one, locking runs on the UI thread and an event is reported.
     */
    private static void checkGestureForLock(final Activity activity, final List<AbsImageInfo> imageInfoList) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!GestureMgr.isGestureEnabled()) {
                    GesturePasswordActivity.newSetupBuilder(activity, 26)
                            .setCancelable(true)
                            .setupQuickPass(new GesturePasswordActivity.VerifyListener() {
                                @Override
                                public void onSuccess(FragmentActivity context, List<LockPatternView.Cell> pattern) {
                                    context.finish();
                                    verifyPhoneAndLock(activity, pattern, imageInfoList);
                                }
                            }).start();
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lockPhotos(activity, imageInfoList);
                            FeatureUploadManager.report(80659);
                        }
                    });
                }
            }
        });
    }


    /**
     * Copies the list into an ArrayList, the type encryptImages takes, and passes no callback, so
     * results appear only as toasts and dialogs.
     */
    private static void lockPhotos(Activity activity, List<AbsImageInfo> currentImageInfos) {
        ArrayList<AbsImageInfo> absImageInfos = new ArrayList<>(currentImageInfos);
        encryptImages(activity, absImageInfos, (UploadCallback) null);
    }

    /**
     * Asks for a phone number when none is bound. Confirming or cancelling that screen both go on
     * to lock the photos, so the phone step never blocks locking. With a bound phone the photos
     * are locked at once on the UI thread.
     */
    private static void verifyPhoneAndLock(final Activity activity, final List<LockPatternView.Cell> pattern, final List<AbsImageInfo>
            currentImageInfos) {
        if (!com.tencent.gallerymanager.accountsecurity.MobilePhoneHelper.isPhoneBound()) {
            PhoneNumberActivity.builder(activity)
                    .setCallback(new PhoneNumberActivity.PhoneNumberCallback() {
                        @Override
                        public void onConfirm(Activity context, String cc, String phone) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    context.finish();
                                    lockPhotos(activity, currentImageInfos);

                                }
                            });
                        }

                        @Override
                        public void onCancel(Activity context) {
                            // The callback's default cancel handling runs before locking
                            // continues.
                            super.onCancel(context);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    lockPhotos(activity, currentImageInfos);
                                }
                            });
                        }
                    }).launch();
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lockPhotos(activity, currentImageInfos);
                }
            });
        }

    }


    /**
     * showPrivacyLockDialogWithCallback calls this after the user confirms.
     */
    public interface PrivacyLockCallback {

        void onComplete();

    }

    /**
     * Receives the outcome of the upload and encrypt flows; onError is optional, with an empty
     * default. Codes used in this class: -2 for no login; -1 for an empty selection, an exceeded
     * quota, all items busy, or an over-size video in encryption; 0 when the network is refused;
     * -7 when the uploader returns false. onSuccess gets the item count, with taskInfo set to 1 by
     * uploads or to the item count by encryption.
     */
    public static abstract class UploadCallback {
        /**
         * 当上传成功回调
         *
         * @param count    创建的任务数
         * @param taskInfo 创建的任务信息
         */
        public abstract void onSuccess(int count, long taskInfo);

        /**
         * 当上传失败回调
         *
         * @param errorCode 错误码
         */
        public void onError(int errorCode) {
        }
    }

    /**
     * Answer from the network gate. Each shown dialog calls at most one of the two methods, and
     * neither is called when the isDialogShowing guard skips a dialog.
     */
    public interface ConfirmCallback {

        void onAllowed();

        void onDenied();

    }

}
