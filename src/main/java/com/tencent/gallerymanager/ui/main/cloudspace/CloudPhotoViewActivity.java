/*
 * Full-screen pager for browsing photos and videos. It shows either local or cloud images handed
 * over as AbsImageInfo entries, or, in shell mode, CloudImageItem entries that are resolved on
 * demand to shared-album or cloud infos. The static starters copy the caller's list into a static
 * field and fire the intent; onCreate then reads the extras, copies that pending list into its own
 * list, builds the bottom menu bar and attaches CloudPhotoPagerAdapter. targetPhotoId is the
 * shared anchor: each list change (EventBus events, deletion, album removal, saving a rotated
 * copy) updates it, refreshes the adapter and calls selectTargetPage to land on that photo again.
 * viewState and viewMode together drive the sliding bars, the background color and the rotate-edit
 * mode.
 */
package com.tencent.gallerymanager.ui.main.cloudspace;

import BELVELIA.AgentInfo;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.OnRebindCallback;
import androidx.databinding.ViewDataBinding;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudShareImageInfo;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.privacy.sync.PrivacySyncManager;
import com.tencent.gallerymanager.privacy.sync.ShareManager;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.cloud.cache.CloudAlbumUploader;
import com.tencent.gallerymanager.cloud.cache.PhotoMover;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.event2.CloudImagesEvent;
import com.tencent.gallerymanager.event2.ImageEvent;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.event2.TypedEvent;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbumKey;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.glide.ImageLoadKey;
import com.tencent.gallerymanager.helper.RootLayoutHelper;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.PhotoSignSet.PhotoSize;
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.loader.CloudImageLoader;
import com.tencent.gallerymanager.loader.ResultCallback;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.report.operation.CloudOperationReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.transmitcore.TransmitStateManager;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ItemActionCallback;
import com.tencent.gallerymanager.ui.components.cropper.cropwindow.CropOverlayView;
import com.tencent.gallerymanager.ui.components.photoview.PhotoView;
import com.tencent.gallerymanager.ui.components.photoview.PhotoViewListeners;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.cloudalbum.AlbumDetailActivity;
import com.tencent.gallerymanager.ui.main.cloudspace.classify.ClassifyPlaceholderItem;
import com.tencent.gallerymanager.ui.main.cloudspace.facecluster.FaceClusterManager;
import com.tencent.gallerymanager.ui.main.cloudspace.facecluster.FaceClusterPhotosActivity;
import com.tencent.gallerymanager.ui.main.cloudspace.facecluster.RemoveClusterSender;
import com.tencent.gallerymanager.ui.main.controller.PhotoDeleter;
import com.tencent.gallerymanager.ui.main.moment.template.TemplateSquareCache;
import com.tencent.gallerymanager.ui.main.privacy.gesture.GestureNotifier;
import com.tencent.gallerymanager.ui.export.ItemViewState;
import com.tencent.gallerymanager.ui.export.ExportRequest;
import com.tencent.gallerymanager.ui.view.BottomEditorBar;
import com.tencent.gallerymanager.ui.view.FullScreenLoadingView;
import com.tencent.gallerymanager.ui.view.PhotoViewPager;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.FileSizeUtil;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.RomChecker;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.CloudCacheDownloader;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudPhotoViewActivity extends BaseFragmentTintBarActivity implements ViewPager.OnPageChangeListener, ItemActionCallback<AbsImageInfo>, View.OnClickListener {

    private static final String TAG = CloudPhotoViewActivity.class.getSimpleName();
    /**
     * Handoff from the static starters to the new activity instance: startShellModeWithList and
     * startSharedPhoto replace this list just before startActivity, and restoreState copies its
     * entries into shareItems when isShellMode is set.
     */
    private static ArrayList<CloudImageItem> pendingShareItems;
    /**
     * Same handoff for non-shell launches: startDetailActivity fills it and restoreState copies
     * its entries into images, so later removals from images leave this static list unchanged.
     */
    private static ArrayList<AbsImageInfo> pendingImages;

    /**
     * Package-private because BottomBarSlideListener, a static nested class, reaches it through
     * its activity reference to read the pager height and to remove its own pre-draw listener.
     */
    PhotoViewPager viewPager;
    private CloudPhotoPagerAdapter pagerAdapter;
    private CropOverlayView cropOverlay;
    private LoadingDialog loadingDialog;
    /**
     * Shared template built once in initPager; each page clones it before adding its own model,
     * priority, thumbnail and listener, so one page's settings do not end up on another page's
     * request.
     */
    private RequestBuilder<Drawable> baseRequest;

    private float imageWidth; // 图片实际宽度和高度（包含和屏幕对齐导致缩放，所以需要真正的原始宽高）
    private float imageHeight;

    /**
     * Holds an item url in shell mode and an info key otherwise; focusTargetPhoto and
     * selectTargetPage match it ignoring case, while instantiateItem and the load listener compare
     * it exactly.
     */
    private String targetPhotoId; // 需要跳转的到照片
    /**
     * Page whose viewing time is being measured; reportViewDuration sets it to -1 after reporting
     * and onPageSelected sets it to the newly selected position.
     */
    private int currentPageIndex;
    /**
     * Start of the current viewing interval in milliseconds; onPageSelected sets it only while it
     * is still 0 or less, and reportViewDuration restarts it after each report.
     */
    private long viewStartTime;
    private int viewMode; // 当前模式，0查看，1编辑(旋转)
    private int viewState = -1; // 当前界面状态：-1初始化，0不显示topbar和bottombar，1都显示，2编辑
    /**
     * Rotation accumulated during edit mode, in degrees; each rotate press adds -90, so it runs 0,
     * -90, -180 and so on until startRotateEdit or resetRotation zeroes it. saveBitmap and
     * writeExifOrientation turn it into an EXIF orientation value.
     */
    private float rotation;
    /**
     * Set by the first prepareCropBounds call, so the crop rectangle and the off-screen start
     * position of the top bars are set up only once.
     */
    private boolean layoutReady;
    /**
     * Lock state read back from a saved instance bundle and applied to the pager in initPager;
     * later locking and unlocking go to the pager directly.
     */
    private boolean pagerLocked; // 卡住滑动

    /**
     * Filled in initViews; instantiateItem passes them as the requested size of each full preview
     * load.
     */
    private int screenWidth, screenHeight; //手机屏幕尺寸

    // ui
    private int backgroundColor = GalleryActionUtils.getColor(R.color.standard_white);
    private View rootLayout;
    private View topNormalView;
    private View topCommitView;
    private BottomEditorBar bottomEditorBar;
    LinearLayout bottomFunctionView;
    private TextView momentTipView;
    /**
     * Every branch of onPageSelected that reaches the button logic sets this button to GONE.
     */
    private View uploadButton;
    /**
     * Shown by onPageSelected only when the photo has a local file; ImageListEvent 7 clicks it
     * after a delay when pendingAction is 2.
     */
    private View rotationButton;
    /**
     * Starts hidden and is shown next to the rotation button when a local file exists;
     * pendingAction 1 clicks it after a delay.
     */
    private View drawButton;//涂鸦
    private View drawManButton;
    private View lockButton;
    /**
     * Album id from the intent extra, 0 when absent; the default branch of removeFromAlbum does
     * nothing while it is 0.
     */
    private int albumId;

    private boolean keyFromBaby;// 是不是来自宝宝相册

    /**
     * parseIntent replaces this value (key_from with default 1, or 5 for an ACTION_VIEW launch),
     * and a saved bundle can replace it again; it selects the menu set, the delete path and the
     * per-page button logic.
     */
    private int fromType = 39;// 进来的类型

    /**
     * backupCurrentPhoto uploads into a cloud album with this name when it is non-empty, and into
     * the general cloud upload otherwise.
     */
    private String albumName = ""; // 所在相册名字

    /**
     * Set from key_share; it picks the share menu set in initBottomBar, export mode 6 for menus 17
     * and 1, and the share album attached for menu 16.
     */
    private boolean isShare = false;
    /**
     * Pages in shell mode; the adapter count, getCurrentInfo and every removal path read this list
     * while isShellMode is true.
     */
    private ArrayList<CloudImageItem> shareItems = new ArrayList<>();

    /**
     * Pages outside shell mode; the face-cluster handler also scans it, synchronizing on the list
     * object.
     */
    private ArrayList<AbsImageInfo> images = new ArrayList<>();

    private int pendingAction = 0;// 0不需要执行，1需要执行动作涂鸦，2，需要执行动作旋转,

    /**
     * Besides skipping edit mode, it keeps the bottom bar invisible, stops scheduleBottomSlide and
     * blocks the info popup.
     */
    private boolean noFunction = false; // 不执行任何操作不需要编辑模式

    private int cloudFaceId = -1; // 人脸聚类照片传进来的

    private boolean hasReportedZoom = false; // 图片放大动作汇报

    // 分享相关
    private boolean isShellMode = false;
    /**
     * Combined with an item's group id, uin forms the ShareAlbumKey for shared-album lookups;
     * groupId is used only for the agent when deleting with fromType 28.
     */
    private long uin = 0L;
    private String groupId = null;

    /**
     * Common launcher for list viewing. It packs the flags into extras, then fills pendingImages
     * with the caller's list, or with ImageManager's local images for the timeline key when that
     * list is null or empty, and starts the activity with a quick zoom-in transition. An exception
     * from startActivity is printed and swallowed.
     */
    private static void startDetailActivity(Activity activity, String photoId, String albumName, ArrayList<AbsImageInfo> sourceList, int from, boolean noFunction, boolean onlyDownload, int cloudFaceId) {
        Intent normalIntent = new Intent(AppContextHolder.appContext, CloudPhotoViewActivity.class);
        normalIntent.putExtra("photo_id", photoId);
        normalIntent.putExtra("no_function", noFunction);
        normalIntent.putExtra("only_download", onlyDownload);
        normalIntent.putExtra("cloud_face_id", cloudFaceId);
        normalIntent.putExtra("key_from", from);
        // The album name extra is added only when non-empty, so parseIntent reads null for it
        // otherwise.
        if (!TextUtils.isEmpty(albumName)) {
            normalIntent.putExtra("photo_in_who_album_name", albumName);
        }

        // A fresh list on every launch, so a second launch does not append to the entries of the
        // first.
        pendingImages = new ArrayList<>();
        if (sourceList != null && sourceList.size() > 0) {
            pendingImages.addAll(sourceList);
        } else {
            pendingImages.addAll(ImageManager.getInstance().getLocalImages("xx_media_type_timeline"));
        }

        try {
            activity.startActivity(normalIntent);
            activity.overridePendingTransition(R.anim.activity_open_zoom_in_quick, R.anim.activity_exit_fade_out);

            // Reached only when startActivity and the transition call returned without throwing.
            ReportFacade.addItem(80086);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launch with functions enabled and a face cluster id; removeFromAlbum's cluster branch
     * returns early while that id is -1.
     */
    public static void startFromList(Activity activity, String photoId, ArrayList<AbsImageInfo> sourceList, int from, int cloudFaceId) {
        startDetailActivity(activity, photoId, null, sourceList, from, false, false, cloudFaceId);
    }

    /**
     * Passes noFunction true and no face id, so the viewer runs without the bottom bar, the info
     * popup or bar slides.
     */
    public static void startFromCloudList(Activity activity, String photoId, ArrayList<AbsImageInfo> sourceList, int from) {
        startDetailActivity(activity, photoId, null, sourceList, from, true, false, -1);
    }

    /**
     * Shell launch without share data: isShare false, uin -1 and no group id.
     */
    public static void startShellMode(Activity activity, String photoId, int albumId, ArrayList<CloudImageItem> shareItems, int from,
                                      boolean noFunction, boolean onlyDownload) {
        startShellModeWithList(activity, photoId, albumId, shareItems, from, noFunction, onlyDownload, false, -1L, null);
    }

    /**
     * Shell-mode launcher; it sets is_shell_mode to true and replaces pendingShareItems, leaving
     * it empty when shareItems is null or empty, in which case restoreState returns false and
     * onCreate finishes the activity.
     */
    public static void startShellModeWithList(Activity activity, String photoId, int albumId, ArrayList<CloudImageItem> shareItems, int from,
                                              boolean noFunction, boolean onlyDownload, boolean isShare, long uin, String groupId) {
        Intent normalIntent = new Intent(AppContextHolder.appContext, CloudPhotoViewActivity.class);
        normalIntent.putExtra("photo_id", photoId);
        normalIntent.putExtra("no_function", noFunction);
        normalIntent.putExtra("only_download", onlyDownload);
        normalIntent.putExtra("is_shell_mode", true);
        normalIntent.putExtra("key_from", from);
        normalIntent.putExtra("key_share", isShare);
        normalIntent.putExtra("photo_in_who_album_id", albumId);
        normalIntent.putExtra("uin", uin);
        if (!TextUtils.isEmpty(groupId)) {
            normalIntent.putExtra("group_id", groupId);
        }

        pendingShareItems = new ArrayList<>();
        if (shareItems != null && shareItems.size() > 0) {
            pendingShareItems.addAll(shareItems);
        }

        try {
            activity.startActivity(normalIntent);
            activity.overridePendingTransition(R.anim.activity_open_zoom_in_quick, R.anim.activity_exit_fade_out);

            ReportFacade.addItem(80086);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shared-album preview without share data: isShare false, uin -1 and no group id.
     */
    public static void startSharedPreview(Activity activity, String photoId, String albumName, ArrayList<CloudImageItem> shareItems, int from, boolean keyFromBaby,
                                          boolean onlyDownload) {
        startSharedPhoto(activity, photoId, albumName, shareItems, from, keyFromBaby, onlyDownload, false, -1L, null);
    }

    /**
     * Same as startShellModeWithList, but it passes the album name and the baby-album flag instead
     * of an album id, and it sets no_function to false.
     */
    public static void startSharedPhoto(Activity activity, String photoId, String albumName, ArrayList<CloudImageItem> shareItems, int from,
                                        boolean keyFromBaby, boolean onlyDownload, boolean isShare, long uin, String groupId) {
        Intent normalIntent = new Intent(AppContextHolder.appContext, CloudPhotoViewActivity.class);
        normalIntent.putExtra("photo_id", photoId);
        normalIntent.putExtra("no_function", false);
        normalIntent.putExtra("only_download", onlyDownload);
        normalIntent.putExtra("is_shell_mode", true);
        normalIntent.putExtra("key_from", from);
        normalIntent.putExtra("key_from_baby", keyFromBaby);
        normalIntent.putExtra("key_share", isShare);
        if (!TextUtils.isEmpty(albumName)) {
            normalIntent.putExtra("photo_in_who_album_name", albumName);
        }
        normalIntent.putExtra("uin", uin);
        if (!TextUtils.isEmpty(groupId)) {
            normalIntent.putExtra("group_id", groupId);
        }

        pendingShareItems = new ArrayList<>();
        if (shareItems != null && shareItems.size() > 0) {
            pendingShareItems.addAll(shareItems);
        }

        try {
            activity.startActivity(normalIntent);
            activity.overridePendingTransition(R.anim.activity_open_zoom_in_quick, R.anim.activity_exit_fade_out);

            ReportFacade.addItem(80086);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isActionBlocked() {
        return false;
    }

    /**
     * Only event id 14 is handled. With retCode 0 and an ArrayList payload, the listed entries are
     * removed from whichever list the mode uses and the viewer retargets; a nonzero retCode shows
     * the removal-failed tip. The loading dialog is dismissed in every case that passes the id
     * check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageEvent event) {
        if (event.eventId != 14) {
            return;
        }
        if (event.retCode == 0) {
            Object data = event.data;
            // Payloads that are not an ArrayList change nothing, but the loading dialog below is
            // still dismissed.
            if (data != null && data instanceof ArrayList) {
                ArrayList sourceInfoList = (ArrayList) data;
                if (isShellMode) {
                    // The payload is converted to CloudImageItem so that removeAll compares
                    // entries of the same type as shareItems.
                    ArrayList<CloudImageItem> removeItems = CloudImageItem.fromCloudList(sourceInfoList);
                    if (removeItems != null && removeItems.size() > 0 && shareItems.removeAll(removeItems)) {
                        // currentIndex is the pager position from before the removal. Example:
                        // with 4 items and the last page (3) removed, size becomes 3 and
                        // currentIndex == size, so the target is 2. Any other position keeps the
                        // current index, where the next page has shifted.
                        int targetIndex = -1;
                        if (shareItems != null && shareItems.size() > 0) {
                            int currentIndex = viewPager.getCurrentItem();
                            if (currentIndex == shareItems.size()) {
                                targetIndex = currentIndex - 1;
                            } else {
                                targetIndex = currentIndex;
                            }
                        }
                        if (targetIndex >= 0 && shareItems != null && targetIndex < shareItems.size()) {
                            targetPhotoId = shareItems.get(targetIndex).getUrl();
                            viewPager.setLocked(false);
                            // The adapter is refreshed before selectTargetPage, so the pager
                            // already counts the shorter list when it moves.
                            pagerAdapter.notifyDataSetChanged();
                            selectTargetPage();
                        } else {
                            //移动的一个也不剩才走的方法，所以直接关闭界面
                            finish();
                        }
                    }
                } else if (images.removeAll(sourceInfoList)) {
                    int targetIndex = -1;
                    if (images != null && images.size() > 0) {
                        int currentIndex = viewPager.getCurrentItem();
                        if (currentIndex == images.size()) {
                            targetIndex = currentIndex - 1;
                        } else {
                            targetIndex = currentIndex;
                        }
                    }
                    if (targetIndex >= 0 && images != null && targetIndex < images.size()) {
                        targetPhotoId = images.get(targetIndex).getKey();
                        viewPager.setLocked(false);
                        pagerAdapter.notifyDataSetChanged();
                        selectTargetPage();
                    } else {
                        //移动的一个也不剩才走的方法，所以直接关闭界面
                        finish();
                    }
                }
            }
        } else {
            ToastUtils.showTipNow(R.string.album_detail_remove_photo_failed, ToastUtils.TipType.TYPE_ORANGE);
        }
        dismissLoadingDialog();
    }

    /**
     * Only code 2 (removed) events are applied. If the stored target was among the removed photos,
     * selectTargetPage finds no match and the pager stays where the adapter left it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudImagesEvent event) {
        if (event.count != 2) {
            return;
        }
        if (isShellMode) {
            // Each CloudImageInfo is wrapped as a CloudImageItem so that removeAll on shareItems
            // compares entries of the same type.
            ArrayList<CloudImageItem> removeItems = new ArrayList<>();
            for (CloudImageInfo imageInfo : event.images) {
                removeItems.add(new CloudImageItem(imageInfo));
            }
            if (removeItems.size() > 0) {
                if (shareItems != null && shareItems.removeAll(removeItems)) {
                    pagerAdapter.notifyDataSetChanged();
                    selectTargetPage();
                }
            }
        } else {

            // images holds AbsImageInfo, so the event's infos can be removed directly.
            ArrayList<AbsImageInfo> removeItems = new ArrayList<>();
            for (CloudImageInfo imageInfo : event.images) {
                removeItems.add(imageInfo);
            }
            if (removeItems.size() > 0) {
                if (images != null && images.removeAll(removeItems)) {
                    pagerAdapter.notifyDataSetChanged();
                    selectTargetPage();
                }
            }

        }

    }

    /**
     * Makes the content clear the system bars. On Lollipop and newer the window draws the system
     * bar backgrounds; with status bar tint both top views grow by the status bar height, and with
     * a navigation bar the bottom function view grows by its height. It must run after
     * initBottomBar has looked those views up, otherwise the adjust methods return without any
     * change.
     */
    private void initStatusBarPadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        if (getTintManager().isStatusBarTintEnabled()) {
            // 状态栏标题增加高度
            adjustTopHeight(getTintManager().getConfig().getStatusBarHeight());
        }
        if (hasNavigationBar()) {
            // 导航栏增加高度
            adjustBottomHeight(getTintManager().getConfig().getNavigationBarHeight());
        }
    }

    /**
     * Adds space to the current height of both top views, for example a 120px bar with a 63px
     * status bar becomes 183px; calling it twice would add the space twice.
     */
    private void adjustTopHeight(int space) {
        if (topNormalView == null || topCommitView == null) {
            return;
        }
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) topNormalView.getLayoutParams();
        param.height += space;
        topNormalView.setLayoutParams(param);

        param = (RelativeLayout.LayoutParams) topCommitView.getLayoutParams();
        param.height += space;
        topCommitView.setLayoutParams(param);
    }

    /**
     * Grows the bottom function view by the navigation bar height; it is skipped while the view is
     * null.
     */
    private void adjustBottomHeight(int space) {
        if (bottomFunctionView != null) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) bottomFunctionView.getLayoutParams();
            param.height += space;
            bottomFunctionView.setLayoutParams(param);
        }
    }


    /**
     * Resets targetPhotoId, then reads either the data uri of an ACTION_VIEW intent or the extras
     * set by the starters. A Throwable stops parsing at that point and leaves the later fields at
     * their defaults.
     */
    private void parseIntent() {
        targetPhotoId = "";
        Intent intent = getIntent();
        if (intent != null) {
            try {
                String action = intent.getAction();
                // For ACTION_VIEW, one ImageInfo is built from the data uri: content uris are
                // resolved to a file path through the ContentResolver, other schemes use the uri
                // path as it is; fromType becomes 5 and the target is that image's key.
                if (!TextUtils.isEmpty(action) && (Intent.ACTION_VIEW.equals(action))) {
                    if (this.images != null) {
                        this.images.clear();
                    }
                    AbsImageInfo imageInfo = new ImageInfo();
                    Uri targetUri = intent.getData();
                    if (targetUri != null) {
                        String targetScheme = targetUri.getScheme();
                        if (targetScheme != null && ContentResolver.SCHEME_CONTENT.equals(targetScheme)) {
                            imageInfo.path = ImageInfoUtils.getDataPath(targetUri, getContentResolver());
                        } else {
                            imageInfo.path = targetUri.getPath();
                        }
                        this.images.add(imageInfo);
                        fromType = 5;
                        targetPhotoId = imageInfo.getKey();
                    }
                } else {
                    // Starter path: fromType falls back to 1 when key_from is missing.
                    targetPhotoId = intent.getStringExtra("photo_id");
                    fromType = intent.getIntExtra("key_from", 1);
                }
                albumName = intent.getStringExtra("photo_in_who_album_name");
                albumId = intent.getIntExtra("photo_in_who_album_id", 0);
                noFunction = intent.getBooleanExtra("no_function", false);
                intent.getBooleanExtra("only_download", false);

                cloudFaceId = intent.getIntExtra("cloud_face_id", -1);

                /** 解析share指令 **/
                isShellMode = intent.getBooleanExtra("is_shell_mode", false);
                // uin defaults to 0 and groupId to null when the extras are absent; both are used
                // later for shared-album keys and agents.
                uin = intent.getLongExtra("uin", 0L);
                groupId = intent.getStringExtra("group_id");
                isShare = intent.getBooleanExtra("key_share", false);
                keyFromBaby = intent.getBooleanExtra("key_from_baby", false);

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies the saved-instance values first, then fills the list for the current mode from the
     * matching static pending list. It returns false when that list ends up empty, and onCreate
     * then finishes. It branches on isShellMode, so parseIntent must run before it.
     */
    private boolean restoreState(Bundle bundle) {
        if (bundle != null) {
            this.pagerLocked = bundle.getBoolean("isLocked", false);
            // Without a saved photo id, the value from parseIntent is kept.
            this.targetPhotoId = bundle.getString("photo_id", targetPhotoId); //如果是意外销毁要保存的
            // When a bundle exists, it replaces fromType, using 1 when the key is missing.
            this.fromType = bundle.getInt("key_from", 1);
        }
        if (isShellMode) {
            if (pendingShareItems == null) {
                shareItems.clear();
            } else {
                shareItems.clear();
                ArrayList<CloudImageItem> sourceInfoList = pendingShareItems;
                this.shareItems.addAll(sourceInfoList);
            }
            if (this.shareItems == null || this.shareItems.size() <= 0) {
                return false;
            }
        } else {
            if (pendingImages == null) {
                this.images.clear();
            } else {
                this.images.clear();
                ArrayList<AbsImageInfo> sourceInfoList = pendingImages;
                this.images.addAll(sourceInfoList);
            }
            if (this.images == null || this.images.size() <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The order matters: initBottomBar looks up the top and bottom views that initStatusBarPadding
     * resizes, and initPager applies the pagerLocked value restored earlier. The one-shot pre-draw
     * listener on the root waits for the first layout so that prepareCropBounds can read measured
     * heights.
     */
    private void initViews() {
        initBottomBar();
        initPager();

        this.initStatusBarPadding();

        this.screenWidth = ScreenUtils.getScreenWidth(this);
        this.screenHeight = ScreenUtils.getScreenHeight(this);

        this.rootLayout = findViewById(R.id.root_layout);
        new RootLayoutHelper(this.rootLayout);

        rootLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so that the listener acts on the first frame only; returning true
                // lets that frame draw.
                rootLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                prepareCropBounds();
                return true;
            }
        });
        // When the first page is a GIF or a video, the bar gets setMenuEnable(4).
        if (ImageInfoUtils.isGif(getCurrentInfo()) || ImageInfoUtils.isVideo(getCurrentInfo())) {
            if (bottomEditorBar != null) {
                bottomEditorBar.setMenuEnable(4);
            }
        }
    }

    /**
     * The menu set depends first on isShare, then on fromType. keyFromBaby and fromType also pick
     * the value passed to updateItemAt.
     */
    private void initBottomBar() {
        bottomEditorBar = (BottomEditorBar) findViewById(R.id.bottom_editor_bar);
        if (isShare) {
            bottomEditorBar.replaceMenuItems(1, 3, 4, 16);
            bottomEditorBar.updateMenuItem(2, true, 0, R.string.cloud_album_invited_delete_backup);
            bottomEditorBar.setMenuItemMarked(4, false);
            bottomEditorBar.updateMenuItem(4, true, R.mipmap.icon_bottom_menu_moment, R.string.make_video_title);
            if (keyFromBaby) {
                bottomEditorBar.updateItemAt(2002, 620);
            } else {
                bottomEditorBar.updateItemAt(2002, 621);
            }

        } else if (fromType == 25) {
            bottomEditorBar.replaceMenuItems(1, 3, 5, 16, 7, 11);
            bottomEditorBar.resetMenuItems(13, 4, 17);
            bottomEditorBar.setMenuItemMarked(4, false);
            bottomEditorBar.updateMenuItem(4, true, R.mipmap.icon_bottom_menu_moment, R.string.make_video_title);
            bottomEditorBar.updateItemAt(2002, 603);
        } else {
            if (fromType != 68 && fromType != 49) {
                bottomEditorBar.replaceMenuItems(1, 3, 4, 5, 16, 11);
            } else {
                bottomEditorBar.replaceMenuItems(1, 3, 4, 13, 16, 11);
            }
            bottomEditorBar.resetMenuItems(7, 17);
            bottomEditorBar.setMenuItemMarked(4, false);
            bottomEditorBar.updateMenuItem(4, true, R.mipmap.icon_bottom_menu_moment, R.string.make_video_title);
            if (fromType == 68) {
                bottomEditorBar.updateMenuItem(13, true, R.mipmap.bottom_bar_remove_black, R.string.remove);
                bottomEditorBar.updateItemAt(2002, 602);
            } else if (fromType == 84) {
                bottomEditorBar.updateItemAt(2002, 604);
            } else if (fromType == 20) {
                bottomEditorBar.updateItemAt(2002, 601);
            }
        }
        bottomEditorBar.setMore(false);
        // Both the view click listener and the menu item listener are this activity, so menu taps
        // arrive in onItemAction and onItemState.
        bottomEditorBar.setOnClickListener(this);
        bottomEditorBar.setOnMenuItemClickListener(this);
        bottomEditorBar.showBar(false);


        // 顶部
        topNormalView = findViewById(R.id.detail_photo_top_normal_view);
        // 底部
        bottomFunctionView = (LinearLayout) findViewById(R.id.detail_photo_bottom_function_view);
        // The local viewers' function cells: this viewer's actions are in bottomEditorBar, the bar it shows and slides.
        bottomFunctionView.setVisibility(View.GONE);

        topCommitView = findViewById(R.id.detail_photo_top_commit_view);

        momentTipView = (TextView) findViewById(R.id.iv_moment_tip);
        // Tip text comes from preferences, with the play-this-moment string as the default.
        momentTipView.setText(PrefStore.getInstance().getString("P_M_G_T_S", GalleryActionUtils.getString(R.string.play_this_moment)));
        topCommitView.setVisibility(View.INVISIBLE);

        // The viewer starts in view mode; startRotateEdit switches it to 1.
        viewMode = 0;

        uploadButton = findViewById(R.id.detail_photo_upload_btn);
        uploadButton.setOnClickListener(this);

        rotationButton = findViewById(R.id.detail_photo_rotation_btn);
        rotationButton.setOnClickListener(this);
        // INVISIBLE keeps the bar's layout space, and scheduleBottomSlide returns early under
        // noFunction, so the bar is never slid in.
        if (noFunction) {
            bottomEditorBar.setVisibility(View.INVISIBLE);
            momentTipView.setVisibility(View.GONE);
        }
        momentTipView.setVisibility(View.GONE);

        /*
         * 涂鸦
         */
        drawButton = findViewById(R.id.detail_photo_draw_btn);
        drawButton.setVisibility(View.GONE);
        drawButton.setOnClickListener(this);

        drawManButton = findViewById(R.id.detail_photo_draw_man_new);

        lockButton = findViewById(R.id.detail_photo_lock_new);

        View backbtn = findViewById(R.id.detail_photo_back_btn);
        backbtn.setOnClickListener(this);
        View okbtn = findViewById(R.id.detail_photo_ok_btn);
        okbtn.setOnClickListener(this);
        View cancelbtn = findViewById(R.id.detail_photo_cancel_btn);
        cancelbtn.setOnClickListener(this);

        drawManButton.setVisibility(View.GONE);
        // The lock button shows while the stored flag is true (default true); menu 7 in
        // onItemAction clears the flag and hides the button.
        if (PrefStore.getInstance().getBoolean("D_M_F_L_N", true)) {
            lockButton.setVisibility(View.VISIBLE);
        } else {
            lockButton.setVisibility(View.GONE);
        }
    }


    /**
     * baseRequest decodes with fit-center, skips the memory cache, prefers ARGB_8888 and has no
     * cross-fade. After the adapter is attached, focusTargetPhoto moves to the target page and the
     * adapter is refreshed; the crop overlay starts invisible with an empty rect until
     * prepareCropBounds gives it real bounds.
     */
    private void initPager() {
        baseRequest = Glide.with(this).asDrawable()
                .transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition())
                .apply(
                        RequestOptions.fitCenterTransform()
                                .skipMemoryCache(true)
                                .format(DecodeFormat.PREFER_ARGB_8888)
                );
        pagerAdapter = new CloudPhotoPagerAdapter(this);
        viewPager = (PhotoViewPager) findViewById(R.id.photo_view_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setLocked(pagerLocked);
        cropOverlay = (CropOverlayView) findViewById(R.id.CropOverlayView);
        cropOverlay.setInitialAttributeValues(2, false, 1, 1);
        cropOverlay.setVisibility(View.INVISIBLE);
        Rect rect = new Rect(0, 0, 0, 0);
        cropOverlay.setBitmapRect(rect);

        focusTargetPhoto();
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Linear scan for the first entry whose url (shell mode) or key matches targetPhotoId,
     * ignoring case. ViewPager does not report a selection when it is already on the requested
     * item, so for index 0 onPageSelected is called directly to set up the first page's menu and
     * buttons. With no match the pager stays on page 0 without that call.
     */
    private void focusTargetPhoto() {
        if (isShellMode) {
            if (shareItems == null || TextUtils.isEmpty(targetPhotoId)) {
                return;
            }
            for (int i = 0; i < shareItems.size(); i++) {
                String id = shareItems.get(i).getUrl();
                String targetId = targetPhotoId;
                if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(targetId) && id.equalsIgnoreCase(targetId)) {
                    viewPager.setCurrentItem(i);
                    if (i == 0) {
                        onPageSelected(0);
                    }
                    break;
                }
            }
        } else {
            if (images == null || TextUtils.isEmpty(targetPhotoId)) {
                return;
            }
            for (int i = 0; i < images.size(); i++) {
                String id = images.get(i).getKey();
                String targetId = targetPhotoId;
                if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(targetId) && id.equalsIgnoreCase(targetId)) {
                    viewPager.setCurrentItem(i);
                    if (i == 0) {
                        onPageSelected(0);
                    }
                    break;
                }
            }
        }

    }

    /**
     * Clears the measured image size so that the next rotateCurrentPhoto measures the new page
     * again; it runs whenever a page is selected or retargeted.
     */
    private void resetCropBounds() {
        imageWidth = 0;
        imageHeight = 0;
    }

    /**
     * Only edit mode (1) undoes the rotation and restores the normal bars; the pager is unlocked
     * in every case.
     */
    private void exitEditMode() {
        if (viewMode == 1) {
            resetRotation();
            setViewState(1);
        }
        viewPager.setLocked(false);
    }

    /**
     * Finds the current page's PhotoView by its id, which instantiateItem set to the page
     * position. The undo angle is -(rotation % 360): after three presses rotation is -270, -270 %
     * 360 is -270, so the view turns by 270 and is upright again; then the scale animates back to
     * 1 over 300 ms. viewMode is cleared even when no view is found.
     */
    private void resetRotation() {
        viewMode = 0;   //退出编辑模式

        int currentItem = viewPager.getCurrentItem();
        PhotoView photoView = (PhotoView) viewPager.findViewById(currentItem);
        if (photoView == null) {
            return;
        }
        float endAngle = 0 - rotation % 360;
        rotation = 0;
        photoView.rotateBy(endAngle, 300);
        photoView.setZoomTransitionDuration(300);
        photoView.setScale(1, true);
    }

    /**
     * Image mode means immersive system bars (KitKat and newer), tint off and dark status bar off;
     * leaving image mode turns tint and dark mode back on.
     */
    private void setSystemBarMode(boolean isImageMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            GalleryActionUtils.setImmersiveMode(isImageMode, getWindow());
        }
        setTintEnabled(!isImageMode);
        setStatusBarDarkMode(!isImageMode);
    }

    /**
     * Clears the crop measurements, then finds the entry matching targetPhotoId the same way
     * focusTargetPhoto does. If the pager already shows that index, onPageSelected is called
     * directly to refresh the page's menu and buttons, since setCurrentItem would report nothing;
     * otherwise setCurrentItem moves there and the pager reports the selection. With no match the
     * pager does not move.
     */
    private void selectTargetPage() {
        resetCropBounds(); //清空裁剪图片的测量数据
        if (isShellMode) {
            if (shareItems == null || TextUtils.isEmpty(targetPhotoId)) {
                return;
            }
            for (int i = 0; i < shareItems.size(); i++) {
                CloudImageItem imageItem = shareItems.get(i);
                if (!TextUtils.isEmpty(targetPhotoId) && !TextUtils.isEmpty(imageItem.getUrl()) && imageItem.getUrl().equalsIgnoreCase(targetPhotoId)) {
                    if (viewPager.getCurrentItem() == i) {
                        onPageSelected(i);
                    } else {
                        viewPager.setCurrentItem(i);
                    }
                    break;
                }
            }
        } else {
            if (images == null || TextUtils.isEmpty(targetPhotoId)) {
                return;
            }
            for (int i = 0; i < images.size(); i++) {
                AbsImageInfo imageInfo = images.get(i);
                if (!TextUtils.isEmpty(targetPhotoId) && !TextUtils.isEmpty(imageInfo.getKey()) && imageInfo.getKey().equalsIgnoreCase(targetPhotoId)) {
                    if (viewPager.getCurrentItem() == i) {
                        onPageSelected(i);
                    } else {
                        viewPager.setCurrentItem(i);
                    }
                    break;
                }
            }
        }

    }

    /**
     * Null, videos and GIFs cannot be rotated; any other info can.
     */
    private boolean canRotate(AbsImageInfo info) {
        if (info == null) {
            return false;
        }
        if (ImageInfoUtils.isVideo(info) || ImageInfoUtils.isGif(info)) {
            return false;
        }
        return true;
    }

    /**
     * The instanceof test is also false when viewPager is null, so onSaveInstanceState then skips
     * saving the lock state.
     */
    private boolean isPagerReady() {
        return viewPager instanceof PhotoViewPager;
    }

    /**
     * Runs once, after the first layout. The crop bounds span the pager width between the bottom
     * of the top bar and the top of the bottom bar: with a 200px top bar, a 1080x1920 pager and a
     * 150px bottom bar the rect is (0, 200, 1080, 1770). Both top bars are then moved up by their
     * measured heights, so later slide-ins start off-screen.
     */
    private void prepareCropBounds() {
        if (!layoutReady) {
            layoutReady = true;
            int top = topNormalView.getHeight();
            int bottom = viewPager.getHeight() - bottomEditorBar.getHeight();
            Rect rect = new Rect(0, top, viewPager.getWidth(), bottom);
            cropOverlay.setBitmapRect(rect);

            topNormalView.setY(-topNormalView.getMeasuredHeight());
            topCommitView.setY(-topCommitView.getMeasuredHeight());
        }
    }

    /**
     * Uploads only a photo that is not backed up yet and whose local file exists, and only after
     * checkWifiForTransfer approves. With no album name the photo goes through the general cloud
     * upload; otherwise it goes into a CloudAlbum carrying that name. Report 80131 is skipped for
     * GIFs.
     */
    private void backupCurrentPhoto() {
        AbsImageInfo imageInfo = getCurrentInfo();
        if (imageInfo == null) {
            return;
        }
        ArrayList<AbsImageInfo> imageList = new ArrayList<>();
        if (!imageInfo.isBackedUp() && new File(imageInfo.path).exists()) {
            imageList.add(imageInfo);
        }
        if (GalleryActionUtils.checkWifiForTransfer(this, 0) && imageList.size() > 0) {
            if (TextUtils.isEmpty(albumName)) {
                GalleryActionUtils.uploadImagesToCloud(this, imageList, 6);
            } else {
                CloudAlbum album = new CloudAlbum();
                album.setSourceType(0);
                album.setAlbumType(1);
                album.setSortOrder(0);
                album.setAlbumName(albumName);
                GalleryActionUtils.uploadAlbumImages(this, album, imageList, 6);
            }
            if (!ImageInfoUtils.isGif(imageInfo)) {
                ReportFacade.addItem(80131);
            }
            ReportFacade.addItem(80621);
        }
    }

    /** The photo's sha: a local photo's sha, a cloud photo's fileSha1. */
    private static String shaOf(AbsImageInfo info) {
        if (info instanceof ImageInfo) {
            return ((ImageInfo) info).sha;
        }
        return info instanceof CloudImageInfo ? ((CloudImageInfo) info).fileSha1 : null;
    }

    /**
     * Only fromType 2 can refuse: a GIF with a non-empty sha shows the not-supported toast and
     * returns false. Every other case returns true.
     */
    private boolean checkEncryptSupported() {
        if (fromType == 2) {
            AbsImageInfo info = getCurrentInfo();
            if (info != null && !TextUtils.isEmpty(shaOf(info))) {
                if (ImageInfoUtils.isGif(info)) {
                    ToastUtils.showText(getString(R.string.photo_not_support_encrypt), ToastUtils.TipType.TYPE_ORANGE);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Handles the top-bar and edit buttons; the bottom bar's menu goes through onItemAction
     * instead.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            // Sends a report when the photo is a GIF and, while logged out, one of two login
            // reports; the login prompt then runs backupCurrentPhoto from its callback.
            case R.id.detail_photo_upload_btn: {
                //上传到云相册
                AbsImageInfo info = getCurrentInfo();
                if (info != null) {
                    if (ImageInfoUtils.isGif(info)) {
                        ReportFacade.addItem(80222);
                    }
                }
                if (!AccountInfoManager.getInstance().isLoggedIn()) {
                    if (info != null && ImageInfoUtils.isGif(info)) {
                        ReportFacade.addItem(80247);
                    } else {
                        ReportFacade.addItem(80132);
                    }

                }
                LoginPrompt prompt = LoginPrompt.fromActivity(this);
                prompt.setTitle(getString(R.string.dialog_login_msg_backup));
                prompt.show(new LoginCallback() {
                    @Override
                    public void onLoginResult(boolean success) {
                        backupCurrentPhoto();
                    }
                });

                break;
            }
            // canRotate refuses videos and GIFs and the isCloud check refuses cloud photos, each
            // with a toast; a local still image enters edit mode or continues rotating.
            case R.id.detail_photo_rotation_btn: {
                if (isActionBlocked()) {
                    break;
                }
                if (!canRotate(getCurrentInfo())) {
                    ToastUtils.showText(getString(R.string.photo_not_support_rotate), ToastUtils.TipType.TYPE_ORANGE);
                    break;
                }
                AbsImageInfo info = getCurrentInfo();
                if (info != null) {
                    if (info.isCloud()) {
                        ToastUtils.showTipNow(R.string.cloud_photo_not_support_draw, ToastUtils.TipType.TYPE_ORANGE);
                        break;
                    }
                    startRotateEdit();
                    ReportFacade.addItem(80376);
                }
                break;
            }
            // In edit mode exitEditMode already sets state 1; the extra setViewState(1) also
            // brings the bars back when viewMode was not 1.
            case R.id.detail_photo_cancel_btn: {
                exitEditMode();
                setViewState(1);
                break;
            }
            // viewMode is cleared after saving so that back and taps act as in view mode again;
            // rotation keeps its value until the next startRotateEdit zeroes it.
            case R.id.detail_photo_ok_btn: {
                saveEdits();
                viewMode = 0;
                setViewState(1);
                break;
            }
            case R.id.detail_photo_back_btn: //返回
                closeActivity();
                break;
            default:
                break;
        }
    }

    /**
     * The first press (viewMode 0) switches to the edit layout, locks paging so a swipe cannot
     * leave the edited page, and zeroes rotation; every press, the first included, turns the photo
     * by another -90.
     */
    private void startRotateEdit() {
        if (viewMode == 0) {
            setViewState(2);
            viewPager.setLocked(true);
            rotation = 0;
        }
        viewMode = 1;
        rotateCurrentPhoto();
    }


    /**
     * Turns the current PhotoView by -90 over 300 ms, then picks a scale that fits the turned
     * image inside the view. Example: a 1080x1920 view showing a 1080x810 rect at scale 1 measures
     * 1080x810. After one press rotation is -90 and -90 % 180 is not 0, so the sizes swap to
     * 810x1080, and the scale is min(1080/810, 1920/1080) = min(1.33, 1.78) = 1.33.
     */
    private void rotateCurrentPhoto() {
        int currentItem = viewPager.getCurrentItem();
        PhotoView photoView = (PhotoView) viewPager.findViewById(currentItem);
        if (photoView == null) {
            return;
        }

        // Rotate
        rotation += -90;
        photoView.rotateBy(-90, 300);

        // The unscaled size is the display rect divided by the current scale; it is measured only
        // while either side is unset, and resetCropBounds clears it on page change.
        if (imageWidth <= 0 || imageHeight <= 0) {
            float baseScale = photoView.getScale();
            RectF displayRect = photoView.getDisplayRect();
            if (displayRect != null && baseScale > 0) {
                imageWidth = displayRect.width() / baseScale;
                imageHeight = displayRect.height() / baseScale;
            }
        }

        // Without a measurement the scale stays at 1.
        float endScale = 1;
        float endWidth = imageWidth;
        float endHeight = imageHeight;
        if (endWidth != 0 && endHeight != 0) {
            float viewWidth = photoView.getWidth();
            float viewHeight = photoView.getHeight();
            boolean flip = (int) rotation % 180 != 0;
            if (flip) {
                float temp = endWidth;
                endWidth = endHeight;
                endHeight = temp;
            }
            float scaleWidth = viewWidth / endWidth;
            float scaleHeight = viewHeight / endHeight;
            endScale = scaleHeight < scaleWidth ? scaleHeight : scaleWidth;
        }
        photoView.setScale(endScale, true);
    }


    /**
     * Acts only in edit mode. Cloud photos and PNGs go through saveCurrentBitmap, and the pager is
     * unlocked and the saved tip shown here; other files get the new orientation written into
     * their own EXIF by writeExifOrientation, which unlocks the pager itself.
     */
    private void saveEdits() {
        if (viewMode == 1) {
            AbsImageInfo info = getCurrentInfo();
            if (info != null) {
                if (info.isCloud() || ImageInfoUtils.isPng(info)) {
                    saveCurrentBitmap(info);
                    viewPager.setLocked(false);
                    ToastUtils.showTipNow(R.string.saved, ToastUtils.TipType.TYPE_GREEN);
                } else {
                    writeExifOrientation(info);
                }
            }
        }
    }

    /**
     * Takes the bitmap currently drawn in the page's PhotoView rather than re-reading the file. It
     * returns without saving when the view or its drawable is missing, or when the info is not
     * local.
     */
    private void saveCurrentBitmap(AbsImageInfo info) {
        int currentItem = viewPager.getCurrentItem();
        PhotoView photoView = (PhotoView) viewPager.findViewById(currentItem);
        if (photoView == null || !info.isLocal()) {
            return;
        }

        Drawable drawable = photoView.getDrawable();
        if (drawable == null) {
            return;
        }

        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        saveBitmap(bitmap, (ImageInfo) info, true);
    }

    /**
     * The name comes from the current time with a seconds pattern, IMG_ plus yyyyMMdd_HHmmss plus
     * .jpg, so two saves within the same second produce the same name.
     */
    private String buildFileName(String format) {
        String name = null;
        if (!TextUtils.isEmpty("IMG")) {
            name = "IMG_";
            name += TimelineDateUtil.formatWithPattern(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + ".jpg";
        }
        return name;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG, then stamps the EXIF orientation from rotation and
     * the source's taken date. With saveAsNew the file goes into the save folder under a timestamp
     * name, is registered as a new image whose taken date is one millisecond before the source's,
     * and becomes the target; otherwise the source file is deleted first and rewritten under the
     * same name, then ImageManager updates it. It returns false when opening the file, writing or
     * saving EXIF throws.
     */
    private boolean saveBitmap(Bitmap bitmap, ImageInfo info, boolean saveAsNew) {
        if (bitmap == null || info == null) {
            return false;
        }

        String targetPath = info.path;
        long takenDate = ImageInfoUtils.getTakenDate(info);

        File sourceFile = new File(targetPath);

        File targetDir;
        String fileName;
        if (saveAsNew) {
            targetDir = new File(StoragePaths.getSaveFolderPath());
            fileName = buildFileName(sourceFile.getName());
        } else {
            targetDir = sourceFile.getParentFile();
            fileName = sourceFile.getName();
            sourceFile.delete();
        }

        // mkdir creates only the last directory level, so the save folder's parent must already
        // exist.
        if (!targetDir.exists()) {
            targetDir.mkdir();
        }

        File targetFile = new File(targetDir, fileName);
        FileOutputStream out = null;
        boolean success;
        try {
            out = new FileOutputStream(targetFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();

            //save exif data
            ExifInterface exifInterface = new ExifInterface(targetFile.getAbsolutePath());
            int orientation = ImageUtils.exifOrientationFromDegrees((int) rotation);

            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));

            exifInterface.setAttribute(ExifInterface.TAG_DATETIME, TimelineDateUtil.formatDateTimeColon(takenDate));

            exifInterface.saveAttributes();

            if (saveAsNew) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.path = targetFile.getAbsolutePath();
                imageInfo.dateTaken = takenDate - 1;

                ImageInfoUtils.loadMetadata(imageInfo, true);
                ImageManager.getInstance().addOrUpdateImage(imageInfo);
                targetPhotoId = imageInfo.getKey();
                selectTargetPage();
            } else {
                ImageManager.getInstance().updateImage(info);
            }
            success = true;
        } catch (FileNotFoundException e) {
            success = false;
        } catch (IOException e) {
            success = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    //nothing
                }
            }
        }
        return success;
    }

    /**
     * Adds the accumulated rotation to the photo's stored orientation and writes the EXIF tag in
     * place: one press on a photo stored at 90 gives 90 + (-90) = 0. Local photos are
     * re-registered with ImageManager. Any exception is swallowed without the saved tip, and the
     * pager is unlocked either way.
     */
    private void writeExifOrientation(AbsImageInfo info) {
        try {
            ExifInterface exifInterface = new ExifInterface(info.path);
            int orientation = ImageUtils.exifOrientationFromDegrees(((int) rotation) + info.orientation);
            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exifInterface.saveAttributes();

            if (info.isLocal()) {
                ImageManager.getInstance().updateImage((ImageInfo) info);
            }
            ReportFacade.addItem(80087);
            ToastUtils.showTipNow(R.string.saved, ToastUtils.TipType.TYPE_GREEN);
        } catch (Exception e) {
            e.toString();
        }
        viewPager.setLocked(false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
    /**
     * Request code 1 returning RESULT_OK opens the lock confirmation for the current photo.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String log = "resultCode" + resultCode;
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                confirmLockPhoto();
            }
        }
    }
    /**
     * Whether the bottom bar has been sent on screen; only BottomBarSlideListener writes it, when
     * its animation starts, so it changes on the frame after scheduleBottomSlide.
     */
    boolean bottomBarShown = false;

    /**
     * Defers the slide to the next pre-draw so that the pager and bar heights are measured. It
     * does nothing under noFunction, which keeps the bar hidden.
     */
    private void scheduleBottomSlide(boolean shown, int delay) {
        if (noFunction) {
            return;
        }
        if (bottomEditorBar != null) {
            viewPager.getViewTreeObserver().addOnPreDrawListener(
                    new BottomBarSlideListener(this, shown, delay));
        }
    }

    /**
     * Makes the top bar visible and animates its Y over 300 ms to 0 when shown, or to minus its
     * height when hidden. The shown flag is updated immediately so setViewState does not start the
     * same slide twice.
     */
    private void slideTopView(boolean show, int delay) {
        if (topNormalView == null) {
            return;
        }
        topNormalView.setVisibility(View.VISIBLE);
        int h = topNormalView.getHeight();
        ObjectAnimator animator;
        if (show) {
            topViewShown = true;
            animator = ObjectAnimator.ofFloat(topNormalView, "Y", 0);
        } else {
            topViewShown = false;
            animator = ObjectAnimator.ofFloat(topNormalView, "Y", -h);
        }
        animator.setStartDelay(delay);
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Same slide for the edit commit bar, with commitViewShown updated immediately.
     */
    private void slideCommitView(boolean show, int delay) {
        if (topCommitView == null) {
            return;
        }
        topCommitView.setVisibility(View.VISIBLE);
        int h = topCommitView.getHeight();
        ObjectAnimator animator;
        if (show) {
            commitViewShown = true;
            animator = ObjectAnimator.ofFloat(topCommitView, "Y", 0);
        } else {
            commitViewShown = false;
            animator = ObjectAnimator.ofFloat(topCommitView, "Y", -h);
        }
        animator.setStartDelay(delay);
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Looks for a shared id between the photo's tag ids and TemplateSquareCache.typeIds, but only
     * in state 1 with the preference flag on and a non-empty tag list; copying the tags into a
     * HashSet keeps each lookup cheap.
     */
    final void updateMomentTip() {
        AbsImageInfo info = getCurrentInfo();
        if (info == null) {
            return;
        }
        ArrayList<Integer> typeIds = info.tagIds;
        boolean shouldShow = false;
        if (viewState == 1 && PrefStore.getInstance().getBoolean("P_M_G_T", true)
                && !CollectionUtils.isCollectionEmpty(typeIds)) {
            HashSet<Integer> cur = new HashSet<>(typeIds);
            for (int id : TemplateSquareCache.typeIds) {
                if (cur.contains(id)) {
                    shouldShow = true;
                    break;
                }
            }
        }
        if (shouldShow) {
            boolean hidden = noFunction;
        }
        momentTipView.setVisibility(View.GONE);
    }

    /**
     * Interpolates the pager background over 300 ms from the current backgroundColor to white
     * (light mode) or black. backgroundColor is rewritten on each frame, so an animation that
     * replaces a running one starts from the partly blended color instead of jumping.
     */
    private void animateBackground(boolean lightMode, int delay) {
        if (viewPager == null) {
            return;
        }
        final ArgbEvaluator e = new ArgbEvaluator();
        int from, to;
        if (lightMode) {
            from = backgroundColor;
            to = GalleryActionUtils.getColor(R.color.standard_white);
        } else {
            from = backgroundColor;
            to = GalleryActionUtils.getColor(R.color.standard_black);
        }
        final int c = from;
        final int d = to;
        Animation ani = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                backgroundColor = (Integer) e.evaluate(interpolatedTime, c, d);
                viewPager.setBackgroundColor(backgroundColor);
            }
        };
        ani.setDuration(300);
        viewPager.startAnimation(ani);
    }


    /**
     * Track where each top bar was last sent, so setViewState starts a slide only when the
     * position actually has to change.
     */
    private boolean topViewShown = false;
    private boolean commitViewShown = false;

    /**
     * Central bar controller, and viewState is stored before any branch runs. State 0 hides all
     * bars on a black background with immersive system bars; 2 is the rotate-edit layout with the
     * commit bar and the bottom bar shown and the normal top bar hidden; -1 hides the top and
     * bottom bars instantly and marks them hidden so the next state 1 slides them in; any other
     * value, in the calls here 1, shows the normal top and bottom bars on white and checks the
     * moment tip.
     */
    public void setViewState(int state) {
        this.viewState = state;
        if (state == 0) {
            //知道要全部隐藏，就什么都不要显示
            if (topViewShown) {
                slideTopView(false, 0);
            }

            if (commitViewShown) {
                slideCommitView(false, 0);
            }

            if (bottomBarShown) {
                scheduleBottomSlide(false, 0);
            }

            animateBackground(false, 0);

            setSystemBarMode(true);

            momentTipView.setVisibility(View.GONE);
        } else if (state == 2) {
            if (topViewShown) {
                slideTopView(false, 0);
            }

            if (!commitViewShown) {
                slideCommitView(true, 0);
            }

            if (!bottomBarShown) {
                scheduleBottomSlide(true, 0);
            }

            setSystemBarMode(false);
        } else if (state == -1) {
            // Only the visibility changes here; the views keep their Y, so the next slide-in
            // animates from wherever they were.
            topNormalView.setVisibility(View.INVISIBLE);
            bottomEditorBar.setVisibility(View.INVISIBLE);
            bottomBarShown = false;
            topViewShown = false;
        } else {
            setSystemBarMode(false);

            if (!topViewShown) {
                slideTopView(true, 0);
            }

            if (commitViewShown) {
                slideCommitView(false, 0);
            }

            if (!bottomBarShown) {
                scheduleBottomSlide(true, 0);
            }

            animateBackground(true, 0);
            updateMomentTip();
        }
    }

    /**
     * Finishes with no transition animation, unlike the zoom-out used after locking or menu 7.
     */
    private void closeActivity() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * A long press opens the info popup; returning false leaves the press unconsumed.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            showPhotoInfo();
            return false;
        }
    };

    /**
     * Returns without a popup when functions are off, the activity is finishing, the index is past
     * the list, or there is no info. For a video whose width is 0, width and height are read once
     * with MediaMetadataRetriever and stored on the info so that later popups reuse them; any
     * failure leaves them at 0. The popup shows the path (or a cloud label), file size, WxH and
     * taken date, anchored at the bottom above the navigation bar.
     */
    private void showPhotoInfo() {
        if (images == null && shareItems == null) {
            //奔溃处理
            return;
        }

        if (viewPager == null) {
            return;
        }

        if (noFunction) {
            return;
        }

        if (isShellMode) {
            if (viewPager.getCurrentItem() >= shareItems.size()) {
                return;
            }
        } else {
            if (viewPager.getCurrentItem() >= images.size()) {
                return;
            }
        }
        if (isFinishing()) {
            return;
        }
        AbsImageInfo info = getCurrentInfo();
        if (info == null) {
            return;
        }

        if (ImageInfoUtils.isVideo(info)) {
            try {
                if (info.width == 0) {
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    try {
                        mmr.setDataSource(info.path);
                        String d = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        int width = Integer.parseInt(d);
                        info.width = width;
                        String d1 = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        int height = Integer.parseInt(d1);
                        info.height = height;
                    } catch (Exception e) {
                    } finally {
                        try {
                            mmr.release();
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        View contentView = LayoutInflater.from(this).inflate(R.layout.pic_detail_popup, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tool_bar_black)));
        StringBuilder builder = new StringBuilder();
        if (info.isCloud()) {
            builder.append("    ").append(getString(R.string.picture_path_cloud));
        } else {
            builder.append("    ").append(info.path);
        }
        if (!ImageInfoUtils.isVideo(info)) {
            ((TextView) contentView.findViewById(R.id.pic_detail_title)).setText(getString(R.string.picture_detail));
            ((TextView) contentView.findViewById(R.id.path_info)).setText(builder.toString());
            builder.delete(0, builder.length());
            builder.append("    ").append(FileSizeUtil.formatFileSize(info.size));
            ((TextView) contentView.findViewById(R.id.size_info)).setText(builder.toString());
            builder.delete(0, builder.length());
            builder.append("    ").append(info.width).append("x").append(info.height);
            ((TextView) contentView.findViewById(R.id.resolution_info)).setText(builder.toString());
            builder.delete(0, builder.length());
            builder.append("    ").append(DateFormat.format("yyyy/MM/dd h:mmaa", ImageInfoUtils.getTakenDate(info)));
            ((TextView) contentView.findViewById(R.id.date_info)).setText(builder.toString());
        } else {
            ((TextView) contentView.findViewById(R.id.pic_detail_title)).setText(getString(R.string.video_detail));
            ((TextView) contentView.findViewById(R.id.path_info)).setText(builder.toString());
            builder.delete(0, builder.length());
            builder.append("    ").append(FileSizeUtil.formatFileSize(info.size));
            ((TextView) contentView.findViewById(R.id.size_info)).setText(builder.toString());
            builder.delete(0, builder.length());
            builder.append("    ").append(info.width).append("x").append(info.height);
            ((TextView) contentView.findViewById(R.id.resolution_info)).setText(builder.toString());
            builder.delete(0, builder.length());
            builder.append("    ").append(DateFormat.format("yyyy/MM/dd h:mmaa", ImageInfoUtils.getTakenDate(info)));
            ((TextView) contentView.findViewById(R.id.date_info)).setText(builder.toString());
        }


        popupWindow.setTouchable(true);
        // Any touch dismisses the popup; returning false still lets the touch reach the popup's
        // content.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();

                return false;
            }
        });

        // The bottom offset equals the navigation bar height when there is one, and 0 otherwise.
        int bottomPadding = ScreenUtils.hasNavigationBar(this)
                ? ScreenUtils.getNavigationBarHeight(this) : 0;
        popupWindow.setAnimationStyle(R.style.popup_animation_from_bottom);
        popupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, bottomPadding);
    }

    /**
     * Copies the current shared-album photo into its owner's cloud album. The share info and the
     * album are looked up by (uin, item group id), then ShareManager.addImages runs with an agent
     * built from the album owner and group. A missing item, info or album returns without
     * feedback; the result goes to showShareResultToast.
     */
    public void shareCurrentPhoto() {
        if (shareItems == null) {
            return;
        }
        CloudImageItem imageItem = shareItems.get(viewPager.getCurrentItem());
        if (imageItem == null) {
            return;
        }

        CloudShareImageInfo imageInfo = (CloudShareImageInfo) loadShareInfo(imageItem);
        if (imageInfo == null) {
            return;
        }

        CloudAlbum cloudAlbum = com.tencent.gallerymanager.cloudshare.ShareManager.obtainInstance().getAlbum(new ShareAlbumKey(uin, imageItem.getGroupId()));
        if (cloudAlbum == null) {
            return;
        }

        ArrayList excuteList = new ArrayList<>();
        excuteList.add(imageInfo);
        AgentInfo agentInfo = new AgentInfo(true, 1, cloudAlbum.getOwnerUin(), cloudAlbum.getGroupId());
        ShareManager.getInstance().addImages(cloudAlbum.getAlbumId(), 9000002, agentInfo, excuteList, (op, isSuccess, resultList) -> showShareResultToast(op, isSuccess, resultList));
    }

    /**
     * Posts to ShareManager's handler, and shows feedback only for a successful callback: op 0
     * shows the success tip, 1020 the auth-fail tip, 1018 the space-full dialog, 1021 the
     * transmit-limit dialog, and any other value the failure tip.
     */
    private void showShareResultToast(int op, boolean isSuccess, ArrayList resultList) {
        ShareManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) {
                    if (op == 0) {
                        ToastUtils.showTipNow(R.string.transmit_share_album_photo_to_cloud_album_success, ToastUtils.TipType.TYPE_GREEN);
                    } else if (op == 1020) {
                        ToastUtils.showTipNow(R.string.transmit_share_album_photo_to_cloud_album_auth_fail, ToastUtils.TipType.TYPE_ORANGE);
                    } else if (op == 1018) {
                        GalleryActionUtils.showSpaceFullDialog(CloudPhotoViewActivity.this);
                    } else if (op == 1021) {
                        com.tencent.gallerymanager.util.UIUtil.showTransmitLimitDialog(CloudPhotoViewActivity.this);
                    } else {
                        ToastUtils.showTipNow(R.string.transmit_share_album_photo_to_cloud_album_fail, ToastUtils.TipType.TYPE_ORANGE);
                    }
                }
            }
        });

    }

    /**
     * 看原图跳转逻辑
     * 1、本地原图存在，使用原图打开；
     * 2、本地原图不存在，判断是否是云端照片。
     * 2.1、是云端照片，下载原图并使用原图打开。
     */
    private void openOriginalPhoto() {
        if (getCurrentInfo() == null) {
            return;
        }
        ReportFacade.addItem(80915);

        // An existing local file is opened at once; otherwise a loading dialog appears and, for
        // cloud infos, CloudCacheDownloader fetches the original, whose callbacks dismiss the
        // dialog.
        File file = new File(getCurrentInfo().path);
        if (file.exists()) {
            try {
                GalleryActionUtils.loadGifFromFile(this, getCurrentInfo().path, false, false, fromType);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ToastUtils.showTipNow(R.string.cloud_album_get_pic_fail_tips, ToastUtils.TipType.TYPE_ORANGE);
            }
        } else {
            showLoading(getString(R.string.loading));
            if (getCurrentInfo().isCloud()) {
                //云端照片，下载原图
                ArrayList<CloudImageInfo> images = new ArrayList<>();
                images.add((CloudImageInfo) getCurrentInfo());
                // onComplete opens the first downloaded path when that file exists and shows the
                // failure tip otherwise; onError shows the load-error toast.
                CloudCacheDownloader downloader = new CloudCacheDownloader(images, new CloudCacheDownloader.DownloadListener2() {
                    @Override
                    public void onProgress(int process) {
                    }

                    @Override
                    public void onError(String error) {
                        ToastUtils.showText(GalleryActionUtils.getString(R.string.load_photo_error), ToastUtils.TipType.TYPE_ORANGE);
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onComplete(ArrayList<ImageInfo> sourceInfo) {
                        dismissLoadingDialog();
                        if (new File(sourceInfo.get(0).path).exists()) {
                            try {
                                GalleryActionUtils.loadGifFromFile(CloudPhotoViewActivity.this, sourceInfo.get(0).path, false, false, CloudPhotoViewActivity.this.fromType);
                            } catch (Exception e) {
                                ToastUtils.showTipNow(R.string.cloud_album_get_pic_fail_tips, ToastUtils.TipType.TYPE_ORANGE);
                            }
                        } else {
                            ToastUtils.showTipNow(R.string.cloud_album_get_pic_fail_tips, ToastUtils.TipType.TYPE_ORANGE);
                        }
                    }
                });
                downloader.start();
            }
        }
    }

    /**
     * 云相册删除
     */
    private void deleteCurrentPhoto() {
        if (isActionBlocked()) {
            return;
        }
        // fromType 25, 84 and 28 delete the current cloud photo directly with PhotoDeleter, and on
        // success close the viewer and post ClassifyPlaceholderItem(0); every other value goes
        // through deleteCurrent, which keeps the viewer open on a neighbouring photo.
        if (fromType != 25
                && fromType != 84
                && fromType != 28) {
            deleteCurrent();
        } else {
            CloudImageInfo imageInfo = (CloudImageInfo) getCurrentInfo();
            final ArrayList<AbsImageInfo> items = new ArrayList<>();
            items.add(imageInfo);
            PhotoDeleter deleter = new PhotoDeleter();
            PhotoDeleter.DeleteCallback callback = new PhotoDeleter.DeleteCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onError() {
                }

                @Override
                public void onSuccess() {
                    viewMode = 0;
                    setViewState(1);
                    finish();

                    EventBus.getDefault().post(new ClassifyPlaceholderItem(0));
                    if (fromType == 25) {
                        ReportFacade.addItem(84780);
                    }

                }

                @Override
                public void onResult(ArrayList<AbsImageInfo> removedItems) {
                    if (fromType == 25) {
                        ReportFacade.addItem(84779);
                    }
                }
            };
            // fromType 28 deletes as a shared-album member through an agent built from uin and
            // groupId, with no tip text; 25 and 84 confirm with the cloud delete title formatted
            // with the item count, here 1.
            if (fromType == 28) {
                AgentInfo agentInfo = new AgentInfo(true, 1, uin, groupId);
                deleter.deleteWithAgent(PhotoDeleter.PhotoSource.SHARE, true, this, items, agentInfo, callback);
            } else {
                if (fromType == 25) {
                    ReportFacade.addItem(84778);
                }
                deleter.deleteWithTips(PhotoDeleter.PhotoSource.COMMON_CLOUD, false, this, items, String.format(GalleryActionUtils.getString(R.string.cloud_delete_title), items.size()), GalleryActionUtils.getString(R.string.cloud_delete_sub_title), callback);
            }
        }
    }

    /**
     * Deletes the current photo after confirmation. onResult picks the neighbour from the list
     * size at that moment: with 5 entries, index 4 (the last) gives 3 and index 2 gives 3, while a
     * single entry gives -1 and the viewer closes. onSuccess removes the item from the mode's
     * list, reports it, refreshes the adapter and returns to the stored target; cancel restores
     * state 1.
     */
    private void deleteCurrent() {
        final AbsImageInfo deleteItem = getCurrentInfo();
        if (deleteItem == null) {
            return;
        }
        final ArrayList<AbsImageInfo> items = new ArrayList<>(1);
        items.add(deleteItem);

        PhotoDeleter deleter = new PhotoDeleter();
        deleter.deleteWithTips(PhotoDeleter.PhotoSource.COMMON_CLOUD, false, this, items, String.format(GalleryActionUtils.getString(R.string.cloud_delete_title), items.size()), GalleryActionUtils.getString(R.string.cloud_delete_sub_title), new PhotoDeleter.DeleteCallback() {
            @Override
            public void onCancel() {
                setViewState(1);
            }

            @Override
            public void onError() {
            }

            @Override
            public void onSuccess() {
                if (items.size() > 0) {
                    if (isShellMode) {
                        //还原成CloudImageItem
                        ArrayList<CloudImageItem> remvoveItems = CloudImageItem.fromAbsList(items);
                        if (shareItems != null) {
                            shareItems.removeAll(remvoveItems);
                        }
                    } else {
                        if (images != null) {
                            images.removeAll(items);
                        }
                    }
                    CloudOperationReporter.getInstance().reportOperation(CloudPhotoViewActivity.this, items, 0, 4);
                    pagerAdapter.notifyDataSetChanged();
                    selectTargetPage();
                }
                viewMode = 0;
                setViewState(1);
            }

            @Override
            public void onResult(ArrayList<AbsImageInfo> removedItems) {
                // State -1 keeps the bars hidden while the pager moves to the neighbour.
                setViewState(-1);
                ReportFacade.addItem(80089);
                ReportFacade.addItem(80375);
                int nextIndex = -1;
                if (isShellMode) {
                    if (shareItems != null && shareItems.size() > 0) {
                        int currentIndex = viewPager.getCurrentItem();
                        if (currentIndex >= shareItems.size() - 1) {
                            nextIndex = currentIndex - 1;
                        } else {
                            nextIndex = currentIndex + 1;
                        }
                    }
                    if (nextIndex >= 0 && shareItems != null && nextIndex < shareItems.size()) {
                        targetPhotoId = shareItems.get(nextIndex).getUrl();
                        cropOverlay.setVisibility(View.INVISIBLE);
                        viewPager.setLocked(false);
                    } else {
                        CloudPhotoViewActivity.this.finish();
                    }
                } else {
                    if (images != null && images.size() > 0) {
                        int currentIndex = viewPager.getCurrentItem();
                        if (currentIndex >= images.size() - 1) {
                            nextIndex = currentIndex - 1;
                        } else {
                            nextIndex = currentIndex + 1;
                        }
                    }
                    if (nextIndex >= 0 && images != null && nextIndex < images.size()) {
                        targetPhotoId = images.get(nextIndex).getKey();
                        cropOverlay.setVisibility(View.INVISIBLE);
                        viewPager.setLocked(false);
                    } else {
                        // 相册是没得删除了，直接离开
                        CloudPhotoViewActivity.this.finish();
                    }
                }
            }
        });
    }

    // 从影集中移除照片
    private void removeFromAlbum() {
        // fromType 49 deletes the photo like an ordinary delete; 68 asks to remove it from face
        // cluster cloudFaceId, using its key as the id; any other value removes the current shell
        // item from album albumId after a confirmation dialog.
        if (fromType == 49) {
            deleteCurrent();
        } else if (fromType == 68) {
            AbsImageInfo imageInfo = getCurrentInfo();
            getShareItemAt();

            if (imageInfo == null || cloudFaceId == -1) {
                return;
            }
            String sha = imageInfo.getKey();
            if (TextUtils.isEmpty(sha)) {
                return;
            }
            ArrayList<String> removeIds = new ArrayList<>();
            String showlog = "remove sha:" + sha;
            removeIds.add(sha);
            FaceClusterPhotosActivity.showRemoveFromClusterDialog(this, getClass(), cloudFaceId, removeIds);
        } else {
            final CloudImageItem imageItem = getShareItemAt();

            if (imageItem == null || albumId == 0) {
                return;
            }
            final ArrayList<CloudImageItem> remove = new ArrayList<>();
            remove.add(imageItem);
            // The item is first resolved to a CloudImageInfo by a CloudImageLoader in NORMAL
            // status; the dialog is built on the UI thread and skipped if the activity is no
            // longer alive by then.
            CloudImageLoader loader = new CloudImageLoader(PhotoStatus.NORMAL);
            loader.loadItems(remove, false, new ResultCallback<CloudImageInfo>() {
                @Override
                public void onResult(final ArrayList<CloudImageInfo> cloudImages) {
                    CloudPhotoViewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ReportFacade.addItem(80578);
                            if (!isActivityAlive()) {
                                return;
                            }
                            DialogManager.DialogBuilder b = new DialogManager.DialogBuilder(CloudPhotoViewActivity.this,
                                    AlbumDetailActivity.class);
                            b.setTitle(getString(R.string.has_remove_from_album));
                            b.setMessage(getString(R.string.has_remove_from_album_dialog_msg));
                            b.setPositiveButton(getString(R.string.remove), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ReportFacade.addItem(84781);

                                    if (fromType == 25) {
                                        ReportFacade.addItem(84783);
                                    }

                                    showLoading(getString(R.string.waiting_please));
                                    // The confirmed removal goes through fetchPageDefault with the
                                    // album id and the loaded infos; its callback only sends
                                    // success reports when retcode is 0 and leaves the pager
                                    // unchanged.
                                    CloudImageManager.getInstance().fetchPageDefault(albumId, cloudImages, new PhotoMover.MoveCallback() {
                                        @Override
                                        public void onResult(int retcode, boolean canceled, ArrayList<CloudImageInfo> succeed) {
                                            if (retcode == 0) {
                                                ReportFacade.addItem(84782);
                                                if (fromType == 25) {
                                                    ReportFacade.addItem(84784);
                                                }
                                            }

                                        }
                                    });
                                }
                            });
                            b.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            b.createDialog(2).show();
                        }
                    });
                }
            });
        }

    }

    /**
     * Confirmation dialog for locking the current photo, with a different message for cloud and
     * local photos. On confirm a loading dialog appears, checkNetworkCallback gates the work, and
     * its onBound runs PrivacySyncManager.downloadFromCloud on a one-item list; the upload
     * callback, whatever its error code, dismisses the dialog and closes the viewer with a
     * zoom-out.
     */
    private void confirmLockPhoto() {
        // The list is filled before the alive check, so the dialog's callbacks act on the photo
        // that was current when the dialog opened.
        final ArrayList b = new ArrayList<>();
        b.add(getCurrentInfo());

        if (!isActivityAlive()) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(CloudPhotoViewActivity.this, getClass());
        builder.setTitleRes(R.string.privacy_lock_photo_tips_title);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoading(getString(R.string.encrypting_waiting));
                GalleryActionUtils.checkNetworkCallback(CloudPhotoViewActivity.this, 2, new OnRebindCallback() {
                    @Override
                    public void onBound(ViewDataBinding binding) {
                        super.onBound(binding);
                        PrivacySyncManager.getInstance().downloadFromCloud(b, new CloudAlbumUploader.UploadCallback() {
                            @Override
                            public void onResult(int errCode, boolean isCanceled, ArrayList<CloudImageInfo> createdImages, ArrayList<ImageInfo> failedItems) {
                                CloudPhotoViewActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoadingDialog();
                                        CloudPhotoViewActivity.this.finish();
                                        overridePendingTransition(R.anim.activity_close_enter_anim,
                                                R.anim.activity_close_exit_zoom_out);
                                    }
                                });
                            }
                        });
                    }
                });

            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        if (getCurrentInfo().isCloud()) {
            builder.setMessage(getString(R.string.privacy_lock_cloud_photo_tips_content));
        } else {
            builder.setMessage(getString(R.string.privacy_lock_photo_tips_content));
        }


        builder.createDialog(2).show();
    }

    /**
     * Reports the whole seconds spent on currentPageIndex: 2700 ms since viewStartTime gives 2. It
     * reads only images, which restoreState fills outside shell mode, and skips an index of -1 or
     * past the end. After a report the index is -1 and the timer restarts, so the same interval is
     * not reported twice.
     */
    private void reportViewDuration() {
        if (images == null || currentPageIndex >= images.size() || currentPageIndex <= -1) {
            return;
        }
        AbsImageInfo image = images.get(currentPageIndex);
        final int durationSec = (int) ((System.currentTimeMillis() - viewStartTime) / 1000);
        CloudOperationReporter.getInstance().reportOperationWithExtra(this, image, 0, 0, String.valueOf(durationSec));
        currentPageIndex = -1;
        viewStartTime = System.currentTimeMillis();
    }



    /**
     * Clears the message, then dismisses; it does nothing when the dialog is null or not showing.
     */
    private void dismissLoadingDialogIfShowing() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setMessage("");
            loadingDialog.dismiss();
        }
    }

    /**
     * Resolves the info on each call. In shell mode the current CloudImageItem goes through
     * loadShareInfo or loadCloudInfo, so repeated calls repeat those lookups and can return null
     * for items the managers no longer know. Outside shell mode it is the images entry, and an
     * index out of range gives null; if shareItems is null in shell mode, the code falls through
     * to images.
     */
    final AbsImageInfo getCurrentInfo() {
        if (viewPager != null) {
            int currentItem = viewPager.getCurrentItem();
            if (isShellMode) {
                if (shareItems != null) {
                    if (currentItem >= 0 && currentItem < shareItems.size()) {
                        CloudImageItem imageItem = shareItems.get(currentItem);
                        return imageItem.isShareItem() ? loadShareInfo(imageItem) : loadCloudInfo(imageItem);
                    }
                    return null;
                }
            }
            if (images != null && currentItem >= 0 && currentItem < images.size()) {
                return images.get(currentItem);
            }
        }
        return null;
    }

    /**
     * Returns the raw CloudImageItem only in shell mode with a valid index, and null otherwise.
     */
    private CloudImageItem getShareItemAt() {
        if (viewPager != null) {
            int currentItem = viewPager.getCurrentItem();
            if (isShellMode) {
                if (shareItems != null && currentItem >= 0 && currentItem < shareItems.size()) {
                    return shareItems.get(currentItem);
                }
            }
        }
        return null;
    }

    /**
     * Tries three sources in order: CloudImageManager's cache by id, a query by the item, then the
     * database by id; the database result is returned even when it is null.
     */
    private AbsImageInfo loadCloudInfo(CloudImageItem item) {
        if (item == null) {
            return null;
        }

        CloudImageInfo info = CloudImageManager.getInstance().getCachedImage(item.getId());
        if (info == null) {
            info = CloudImageManager.getInstance().getImageByQuery(item);
        }
        if (info == null) {
            return CloudImageManager.getInstance().getImageFromDb(item.getId());
        }
        return info;
    }

    /**
     * Shared-album infos are keyed by (uin, item group id) and looked up by the item url.
     */
    private AbsImageInfo loadShareInfo(CloudImageItem item) {
        if (item == null) {
            return null;
        }
        ShareAlbumKey albumKey = new ShareAlbumKey(uin, item.getGroupId());
        String id = item.getUrl();
        return com.tencent.gallerymanager.cloudshare.ShareManager.obtainInstance().getImage(albumKey, id);
    }

    /**
     * Returns false in any edit mode, undoing the rotation when the mode is 1, so back leaves edit
     * mode instead of the viewer.
     */
    private boolean handleBackKey() {
        boolean shouldClose = true;
        if (viewMode != 0) {
            if (viewMode == 1) {
                exitEditMode();
            }
            shouldClose = false;
        }
        return shouldClose;
    }

    /**
     * Back is handled here without calling super: it closes the viewer with no transition or, in
     * edit mode, only leaves edit mode.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean shouldClose = handleBackKey();
            if (shouldClose) {
                closeActivity();
            }
            return shouldClose;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The order matters: parseIntent sets isShellMode, then restoreState fills that mode's list
     * and may replace targetPhotoId. An empty list finishes the activity before any EventBus
     * registration or view setup. The isRegistered check avoids registering twice, which EventBus
     * rejects with an exception.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent();
        if (!restoreState(savedInstanceState)) {
            finish();
            return;
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_detail_photo);
        initViews();
        updateTintColor();
        if (com.tencent.gallerymanager.util.StatusBarUtil.isTintSupported()) {
            getTintManager().setEnabled(true);
            getTintManager().setStatusBarTint(R.color.standard_trans_black, false);
        }
    }

    /**
     * Reports the last viewing interval, dismisses the dialog, unregisters from EventBus and the
     * pager, and clears Glide's memory cache.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        reportViewDuration();
        dismissLoadingDialogIfShowing();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        Glide.get(getApplicationContext()).clearMemory();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Message id 1048710 returns the viewer to state 1 unless the bars are fully hidden (state 0).
     */
    @Override
    public void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        if (msg.what == 1048710 && viewState != 0) {
            setViewState(1);
        }
    }

    /**
     * Menus 3, 16, 1, 17, 7 when encryption is supported, and 4 for non-GIF photos, set up request
     * with the current info and return false. Menus 2, 13 and 5, 7 when unsupported, and 4 for a
     * GIF, are handled here and return true.
     */
    @Override
    public boolean onItemAction(int menuId, ExportRequest request) {
        if (menuId == 3) {
            AbsImageInfo info = getCurrentInfo();
            request.addImageWithMode(this, info, 1);
            if (ImageInfoUtils.isGif(info)) {
                ReportFacade.addItem(80723);
            }
            return false;
        }
        // Menus 17 and 1 skip this block and reach the end, where the export mode is 6 for shared
        // or baby-album photos and 1 otherwise.
        if (menuId != 17 && menuId != 1) {
            if (menuId == 7) {
                request.addImageWithMode(this, getCurrentInfo(), 1);
                request.isPrivate = true;
                // When encryption is allowed, the first use clears the lock button's preference
                // flag and hides the button.
                if (checkEncryptSupported()) {
                    ReportFacade.addItem(80658);
                    GestureNotifier.onResult(1);
                    if (ImageInfoUtils.isGif(getCurrentInfo())) {
                        ReportFacade.addItem(80727);
                    }
                    if (PrefStore.getInstance().getBoolean("D_M_F_L_N", true)) {
                        PrefStore.getInstance().putBoolean("D_M_F_L_N", false);
                        lockButton.setVisibility(View.GONE);
                    }
                } else {
                    return true;
                }
                return false;
            }
            if (menuId == 16) {
                AbsImageInfo info = getCurrentInfo();
                request.addImageWithMode(this, info, 1);
                if (isShare && info instanceof CloudShareImageInfo) {
                    CloudShareImageInfo shareInfo = (CloudShareImageInfo) info;
                    ShareAlbum album = new ShareAlbum();
                    album.setOwnerUin(shareInfo.albumId);
                    album.setAlbumId(shareInfo.albumType);
                    request.shareAlbum = album;
                }
                return false;
            }
            if (menuId == 4) {
                AbsImageInfo info = getCurrentInfo();
                if (ImageInfoUtils.isGif(info)) {
                    openOriginalPhoto();
                    return true;
                }
                request.addImageWithMode(this, info, 1);
                request.anchorView = rootLayout;
                request.sourceType = 7;
                return false;
            }
            if (menuId == 2) {
                shareCurrentPhoto();
                return true;
            }
            if (menuId == 13) {
                removeFromAlbum();
                return true;
            }
            if (menuId == 5) {
                deleteCurrentPhoto();
            }
            // Menu ids not listed above are also consumed by returning true.
            return true;
        }
        AbsImageInfo info = getCurrentInfo();
        request.addImageWithMode(this, info, (isShare || keyFromBaby) ? 6 : 1);
        return false;
    }

    /**
     * Event type 107 carries RemoveClusterSender params; a failure shows the removal-failed tip.
     * On success, each images entry whose key equals one of the removed face ids is collected and
     * removed, and the viewer retargets the same way the ImageEvent handler does: it keeps the
     * current index, steps back one when the removed page was the last, and closes when nothing is
     * left.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FaceClusterManager.FaceClusterEvent event) {
        if (event.type != 107) {
            return;
        }
        RemoveClusterSender.RemoveClusterParams params = (RemoveClusterSender.RemoveClusterParams) event.data;
        if (!event.isSuccess()) {
            ToastUtils.showTipNow(R.string.album_detail_remove_photo_failed, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }

        if (params == null) {
            return;
        }
        if (params.faceIds == null || params.faceIds.isEmpty()) {
            return;
        }

        synchronized (images) {
            if (images == null || images.isEmpty()) {
                return;
            }
            boolean success;
            ArrayList<AbsImageInfo> targets = new ArrayList<>();
            // For each id only the first matching entry is collected, but removeAll then drops
            // every entry equal to a collected one.
            for (String id : params.faceIds) {
                for (AbsImageInfo image : images) {
                    if (image == null) {
                        continue;
                    }
                    String sha = image.getKey();
                    if (TextUtils.equals(id, sha)) {
                        targets.add(image);
                        break;
                    }
                }
            }
            try {
                success = images.removeAll(targets);
            } catch (Exception e) {
                success = false;
            }
            if (!success) {
                return;
            }
            int targetIndex = -1;
            if (images != null && images.size() > 0) {
                int currentIndex = viewPager.getCurrentItem();
                if (currentIndex == images.size()) {
                    targetIndex = currentIndex - 1;
                } else {
                    targetIndex = currentIndex;
                }
            }
            if (targetIndex >= 0 && images != null && targetIndex < images.size()) {
                targetPhotoId = images.get(targetIndex).getKey();
                viewPager.setLocked(false);
                pagerAdapter.notifyDataSetChanged();
                selectTargetPage();
            } else {
                //移动的一个也不剩才走的方法，所以直接关闭界面
                finish();
            }
        }

    }

    /**
     * Type 1 returns the pager to targetPhotoId; other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TypedEvent event) {
        switch (event.getType()) {
            case 1:
                selectTargetPage();
                break;
        }
    }

    /**
     * Builds each page as a RelativeLayout with the PhotoView at child 0 and a
     * FullScreenLoadingView at child 1, plus a play button for videos; findLoadingView and
     * onPageSelected rely on that order. The PhotoView's id is the page position, which is how the
     * activity finds the current page's view.
     */
    class CloudPhotoPagerAdapter extends PagerAdapter {

        private Context context;

        public CloudPhotoPagerAdapter(Context context) {
            this.context = context;
        }

        /**
         * Returns child 1 of the photo's parent when it is a loading view, and null when the
         * activity is gone or the child is something else.
         */
        private FullScreenLoadingView findLoadingView(PhotoView photoView) {
            if (photoView == null || !isActivityAlive()) {
                return null;
            }
            View view = ((ViewGroup) photoView.getParent()).getChildAt(1);
            if (view != null && view instanceof FullScreenLoadingView) {
                return (FullScreenLoadingView) view;
            }
            return null;
        }

        /**
         * Sends a load-time report at most once per 43200000 ms (12 hours): when this load started
         * that long after the stored time, the stored time becomes this start, and the cost is now
         * minus the PhotoView's loadStartTime. Missing infos report type -1 and size 0.
         */
        private void reportImageLoad(Target<Drawable> target, final AbsImageInfo imageInfo) {
            View geted = ((ImageViewTarget) target).getView();
            if (!(geted instanceof PhotoView)) {
                return;
            }
            PhotoView imageView = (PhotoView) geted;
            long loadStart = imageView.loadStartTime;
            if (loadStart - PrefStore.getInstance().getLong("B_L_R_L_TIME", 0L) >= 43200000L) {
                PrefStore.getInstance().putLong("B_L_R_L_TIME", loadStart);
                long costTime = System.currentTimeMillis() - loadStart;
                int imageType = -1;
                long fileSize = 0;
                if (imageInfo != null) {
                    imageType = imageInfo.fileType;
                    fileSize = imageInfo.size;
                }
                BeaconReporter.reportImageLoad(imageType, fileSize, costTime);
            }
        }

        /**
         * The count follows the current mode's list, and is 0 when that list is null.
         */
        @Override
        public int getCount() {
            if (isShellMode) {
                if (shareItems != null) {
                    return shareItems.size();
                }
            } else {
                if (images != null) {
                    return images.size();
                }
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * POSITION_NONE makes each notifyDataSetChanged destroy and rebuild all live pages, so the
         * page ids, which equal positions, and the loaded images stay in step with the changed
         * list.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Cancels the Glide load on the page's PhotoView while the activity is alive, and hides
         * the loading view.
         */
        @Override
        public void destroyItem(ViewGroup container, int pos, Object object) {
            RelativeLayout rl = (RelativeLayout) object;
            container.removeView((View) object);
            if (rl != null) {
                View child = rl.getChildAt(0);
                if (child != null) {
                    if (child instanceof PhotoView) {
                        if (isActivityAlive()) {
                            Glide.with(CloudPhotoViewActivity.this).clear(child);
                        }

                        PhotoView photoView = (PhotoView) child;
                        FullScreenLoadingView loadingView = findLoadingView(photoView);
                        if (loadingView != null) {
                            loadingView.hide();
                        }
                    }
                }
            }
        }

        /**
         * Resolves the info for the position; a null info or a dead activity gives an empty page.
         * Otherwise it wires the listeners, adds the loading view, runs the origin-image helper
         * for still images, adds a play button for videos, tags the key, then starts a preview
         * load backed by a thumbnail load.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RelativeLayout rl = new RelativeLayout(context);
            final AbsImageInfo imageInfo;
            if (isShellMode) {
                CloudImageItem imageItem = shareItems.get(position);
                imageInfo = imageItem.isShareItem() ? loadShareInfo(imageItem) : loadCloudInfo(imageItem);
            } else {
                imageInfo = images.get(position);
            }
            if (imageInfo == null || !isActivityAlive()) {
                return rl;
            }
            final PhotoView imageView = new PhotoView(context);
            imageView.setOnLongClickListener(longClickListener);
            imageView.setOnViewTapListener(tapListener);
            // viewPager.findViewById(position) in the activity depends on this id equalling the
            // position.
            imageView.setId(position);
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            imageView.setLayoutParams(lParams);
            imageView.setOnScaleChangeListener(new PhotoViewListeners.OnScaleChangeListener() {
                // Any scale change in view mode with the bars showing hides them. The zoom report
                // is sent once per page visit, because onPageSelected resets hasReportedZoom.
                @Override
                public void onScaleChange(float v, float v1, float v2) {
                    if (images == null && shareItems == null) {
                        //奔溃处理
                        return;
                    }

                    if (viewPager == null) {
                        return;
                    }
                    if (viewMode == 0) {
                        if (1 == viewState) {
                            setViewState(0);
                        }
                    }
                    // 图片放大次数汇报给后台
                    if (!hasReportedZoom) {
                        CloudOperationReporter.getInstance().reportOperation(CloudPhotoViewActivity.this, imageInfo, 0, 1);
                        hasReportedZoom = true;
                    }
                }

                @Override
                public void onScaleBegin() {
                }

                @Override
                public void onScaleReset() {
                }

                @Override
                public void onScaleEnd() {
                }
            });

            rl.addView(imageView, lParams);
            final FullScreenLoadingView loadingView = new FullScreenLoadingView(context);
            loadingView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rl.addView(loadingView);
            // Shown until the request listener hides it on load success or failure.
            loadingView.show();

            if (ImageInfoUtils.isStaticImage(imageInfo)) {
                OriginImageHelper.checkOriginImage(CloudPhotoViewActivity.this, rl, imageView, imageInfo, longClickListener, tapListener);
            }

            // 视频加播放按钮
            if (ImageInfoUtils.isVideo(imageInfo)) {
                ImageView iv = new ImageView(context);
                iv.setImageResource(R.mipmap.btn_play);
                RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                ivParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                int padding = GalleryActionUtils.dp2px(40);
                iv.setPadding(padding, padding, padding, padding);
                iv.setLayoutParams(ivParams);
                // The click reads the info back from the view tag and plays its source path; any
                // exception is printed.
                iv.setTag(imageInfo);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            AbsImageInfo abs = (AbsImageInfo) iv.getTag();
                            // 播放视频
                            GalleryActionUtils.playVideo((FragmentActivity) context, abs.getSourcePath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                rl.addView(iv);
            }

            if (!TextUtils.isEmpty(imageInfo.getKey())) {
                // The key is stored under the CropOverlayView id as the tag key; onResourceReady
                // reads it back to tell whether the loaded page is the target.
                imageView.setTag(R.id.CropOverlayView, imageInfo.getKey());
            }

            container.addView(rl, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            Priority priority = Priority.NORMAL;
            // On the target page the bars stay hidden (-1) until its image arrives, and its
            // preview load gets IMMEDIATE priority; other pages load at NORMAL.
            if (!TextUtils.isEmpty(targetPhotoId) && !TextUtils.isEmpty(imageInfo.getKey()) && imageInfo.getKey().equals(targetPhotoId)) {
                setViewState(-1);
                priority = Priority.IMMEDIATE;
            }

            imageView.loadStartTime = System.currentTimeMillis();
            // GIFs cache the decoded resource on disk; other images use AUTOMATIC.
            DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.AUTOMATIC;
            if (ImageInfoUtils.isGif(imageInfo)) {
                diskCacheStrategy = DiskCacheStrategy.RESOURCE;
            }
            // Thumbnail request at HIGH priority and GlideImageLoader's target size, keyed with
            // the display path and PhotoSize.THUMBNAIL; it is shown until the full preview
            // finishes.
            int[] thumbnailSize = GlideImageLoader.getTargetSize(imageInfo);
            final RequestBuilder<Drawable> thumbnailRequest = Glide.with(CloudPhotoViewActivity.this).asDrawable()
                    .apply(
                            RequestOptions
                                    .diskCacheStrategyOf(diskCacheStrategy)
                                    .priority(Priority.HIGH)
                                    .override(thumbnailSize[0], thumbnailSize[1])
                    )
                    .load(new ImageLoadKey(imageInfo.getGlideKey(), imageInfo.getDisplayPath(), thumbnailSize[0], thumbnailSize[1], imageInfo.getKey(), PhotoSize.THUMBNAIL, CosDMConfig.getSignType(imageInfo)));

            // Full preview: a clone of baseRequest so that this page's model, priority and
            // listener stay on its own copy; it is keyed with the local path, the screen size and
            // PhotoSize.PREVIEW.
            final RequestBuilder<Drawable> glideRequest = baseRequest.clone().load(new ImageLoadKey(imageInfo.getGlideKey(), imageInfo.getLocalPath(), screenWidth, screenHeight, imageInfo.getKey(), PhotoSize.PREVIEW, CosDMConfig.getSignType(imageInfo)))
                    .apply(
                            RequestOptions
                                    .diskCacheStrategyOf(diskCacheStrategy)
                                    .priority(priority)
                    )
                    .thumbnail(thumbnailRequest)
                    .listener(new RequestListener<Drawable>() {
                        // Hides the spinner, restores the bars unless they are fully hidden, and
                        // reports the failure message with the display path only when
                        // isFirstResource is false. Returning false leaves Glide's own failure
                        // handling for the target in place.
                        @Override
                        public boolean onLoadFailed(GlideException glideException, Object o, Target<Drawable> target, boolean isFirstResource) {
                            if (target != null && target instanceof ImageViewTarget) {
                                ImageViewTarget viewTarget = (ImageViewTarget) target;
                                if (viewTarget.getView() != null) {
                                    PhotoView imageView = (PhotoView) viewTarget.getView();
                                    FullScreenLoadingView loadingView = findLoadingView(imageView);
                                    if (loadingView != null && isActivityAlive()) {
                                        loadingView.hide();
                                    }
                                }
                            }
                            if (viewState != 0) {
                                setViewState(1);
                            }
                            if (!isFirstResource) {
                                ReportFacade.addParamValues(80153, ReportKeys.buildTextKey(glideException != null ? glideException.getMessage() : null, imageInfo.getDisplayPath()));
                            }
                            return false;
                        }

                        // Only the target page brings the bars back to state 1; every page logs
                        // its load time and hides the spinner. Returning false lets Glide set the
                        // drawable on the view.
                        @Override
                        public boolean onResourceReady(Drawable resource, Object o, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (target != null && target instanceof ImageViewTarget) {
                                ImageViewTarget viewTarget = (ImageViewTarget) target;
                                PhotoView tempImageView = (PhotoView) viewTarget.getView();
                                if (tempImageView != null) {
                                    String tempId = (String) tempImageView.getTag(R.id.CropOverlayView);

                                    if (!TextUtils.isEmpty(tempId) && !TextUtils.isEmpty(targetPhotoId) && tempId.equals(targetPhotoId)) {
                                        if (viewState != 0) {
                                            setViewState(1);
                                        }
                                    }

                                    reportImageLoad(target, imageInfo);

                                    FullScreenLoadingView loadingView = findLoadingView(tempImageView);
                                    if (loadingView != null && isActivityAlive()) {
                                        loadingView.hide();
                                    }
                                }
                            }

                            return false;
                        }
                    });
            glideRequest.into(imageView);

            return rl;
        }
    }

    /**
     * In view mode a tap toggles the bars: state 1 goes to 0, and any other state (0, -1 or 2)
     * goes to 1; in edit mode taps do nothing.
     */
    private PhotoViewListeners.OnViewTapListener tapListener = new PhotoViewListeners.OnViewTapListener() {

        @Override
        public void onViewTap(View view, float x, float y) {
            if (images == null && shareItems == null) {
                //奔溃处理
                return;
            }

            if (viewPager == null) {
                return;
            }

            switch (viewMode) {
                case 0: {
                    if (1 == viewState) {
                        setViewState(0);
                    } else {
                        setViewState(1);
                    }
                }
                break;

            }
        }

    };


    /**
     * Starts the viewing timer only when none is running, records the page, resets the zoom report
     * and makes this page the new targetPhotoId, so later list changes return to it. Unless the
     * bars are fully hidden, the bar state follows whether the page's drawable has loaded: -1
     * until it has, then 1. The download menu and the upload and edit buttons then depend on
     * fromType, local-file presence and transfer state.
     */
    @Override
    public void onPageSelected(int position) {
        if (viewStartTime <= 0) {
            viewStartTime = System.currentTimeMillis();
        }
        currentPageIndex = position;

        hasReportedZoom = false;
        AbsImageInfo imageInfo;
        if (isShellMode) {
            if (shareItems == null) {
                return;
            }
            // Shell mode resolves the info again through the share or cloud lookup.
            CloudImageItem imageItem = shareItems.get(position);
            imageInfo = imageItem.isShareItem() ? loadShareInfo(imageItem) : loadCloudInfo(imageItem);
        } else {
            if (images == null) {
                return;
            }
            imageInfo = images.get(position);

        }
        if (imageInfo == null) {
            return;
        }
        targetPhotoId = imageInfo.getKey();
        if (ImageInfoUtils.isGif(imageInfo)) {
            if (bottomEditorBar != null) {
                bottomEditorBar.updateMenuItem(4, true, R.mipmap.icon_menu_gif, R.string.make_gif_title);
            }
        } else if (ImageInfoUtils.isVideo(imageInfo)) {
            if (bottomEditorBar != null) {
                bottomEditorBar.updateMenuItem(4, true, R.mipmap.icon_bottom_menu_moment, R.string.make_video_title);
            }
        } else {
            if (bottomEditorBar != null) {
                bottomEditorBar.updateMenuItem(4, true, R.mipmap.icon_bottom_menu_moment, R.string.make_video_title);
            }
        }
        // The page view can be absent when the page is not instantiated yet; the bar state is left
        // as it is then.
        if (viewPager.findViewById(position) != null) {
            PhotoView photoView = (PhotoView) viewPager.findViewById(position);
            if (photoView.getDrawable() == null) {
                if (viewState != 0) {
                    setViewState(-1);
                }
            } else {
                if (viewState != 0) {
                    setViewState(1);
                }
            }


        }
        // fromType 26 and 31 only hide the upload button; 5, which parseIntent sets for
        // ACTION_VIEW, only updates menu 4.
        if (fromType != 26 && fromType != 31) {
            if (fromType != 5) {
                boolean hasLocalPhoto;
                // Cloud photos count as local when a file matches either their sha or their
                // fileHash; local photos are checked by sha alone.
                if (imageInfo instanceof CloudImageInfo) {
                    CloudImageInfo cloudImageInfo = (CloudImageInfo) imageInfo;
                    hasLocalPhoto = ImageInfoUtils.hasLocalFileForEither(shaOf(imageInfo), cloudImageInfo.fileHash);
                } else {
                    //此处为本地图片
                    hasLocalPhoto = ImageInfoUtils.hasLocalFileForPath(shaOf(imageInfo));
                }
                // Transfer state is looked up by the photo's sha.
                boolean isDownloading = TransmitStateManager.getInstance().isTransferActive(shaOf(imageInfo));
                if (hasLocalPhoto) {
                    View imageView = viewPager.findViewById(position);
                    if (ImageInfoUtils.isStaticImage(imageInfo) && imageView != null) {
                        ViewParent parent = imageView.getParent();
                        if (parent instanceof ViewGroup) {
                            // The origin helper runs again only when the page holds more than the
                            // photo and loading views that instantiateItem adds.
                            if (((ViewGroup) parent).getChildCount() > 2) {
                                OriginImageHelper.checkOriginImage(CloudPhotoViewActivity.this, (RelativeLayout) parent, (PhotoView) imageView, imageInfo, longClickListener, tapListener);
                            }
                        }
                    }
                    if (ImageInfoUtils.isGif(imageInfo)) {
                        if (bottomEditorBar != null) {
                            bottomEditorBar.updateMenuItem(4, true, R.mipmap.icon_menu_gif, R.string.make_gif_title);
                        }
                    } else if (ImageInfoUtils.isVideo(imageInfo)) {
                        if (bottomEditorBar != null) {
                            bottomEditorBar.updateMenuItem(4, true, R.mipmap.icon_bottom_menu_moment, R.string.make_video_title);
                        }
                        updateMomentTip();
                    } else {
                        updateMomentTip();
                    }
                    CloudImageItem item = null;
                    if (isShellMode) {
                        item = shareItems.get(position);
                    }
                    // True only for a shell share item whose shared album under (uin, group id)
                    // contains this sha.
                    boolean inShareAlbum = item != null && item.isShareItem()
                            && com.tencent.gallerymanager.cloudshare.ShareManager.obtainInstance().hasImage(new ShareAlbumKey(uin, item.getGroupId()), shaOf(imageInfo));

                    // When the photo is outside the shared album and removeCacheKey returns false,
                    // menu 1 shows downloading (enabled) while a transfer runs, or the disabled
                    // downloaded label; otherwise it gets the disabled downloaded label directly.
                    if (!inShareAlbum && !CloudImageManager.getInstance().removeCacheKey(shaOf(imageInfo))) {
                        uploadButton.setVisibility(View.GONE);
                        if (isDownloading) {
                            if (bottomEditorBar != null) {
                                bottomEditorBar.updateMenuItem(1, true, 0, R.string.str_shell_photo_privacy_downloading);
                            }
                        } else {
                            if (bottomEditorBar != null) {
                                bottomEditorBar.updateMenuItem(1, false, 0, R.string.transfer_station_has_download);
                            }
                        }
                    } else {
                        uploadButton.setVisibility(View.GONE);
                        if (bottomEditorBar != null) {
                            bottomEditorBar.updateMenuItem(1, false, 0, R.string.transfer_station_has_download);
                        }
                        if (ImageInfoUtils.isGif(imageInfo)) {
                            if (bottomEditorBar != null) {
                                bottomEditorBar.updateMenuItem(4, true, R.mipmap.icon_menu_gif, R.string.make_gif_title);
                            }
                        } else {
                            if (bottomEditorBar != null) {
                                bottomEditorBar.updateMenuItem(4, true, R.mipmap.icon_bottom_menu_moment, R.string.make_video_title);
                            }
                        }
                    }

                    rotationButton.setVisibility(View.VISIBLE);
                    drawButton.setVisibility(View.VISIBLE);
                    bottomFunctionView.setWeightSum(4);
                } else if (isDownloading) {
                    if (bottomEditorBar != null) {
                        bottomEditorBar.updateMenuItem(1, true, 0, R.string.str_shell_photo_privacy_downloading);
                    }

                    uploadButton.setVisibility(View.GONE);

                    rotationButton.setVisibility(View.GONE);
                    drawButton.setVisibility(View.GONE);
                    bottomFunctionView.setWeightSum(2);
                    if (ImageInfoUtils.isGif(imageInfo)) {
                        if (bottomEditorBar != null) {
                            bottomEditorBar.updateMenuItem(4, true, R.mipmap.icon_menu_gif, R.string.make_gif_title);
                        }
                    } else {
                        if (bottomEditorBar != null) {
                            bottomEditorBar.updateMenuItem(4, true, R.mipmap.icon_bottom_menu_moment, R.string.make_video_title);
                        }
                    }

                } else {
                    // No local file and no transfer: menu 1 becomes an enabled download item, and
                    // the edit buttons are hidden.
                    if (bottomEditorBar != null) {
                        bottomEditorBar.updateMenuItem(1, true, 0, R.string.download);
                    }

                    uploadButton.setVisibility(View.GONE);

                    rotationButton.setVisibility(View.GONE);
                    drawButton.setVisibility(View.GONE);
                    bottomFunctionView.setWeightSum(2);
                    if (ImageInfoUtils.isGif(imageInfo)) {
                        if (bottomEditorBar != null) {
                            bottomEditorBar.updateMenuItem(4, true, R.mipmap.icon_menu_gif, R.string.make_gif_title);
                        }
                    } else {
                        if (bottomEditorBar != null) {
                            bottomEditorBar.updateMenuItem(4, true, R.mipmap.icon_bottom_menu_moment, R.string.make_video_title);
                        }
                    }
                }
            } else {
                uploadButton.setVisibility(View.GONE);

                if (ImageInfoUtils.isGif(imageInfo)) {
                    if (bottomEditorBar != null) {
                        bottomEditorBar.updateMenuItem(4, true, R.mipmap.icon_menu_gif, R.string.make_gif_title);
                    }

                } else if (ImageInfoUtils.isVideo(imageInfo)) {
                    if (bottomEditorBar != null) {
                        bottomEditorBar.updateMenuItem(4, true, R.mipmap.icon_bottom_menu_moment, R.string.make_video_title);
                    }
                } else {
                    if (bottomEditorBar != null) {
                        bottomEditorBar.updateMenuItem(4, true, R.mipmap.icon_bottom_menu_moment, R.string.make_video_title);
                    }
                }
            }
        } else {
            uploadButton.setVisibility(View.GONE);
        }


        // Clears the measured size so that rotating on this page measures it afresh.
        resetCropBounds();
    }

    /**
     * When the pager starts settling, the interval for the page recorded in currentPageIndex is
     * reported and the timer restarts.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_SETTLING) {
            reportViewDuration();
        }
    }

    /**
     * Saves the lock state, photo id and fromType that restoreState reads back; the lock is
     * skipped when the pager is null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (isPagerReady()) {
            outState.putBoolean("isLocked", viewPager.isLocked());
        }
        outState.putString("photo_id", targetPhotoId);
        outState.putInt("key_from", fromType);
        super.onSaveInstanceState(outState);
    }

    /**
     * Menu 1 at state position 3 sends three reports; for menu 7, status 1 sends a report and
     * status 3 closes the viewer with a zoom-out.
     */
    @Override
    public void onItemState(int menuId, ItemViewState state) {
        if (menuId == 1) {
            if (state.position == 3) {
                ReportFacade.addItem(80622);
                ReportFacade.addItem(80104);
                CloudOperationReporter.getInstance().reportOperation(CloudPhotoViewActivity.this, getCurrentInfo(), 0, 8);
            }
        } else if (menuId == 7) {
            int status = state.position;
            if (status == 1) {
                ReportFacade.addItem(80659);
            } else if (status == 3) {
                finish();
                overridePendingTransition(R.anim.activity_close_enter_anim,
                        R.anim.activity_close_exit_zoom_out);
            }
        }
    }

    /**
     * 接收ImageListEvent消息（增删改）
     *
     * @param listEvent event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ImageListEvent listEvent) {
        switch (listEvent.getEventId()) {
            // Id 2: the added images are merged and sorted with ImageManager's date comparator,
            // and the target key keeps the viewer on the same photo after positions shift.
            case 2: {
                if (listEvent.imageList != null && listEvent.imageList.size() > 0) {
                    if (images != null) {
                        images.addAll(listEvent.imageList);
                        Collections.sort(images, new ImageManager.AbsImageInfoDateComparator());
                        pagerAdapter.notifyDataSetChanged();
                        selectTargetPage();
                    }
                }
                break;
            }
            // Id 4: removal; selectTargetPage finds the stored target again, or leaves the pager
            // where the adapter put it when the target itself was removed.
            case 4: {
                if (listEvent.imageList != null && listEvent.imageList.size() > 0) {
                    if (images != null && images.removeAll(listEvent.imageList)) {
                        pagerAdapter.notifyDataSetChanged();
                        selectTargetPage();
                    }
                }
                break;
            }
            // Id 3: rebuild the pages and return to the target without changing the list.
            case 3: {
                pagerAdapter.notifyDataSetChanged();
                selectTargetPage();
                break;
            }
            // Id 7: matches the current cloud photo's fileSha1 or fileHash against each event
            // image's sha. If that photo is in images, the finished tip shows; while the loading
            // dialog is up it is dismissed, and a queued pendingAction (1 draw, 2 rotate) clicks
            // its button after 1000 ms before the action is cleared. The first match returns.
            case 7: {
                if (listEvent.imageList == null || TextUtils.isEmpty(targetPhotoId)) {
                    return;
                }
                for (final ImageInfo imageInfo : listEvent.imageList) {
                    AbsImageInfo target = getCurrentInfo();
                    if (target == null || !target.isCloud()) {
                        continue;
                    }
                    CloudImageInfo cloudImage = (CloudImageInfo) target;
                    boolean sameSha = cloudImage.fileSha1 != null && cloudImage.fileSha1.equals(imageInfo.sha);
                    boolean sameOriginalSha = cloudImage.fileHash != null && cloudImage.fileHash.equals(imageInfo.sha);
                    if (!sameSha && !sameOriginalSha) {
                        continue;
                    }
                    if (images.indexOf(target) != -1) {
                        ToastUtils.showTipNow(R.string.album_detail_export_finish, ToastUtils.TipType.TYPE_GREEN);
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            dismissLoadingDialogIfShowing();
                            if (pendingAction == 1) {
                                if (drawButton != null) {
                                    drawButton.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            drawButton.performClick();
                                        }
                                    }, 1000);
                                }

                            } else if (pendingAction == 2) {
                                if (rotationButton != null) {
                                    rotationButton.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            rotationButton.performClick();
                                        }
                                    }, 1000);
                                }

                            }
                            pendingAction = 0;
                        }
                    }
                    return;
                }
                break;
            }
            // Id 6: reselects when the target key is among the updated images.
            case 6: {
                if (listEvent.imageList == null || listEvent.imageList.size() <= 0) {
                    return;
                }
                for (int i = 0; i < listEvent.imageList.size(); i++) {
                    final ImageInfo imageInfo = listEvent.imageList.get(i);
                    if (!TextUtils.isEmpty(imageInfo.getKey()) && !TextUtils.isEmpty(targetPhotoId) && imageInfo.getKey().equals(targetPhotoId)) {
                        selectTargetPage();
                    }
                }
                break;
            }
        }
    }

    // 在下一次绘制前滑入或滑出底部栏
    static class BottomBarSlideListener implements ViewTreeObserver.OnPreDrawListener {

        /**
         * Holds the activity explicitly because the class is static; the listener removes itself
         * on the next frame.
         */
        private final CloudPhotoViewActivity activity;
        private final boolean show;
        private final int delay;

        BottomBarSlideListener(CloudPhotoViewActivity activity, boolean show, int delay) {
            this.activity = activity;
            this.show = show;
            this.delay = delay;
        }

        /**
         * Runs once: it removes itself first, shows the bar, sets bottomBarShown, and animates the
         * bar's Y over 300 ms to the pager height minus the bar height (shown) or to the pager
         * height (below the screen). A 1920px pager and a 150px bar give 1770 and 1920. Returning
         * true lets the frame draw.
         */
        @Override
        public boolean onPreDraw() {
            activity.viewPager.getViewTreeObserver().removeOnPreDrawListener(this);
            View bottomView = activity.bottomEditorBar;
            if (bottomView == null) {
                return true;
            }
            bottomView.setVisibility(View.VISIBLE);
            int parentHeight = activity.viewPager.getHeight();
            ObjectAnimator animator;
            if (show) {
                activity.bottomBarShown = true;
                animator = ObjectAnimator.ofFloat(bottomView, "Y", parentHeight - bottomView.getHeight());
            } else {
                activity.bottomBarShown = false;
                animator = ObjectAnimator.ofFloat(bottomView, "Y", parentHeight);
            }
            animator.setStartDelay(delay);
            animator.setDuration(300);
            animator.start();
            return true;
        }
    }

}
