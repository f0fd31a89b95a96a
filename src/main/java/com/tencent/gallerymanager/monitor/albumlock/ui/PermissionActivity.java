/*
 * Shows the permissions described by a parcelable in the launching intent, lets the user request
 * each one by tapping its row, and closes with RESULT_OK once every listed permission is held.
 * setupViews builds PermissionItem rows from the extra and wires the adapter; a tap goes to
 * requestPermission, whose callback either stores a flag in SettingsManager or shows a denial
 * dialog. onResume and the dialog callbacks re-query each item through PermissionManager in
 * refreshState, and isAllGranted then decides whether to finish. Both back paths lead to an exit
 * dialog whose text depends on fromSource, and the lifecycle overrides wrap their super calls with
 * QAPM hooks.
 */
package com.tencent.gallerymanager.monitor.albumlock.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.settings.impl.SettingsManager;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.monitor.albumlock.model.PermDescInfo;
import com.tencent.gallerymanager.monitor.albumlock.model.PermDescItem;
import com.tencent.gallerymanager.monitor.albumlock.ui.adapter.PermissionAdapter;
import com.tencent.gallerymanager.monitor.albumlock.ui.data.PermissionItem;
import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.gallerymanager.permission.PermissionRequestHelper;
import com.tencent.gallerymanager.permission.pim.helper.PermissionPimHelper;
import com.tencent.gallerymanager.permission.pim.helper.PermissionPimStats;
import com.tencent.gallerymanager.ui.listener.ItemClickListener;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.dialog.CommonStyle1Dialog;
import com.tencent.gallerymanager.util.ListUtils;
import com.tencent.gallerymanager.util.StringResourceUtil;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import java.util.ArrayList;
import java.util.List;

import pelmelix.common.module.pgsdk.RequestCallback;

@QAPMInstrumented
public class PermissionActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Defaults to 53 and is replaced by the "ext_from" extra; it chooses the exit-dialog wording
     * and whether the extra 82201/82202 reports are sent, which only happens for 64.
     */
    private int fromSource = 53;
    private TextView titleView;
    private RecyclerView recyclerView;
    private PermissionAdapter adapter;
    /**
     * refreshState changes the granted flag on these same objects and then notifies the adapter;
     * stays null if setupViews finishes early.
     */
    private List<PermissionItem> items;
    private TextView subtitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        setupViews();
        QAPMAppInstrumentation.activityCreateEndIns();
        QAPMAppInstrumentation.activityCreateForOnFocusChanged(this);
    }

    private void setupViews() {
        Intent intent = getIntent();
        PermDescInfo permDescInfo = null;
        // Any exception while reading extras is swallowed, so permDescInfo stays null and the
        // check below closes the screen; if it is thrown by the first read, fromSource keeps its
        // default.
        try {
            permDescInfo = intent.getParcelableExtra("ext_perm_desc");
            fromSource = intent.getIntExtra("ext_from", 53);
        } catch (Throwable th) {}

        // With no description or no items there is nothing to show, so the activity finishes and
        // items and adapter stay null, which is why refreshState and isAllGranted test them for
        // null.
        if (permDescInfo == null || ListUtils.isEmpty(permDescInfo.items)) {
            finish();
            return;
        }

        findViewById(R.id.iv_top_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.top_bar_title_tv);
        titleView.setText(permDescInfo.title);

        subtitleView = (TextView) findViewById(R.id.tv_privacy_empty_wording_sub);
        subtitleView.setText(permDescInfo.desc);

        items = new ArrayList<>();
        for (PermDescItem descItem : permDescInfo.items) {
            // Every row starts as not granted; the real state is filled in by refreshState from
            // onResume.
            items.add(new PermissionItem(descItem.title, descItem.desc, descItem.type, false));
            // Type 4 entries are reported and recorded once per setup, whether or not the user
            // taps them.
            if (descItem.type == 4) {
                ReportFacade.report(82080);
                PermissionPimStats.record();
            }
        }
        recyclerView = (RecyclerView) findViewById(R.id.rv_permisson_ask);
        adapter = new PermissionAdapter(this, items, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A position the adapter cannot resolve yields null and the tap is ignored.
                PermissionItem item = adapter.getItem(position);
                if (item != null) {
                    if (item.permType == 4) {
                        ReportFacade.report(82081);
                        if (fromSource == 64) {
                            ReportFacade.report(82201);
                        }
                    } else if (item.permType == 6) {
                        ReportFacade.report(82082);
                    }
                    requestPermission(item);
                }
            }
        });
        NCLinearLayoutManager layoutManager = new NCLinearLayoutManager(this);
        layoutManager.setModuleName("permission");
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void requestPermission(final PermissionItem item) {
        if (item == null) {
            return;
        }
        final int permType = item.permType;
        com.tencent.gallerymanager.permission.PermissionManager.getInstance().requestPermission(permType, new RequestCallback() {
            @Override
            public void onCallback(int[] permissions, int[] grantResults) {
                // Only the first entry is read, so the callback relies on at least one result; 0
                // counts as granted, -1, 1 and 2 open the denial dialog, and any other value does
                // nothing.
                int result = grantResults[0];
                if (result == 0) {
                    // The key joins the prefix and the type, so type 6 stores true under
                    // "H_S_PPID6".
                    SettingsManager.getInstance().putBoolean("H_S_PPID" + permType, true);
                    onPermissionGranted(permType);
                    if (fromSource == 64) {
                        ReportFacade.report(82202);
                    }
                } else if (result == -1
                        || result == 1
                        || result == 2) {
                    PermissionRequestHelper.showDeniedDialog(PermissionActivity.this, result, new PermissionRequestHelper
                            .PermissionRequestCallback() {

                        @Override
                        public void onRetry(DialogInterface dialog) {
                            // Retry starts the whole request again for the same item, so the
                            // denial dialog can come back on each refusal.
                            requestPermission(item);
                            dialog.dismiss();
                        }

                        @Override
                        public void onGoToSettings(DialogInterface dialog) {
                            // The flag is stored before the user changes anything in settings; the
                            // finish below still depends on refreshState, which asks
                            // PermissionManager for the real state.
                            SettingsManager.getInstance().putBoolean("H_S_PPID" + permType, true);
                            onPermissionGranted(permType);
                            dialog.dismiss();
                            refreshState();
                            if (isAllGranted()) {
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling re-checks the state as well, so the screen closes if
                            // every permission has been granted in the meantime.
                            refreshState();
                            if (isAllGranted()) {
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }
                    });
                }
            }
        }, 2);
    }

    @Override
    protected void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // onResume runs again after the user comes back from the permission prompt or the system
        // settings, so this is where changes made outside the app are picked up and the screen
        // closes with RESULT_OK once all items are granted.
        PermissionPimHelper.refresh();
        refreshState();
        if (isAllGranted()) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    /**
     * A null or empty list returns true; one ungranted item returns false at once.
     */
    private boolean isAllGranted() {
        if (items != null) {
            for (PermissionItem item : items) {
                if (!item.granted) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Each item's flag is overwritten with PermissionManager.hasPermission for its type, then the
     * whole list is redrawn instead of single rows.
     */
    private void refreshState() {
        if (items != null) {
            for (PermissionItem item : items) {
                item.granted = com.tencent.gallerymanager.permission.PermissionManager.getInstance().hasPermission(item.permType);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        // Only the top-bar back button is handled; other views routed here do nothing.
        if (v.getId() == R.id.iv_top_back) {
            showExitDialog();
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the screen directly; only the exit
        // button in the dialog finishes it.
        showExitDialog();
    }

    /**
     * 显示退出弹窗
     */
    private void showExitDialog() {
        String title = "";
        String content = "";
        // Only sources 53, 64 and 96 have wording; any other value leaves title empty and no
        // dialog is shown, so for example with fromSource 70 both back paths do nothing.
        if (fromSource == 53) {
            title = getString(R.string.permission_lost_exit_cannot_lock_title);
            content = getString(R.string.permission_lost_exit_cannot_lock);
        } else if (fromSource == 64) {
            title = getString(R.string.permission_lost_exit_cannot_autobackup_title);
            content = getString(R.string.permission_lost_exit_cannot_autobackp);
        } else if (fromSource == 96) {
            title = getString(R.string.permissions_auto_class_title);
            content = getString(R.string.permissions_auto_class_desc);
        }

        if (!TextUtils.isEmpty(title)) {
            CommonStyle1Dialog.show(PermissionActivity.this,
                    StringResourceUtil.format(title),
                    StringResourceUtil.format(content),
                    getString(R.string.permission_lost_exit_continue_authorizing),
                    getString(R.string.exit),
                    0,
                    new DialogInterface.OnClickListener() {
                        // "Continue authorizing" adds nothing of its own and leaves the user on
                        // this screen.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Finishing here without setResult leaves the caller with Android's
                            // default RESULT_CANCELED.
                            finish();
                            ReportFacade.report(82083);
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        // Cancelling the dialog is a no-op, so the user stays on the permission
                        // list.
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    }, false);
        }
    }

    private void onPermissionGranted(int requestCode) {
    }

    /**
     * This and the following lifecycle overrides only forward to super and report timing or state
     * to QAPM.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        QAPMActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        // The state monitor is notified before super.onStart, while the start-end hook runs after
        // it.
        QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
