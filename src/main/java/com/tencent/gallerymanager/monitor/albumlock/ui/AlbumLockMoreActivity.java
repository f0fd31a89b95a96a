/*
 * Shows the full list of apps shared by the album lock main screen and lets the user toggle each
 * one. The list is read from a static field on AlbumLockMainActivity, so that screen must fill it
 * before this one starts; otherwise this activity closes at once. A boolean extra set by start
 * picks the mode. In protect mode a tap writes the lock change to AlbumLockManager, reports it and
 * shows a toast. Otherwise a tap only flips the item's flag and records it in a local set, and in
 * both modes the adapter redraws after each valid tap.
 */
package com.tencent.gallerymanager.monitor.albumlock.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.albumlock.AlbumLockManager;
import com.tencent.gallerymanager.monitor.albumlock.model.AppInfo;
import com.tencent.gallerymanager.monitor.albumlock.model.LockedPackageStore;
import com.tencent.gallerymanager.monitor.albumlock.ui.adapter.AppListPlainAdapter;
import com.tencent.gallerymanager.monitor.albumlock.ui.model.LockAppInfo;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.HashSet;
import java.util.List;

public class AlbumLockMoreActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {

    private Context context;
    private List<LockAppInfo> allApps;
    private AppListPlainAdapter appAdapter;
    private RecyclerView appListView;
    private NCGridLayoutManager gridLayoutManager;
    /**
     * True for protect mode. It comes from the "protect" extra and defaults to true when the extra
     * is absent or reading the intent throws.
     */
    private boolean protect;
    /**
     * Apps picked in selection mode. Only item taps fill and empty it, keyed by the LockAppInfo
     * objects themselves.
     */
    private HashSet<LockAppInfo> selectedApps = new HashSet<>();
    private View topView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // This is the same list object, not a copy, so isLock flips made here are also visible
        // through AlbumLockMainActivity.allAppItems.
        allApps = AlbumLockMainActivity.allAppItems;
        // If the list is null or empty, the activity closes before any view is built.
        if (CollectionUtils.isCollectionEmpty(allApps)) {
            finish();
            return;
        }
        try {
            Intent intent = getIntent();
            protect = intent.getBooleanExtra("protect", true);
        } catch (Throwable tr) {
        }
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_album_lock_more);

        topView = findViewById(R.id.soft_lock_top);
        appListView = (RecyclerView) findViewById(R.id.soft_lock_app_list);
        appListView.setVisibility(View.VISIBLE);
        appAdapter = new AppListPlainAdapter(allApps);
        // The adapter gets the same mode flag that the tap handler checks.
        appAdapter.setCheckMode(protect);

        appAdapter.setItemClickListener(itemClickCallback);
        appListView.setAdapter(appAdapter);
        gridLayoutManager = new NCGridLayoutManager(context, ThumbLayoutConfig.getInstance(context).getSpanCount());
        gridLayoutManager.setModuleName("album_lock_more");
        // Every position takes the full span count, so each app fills its own row. For example,
        // with a span count of 4, getSpanSize returns 4 for every item.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return ThumbLayoutConfig.getInstance(context).getSpanCount();
            }
        });
        appListView.setLayoutManager(gridLayoutManager);

        findViewById(R.id.iv_top_back).setOnClickListener(this);

    }

    /**
     * Launch helper. If starting the activity throws, the exception is swallowed and the caller
     * gets no error.
     */
    public static void start(Activity act, boolean isProtectMode) {
        Intent intent = new Intent(act, com.tencent.gallerymanager.monitor.albumlock.ui.AlbumLockMoreActivity.class);
        intent.putExtra("protect", isProtectMode);
        try {
            act.startActivity(intent);
        } catch (Exception e) {
        }
    }

    private ViewClickCallback itemClickCallback = new ViewClickCallback() {
        @Override
        public void onItemClick(View view, int nPos) {
            if (view == null) {
                return;
            }

            // Ignores positions outside the list, such as an nPos of -1 or one equal to
            // allApps.size().
            if (!CollectionUtils.isCollectionEmpty(allApps) && nPos < allApps.size() && nPos >= 0) {
                if (protect) {
                    LockAppInfo appInfo2 = allApps.get(nPos);
                    // The flag is flipped first, and the branch below acts on the new value.
                    appInfo2.isLock = !appInfo2.isLock;
                    AppInfo appInfo = new AppInfo();
                    appInfo.setPackageName(appInfo2.packageName);
                    appInfo.setLabel(appInfo2.name);
                    if (appInfo2.isLock) {
                        AlbumLockManager.getInstance().addAppInfo(appInfo);
                        BeaconReporter.reportAlbumLockSelect(0, 1, appInfo.getPackageName());
                        // When the app's own package is locked, its entry is removed from the
                        // manager right after being added. The toast and refresh still run
                        // afterwards.
                        if ("com.tencent.gallerymanager".equals(appInfo2.packageName)) {
                            AlbumLockManager.getInstance().removeAppInfo(appInfo);
                        }
                        Toast.makeText(context, R.string.lock_success, Toast.LENGTH_SHORT).show();
                        // Only the lock branch refreshes the enabled state; the unlock branch just
                        // updates the entry.
                        refreshLockState();
                    } else {
                        AlbumLockManager.getInstance().updateAppInfo(appInfo);
                        BeaconReporter.reportAlbumLockSelect(1, 1, appInfo.getPackageName());
                        Toast.makeText(context, R.string.delock_success, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Selection mode: only track which apps are chosen
                    LockAppInfo appInfo2 = allApps.get(nPos);
                    appInfo2.isLock = !appInfo2.isLock;
                    if (appInfo2.isLock) {
                        selectedApps.add(appInfo2);
                    } else {
                        selectedApps.remove(appInfo2);
                    }
                }

                appAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Marks album lock as enabled and sets the lock path for the logged-in account, then redraws.
     * It returns early if the adapter or list is missing.
     */
    private void refreshLockState() {
        if (appAdapter == null || allApps == null) {
            return;
        }
        LockedPackageStore.setAlbumLockEnabled(this, true);
        AlbumLockManager.getInstance().setAlbumLockPath(AccountInfoManager.getInstance().getLoginAccount());
        appAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the top back button registers this listener, so its id is the only one handled.
        if (v.getId() == R.id.iv_top_back) {
            finish();
        }
    }
}
