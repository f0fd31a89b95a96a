package com.tencent.gallerymanager.cloudcmd.pullfriend;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.gallerymanager.prefs.PrefStore;

import common.foundation.platform.app.base.context.AppContextHolder;

/**
 * Starts the friend services delivered by cloud command 986. PullFriendConfigHandler keeps them
 * one per line, each a flattened component name ("package/class"); lines that do not parse are
 * skipped, and a service that cannot be started is ignored.
 */
public class PullFriendManager {

    public static void tryPullFriend() {
        String config = PrefStore.getInstance().getString(PullFriendConfigHandler.PREF_KEY, "");
        if (TextUtils.isEmpty(config)) {
            return;
        }
        Context context = AppContextHolder.appContext;
        for (String line : config.split("\n")) {
            ComponentName component = ComponentName.unflattenFromString(line.trim());
            if (component == null) {
                continue;
            }
            try {
                Intent intent = new Intent();
                intent.setComponent(component);
                context.startService(intent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
