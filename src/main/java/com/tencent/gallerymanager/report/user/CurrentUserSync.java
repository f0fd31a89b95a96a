/*
 * Reports the current channel's user key on a pool thread, and only when it differs from the key
 * stored under C_U. The key is stored only after a successful upload, so a failed upload is tried
 * again on the next call.
 */
package com.tencent.gallerymanager.report.user;

import com.tencent.gallerymanager.prefs.ChannelManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.report.upload.UserUploader;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

public class CurrentUserSync {

    /**
     * 从渠道拿到当前用户信息，并且回报服务器
     */
    public void syncCurrentUser() {
        ThreadPoolManager.getInstance().submitLegacyHigh(new Runnable() {
            @Override
            public void run() {
                ChannelManager cm = ChannelManager.getCurrent();
                // The default "" means that, on a first run with no stored key, the upload goes
                // ahead unless the channel key itself is empty.
                String current = PrefStore.getInstance().getString("C_U", "");
                if (!cm.getKey().equals(current)) {
                    // 需要重新请求
                    boolean success = UserUploader.getInstance().upload(cm);
                    if (success) {
                        // 更新到本地
                        PrefStore.getInstance().putStringValue("C_U", cm.getKey());
                    }
                }
            }
        });
    }
}
