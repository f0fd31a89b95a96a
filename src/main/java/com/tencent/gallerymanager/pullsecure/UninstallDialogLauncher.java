/*
 * A lazily created singleton that, once register is called, receives package events and may open
 * UninstallDialogActivity. Guards in onEvent each return early: any code other than 2 (removal),
 * removal of the promoted package itself, the promoted package being installed, the app not in the
 * foreground, a stored boolean that is false, or a last-shown time less than a year old. When all
 * pass, it reports, starts the activity and stores the current time, so the dialog shows at most
 * once a year.
 */
package com.tencent.gallerymanager.pullsecure;

import android.content.Context;
import android.content.Intent;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.event2.ErrorMessageEvent;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.postcard.PostCardUtils;
import com.tencent.gallerymanager.util.SignatureUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * pull管家卸载提示dialog
 */
public class UninstallDialogLauncher {
    private static UninstallDialogLauncher instance;


    private UninstallDialogLauncher() {

    }

    public static UninstallDialogLauncher getInstance() {
        if (null == instance) {
            instance = new UninstallDialogLauncher();
        }
        return instance;
    }

    private void startUninstallActivity(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.tencent.gallerymanager", "com.tencent.gallerymanager.pullsecure.UninstallDialogActivity");
        // NEW_TASK is required because the activity is started from the application context, not
        // from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void register() {
        // Until this is called the subscriber never receives ErrorMessageEvent posts.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ErrorMessageEvent errorMessageEvent) {
        if (errorMessageEvent == null) {
            return;
        }
        //只监听应用被卸载
        if (errorMessageEvent.code != 2) {
            return;
        }
        //管家本身被卸载时不显示
        String packageName = "com.tencent.qqpimsecure";
        if (packageName.equals(errorMessageEvent.message)) {
            return;
        }

        //如果安装了管家，也不显示
        if (SignatureUtils.isPackageInstalled(AppContextHolder.appContext, "com" +
                ".tencent.qqpimsecure")) {
            return;
        }

        //只有在前台显示才显示
        if (!PostCardUtils.isAppInForeground(AppContextHolder.appContext)) {
            return;
        }

        boolean isShowDialog = PrefStore.getInstance().getBoolean("U_J_S", false);
        // With no stored time the default 0 makes deltaTime the whole current epoch time, so the
        // year check passes on first use.
        long deltaTime = System.currentTimeMillis() - PrefStore.getInstance().getLong("U_L_T_S_D", 0);
        //上次显示dialog时间大于一年 显示Activity框
        boolean isLastShowDialog = deltaTime > 365 * 24 * 60 * 60 * 1000L;
        // Both the stored flag must be true and a year must have passed, or nothing is shown.
        if (!isShowDialog || !isLastShowDialog) {
            return;
        }

        ReportFacade.addItem(82990);

        startUninstallActivity(AppContextHolder.appContext);
        // The time is stored after the start attempt, so the next display needs another full year.
        PrefStore.getInstance().putLong("U_L_T_S_D", System.currentTimeMillis());

    }


}
