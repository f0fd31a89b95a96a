/*
 * Static helpers that open FrameActivity with a tab index stored under "EXTRA_TAB_ID" and
 * FLAG_ACTIVITY_NEW_TASK added. Three of them start the activity themselves, while
 * buildFrameIntent only returns the intent for the caller to start; mapTabId converts old tab ids
 * to new indexes.
 */
package com.tencent.gallerymanager.ui.main;

import android.app.Activity;
import android.content.Intent;

public class FrameActivityLauncher {
    //跳转到frameActivity中的某个页面
    public static void startFrameTab(Activity activity, int tab) {
        // Any Throwable, including a failed startActivity, is only printed, so the caller gets no
        // signal that nothing opened.
        try {
            Intent intent = new Intent(activity, FrameActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRA_TAB_ID", tab);
            activity.startActivity(intent);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //跳转到frameActivity时带上某个action
    public static void startFrameWithAction(Activity activity, int nextTab, String action) {
        try {
            Intent intent = new Intent(activity, FrameActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRA_ACTION", action);
            intent.putExtra("EXTRA_TAB_ID", nextTab);
            activity.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //构建一个intent跳转到frameActivity
    public static Intent buildFrameIntent(Activity activity, int nextTab) {
        Intent intent = new Intent(activity, FrameActivity.class);
        intent.putExtra("EXTRA_TAB_ID", nextTab);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    //直接跳转到frameActivity
    public static void startFrameWithIntent(Activity activity, int nextTabId, Intent passIntent) {
        try {
            // setClass replaces whatever component passIntent named, while extras it already
            // carries stay; only EXTRA_TAB_ID is overwritten.
            passIntent.setClass(activity, FrameActivity.class);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            passIntent.putExtra("EXTRA_TAB_ID", nextTabId);
            activity.startActivity(passIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // 把旧的 tab id 映射为新的 tab 下标，未知的 id 映射为 0
    static int mapTabId(int oldTabId) {
        // For example, old id 3 maps to 4 and 7 maps to 3, while 1 or any other unlisted id falls
        // to the default and gives 0.
        switch (oldTabId) {
            case 2:
                return 1;

            case 3:
                return 4;

            case 5:
                return 2;

            case 7:
                return 3;

            default:
                return 0;
        }
    }
}
