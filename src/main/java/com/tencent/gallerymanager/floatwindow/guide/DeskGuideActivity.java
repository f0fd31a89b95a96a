/*
 * Shows a guide dialog over an otherwise plain activity, offering to open the floating window
 * access or cancel. The optional "path" extra, set by startGuideWithPath, is read when the dialog
 * is built and handed to the open-now listener. Both static launchers start the activity in a new
 * task that stays out of the recents list, and they only print any exception.
 */
package com.tencent.gallerymanager.floatwindow.guide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.gallerymanager.GalleryApp;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.dialog.DialogBuilder;

public class DeskGuideActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_desk_guide);
        showGuideDialog();
    }

    public void showGuideDialog() {
        String path;
        if (getIntent() != null) {
            path = getIntent().getStringExtra("path");
        } else {
            path = null;
        }
        DialogBuilder dialogBuilder = new DialogBuilder(this, DeskGuideActivity.class);
        dialogBuilder.setTitle(R.string.desk_float_guide_wording).setMessage(R.string.desk_float_guide_wording_detail).setPositiveButton(R.string.floating_access_open_now, new OpenNowClickListener(this, path)).setNegativeButton(R.string.cancel, new CancelClickListener(this));
        Dialog dialog = dialogBuilder.create(2);
        dialog.setOnDismissListener(new DismissListener(this));
        // A tap outside the dialog does not close it, so the user has to pick one of the buttons
        // or dismiss it some other way.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        ReportFacade.report(80325);
    }

    public static void startGuide(Activity activity) {
        try {
            Intent intent = new Intent(activity, DeskGuideActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            activity.startActivity(intent);
            activity.overridePendingTransition(17432576, 17432577);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startGuideWithPath(Context context, String path) {
        try {
            Intent intent = new Intent(context, DeskGuideActivity.class);
            // A null or empty path is not stored, so showGuideDialog then reads null.
            if (!TextUtils.isEmpty(path)) {
                intent.putExtra("path", path);
            }
            // When hasRunningTask returns false, CLEAR_TASK is added so the target task is cleared
            // before the guide starts. In both cases NEW_TASK lets a non-activity context start
            // it.
            if (GalleryApp.getInstance().hasRunningTask()) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
