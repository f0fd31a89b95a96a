/*
 * Sends a year report jump to one of two places, based on a boolean preference that defaults to
 * false. When the preference is set, it requests the main screen, shows a login prompt with an
 * HTML title, and opens the year report after any login result. When it is not set, it starts the
 * frame activity on tab 5, with no login prompt and no jumpToMain call.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;
import android.text.Html;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.FrameActivityLauncher;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.yearreport.YearReportActivity;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class YearReportJumper extends JumpHandler {

    @Override
    public void handle(Activity activity, JumpParams jumpParams) {
        // A missing preference reads as false, which takes the tab path below.
        boolean showYearReportBtn = PrefStore.getInstance().getBoolean("", false);
        if (showYearReportBtn) {
            jumpToMain(activity, jumpParams);
            LoginPrompt loginPrompt = LoginPrompt.fromActivity(activity);
            loginPrompt.setTitle(Html.fromHtml(GalleryActionUtils.getStringRes(R.string.dialog_login_msg_yr)));
            loginPrompt.show(new LoginCallback() {
                @Override
                public void onLoginResult(boolean success) {
                    // The success flag is never read, so the year report opens whatever the login
                    // result.
                    YearReportActivity.start(activity);
                }
            });
        } else {
            FrameActivityLauncher.startFrameTab(activity, 5);
        }
    }

    @Override
    public String getName() {
        return "YearReport";
    }
}
