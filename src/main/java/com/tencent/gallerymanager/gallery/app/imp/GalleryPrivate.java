/*
 * Full-screen gallery activity that opens on ScanPage, or restores the page stack saved earlier.
 * It starts cloud sync, watches package broadcasts, and finishes when the host package changes or
 * is no longer installed. While external storage is unavailable at start, it shows a blocking
 * dialog and listens for media mounts to dismiss it. Each registration is paired with its
 * teardown: the package receiver, install listener and sync are released in onDestroy, and the
 * mount receiver in onStop or on dismissal.
 */
package com.tencent.gallerymanager.gallery.app.imp;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.gallery.app.PageStateManager;
import com.tencent.gallerymanager.gallery.data.DataManager;
import com.tencent.gallerymanager.gallery.ui.GLRootHandler;
import com.tencent.gallerymanager.gallery.util.FileUtils;
import com.tencent.gallerymanager.gallery.util.GalleryLog;
import com.tencent.gallerymanager.service.AppInstallChecker;
import com.tencent.gallerymanager.service.GalleryManagerReceiver;
import com.tencent.gallerymanager.service.StatisticsReporter;
import com.tencent.gallerymanager.sync.CloudSyncManager;

import java.io.File;

public final class GalleryPrivate extends GalleryActivityProxy implements DialogInterface.OnCancelListener {

    public static final String KEY_DISMISS_KEYGUARD = "dismiss-keyguard";
    public static final String ACTION_PRIVATESPACE = "tencent.gallery.action.enterprivatespace";
    public static final String KEY_ENTER_PRIVATE_SPACE_TYPE = "enter_private_space_type";
    public static final String KEY_DISABLE_UP_DOWN_ANIM = "disable_up_down_anim";

    protected Handler mHandler;
    private AlertDialog noStorageDialog = null;

    /**
     * On a mount broadcast, the dialog is dismissed only if an external cache path can now be
     * resolved.
     */
    private BroadcastReceiver mediaMountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String dir = FileUtils.getExternalCachePath(context);
            if (dir != null)
                dismissNoStorageDialog();
        }
    };

    private IntentFilter mediaMountFilter = new IntentFilter(
            Intent.ACTION_MEDIA_MOUNTED);

    private IntentFilter packageFilter = new IntentFilter();
    private GalleryManagerReceiver packageReceiver = new GalleryManagerReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GalleryLog.trace(this, "gallery onCreate begin");
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, so this comes before
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The returned id is kept in listenerId so onDestroy can remove exactly this listener. Any
        // change to the watched package closes the activity.
        listenerId = AppInstallChecker.getInstance().addListener(new AppInstallChecker.PackageListener() {
            @Override
            public void onPackageChanged(String packageName) {
                if (packageName.equals("com.tencent.qqpimsecure")) {
                    finish();
                }
            }
        });
        CloudSyncManager.setListener(null);
        CloudSyncManager.start();
        // Callers can pass this extra as true to have the window dismiss the keyguard.
        if (getIntent().getBooleanExtra(KEY_DISMISS_KEYGUARD, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        setContentView(R.layout.main);
        // No message type is handled, so any message sent with a what code raises AssertionError.
        // Posted Runnables, like the one below, are run by the Handler without reaching
        // handleMessage.
        mHandler = new GLRootHandler(activityDelegate.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    default:
                        throw new AssertionError(message.what);
                }
            }
        };
        // A restored stack replaces the default page. Either branch leaves at least one page
        // state, which onResume asserts.
        if (savedInstanceState != null) {
            activityDelegate.getStateManager().restoreFromState(savedInstanceState);
        } else {
            showDefaultPage();
        }
        // Runs after onCreate returns. It creates the app folder on external storage and an empty
        // .nomedia file, which tells the media scanner to skip that folder. Failures are only
        // printed.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    File fd = new File("/mnt/sdcard/Tencent/QQGalleryManager");
                    if (fd != null && fd.exists() == false)
                        fd.mkdirs();
                    File no_media = new File("/mnt/sdcard/Tencent/QQGalleryManager/.nomedia");
                    if (no_media != null && no_media.exists() == false)
                        no_media.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Mount broadcasts carry a file: URI, so without this scheme the filter matches none of them.
        mediaMountFilter.addDataScheme("file");
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI, so this scheme is needed for the filter to
        // match them.
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);
        GalleryLog.trace(this, "gallery onCreate end");
    }

    private void showDefaultPage() {
        startDefaultPage(getIntent());
    }

    public void startDefaultPage(Intent intent) {
        // The extras are copied so the keys added below do not change the launching intent. With
        // no extras, the page receives only the two added keys.
        Bundle data;
        if (intent.getExtras() != null) {
            data = new Bundle(intent.getExtras());
        } else {
            data = new Bundle();
        }
        data.putBoolean(KEY_DISABLE_UP_DOWN_ANIM, true);
        data.putString("media-path", "/tag/secure");
        getStateManager().startState(ScanPage.class, data);
        StatisticsReporter.report(80008);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityDelegate.onDestroy();
        CloudSyncManager.stop();
        // Removes the listener added in onCreate, using the id it returned.
        AppInstallChecker.getInstance().removeListener(listenerId);
        unregisterReceiver(packageReceiver);
    }

    @Override
    protected void onResume() {
        // Fails if no page state exists. onCreate guarantees one by restoring or starting
        // ScanPage.
        FileUtils.assertTrue(getStateManager().getStateCount() > 0);
        super.onResume();
        activityDelegate.onResume();
        // The activity closes itself when the host package is found missing on resume.
        if (!AppInstallChecker.getInstance().isHostInstalled()) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityDelegate.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        activityDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        activityDelegate.onBackPressed();
    }

    @Override
    public PageStateManager getStateManager() {
        return activityDelegate.getStateManager();
    }

    @Override
    public DataManager getDataManager() {
        return activityDelegate.getDataManager();
    }

    @Override
    public void onStart() {
        super.onStart();
        String root = FileUtils.getStorageRoot();
        // Storage counts as missing both when no root is found and when the root is reported
        // unavailable.
        if (root == null || !FileUtils.isStorageAvailable(root)) {

            DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            };

            DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling the dialog fires onCancel, which finishes the activity. A plain
                    // dismiss does not fire it, so a mount-triggered dismissal keeps the activity
                    // open.
                    dialog.cancel();
                }
            };

            AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.no_external_storage_title)
                    .setMessage(R.string.no_external_storage)
                    .setNegativeButton(android.R.string.cancel, onClick)
                    .setOnCancelListener(onCancel);

            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            // A non-null noStorageDialog marks that mediaMountReceiver is registered. The two
            // teardown paths unregister only when it is non-null, then clear it, so the receiver
            // is unregistered once.
            noStorageDialog = dialog.show();
            registerReceiver(mediaMountReceiver, mediaMountFilter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the foreground drops the dialog and the mount listener; the next onStart checks
        // storage again.
        if (noStorageDialog != null) {
            unregisterReceiver(mediaMountReceiver);
            noStorageDialog.dismiss();
            noStorageDialog = null;
        }
    }

    protected void dismissNoStorageDialog() {
        if (noStorageDialog != null) {
            noStorageDialog.dismiss();
            noStorageDialog = null;
            unregisterReceiver(mediaMountReceiver);
        }
    }

    /**
     * Zero until onCreate stores the id returned by addListener.
     */
    private int listenerId = 0;

}
