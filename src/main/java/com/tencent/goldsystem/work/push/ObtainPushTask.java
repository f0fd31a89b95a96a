/*
 * Shows an evening reminder to collect gold, at most once per evening window, for a logged-in user
 * with a positive stored score. tryPush returns 2 when logged out or when nothing is shown, and 0
 * once the reminder has been posted to the main thread. The JF_PA_OBTAIN flag is set after showing
 * and cleared by any call made outside the window, which re-arms the next evening.
 */
package com.tencent.goldsystem.work.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.goldsystem.baopi.GoldPushFloatActivity;

import java.util.Calendar;

/**
 * 金币领取提醒
 */
public class ObtainPushTask extends PushTask {
    private static final String TAG = "b";
    private Context context;

    public ObtainPushTask(Context context) {
        this.context = context;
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
        boolean hasRemind = PrefStore.getInstance().getBoolean("JF_PA_OBTAIN", false);
        // Outside the window the flag is reset instead of checked, so a call at, say, 17:00 allows
        // one more reminder from 19:00.
        if (isInWindow()) {
            if (!hasRemind) {
                // C_W_F_S holds the score that is formatted into the title; zero or a missing
                // value (default 0) shows nothing.
                int totalScore = PrefStore.getInstance().getInt("C_W_F_S", 0);
                if (totalScore > 0) {
                    final String title = String.format(context.getString(R.string.jifen_push_title_obtain), totalScore);
                    final String subTitle = context.getString(R.string.jifen_push_title_sub_1);
                    // Gives the calling thread a looper if it lacks one; the Handler below still
                    // posts to the main looper.
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // A failure to open the floating activity is swallowed, so the
                            // notification below is still sent.
                            try {
                                GoldPushFloatActivity.start(context, 1, title, subTitle);
                            } catch (Exception e) {
                            }

                            ObtainPushTask.this.sendPush(context, title, subTitle, 1, 1010);
                            PrefStore.getInstance().putBooleanValue("JF_PA_OBTAIN", true);
                        }
                    });
                    // Returns success before the runnable runs; the flag is only set once the main
                    // thread executes it.
                    return 0;
                }
            }
            return 2;
        } else {
            PrefStore.getInstance().putBooleanValue("JF_PA_OBTAIN", false);
            return 2;
        }
    }

    protected boolean isInWindow() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // True for hours 19 through 22, that is from 19:00 until 22:59 local time.
        return hour < 23 && hour > 18;
    }

    @Override
    public int getPriority() {
        return 2;
    }
}
