/*
 * An activity that exists only to host a dialog asking the user to turn on the desktop floating
 * window. It can be started from an activity, or from any Context with an optional file path.
 * showGuideDialog reads that path back from the "path" extra and hands it to
 * FloatWindowGuideActivity when the open button is tapped. Whenever the dialog is dismissed, the
 * activity finishes.
 */
package com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;

/***
 * 桌面悬浮窗开启引导对话框
 */
public class DeskGuideActivity extends BaseFragmentActivity {

    /**
     * 从当前Activity启动
     *
     * @param currentActivity 当前的Activity
     */
    public static void startFromActivity(Activity currentActivity) {
        // Start failures are caught and printed, so callers never see an exception.
        try {
            Intent intent = new Intent(currentActivity, DeskGuideActivity.class);
            // NEW_TASK gives it its own task; EXCLUDE_FROM_RECENTS keeps this short-lived dialog
            // host out of the recents list.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            currentActivity.startActivity(intent);
            currentActivity.overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 带路径启动
     *
     * @param activityContext 启动用的Context
     * @param filePath        文件路径，可为空
     */

    public static void startWithPath(Context activityContext, String filePath) {
        try {
            Intent intent = new Intent(activityContext, DeskGuideActivity.class);
            if (!TextUtils.isEmpty(filePath)) {
                intent.putExtra("path", filePath);
            }
            // With no visible fragment activity, CLEAR_TASK is added so any existing task for this
            // activity is cleared before it starts.
            if (ActivityStack.getInstance().hasVisibleFragmentActivity()) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            activityContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showGuideDialog() {
        String path = null;
        if (null != getIntent()) {
            try {
                // A missing extra leaves path null, and null is passed on as is to
                // FloatWindowGuideActivity.
                path = getIntent().getStringExtra("path");
            } catch (Throwable th) {
            }
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, DeskGuideActivity.class);
        builder.setTitleRes(R.string.desk_float_guide_wording);
        builder.setMessageRes(R.string.desk_float_guide_wording_detail);
        final String filePath = path;
        builder.setNegativeButton(R.string.floating_access_open_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ReportFacade.addItem(80326);
                FloatWindowGuideActivity.start(DeskGuideActivity.this, filePath);
            }
        });
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        Dialog dialog = builder.createDialog(2);
        // However the dialog closes, the activity finishes, since it has nothing else to show.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DeskGuideActivity.this.finish();
            }
        });
        // Touching outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        ReportFacade.addItem(80325);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_desk_guide);
        showGuideDialog();
    }
}
