/*
 * Shows an evening sign-in reminder, once per window for a logged-in user, with a title chosen by
 * the count from GoldTaskController.getSignAutoDays. isSignedToday and setSignedToday keep a
 * per-account boolean by appending the login account to the JF_SIGN_PS key. showReminder needs the
 * window, GoldTaskController.isSignedToday false and this class's per-account flag true. It then
 * posts the floating activity, the notification and a report to the main thread and returns 0,
 * otherwise 2. Any call that fails those conditions clears JF_PS_SIGN, so a later call can remind
 * again.
 */
package com.tencent.goldsystem.work.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.gold.task.GoldTaskController;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.goldsystem.baopi.GoldPushFloatActivity;

import java.util.Calendar;

/**
 * 签到
 */
public class SignPushTask extends PushTask {
    private static final String TAG = "d";
    private Context context;

    public SignPushTask(Context context) {
        this.context = context;
    }

    public static boolean isSignedToday() {
        String account = AccountInfoManager.getInstance().getLoginAccount();
        // Each account gets its own key, so switching accounts reads a different flag; a missing
        // key reads as false.
        return PrefStore.getInstance().getBoolean("JF_SIGN_PS" + account, false);
    }

    public static void setSignedToday(boolean isSigned) {
        String account = AccountInfoManager.getInstance().getLoginAccount();
        PrefStore.getInstance().putBooleanValue("JF_SIGN_PS" + account, isSigned);
    }

    @Override
    public int tryPush() {
        boolean loginState = AccountInfoManager.getInstance().isLoggedIn();
        if (!loginState) {
            return 2;
        }
        return showReminder();
    }

    protected int showReminder() {
        boolean hasRemind = PrefStore.getInstance().getBoolean("JF_PS_SIGN", false);
        // Both sign-in checks sit in this condition, so a change to either flag, not just the
        // hour, clears JF_PS_SIGN through the else branch.
        if (isInWindow() && !GoldTaskController.isSignedToday() && isSignedToday()) {
            //未签到
            if (!hasRemind) {
                String title = "";
                Handler mHandler = new Handler(Looper.getMainLooper());
                // Counts 0 and 1 share the first title and counts 2 to 7 each have their own; any
                // other count leaves the title empty, so nothing is shown and 2 is returned.
                switch (GoldTaskController.getSignAutoDays()) {
                    case 0:
                    case 1:
                        title = GalleryActionUtils.getStringRes(R.string.jifen_push_sign_1);
                        break;
                    case 2:
                        title = GalleryActionUtils.getStringRes(R.string.jifen_push_sign_2);
                        break;
                    case 3:
                        title = GalleryActionUtils.getStringRes(R.string.jifen_push_sign_3);
                        break;
                    case 4:
                        title = GalleryActionUtils.getStringRes(R.string.jifen_push_sign_4);
                        break;
                    case 5:
                        title = GalleryActionUtils.getStringRes(R.string.jifen_push_sign_5);
                        break;
                    case 6:
                        title = GalleryActionUtils.getStringRes(R.string.jifen_push_sign_6);
                        break;
                    case 7:
                        title = GalleryActionUtils.getStringRes(R.string.jifen_push_sign_7);
                        break;
                }
                if (!TextUtils.isEmpty(title)) {
                    // Copied into a final local so the anonymous Runnable can capture it.
                    final String newTitle = title;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                GoldPushFloatActivity.start(context, 2, newTitle, "");
                            } catch (Exception e) {
                            }

                            // Unlike the other tasks, the title carries the reminder text and the
                            // body is the app name.
                            SignPushTask.this.sendPush(context, newTitle,
                                    GalleryActionUtils.getStringRes(R.string.app_name),
                                    2, 1012);
                            PrefStore.getInstance().putBooleanValue("JF_PS_SIGN", true);
                            // Item 83344 is reported only after the notification is sent and the
                            // flag is set, on the main thread.
                            ReportFacade.addItem(83344);
                        }
                    });
                    return 0;
                }
            }
            return 2;
        } else {
            PrefStore.getInstance().putBooleanValue("JF_PS_SIGN", false);
            return 2;
        }
    }

    protected boolean isInWindow() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Same window as ObtainPushTask: hours 19 through 22.
        return hour < 23 && hour > 18;
    }

    @Override
    public int getPriority() {
        // The lowest value, so GoldPushWorker tries this task first.
        return 0;
    }
}
