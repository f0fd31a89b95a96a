/*
 * Shows a Friday-evening reminder to exchange gold in the shop, at most once per window, for a
 * logged-in user with a stored non-empty gold string. tryPush returns 2 when the user is logged
 * out, outside the window, already reminded or has no gold value, and 0 once the reminder is
 * posted to the main thread. Leaving the window clears JF_PS_SHOP, so the next Friday can remind
 * again.
 */
package com.tencent.goldsystem.work.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.goldsystem.baopi.GoldPushFloatActivity;

import java.util.Calendar;

/**
 * 商城兑换提醒
 */
public class ShopPushTask extends PushTask {
    private static final String TAG = "c";
    private Context context;

    public ShopPushTask(Context context) {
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
        boolean hasRemind = PrefStore.getInstance().getBoolean("JF_PS_SHOP", false);
        if (isInWindow()) {
            if (!hasRemind) {
                // The raw string under C_C_G_S_IN is formatted into the title as is; an empty or
                // missing value skips the reminder.
                String gold = PrefStore.getInstance().getString("C_C_G_S_IN", "");

                if (!TextUtils.isEmpty(gold)) {
                    final String title = String.format(context.getString(R.string.jifen_push_title_shop), gold);
                    final String subTitle = context.getString(R.string.jifen_push_sub_title_shop);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Push type 3 and notification id 1011 set this reminder apart
                                // from the others; a failure to start the floating activity does
                                // not stop the notification.
                                GoldPushFloatActivity.start(context, 3, title, subTitle);
                            } catch (Exception e) {
                            }

                            ShopPushTask.this.sendPush(context, title, subTitle, 3, 1011);
                            PrefStore.getInstance().putBooleanValue("JF_PS_SHOP", true);
                        }
                    });
                    // Returned before the runnable runs, so JF_PS_SHOP stays false until the main
                    // thread executes it.
                    return 0;
                }
            }
            return 2;
        } else {
            PrefStore.getInstance().putBooleanValue("JF_PS_SHOP", false);
            return 2;
        }
    }

    protected boolean isInWindow() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Only hour 20 satisfies both bounds, so the window is Friday 20:00 to 20:59; day and hour
        // come from two separate Calendar instances.
        return hour < 21 && hour > 19 && day == Calendar.FRIDAY;
    }

    @Override
    public int getPriority() {
        return 1;
    }
}
