/*
 * Full-screen pager activity that shows a list of photos and videos one page at a time, with a
 * toolbar to share, upload, download, rotate, draw on, lock, edit a GIF or remove the current
 * item. The list comes from the static sharedImageList, which start() fills just before launching,
 * or from a single path in an ACTION_VIEW intent; parseIntent copies it into imageList, and
 * photoId names the item to open. onPageSelected keeps photoId, currentPosition and the toolbar
 * buttons in step with the pager, while EventBus handlers change imageList, call the adapter's c()
 * and then jumpToPhoto to return to photoId. Rotation is a small mode: startRotate locks the pager
 * and turns the page 90 degrees per tap, and saveEdit or cancelRotate end it. setState moves the
 * top, commit and function bars for the normal, edit and fullscreen layouts.
 */
package com.tencent.gallerymanager.bigphotoview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.GalleryApp;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.image.CloudEditChecker;
import com.tencent.gallerymanager.business.image.CloudImageManager;
import com.tencent.gallerymanager.business.image.ImageSortComparator;
import com.tencent.gallerymanager.config.PathHelper;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.event.AlbumUploadEvent;
import com.tencent.gallerymanager.event.BackupStateEvent;
import com.tencent.gallerymanager.event.ImageStateChangedEvent;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.AlbumItem;
import com.tencent.gallerymanager.model.CloudImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoHelper;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.components.listener.DeleteListener;
import com.tencent.gallerymanager.ui.components.statusbar.StatusBarHelper;
import com.tencent.gallerymanager.ui.dialog.CommonDialog;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.ui.main.account.AccountLoginHelper;
import com.tencent.gallerymanager.ui.main.account.state.AccountStateManager;
import com.tencent.gallerymanager.ui.main.cloudalbum.AlbumDetailActivity;
import com.tencent.gallerymanager.ui.main.drawman.DrawManActivity;
import com.tencent.gallerymanager.ui.main.privacy.logic.PrivacyHelper;
import com.tencent.gallerymanager.ui.main.privacy.logic.PrivacyManager;
import com.tencent.gallerymanager.ui.view.PhotoViewPager;
import com.tencent.gallerymanager.util.DateUtils;
import com.tencent.gallerymanager.util.FileSizeUtils;
import com.tencent.gallerymanager.util.LogUtils;
import com.tencent.gallerymanager.util.OrientationUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.UiUtils;
import com.tencent.gallerymanager.util.share.ShareUtils;
import com.tencent.jpegenc.ExifWriter;
import com.tencent.gallerymanager.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The activity is its own page-change listener for the pager and its own click listener for every
 * toolbar button, so onPageSelected and onClick both work on the same shared fields.
 */
public class BigPhotoActivity2 extends BaseActivity implements OnPageChangeListener, View.OnClickListener {
    /**
     * share variable
     */
    private static ArrayList<AbsImageInfo> sharedImageList;
    /**
     * Values of rotateState; onClick, saveEdit, cancelRotate and handleBackPress all branch on
     * whether it is MODE_ROTATE.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_ROTATE = 1;
    /**
     * Pages kept on each side of the current one; also the neighbour range prepared in onPageSelected.
     */
    private static final int PAGE_COUNT = 1;
    private static final String TAG = BigPhotoActivity2.class.getSimpleName();
    /**
     * These three keys serve both as launch intent extras and as keys in the saved-instance bundle
     * that parseIntent reads back.
     */
    private static final String KEY_PHOTO_ID = "photo_id";
    private static final String KEY_FROM_WHO = "key_from";
    private static final String KEY_IS_LOCKED = "isLocked";
    /**
     * Preference keys whose boolean defaults to true until the matching feature is first used,
     * after which the code stores false for good.
     */
    private static final String PRIVACY_PHOTO_NEW_FEATURE_LOCK = "P_F_L";
    /**
     * Cleared by openDrawMan, which then hides drawManNewView.
     */
    private static final String DRAW_MAN_FRAGMENT_MENU_NEW_FUNCTION = "D_M_F_U";
    /**
     * While true, initButtons shows lockNewView; lockPhoto stores false and hides it.
     */
    private static final String DRAW_MAN_FRAGMENT_MENU_NEW_FUNCTION_LOCK = "D_M_F_L_N";
    /**
     * Optional extra; when it holds a non-empty name, addToAlbum uploads into an album of that
     * name instead of a plain upload.
     */
    public static final String KEY_PHOTO_IN_WHICH_ALBUM = "photo_in_who_album_name";
    View drawBtn;
    View editGifView;
    View removeBtn;
    View rotationBtn;
    LinearLayout bottomFunctionLayout;
    View lockLayout;
    /**
     * The adapter's c() is called after every change to imageList, always before jumpToPhoto, so
     * the pager sees the new list before it moves.
     */
    PhotoViewPager photoViewPager;
    PhotoPagerAdapter photoAdapter;
    int screenWidth;
    int screenHeight;
    /**
     * Set only in onPageSelected, to the index that was last selected.
     */
    int currentPosition;
    /**
     * Created in onCreate; onDestroy removes all its callbacks, so the delayed runnables posted
     * here never run after the activity is gone.
     */
    Handler mainHandler;
    /**
     * The list the pager shows. It is a separate list from sharedImageList, so event handlers can
     * add and remove items without touching the static one.
     */
    ArrayList<AbsImageInfo> imageList = new ArrayList<>();
    private View rootLayout;
    private View topNormalView;
    private View topCommitView;
    private View uploadBtn;
    private View downloadBtn;
    private View shareBtn;
    private LoadingDialog loadingDialog;
    private StatusBarHelper statusBarHelper;
    private float offsetX;
    private float offsetY;
    /**
     * Working angle in degrees while rotating. startRotate loads the item's stored rotation and
     * each tap subtracts 90, so a stored 0 becomes -90, then -180; saveRotatedJpeg and saveBitmap
     * turn it into an EXIF orientation.
     */
    private float rotation;
    /**
     * Restored from the saved-instance bundle and applied to the pager in initViewPager, so a
     * rotation in progress keeps the pager locked after recreation.
     */
    private boolean pagerLocked;
    /**
     * The image reported by an export-finished event, stored only while the loading dialog is up,
     * just before the pending action is posted.
     */
    private ImageInfo pendingImageInfo;
    private View drawManNewView;
    private View lockNewView;
    /**
     * Id of the item to show. Each page selection rewrites it, and after any list change
     * jumpToPhoto searches for it, case-insensitively, to keep the same item on screen.
     */
    String photoId;
    /**
     * Defaults to 1. parseIntent sets 5 for ACTION_VIEW launches; 25 turns the remove button into
     * a confirmed removal of a cloud item, and 26 hides upload and download in onPageSelected.
     */
    private int fromType = 1;
    /**
     * May become null, since parseIntent stores getStringExtra directly; addToAlbum tests it with
     * TextUtils.isEmpty, which treats null and "" alike.
     */
    private String albumName = "";
    /**
     * Read when an export-finished event arrives: 1 posts ExportFinishRunnable, 2 posts
     * PendingActionRunnable, and it is then reset to 0 so a later event cannot repeat the action.
     */
    private int pendingAction = 0;
    int rotateState;
    /**
     * page container
     */
    androidx.collection.SparseArrayCompat<PhotoPageView> pageViews = new androidx.collection.SparseArrayCompat<>();
    /**
     * Both listeners are built once per activity and hold a reference to it.
     */
    View.OnLongClickListener longClickListener = new PhotoLongClickListener(this);
    DeleteListener deleteListener = new DeleteListenerImpl(this);
    /**
     * top and bottom bar state
     */
    private boolean topBarVisible = false;
    /**
     * Tracks topCommitView, the commit bar that animateBottomBar slides in and out, not the bottom
     * function bar.
     */
    private boolean bottomBarVisible = false;
    /**
     * Tracks bottomFunctionLayout; showPhotoInfo uses it to place its popup just above that bar
     * when it is shown.
     */
    boolean panelVisible = false;
    /**
     * Stays -1 until setState is first called; setState treats -1 as an instant hide of the bars
     * with no animation.
     */
    int state = -1;

    /**
     * parseIntent must run before anything else, since it decides whether there is anything to
     * show; with an empty list the activity finishes without registering on EventBus or creating
     * mainHandler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!parseIntent(savedInstanceState)) {
            finish();
        } else {
            de.greenrobot.event.EventBus.getDefault().register(this);

            mainHandler = new Handler();
            // The layout is set before initViews so that every findViewById in the init methods
            // finds its view.
            setContentView(R.layout.activity_detail_photo2);

            initViews();
            LogUtils.d("rowan debug","onCrate time:%d",System.currentTimeMillis());
        }
    }

    @Override
    protected void onViewClick(View localView, int paramInt) {

    }

    @Override
    protected void onViewLongClick(View localView, int paramInt) {

    }

    @Override
    protected View getTopView() {
        return null;
    }

    @Override
    protected View getBottomView() {
        return null;
    }

    private void initViews() {
        // Order matters. initViewPager can call onPageSelected(0), which touches uploadBtn, rotationBtn and the
        // other buttons, so initButtons must run first. initStatusBar resizes bars that
        // initButtons has found.
        initButtons();
        initViewPager();
        initStatusBar();
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);
        rootLayout = findViewById(R.id.root_layout);
    }

    /**
     * Restores saved state, copies the shared list, then lets the intent override both list and
     * photoId. Returns true only when the resulting list has at least one item, and onCreate
     * finishes the activity otherwise.
     */
    private boolean parseIntent(Bundle savedInstanceState) {
        boolean valid = false;
        if (savedInstanceState != null) {
            pagerLocked = savedInstanceState.getBoolean(KEY_IS_LOCKED, false);
            photoId = savedInstanceState.getString(KEY_PHOTO_ID, photoId);
            fromType = savedInstanceState.getInt(KEY_FROM_WHO, 1);
        }

        if (sharedImageList != null && sharedImageList.size() >= 0) {
            imageList.clear();
            imageList.addAll(sharedImageList);
        } else {
            imageList.clear();
        }

        // photoId is cleared here, after the saved value was read, so only the intent decides
        // which item opens.
        photoId = "";
        Intent intent = getIntent();
        if (intent != null) {
            try {
                String action = intent.getAction();
                // An external ACTION_VIEW replaces the whole list with one ImageInfo built from
                // the URI: a content URI is resolved to a file path through the content resolver,
                // and any other scheme uses the URI path directly. With no URI the list stays
                // empty and the activity finishes.
                if (!TextUtils.isEmpty(action)
                        && Intent.ACTION_VIEW.equals(action)) {
                    imageList.clear();
                    ImageInfo imageInfo = new ImageInfo();
                    Uri uri = intent.getData();
                    if (uri != null) {
                        String scheme = uri.getScheme();
                        if (scheme != null
                                && ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                            imageInfo.path = ImageInfoHelper.getPath(uri, getContentResolver());
                        } else {
                            imageInfo.path = uri.getPath();
                        }
                        imageList.add(imageInfo);
                        fromType = 5;
                        photoId = imageInfo.getId();
                    }
                } else {
                    photoId = intent.getStringExtra(KEY_PHOTO_ID);
                    fromType = intent.getIntExtra(KEY_FROM_WHO, 1);
                }

                // Read for both kinds of launch; for ACTION_VIEW the extra is normally absent and
                // albumName becomes null.
                albumName = intent.getStringExtra(KEY_PHOTO_IN_WHICH_ALBUM);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (imageList == null || imageList.size() > 0) {
            valid = true;
        }
        return valid;
    }

    /**
     * Looks up every toolbar view and wires its click to onClick. It must finish before
     * initViewPager, since the first onPageSelected changes the visibility of these buttons.
     */
    private void initButtons() {
        topNormalView = findViewById(R.id.detail_photo_top_normal_view);
        bottomFunctionLayout = (LinearLayout) findViewById(R.id.detail_photo_bottom_function_view);
        topCommitView = findViewById(R.id.detail_photo_top_commit_view);
        // The commit bar starts invisible; animateBottomBar makes it visible again when the edit
        // state slides it in.
        topCommitView.setVisibility(View.INVISIBLE);
        rotateState = MODE_NORMAL;

        uploadBtn = findViewById(R.id.detail_photo_upload_btn);
        uploadBtn.setOnClickListener(this);

        rotationBtn = findViewById(R.id.detail_photo_rotation_btn);
        rotationBtn.setOnClickListener(this);

        removeBtn = findViewById(R.id.detail_photo_remove_btn);
        removeBtn.setOnClickListener(this);

        // Only this launch type relabels the delete button; onClick checks the same value to show
        // a confirmation dialog instead of deleting.
        if (fromType == 25) {
            ((TextView) removeBtn).setText(R.string.remove);
        }

        shareBtn = findViewById(R.id.detail_photo_share_iv);
        shareBtn.setVisibility(View.VISIBLE);
        shareBtn.setOnClickListener(this);

        downloadBtn = findViewById(R.id.detail_photo_download_btn);
        // Hidden until onPageSelected lands on an item that is not local.
        downloadBtn.setVisibility(View.GONE);
        downloadBtn.setOnClickListener(this);

        drawBtn = findViewById(R.id.detail_photo_draw_btn);
        drawBtn.setVisibility(View.VISIBLE);
        drawBtn.setOnClickListener(this);

        drawManNewView = findViewById(R.id.detail_photo_draw_man_new);
        lockNewView = findViewById(R.id.detail_photo_lock_new);
        editGifView = findViewById(R.id.detail_photo_edit_gif);
        editGifView.setOnClickListener(this);
        lockLayout = findViewById(R.id.detail_photo_lock_layout);
        findViewById(R.id.detail_photo_back_btn).setOnClickListener(this);
        findViewById(R.id.detail_photo_ok_btn).setOnClickListener(this);
        findViewById(R.id.detail_photo_cancel_btn).setOnClickListener(this);
        findViewById(R.id.detail_photo_lock_btn).setOnClickListener(this);

        drawManNewView.setVisibility(View.GONE);
        if (PrefStore.getInstance().getBoolean(DRAW_MAN_FRAGMENT_MENU_NEW_FUNCTION_LOCK, true)) {
            lockNewView.setVisibility(View.VISIBLE);
        } else {
            lockNewView.setVisibility(View.GONE);
        }
    }

    /**
     * On Lollipop and later the window draws the system bar backgrounds in a dark colour. The top
     * bars grow by the status bar height and the function bar by the navigation bar height, each
     * only when the helper reports that bar enabled.
     */
    private void initStatusBar() {
        statusBarHelper = new StatusBarHelper(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.primary_dark_black));
        }

        if (statusBarHelper.isStatusBarEnabled()) {
            adjustTopHeight(statusBarHelper.getConfig().getStatusBarHeight());
        }

        if (statusBarHelper.isNavBarEnabled()) {
            adjustBottomHeight(statusBarHelper.getConfig().getNavigationBarHeight());
        }
    }

    /**
     * The adapter and listener are attached before jumpToInitialPhoto, so moving to the starting
     * index fires onPageSelected. The offscreen limit of PAGE_COUNT keeps one page on each side
     * alive, matching the neighbours onPageSelected prepares.
     */
    private void initViewPager() {
        photoAdapter = new PhotoPagerAdapter(this, this);
        photoViewPager = (PhotoViewPager) findViewById(R.id.photo_view_pager);
        photoViewPager.setAdapter(photoAdapter);
        photoViewPager.addOnPageChangeListener(this);
        photoViewPager.setLocked(pagerLocked);
        photoViewPager.setOffscreenPageLimit(PAGE_COUNT);
        jumpToInitialPhoto();
        photoAdapter.c();
    }

    /**
     * Dismisses the loading dialog, leaves EventBus, drops pending handler callbacks so no delayed
     * export, rotate or save step runs after destroy, and clears Glide's memory cache to free the
     * decoded images.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
        de.greenrobot.event.EventBus.getDefault().unregister(this);

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        com.bumptech.glide.Glide.get(getApplicationContext()).clearMemory();
        if (photoViewPager != null) {
            photoViewPager.removeOnPageChangeListener(this);
        }
    }

    /**
     * Finds photoId in imageList and shows that index. When the id is missing, as after the shown
     * item was removed, the pager keeps its current index. The offset is reset even on the early
     * return.
     */
    final void jumpToPhoto() {
        resetOffset();
        if (imageList == null || TextUtils.isEmpty(photoId)) {
            return;
        }
        for (int i = 0; i < imageList.size(); i++) {
            AbsImageInfo info = imageList.get(i);
            if (!TextUtils.isEmpty(photoId) && !TextUtils.isEmpty(info.getId()) && info.getId().equalsIgnoreCase(photoId)) {
                if (photoViewPager.getCurrentItem() == i) {
                    // The pager reports no selection when asked for the index it already shows, so
                    // onPageSelected(i) is called directly to refresh photoId and the buttons.
                    onPageSelected(i);
                    return;
                } else {
                    photoViewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    /**
     * Used once, from initViewPager. If photoId is empty or not in the list, no page is selected
     * from here, and the buttons keep the state initButtons gave them.
     */
    private void jumpToInitialPhoto() {
        if (imageList == null || TextUtils.isEmpty(photoId)) {
            return;
        }
        for (int i = 0; i < imageList.size(); i++) {
            String bid = imageList.get(i).getId();
            String aid = photoId;
            if (!TextUtils.isEmpty(bid) && !TextUtils.isEmpty(aid) && bid.equalsIgnoreCase(aid)) {
                photoViewPager.setCurrentItem(i);
                // The pager already sits at index 0, so setCurrentItem(0) reports no selection;
                // onPageSelected(0) is called by hand to set up the first page.
                if (i == 0) {
                    onPageSelected(0);
                }
                return;
            }
        }
    }

    /**
     * Handles only event type 2: the event's cloud images are removed from imageList, matched by
     * their equals method, and the pager refreshes only when at least one was actually present.
     */
    public void onEventMainThread(AlbumUploadEvent event) {
        if (event.type == 2) {
            ArrayList<AbsImageInfo> imageList = new ArrayList<>();
            for (CloudImageInfo info : event.images) {
                imageList.add(info);
            }
            if (imageList != null && imageList.size() > 0) {
                if (this.imageList != null && this.imageList.removeAll(imageList)) {

                    photoAdapter.c();
                    jumpToPhoto();
                }
            }
        }
    }

    /**
     * Handles only type 10, whose data is an AlbumItem. On success every image of that album is
     * removed from the list; on failure only a toast is shown.
     */
    public void onEventMainThread(BackupStateEvent event) {
        switch (event.type) {
            case 10:
                AlbumItem item = (AlbumItem) event.data;
                if (event.isSuccess()) {
                    if (item != null && imageList.removeAll(item.images)) {
                        // Picks the page to show after removal from the pager's old index. With 4
                        // items left, index 4 gives 3, index 1 stays 1 and index 3 stays 3. An
                        // emptied list leaves -1 and the activity finishes. An index past the end
                        // also finishes, as when several items go at once (index 4 with 2 left).
                        int newPosition = -1;
                        if (imageList != null && imageList.size() > 0) {
                            int pagerPos = photoViewPager.getCurrentItem();
                            if (pagerPos == imageList.size()) {
                                newPosition = pagerPos - 1;
                            } else if (pagerPos < imageList.size() - 1) {
                                newPosition = pagerPos;
                            } else {
                                newPosition = pagerPos;
                            }
                        }
                        // The guard also catches a stale pager index beyond the new end; in every
                        // such case the activity closes instead of showing a wrong page.
                        if (newPosition < 0 || imageList == null || newPosition >= imageList.size()) {
                            finish();
                        } else {
                            // photoId is set to the item now at the chosen index before
                            // jumpToPhoto runs, and the pager is unlocked in case a rotation had
                            // locked it.
                            photoId = imageList.get(newPosition).getId();
                            photoViewPager.setLocked(false);
                            photoAdapter.c();
                            jumpToPhoto();
                        }
                    }
                } else {
                    ToastUtils.showLong(R.string.album_detail_remove_photo_failed, ToastUtils.TipType.TYPE_ORANGE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reacts to image state changes by event type: 2 adds images, 4 removes them, 3 only
     * refreshes, 7 finishes a pending export of the shown cloud item, and 6 jumps back to photoId
     * when the event names it.
     */
    public void onEventMainThread(ImageStateChangedEvent event) {
        int type = event.getType();
        if (type == 2) {
            ArrayList<ImageInfo> addList = event.images;
            if (addList != null && addList.size() > 0 && imageList != null) {
                imageList.addAll(addList);
                // After adding, the list is sorted again and jumpToPhoto moves to wherever the
                // shown item now sits: if it was at index 3 and two new items sort ahead of it,
                // the pager moves to index 5.
                Collections.sort(imageList, new ImageSortComparator());
                photoAdapter.c();
                jumpToPhoto();
            }
        } else if (type == 4) {
            ArrayList<ImageInfo> deleteList = event.images;
            if (deleteList != null && deleteList.size() > 0
                    && imageList != null
                    && imageList.removeAll(deleteList)) {
                photoAdapter.c();
                jumpToPhoto();
            }
        } else if (type == 3) {
            photoAdapter.c();
            jumpToPhoto();
        } else if (type == 7) {
            if (event.images != null && !TextUtils.isEmpty(photoId)) {
                for (ImageInfo info : event.images) {
                    // The current item is checked against each event image in turn; it matches
                    // when its hash or its originalHash equals the event image's hash.
                    AbsImageInfo mediaInfo = getCurrentImageInfo();
                    if (mediaInfo != null && mediaInfo.isCloud()) {
                        CloudImageInfo cloudInfo = (CloudImageInfo) mediaInfo;
                        if ((cloudInfo.hash != null && cloudInfo.hash.equals(info.hash))
                                || (cloudInfo.originalHash != null && cloudInfo.originalHash.equals(info.hash))) {
                            // The item must still be in imageList; if it is not, the method
                            // returns without a toast.
                            if (imageList.indexOf(mediaInfo) != -1) {
                                ToastUtils.show(R.string.album_detail_export_finish, ToastUtils.TipType.TYPE_GREEN);
                                // The pending action runs only if the loading dialog is still up,
                                // meaning the user has waited; the 1000 ms delay goes through
                                // mainHandler, which onDestroy clears.
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    pendingImageInfo = info;
                                    dismissLoading();
                                    if (pendingAction == 1) {
                                        if (drawBtn != null) {
                                            mainHandler.postDelayed(new ExportFinishRunnable(this), 1000);
                                        }
                                    } else if (pendingAction == 2) {
                                        if (rotationBtn != null) {
                                            mainHandler.postDelayed(new PendingActionRunnable(this), 1000);
                                        }
                                    }
                                    pendingAction = 0;
                                    return;
                                }
                            }
                            return;
                        }
                    }
                }
            } else {
                return;
            }
        } else if (type == 6) {
            if (event.images != null && event.images.size() > 0) {
                for (int i = 0; i < event.images.size(); i++) {
                    ImageInfo info = event.images.get(i);
                    if (!TextUtils.isEmpty(info.getId()) && !TextUtils.isEmpty(photoId) && info.getId().equals(photoId)) {
                        jumpToPhoto();
                    }
                }
            }
        }
    }

    /**
     * Reads the item at the pager's index, returning null when the pager or list is missing or the
     * index is out of range, such as right after the list shrank.
     */
    final AbsImageInfo getCurrentImageInfo() {
        if (photoViewPager != null && imageList != null) {
            int currentItem = photoViewPager.getCurrentItem();
            if (currentItem >= 0 && currentItem < imageList.size()) {
                AbsImageInfo mediaInfo = imageList.get(currentItem);
                return mediaInfo;
            }
        }
        return null;
    }

    /**
     * Only a logged-in user is checked: an item whose hash CloudEditChecker reports as processing
     * blocks rotate and remove, with a toast, and the method then returns true.
     */
    private boolean isEditBlocked() {
        if (AccountStateManager.getInstance().isLoggedIn()) {
            AbsImageInfo info = getCurrentImageInfo();
            if (info != null && !TextUtils.isEmpty(info.hash) && CloudEditChecker.getInstance().isProcessing(info.hash)) {
                ToastUtils.show(R.string.photo_not_support_edit, ToastUtils.TipType.TYPE_ORANGE);
                return true;
            }
        }
        return false;
    }

    /**
     * Only launch type 2 is restricted: a GIF that has a hash cannot be encrypted, and a toast
     * explains why. Every other case returns true.
     */
    private boolean checkEncryptSupport() {
        if (fromType == 2) {
            AbsImageInfo info = getCurrentImageInfo();
            if (info != null && !TextUtils.isEmpty(info.hash) && ImageInfoHelper.isGif(info)) {
                ToastUtils.show(getString(R.string.photo_not_support_encrypt), ToastUtils.TipType.TYPE_ORANGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Rotate and draw both refuse videos and GIFs, and all three checks here return false for
     * null.
     */
    private boolean canRotate(AbsImageInfo info) {
        if (info != null && !ImageInfoHelper.isVideo(info) && !ImageInfoHelper.isGif(info)) {
            return true;
        }
        return false;
    }

    /**
     * Upload refuses only videos, so GIFs can still be backed up.
     */
    private boolean canUpload(AbsImageInfo info) {
        if (info != null && !ImageInfoHelper.isVideo(info)) {
            return true;
        }
        return false;
    }

    private boolean canDraw(AbsImageInfo info) {
        if (info != null && !ImageInfoHelper.isVideo(info) && !ImageInfoHelper.isGif(info)) {
            return true;
        }
        return false;
    }

    /**
     * Always true, even for null, which is why the share branch checks for null on its own.
     */
    private boolean canShare(AbsImageInfo info) {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_photo_back_btn:
                exitWithAnimation();
                break;
            case R.id.detail_photo_share_iv:
                AbsImageInfo mediaInfo = getCurrentImageInfo();
                if (canShare(mediaInfo)) {
                    if (mediaInfo != null) {
                        // ShareUtils takes a list, so the single current item is wrapped in one.
                        ArrayList<AbsImageInfo> shareInfoList = new ArrayList<>();
                        shareInfoList.add(mediaInfo);
                        ShareUtils.share(BigPhotoActivity2.this, shareInfoList, new ShareCallback(this, mediaInfo));

                        if (ImageInfoHelper.isGif(mediaInfo)) {
                            ReportFacade.report(80723);
                        }
                    }
                }
                break;
            case R.id.detail_photo_ok_btn:
                // saveEdit reads rotateState to decide whether to write anything, so it must run
                // before rotateState is reset to normal.
                saveEdit();
                rotateState = MODE_NORMAL;
                setState(State.NORMAL);
                break;
            case R.id.detail_photo_cancel_btn:
                // A cancel outside rotate mode still unlocks the pager and returns the bars to the
                // normal state.
                cancelRotate();
                setState(State.NORMAL);
                break;
            case R.id.detail_photo_edit_gif:
                if (getCurrentImageInfo() != null) {
                    try {
                        ReportFacade.report(80915);
                        UiUtils.openGifEditor(this, getCurrentImageInfo().path, false, false);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.detail_photo_download_btn:
                mediaInfo = getCurrentImageInfo();
                if (mediaInfo != null && mediaInfo.isCloud()) {
                    ArrayList<CloudImageInfo> cloudImageInfos = new ArrayList<>();
                    cloudImageInfos.add((CloudImageInfo) mediaInfo);
                    UiUtils.downloadCloudImages(this, cloudImageInfos);
                    ReportFacade.report(80622);
                }
                break;
            // Drawing needs a local still image; cloud items are refused with a toast.
            case R.id.detail_photo_draw_btn:
                if (canDraw(getCurrentImageInfo())) {
                    mediaInfo = getCurrentImageInfo();
                    if (mediaInfo != null) {
                        if (!mediaInfo.isCloud()) {
                            openDrawMan();
                        } else {
                            ToastUtils.show(R.string.cloud_photo_not_support_rotate, ToastUtils.TipType.TYPE_ORANGE);
                        }
                    }
                } else {
                    ToastUtils.show(getString(R.string.photo_not_support_draw), ToastUtils.TipType.TYPE_ORANGE);
                }
                break;
            // Usage reports are sent first, then AccountLoginHelper checks login with a message
            // about backup, and BackupLoginCallback continues once login succeeds.
            case R.id.detail_photo_upload_btn:
                if (canUpload(getCurrentImageInfo())) {
                    mediaInfo = getCurrentImageInfo();
                    if (mediaInfo != null) {
                        if (ImageInfoHelper.isGif(mediaInfo)) {
                            ReportFacade.report(80222);
                        }
                    }
                    if (!AccountStateManager.getInstance().isLoggedIn()) {
                        if (mediaInfo != null && ImageInfoHelper.isGif(mediaInfo)) {
                            ReportFacade.report(80247);
                        } else {
                            ReportFacade.report(80132);
                        }
                    }

                    AccountLoginHelper.with(this).setMessage(getString(R.string.dialog_login_msg_backup)).checkLogin(new BackupLoginCallback(this));

                } else {
                    ToastUtils.show(getString(R.string.cloud_album_not_support_video), ToastUtils.TipType.TYPE_ORANGE);
                }
                break;
            // The privacy source is set before lockPhoto begins the login check.
            case R.id.detail_photo_lock_btn:
                if (checkEncryptSupport()) {
                    ReportFacade.report(80658);
                    PrivacyHelper.setSource(1);

                    if (ImageInfoHelper.isGif(getCurrentImageInfo())) {
                        ReportFacade.report(80727);
                    }
                    lockPhoto();
                }
                break;
            // Each tap rotates the page a further 90 degrees through startRotate, but only for a
            // local still image that is not blocked by an edit in progress.
            case R.id.detail_photo_rotation_btn:
                if (!isEditBlocked()) {
                    if (canRotate(getCurrentImageInfo())) {
                        mediaInfo = getCurrentImageInfo();
                        if (mediaInfo != null) {
                            if (!mediaInfo.isCloud()) {
                                startRotate();
                                ReportFacade.report(80376);
                            } else {
                                ToastUtils.show(R.string.cloud_photo_not_support_draw, ToastUtils.TipType.TYPE_ORANGE);
                            }
                        }
                    } else {
                        ToastUtils.show(getString(R.string.photo_not_support_rotate), ToastUtils.TipType.TYPE_ORANGE);
                    }
                }
                break;
            // For launch type 25 the current item is cast to CloudImageInfo and removal waits for
            // the dialog's positive button; every other launch deletes at once through
            // deleteCurrentPhoto.
            case R.id.detail_photo_remove_btn:
                if (!isEditBlocked()) {
                    if (fromType == 25) {
                        final CloudImageInfo info = (CloudImageInfo) getCurrentImageInfo();
                        final ArrayList<CloudImageInfo> needDelete = new ArrayList<>();
                        needDelete.add(info);
                        CommonDialog dialog = new CommonDialog(BigPhotoActivity2.this, AlbumDetailActivity.class);
                        dialog.setTitle(getString(R.string.has_remove_from_album)).setMessage(getString(R.string.has_remove_from_album_dialog_msg)).setPositiveButton(getString(R.string.remove), new RemoveConfirmListener(this, info, needDelete)).setNegativeButton(getString(R.string.cancel), new CancelRemoveListener(this));
                        dialog.create(2).show();
                    } else {
                        deleteCurrentPhoto();
                    }
                }
                break;
            default:
        }
    }

    /**
     * Only request code 1 is handled: RESULT_OK moves the current item into the private area, and
     * a cancel is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(TAG, "resultCode" + resultCode);
        switch (requestCode) {
            case 1:// To privacy
                if (resultCode == Activity.RESULT_OK) {
                    moveToPrivacy();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    LogUtils.d("morgan", "onActivityResult:%s", "fail");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Videos are refused. Otherwise the current item is handed to PrivacyManager and the activity
     * closes. The guide runnable goes to the application's main handler, unlike mainHandler, whose
     * callbacks onDestroy removes, so it still runs 500 ms after this activity finishes.
     */
    final void moveToPrivacy() {
        if (ImageInfoHelper.isVideo(getCurrentImageInfo())) {
            ToastUtils.show(getString(R.string.video_no_support_encrypt), ToastUtils.TipType.TYPE_ORANGE);
        } else {
            ArrayList<AbsImageInfo> list = new ArrayList<>();
            list.add(getCurrentImageInfo());
            PrivacyManager.getInstance().addImages(list);
            finish();
            overridePendingTransition(R.anim.activity_close_enter_vertical, R.anim.activity_close_exit_zoom_out);

            if (PrefStore.getInstance().getBoolean(PRIVACY_PHOTO_NEW_FEATURE_LOCK, true)) {
                GalleryApp.getInstance().getMainHandler().postDelayed(new PrivacyGuideRunnable(this), 500);
            }
        }
    }

    /**
     * The first use clears the new-feature flag and hides lockNewView. The lock then needs
     * UiUtils.checkCanProceed with 2 to pass and a login check, after which LockLoginCallback
     * continues.
     */
    private void lockPhoto() {
        if (PrefStore.getInstance().getBoolean(DRAW_MAN_FRAGMENT_MENU_NEW_FUNCTION_LOCK, true)) {
            PrefStore.getInstance().putBoolean(DRAW_MAN_FRAGMENT_MENU_NEW_FUNCTION_LOCK, false);
            lockNewView.setVisibility(View.GONE);
        }

        if (UiUtils.checkCanProceed(this, 2)) {
            AccountLoginHelper.with(this).setMessage(getString(R.string.dialog_login_msg_lock)).checkLogin(new LockLoginCallback(this));
        }
    }

    /**
     * The file must exist on disk, since the drawing screen gets a path. Glide's memory cache is
     * cleared before it opens. A missing file shows a toast and dismisses any loading dialog.
     */
    private void openDrawMan() {
        AbsImageInfo info = getCurrentImageInfo();
        if (info != null && new File(info.path).exists()) {
            com.bumptech.glide.Glide.get((Context) this).clearMemory();
            DrawManActivity.start(this, info.path, 6);
            if (PrefStore.getInstance().getBoolean(DRAW_MAN_FRAGMENT_MENU_NEW_FUNCTION, true)) {
                PrefStore.getInstance().putBoolean(DRAW_MAN_FRAGMENT_MENU_NEW_FUNCTION, false);
                drawManNewView.setVisibility(View.GONE);
            }
            ReportFacade.report(80261);
        } else {
            ToastUtils.show(R.string.file_not_exist, ToastUtils.TipType.TYPE_ORANGE);
            dismissLoading();
        }
    }

    /**
     * Sorts the current item into one of three cases: already backed up, a video that cannot be
     * added, or a local file that exists and is queued for upload. totalSize counts the first and
     * third cases, so a backed-up photo toasts a count of 1 but uploads nothing, while a missing
     * file gives 0 and nothing happens.
     */
    final void addToAlbum() {
        AbsImageInfo info = getCurrentImageInfo();
        if (info != null) {
            ArrayList<AbsImageInfo> cloudList = new ArrayList<>();
            boolean unSupported = false;
            boolean hasCloud = false;
            if (info.isBackedUp()) {
                hasCloud = true;
            } else if (ImageInfoHelper.isVideo(info)) {
                unSupported = true;
            } else {
                File file = new File(info.path);
                if (file.exists()) {
                    cloudList.add(info);
                }
            }
            if (unSupported) {
                ToastUtils.show(getString(R.string.cloud_album_not_support_video), ToastUtils.TipType.TYPE_ORANGE);
            }
            int totalSize = (hasCloud ? 1 : 0) + cloudList.size();
            if (totalSize != 0) {
                if (UiUtils.checkCanProceed(this, 0)) {
                    ToastUtils.show(String.format(getString(R.string.cloud_album_add_to_fixed), totalSize), ToastUtils.TipType.TYPE_GREEN);
                    if (cloudList.size() > 0) {
                        // With no album name the images go through a plain upload; otherwise a new
                        // AlbumItem carrying only the name is the upload target.
                        if (TextUtils.isEmpty(albumName)) {
                            UiUtils.uploadImages(this, cloudList, 6);
                        } else {
                            AlbumItem item = new AlbumItem();
                            item.type = 0;
                            item.fileType = 1;
                            item.albumId = 0;
                            item.name = albumName;
                            UiUtils.uploadImagesToAlbum(this, item, cloudList, 6);
                        }

                        if (!ImageInfoHelper.isGif(info)) {
                            ReportFacade.report(80131);
                        }
                        ReportFacade.report(80621);
                    }
                }
            }
        }
    }

    /**
     * Shows a popup with path, size, resolution and date for the current item. It returns quietly
     * when the index is past the end of the list or the activity is finishing.
     */
    final void showPhotoInfo() {
        if (imageList == null || photoViewPager == null) {
            return;
        }
        if (photoViewPager.getCurrentItem() >= imageList.size()
                || isFinishing()) {
            return;
        }
        AbsImageInfo info = imageList.get(photoViewPager.getCurrentItem());
        if (info == null) {
            return;
        }
        // check resolution for video
        if (ImageInfoHelper.isVideo(info) && info.width == 0) {
            // A video with no known width is probed once; the values are stored on the item, so
            // later calls skip the probe. A missing or non-numeric value makes parseInt throw and
            // leaves the size unknown, and the retriever is released in every case.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(info.path);
                info.width = Integer.parseInt(retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                info.height = Integer.parseInt(retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } catch (Exception e) {
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                }
            }
        }
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View popUpView = layoutInflater.inflate(R.layout.pic_detail_popup, null);
        PopupWindow popWindow = new PopupWindow(popUpView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.update();
        popWindow.setBackgroundDrawable(new ColorDrawable(getResources()
                .getColor(R.color.tool_bar_black)));
        // Each line starts with four spaces; the builder is emptied and reused for each field.
        StringBuilder sb = new StringBuilder("    ");
        if (info.isCloud()) {
            sb.append(getString(R.string.picture_path_cloud));
        } else {
            sb.append(info.path);
        }
        ((TextView) popUpView.findViewById(R.id.path_info)).setText(sb.toString());
        sb.delete(0, sb.length());
        sb.append("    ").append(FileSizeUtils.formatSize(info.size));
        ((TextView) popUpView.findViewById(R.id.size_info)).setText(sb.toString());
        sb.delete(0, sb.length());
        sb.append("    ").append(info.width).append("x").append(info.height);
        ((TextView) popUpView.findViewById(R.id.resolution_info)).setText(sb.toString());
        sb.delete(0, sb.length());
        // The date is formatted with a 12-hour clock and an AM or PM marker from the item's date
        // taken.
        sb.append("    ").append(
                DateFormat.format("yyyy/MM/dd h:mmaa",
                        ImageInfoHelper.getDateTaken(info)));
        ((TextView) popUpView.findViewById(R.id.date_info)).setText(sb.toString());
        popWindow.setTouchInterceptor(new PopupTouchInterceptor(this, popWindow));
        popWindow.setOnDismissListener(new PopupDismissListener(this));
        popWindow.setAnimationStyle(R.style.popup_animation_from_bottom);
        int bottomBarHeight = 0;
        if (statusBarHelper.isNavBarEnabled()) {
            bottomBarHeight = statusBarHelper.getConfig().getNavigationBarHeight();
        }
        // With the function bar shown, the popup sits just above it; otherwise it sits above the
        // navigation bar, or at the screen bottom when there is none.
        if (panelVisible) {
            popWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, bottomFunctionLayout.getHeight());
        } else {
            popWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, bottomBarHeight);
        }
    }

    /**
     * Builds the page for one index. Its view id is set to the position, which is how
     * rotateCurrentPage and resetRotation find it again through findViewById, and it is stored in
     * pageViews, replacing any earlier page at that index.
     */
    public PhotoPageView createPageView(int position) {
        AbsImageInfo info = imageList.get(position);
        PhotoPageView pageView = new PhotoPageView(this);
        pageView.setId(position);
        pageView.setImage(info);
        pageView.setImageRotate(info.rotation);
        pageView.setOnLongPressListener(new PageLongPressListener(this));
        pageView.setOnSingleTapListener(new PageSingleTapListener(this));
        pageView.setOnLoadListener(new PageLoadListener(this, position));
        pageViews.put(position, pageView);
        return pageView;
    }

    /**
     * Makes the bar visible first, since state -1 leaves it invisible, then slides it to Y 0 or to
     * minus its own height over 300 ms. The flag changes at once, before the animation finishes.
     */
    private void animateTopBar(final boolean toVisible, int delayTime) {
        if (topNormalView != null) {
            topNormalView.setVisibility(View.VISIBLE);
            int distanceY = topNormalView.getHeight();
            ObjectAnimator transAnim = null;
            if (toVisible) {
                topBarVisible = true;
                transAnim = ObjectAnimator.ofFloat(topNormalView, "Y", 0.0f);
            } else {
                topBarVisible = false;
                transAnim = ObjectAnimator.ofFloat(topNormalView, "Y", -distanceY);
            }
            transAnim.setStartDelay(delayTime);
            transAnim.setDuration(300);
            transAnim.start();
        }
    }

    /**
     * Moves topCommitView the same way animateTopBar moves the top bar: to Y 0 when shown or to
     * minus its height when hidden, over 300 ms.
     */
    private void animateBottomBar(final boolean toVisible, int delayTime) {
        if (topCommitView != null) {
            topCommitView.setVisibility(View.VISIBLE);
            int distance = topCommitView.getHeight();
            ObjectAnimator transAnim = null;
            if (toVisible) {
                bottomBarVisible = true;
                transAnim = ObjectAnimator.ofFloat(topCommitView, "Y", 0.0f);
            } else {
                bottomBarVisible = false;
                transAnim = ObjectAnimator.ofFloat(topCommitView, "Y", -distance);
            }
            transAnim.setStartDelay(delayTime);
            transAnim.setDuration(300);
            transAnim.start();
        }
    }

    /**
     * Nothing moves here; a FunctionBarPreDrawListener is added to the pager's view tree, so the
     * work is deferred until the pager's next pre-draw pass.
     */
    private void animateFunctionBar(boolean toVislble, final int delayTime) {
        if (bottomFunctionLayout != null) {
            FunctionBarPreDrawListener preDrawListener = new FunctionBarPreDrawListener(this, toVislble, delayTime);
            photoViewPager.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    /**
     * Each branch checks the bar flags, so a bar already in place is not animated again.
     * FULLSCREEN hides all three bars and the system bars; EDIT hides the top bar and shows the
     * commit and function bars; -1 hides without animation. Any other value, including NORMAL,
     * shows the top and function bars and hides the commit bar.
     */
    public void setState(int state) {
        this.state = state;
        if (state == State.FULLSCREEN) {
            if (topBarVisible) {
                animateTopBar(false, 0);
            }
            if (bottomBarVisible) {
                animateBottomBar(false, 0);
            }
            if (panelVisible) {
                animateFunctionBar(false, 0);
            }
            setFullscreen(true);
        } else if (state == State.EDIT) {
            if (topBarVisible) {
                animateTopBar(false, 0);
            }
            if (!bottomBarVisible) {
                animateBottomBar(true, 0);
            }
            if (!panelVisible) {
                animateFunctionBar(true, 0);
            }
            setFullscreen(false);
        } else if (state == -1) {

            // The instant hide leaves bottomBarVisible unchanged; it clears only the top and
            // function flags.
            topNormalView.setVisibility(View.INVISIBLE);
            bottomFunctionLayout.setVisibility(View.INVISIBLE);
            panelVisible = false;
            topBarVisible = false;
        } else {
            setFullscreen(false);
            if (!topBarVisible) {
                animateTopBar(true, 0);
            }
            if (bottomBarVisible) {
                animateBottomBar(false, 0);
            }
            if (!panelVisible) {
                animateFunctionBar(true, 0);
            }
        }
    }

    /**
     * Only the first tap enters the edit state, locks the pager so a swipe cannot leave the page
     * while an angle is pending, and loads the stored rotation. Every tap then subtracts 90: a
     * stored 90 shows 0 after the first tap and -90 after the second.
     */
    private void startRotate() {
        if (rotateState == MODE_NORMAL) {
            setState(State.EDIT);
            photoViewPager.setLocked(true);
            int position = photoViewPager.getCurrentItem();
            rotation = imageList.get(position).rotation;
        }
        rotateState = MODE_ROTATE;
        rotateCurrentPage();
    }

    private void resetOffset() {
        offsetX = 0;
        offsetY = 0;
    }

    /**
     * The page is found by its view id, the position set in createPageView; if it is not found,
     * the angle is left unchanged.
     */
    private void rotateCurrentPage() {
        int currentPos = photoViewPager.getCurrentItem();
        PhotoPageView pageView = (PhotoPageView) photoViewPager.findViewById(currentPos);
        if (pageView != null) {
            rotation -= 90;
            pageView.setImageRotate((int) rotation);
        }
    }

    /**
     * Leaves rotate mode and shows the item's stored rotation again; the working angle is reset to
     * 0 only when the page is found.
     */
    private void resetRotation() {
        rotateState = MODE_NORMAL;
        int currentPos = photoViewPager.getCurrentItem();
        PhotoPageView pageView = (PhotoPageView) photoViewPager.findViewById(currentPos);
        if (pageView != null) {
            rotation = 0;
            pageView.setImageRotate(imageList.get(currentPos).rotation);
        }
    }

    private void deleteCurrentPhoto() {
        AbsImageInfo media = getCurrentImageInfo();
        if (media != null) {
            // PAGE_COUNT here only sets the list's starting capacity to 1; the list holds only the
            // current item.
            ArrayList<AbsImageInfo> deleteList = new ArrayList<>(PAGE_COUNT);
            deleteList.add(media);

            getOperationHelper().getDeleteOperation().delete(this, deleteList, new DeleteCallback(this, deleteList));
        }
    }

    /**
     * Writes only in rotate mode. A local JPEG just gets a new EXIF orientation; cloud items and
     * non-JPEG files go through saveImageAsync.
     */
    private void saveEdit() {
        if (rotateState == MODE_ROTATE) {
            AbsImageInfo info = getCurrentImageInfo();
            if (info != null) {
                if (!info.isCloud() && !ImageInfoHelper.isNotJpeg(info)) {
                    saveRotatedJpeg(info);
                } else {
                    saveImageAsync(info);
                }
            }
        }
    }

    /**
     * The pixels are not re-encoded; only the EXIF orientation tag is rewritten from the working
     * angle. For a local item the page reloads and the image record is updated. Any failure is
     * logged with no toast, and the pager is unlocked either way.
     */
    private void saveRotatedJpeg(AbsImageInfo info) {
        try {
            ExifWriter ret = new ExifWriter(info.path);
            ret.setAttribute("Orientation", String.valueOf(OrientationUtils.toExifOrientation((int) rotation)));
            ret.saveAttributes();
            if (info.isLocal()) {
                int currentPos = photoViewPager.getCurrentItem();
                PhotoPageView pageView = pageViews.get(currentPos);
                if (pageView != null) {
                    pageView.refresh(true);
                }
                CloudImageManager.getInstance().updateImage((ImageInfo) info);
            }

            ReportFacade.report(80087);
            ToastUtils.show(R.string.saved, ToastUtils.TipType.TYPE_GREEN);
        } catch (Exception e) {
            LogUtil.i(TAG, e.toString());
        }
        photoViewPager.setLocked(false);
    }

    /**
     * Shows the loading dialog, then queues SaveEditRunnable on mainHandler, so it runs after the
     * current message on the main thread, once the dialog has been shown.
     */
    private void saveImageAsync(final AbsImageInfo info) {
        showLoading(getString(R.string.waiting_please));
        mainHandler.post(new SaveEditRunnable(this, info));
    }

    // The name is always built from the fixed "IMG" prefix and the current time
    private String generateFileName(String prefix) {
        String targetName = null;
        if (!TextUtils.isEmpty("IMG")) {
            long now = System.currentTimeMillis();
            targetName = "IMG" + "_" + DateUtils.format(now, "yyyyMMdd_HHmmss") + ".jpg";
        }
        return targetName;
    }

    /**
     * Writes a bitmap as a quality-100 JPEG with the working rotation and the source's original
     * date taken in EXIF. A new copy goes to the save folder with a time-based name and becomes
     * the shown item; otherwise the source file is replaced. Returns false on null input or on any
     * I/O failure, including a failed rename.
     */
    private boolean saveBitmap(Bitmap bitmap, ImageInfo src, boolean isNewCopy) {
        if (bitmap == null || src == null) {
            return false;
        }
        boolean saved = false;
        String srcPath = src.path;
        long orignalTime = ImageInfoHelper.getDateTaken(src);
        File srcFile = new File(srcPath);
        File dir = null;
        String fileName;
        if (isNewCopy) {
            dir = new File(PathHelper.getSaveDir());
            fileName = generateFileName(srcFile.getName());
        } else {
            dir = srcFile.getParentFile();
            fileName = srcFile.getName() + ".tmp";
            // When overwriting, the new JPEG is first written under a temporary name in the same
            // folder and replaces the original only once it is complete.
        }

        // mkdir creates only the last folder level, so the parent of the save folder must already
        // exist.
        if (!dir.exists()) {
            dir.mkdir();
        }
        File outputFile = new File(dir, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outputFile);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException();
            }
            out.flush();
            saved = true;

            ExifWriter ret = new ExifWriter(outputFile.getAbsolutePath());
            ret.setAttribute("Orientation",
                    String.valueOf(OrientationUtils.toExifOrientation((int) rotation)));
            ret.setAttribute("DateTime", DateUtils.toExifDateTime(orignalTime));
            ret.saveAttributes();
            // The new file is read back for metadata and added to CloudImageManager; photoId is
            // set to its id before jumpToPhoto so the pager moves to it.
            if (isNewCopy) {
                ImageInfo newImageInfo = new ImageInfo();
                newImageInfo.path = outputFile.getAbsolutePath();
                ImageInfoHelper.fillMetadata(newImageInfo, true);
                CloudImageManager.getInstance().addImage(newImageInfo);
                photoId = newImageInfo.getId();
                jumpToPhoto();
            } else {
                // The source file is deleted before the temporary file is renamed onto its name;
                // if the rename fails, the thrown IOException makes the method return false.
                srcFile.delete();
                if (!outputFile.renameTo(srcFile)) {
                    throw new IOException();
                }
                CloudImageManager.getInstance().updateImage(src);
            }
        } catch (FileNotFoundException e) {
            saved = false;
        } catch (IOException e) {
            saved = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }

        return saved;
    }

    /**
     * Leaves rotate mode only if it is active, but always unlocks the pager.
     */
    private void cancelRotate() {
        if (rotateState == MODE_ROTATE) {
            resetRotation();
            setState(State.NORMAL);
        }
        photoViewPager.setLocked(false);
    }

    /**
     * Also false when the pager is still null, since instanceof is false for null.
     */
    private boolean isPagerValid() {
        return photoViewPager instanceof PhotoViewPager;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The lock flag, photoId and fromType are saved here and read back by parseIntent; the
        // list itself is not saved, and parseIntent copies the static list again.
        if (isPagerValid()) {
            outState.putBoolean(KEY_IS_LOCKED, photoViewPager.isLocked());
        }
        outState.putString(KEY_PHOTO_ID, photoId);
        outState.putInt(KEY_FROM_WHO, fromType);
        super.onSaveInstanceState(outState);
    }

    /**
     * Back is handled without calling super: outside rotate mode the activity fades out and the
     * key is consumed, while in rotate mode the rotation is cancelled and false is returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final boolean exit = handleBackPress();
            if (exit) {
                exitWithAnimation();
                result = true;
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Fades the whole window to transparent over 300 ms; ExitAnimatorListener, added right after
     * start, still receives the animation's end.
     */
    private void exitWithAnimation() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(getWindow().getDecorView(), "Alpha", 1.0f, 0.0f);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(300);
        anim.start();
        anim.addListener(new ExitAnimatorListener(this));
    }

    // Returns true when the activity may close; in rotate mode the rotation is cancelled instead
    private boolean handleBackPress() {
        boolean exitAll = false;
        switch (rotateState) {
            case MODE_NORMAL:
                exitAll = true;
                break;
            case MODE_ROTATE:
                cancelRotate();
                break;
            default:
                break;
        }
        return exitAll;
    }

    /**
     * The message is cleared before dismissal, and only a dialog that is showing is touched.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setMessage("");
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Ignores an index past the end of the list. The selected page becomes the source of photoId,
     * then the toolbar buttons are set for its kind of item.
     */
    @Override
    public void onPageSelected(int position) {
        if (imageList == null || position >= imageList.size()) {
            return;
        }
        currentPosition = position;
        AbsImageInfo info = imageList.get(position);
        photoId = info.getId();
        long l = System.currentTimeMillis();
        PhotoPageView page = pageViews.get(position);
        LogUtil.i("rowan debug","onPageSelect1："+(System.currentTimeMillis() - l));
        // A playable item gets its page built at once if the adapter has not yet made one, then is
        // marked selected and told it was selected.
        if (ImageInfoHelper.isPlayable(imageList.get(position))) {
            if (page == null) {
                page = createPageView(position);
            }
            LogUtil.i("rowan debug","onPageSelect2："+(System.currentTimeMillis() - l));
            long l1 = System.currentTimeMillis();
            page.setViewSelect(true);
            page.onSelected();
            LogUtil.i("rowan debug","onPageSelect3："+(System.currentTimeMillis() - l1));
        }
        long l1 = System.currentTimeMillis();
        // Neighbours within PAGE_COUNT that are playable are built if needed and marked not
        // selected. At position 0 of 3 items, only index 1 is checked, because index -1 fails the
        // lower bound.
        for (int i = 1; i <= PAGE_COUNT; i++) {
            if (position + i <= imageList.size() - 1) {
                PhotoPageView rightPage = pageViews.get(position + i);
                if (ImageInfoHelper.isPlayable(imageList.get(position + i))) {
                    if (rightPage == null) {
                        rightPage = createPageView(position + i);
                    }
                    rightPage.setViewSelect(false);
                }
            }
            if (position - i >= 0) {
                PhotoPageView leftPage = pageViews.get(position - i);
                if (ImageInfoHelper.isPlayable(imageList.get(position - i))) {
                    if (leftPage == null) {
                        leftPage = createPageView(position - i);
                    }
                    leftPage.setViewSelect(false);
                }
            }
        }
        LogUtil.i(TAG, "onPageSelect4：" + (System.currentTimeMillis() - l1));
        // Type 26 and ACTION_VIEW launches (type 5) only hide upload and download; other launches
        // set the buttons from the item: a local GIF gets upload and the GIF edit button, a local
        // still image gets rotate and draw plus upload unless backed up, and a cloud item gets
        // only download.
        if (fromType == 26) {
            uploadBtn.setVisibility(View.GONE);
            downloadBtn.setVisibility(View.GONE);
        } else if (fromType != 5) {
            if (info.isLocal()) {
                if (ImageInfoHelper.isGif(info)) {
                    uploadBtn.setVisibility(View.VISIBLE);
                    rotationBtn.setVisibility(View.GONE);
                    drawBtn.setVisibility(View.GONE);
                    animateEditGifButton(true);
                } else {
                    if (info.isBackedUp()) {
                        uploadBtn.setVisibility(View.GONE);
                        downloadBtn.setVisibility(View.GONE);
                    } else {
                        uploadBtn.setVisibility(View.VISIBLE);
                        downloadBtn.setVisibility(View.GONE);
                    }
                    rotationBtn.setVisibility(View.VISIBLE);
                    drawBtn.setVisibility(View.VISIBLE);
                    // The weight sums give four slots for local still images and two for cloud
                    // items; the GIF branch leaves layout weights to animateEditGifButton.
                    bottomFunctionLayout.setWeightSum(4.0f);
                    animateEditGifButton(false);
                }
            } else {
                uploadBtn.setVisibility(View.GONE);
                rotationBtn.setVisibility(View.GONE);
                drawBtn.setVisibility(View.GONE);
                bottomFunctionLayout.setWeightSum(2.0f);
                downloadBtn.setVisibility(View.VISIBLE);
            }
        } else {
            uploadBtn.setVisibility(View.GONE);
            downloadBtn.setVisibility(View.GONE);
        }
        resetOffset();
    }

    /**
     * Animates only on a real change of visibility: showing when gone, hiding when visible. Either
     * way the view's visibility flips first, and a 500 ms decelerating animation then has its
     * listener adjust the layout params of the neighbouring buttons.
     */
    private void animateEditGifButton(boolean show) {
        if (editGifView.getVisibility() == View.GONE && show) {
            editGifView.setVisibility(View.VISIBLE);
            ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            animator.setDuration(500);
            animator.setInterpolator(new DecelerateInterpolator());
            LinearLayout.LayoutParams lockLP = (LinearLayout.LayoutParams) lockLayout.getLayoutParams();
            LinearLayout.LayoutParams removeBtnLP = (LinearLayout.LayoutParams) removeBtn.getLayoutParams();
            LinearLayout.LayoutParams editGifLP = (LinearLayout.LayoutParams) editGifView.getLayoutParams();
            animator.addUpdateListener(new ShowEditGifListener(this, lockLP, removeBtnLP, editGifLP));
            if (!animator.isRunning()) {
                animator.start();
            }
        } else if (editGifView.getVisibility() == View.VISIBLE && !show) {
            editGifView.setVisibility(View.GONE);
            ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
            animator.setDuration(500);
            animator.setInterpolator(new DecelerateInterpolator());
            LinearLayout.LayoutParams lockLP = (LinearLayout.LayoutParams) lockLayout.getLayoutParams();
            LinearLayout.LayoutParams removeBtnLP = (LinearLayout.LayoutParams) removeBtn.getLayoutParams();
            LinearLayout.LayoutParams rotationBtnLP = (LinearLayout.LayoutParams) rotationBtn.getLayoutParams();
            LinearLayout.LayoutParams drawBtnLP = (LinearLayout.LayoutParams) drawBtn.getLayoutParams();
            animator.addUpdateListener(new HideEditGifListener(this, lockLP, removeBtnLP, rotationBtnLP, drawBtnLP));
            if (!animator.isRunning()) {
                animator.start();
            }
        }
    }

    /**
     * Adds the delta to the layout height of the top bar and the commit bar; this assumes the
     * layout gives both bars a fixed pixel height rather than a match-parent or wrap-content
     * constant.
     */
    private void adjustTopHeight(int deltaHeight) {
        if (topNormalView != null && topCommitView != null) {
            RelativeLayout.LayoutParams topViewLayout = (RelativeLayout.LayoutParams) topNormalView.getLayoutParams();
            topViewLayout.height += deltaHeight;
            topNormalView.setLayoutParams(topViewLayout);
            RelativeLayout.LayoutParams bottomLayout = (RelativeLayout.LayoutParams) topCommitView.getLayoutParams();
            bottomLayout.height += deltaHeight;
            topCommitView.setLayoutParams(bottomLayout);
        }
    }

    /**
     * Grows the function bar by the navigation bar height in the same way as the top bars.
     */
    private void adjustBottomHeight(int deltaHeight) {
        if (bottomFunctionLayout != null) {
            RelativeLayout.LayoutParams bottomFunctionLayoutParams = (RelativeLayout.LayoutParams) bottomFunctionLayout.getLayoutParams();
            bottomFunctionLayoutParams.height += deltaHeight;
            bottomFunctionLayout.setLayoutParams(bottomFunctionLayoutParams);
        }
    }

    /**
     * Hides or shows the navigation bar through the helper and, on KitKat and later, sets the
     * window's full-screen system UI flags.
     */
    private void setFullscreen(boolean fullscreen) {
        setStatusBarVisible(fullscreen);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            UiUtils.setSystemUiFullscreen(fullscreen, getWindow());
        }
    }

    /**
     * The argument goes straight to setNavigationBarHidden, so true hides the navigation bar;
     * nothing happens when the helper reports no navigation bar.
     */
    public void setStatusBarVisible(boolean visible) {
        if (statusBarHelper.isNavBarEnabled()) {
            UiUtils.setNavigationBarHidden(visible, getWindow());
        }
    }

    /**
     * Same as the full start with no album name, so addToAlbum will use a plain upload.
     */
    public static void start(Activity activity, String photoId, ArrayList<AbsImageInfo> imageList, int fromType) {
        start(activity, photoId, null, imageList, fromType);
    }

    /**
     * The static list is filled before startActivity so that onCreate can copy it. A null or empty
     * list falls back to the timeline images from CloudImageManager. The intent uses the
     * application context only to name the class, and the transition and report run only if
     * startActivity does not throw.
     */
    public static void start(Activity activity, String photoId,
                             String albumName, ArrayList<AbsImageInfo> imageList, int fromType) {
        LogUtils.d("rowan debug", "startActivity:%d", System.currentTimeMillis());
        Intent intent = new Intent(AppContextHolder.appContext, BigPhotoActivity2.class);
        intent.putExtra(KEY_PHOTO_ID, photoId);
        intent.putExtra(KEY_FROM_WHO, fromType);
        if (!TextUtils.isEmpty(albumName)) {
            intent.putExtra(KEY_PHOTO_IN_WHICH_ALBUM, albumName);
        }

        sharedImageList = new ArrayList<>();
        if (imageList != null && imageList.size() > 0) {
            sharedImageList.addAll(imageList);
        } else {
            sharedImageList.addAll(CloudImageManager.getInstance().getImages("xx_media_type_timeline"));
        }

        try {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_open_zoom_in_quick, R.anim.activity_exit_fade_out);
            ReportFacade.report(80086);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Display states of the top and bottom bars
     */
    private static final class State {
        /**
         * Values passed to setState; any value other than these and -1 takes the same branch as
         * NORMAL.
         */
        static final int FULLSCREEN = 0;
        static final int NORMAL = 1;
        static final int EDIT = 2;
    }

}
