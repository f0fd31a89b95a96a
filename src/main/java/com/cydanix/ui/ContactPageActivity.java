/*
 * Screen that lists the device's contacts and offers a button for getting a separate backup app.
 * Once READ_CONTACTS is granted, a worker thread reads the contacts and hands the list to the UI
 * thread. A loading dialog covers the wait, and an error panel replaces the list on failure. The
 * button opens the installed app, installs the downloaded file, or starts, pauses or resumes the
 * download. Which of these applies depends on flags refreshed in onResume, and download callbacks
 * drive a progress bar. A static listener is told of page display, clicks and finished downloads.
 */
package com.cydanix.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydanix.core.ContactManager;
import com.cydanix.core.DownloadListener;
import com.cydanix.util.ContactReader;
import com.tencent.gallerymanager.util.DensityUtil;
import com.tencent.gallerymanager.service.downloadapp.DownloadAppUtils;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.PackageUtils;
import com.tencent.res.R;

import java.util.ArrayList;
import java.util.List;

public class ContactPageActivity extends Activity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private TextView backupButton;

    private FrameLayout tabLayout;
    private boolean downloaded;
    /**
     * True when the app's package is installed. It is checked first in both updateButtonText and
     * onClick, so it outranks downloaded.
     */
    private boolean belnonorInstalled;
    /**
     * Holds ContactManager's getFilePath result, which is passed to installApk after a download
     * finishes or on an install click.
     */
    private String downloadUrl;
    /**
     * Highest progress fraction shown so far, from 0 to 1. Updates that are not above it are
     * dropped, and it returns to 0 when a download finishes or is cancelled.
     */
    private float downloadProgress = 0f;

    private static long clickTime;
    private FrameLayout progressLayout;

    private ProgressTextView progressText;
    private ProgressBar progressBar;

    /**
     * Static, so it must be set through setListener before the activity starts, and it stays set
     * across instances of this screen.
     */
    private static ContactPage.ContactPageListener listener;
    private LinearLayout indicatorLayout;
    private List<View> indicatorViews;
    private AutoScrollViewPager viewPager;
    private Dialog loadingDialog = null;

    private ImageView backImage;

    public static void setListener(ContactPage.ContactPageListener listener) {
        ContactPageActivity.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belnonor_layout_contact_page);

        initViews();
        // Contacts load here directly when permission is already granted, otherwise after the
        // permission result arrives.
        checkContactPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume, so returning from installing the app or from a finished
        // download updates the button.
        refreshState();
        updateButtonText();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // 5 is the request code used in checkContactPermission. Only the first result is checked
        // because only one permission is requested.
        if (requestCode == 5) {
            if (grantResults.length > 0 && grantResults[0] == (PackageManager.PERMISSION_GRANTED)) {
                loadContacts();
            } else {
                showContactError();
                Toast.makeText(ContactPageActivity.this, getResources().getString(R.string.belnonor_str_contact_permission_deny), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initViews() {
        recyclerView = findViewById(R.id.rl_contact_list);
        backupButton = findViewById(R.id.btn_backup);
        progressBar = findViewById(R.id.belnonor_pb_download_progress);
        progressLayout = findViewById(R.id.belnonor_fl_progress);
        progressText = findViewById(R.id.belnonor_tv_progress_change);

        viewPager = findViewById(R.id.feature_view_pager);
        indicatorLayout = findViewById(R.id.viewpager_indicator);
        tabLayout = findViewById(R.id.fl_viewpager_tab);
        backImage = findViewById(R.id.belnonor_iv_back);

        backupButton.setOnClickListener(this);
        progressLayout.setOnClickListener(this);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLoading();
                finish();
            }
        });

        // The flags are still false here because refreshState first runs in onResume, so this
        // shows the default backup label until then.
        updateButtonText();
        initViewPager();

        if (listener != null) {
            listener.onPageShown();
        }
    }

    private void updateButtonText() {
        if (belnonorInstalled) {
            backupButton.setText(getResources().getText(R.string.belnonor_str_open_belnonor));
        } else if (downloaded) {
            backupButton.setText(getResources().getText(R.string.belnonor_install_belnonor));
        } else {
            backupButton.setText(getResources().getText(R.string.belnonor_str_backup_contact));
        }
    }

    private void initViewPager() {
        // Three dots, one per banner page below.
        indicatorViews = createIndicators(3);

        //banner
        BannerAdapter adapter = new BannerAdapter(this, viewPager, new int[]{
                R.mipmap.belnonor_feature_sync,
                R.mipmap.belnonor_feature_timemachine,
                R.mipmap.belnonor_feature_autobackup
        }, new int[]{
                R.string.belnonor_feature_sync,
                R.string.belnonor_feature_time_machine,
                R.string.belnonor_feature_contact_manage
        });
        adapter.setOnBannerPageListener(new BannerAdapter.OnBannerPageListener() {
            @Override
            public void onPageSelected(int index) {
                // Highlights only the dot whose position equals index: for index 1 the middle dot
                // turns blue and the other two turn gray.
                if (indicatorViews != null && indicatorViews.size() != 0) {
                    for (int i = 0; i < indicatorViews.size(); i++) {
                        setDotSelected(indicatorViews.get(i), i == index);
                    }
                }
            }
        });
        viewPager.setAdapter(adapter);
        viewPager.startAutoScroll();
    }

    private List<View> createIndicators(int count) {
        List<View> views = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            View dot = createIndicatorDot(indicatorLayout);
            views.add(dot);
        }
        return views;
    }

    private View createIndicatorDot(LinearLayout parent) {
        View v = new View(this);
        v.setBackgroundResource(R.mipmap.belnonor_gray_dot);
        // Each dot is a 5 by 5 square with a margin of 5 on each side, all passed through
        // DensityUtil.dp2px. Neighbouring dots therefore sit 15 units apart, center to center.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(DensityUtil.dp2px(5), DensityUtil.dp2px(5));
        llp.setMargins(DensityUtil.dp2px(5), 0, DensityUtil.dp2px(5), 0);
        v.setLayoutParams(llp);
        parent.addView(v);
        return v;
    }

    private void setDotSelected(View dot, boolean selected) {
        dot.setBackgroundResource(selected ? R.mipmap.belnonor_blue_dot : R.mipmap.belnonor_gray_dot);
    }


    private void refreshState() {
        downloaded = ContactManager.getInstance().isDownloaded();
        // Looks up the package by name to decide whether the open branch applies.
        belnonorInstalled =  PackageUtils.isPackageInstalled(this,"com.tencent.belnonor");
        downloadUrl = ContactManager.getInstance().getFilePath();
    }

    private void showStartDownload() {
        backupButton.setText(getResources().getText(R.string.belnonor_str_start_download).toString());
        startBelnonorDownload();
    }

    private void loadContacts() {
        showContactList();
        showLoading();
        // The adapter is attached empty so the list exists before the worker thread fills it.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        final ContactAdapter adapter = new ContactAdapter();
        recyclerView.setAdapter(adapter);
        // The provider query runs off the UI thread. Results come back through runOnUiThread
        // because views may only be touched there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentResolver resolver = getContentResolver();

                // A null projection and selection ask for every column of every contact;
                // ContactReader turns the cursor into the list.
                Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                if (cursor != null) {
                    final List list = ContactReader.readContacts(resolver, cursor);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // A null or empty list shows the error panel, which also hides the
                            // loading dialog.
                            if (list == null || list.size() == 0) {
                                showContactError();
                            } else {
                                adapter.setContacts(list);
                                hideLoading();
                            }
                        }
                    });
                } else {
                    // showContactError posts itself to the UI thread, so calling it from this
                    // worker thread is allowed.
                    showContactError();
                }
            }
        }).start();

    }

    private void startBelnonorDownload() {
        ContactManager webManager = ContactManager.getInstance();

        // Each callback wraps its view updates in runOnUiThread, since callbacks may arrive on
        // another thread.
        webManager.setDownloadListener(new DownloadListener() {
            @Override
            public void onFinished() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        backupButton.setText(getResources().getText(R.string.belnonor_install_belnonor));
                        Toast.makeText(ContactPageActivity.this, getResources().getText(R.string.belnonor_str_download_success), Toast.LENGTH_SHORT).show();
                        // Starts installing the file at downloadUrl as soon as the download
                        // finishes. Setting downloaded sends later clicks to the install branch.
                        DownloadAppUtils.installApk(downloadUrl);
                        downloaded = true;
                        backupButton.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.GONE);

                        if (listener != null) {
                            listener.onDownloadFinished();
                        }
                    }
                });
                // Reset outside the UI post so the next download's progress filter starts from 0.
                downloadProgress = 0f;
                Log.i("ContactPageActivity", "onFinished: ");
            }

            @Override
            public void onProgress(final float progress) {
                Log.i("ContactPageActivity", "onProgress: " + progress);

                // Keeps only values above 1 percent, at most 1 and above the last shown value. For
                // example, after 0.25 has shown, 0.30 shows but a later 0.28 is dropped. 0.457
                // displays as 45 because the int cast truncates.
                if (progress > 0.01 && progress <= 1 && progress > downloadProgress) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            backupButton.setVisibility(View.GONE);
                            progressLayout.setVisibility(View.VISIBLE);
                            // The same fraction drives the text's white region, the bar and the
                            // percentage label.
                            progressText.setTextWhiteLength(progress);
                            progressBar.setProgress((int) (progress * 100));
                            progressText.setText("下载中..." + ((int) (progress * 100)) + "%");
                        }
                    });
                    downloadProgress = progress;
                }


            }

            @Override
            public void onPause() {
                Log.i("ContactPageActivity", "onPause: ");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        backupButton.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.GONE);
                        // A paused download brings the button back in place of the progress frame,
                        // with a continue label.
                        backupButton.setText(getResources().getText(R.string.belnonor_str_continue));
                    }
                });

            }

            @Override
            public void onCancel() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        backupButton.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.GONE);
                        backupButton.setText(getResources().getText(R.string.belnonor_str_retry));
                    }
                });
                Log.i("ContactPageActivity", "onCancel: ");
                // Reset so a retried download shows progress again from the start.
                downloadProgress = 0f;
            }
        });
        webManager.startDownload();
    }

    public void checkContactPermission() {
        // Request code 5 must match the check in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ContactPageActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 5);
        } else {
            loadContacts();
        }
    }

    public void showContactError() {
        // Posted to the UI thread so the loader thread can call it. It swaps the list for the
        // banner frame and removes the loading dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tabLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                hideLoading();
            }
        });
    }

    public void showContactList() {
        tabLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        // Returns early while a dialog is showing, so repeated calls never stack dialogs.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        loadingDialog = new LoadingDialog(this, new DialogParams());
        // Non-cancelable, so it is removed only through hideLoading or onDestroy.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            // BaseDialog.dismiss clears the dialog's context, so this instance cannot be shown
            // again; showLoading then builds a new one.
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity's window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
        // Releases the shared ContactManager after the activity is torn down.
        ContactManager.getInstance().release();
    }

    @Override
    public void onClick(View v) {
        // The progress frame shares this handler, so tapping the bar during a download reaches the
        // pause-or-resume branch.
        if (v.getId() == R.id.btn_backup || v.getId() == R.id.belnonor_fl_progress) {
            clickTime = System.currentTimeMillis();

            // Same precedence as updateButtonText: installed first, then downloaded, then download
            // handling.
            if (belnonorInstalled) {
                PackageUtils.launchApp(this, "com.tencent.belnonor");

            } else if (downloaded) {
                if (listener != null) {
                    listener.onInstallClicked();
                }
                DownloadAppUtils.installApk(downloadUrl);

            } else {
                if (NetworkUtils.isNetworkAvailable(ContactPageActivity.this)) {
                    // A started download is toggled between paused and running instead of being
                    // started again.
                    if (ContactManager.getInstance().isDownloadStarted()) {
                        ContactManager.getInstance().pauseOrResume();
                    } else {
                        showStartDownload();
                        if (listener != null) {
                            listener.onDownloadClicked();
                        }
                    }
                } else {
                    // Without a network nothing starts; only a retry message is shown.
                    Toast.makeText(ContactPageActivity.this, getResources().getText(R.string.belnonor_str_network_retry), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
