/*
 * Receives idol-meme settings through the cloud-config listener interface. fetchData turns a raw
 * string list into an IdolMemeConfig. For format 0, onBusinessEvent then persists that config,
 * makes it the manager's in-memory copy and posts a MemeIdHolder event on the default EventBus.
 */
package com.tencent.gallerymanager.emojicommunity.config;

import MConch.Conch;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.emojicommunity.helper.IdolMemeManager;
import com.tencent.gallerymanager.meme.model.MemeIdHolder;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class IdolMemeGalroDorHandler implements BusinessEventListener {
    @Override
    public void onBusinessEvent(int apBackFormat, Conch cmd, Object data, long timeoutMillis, long lastModifyTimeMills) {
        // Only format 0 is acted on; any other format is ignored.
        switch (apBackFormat) {
            case 0:
                // A null result from fetchData fails this check and is dropped.
                if (data != null && data instanceof IdolMemeConfig) {
                    applyConfig((IdolMemeConfig) data);
                }
                break;
        }
    }

    @Override
    public Object fetchData(List<String> l) {
        // A null or empty list gives no config.
        if (CollectionUtils.isCollectionEmpty(l)) {
            return null;
        }
        // Any parse or access failure falls through to return null.
        try {
            IdolMemeConfig config = new IdolMemeConfig();
            // List layout: index 0 is the flag, index 1 the jump URL, and index 2 onward the image
            // URLs. For example, ["1","u","a","b"] gives enabled, jumpUrl "u" and two images.
            config.enabled = Integer.parseInt(l.get(0)) > 0;
            // A disabled config keeps jumpUrl and imageUrls null.
            if (config.enabled) {
                if (l.size() > 1) {
                    config.jumpUrl = l.get(1);
                }
                // A one-element list gives -1 here, so no image array is built.
                int picNums = l.size() - 2;
                if (picNums > 0) {
                    config.imageUrls = new String[picNums];
                    for (int i = 0; i < picNums; i++) {
                        config.imageUrls[i] = l.get(2 + i);
                    }
                }
            }
            return config;
        } catch (Throwable t) {
        }
        return null;
    }

    /**
     * The config is saved first so a later load sees it, then cached so getMemeConfig returns it
     * without reloading, and only then is the event posted.
     */
    private void applyConfig(IdolMemeConfig config) {
        IdolMemeConfig.save(config);
        IdolMemeManager.setMemeConfig(config);
        EventBus.getDefault().post(new MemeIdHolder(0));
    }
}
