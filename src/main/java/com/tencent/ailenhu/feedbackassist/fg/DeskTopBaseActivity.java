/*
 * Shows one full-screen DeskTopBaseView chosen by the integer extra "viewId" and relays the
 * activity's lifecycle to it. onCreate builds the view from the intent extras, adds it to the
 * window and then calls onViewAttached. Start, resume, stop and destroy, activity results and
 * permission results are each passed on to the matching view method. Every relay is skipped while
 * view is null.
 */
package com.tencent.ailenhu.feedbackassist.fg;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.ailenhu.feedbackassist.view.CaptureView;
import com.tencent.ailenhu.feedbackassist.view.DialogView;
import com.tencent.ailenhu.feedbackassist.view.FeedContentView;
import com.tencent.ailenhu.feedbackassist.view.PermissionGuidorView;

public class DeskTopBaseActivity extends Activity {

    /**
     * Stays null when viewId is not 1 to 4, which is why each callback below checks it before
     * relaying.
     */
    DeskTopBaseView view = null;

    /**
     * Returns resources from the context stored in FeedbackConfig rather than this activity's own,
     * so that context must be set before any view is built.
     */
    protected Resources getAppResources() {
        return FeedbackConfig.getInstance().context.getResources();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (view != null) {
            view.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // A missing extra reads as 0, which matches no branch and leaves the activity with no
        // content view.
        int viewId = intent.getIntExtra("viewId", 0);
        if (viewId == 1) {
            view = new CaptureView(extras, this);
        } else if (viewId == 2) {
            view = new FeedContentView(extras, this);
        } else if (viewId == 3) {
            view = new PermissionGuidorView(extras, this);
        } else if (viewId == 4) {
            view = new DialogView(extras, this);
        }
        if (view != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The view is put into the window before onViewAttached runs, so the hook always sees
            // it as part of the window content.
            getWindow().addContentView(view, layoutParams);
            view.onViewAttached();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (view != null) {
            view.onViewDestroyed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (view != null) {
            view.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (view != null) {
            view.onViewResumed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (view != null) {
            view.onViewStarted();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (view != null) {
            view.onViewStopped();
        }
    }
}
