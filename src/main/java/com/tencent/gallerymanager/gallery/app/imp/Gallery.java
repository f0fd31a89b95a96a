/*
 * Routes each launch intent to a page state on the state manager (album, scan, multi-select or
 * photo page) and handles the activity-wide setup and teardown around those pages. onCreate
 * registers broadcast receivers, starts a scanner thread and builds a handler for update and
 * privacy-guide messages. It then either restores the saved page stack or calls dispatchIntent,
 * and posts deferred work such as the pattern lock, shortcut and folder creation to that handler.
 * The static fields fliterMediaType and multiselectForEncrypt are shared by the whole process and
 * are reset or set in onCreate, startPickPage, onResume and onDestroy, so their value depends on
 * the order of those calls. onStart and onStop manage a no-storage dialog together with its
 * media-mounted receiver.
 */
package com.tencent.gallerymanager.gallery.app.imp;

import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.CloudSyncManager;
import com.tencent.gallerymanager.cloud.SecureResult;
import com.tencent.gallerymanager.update.ui.DialogCallback;
import com.tencent.gallerymanager.update.ui.UpdateDialog;
import com.tencent.gallerymanager.dao.DaoFactory;
import com.tencent.gallerymanager.dao.UpdateInfo;
import com.tencent.gallerymanager.gallery.app.GalleryApp;
import com.tencent.gallerymanager.gallery.app.PageStateManager;
import com.tencent.gallerymanager.gallery.util.AppSettings;
import com.tencent.gallerymanager.gallery.util.FileUtils;
import com.tencent.gallerymanager.gallery.util.GalleryLog;
import com.tencent.gallerymanager.gallery.util.PreferenceHelper;
import com.tencent.gallerymanager.gallery.util.ShortcutUtils;
import com.tencent.gallerymanager.gallery.util.UpdateDialogs;
import com.tencent.gallerymanager.gallery.common.ActivityTaskUtils;
import com.tencent.gallerymanager.gallery.common.MediaPathUtils;
import com.tencent.gallerymanager.gallery.data.DataManager;
import com.tencent.gallerymanager.gallery.data.MediaItem;
import com.tencent.gallerymanager.gallery.data.MediaObject;
import com.tencent.gallerymanager.gallery.data.MediaSet;
import com.tencent.gallerymanager.gallery.data.PhotoAlbum;
import com.tencent.gallerymanager.gallery.data.scan.AlbumDataManager;
import com.tencent.gallerymanager.gallery.data.scan.ScannerThread;
import com.tencent.gallerymanager.gallery.ui.GLRootHandler;
import com.tencent.gallerymanager.password.view.LockPatternView;
import com.tencent.gallerymanager.service.BuildInfo;
import com.tencent.gallerymanager.service.GalleryManagerReceiver;
import com.tencent.gallerymanager.service.ServiceRequest;
import com.tencent.gallerymanager.service.StatisticsReporter;
import com.tencent.gallerymanager.service.TmsStartService;
import com.tencent.picscanner.JniUtil;
import com.tencent.qqpimsecure.uilib.components.QTextView;
import com.tencent.qqpimsecure.uilib.components.ToastUtils;
import com.tencent.tmsecure.common.TMSService;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Also implements OnCancelListener, but its onCancel is empty; the no-storage dialog installs its
 * own cancel listener that finishes the activity.
 */
public final class Gallery extends GalleryActivityProxy implements OnCancelListener {

    public static final String GALLERY_CONFIG = "Gallery_Config";
    /**
     * Intent extra key and its two values; onCreate compares the value case-insensitively. These
     * fields are non-final statics, so other code can reassign them.
     */
    public static String START_FROM = "start_from";
    public static String START_FROM_CAMERA = "start_from_camera";
    public static String START_FROM_GALLERY = "start_from_gallery";
    public static final String DEFAULT_PHOTO_ITEM_PATH = "/local/image/-1";

    /**
     * Bundle and intent extra keys shared between this activity and the pages it starts;
     * startPickPage writes exactly one of KEY_GET_CONTENT or KEY_GET_MULTI_CONTENT, and
     * openItemFromIntent reads KEY_SINGLE_ITEM_ONLY from the intent.
     */
    public static final String KEY_GET_CONTENT = "get-content";
    public static final String KEY_GET_MULTI_CONTENT = "get-multi-content";
    public static final String KEY_GET_ALBUM = "get-album";
    public static final String KEY_TYPE_BITS = "type-bits";
    public static final String KEY_MEDIA_TYPES = "mediaTypes";
    public static final String KEY_DISMISS_KEYGUARD = "dismiss-keyguard";
    public static final String KEY_SINGLE_ITEM_ONLY = "SingleItemOnly";
    public static final String KEY_BOX_DEFAULT_DATA = "key_box_default_data";
    public static final String KEY_BOX_LIST_DATA = "key_box_list_data";
    public static final String KEY_BOX_STRING_DATA = "key_box_string_data";
    public static final String KEY_ENTER_PRIVATE_SPACE_TYPE = "enter_private_space_type";
    public static final String KEY_DISABLE_UP_DOWN_ANIM = "disable_up_down_anim";
    public static final String KEY_IS_SECURE_CAMERA_PHOTO = "is-secure-camera-photo";
    public static final String KEY_IS_SECURE_ALBUM_PAGE = "is-secure-album-page";
    public static final String KEY_SELECT_PUZZLE_ITEM = "select_puzzle_item";
    public static final String KEY_PUZZLE_SAVE_PATH = "puzzle_save_path";

    /**
     * Tab indices stored under the "lastTab" preference; routing only tests for TAB_DCIM_ALBUM, so
     * any other stored value opens ScanPage.
     */
    public static final int TAB_DCIM_ALBUM = 0;
    public static final int TAB_FAV_ALBUM = 1;
    public static final int TAB_OTHERS_ALBUM = 2;

    public static final String EXTRA_DREAM = "dream";
    public static final String EXTRA_SLIDESHOW = "slideshow";
    public static final String EXTRA_CROP = "crop";

    public static final String ACTION_PRIVATESPACE = "tencent.gallery.action.enterprivatespace";
    public static final String ACTION_PHONEMANAGER_VIEW = "tencent.gallery.action.phonemanager.view";

    /**
     * MediaTypeNoFilter has all eight low bits set, so it covers both the image bit (1) and the
     * video bit (2).
     */
    public static int MediaTypeImage = 1;
    public static int MediaTypeVideo = 2;
    public static int MediaTypeNoFilter = 0x000000ff;
    /**
     * Holds the media type filter for the whole process: onCreate, onResume and onDestroy reset it
     * to MediaTypeNoFilter, and startPickPage and onResume narrow it from the intent type.
     */
    public static int fliterMediaType = MediaTypeNoFilter;
    /**
     * Set true when the multi-select pick page starts; onResume then overwrites it with the
     * intent's KEY_GET_MULTI_CONTENT extra.
     */
    public static boolean multiselectForEncrypt = false;

    public boolean IS_START_FROM_CAMERA;

    /**
     * Started in onCreate, then paused and set to null in onDestroy.
     */
    public ScannerThread mScannerThread;

    /**
     * A GLRootHandler bound to the delegate's GL root; it handles only the three MSG_ codes below,
     * and any other message throws AssertionError.
     */
    protected Handler mHandler;
    /**
     * Non-null exactly while mediaMountedReceiver is registered; onStop and dismissStorageDialog
     * rely on this pairing to unregister the receiver once.
     */
    private AlertDialog noStorageDialog = null;
    private BroadcastReceiver mediaMountedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A mount broadcast dismisses the dialog only if a mounted storage path can now be
            // found; otherwise the dialog stays up.
            if (FileUtils.getMountedStoragePath(context) != null) {
                dismissStorageDialog();
            }
        }
    };

    /**
     * Gets the "file" data scheme in onCreate; media-mounted broadcasts carry a file URI, and a
     * filter with no scheme would not match them.
     */
    private IntentFilter mediaMountedFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
    private IntentFilter galleryFinishFilter = new IntentFilter(ACTION_GALLERY_FINISH);
    private IntentFilter packageFilter = new IntentFilter();

    private GalleryManagerReceiver galleryManagerReceiver = new GalleryManagerReceiver();

    /**
     * Any ACTION_GALLERY_FINISH broadcast finishes this activity; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver galleryFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * The context argument is ignored; the default of 0 means a fresh install starts on
     * TAB_DCIM_ALBUM.
     */
    public static int getCurrentTab(Context context) {
        return PreferenceHelper.getInstance().getInt("lastTab", 0);
    }

    /**
     * Writes the tab, then calls save so the value persists.
     */
    public static void setCurrentTab(Context context, int tab) {
        PreferenceHelper.getInstance().putInt("lastTab", tab);
        PreferenceHelper.getInstance().save();
    }

    /**
     * True when the launch intent carries CATEGORY_LAUNCHER; it controls one extra statistics
     * report in the deferred startup work.
     */
    private boolean isLauncherStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GalleryLog.log("Gallery", "onCreate begin");

        super.onCreate(savedInstanceState);
        // The statics outlive activity instances in the same process, so a new instance clears
        // values left by an earlier one.
        multiselectForEncrypt = false;
        // Must run before setContentView further down; Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(galleryFinishReceiver, galleryFinishFilter);

        // The package filter needs the "package" scheme because package broadcasts carry a
        // package: URI as their data.
        mediaMountedFilter.addDataScheme("file");
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addDataScheme("package");
        registerReceiver(galleryManagerReceiver, packageFilter);

        fliterMediaType = MediaTypeNoFilter;

        String mStartFrom = getIntent().getStringExtra(START_FROM);

        // A camera start forces the DCIM tab, so both startDefaultPage and startPickPage open the
        // default album instead of the last tab used.
        if (mStartFrom != null && mStartFrom.equalsIgnoreCase(START_FROM_CAMERA)) {
            IS_START_FROM_CAMERA = true;
            setCurrentTab(activityDelegate.getAndroidContext(), TAB_DCIM_ALBUM);
        } else {
            IS_START_FROM_CAMERA = false;
        }

        if (getIntent().getCategories() != null && getIntent().getCategories().contains(Intent.CATEGORY_LAUNCHER)) {
            isLauncherStart = true;
        }

        // Lets the gallery show over the lock screen when the caller asks for it.
        if (getIntent().getBooleanExtra(KEY_DISMISS_KEYGUARD, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        // onResume sets the same native scan state again each time the activity comes back.
        JniUtil.setScanState(0);

        mScannerThread = new ScannerThread((GalleryApp) this.getApplication());
        mScannerThread.start();
        // Must precede initPatternLock and the user_guide lookup, which find views in this layout.
        setContentView(R.layout.main);

        mHandler = new GLRootHandler(activityDelegate.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {

                switch (message.what) {
                    // Reads the stored update title and tip and shows the forced update dialog;
                    // confirming opens an UpdateDialog, and cancelling does nothing.
                    case MSG_SHOW_FORCE_UPDATE_DIALOG: {
                        UpdateInfo updateInfo = DaoFactory.getUpdateInfo();
                        String mTip = updateInfo.getTip();
                        BuildInfo.getInstance().usePlainTip();
                        final String mTitle = updateInfo.getTitle();
                        UpdateDialogs.showForceUpdateDialog(Gallery.this, mTitle, mTip, new DialogCallback() {
                            @Override
                            public void onConfirm() {
                                new UpdateDialog(Gallery.this, false, false).showDialog();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        break;
                    }
                    // Accepted but ignored, so this code does not fall through to the
                    // AssertionError default.
                    case MSG_SHOW_NORMAL_UPDATE_DIALOG:
                        break;

                    case MSG_SHOW_PRIVATESPACE_ENTRANCE_GUIDE: {
                        // The guide appears only when "privacy_guide_show" has been set to false
                        // (its default is true) and the activity was not opened with the
                        // phone-manager view action.
                        boolean isShowPrivacyGuide = PreferenceHelper.getInstance().getBoolean("privacy_guide_show", true);
                        if (!isShowPrivacyGuide) {
                            if (getIntent().getAction() == null
                                    || !"tencent.gallery.action.phonemanager.view".equals(getIntent().getAction())) {
                                findViewById(R.id.user_guide).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;

                    default:
                        // Unknown message codes fail loudly rather than being dropped.
                        throw new AssertionError(message.what);
                }
            }
        };

        // After recreation the state manager rebuilds its page stack from the bundle; dispatching
        // the intent again would push a second page on top.
        if (savedInstanceState != null) {
            getStateManager().restoreFromState(savedInstanceState);
        } else {
            dispatchIntent();
        }

        // Runs after onCreate returns, on the handler's thread; any exception is caught and
        // printed so startup chores cannot crash the activity.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                try {

                    if (isLauncherStart) {
                        StatisticsReporter.report(80013);
                    }
                    StatisticsReporter.report(80014);

                    // initPatternLock needs the views inflated by setContentView, which is one
                    // reason it runs here and not earlier.
                    initPatternLock();
                    installShortcut();
                    // Creates the app's folder and an empty .nomedia marker inside it if either is
                    // missing; mkdirs and createNewFile results are not checked.
                    File folder = new File("/mnt/sdcard/Tencent/QQGalleryManager");
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    File nomedia = new File("/mnt/sdcard/Tencent/QQGalleryManager/.nomedia");
                    if (!nomedia.exists()) {
                        nomedia.createNewFile();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // The listener acts only on the first sync result: the flag set at the end of onResult
        // makes every later result return early.
        CloudSyncManager.addListener(new CloudSyncManager.SyncListener() {
            @Override
            public void onSyncStart() {
            }

            @Override
            public void onResult(SecureResult secureResult) {

                // Despite its name, this flag is true once a first result has been handled, which
                // is when the method returns early.
                boolean firstTime = PreferenceHelper.getInstance().getBoolean("sync_album_privatespace_status", false);
                if (firstTime)
                    return;
                boolean isPrivacySwitchOpen = secureResult.getPrivacySwitch().isOpen();

                // While "privacy_guide_show_first_time" is false (its default), the server's
                // privacy switch decides whether the private-space entrance is shown.
                boolean isShowFirstTime = PreferenceHelper.getInstance().getBoolean("privacy_guide_show_first_time", false);
                if (!isShowFirstTime) {
                    //初次控制全局私密空间显示的入口
                    PreferenceHelper.getInstance().putBoolean("privacy_guide_show", isPrivacySwitchOpen);
                }

                // With the switch closed, the album-set entrance is turned off and the guide
                // message is posted. Example: switch closed and first-time flag unset gives
                // privacy_guide_show=false, so the handler makes user_guide visible unless the
                // action is the phone-manager view.
                if (!isPrivacySwitchOpen) {
                    //安全空间关闭的情况下
                    PreferenceHelper.getInstance().putBoolean("open_albumset_privatespace_entrance", isPrivacySwitchOpen);
                    mHandler.sendEmptyMessage(MSG_SHOW_PRIVATESPACE_ENTRANCE_GUIDE);
                }

                // Reloads album data so the changed entrance preferences take effect.
                AlbumDataManager.getInstance(getApplicationContext()).refresh();

                PreferenceHelper.getInstance().putBoolean("sync_album_privatespace_status", true);
            }

            @Override
            public void onOperation(int operateType) {
            }
        });
        // Called after addListener, so the listener is already registered when syncing starts.
        CloudSyncManager.startSync();

        GalleryLog.log("Gallery", "onCreate end");

    }

    /**
     * Chooses the first page from the intent action: null goes to the default page, private space
     * to the secure album, GET_CONTENT and PICK to the pick page, and VIEW, REVIEW and the
     * phone-manager view to openItemFromIntent. Everything else goes to the default page.
     */
    private void dispatchIntent() {
        if (IS_START_FROM_CAMERA) {
            setCurrentTab(activityDelegate.getAndroidContext(), TAB_DCIM_ALBUM);
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        if (action == null) {
            startDefaultPage(intent);
            return;
        } else if (ACTION_PRIVATESPACE.equals(action)) {
            Bundle args = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();

            if (intent.hasExtra(KEY_ENTER_PRIVATE_SPACE_TYPE)) {
                int mapType = intent.getIntExtra(KEY_ENTER_PRIVATE_SPACE_TYPE, 0);
                String albumPath = null;

                // Type 1 selects "/tag/secure/2" and any other value "/tag/secure/1"; for example,
                // type 1 yields the media path "/cluster{/tag/secure/2}/mytime" with braces around
                // the tag path.
                if (mapType == 1) {
                    albumPath = "/tag/secure/2";
                    StatisticsReporter.report(80007);
                } else {
                    albumPath = "/tag/secure/1";
                    StatisticsReporter.report(80006);
                }

                StatisticsReporter.report(80008);

                args.putString("media-path", "/cluster/{" + albumPath + "}/mytime");
                args.putBoolean(KEY_IS_SECURE_ALBUM_PAGE, true);
                getStateManager().startState(AlbumPage.class, args);
                return;
            }
        }

        // The second action string is compared case-insensitively and handled exactly like
        // GET_CONTENT.
        if (Intent.ACTION_GET_CONTENT.equalsIgnoreCase(action) || action.equalsIgnoreCase("com.htc.HTCAlbum.action.FOLDER_PICKER_FROM_COLLECTIONS")) {

            String type = FileUtils.ensureNotNull(intent.getType());

            if (type.startsWith("vnd.android.cursor.dir/")) {
                if (type.endsWith("/image")) {
                    intent.setType("image/*");
                }
                if (type.endsWith("/video")) {
                    intent.setType("video/*");
                }
            }

            startPickPage(intent);

        } else if (Intent.ACTION_PICK.equalsIgnoreCase(action)) {
            // We do NOT really support the PICK intent. Handle it as
            // the GET_CONTENT intent.

            String type = FileUtils.ensureNotNull(intent.getType());

            if (type.startsWith("vnd.android.cursor.dir/")) {
                if (type.endsWith("/image")) {
                    intent.setType("image/*");
                }
                if (type.endsWith("/video")) {
                    intent.setType("video/*");
                }
            }

            startPickPage(intent);
        } else if (Intent.ACTION_VIEW.equalsIgnoreCase(action) || Gallery.ACTION_REVIEW.equalsIgnoreCase(action)
                || Gallery.ACTION_PHONEMANAGER_VIEW.equalsIgnoreCase(action)) {

            // This value is passed as openItemFromIntent's secureCameraPhoto argument, so it ends
            // up as KEY_IS_SECURE_CAMERA_PHOTO: true only on the phone-manager string-data path.
            boolean isSingleItem = false;

            if (Gallery.ACTION_PHONEMANAGER_VIEW.equalsIgnoreCase(action)) {

                StatisticsReporter.report(80005);
                StatisticsReporter.report(80008);

                ArrayList list = intent.getParcelableArrayListExtra(KEY_BOX_LIST_DATA);

                // A list extra takes priority over the string extra; its items are stored in
                // AppSettings and shown as the "/tag/intent" set, so openItemFromIntent is
                // skipped.
                if (list != null) {
                    // A list of items: open them all in the photo page
                    AppSettings.setIntentItems(list);
                    isSingleItem = false;

                    Bundle args = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
                    args.putString("media-set-path", "/tag/intent");
                    args.putString("media-item-path", "/tag/intent/0-0-0");
                    args.putBoolean(KEY_SINGLE_ITEM_ONLY, isSingleItem);
                    args.putBoolean(KEY_IS_SECURE_CAMERA_PHOTO, true);
                    getStateManager().startState(PhotoPage.class, args);

                    StatisticsReporter.report(80056);

                    return;
                }
                else {

                    StatisticsReporter.report(80045);

                    String stringData = intent.getStringExtra(KEY_BOX_STRING_DATA);
                    isSingleItem = true;

                    if (stringData != null) {
                        Uri resUri = FileUtils.getImageUri(this, stringData);
                        if (resUri != null) {
                            intent.setDataAndType(resUri, "image/*");
                        } else {
                            intent.setDataAndType(Uri.parse("file://" + stringData), "image/*");
                        }
                    }
                }

            }

            openItemFromIntent(intent, isSingleItem);

        } else {
            startDefaultPage(intent);
        }
    }

    /**
     * Copies the intent extras and turns off the up-down animation. The private-space extra takes
     * precedence over the remembered tab, and after that TAB_DCIM_ALBUM opens AlbumPage while any
     * other tab opens ScanPage on "/scan".
     */
    public void startDefaultPage(Intent intent) {
        Bundle outState = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        int lastTab = Gallery.getCurrentTab(activityDelegate.getAndroidContext());
        outState.putBoolean(KEY_DISABLE_UP_DOWN_ANIM, true);

        if (intent.hasExtra(KEY_ENTER_PRIVATE_SPACE_TYPE)) {

            int mapType = intent.getIntExtra(KEY_ENTER_PRIVATE_SPACE_TYPE, 0);
            String albumPath;
            // Same mapping as in dispatchIntent, but the bundle gets no KEY_IS_SECURE_ALBUM_PAGE
            // flag and nothing is reported.
            if (mapType == 1) {
                albumPath = "/tag/secure/2";
            } else {
                albumPath = "/tag/secure/1";
            }

            outState.putString("media-path", "/cluster/{" + albumPath + "}/mytime");
            getStateManager().startState(AlbumPage.class, outState);
        } else if (lastTab == TAB_DCIM_ALBUM) {
            outState.putString("media-path", MediaPathUtils.getDefaultAlbumPath());
            getStateManager().startState(AlbumPage.class, outState);
        } else {
            outState.putString("media-path", "/scan");
            getStateManager().startState(ScanPage.class, outState);

        }
    }

    private void startPickPage(Intent intent) {

        Bundle outState = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();

        String type = FileUtils.ensureNotNull(intent.getType());

        if (type.contains("video/*")) {
            fliterMediaType = MediaTypeVideo;
        } else {
            fliterMediaType = MediaTypeImage;
        }

        // Reads the multi-select flag from the copied extras and writes back exactly one of the
        // two content keys, so the started page can tell single from multiple picking.
        boolean multiContent = outState.getBoolean(KEY_GET_MULTI_CONTENT, false);

        if (multiContent) {
            outState.putBoolean(KEY_GET_MULTI_CONTENT, true);
        } else {
            outState.putBoolean(KEY_GET_CONTENT, true);
        }

        // Multi-select always opens MultiSelectPage on the default album and sets
        // multiselectForEncrypt; single picking follows the remembered tab like the default page.
        if (multiContent) {
            outState.putBoolean(KEY_DISABLE_UP_DOWN_ANIM, true);
            outState.putString("media-path", MediaPathUtils.getDefaultAlbumPath());
            multiselectForEncrypt = true;
            getStateManager().startState(MultiSelectPage.class, outState);
        } else {

            int lastTab = Gallery.getCurrentTab(activityDelegate.getAndroidContext());

            if (lastTab == TAB_DCIM_ALBUM) {
                outState.putString("media-path", MediaPathUtils.getDefaultAlbumPath());
                getStateManager().startState(AlbumPage.class, outState);
            } else {
                outState.putString("media-path", "/scan");
                getStateManager().startState(ScanPage.class, outState);
            }

        }
    }

    /**
     * An explicit intent type wins, with the panorama type mapped to "image/jpeg". Otherwise the
     * content resolver is asked for the data URI's type, and any failure, including a missing URI,
     * gives null.
     */
    private String getIntentMimeType(Intent intent) {
        String type = intent.getType();
        if (type != null) {
            // Panorama images are handled as plain JPEG
            if ("application/vnd.google.panorama360+jpg".equals(type)) {
                type = "image/jpeg";
            }

            return type;
        }

        Uri uri = intent.getData();
        try {
            return getContentResolver().getType(uri);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * The second parameter only sets KEY_IS_SECURE_CAMERA_PHOTO on the photo page. Directory types
     * open an album or scan page, and single items open PhotoPage.
     */
    private void openItemFromIntent(Intent intent, boolean secureCameraPhoto) {
        // A slideshow request returns without starting any page; onResume then finds an empty
        // state stack and finishes the activity.
        if (Boolean.valueOf(intent.getBooleanExtra(EXTRA_SLIDESHOW, false))) {
            return;
        }

        Bundle outState = new Bundle();
        DataManager mDataManager = getDataManager();
        Uri uri = intent.getData();

        String contentType = getIntentMimeType(intent);
        // The type is checked before the URI: an unknown type ends the activity with a toast,
        // while a known type with no URI falls back to the default page.
        if (contentType == null) {
            ToastUtils.showToast(this, R.string.no_such_item);
            finish();
            return;
        } else if (uri == null) {
            startDefaultPage(intent);
            return;
        }

        // For directory types, a non-zero KEY_MEDIA_TYPES extra is appended to the URI as a query
        // parameter before the lookup.
        if (contentType.startsWith(ContentResolver.CURSOR_DIR_BASE_TYPE)) {
            int mediaTypes = intent.getIntExtra(KEY_MEDIA_TYPES, 0);
            if (mediaTypes != 0) {
                uri = uri.buildUpon().appendQueryParameter(KEY_MEDIA_TYPES, String.valueOf(mediaTypes)).build();
            }
            MediaItem mItem = mDataManager.findPathByUri(uri, null);
            MediaSet mSet = mItem != null ? (MediaSet) mDataManager.getMediaObject(mItem) : null;
            if (mSet != null) {
                // A leaf album opens AlbumPage with the top set path as its parent; a set that is
                // not a leaf opens ScanPage; if nothing is found, the default page opens.
                if (mSet.isLeafAlbum()) {
                    outState.putString("media-path", mItem.toString());
                    outState.putString("parent-media-path", mDataManager.getTopSetPath(3));
                    getStateManager().startState(AlbumPage.class, outState);
                } else {
                    outState.putString("media-path", mItem.toString());
                    getStateManager().startState(ScanPage.class, outState);
                }
            } else {
                startDefaultPage(intent);
            }
            return;
        } else {
            // A single item is looked up with its MIME type; if no item is found, the activity
            // shows a toast and finishes.
            MediaItem mItem = mDataManager.findPathByUri(uri, contentType);
            if (mItem == null) {
                ToastUtils.showToast(this, R.string.no_such_item);
                finish();
                return;
            }

            boolean singleItemOnly;
            MediaItem mSet = mDataManager.getDefaultSetOf(mItem);
            outState.putString("media-item-path", mItem.toString());

            // The photo page can browse the item's default set only when such a set exists and the
            // caller did not ask for KEY_SINGLE_ITEM_ONLY.
            if ((mSet != null) && !intent.getBooleanExtra(KEY_SINGLE_ITEM_ONLY, false)) {
                singleItemOnly = false;
            } else {
                singleItemOnly = true;
            }

            if (singleItemOnly) {
                outState.putBoolean(KEY_SINGLE_ITEM_ONLY, true);
            } else {
                outState.putString("media-set-path", mSet.toString());
                if (!intent.getBooleanExtra("treat-back-as-up", false)) {
                    intent.getFlags();
                }

                // When the item belongs to a PhotoAlbum outside the default bucket, the photo page
                // gets an "all pictures" back title, and back no longer acts as up.
                MediaObject localPhotos = mDataManager.getMediaObject(mItem);
                if (localPhotos != null && localPhotos instanceof PhotoAlbum) {
                    PhotoAlbum photos = (PhotoAlbum) localPhotos;
                    if (photos.getBucketId() != MediaPathUtils.DEFAULT_BUCKET_ID) {
                        outState.putString("photo_back_title", getAndroidContext().getString(R.string.all_pics));
                        outState.putBoolean("photo_back_title_enable", true);
                        outState.putBoolean("treat-back-as-up", false);
                    }

                }
            }

            outState.putBoolean(KEY_IS_SECURE_CAMERA_PHOTO, secureCameraPhoto);
            getStateManager().startState(PhotoPage.class, outState);
        }
    }

    /**
     * Teardown releases sync and the delegate, pauses the scanner and resets the shared statics
     * and the update dialog flag. It then starts the service and sends the report broadcast, and
     * unregisters the two receivers that onCreate registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        GalleryLog.log("Gallery", "onDestroy");

        CloudSyncManager.release();
        activityDelegate.onDestroy();

        if (mScannerThread != null) {
            mScannerThread.pause();
        }
        mScannerThread = null;
        fliterMediaType = MediaTypeNoFilter;
        multiselectForEncrypt = false;
        UpdateDialogs.dialogShowing = false;

        TMSService.startService(new TmsStartService());

        sendBroadcast(new Intent("gallery_manager_action_report"));
        unregisterReceiver(galleryFinishReceiver);
        unregisterReceiver(galleryManagerReceiver);

        // Runs last, after all receivers are unregistered.
        dumpCoverage();
    }

    @Override
    protected void onResume() {
        // An empty page stack, for example after a slideshow intent, ends the activity.
        // super.onResume still runs, because Android requires it even when finishing.
        if (getStateManager().getStateCount() <= 0) {
            finish();
        }

        super.onResume();
        // Cleared on each resume, so onStop may finish the activity unless something sets it again
        // before then.
        mBlockKillSelf = false;

        JniUtil.setScanState(0);

        Intent intent = getIntent();
        if (intent != null) {
            fliterMediaType = MediaTypeNoFilter;
            multiselectForEncrypt = intent.getBooleanExtra(Gallery.KEY_GET_MULTI_CONTENT, false);
        }

        if (intent != null) {
            String action = intent.getAction();
            if (action != null && Gallery.ACTION_PHONEMANAGER_VIEW.equalsIgnoreCase(action)) {

            } else {
                String type = FileUtils.ensureNotNull(intent.getType());
                if (type.contains("video/*")) {
                    fliterMediaType = MediaTypeVideo;
                } else if (type.contains("image/*")) {
                    fliterMediaType = MediaTypeImage;
                }
            }
        }

        activityDelegate.onResume();

        // Hands mHandler, the handler that processes the MSG_SHOW codes, to a new request on each
        // resume.
        ServiceRequest serviceRequest = new ServiceRequest(this);
        serviceRequest.request(mHandler);

    }

    @Override
    protected void onPause() {
        super.onPause();
        activityDelegate.onPause();
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        activityDelegate.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The delegate handles back first; camera-started sessions then use a slide-left and
     * slide-right transition.
     */
    @Override
    public void onBackPressed() {
        activityDelegate.onBackPressed();

        if (IS_START_FROM_CAMERA) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * Page state and data access both come from activityDelegate; this activity keeps no copy of
     * its own.
     */
    @Override
    public PageStateManager getStateManager() {
        return activityDelegate.getStateManager();
    }

    @Override
    public DataManager getDataManager() {
        return activityDelegate.getDataManager();
    }

    /**
     * When the storage root is available, nothing happens. Otherwise a dialog is shown whose
     * Cancel button cancels it, and cancelling finishes the activity; the mount receiver is
     * registered only together with the dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        String rootPath = FileUtils.getStorageRootPath();
        if (rootPath != null && FileUtils.isStorageAvailable(rootPath)) {
            return;
        }
        OnCancelListener onCancel = new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        };

        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };

        Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle(R.string.no_external_storage_title).setMessage(R.string.no_external_storage)
                .setNegativeButton(android.R.string.cancel, onClick).setOnCancelListener(onCancel);
        mBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        noStorageDialog = mBuilder.show();
        registerReceiver(mediaMountedReceiver, mediaMountedFilter);
    }

    /**
     * Unregisters the mount receiver only if the dialog exists, keeping the two paired; afterwards
     * the phone-manager view may finish itself.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (noStorageDialog != null) {
            unregisterReceiver(mediaMountedReceiver);
            noStorageDialog.dismiss();
            noStorageDialog = null;
        }

        finishIfOtherTaskOnTop();
    }

    /**
     * While true, onStop leaves the phone-manager view running even if another task is on top;
     * onResume clears it.
     */
    public boolean mBlockKillSelf = false;

    /**
     * Only for the phone-manager view action: posted to the handler so the check runs after onStop
     * returns, and it finishes the activity if the first running task's top activity is not this
     * class. Exceptions, such as an empty task list, are ignored.
     */
    private void finishIfOtherTaskOnTop() {
        Intent intent = getIntent();
        if (intent == null)
            return;
        if (!mBlockKillSelf) {
            String action = intent.getAction();

            if (action != null && action.equalsIgnoreCase(Gallery.ACTION_PHONEMANAGER_VIEW)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<RunningTaskInfo> tasks = ActivityTaskUtils.getRunningTasks(Gallery.this);
                            RunningTaskInfo task = tasks.get(0);
                            if (!Gallery.class.getName().equals(task.topActivity.getClassName())) {
                                finish();
                                GalleryLog.log("Gallery", "Gallery finished");
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    }

    /**
     * Called from the mount receiver; the null check makes a second call, or a call after onStop
     * has cleared the dialog, do nothing.
     */
    protected void dismissStorageDialog() {
        if (noStorageDialog != null) {
            noStorageDialog.dismiss();
            noStorageDialog = null;
            unregisterReceiver(mediaMountedReceiver);
        }
    }

    private LockPatternView patternView;

    /**
     * Inflates the bar and header layouts without a parent, attaches them to the pattern view in
     * the main layout and clears any drawn pattern, then sets the bar title text.
     */
    private void initPatternLock() {
        LayoutInflater inflater = LayoutInflater.from(this);

        View barView = inflater.inflate(R.layout.psw_layout_bar, null);
        View headerView = inflater.inflate(R.layout.psw_privacy_pattern_header, null);
        patternView = (LockPatternView) this.findViewById(R.id.patternOutputView);
        patternView.setBarView(barView);
        patternView.setHeaderView(headerView);
        patternView.clearPattern();

        QTextView qtvBartTitle = (QTextView) this.findViewById(R.id.qtvBarTitle);
        qtvBartTitle.setText(R.string.psw_enter_bar_title);
    }

    // Writes EMMA coverage data through reflection when the runtime is present
    private void dumpCoverage() {
        // Runs only when external storage is mounted; it calls a static method with a (File,
        // boolean, boolean) signature, passing null as the target, and swallows any failure.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File f = new File(Environment.getExternalStorageDirectory(), "coverage_gallery.ec");
            try {
                Class<?> rtClass = Class.forName("com.vladium.emma.rt.RT");
                Method dumpMethod = rtClass.getMethod("dumpCoverageData", f.getClass(), boolean.class, boolean.class);
                dumpMethod.invoke(null, f, true, false);
            } catch (Exception e) {
                String message = "exception: " + e.getMessage();
            }
        }
    }

    /**
     * Two guards stop a repeat: the "has_install_shortcut" preference and an existing launcher
     * shortcut. The shortcut's intent uses MAIN and LAUNCHER, so starts from it set
     * isLauncherStart, and "duplicate" false asks the launcher not to add a second copy.
     */
    private void installShortcut() {

        boolean hasInstalled = PreferenceHelper.getInstance().getBoolean("has_install_shortcut", false);
        if (hasInstalled) {
            return;
        }
        if (ShortcutUtils.hasShortcut(this)) {
            return;
        }

        Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        shortcutintent.putExtra("duplicate", false);
        Intent intent = new Intent(this, this.getClass());
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        this.sendBroadcast(shortcutintent);
        // Set only after the broadcast is sent, so later launches skip the shortcut.
        PreferenceHelper.getInstance().putBoolean("has_install_shortcut", true);
    }

    /**
     * Message codes handled by mHandler; 200 is accepted and ignored.
     */
    public static final int MSG_SHOW_NORMAL_UPDATE_DIALOG = 200;
    public static final int MSG_SHOW_FORCE_UPDATE_DIALOG = 201;
    public static final int MSG_SHOW_PRIVATESPACE_ENTRANCE_GUIDE = 202;

    /**
     * Handled in dispatchIntent the same way as ACTION_VIEW.
     */
    public static final String ACTION_REVIEW = "com.android.camera.action.REVIEW";

    /**
     * Broadcasting this action finishes any running Gallery through galleryFinishReceiver.
     */
    public static final String ACTION_GALLERY_FINISH = "com.tencent.camera.gallery.finish";

    public static final int REQUEST_START_GALLERY = 11;
    public static final int REQUEST_START_CAMERA = 12;

}
