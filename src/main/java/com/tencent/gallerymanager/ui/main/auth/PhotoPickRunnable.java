/*
 * Posted to the main thread by chooseImage; it reads the limits from argsJson and opens the
 * multi-select picker with a PhotoPickCallback that carries them.
 */
package com.tencent.gallerymanager.ui.main.auth;

import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;

import org.json.JSONException;
import org.json.JSONObject;

class PhotoPickRunnable implements Runnable {
    final JsBridge bridge;
    final String argsJson;
    final String sessionId;
    final int callbackId;

    PhotoPickRunnable(JsBridge bridge, String argsJson, String sessionId, int callbackId) {
        this.bridge = bridge;
        this.argsJson = argsJson;
        this.sessionId = sessionId;
        this.callbackId = callbackId;
    }

    @Override
    public void run() {
        // Defaults are up to 3 photos scaled within a 4000 pixel bound.
        int maxSelect = 3;
        int maxSize = 4000;
        int size = 0;
        try {
            JSONObject json = new JSONObject(argsJson);
            // max_size replaces the default only when it is positive, so a missing, zero or
            // negative value keeps 4000. count is used as given when present, and malformed JSON
            // keeps both defaults.
            size = json.optInt("max_size");
            maxSelect = json.optInt("count", maxSelect);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (size > 0) {
            maxSize = size;
        }
        // 开始选取图片
        SelectPhotoManager.getInstance()
                .setShowStatusBar(false)
                .setAlbumName("立即添加")
                .setShowEdit(false)
                .setMultiSelect(true)
                .setAllowPreview(true)
                .setMaxSelect(maxSelect)
                .startCloudSelect(bridge.activity, new PhotoPickCallback(this, maxSelect, maxSize));
    }

}
