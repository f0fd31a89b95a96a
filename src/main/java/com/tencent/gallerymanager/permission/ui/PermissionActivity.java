/*
 * Shows a list of permissions described by the launching intent and lets the user request each
 * one, finishing with RESULT_OK once every item passes isAllAuthorized. Tapping a row calls
 * requestPermission, which hands the item's order to PermissionManager together with a
 * PermissionCallback. Failures go through RetryTask and DialogListener, which call back into
 * refreshPermissionState, isAllAuthorized and onPermissionGranted here. onResume repeats the same
 * check, so coming back to this page can close it. fromType picks which report ids are sent and
 * which exit dialog text appears. hasReported is shared with the callback classes so the
 * all-granted report is sent once per activity instance.
 */
package com.tencent.gallerymanager.permission.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.monitor.albumlock.model.PermDescInfo;
import com.tencent.gallerymanager.monitor.albumlock.model.PermDescItem;
import com.tencent.gallerymanager.monitor.albumlock.ui.adapter.PermissionAdapter;
import com.tencent.gallerymanager.monitor.albumlock.ui.model.PermissionRequestItem;
import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.gallerymanager.permission.PermissionPrefs;
import com.tencent.gallerymanager.autostart2.AutoStartReporter;
import com.tencent.gallerymanager.autostart2.GuideOverlayToast;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.dialog.CommonStyle1Dialog;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView subTitleView;
    private RecyclerView permissionList;

    private List<PermissionRequestItem> permissionItems;
    private PermissionAdapter adapter;

    /**
     * Identifies the caller. 53 is also the fallback when the intent lacks ext_from or reading
     * extras throws, and it selects the lock-related exit text.
     */
    int fromType = 53;
    /**
     * Set by whichever of onResume, PermissionCallback or DialogListener first sends the
     * all-granted report; only fromType 100 and 101 set it.
     */
    boolean hasReported = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permission);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        PermDescInfo permDescInfo = null;
        // A failure while reading extras is swallowed; permDescInfo then stays null and the page
        // closes below.
        try {
            permDescInfo = intent.getParcelableExtra("ext_perm_desc");
            fromType = intent.getIntExtra("ext_from", 53);
        } catch (Throwable tr) {
        }

        // With nothing to ask for, the page closes before any view is bound; permissionItems stays
        // null, which isAllAuthorized treats as all granted.
        if (permDescInfo == null || CollectionUtils.isCollectionEmpty(permDescInfo.items)) {
            finish();
            return;
        }

        findViewById(R.id.iv_top_back).setOnClickListener(this);
        titleView = findViewById(R.id.top_bar_title_tv);
        titleView.setText(permDescInfo.groupName);
        subTitleView = findViewById(R.id.tv_privacy_empty_wording_sub);
        subTitleView.setText(permDescInfo.groupDesc);

        permissionItems = new ArrayList<>();

        if (fromType == 100) {
            ReportFacade.addItem(84844);
        }

        for (PermDescItem item : permDescInfo.items) {
            // The item's permissionId becomes the row's order, the value later passed to
            // PermissionManager and used as the request type.
            permissionItems.add(new PermissionRequestItem(item.title, item.summary, item.permissionId, false));
            if (item.permissionId == 4) {
                ReportFacade.addItem(82080);
                AutoStartReporter.reportPageOpened();
            }

            if (fromType == 101) {
                if (item.permissionId == 4) {
                    ReportFacade.addItem(84852);
                } else if (item.permissionId == 3) {
                    ReportFacade.addItem(84967);
                }
            }
        }

        permissionList = findViewById(R.id.rv_permisson_ask);
        adapter = new PermissionAdapter(PermissionActivity.this, permissionItems, new ViewClickCallback() {
            @Override
            public void onItemClick(View v, int position) {
                PermissionRequestItem item = adapter.getItem(position);
                // Null items are skipped with no report and no request.
                if (item != null) {
                    if (item.order == 4) {
                        ReportFacade.addItem(82081);
                        if (fromType == 64) {
                            ReportFacade.addItem(82201);
                        }
                    } else if (item.order == 6) {
                        ReportFacade.addItem(82082);
                    }
                    requestPermission(item);
                }
            }
        });
        NCLinearLayoutManager layoutManager = new NCLinearLayoutManager(this);
        layoutManager.setModuleName("permission");
        permissionList.setLayoutManager(layoutManager);
        permissionList.setAdapter(adapter);
    }

    /**
     * Returns false as soon as one item's visible flag is false, and true for a null or empty
     * list. The flags only mean something after refreshPermissionState has copied
     * PermissionManager.needsGuide into them.
     */
    final boolean isAllAuthorized() {
        if (permissionItems != null) {
            for (PermissionRequestItem item : permissionItems) {
                if (!item.visible) {
                    return false;
                }
            }
        }

        return true;
    }

    final void requestPermission(PermissionRequestItem item) {
        if (item != null) {
            // The PermissionCallback carries this activity, the order as request type, and the row
            // item, so retries and the dialog can reach all three. The final argument is passed
            // through unchanged.
            PermissionManager.requestPermission(item.order, new PermissionCallback(this, item.order, item), 2);
        }
    }

    final void refreshPermissionState() {
        if (permissionItems != null) {
            for (PermissionRequestItem item : permissionItems) {
                // visible stores needsGuide for the item's order, which is the value
                // isAllAuthorized tests.
                item.visible = PermissionManager.needsGuide(item.order);
            }
        }

        // adapter is null if initView returned early.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only fromType 53, 64, 96, 101 and 100 have texts. For any other value the title stays empty
     * and no dialog appears, so back does nothing.
     */
    private void showExitDialog() {
        String title = "";
        String message = "";
        if (fromType == 53) {
            title = getString(R.string.permission_lost_exit_cannot_lock_title);
            message = getString(R.string.permission_lost_exit_cannot_lock);
        } else if (fromType == 64) {
            title = getString(R.string.permission_lost_exit_cannot_autobackup_title);
            message = getString(R.string.permission_lost_exit_cannot_autobackp);
        } else if (fromType == 96) {
            title = getString(R.string.permissions_auto_class_title);
            message = getString(R.string.permissions_auto_class_desc);
        } else if (fromType == 101) {
            title = getString(R.string.permission_not_open_for_auto_scan);
            message = getString(R.string.exit_can_not_auto_scan);
        } else if (fromType == 100) {
            title = getString(R.string.permission_not_open_for_backup_in_background);
            message = getString(R.string.exit_can_cause_backup_exception);
        }

        if (!TextUtils.isEmpty(title)) {
            CommonStyle1Dialog.show(this, UIUtil.formatText(title), UIUtil.formatText(message),
                    getString(R.string.permission_lost_exit_continue_authorizing),
                    getString(R.string.exit), 0,
                    new DialogInterface.OnClickListener() {
                        // The continue button does no work of its own; the page stays open.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Exit closes the page without calling setResult, so the caller
                            // receives RESULT_CANCELED.
                            finish();
                            ReportFacade.addItem(82083);
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    }, false);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the page directly; leaving always goes through
        // the exit dialog.
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_top_back) {
            showExitDialog();
        }
    }

    /**
     * Hook invoked with the request type after a grant, from PermissionCallback or from
     * DialogListener's positive button.
     */
    void onPermissionGranted(int order) {
        // do nothing.
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hides any guide overlay still showing, then re-reads every item's state.
        GuideOverlayToast.hideCurrent();
        refreshPermissionState();

        if (isAllAuthorized()) {
            // All permissions granted.
            if (!hasReported) {
                if (fromType == 100) {
                    hasReported = true;
                    ReportFacade.addItem(84846);
                } else if (fromType == 101) {
                    hasReported = true;
                    // For fromType 101 the report type comes from the first item's order, e.g. a
                    // first item with order 4 sends 84854, whereas the callbacks use their own
                    // request type.
                    if (permissionItems != null && permissionItems.size() >= 1) {
                        int orderType = permissionItems.get(0).order;
                        if (orderType == 4) {
                            ReportFacade.addItem(84854);
                        } else if (orderType == 3) {
                            ReportFacade.addItem(84969);
                        }
                    }
                }
            }

            // Order 3 in the first row stamps the manual guide time, matching what
            // PermissionCallback does on a grant of type 3.
            if (permissionItems != null && permissionItems.size() >= 1) {
                if (permissionItems.get(0).order == 3) {
                    PermissionPrefs.getInstance().setManualGuideTime(System.currentTimeMillis());
                }
            }

            setResult(RESULT_OK);
            finish();
        }
    }
}
