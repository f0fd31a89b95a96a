/*
 * Shows a swipeable full-screen viewer for cloud photos: mainly privacy-cloud images (source 26)
 * and transfer-station items (source 80), and also a single file opened through a VIEW intent. The
 * static start method places the item list in a static field. onCreate reads the intent, copies
 * that list into the activity, then builds the bars, the pager and the crop overlay in a fixed
 * order. The inner PagerAdapter builds each page, loads its image with Glide and shows a loading
 * view until the image is ready, then brings in the top and bottom bars. Taps, zoom, page changes,
 * handler messages and bus events all go through setBarMode. Bottom-bar menu items lead to
 * download, copy, export and delete flows that update menu labels or close the viewer.
 */
package com.tencent.gallerymanager.ui.main.privacy;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.bumptech.glide.request.target.Target;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.business.transferstation.callback.ResultCallback;
import com.tencent.gallerymanager.business.transferstation.actions.TransferStationActionHelper;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.event2.ImageCountEvent;
import com.tencent.gallerymanager.event2.TypedEvent;
import com.tencent.gallerymanager.glide.ImageLoadKey;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.PhotoSignSet;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.cloud.core.cache.callback.ListResultCallback;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.privacy.sync.PrivacySyncManager;
import com.tencent.gallerymanager.privacy.sync.TransferStationManager;
import com.tencent.gallerymanager.model.base.ItemInfo;
import com.tencent.gallerymanager.transmitcore.TransmitStateManager;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ItemActionCallback;
import com.tencent.gallerymanager.ui.components.cropper.cropwindow.CropOverlayView;
import com.tencent.gallerymanager.ui.components.photoview.PhotoView;
import com.tencent.gallerymanager.ui.components.photoview.PhotoViewListeners;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.export.ExportRequest;
import com.tencent.gallerymanager.ui.export.ItemViewState;
import com.tencent.gallerymanager.ui.main.cloudspace.OriginImageHelper;
import com.tencent.gallerymanager.ui.main.controller.PhotoDeleter;
import com.tencent.gallerymanager.ui.main.privacy.gesture.GestureLauncher;
import com.tencent.gallerymanager.ui.main.transmitqueue.TransmitCenterActivity;
import com.tencent.gallerymanager.ui.view.BottomEditorBar;
import com.tencent.gallerymanager.ui.view.FullScreenLoadingView;
import com.tencent.gallerymanager.ui.view.PhotoViewPager;
import com.tencent.gallerymanager.util.FileSizeUtil;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudShellPhotoViewActivity extends BaseFragmentTintBarActivity implements ViewPager.OnPageChangeListener, ItemActionCallback, View.OnClickListener {

    /**
     * Hand-off lists between the launching code and the new instance. sharedShellItems is filled
     * by start and sharedCloudImages by the VIEW-intent path of parseIntent, so the intent itself
     * carries only ids and flags. loadData copies whichever list applies into the instance list. A
     * later launch replaces the previous contents.
     */
    private static ArrayList<CloudImageInfo> sharedCloudImages;
    private static ArrayList<ItemInfo> sharedShellItems;
    /**
     * Comes from the saved-state bundle in loadData and is passed to the pager's setLocked.
     * onSaveInstanceState writes it back from photoPager.isLocked().
     */
    private boolean isLocked;
    /**
     * Instance lists that back the pager. isShellMode decides which one getCount, instantiateItem
     * and onPageSelected read. In shell mode each ItemInfo is turned into a CloudImageInfo on
     * demand through findImageInfo.
     */
    private ArrayList<CloudImageInfo> cloudImages = new ArrayList<CloudImageInfo>();
    private ArrayList<ItemInfo> shellItems = new ArrayList<ItemInfo>();
    private BottomEditorBar bottomBar;
    private PhotoPagerAdapter photoAdapter;
    /**
     * Id of the photo to show or being shown. It starts from the intent or the saved state, and
     * onPageSelected overwrites it with the key of the selected image. It is cleared to an empty
     * string at the start of parseIntent.
     */
    private String currentPhotoId;
    /**
     * Where the viewer was opened from. 26 selects the privacy-sync branches, 80 the
     * transfer-station branches and 5 marks a file opened through a VIEW intent. 1 is the default
     * when the intent has no key_from extra.
     */
    private int sourceType = 1;
    private CropOverlayView cropOverlay;
    private RequestBuilder<Drawable> glideRequest;
    private PhotoViewPager photoPager;
    private int screenWidth;
    private int screenHeight;
    private Context appContext;
    private View topNormalView;
    /**
     * Idle when 0. Taps, zoom and the back key act only in this state. initBars sets it to 0.
     */
    private int panelState;
    private boolean isShellMode = false;
    /**
     * Whether each bar was last animated in. setBarMode checks these flags so that it only
     * animates a bar whose state actually changes.
     */
    private boolean topViewShown = false;
    private boolean bottomBarShown = false;
    /**
     * Current bar layout as set by setBarMode. -1 hides both bars at once. 0 is full screen with
     * the bars slid away. 2 shows only the bottom bar. Any other value shows both bars.
     */
    private int barMode = -1;
    /**
     * Guards initLayoutPositions so the bars are parked off screen only once, even if it were
     * reached again.
     */
    private boolean layoutAdjusted;
    private View rootLayout;
    /**
     * Colour last applied to the pager background. animateBackground starts from this value, so an
     * interrupted fade carries on from the colour reached so far instead of jumping.
     */
    private int backgroundColor = GalleryActionUtils.getColor(R.color.standard_white);
    /**
     * A long press opens the detail popup. Returning false leaves the long press unconsumed.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            showDetailPopup();
            return false;
        }
    };
    // 相片预览上的点击监听
    private PhotoViewListeners.OnViewTapListener viewTapListener = new PhotoViewListeners.OnViewTapListener() {
        @Override
        public void onViewTap(View view, float x, float y) {
            // A tap toggles between mode 1 (bars shown) and mode 0 (full screen). Any other mode,
            // such as -1 while the current image loads, also goes to mode 1.
            if (cloudImages != null && photoPager != null && panelState == 0) {
                if (1 == barMode) {
                    setBarMode(0);
                } else {
                    setBarMode(1);
                }
            }
        }
    };
    /**
     * State value passed through GestureLauncher on resume and stop. It is only used when
     * sourceType is 26.
     */
    private int privacyState = 0;

    /**
     * Closes with no transition animation, unlike the delete paths, which use the close zoom-out
     * animation.
     */
    private void exitPage() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Reads the launch parameters. A VIEW intent yields a one-image list: a content URI is
     * resolved to a file path through the content resolver, and any other URI uses its path
     * directly. That list is also stored in sharedCloudImages so loadData can copy it back, and
     * sourceType becomes 5. Other intents supply the photo id and source through extras. Any
     * exception is printed and swallowed, and fields keep whatever was set before it was thrown.
     */
    private void parseIntent() {
        // 清空
        currentPhotoId = "";
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        try {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) && Intent.ACTION_VIEW.equals(action)) {
                cloudImages.clear();
                Uri data = intent.getData();
                if (data != null) {
                    String scheme = data.getScheme();
                    AbsImageInfo photoInfo = new CloudImageInfo();
                    if (scheme != null && ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                        photoInfo.path = ImageInfoUtils.getDataPath(data, getContentResolver());
                    } else {
                        photoInfo.path = data.getPath();
                    }
                    cloudImages.add((CloudImageInfo) photoInfo);
                    sharedCloudImages = new ArrayList<CloudImageInfo>(cloudImages);
                    sourceType = 5;
                    currentPhotoId = photoInfo.getKey();
                }
            } else {
                currentPhotoId = intent.getStringExtra("photo_id");
                sourceType = intent.getIntExtra("key_from", 1);
            }
            // Read for both kinds of intent. loadData uses it to choose between the shell list and
            // the cloud list.
            isShellMode = intent.getBooleanExtra("is_shell_mode", false);
            intent.getStringExtra("photo_in_who_album_name");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Deletes the shown item. Source 26 goes to the confirmation dialog instead. Other sources
     * pass a one-element list to TransferStationActionHelper.delete. On success the adapter is
     * refreshed and the page closes with the zoom-out animation. runOnUiThread keeps that view
     * work on the main thread, whichever thread calls onSuccess.
     */
    private void deleteCurrentItem() {
        ArrayList<ItemInfo> ii = new ArrayList<>();
        ItemInfo imageInfo = getCurrentItemInfo();
        ii.add(imageInfo);
        if (sourceType == 26) {
            showDeleteDialog();
        } else {
            ReportFacade.addItem(83330);
            TransferStationActionHelper.delete(this, ii, new PhotoDeleter(), new PhotoDeleter.DeleteCallback() {
                @Override
                public void onError() {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onSuccess() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (photoAdapter != null) {
                                photoAdapter.notifyDataSetChanged();
                                refreshCurrentPhoto();
                                finish();
                                overridePendingTransition(R.anim.activity_close_enter_anim,
                                        R.anim.activity_close_exit_zoom_out);
                            }
                        }
                    });
                }

                @Override
                public void onResult(ArrayList<AbsImageInfo> arrayList) {


                }
            });
        }
    }

    /**
     * Runs on the first pre-draw, when the bars and the pager have real sizes. It gives the crop
     * overlay the band between the bars: a 1080x2000 pager with a 200 px top bar and a 150 px
     * bottom bar gives Rect(0, 200, 1080, 1850). It then parks both bars just off screen, so the
     * first setBarMode slides them in.
     */
    private void initLayoutPositions() {
        if (!layoutAdjusted) {
            layoutAdjusted = true;

            Rect mapperRect = new Rect(0, topNormalView.getHeight(), photoPager.getWidth(), photoPager.getHeight() - bottomBar.getHeight());

            cropOverlay.setBitmapRect(mapperRect);

            topNormalView.setY(-topNormalView.getMeasuredHeight());
            bottomBar.setY(photoPager.getMeasuredHeight());
        }
    }

    /**
     * Source 26 opens the download centre while a transfer for the image's display name is active,
     * and starts a cloud download otherwise. Source 80 uses the transfer-station path. Other
     * sources do nothing.
     */
    private void downloadCurrent() {
        if (sourceType == 26) {
            CloudImageInfo imageInfo = getCurrentImageInfo();
            if (imageInfo != null) {
                if (TransmitStateManager.getInstance().isTransferActive(imageInfo.displayName)) {
                    TransmitCenterActivity.startDownloadCenter(this, 26);
                } else {
                    downloadCloudImage();
                }
            }
        } else if (sourceType == 80) {
            downloadFromTransferStation();
        }
    }

    /**
     * Checks for an active transfer by the item's URL. If one is active, it opens the download
     * centre on tab value 6. Otherwise it starts a transfer-station download and switches menu
     * item 1 to the downloading label at once, before any progress arrives.
     */
    private void downloadFromTransferStation() {
        ReportFacade.addItem(83331);
        ArrayList<ItemInfo> ii = new ArrayList<>();
        ItemInfo imageInfo = getCurrentItemInfo();
        ii.add(imageInfo);
        if (TransmitStateManager.getInstance().isTransferActive(imageInfo.getUrl())) {
            TransmitCenterActivity.startDownloadCenter(this, 6);
        } else {
            TransferStationActionHelper.download(this, ii);
            if (bottomBar != null) {
                bottomBar.updateMenuItem(1, false, 0, R.string.downloading);
            }
        }
    }

    /**
     * zh true enters full screen: it hides the bottom divider, asks GalleryActionUtils for a
     * full-screen window on API 19 and later, and hides the tint bar. zh false reverses each step.
     */
    private void switchFullScreen(boolean zh) {
        findViewById(R.id.view_bottom_divider).setVisibility(zh ? View.INVISIBLE : View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            GalleryActionUtils.setFullScreen((zh), this.getWindow());
        }

        setTintVisible(!zh);
    }

    /**
     * Returns the ItemInfo at the pager position, but only in shell mode and with an in-range
     * index. Every other case returns null.
     */
    private ItemInfo getCurrentItemInfo() {
        if (photoPager != null && cloudImages != null) {
            int index = photoPager.getCurrentItem();
            if (isShellMode && shellItems != null) {
                if (index >= 0 && index < shellItems.size()) {
                    ItemInfo photoInfo = shellItems.get(index);
                    return photoInfo;
                }
            }

        }

        return null;
    }

    /**
     * In shell mode the ItemInfo at the current position is resolved through findImageInfo, and an
     * out-of-range index returns null without falling back to cloudImages. Outside shell mode it
     * indexes cloudImages directly.
     */
    private CloudImageInfo getCurrentImageInfo() {
        if (photoPager != null && cloudImages != null) {
            int index = photoPager.getCurrentItem();
            if (isShellMode && shellItems != null) {
                if (index >= 0 && index < shellItems.size()) {
                    CloudImageInfo item = findImageInfo(shellItems.get(index));
                    return item;
                }
                return null;
            }

            if (cloudImages != null && index >= 0 && index < cloudImages.size()) {
                return cloudImages.get(index);
            }

        }

        return null;
    }

    /**
     * Resolves a list item to a CloudImageInfo by trying three lookups in turn and stopping at the
     * first non-null result. For source 26: the PrivacySyncManager cache by getType, then lookup
     * by the item, then the database by getType. For source 80: TransferStationManager by id, by
     * the item, then by index. Other sources and a null item give null.
     */
    private CloudImageInfo findImageInfo(ItemInfo info) {
        if (info == null) {
            return null;
        }
        CloudImageInfo imageInfo = null;
        if (sourceType == 26) {
            imageInfo = PrivacySyncManager.getInstance().getImageFromCache(info.getType());
            if (imageInfo == null) {
                imageInfo = PrivacySyncManager.getInstance().getImageByKey(info);
            }
            if (imageInfo == null) {
                imageInfo = PrivacySyncManager.getInstance().getImageFromDb(info.getType());
            }
        } else if (sourceType == 80) {
            imageInfo = TransferStationManager.getInstance().getImageById(info.getType());
            if (imageInfo == null) {
                imageInfo = TransferStationManager.getInstance().getImageByKey(info);
            }
            if (imageInfo == null) {
                imageInfo = TransferStationManager.getInstance().getImageByIndex(info.getType());
            }
        }
        return imageInfo;
    }

    /**
     * 当前界面是否闲置状态
     */
    private boolean isIdle() {
        return panelState == 0;
    }

    /**
     * Binds the top and bottom bars and their click listeners, and sets panelState to idle. The
     * menu depends on the source: 80 gets items 14, 1, 5 and 16, and 26 gets items 1, 3 and 5.
     * onItemAction maps 14 to copy, 1 to download, 5 to delete, and 3 and 16 to export.
     */
    private void initBars() {
        topNormalView = findViewById(R.id.detail_photo_top_normal_view);
        panelState = 0;

        findViewById(R.id.detail_photo_download_btn).setOnClickListener(this);
        findViewById(R.id.detail_photo_back_btn).setOnClickListener(this);

        bottomBar = (BottomEditorBar) findViewById(R.id.detail_photo_bottom_view);
        if (sourceType == 80) {
            bottomBar.replaceMenuItems(14, 1, 5, 16);
            bottomBar.updateItemAt(2003, 611);
        } else if (sourceType == 26) {
            bottomBar.replaceMenuItems(1, 3, 5);
            bottomBar.updateItemAt(2003, 610);
        }
        bottomBar.setOnClickListener(this);
        bottomBar.setOnMenuItemClickListener(this);
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the instance list from the static hand-off list. A saved-state bundle, present only
     * when the activity is recreated, overrides the lock flag, the source and the photo id. The id
     * falls back to the value from parseIntent. Returns false for an empty or absent list, which
     * makes onCreate finish at once.
     */
    private boolean loadData(Bundle arguments) {
        if (arguments != null) {
            isLocked = arguments.getBoolean("isLocked", false);
            currentPhotoId = arguments.getString("photo_id", currentPhotoId);
            sourceType = arguments.getInt("key_from", 1);
        }
        // Both branches clear first, so a null shared list leaves the instance list empty rather
        // than stale.
        if (isShellMode) {
            if (sharedShellItems == null) {
                shellItems.clear();
            } else {
                shellItems.clear();
                shellItems.addAll(sharedShellItems);
            }

            if (sourceType == 80) {
                ReportFacade.addItem(83328);
            }
            return shellItems != null && shellItems.size() > 0;
        } else {
            if (sharedCloudImages == null) {
                cloudImages.clear();
            } else {
                cloudImages.clear();
                cloudImages.addAll(sharedCloudImages);
            }
            return cloudImages != null && cloudImages.size() > 0;
        }

    }

    /**
     * Grows the bars by the system bar heights so their content stays clear of a tinted status bar
     * and the navigation bar. For example, a 150 px bottom bar over a 126 px navigation bar
     * becomes 276 px. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exists only from API 21.
     */
    private void initSystemBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        }

        if (getTintManager().isStatusBarTintEnabled()) {
            adjustTopBarHeight(getTintManager().getConfig().getStatusBarHeight());
        }

        if (hasNavigationBar()) {
            adjustBottomBarHeight(getTintManager().getConfig().getNavigationBarHeight());
        }
    }


    /**
     * Order matters here. initBars must bind the bars before initPager runs, because
     * selectCurrentPhoto may call onPageSelected and instantiateItem may call setBarMode, and both
     * use the bars. initSystemBars then resizes the bars that initBars found.
     */
    private void initViews() {
        initBars();

        initPager();

        initSystemBars();

        // 粗略尺寸信息
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);

        rootLayout = findViewById(R.id.root_layout);
        // Sizes are only known after layout, so initLayoutPositions waits for the first pre-draw.
        // The listener removes itself so that it runs once.
        rootLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                rootLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                initLayoutPositions();

                return true;
            }
        });
    }

    /**
     * Builds one base Glide request that each page clones: fit-centre, memory cache skipped,
     * ARGB_8888 decoding and no transition. It then wires the adapter and the page listener to the
     * pager.
     */
    private void initPager() {
        // 初始化图片加载器
        glideRequest = Glide.with(this).asDrawable().transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition())
                .apply(RequestOptions.fitCenterTransform()
                        .skipMemoryCache(true)
                        .format(DecodeFormat.PREFER_ARGB_8888));
        // 图片控件
        photoAdapter = new PhotoPagerAdapter(this);
        photoPager = (PhotoViewPager) findViewById(R.id.photo_view_pager);
        photoPager.setAdapter(photoAdapter);
        photoPager.addOnPageChangeListener(this);
        photoPager.setLocked(isLocked);
        // 裁剪框
        cropOverlay = (CropOverlayView) findViewById(R.id.CropOverlayView);
        // The crop overlay starts hidden with an empty bitmap rect. initLayoutPositions sets the
        // real band later.
        cropOverlay.setInitialAttributeValues(2, false, 1, 1);

        cropOverlay.setVisibility(View.INVISIBLE);
        Rect mapperRect = new Rect(0, 0, 0, 0);
        cropOverlay.setBitmapRect(mapperRect);
        // Jumps to the requested photo before the first notify, so the pager opens on that photo.
        selectCurrentPhoto();
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * instanceof is false when photoPager is null, for example when onCreate finished before
     * building views. This keeps onSaveInstanceState from touching a missing pager.
     */
    private boolean hasPhotoViewPager() {
        return photoPager instanceof PhotoViewPager;
    }

    /**
     * Confirms deletion of the current image. The positive button works only with a network
     * connection. It shows a loading dialog and sends the image through
     * PrivacySyncManager.uploadList. The negative button only lets the dialog close.
     */
    private void showDeleteDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        builder.setTitle(getString(R.string.delete_privacy));
        String msg = String.format(getString(R.string.delete_privacy_confirm));
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (GalleryActionUtils.isNetworkAvailable(appContext)) {
                    showLoading(getString(R.string.processing_delete_data));
                    ArrayList<CloudImageInfo> arrayList = new ArrayList<CloudImageInfo>();
                    arrayList.add(getCurrentImageInfo());

                    // Result code 0 counts as success. Returned items are removed from cloudImages
                    // and the pager is refreshed before the page closes with the zoom-out
                    // animation. Any other code shows the failure toast and keeps the viewer open.
                    PrivacySyncManager.getInstance().uploadList(arrayList, new ListResultCallback<CloudImageInfo>() {
                        @Override
                        public void onResult(final int resultCode, final ArrayList<CloudImageInfo> items) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoadingDialog();
                                    if (resultCode == 0) {
                                        if (items != null && items.size() > 0) {
                                            if (cloudImages != null && cloudImages.removeAll(items)) {
                                                photoAdapter.notifyDataSetChanged();
                                                refreshCurrentPhoto();
                                            }
                                        }
                                        finish();
                                        overridePendingTransition(R.anim.activity_close_enter_anim,
                                                R.anim.activity_close_exit_zoom_out);
                                    } else {
                                        dismissLoadingDialog();
                                        ToastUtils.show(getString(R.string.privacy_decrypt_fail_one),
                                                ToastUtils.TipType.TYPE_ORANGE);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create(2).show();
    }

    /**
     * Adds i pixels to the current layout height, so each call adds again. In this class it is
     * only called once, from initSystemBars.
     */
    private void adjustBottomBarHeight(int i) {
        if (bottomBar != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
            layoutParams.height += i;
            bottomBar.setLayoutParams(layoutParams);
        }

    }

    private void adjustTopBarHeight(int i) {
        if (topNormalView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topNormalView.getLayoutParams();
            lp.height = lp.height + i;
            topNormalView.setLayoutParams(lp);
        }

    }

    /**
     * Waits for the next pre-draw so the measured heights are current, then slides the bar from
     * its present Y over 300 ms. Shown ends at pagerHeight - barHeight and hidden at pagerHeight +
     * barHeight: a 2000 px pager with a 150 px bar moves to 1850 or 2150. bottomBarShown changes
     * when the listener fires, not when this method is called.
     */
    private void animateBottomBar(final boolean shown, int startDelay) {
        if (bottomBar != null) {
            ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {

                    bottomBar.setVisibility(View.VISIBLE);//增肌显示，防止动画失效不还原

                    final int mBottomHeight = bottomBar.getMeasuredHeight();
                    final int mPagerHeight = photoPager.getHeight();
                    float positionBottomY = bottomBar.getY();// 位移
                    ObjectAnimator posBottAnim;
                    if (shown) {
                        // 显示
                        bottomBarShown = true;

                        posBottAnim = ObjectAnimator.ofFloat(bottomBar, "Y", positionBottomY,
                                mPagerHeight - mBottomHeight);
                        posBottAnim.setDuration(300);
                    } else {
                        // 隐藏
                        bottomBarShown = false;

                        posBottAnim = ObjectAnimator.ofFloat(bottomBar, "Y", positionBottomY,
                                mPagerHeight + mBottomHeight);
                        posBottAnim.setDuration(300);
                    }
                    posBottAnim.setStartDelay(startDelay);
                    posBottAnim.start();

                    // Removed from the pager's observer, because that is where it was added.
                    // Otherwise it would restart the animation on every frame.
                    photoPager.getViewTreeObserver().removeOnPreDrawListener(this);

                    return true;
                }
            };

            photoPager.getViewTreeObserver().addOnPreDrawListener(onPreDrawListener);

        }
    }

    /**
     * Fades the pager background over 300 ms from the colour last reached to white when shown, or
     * to black when hidden. Each animation frame writes the interpolated colour into
     * backgroundColor as well as the pager, so the next fade starts from where this one stopped.
     */
    private void animateBackground(final boolean shown, int startDelay) {
        if (photoPager == null) return;

        final ArgbEvaluator evaluator = new ArgbEvaluator();

        final int startColor;
        final int endColor;
        if (shown) {
            startColor = backgroundColor;
            endColor = GalleryActionUtils.getColor(R.color.standard_white);
        } else {
            startColor = backgroundColor;
            endColor = GalleryActionUtils.getColor(R.color.standard_black);
        }

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                backgroundColor = (int) evaluator.evaluate(interpolatedTime, startColor, endColor);
                photoPager.setBackgroundColor(backgroundColor);
            }
        };
        animation.setDuration(300);
        photoPager.startAnimation(animation);
    }

    /**
     * Runs at once with the current height, with no pre-draw wait. Shown slides to Y 0; hidden
     * slides to minus the bar height, just above the screen. Either way it takes 300 ms after
     * startDelay.
     */
    private void animateTopBar(final boolean shown, int startDelay) {
        if (topNormalView != null) {
            topNormalView.setVisibility(View.VISIBLE);//增肌显示，防止动画失效不还原

            final int mTopHeight = topNormalView.getHeight();

            ObjectAnimator posTopAnim;
            if (shown) {
                // 显示
                topViewShown = true;

                posTopAnim = ObjectAnimator.ofFloat(topNormalView, "Y", 0);
            } else {
                // 隐藏
                topViewShown = false;

                posTopAnim = ObjectAnimator.ofFloat(topNormalView, "Y", -mTopHeight);
            }
            posTopAnim.setStartDelay(startDelay);
            posTopAnim.setDuration(300);
            posTopAnim.start();
        }
    }

    /**
     * Shows a popup with the path, size, resolution and date of the current image. It returns
     * early when the position is past the end of the active list, the activity is finishing, or
     * the image cannot be resolved.
     */
    private void showDetailPopup() {
        if (cloudImages == null || photoPager == null) {
            return;
        }

        if (isShellMode) {
            if (photoPager.getCurrentItem() >= shellItems.size()) {
                return;
            }
        } else {
            if (photoPager.getCurrentItem() >= cloudImages.size()) {
                return;
            }
        }
        if (isFinishing()) {
            return;
        }

        CloudImageInfo item = getCurrentImageInfo();
        if (item == null) {
            return;
        }
        // 视频缺少尺寸时从文件读取
        if (ImageInfoUtils.isVideo(item) && item.width == 0) {

            // Width and height are parsed from the video metadata. A missing value or a bad path
            // throws, the exception is swallowed and the size stays 0. release runs in finally
            // either way.
            MediaMetadataRetriever mMetaRetriever = new MediaMetadataRetriever();
            try {
                mMetaRetriever.setDataSource(item.path);
                item.width = Integer.parseInt(mMetaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                item.height = Integer.parseInt(mMetaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } catch (Exception e) {
            } finally {
                try {
                    mMetaRetriever.release();
                } catch (Exception ex) {
                }
            }

        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.pic_detail_popup, null);
        final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.update();
        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tool_bar_black)));

        StringBuilder sb = new StringBuilder();
        boolean isCloud = item.isCloud();
        // Each line is indented with four spaces. Cloud items show a location label, with a
        // separate label for album type 9200002. Local items show their file path.
        if (isCloud) {
            if (item.albumType == 9200002) {
                sb.append("    ");
                sb.append(getString(R.string.picture_path_transfer_station));
            } else {
                sb.append("    ");
                sb.append(getString(R.string.picture_path_cloud));
            }
        } else {
            sb.append("    ");
            sb.append(item.path);
        }

        if (!ImageInfoUtils.isVideo(item)) {
            ((TextView) contentView.findViewById(R.id.pic_detail_title)).setText(getString(R.string.picture_detail));
        } else {
            ((TextView) contentView.findViewById(R.id.pic_detail_title)).setText(getString(R.string.video_detail));
        }

        ((TextView) contentView.findViewById(R.id.path_info)).setText(sb.toString());
        // The same builder is cleared and reused for the size, resolution and date lines.
        // Resolution reads as width x height, for example 4000x3000.
        sb.delete(0, sb.length());
        sb.append("    ");
        sb.append(FileSizeUtil.formatSize(item.size));
        ((TextView) contentView.findViewById(R.id.size_info)).setText(sb.toString());
        sb.delete(0, sb.length());
        sb.append("    ");
        sb.append(item.width);
        sb.append("x");
        sb.append(item.height);
        ((TextView) contentView.findViewById(R.id.resolution_info)).setText(sb.toString());
        sb.delete(0, sb.length());
        sb.append("    ");
        sb.append(DateFormat.format("yyyy/MM/dd h:mmaa", ImageInfoUtils.getDateTaken(item)));
        ((TextView) contentView.findViewById(R.id.date_info)).setText(sb.toString());
        // 设置可以获取集点
        popup.setTouchable(true);
        // 点击popupwindow外让其消失
        popup.setTouchInterceptor(new View.OnTouchListener() {
            // Any touch that reaches the popup dismisses it. Returning false lets the touch still
            // reach its target.
            public boolean onTouch(View v, MotionEvent event) {
                popup.dismiss();
                return false;
            }
        });
        // 点击回调
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });
        popup.setAnimationStyle(R.style.popup_animation_from_bottom);

        // The popup sits above the bottom bar when that bar is shown. Otherwise it sits above the
        // navigation bar when there is one, or at the very bottom.
        int yOffset = hasNavigationBar() ? getTintManager().getConfig().getNavigationBarHeight() : 0;
        if (bottomBarShown) {
            popup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, bottomBar.getHeight());
        } else {
            popup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, yOffset);
        }
    }

    /**
     * 启动当前Activity
     *
     * @param activity   上个页面对象
     * @param identifier 需要打开的图片ID
     * @param name       相册名称
     * @param from       来自哪里
     */
    public static void start(Activity activity, String identifier, String name, ArrayList<? extends ItemInfo> data, int from) {
        // The intent carries only the id, the shell-mode flag, the source and an optional album
        // name. It is built with the application context but started from the calling activity.
        Intent intent = new Intent(AppContextHolder.appContext, CloudShellPhotoViewActivity.class);
        intent.putExtra("photo_id", identifier);
        intent.putExtra("is_shell_mode", true);
        intent.putExtra("key_from", from);
        if (!TextUtils.isEmpty(name)) {
            intent.putExtra("photo_in_who_album_name", name);
        }
        // The list travels through the static sharedShellItems field, not the intent. A null or
        // empty list leaves that field empty, so loadData reports no data and the new viewer
        // closes itself.
        sharedShellItems = new ArrayList<>();
        if (data != null && data.size() > 0) {
            sharedShellItems.addAll(data);
        }
        // A failed launch is printed and swallowed. The report item is added only after
        // startActivity returns normally.
        try {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_open_zoom_in_quick,
                    R.anim.activity_exit_fade_out);
            ReportFacade.addItem(80086);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        // Message 1048710 brings the bars back with mode 1, unless the viewer is full screen in
        // mode 0.
        if (msg.what == 1048710) {
            if (barMode == 0) {
                return;
            }
            setBarMode(1);
        }
    }

    /**
     * 设置顶部和底部菜单栏的显示模式
     */
    public void setBarMode(int barMode) {
        this.barMode = barMode;
        // Mode 0 slides away whichever bars are shown, fades the background to black and enters
        // full screen.
        if (barMode == 0) {
            if (topViewShown) {
                animateTopBar(false, 0);
            }
            if (bottomBarShown) {
                animateBottomBar(false, 0);
            }
            animateBackground(false, 0);
            switchFullScreen(true);
        } else if (barMode == 2) {
            if (topViewShown) {
                animateTopBar(false, 0);
            }
            if (!bottomBarShown) {
                animateBottomBar(true, 0);
            }
            switchFullScreen(false);
        } else if (barMode == -1) {
            topNormalView.setVisibility(View.INVISIBLE);
            bottomBar.setVisibility(View.INVISIBLE);
            bottomBarShown = false;
            topViewShown = false;
        } else {
            switchFullScreen(false);
            if (!topViewShown) {
                animateTopBar(true, 0);
            }
            if (!bottomBarShown) {
                animateBottomBar(true, 0);
            }
            animateBackground(true, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 读取参数如果没有，直接退出
        parseIntent();

        appContext = this;
        // parseIntent must run first: isShellMode from the intent picks which shared list is
        // copied. With no data the activity finishes before any layout is set.
        if (!loadData(savedInstanceState)) {
            finish();
            return;
        }

        // The isRegistered check avoids registering twice. onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The layout must be set before initViews, since every view lookup depends on it.
        setContentView(R.layout.activity_privacy_photo_view);

        addTranslucentFlag();

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any loading dialog still showing, unregisters from the bus, clears Glide's
        // in-memory cache and detaches the page listener.
        dismissLoadingDialog();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        Glide.get(getApplicationContext()).clearMemory();
        if (photoPager != null) {
            photoPager.removeOnPageChangeListener(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageCountEvent event) {
        // Event id 23 closes the viewer.
        if (event.eventId == 23) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the viewer only when it is idle. Otherwise false is returned and the key is
        // not passed to the superclass, so nothing happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean result = false;
            // 返回键
            boolean processed = isIdle();
            if (processed) {
                exitPage();
                result = true;
            }
            return result;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrollStateChanged(int statu) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }


    /**
     * Updates state for the newly selected page. It sets the current id, chooses the bar mode from
     * whether the page's PhotoView already has a drawable, and sets menu labels for the source. An
     * entry that cannot be resolved leaves everything unchanged. Full-screen mode 0 is kept across
     * page changes.
     */
    @Override
    public void onPageSelected(final int index) {
        CloudImageInfo info = null;
        if (isShellMode) {
            if (shellItems == null) {
                return;
            }
            info = findImageInfo(shellItems.get(index));
        } else {
            if (cloudImages == null) {
                return;
            }
            info = cloudImages.get(index);
        }
        if (info == null) {
            return;
        }

        currentPhotoId = info.getKey();
        // The PhotoView is found by its id, which equals its position. When no such view exists
        // yet, the bars are left as they are; once the image loads, onResourceReady brings them
        // in.
        if (photoPager.findViewById(index) != null) {// 判断图片是否已经加载出来
            if (((PhotoView) photoPager.findViewById(index)).getDrawable() == null) {
                if (barMode != 0) {
                    setBarMode(-1);
                }
            } else {
                if (barMode != 0) {
                    setBarMode(1);
                }
            }
        }

        // Source 26, menu item 1: downloading while a transfer for the display name is active;
        // downloaded when a local file exists for either display name; otherwise download.
        if (sourceType == 26) {
            boolean hasLocal = ImageInfoUtils.hasLocalFileForEither(info.displayName, info.displayName2);
            if (TransmitStateManager.getInstance().isTransferActive(info.displayName)) {
                if (bottomBar != null) {
                    bottomBar.updateMenuItem(1, true, 0, R.string.str_shell_photo_privacy_downloading);
                }
            } else if (hasLocal) {
                // 存在图片，检查是否有原图
                View v = photoPager.findViewById(index);
                if (ImageInfoUtils.isStaticImage(info) && v != null) {
                    ViewParent parent = v.getParent();
                    // The original-image check runs only for static images whose page layout holds
                    // more than two children.
                    if (parent instanceof ViewGroup && ((ViewGroup) parent).getChildCount() > 2) {
                        OriginImageHelper.checkOriginImage(this, (RelativeLayout) parent, (PhotoView) v, info, longClickListener, viewTapListener);
                    }
                }
                if (bottomBar != null) {
                    bottomBar.updateMenuItem(1, false, 0, R.string.transfer_station_has_download);
                }
            } else {
                // 未下载
                if (bottomBar != null) {
                    bottomBar.updateMenuItem(1, true, 0, R.string.transfer_station_download_photo);
                }
            }
        } else if (sourceType == 80) {
            // Source 80, menu item 14: the copied label when removeCacheKey returns true for the
            // display name, the copy label otherwise. Menu item 1 then shows downloaded,
            // downloading or download, checked in that order.
            if (CloudImageManager.getInstance().removeCacheKey(info.displayName)) {
                if (bottomBar != null) {
                    bottomBar.updateMenuItem(14, false, 0, R.string.had_copy);
                }
            } else {
                if (bottomBar != null) {
                    bottomBar.updateMenuItem(14, true, 0, R.string.copy);
                }
            }
            if (ImageInfoUtils.hasLocalFile(info)) {
                if (bottomBar != null) {
                    bottomBar.updateMenuItem(1, false, 0, R.string.transfer_station_has_download);
                }
            } else {
                if (TransmitStateManager.getInstance().isTransferActive(info.displayName)) {
                    if (bottomBar != null) {
                        bottomBar.updateMenuItem(1, true, 0, R.string.downloading);
                    }
                } else {
                    if (bottomBar != null) {
                        bottomBar.updateMenuItem(1, true, 0, R.string.transfer_station_download_photo);
                    }
                }
            }
        } else {
            // Sources other than 26, 80 and 5 refresh the image's date info when ImageInfoUtils
            // reports it modified.
            if (sourceType != 5) {
                if (ImageInfoUtils.isModified(info)) {
                    ImageInfoUtils.updateDateInfo(info, true);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only source 26 passes its state through GestureLauncher on resume. The result is stored
        // for the next call.
        if (sourceType == 26) {
            privacyState = GestureLauncher.openGesturePassword(privacyState, this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle arg0) {
        // Keys match those read in loadData. isShellMode is not saved; parseIntent reads it again
        // from the intent when the activity is recreated.
        if (hasPhotoViewPager()) {
            arg0.putBoolean("isLocked", photoPager.isLocked());
        }

        arg0.putString("photo_id", currentPhotoId);
        arg0.putInt("key_from", sourceType);
        super.onSaveInstanceState(arg0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TypedEvent event) {
        // Type 1 re-finds the current photo after the data changed, and closes the viewer if the
        // id is empty.
        if (event.getType() == 1) {
            refreshCurrentPhoto();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Source 26 updates its privacy state through GestureLauncher.toNonZero when the activity
        // stops.
        if (sourceType == 26) {
            privacyState = GestureLauncher.toNonZero(privacyState);
        }
    }

    @Override
    public void onItemState(int operate, ItemViewState event) {

    }

    @Override
    public boolean onItemAction(int operate, ExportRequest exportRequest) {
        // Codes 3 and 16 add the current image to the export request in mode 1 and return false.
        // Only code 3 also adds a report item.
        if (operate == 3) {
            ReportFacade.addItem(80656);
            exportRequest.addImageWithMode(this, getCurrentImageInfo(), 1);
            return false;
        }
        if (operate == 16) {
            exportRequest.addImageWithMode(this, getCurrentImageInfo(), 1);
            return false;
        }
        if (operate == 14) {
            copyToCloud();
            return true;
        }
        if (operate == 1) {
            downloadCurrent();
            return true;
        }

        // Delete goes to the dialog for source 26 and to TransferStationActionHelper for source
        // 80. Other sources ignore it.
        if (operate == 5) {
            if (sourceType == 26) {
                showDeleteDialog();
            } else if (sourceType == 80) {
                deleteCurrentItem();
            }
        }
        // Copy, download, delete and any unknown code all return true.
        return true;

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        getCurrentImageInfo();
        // The back button closes without animation. The remove button asks for deletion through
        // the privacy dialog whatever the source.
        if (viewId == R.id.detail_photo_back_btn) {
            exitPage();
        } else if (viewId == R.id.detail_photo_remove_btn) {
            // 删除
            showDeleteDialog();
        }
    }

    /**
     * Only cloud items are downloaded. Local items and an unresolved position are ignored.
     */
    private void downloadCloudImage() {
        CloudImageInfo item = getCurrentImageInfo();
        if (item == null || !item.isCloud()) {
            return;
        }
        ArrayList<CloudImageInfo> photoInfos = new ArrayList<>();
        photoInfos.add(item);

        GalleryActionUtils.downloadCloudImages(this, photoInfos);
    }

    /**
     * Moves the pager to the first entry matching currentPhotoId, ignoring case. Shell mode
     * compares against getUrl; otherwise it compares against getKey. An empty id or no match
     * leaves the pager at position 0, and onPageSelected is not called.
     */
    private void selectCurrentPhoto() {
        if (isShellMode) {
            if (shellItems == null) {
                return;
            }

            if (TextUtils.isEmpty(currentPhotoId)) {
                return;
            }

            for (int i = 0; i < shellItems.size(); i++) {
                ItemInfo temp = shellItems.get(i);
                String oid = temp.getUrl();
                String sid = currentPhotoId;
                if (!TextUtils.isEmpty(oid) && !TextUtils.isEmpty(sid)) {
                    if (oid.equalsIgnoreCase(sid)) {
                        photoPager.setCurrentItem(i);
                        // setCurrentItem(0) on a pager already at 0 does not fire onPageSelected,
                        // so it is called by hand for the first entry.
                        if (i == 0) {
                            onPageSelected(0);
                        }
                        break;
                    }
                }

            }
        } else {
            if (cloudImages == null) {
                return;
            }

            if (TextUtils.isEmpty(currentPhotoId)) {
                return;
            }

            for (int i = 0; i < cloudImages.size(); i++) {
                CloudImageInfo temp = cloudImages.get(i);
                String oid = temp.getKey();
                String sid = currentPhotoId;
                if (!TextUtils.isEmpty(oid) && !TextUtils.isEmpty(sid)) {
                    if (oid.equalsIgnoreCase(sid)) {
                        photoPager.setCurrentItem(i);
                        if (i == 0) {
                            onPageSelected(0);
                        }
                        break;
                    }
                }

            }
        }

    }

    /**
     * 数据变化后重新定位到当前图片
     */
    private void refreshCurrentPhoto() {
        // An absent list or empty id closes the viewer. When the matched entry is already current,
        // setCurrentItem would not fire onPageSelected, so it is called directly to refresh the
        // bars and labels. Otherwise moving the pager fires it. No match leaves the pager where it
        // is.
        if (isShellMode) {
            if (shellItems == null || TextUtils.isEmpty(currentPhotoId)) {
                finish();
                return;
            }
            for (int i = 0; i < shellItems.size(); i++) {
                ItemInfo temp = shellItems.get(i);
                boolean oidNull = TextUtils.isEmpty(currentPhotoId);
                boolean sidNull = TextUtils.isEmpty(temp.getUrl());
                if (!oidNull && !sidNull) {
                    if (temp.getUrl().equalsIgnoreCase(currentPhotoId)) {
                        if (photoPager.getCurrentItem() == i) {
                            onPageSelected(i);
                        } else {
                            photoPager.setCurrentItem(i);
                        }

                        break;
                    }
                }
            }
        } else {
            if (cloudImages == null || TextUtils.isEmpty(currentPhotoId)) {
                finish();
                return;
            }
            for (int i = 0; i < cloudImages.size(); i++) {
                AbsImageInfo temp = cloudImages.get(i);
                boolean oidNull = TextUtils.isEmpty(currentPhotoId);
                boolean sidNull = TextUtils.isEmpty(temp.getKey());
                if (!oidNull && !sidNull) {
                    if (temp.getKey().equalsIgnoreCase(currentPhotoId)) {
                        if (photoPager.getCurrentItem() == i) {
                            onPageSelected(i);
                        } else {
                            photoPager.setCurrentItem(i);
                        }

                        break;
                    }
                }
            }
        }

    }

    /**
     * Uploads the current item through TransferStationActionHelper.prepareUpload. The result
     * callback hops to the UI thread. Success closes the loading dialog and sets menu item 14 to
     * the copied label; failure closes it and shows a toast.
     */
    private void copyToCloud() {
        ReportFacade.addItem(83329);
        ArrayList<ItemInfo> ii = new ArrayList<>();
        ItemInfo imageInfo = getCurrentItemInfo();
        ii.add(imageInfo);
        TransferStationActionHelper.prepareUpload(CloudShellPhotoViewActivity.this, ii, new GalleryActionUtils.UploadProgressCallback() {
            @Override
            public void onError(final int code) {
                super.onError(code);
            }

            @Override
            public void onSuccess(final int successCount, final long totalSize) {
            }
        }, new ResultCallback() {
            @Override
            public void onResult(final Boolean success) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            dismissLoadingDialog();
                            if (bottomBar != null) {
                                bottomBar.updateMenuItem(14, false, 0, R.string.had_copy);
                            }
                        } else {
                            dismissLoadingDialog();
                            ToastUtils.show(getString(R.string.transfer_station_copy_failed),
                                    ToastUtils.TipType.TYPE_ORANGE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds one RelativeLayout per position. The PhotoView sits at child 0 and a
     * FullScreenLoadingView at child 1, with a play button after them for videos. findLoadingView
     * and destroyItem rely on those positions.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        private Context context;

        public PhotoPagerAdapter(Context context) {
            this.context = context;
        }

        /**
         * 获取loadingview
         */
        private FullScreenLoadingView findLoadingView(PhotoView photoView) {
            // Reads child 1 of the page layout, where instantiateItem inserts the loading view.
            // Returns null when the activity is gone or that child is something else.
            if (photoView != null && isActivityAlive()) {
                View v = ((ViewGroup) photoView.getParent()).getChildAt(1);
                if (v != null && v instanceof FullScreenLoadingView) {
                    return (FullScreenLoadingView) v;
                }
            }
            return null;
        }

        /**
         * Reports how long the load took, at most once every 12 hours. The pref holds the start
         * time of the last reported load, and a new report goes out only when this load started
         * 43200000 ms or more after it. loadtime is now minus the start time set just before the
         * Glide request: start at t and ready at t + 350 gives 350 ms.
         */
        private void reportLoadTime(Target<Drawable> target, CloudImageInfo item) {
            View photoView = ((com.bumptech.glide.request.target.ImageViewTarget) target).getView();
            if (!(photoView instanceof PhotoView)) {
                return;
            }
            long end = ((PhotoView) photoView).loadStartTime;

            // 最多每12小时上报一次
            if (end - PrefStore.getInstance().getLong("B_L_R_L_TIME", 0L) >= 43200000) {
                PrefStore.getInstance().putLong("B_L_R_L_TIME", end);
                long loadtime = (System.currentTimeMillis() - end);
                int fileType = -1;
                long fileSize = 0;
                if (item != null) {
                    fileType = item.fileType;
                    fileSize = item.size;
                }

                BeaconReporter.reportImageLoad(fileType, fileSize, loadtime);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page, cancels its Glide request while the activity is alive so the
            // bitmap can be released, and hides its loading view.
            RelativeLayout rl = (RelativeLayout) object;
            container.removeView((View) object);
            if (rl != null) {
                View photoView = rl.getChildAt(0);
                if (photoView != null && photoView instanceof PhotoView) {
                    if (isActivityAlive()) {
                        Glide.with(CloudShellPhotoViewActivity.this).clear((PhotoView) photoView);
                    }
                    FullScreenLoadingView loadingView = findLoadingView((PhotoView) photoView);
                    if (loadingView != null) {
                        loadingView.hide();
                    }
                }
            }

        }

        @Override
        public int getCount() {
            // The count follows the active list; a null list gives 0 pages.
            if (isShellMode) {
                if (shellItems != null) {
                    return shellItems.size();
                }
            } else {
                if (cloudImages != null) {
                    return cloudImages.size();
                }
            }
            return 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged rebuild all live pages, so removed or
            // reordered entries never keep stale views.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            final CloudImageInfo cloudImageInfo;
            if (isShellMode) {
                ItemInfo photoInfo = shellItems.get(position);
                cloudImageInfo = findImageInfo(photoInfo);
            } else {
                cloudImageInfo = cloudImages.get(position);
            }
            // An entry that cannot be resolved gets an empty layout.
            if (cloudImageInfo == null) {
                return relativeLayout;
            }
            if (isActivityAlive()) {
                // 设置图片常驻
                PhotoView photoView = new PhotoView(context);
                photoView.setOnLongClickListener(longClickListener);
                photoView.setOnViewTapListener(viewTapListener);
                // An id equal to the position lets onPageSelected find this view through
                // photoPager.findViewById.
                photoView.setId(position);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                photoView.setLayoutParams(params);
                photoView.setOnScaleChangeListener(new PhotoViewListeners.OnScaleChangeListener() {
                    @Override
                    public void onScaleReset() {
                    }

                    @Override
                    public void onScaleEnd() {
                    }

                    @Override
                    public void onScaleBegin() {
                    }

                    @Override
                    public void onScaleChange(float arg0, float arg1, float arg2) {
                        if (cloudImages == null || photoPager == null) {
                            return;
                        }
                        // Zooming while idle with the bars shown (mode 1) switches to full screen.
                        // Other modes are left alone.
                        if (panelState == 0) {
                            if (1 == barMode) {
                                setBarMode(0);
                            }
                        }
                    }
                });
                relativeLayout.addView(photoView, params);
                // 设置视频播放按钮
                if (ImageInfoUtils.isVideo(cloudImageInfo)) {
                    final ImageView videoPlayImageView = new ImageView(context);
                    videoPlayImageView.setImageResource(R.mipmap.btn_play);
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    int padding = GalleryActionUtils.dp2px(40);
                    videoPlayImageView.setPadding(padding, padding, padding, padding);
                    videoPlayImageView.setLayoutParams(params2);
                    // The tag carries the image to the click handler. Playback errors are printed
                    // and swallowed.
                    videoPlayImageView.setTag(cloudImageInfo);
                    videoPlayImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                GalleryActionUtils.playVideoItem((FragmentActivity) context, (AbsImageInfo) videoPlayImageView.getTag());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    relativeLayout.addView(videoPlayImageView);
                }

                // 设置loadingView
                final FullScreenLoadingView loadingView = new FullScreenLoadingView(context);
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                loadingView.setLayoutParams(params1);
                // Inserted at index 1 so it sits right after the PhotoView, even when a play
                // button was added first. findLoadingView reads child 1.
                relativeLayout.addView(loadingView, 1);
                loadingView.show();
                if (ImageInfoUtils.isStaticImage(cloudImageInfo)) {
                    OriginImageHelper.checkOriginImage(CloudShellPhotoViewActivity.this, relativeLayout, photoView, cloudImageInfo, longClickListener, viewTapListener);
                }

                if (!TextUtils.isEmpty(cloudImageInfo.getKey())) {
                    // The image key is stored under the CropOverlayView id tag. onResourceReady
                    // uses it to tell whether the loaded view shows the current photo.
                    photoView.setTag(R.id.CropOverlayView, cloudImageInfo.getKey());
                }

                container.addView(relativeLayout, RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);

                // 图片加载优先级，根据click设置
                Priority priority = Priority.NORMAL;
                // The current photo loads with IMMEDIATE priority and hides the bars until it is
                // ready. Its neighbours load at NORMAL.
                if (!TextUtils.isEmpty(currentPhotoId) && !TextUtils.isEmpty(cloudImageInfo.getKey())) {
                    if (cloudImageInfo.getKey().equals(currentPhotoId)) {
                        setBarMode(-1);
                        priority = Priority.IMMEDIATE;
                    }
                }
                photoView.loadStartTime = System.currentTimeMillis();
                DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.AUTOMATIC;
                // GIFs cache the original data on disk; other images let Glide pick its automatic
                // strategy.
                if (ImageInfoUtils.isGif(cloudImageInfo)) {
                    diskCacheStrategy = DiskCacheStrategy.DATA;
                }
                // Cloned so the per-page source, cache strategy and priority do not change the
                // shared base request.
                glideRequest.clone()
                        .load(
                                new ImageLoadKey(cloudImageInfo.getGlideKey(), cloudImageInfo.getLocalPath(),
                                        screenWidth, screenHeight, cloudImageInfo.getDisplayName(), PhotoSignSet.PhotoSize.PREVIEW, CosDMConfig.getSignType(cloudImageInfo)))
                        .apply(RequestOptions.diskCacheStrategyOf(diskCacheStrategy)
                                .priority(priority))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // On failure the page's loading view is hidden, so the spinner
                                // does not stay up forever.
                                if (target != null && target instanceof com.bumptech.glide.request.target.ImageViewTarget) {
                                    com.bumptech.glide.request.target.ViewTarget viewTarget = (com.bumptech.glide.request.target.ImageViewTarget) target;
                                    if (viewTarget.getView() != null) {
                                        PhotoView p = (PhotoView) viewTarget.getView();
                                        FullScreenLoadingView loadingView = findLoadingView(p);
                                        if (loadingView != null && isActivityAlive()) {

                                            loadingView.hide();
                                        }
                                    }

                                }

                                // The error message and display path are reported only when
                                // isFirstResource is false.
                                if (!isFirstResource) {
                                    String exp = null;
                                    if (e != null) {
                                        exp = e.getMessage();
                                    }

                                    ReportFacade.addParamValues(80153, ReportKeys.buildTextKey(exp, cloudImageInfo.getDisplayPath()));
                                }

                                // Returning false lets Glide go on with its normal failure
                                // handling on the target.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (target != null && target instanceof com.bumptech.glide.request.target.ImageViewTarget) {
                                    PhotoView p = (PhotoView) ((com.bumptech.glide.request.target.ImageViewTarget) target).getView();
                                    if (p == null) {
                                        return false;
                                    }
                                    String tagPath = (String) p.getTag(R.id.CropOverlayView);
                                    // The bars come back in mode 1 only when the loaded view is
                                    // the current photo and the viewer is not full screen.
                                    if (!TextUtils.isEmpty(tagPath) && !TextUtils.isEmpty(currentPhotoId)) {
                                        if (tagPath.equals(currentPhotoId)) {
                                            if (barMode != 0) {
                                                setBarMode(1);
                                            }
                                        }
                                    }
                                    reportLoadTime(target, cloudImageInfo);
                                    if (p != null) {
                                        FullScreenLoadingView loadingView = findLoadingView(p);
                                        if (loadingView != null && isActivityAlive()) {
                                            loadingView.hide();
                                        }
                                    }
                                }
                                // Returning false lets Glide set the drawable on the PhotoView as
                                // usual.
                                return false;
                            }

                        }).into(photoView);

            }

            return relativeLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are identified by their layout, the same object instantiateItem returns.
            return view == object;
        }
    }

}
