/*
 * Shows a grid of apps that the album lock can protect, lets the user pick them, and then turns
 * the lock on. loadAppList builds two lists on a worker thread. One is the main list: image viewer
 * and camera handlers, two fixed packages and this app, with a trailing "more apps" entry. The
 * other is the static allAppItems of every other installed app. It then posts setupRecyclerView to
 * the main thread through handler4. While the lock is off, taps toggle selectedItems; the start
 * button then runs login, gesture setup and optional phone verification before applyLockChanges
 * writes the picks to AlbumLockManager and enables the lock. Once the lock is on, each tap locks
 * or unlocks that app at once, and onResume refreshes counts, the badge and the permission notice.
 */
package com.tencent.gallerymanager.monitor.albumlock.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.albumlock.AlbumLockManager;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.monitor.albumlock.model.AppInfo;
import com.tencent.gallerymanager.monitor.albumlock.model.DefaultPackageReader;
import com.tencent.gallerymanager.monitor.albumlock.model.InstalledAppLoader;
import com.tencent.gallerymanager.monitor.albumlock.model.LockedPackageStore;
import com.tencent.gallerymanager.monitor.albumlock.ui.adapter.AppListAdapter;
import com.tencent.gallerymanager.monitor.albumlock.ui.guide.AlbumLockGuide;
import com.tencent.gallerymanager.monitor.albumlock.ui.model.LockAppInfo;
import com.tencent.gallerymanager.permission.PermissionGuideLauncher;
import com.tencent.gallerymanager.privacygesture.ui.GesturePasswordActivity;
import com.tencent.gallerymanager.privacygesture.ui.LockPatternView;
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.dialog.CommonStyle1Dialog;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.PackageQuery;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AlbumLockMainActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {
    private static final String TAG = AlbumLockMainActivity.class.getSimpleName();

    private RecyclerView appListView;
    private Button startButton;
    private AppListAdapter appAdapter;
    /**
     * Main list, replaced on the worker thread at the start of each load; once loaded, its last
     * element is always moreAppsItem, which the click handler and the badge logic both rely on.
     */
    private List<LockAppInfo> appItems = new ArrayList<LockAppInfo>();
    private View topView;
    private View permissionNoticeView;
    private View bottomView;

    private View maskUpView;
    private View maskDownView;
    /**
     * Main-list entries picked while the lock is off; loadAppList adds every main entry here, so
     * all start picked, and applyLockChanges locks each one.
     */
    private HashSet<LockAppInfo> selectedItems = new HashSet<>();
    /**
     * Entries from allAppItems whose isLock is set, rebuilt in onResume only while the lock is
     * off; applyLockChanges locks them too.
     */
    private HashSet<LockAppInfo> lockedItems = new HashSet<>();
    /**
     * Stays false until setupRecyclerView runs, so a start press before the list exists only shows
     * a wait toast.
     */
    private Boolean loaded = false;
    private Activity activity;
    private NCGridLayoutManager gridLayoutManager;
    private TextView hintText;

    /**
     * Public static list of the non-main apps; every access here takes the class lock and checks
     * for null, because the worker thread fills it while onResume and onDestroy read or clear it.
     */
    public static List<LockAppInfo> allAppItems;
    /**
     * Created with the activity so it posts to the main thread; onDestroy nulls it, which makes
     * the worker skip its post and the posted runnable skip setupRecyclerView.
     */
    private Handler handler4 = new Handler();

    private LockAppInfo moreAppsItem;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AlbumLockMainActivity.class));
    }

    /**
     * Enables the button for any count above zero, but changes the hint only while the lock is on;
     * for example, 3 gives the has_protect_x_app text formatted with 3.
     */
    private void updateStartButton(int selectedCount) {
        startButton.setEnabled(selectedCount > 0);
        if (!isAlbumLockEnabled()) {
            return;
        }

        if (selectedCount < 1) {
            hintText.setText(getString(R.string.soft_lock_hint));
        } else {
            hintText.setText(String.format(getString(R.string.has_protect_x_app), selectedCount));
        }
    }

    /**
     * Counts the apps held by AlbumLockManager rather than the UI sets; unlike updateStartButton,
     * a zero count here shows protect_nothing instead of soft_lock_hint.
     */
    private void updateHintText(boolean isEnabled) {

        if (isEnabled) {
            int selectedCount = 0;
            List<AppInfo> list = AlbumLockManager.getInstance().getAlbumLockApps();
            if (list != null) {
                selectedCount = list.size();
            }

            if (selectedCount < 1) {
                hintText.setText(getString(R.string.protect_nothing));
            } else {
                hintText.setText(String.format(getString(R.string.has_protect_x_app), selectedCount));
            }
        } else {
            hintText.setText(R.string.soft_lock_hint);
        }
    }

    /**
     * A null list from the manager counts as zero, which still disables the start button.
     */
    private void refreshProtectedCount() {
        int selectedCount = 0;
        List<AppInfo> list = AlbumLockManager.getInstance().getAlbumLockApps();
        if (list != null) {
            selectedCount = list.size();
        }
        updateStartButton(selectedCount);
    }

    /**
     * The last item is the "more apps" entry; its packageName carries the number
     * of locked apps that are not shown in the main list.
     */
    private void updateLastItemBadge() {
        // Nothing to badge before setupRecyclerView has created the adapter and the list holds at
        // least one entry.
        if (appAdapter == null || appItems == null || appItems.size() < 1) {
            return;
        }

        if (isAlbumLockEnabled()) {

            List<AppInfo> list = AlbumLockManager.getInstance().getAlbumLockApps();
            int totalCount = 0;
            if (list != null) {
                totalCount = list.size();
            }

            int lockCount = 0;
            for (LockAppInfo a : appItems) {
                if (a.isLock) {
                    lockCount++;
                }
            }

            // Locked apps that the main list does not show; for example, 5 in the manager with 3
            // marked main entries gives the badge "2". moreAppsItem is forced unlocked, so it
            // never adds to lockCount, and a zero or negative result clears the badge.
            int unlockCount = totalCount - lockCount;
            if (appItems.size() > 0) {
                if (unlockCount > 0) {
                    appItems.get(appItems.size() - 1).packageName = String.valueOf(unlockCount);
                } else {
                    appItems.get(appItems.size() - 1).packageName = null;
                }
                appAdapter.notifyDataSetChanged();
            }
        } else if (appItems.size() > 0) {
            if (lockedItems.size() > 0) {
                appItems.get(appItems.size() - 1).packageName = String.valueOf(lockedItems.size());
            } else {
                appItems.get(appItems.size() - 1).packageName = null;
            }
            appAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds views first and shows the loading dialog before starting the background load, so
     * setupRecyclerView always has a dialog to dismiss. The permission check runs last, over the
     * list screen.
     */
    protected void initViews() {
        activity = this;
        setContentView(R.layout.activity_soft_lock);

        setTitle(R.string.album_lock);
        appListView = (RecyclerView) this.findViewById(R.id.soft_lock_app_list);
        startButton = (Button) this.findViewById(R.id.soft_lock_start);
        findViewById(R.id.fix_button).setOnClickListener(this);
        topView = findViewById(R.id.soft_lock_top);
        permissionNoticeView = findViewById(R.id.rl_notify_permission);
        permissionNoticeView.setOnClickListener(this);
        bottomView = findViewById(R.id.rl_bottom);
        hintText = findViewById(R.id.soft_lock);
        findViewById(R.id.iv_top_back).setOnClickListener(this);

        maskUpView = findViewById(R.id.mask_up);
        maskDownView = findViewById(R.id.mask_down);


        boolean isEnabled = isAlbumLockEnabled();
        updateHintText(isEnabled);
        // When the lock is already on, taps apply at once, so the start button and bottom bar stay
        // hidden.
        startButton.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
        bottomView.setVisibility(isEnabled ? View.GONE : View.VISIBLE);

        startButton.setOnClickListener(this);
        showLoading(getString(R.string.dialog_merge_load));
        ReportFacade.addItem(isAlbumLockEnabled() ? 81274 : 81265);

        loadAppList();

        checkPermission(isEnabled);

        ReportFacade.addItem(83990);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 20000 is the request code passed to every PermissionGuideLauncher call in this class;
        // only RESULT_OK refreshes the notice, and other request codes are ignored.
        if (requestCode == 20000) {
            if (resultCode == RESULT_OK) {
                updatePermissionNotice();
            }
            return;
        }
    }

    // Offers to repair the usage access permission when the lock is on but the permission was lost.
    private void checkPermission(boolean isEnabled) {
        if (!isEnabled) {
            return;
        }

        // Only reached when the lock is on; the confirm button opens the permission guide, and
        // both cancel listeners do nothing, so the notice view remains the way back.
        if (!AlbumLockGuide.isUsageAccessEnabled()) {

            DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PermissionGuideLauncher.launchAlbumLock(AlbumLockMainActivity.this, 20000);
                }
            };

            DialogInterface.OnClickListener cancelLis = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };

            DialogInterface.OnCancelListener canelLis2 = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            };

            CommonStyle1Dialog.show(this, GalleryActionUtils.fromHtmlRes(R.string.permission_lost_cannot_lock), GalleryActionUtils.fromHtmlRes(R.string.permission_lost_by_system), getString(R.string.permission_lost_repair), null, 0, l, cancelLis, canelLis2, true);
        }
    }

    /**
     * The range is total height minus visible height, so zero means the content fits. For example,
     * with offset 0 and range 500, up is false and down is true; at offset 499, down is false
     * because 499 is not below 499.
     */
    private boolean canScrollVertically(RecyclerView view, int direction) {
        int offset = view.computeVerticalScrollOffset();
        int range = view.computeVerticalScrollRange() - view.computeVerticalScrollExtent();
        if (range == 0)
            return false;
        if (direction < 0) {
            return offset > 0;
        } else {
            return offset < range - 1;
        }
    }

    /**
     * Without usage access, the user is sent to the permission guide and applyLockChanges is not
     * called on that path; the returning result only refreshes the notice.
     */
    private void refreshLockState() {
        if (!AlbumLockGuide.isUsageAccessEnabled()) {
            ReportFacade.addItem(82079);
            PermissionGuideLauncher.launchAlbumLock(AlbumLockMainActivity.this, 20000);

        } else {
            applyLockChanges();

            if (isAlbumLockEnabled()) {
                ReportFacade.addItem(81271);
            }
        }
    }

    /**
     * Each mask is shown only while more content lies in its direction; the scroll listener set up
     * in setupRecyclerView calls this on every scroll.
     */
    private void updateMaskVisibility() {

        if (!canScrollVertically(appListView, -1)) {//top
            maskUpView.setVisibility(View.GONE);
        } else {
            maskUpView.setVisibility(View.VISIBLE);
        }

        if (!canScrollVertically(appListView, 1)) {//bot
            maskDownView.setVisibility(View.GONE);
        } else {
            maskDownView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts main-list picks plus more-page picks, so picks from either screen are enough to
     * continue.
     */
    private void startLockFlow() {
        if (this.selectedItems.size() + this.lockedItems.size() == 0) {
            Toast.makeText(
                            getApplication(),
                            getResources().getString(R.string.soft_lock_manager_no_app_to_protect),
                            Toast.LENGTH_SHORT)
                    .show();
        } else {
            // Without an access key, a gesture setup screen runs first; after verification, that
            // screen is finished and the flow goes to refreshLockState or, if the backup name is
            // invalid, to phone verification.
            if (AccountInfoManager.getInstance().hasAccessKey()) {
                refreshLockState();
            } else {
                ReportFacade.addItem(81377);
                GesturePasswordActivity.SetupBuilder builder = GesturePasswordActivity.newSetupBuilder(activity, 53);
                builder.setShowMain(true);
                builder.setupQuickPass(new GesturePasswordActivity.VerifyListener() {
                    @Override
                    public void onVerified(final FragmentActivity activity, List<LockPatternView.Cell> pattern) {
                        activity.finish();
                        ReportFacade.addItem(81378);

                        if (AccountInfoManager.getInstance().isBackupNameValid()) {
                            refreshLockState();
                        } else {
                            showPhoneVerify(activity);
                        }
                    }
                });
                builder.start();
            }
        }
    }

    /**
     * Cancel and confirm both continue to refreshLockState, so phone verification never blocks
     * turning on the lock.
     */
    private void showPhoneVerify(final Activity activity) {
        PhoneNumberActivity.Launcher launcher = PhoneNumberActivity.builder(activity);
        launcher.setCallback(new PhoneNumberActivity.Callback2() {
            @Override
            public void onCancel2(Activity activity) {
                super.onCancel2(activity);
                refreshLockState();
            }

            @Override
            public void onConfirm(Activity activity, String s, String s1) {
                super.onConfirm(activity, s, s1);
                ReportFacade.addItem(81380);
                refreshLockState();
            }
        });
        launcher.launch();
        ReportFacade.addItem(81379);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fix_button) {
            ReportFacade.addItem(82078);
            PermissionGuideLauncher.launchAlbumLock(AlbumLockMainActivity.this, 20000);

        } else if (id == R.id.iv_top_back) {
            closePage();

        } else if (id == R.id.soft_lock_start) {
            if (loaded) {
                // Stores a flag in PrefStore before the login prompt; the callback calls
                // startLockFlow whatever the success value is.
                PrefStore.getInstance().putBooleanValue("C_A_L_B", true);
                LoginPrompt loginPrompt = LoginPrompt.fromActivity(AlbumLockMainActivity.this);
                loginPrompt.setDisplayType(LoginPrompt.DisplayType.TYPE_FULLSCREEN);
                loginPrompt.show(new LoginCallback() {
                    @Override
                    public void onLoginResult(boolean success) {
                        startLockFlow();
                        // appItems.size() - 1 leaves out the "more apps" entry, so the first
                        // report item is chosen only when every main-list app is picked.
                        if (selectedItems.size() == appItems.size() - 1) {
                            ReportFacade.addItem(81267);
                        } else {
                            ReportFacade.addItem(81268);
                        }
                        ReportFacade.addItem(81266);
                    }
                });
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.soft_lock_please_wait), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared under the class lock, so a worker still in loadAppList sees null and stops
        // adding to the list.
        synchronized (AlbumLockMainActivity.class) {
            if (allAppItems != null) {
                allAppItems.clear();
                allAppItems = null;
            }
        }
        if (handler4 != null) {
            handler4.removeCallbacksAndMessages(null);
            handler4 = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through closePage, and returning true consumes the key so the default handling
        // does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.closePage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void closePage() {
        AlbumLockMainActivity.this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With the lock on, the count comes from the manager; otherwise the button counts
        // selectedItems plus lockedItems, and only once allAppItems exists.
        if (isAlbumLockEnabled()) {
            refreshProtectedCount();
        } else {
            // Collect the apps picked on the "more apps" page.
            lockedItems.clear();
            synchronized (AlbumLockMainActivity.class) {
                if (allAppItems != null) {
                    for (LockAppInfo a : allAppItems) {
                        if (a.isLock) {
                            lockedItems.add(a);
                        }
                    }
                    updateStartButton(this.selectedItems.size() + this.lockedItems.size());
                }
            }
        }
        // Runs on every resume, so picks made on another screen show up in the badge and
        // permission changes show up in the notice.
        updateLastItemBadge();
        updatePermissionNotice();
    }

    private void updatePermissionNotice() {

        // Both report items are added each time the notice is shown, which includes every resume
        // while access is missing.
        if (!AlbumLockGuide.isUsageAccessEnabled()) {
            permissionNoticeView.setVisibility(View.VISIBLE);

            ReportFacade.addItem(81308);

            ReportFacade.addItem(82077);
        } else {
            permissionNoticeView.setVisibility(View.GONE);
        }
    }

    // Builds the main list (image related apps and this app) and the list of all other apps off the main thread.
    private void loadAppList() {
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            public void run() {
                // A fresh list replaces the old one on this worker thread, and the main thread
                // first uses it in setupRecyclerView after the post below.
                appItems = new ArrayList<LockAppInfo>();
                synchronized (AlbumLockMainActivity.class) {
                    allAppItems = new ArrayList<>();
                }
                boolean isEnabled = isAlbumLockEnabled();
                // Handlers whose package is in this set are skipped below, so they never join the
                // main list.
                HashSet<String> defaultApps = new HashSet(DefaultPackageReader.readDefaultPackages());
                InstalledAppLoader appLoader = new InstalledAppLoader(getApplicationContext());
                List<AppInfo> tempAppInfoList = AlbumLockManager.getInstance().getAlbumLockApps();
                // Stays null when the manager holds no apps, and every later check tests for null
                // before calling contains.
                HashSet<AppInfo> lockedPackages = null;
                if (tempAppInfoList != null && tempAppInfoList.size() > 0) {
                    lockedPackages = new HashSet<>(tempAppInfoList);
                }
                // Despite its name, this set picks the packages of the main list; it starts with
                // two fixed package names.
                HashSet<String> softAppBlack = new HashSet();
                softAppBlack.add("com.tencent.mm");
                softAppBlack.add("com.tencent.mobileqq");
                PackageManager packageManager = getPackageManager();

                Intent intent1 = new Intent("android.intent.action.VIEW");
                intent1.setType("image/jpeg");
                try {
                    // Handlers are queried only after DeviceInfo2.hasAgreed is true, and any
                    // Throwable is caught, so the main list can still be built from the fixed
                    // names and this app.
                    boolean isAgree = DeviceInfo2.hasAgreed();
                    if (isAgree) {
                        List<ResolveInfo> reslist = PackageQuery.queryActivities(AlbumLockMainActivity.this,
                                intent1, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo info : reslist) {
                            if (info != null && info.activityInfo != null && !defaultApps.contains(info.activityInfo.packageName)) {
                                softAppBlack.add(info.activityInfo.packageName);
                            }
                        }
                        Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        List<ResolveInfo> reslistCamera = PackageQuery.queryActivities(AlbumLockMainActivity.this, intentCapture, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo info : reslistCamera) {
                            if (info != null && info.activityInfo != null && !defaultApps.contains(info.activityInfo.packageName)) {
                                softAppBlack.add(info.activityInfo.packageName);
                            }
                        }
                    }
                } catch (Throwable th) {
                }
                // Added after the try block, so this app is in the set even when the queries fail.
                softAppBlack.add(getPackageName());

                List<AppInfo> list = appLoader.listApps(true, true, true, true);

                for (String s : softAppBlack) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.setPackageName(s);
                    // Only packages found in the installed-app list become entries; any other
                    // package in the set is dropped.
                    int id = list.indexOf(appInfo);
                    if (id >= 0 && id < list.size()) {
                        appInfo = list.get(id);
                        if (lockedPackages != null && lockedPackages.contains(appInfo)) {
                            appInfo.setLocked(true);
                        } else {
                            appInfo.setLocked(false);
                        }

                        // The fourth argument is true for every entry while the lock is off,
                        // matching the picks added below; once the lock is on, it follows the
                        // stored lock state.
                        LockAppInfo a = new LockAppInfo(appInfo.getIcon(), appInfo.getLabel(), appInfo.getPackageName(), !isEnabled || appInfo.isLocked(), appInfo.isLocked());
                        // This app goes first, at index 0; the others follow in HashSet iteration
                        // order, which is not fixed.
                        if (getPackageName().equals(s)) {
                            appItems.add(0, a);
                        } else {
                            appItems.add(a);
                        }

                        if (!isEnabled) {
                            selectedItems.add(a);
                        }
                    }
                }

                // Its null packageName is later overwritten with a count string by
                // updateLastItemBadge, and isLock is forced false so it is never counted or
                // locked.
                moreAppsItem = new LockAppInfo(getResources().getDrawable(R.mipmap.ic_launcher), getString(R.string.soft_lock_more_software), null, isEnabled);
                moreAppsItem.isLock = false;
                appItems.add(moreAppsItem);

                ArrayList<AppInfo> otherList = new ArrayList<>();
                otherList.addAll(appLoader.listApps(false, true, true, true));
                for (AppInfo appInfo : otherList) {
                    if (lockedPackages != null && lockedPackages.contains(appInfo)) {
                        appInfo.setLocked(true);
                    } else {
                        appInfo.setLocked(false);
                    }
                    // Packages already in the main list are skipped, so no app appears on both
                    // lists.
                    if (softAppBlack.contains(appInfo.getPackageName())) {
                        continue;
                    }
                    LockAppInfo a = new LockAppInfo(appInfo.getIcon(), appInfo.getLabel(), appInfo.getPackageName(), isEnabled && appInfo.isLocked(), appInfo.isLocked());
                    // Each add takes the class lock and checks for null, so once onDestroy has
                    // cleared the list, further apps are dropped.
                    synchronized (AlbumLockMainActivity.class) {
                        if (allAppItems != null) {
                            allAppItems.add(a);
                        }
                    }
                }
                // Takes a local copy because onDestroy may null the field at any time; the posted
                // runnable checks again before touching views.
                Handler handler = handler4;
                if (handler != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            if (handler4 != null) {
                                setupRecyclerView();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the stored flag on every call, so once applyLockChanges writes it, later calls see the
     * new state at once.
     */
    private Boolean isAlbumLockEnabled() {
        return LockedPackageStore.isAlbumLockEnabled(this);
    }

    private void setupRecyclerView() {
        appAdapter = new AppListAdapter(appItems);
        boolean isChecklock = isAlbumLockEnabled();
        appAdapter.setCheckMode(isChecklock);
        appAdapter.setItemClickListener(itemClickListener);
        appListView.setAdapter(appAdapter);

        gridLayoutManager = new NCGridLayoutManager(activity, ThumbLayoutConfig.getInstance(activity).getSpanCount());
        gridLayoutManager.setModuleName("album_lock_main");
        // Every item spans the full span count, so the grid shows one app per row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int itemPosition) {
                return ThumbLayoutConfig.getInstance(activity).getSpanCount();
            }
        });
        appListView.setLayoutManager(gridLayoutManager);
        appListView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateMaskVisibility();
            }
        });

        // The list is shown, the dialog dismissed and loaded set, in that order, before the counts
        // are drawn; with the lock off, the button count starts at the size of the whole main
        // list.
        this.findViewById(R.id.linearLayout_softlock_applist).setVisibility(View.VISIBLE);
        dismissLoadingDialog();
        loaded = true;
        boolean isEnabled = isAlbumLockEnabled();
        if (isEnabled) {
            refreshProtectedCount();
        } else {
            updateStartButton(this.selectedItems.size() + this.lockedItems.size());
        }
        updateLastItemBadge();
    }


    private ViewClickCallback itemClickListener = new ViewClickCallback() {
        @Override
        public void onItemClick(View view, int position) {
            if (view == null) {
                return;
            }
            // The last position is always the "more apps" entry, which opens the other screen with
            // the current lock state instead of toggling.
            if (position == appItems.size() - 1) {
                AlbumLockMoreActivity.start(activity, isAlbumLockEnabled());
            } else {
                if (isAlbumLockEnabled()) {
                    // Lock is on: each tap locks or unlocks the app right away.
                    LockAppInfo a = appItems.get(position);
                    a.isLock = !a.isLock;
                    AppInfo appInfo = new AppInfo();
                    appInfo.setPackageName(a.packageName);
                    appInfo.setLabel(a.name);
                    if (a.isLock) {
                        if (getPackageName().equals(a.packageName)) {
                            AlbumLockManager.getInstance().removeAppInfo(appInfo);
                        }
                        lockApp(appInfo, true);
                        Toast.makeText(activity, R.string.lock_success, Toast.LENGTH_SHORT).show();

                        refreshProtectedCount();

                        // Both sets are cleared first, so applyLockChanges locks nothing more
                        // here; it only re-enables the lock, sets the account path and refreshes
                        // the views.
                        selectedItems.clear();
                        lockedItems.clear();
                        applyLockChanges();

                        ReportFacade.addItem(81276);
                    } else {
                        // Always passes true, so the report's second argument is 0 for taps on
                        // this screen.
                        unlockApp(appInfo, true);
                        refreshProtectedCount();
                        Toast.makeText(activity, R.string.delock_success, Toast.LENGTH_SHORT).show();

                        ReportFacade.addItem(81275);
                    }
                } else {
                    // With the lock off, a tap only toggles the pick in selectedItems; nothing
                    // reaches AlbumLockManager until the start flow.
                    LockAppInfo a = appItems.get(position);
                    a.isLock = !a.isLock;
                    if (a.isLock) {
                        selectedItems.add(a);
                        updateStartButton(selectedItems.size() + lockedItems.size());
                    } else {
                        selectedItems.remove(a);
                        updateStartButton(selectedItems.size() + lockedItems.size());
                    }
                }

                appAdapter.notifyDataSetChanged();
            }

        }
    };


    /**
     * Locks the selected apps, turns the album lock on and switches the list to check mode.
     */
    private void applyLockChanges() {
        // Nothing is applied before setupRecyclerView has created the adapter.
        if (appAdapter == null || appItems == null) {
            return;
        }

        boolean containSelf = false;
        AppInfo selfInfo = null;
        // Main-list picks are added with true and more-page picks with false; the flag only
        // changes the report's second argument, 0 or 1.
        for (LockAppInfo a : selectedItems) {
            AppInfo appInfo = new AppInfo();
            appInfo.setPackageName(a.packageName);
            appInfo.setLabel(a.name);
            if (getPackageName().equals(a.packageName)) {

                containSelf = true;
                selfInfo = appInfo;
            }
            lockApp(appInfo, true);
        }
        for (LockAppInfo a : lockedItems) {
            AppInfo appInfo = new AppInfo();
            appInfo.setPackageName(a.packageName);
            appInfo.setLabel(a.name);
            lockApp(appInfo, false);
        }


        // The flag is written before the view updates below, so each isAlbumLockEnabled call in
        // this method returns true.
        LockedPackageStore.setAlbumLockEnabled(AlbumLockMainActivity.this, true);
        String account = AccountInfoManager.getInstance().getLoginAccount();

        AlbumLockManager.getInstance().setAlbumLockPath(account);


        // This app's entry is passed to removeAppInfo only after every add and the path update
        // have run.
        if (containSelf && selfInfo != null) {

            AlbumLockManager.getInstance().removeAppInfo(selfInfo);
        }

        appAdapter.setCheckMode(isAlbumLockEnabled());

        startButton.setVisibility(isAlbumLockEnabled() ? View.GONE : View.VISIBLE);
        bottomView.setVisibility(isAlbumLockEnabled() ? View.GONE : View.VISIBLE);


        appAdapter.notifyDataSetChanged();
        updateHintText(isAlbumLockEnabled());
    }

    /**
     * For the report, the first argument is 0 for lock and 1 for unlock; for example, an app from
     * lockedItems reports (0, 1, package).
     */
    private void lockApp(AppInfo appInfo, boolean needAddfile) {
        AlbumLockManager.getInstance().addAppInfo(appInfo);


        BeaconReporter.reportAlbumLockSelect(0, !needAddfile ? 1 : 0, appInfo.getPackageName());
    }

    /**
     * Calls updateAppInfo rather than a remove, and reports 1 as the first argument.
     */
    private void unlockApp(AppInfo appInfo, boolean isLocked) {


        AlbumLockManager.getInstance().updateAppInfo(appInfo);

        BeaconReporter.reportAlbumLockSelect(1, !isLocked ? 1 : 0, appInfo.getPackageName());
    }
}
