/*
 * Base class for the screens hosted by DeskTopBaseActivity: a LinearLayout that also serves as a
 * click listener. It offers empty hooks the activity calls for lifecycle changes, activity results
 * and permission results, so subclasses override only the ones they need.
 */
package com.tencent.ailenhu.feedbackassist.fg;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import app.logging.LogHelper;

public abstract class DeskTopBaseView extends LinearLayout implements View.OnClickListener {
    public DeskTopBaseView(Context context) {
        super(context);
        // Fires the pending created callback with the current time, then clears it, so only the
        // first view built after it is set reports.
        if (FeedbackConfig.getInstance().createdCallback != null) {
            LogHelper.logInfo("Feedback-oncreate", "Base ViewCreate");
            FeedbackConfig.getInstance().createdCallback.onViewCreated(System.currentTimeMillis());
            FeedbackConfig.getInstance().createdCallback = null;
        }
        ((DeskTopBaseActivity)context).getAppResources();
    }

    @Override
    public void onClick(View v) {
    }


    public void handleActivityResult(int requestCode, int resultCode, Intent data) {}
    protected void onViewAttached() {
    }
    protected void onViewDestroyed() {
    }
    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {}
    protected void onViewResumed() {
    }
    protected void onViewStarted() {
    }
    protected void onViewStopped() {
    }

}
